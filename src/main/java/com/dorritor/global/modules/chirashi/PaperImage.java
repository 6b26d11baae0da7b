package com.dorritor.global.modules.chirashi;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import com.dorritor.global.modules.chirashi.ChirashiModel.ChirashiType;
import com.dorritor.global.modules.chirashi.ChirashiModel.ImagePolicy;
import com.dorritor.global.modules.chirashi.ChirashiModel.Item.ZoomData;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the tiles of one side (front or back) of one image at the current zoom level, built lazily
 * and cached by grid position.
 */
public class PaperImage {
	private int zoom_;
	private String chirashiBaseUrl_;
	private ImagePolicy imagePolicy_;
    private ChirashiType nowShowingStoreType_;
	private final boolean side_;
	private final long imageId_;
	private SparseArray<ZoomData> infoMap_ = new SparseArray<ZoomData>();
	private int maxTX_;
	private int maxTY_;
	private boolean isReady_ = false;
    
    public final static int FAR_DISTANCE = 3;
    public final static int MAX_CACHE_SIZE = 70;
    public final static int NO_CLEAN_CACHE_SIZE = 30;

    private final HashMap<Long, TileInfo> tileMap_ = new HashMap<Long, TileInfo>();

	/**
	 * Only zoom entries whose front flag matches showing are kept, so infoMap_ is keyed by zoom
	 * level for this side alone.
	 */
	public PaperImage(ImagePolicy imagePolicy, View parent, long imageId, List<ZoomData> zoomData, boolean showing, int zoom, String chirashiBaseUrl, ChirashiType chirashiType) {
		this.imagePolicy_ = imagePolicy;
		this.imageId_ = imageId;
		this.side_ = showing;
		this.zoom_ = zoom;
		this.chirashiBaseUrl_ = chirashiBaseUrl;
      this.nowShowingStoreType_ = chirashiType;
		for (ZoomData zd : zoomData) {
			if (zd.get_is_front() == showing) {
				this.infoMap_.put(zd.get_zoom(), zd);
			}
		}
	}

  /**
   * The copy shares the same infoMap_ instance as src, but starts with an empty tile cache and
   * isReady_ false.
   */
  public PaperImage(PaperImage src) {
		this.imagePolicy_ = src.imagePolicy_;
		this.imageId_ = src.imageId_;
		this.side_ = src.side_;
		this.zoom_ = src.zoom_;
		this.chirashiBaseUrl_ = src.chirashiBaseUrl_;
      this.nowShowingStoreType_ = src.nowShowingStoreType_;
		this.infoMap_ = src.infoMap_;
		this.maxTX_ = src.maxTX_;
		this.maxTY_ = src.maxTY_;
	}

	public boolean isReady() {
		return this.isReady_;
	}

	public void prepare() {
		// Cache keys hold only the grid position, not the zoom, so tiles cut at an earlier zoom
		// must be dropped before the grid is resized.
		destroyAll();
		ZoomData info = getImageInfo();
		if(info != null){
			// Grid size rounds up. For example, width 1000 and split 256 give ceil(3.9) = 4
			// columns. If there is no info for the zoom, the previous bounds are kept.
			maxTX_ = (int)Math.ceil(info.get_width()*1.0 / info.get_split_img());
			maxTY_ = (int)Math.ceil(info.get_height()*1.0 / info.get_split_img());
		}
	}

    /** zoom level */
	public int getZoom() {
		return zoom_;
	}
	
	/** set zoom level */
	public void changeZoom(int zoom) {
		this.zoom_ = zoom;
	}
	
    /** flag is shows front (or back) */
	public boolean isSide() {
		return side_;
	}
	/** get current image info */
	public ZoomData getImageInfo() {
		return getImageInfo(zoom_);
	}

	/**
	* get info by zoom level
    * this function can return null object !
	* @param zoom zoom level
	* @return image info
	*/
	public ZoomData getImageInfo(int zoom) {
		return infoMap_.get(zoom);
	}

  public ChirashiType getChirashiType(){
      return nowShowingStoreType_;
  }
	/**
	 * get tile bitmap
	 * this function can return null object !
	 * @return tile bitmap
	 */
	public Bitmap getTileImage(int indexX, int indexY) {
		TileInfo tileInfo = getTile(indexX,indexY);
		return (tileInfo == null ? null : tileInfo.imageDesc_.getBitmap());
	}

	/**
	 * get tile info. this function will create a new one if it's not cached
	 * this function can return null object !
	 * @return tile image info
	 */
	public TileInfo getTile(int indexX, int indexY) {
		TileInfo ti = null;
		//invalid tile position
		if (indexX < 0 || indexY < 0 || indexX >= maxTX_ || indexY >= maxTY_) {
			return null;
		}
		//already exists
		ti = tileMap_.get((long)((indexY << 16) | indexX));
		if (ti != null) {
			return ti;
		}

		ti = new TileInfo(indexX, indexY);
		ti.imageDesc_ = imagePolicy_.getImage(chirashiBaseUrl_, zoom_, imageId_, side_, indexX, indexY,  nowShowingStoreType_);
		// A failed load is not cached, so the next call for this position asks the policy again.
		if (ti.imageDesc_ == null) {
			return null;
		} else {
			//calculate tile size
			ZoomData zf = infoMap_.get(zoom_);
			// The last column takes the remainder. For example, width 1000 and split 256 give 1000
			// - 3*256 = 232.
			if (indexX == maxTX_ - 1) {
				ti.tileWidth = zf.get_width() - indexX * zf.get_split_img();
			} else {
				ti.tileWidth = zf.get_split_img();
			}
			if (indexY == maxTY_ - 1) {
				ti.tileHeight = zf.get_height() - indexY * zf.get_split_img();
			} else {
				ti.tileHeight = zf.get_split_img();
			}
			ti.zoom = zoom_;
			ti.side = side_;
			
			// ZOOM_TO_SCALE is indexed with zoom_ - 1, so this branch needs zoom_ of 1 to 3. With
			// zoom 2 (scale 3) and split 256, tile (7,4) maps to zoom-1 tile (2,1), and the rect
			// starts at x = 1*256*3 = 768 and is 768 wide.
			if(zoom_ < 4){
				//prepare low resolution image for fallback
				TileInfo.FallbackImageInfo info = new TileInfo.FallbackImageInfo();
				info.imageDescLow_ = imagePolicy_.getImage(chirashiBaseUrl_, 1, imageId_, side_, indexX / ZOOM_TO_SCALE[zoom_ - 1], indexY / ZOOM_TO_SCALE[zoom_ - 1], nowShowingStoreType_);
				int x = (indexX % ZOOM_TO_SCALE[zoom_ - 1])*zf.get_split_img()*ZOOM_TO_SCALE[zoom_ - 1];
				int y = (indexY % ZOOM_TO_SCALE[zoom_ - 1])*zf.get_split_img()*ZOOM_TO_SCALE[zoom_ - 1];
				info.offsetRect_ = new Rect(x, y, x + zf.get_split_img()*ZOOM_TO_SCALE[zoom_ - 1], y + zf.get_split_img()*ZOOM_TO_SCALE[zoom_ - 1]);
				ti.fallbackInfo_ = info;
			}else{
				ti.fallbackInfo_ = null;
			}
			
			tileMap_.put((long)((indexY << 16) | indexX), ti);
			return ti;
		}
	}

	/**
	 * clean cache
	 */
	public void destroyAll() {
		imagePolicy_.destroyAll();
		tileMap_.clear();
	}

	//zoom level -> 1/N
	private static final int[] ZOOM_TO_SCALE = new int[]{4, 3, 2, 1};

}
