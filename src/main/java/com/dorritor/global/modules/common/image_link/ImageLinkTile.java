/*
 * Shows one icon image for a layout item and opens its links when tapped. getView reads the
 * content id and image type from the layout item, asks the icon model for the drawable, and shows
 * a loading state if it is not yet there. It also subscribes to the shared image manager, and the
 * observer fills in the image once a matching download message arrives. contentId_ is written in
 * getView and read by both the observer and the click listener, so both act on whichever item was
 * bound last. onDestory unsubscribes the observer.
 */
package com.dorritor.global.modules.common.image_link;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorritor.global.R;
import com.dorritor.global.common.dialog.PopupMenuFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.IconItem;
import com.dorritor.global.models.gen.LayoutItem;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileBase;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class ImageLinkTile extends LayoutTileBase {

	/**
	 * Looked up once, when the tile is constructed, from the ModelManager singleton.
	 */
	private GetIconInfoModel model_ = (GetIconInfoModel)ModelManager.getInstance().get(ModelKey.GET_ICON_INFO);
	/**
	 * Stays 0 until getView runs. getView only requests an image when the id is positive.
	 */
	private int contentId_ = 0;
	private int imgType_ = 0;

	/** Image view reference */
	private WeakReference<ImageLinkTileView> imageViewRef = null;
	
	/** Observer for image loading*/
    protected final Observer imageObserver_ = new Observer(){
		// The image manager is shared by many tiles. Only a drawable message for the icon image
		// whose id matches this tile's current contentId_ is applied, and every other message is
		// ignored.
		@Override
		public void update(Observable observable, Object data) {
			// The view is held weakly so the tile does not keep a recycled view alive. Once it is
			// collected, updates are dropped.
			ImageView iv = imageViewRef.get();
			if (iv == null) return;
			Message msg = (Message) data;
			if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_icon_info && 
					msg.arg2 == GetIconInfoModel.getImageId(contentId_)) {
				Drawable drawable = (Drawable) msg.obj;
				iv.setImageDrawable(drawable);
			}
		}
	};

	public enum Overlay {
		MOVIE_PLAY;
	}

	private final Overlay overlay_;
	
	public ImageLinkTile(Fragment parent, int typeId, Overlay overlay) {
		super(parent, typeId);
		this.overlay_ = overlay;
	}

	/**
	 * Each tile it creates receives the overlay given here. The type id comes from the base
	 * creator.
	 */
	public static class Creator extends TileBase.CreatorBase {
		private final Overlay overlay_;
		public Creator(Overlay overlay) {
			this.overlay_ = overlay;
		}
		@Override
		public Tile create(Fragment parent) {
			return new ImageLinkTile(parent, getTypeId(), overlay_);
		}
	}
	
	protected class ImageLinkTileOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			TransitionContext transitionContext = new TransitionContext(getVerticalAxis(), getLayoutItem());

			FragmentFactory factory = FragmentFactory.getInstance();

			IconItem item = model_.getIconItem(contentId_);
			// With no item or no links, the tap does nothing.
			if (item == null || item.getLinkData() == null || item.getLinkData().length == 0) {
				return;
			} else if (item.getLinkData().length < 2) {
				StoryManager.getInstance().openModalWindow(item.getLinkData()[0],transitionContext );
			} else {
				LinkData[] links = item.getLinkData();
				int bannerId = 0;

				// LinkDataが2つ以上設定されている場合、ポップアップウィンドウを開く
				PopupMenuFragment dlg = PopupMenuFragment.newInstance(factory, null , bannerId ,links , transitionContext);
				StoryManager.getInstance().openDialogFragment(dlg);
			}
		}
	}
	
	@Override
	public View getView(LayoutInflater infrator, View convertView,
			ViewGroup parent) {
        // Reuses the recycled view when given one. Otherwise it inflates the layout whose id
        // ImageLinkTileModule.ResourceConfig must already hold.
        if (convertView == null) {
            convertView = infrator.inflate(ImageLinkTileModule.ResourceConfig.tile_image_link, null);
        }
        LayoutItem layoutItem = getLayoutItem();
        // Read again on every bind, so a reused view follows the current layout item.
        contentId_ = layoutItem.getContentsType();
        imgType_ = layoutItem.getImgType();
        
        ImageLinkTileView imageView = (ImageLinkTileView) convertView.findViewById(R.id.image_link_image1);
        
        imageView.setIconOverlay(overlay_);
        // A coin flip picks the seed the view passes to its logo drawing on the empty placeholder.
        imageView.setUmekusaSeed(Math.random() < 0.5 ? true : false);
        imageViewRef = new WeakReference<ImageLinkTileView>(imageView);
        
		// Loading stays true when there is no content id or the drawable is not cached yet. The
		// observer sets the image later.
		boolean isLoading = true;
        if( contentId_ > 0 ){
			Drawable drawable = model_.getOrDownloadImage(contentId_, imgType_);
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
				isLoading = false;
			}
        }
		imageView.setLoading(isLoading);
        
        ImageManager imgMan = (ImageManager)ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
		// Runs on every bind, but java.util.Observable adds the same observer only once.
		imgMan.addObserver(imageObserver_);
    	
		imageView.setOnClickListener(new ImageLinkTileOnClickListener());
        
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reference is null before the first getView and may be cleared after it.
		ImageLinkTileView iv = imageViewRef == null ? null : imageViewRef.get();
		if (iv != null) {
			iv.setUmekusaSeed(Math.random() < 0.5 ? true : false);
		}
	}
	
	@Override
	public void onDestory() {
		ImageManager imgMan = (ImageManager)ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
		// Removing the observer stops the shared manager from calling back into this tile after it
		// is destroyed.
		imgMan.deleteObserver(imageObserver_);
		super.onDestory();
	}

}
