/*
 * Holds the state of one map tile: its grid position, pixel size, zoom, side and image id, plus
 * the descriptor of its image and an optional low-resolution fallback. PaperImage builds these in
 * getTile, fills in size, zoom, side and fallback, and caches them by grid position. Request and
 * Response carry one tile download, with the side as a string and the result as raw bytes plus a
 * status code. Equality and hashing use only the plain value fields, never the image descriptors
 * or the fallback.
 */
package com.dorritor.global.modules.chirashi;

import android.graphics.Rect;

import com.dorritor.global.models.global.ImageManager;

public class TileInfo {
	public int indexX;
	public int indexY;
	public int tileWidth;
	public int tileHeight;
	public int zoom;
	public boolean side;
	public String imageId;
	
	/**
	 * Plain value holder for one tile download, keyed by image id, side, zoom and grid index.
	 */
	static class Request {
		public Request(String imageId, String side, int zoom, int indexX,
				int indexY) {
			super();
			this.imageId = imageId;
			this.side = side;
			this.zoom = zoom;
			this.indexX = indexX;
			this.indexY = indexY;
		}
		public String imageId;
		public String side;
		public int zoom;
		public int indexX;
		public int indexY;
	}
	
	/**
	 * The constructor never fills imgData, and status stays STATUS_NONE until whoever handles the
	 * download sets OK or IOERROR.
	 */
	static class Response {
		public static final int STATUS_NONE = 0;
		public static final int STATUS_OK = 1;
		public static final int STATUS_IOERROR = 2;
		public Response(TileInfo tileInfo, Request request) {
			super();
			this.tileInfo = tileInfo;
			this.request = request;
		}
		public TileInfo tileInfo;
		public Request request;
		public byte[] imgData;
		public int status = STATUS_NONE;
	}

	public TileInfo() {
	}
	
	public TileInfo(int indexX, int indexY) {
		super();
		this.indexX = indexX;
		this.indexY = indexY;
	}
	
	/** image descriptor */
	public ImageManager.ImageDescriptor imageDesc_;
	/** low resolution image for fallback */
	public FallbackImageInfo fallbackInfo_;
	
	/**
	 * offsetRect_ marks this tile's area inside the low-zoom image. For example, in PaperImage at
	 * zoom 2 (scale 3) with split 256, tile (4,1) gets x = (4%3)*256*3 = 768 and y = 768, so the
	 * rect is 768..1536 on both axes.
	 */
	static public class FallbackImageInfo {
		public ImageManager.ImageDescriptor imageDescLow_;
		public Rect offsetRect_;
	}
	
	/**
	 * Uses the same fields as equals, so equal tiles always hash the same. 1231 and 1237 are the
	 * values Boolean.hashCode gives for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((imageId == null) ? 0 : imageId.hashCode());
		result = prime * result + indexX;
		result = prime * result + indexY;
		result = prime * result + (side ? 1231 : 1237);
		result = prime * result + tileHeight;
		result = prime * result + tileWidth;
		result = prime * result + zoom;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof rather than a class comparison, so a subclass instance can compare equal to a
		// TileInfo.
		if (!(obj instanceof TileInfo))
			return false;
		TileInfo other = (TileInfo) obj;
		if (imageId == null) {
			if (other.imageId != null)
				return false;
		} else if (!imageId.equals(other.imageId))
			return false;
		if (indexX != other.indexX)
			return false;
		if (indexY != other.indexY)
			return false;
		if (side != other.side)
			return false;
		if (tileHeight != other.tileHeight)
			return false;
		if (tileWidth != other.tileWidth)
			return false;
		if (zoom != other.zoom)
			return false;
		return true;
	}
}
