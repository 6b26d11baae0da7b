/*
 * Shows a list tile with the first news item from the shared news model. getView inflates the tile
 * layout only when no view is recycled. On a fresh view it attaches a click handler that opens a
 * modal window through StoryManager and registers an ImageObserver on the shared ImageManager.
 * Every call then runs reloadContent to push the current data into the NewsTileView. The tile
 * keeps at most one observer, replacing it when a new view is inflated and removing it in
 * onDestory.
 */
package com.dorritor.global.modules.news;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.News;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class NewsTile extends LayoutTileBase {
	
	/**
	 * Both models are fetched once per tile when the field is initialized; the casts assume the
	 * registry returns these types for these keys.
	 */
	private NewsApiModel newsApiModel_ = (NewsApiModel)ModelManager.getInstance().get(ModelKey.NEWS);
	
	private ImageManager imageManager_ = (ImageManager)ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
	
	/**
	 * The observer currently registered on imageManager_, or null once onDestory has run.
	 */
	private Observer imageObserver_ = null;
	
	private final NewsType newsType_;
	
	private UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
	
	public static enum NewsType {
		UNIQLO_NEWS,
		MYSTORE_NEWS
	}
	
	public NewsTile(Fragment parent, int typeId, NewsType newsType) {
		super(parent, typeId);
		newsType_ = newsType;
	}
	
	@Override
	public View getView(LayoutInflater infrator, View convertView,
			ViewGroup parent) {
		NewsTileView v;
		// Setup runs only for a freshly inflated view; a recycled convertView keeps the listener
		// and observer already bound to it.
		if (convertView == null){
			convertView = infrator.inflate(NewsModule.ResourceConfig.tile_news, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("NewsTile", "onClick");
					TransitionContext tc = new TransitionContext(getVerticalAxis(), getLayoutItem());
					StoryManager.getInstance().openModalWindow("uniqloapp://uniqlo_news?tab_flag=1", tc);
				}
			});
			
			// The cast assumes the root of the inflated layout is a NewsTileView.
			v = (NewsTileView)convertView;
			
			// Remove the previous observer first so the image manager never holds two observers
			// for this tile.
			if (this.imageObserver_ != null){
				this.imageManager_.deleteObserver(this.imageObserver_);
			}
			this.imageObserver_ = new ImageObserver(v);
			this.imageManager_.addObserver(this.imageObserver_);
		}
		
		// reloadContent runs for fresh and recycled views alike, so each getView shows current
		// data.
		v = (NewsTileView)convertView;
		reloadContent(v);
		
		return convertView;
	}
	
	@Override
	public void onDestory() {
		// Unregistering stops the image manager from calling reloadContent after destroy, and
		// nulling the field makes a second call a no-op.
		if (this.imageObserver_ != null) {
			this.imageManager_.deleteObserver(this.imageObserver_);
			this.imageObserver_ = null;
		}
		super.onDestory();
	}

	private void reloadContent(NewsTileView v){
		NewsApiModel m = newsApiModel_;
		// Only the first news item is shown. If there is no result, no news array or an empty one,
		// the image and date stay unchanged, but the new mark below is still updated.
		if (m.getResult() != null && m.getResult().getNews() != null && m.getResult().getNews().length>0){
			News news = m.getResult().getNews()[0];
			ImageManager.ImageDescriptor imageDesc = m.getImageDesc(news);
			v.setImageDesc(imageDesc);
			v.setDataSource(news);
		}
		
		// New mark
		v.setNewMark(false, pref.isUniqloNewsNew());
	}
	
	/**
	 * Factory for tiles. The type id is only known after onRegister, so create called before
	 * registration passes 0.
	 */
	public static class Creator implements Tile.Creator {
		private int typeId_;
		private final NewsType newsType_;
		
		public Creator(NewsType newsType) {
			this.newsType_ = newsType;
		}
		
		public void onRegister(int typeId, String tileId) {
			typeId_ = typeId;
		}

		@Override
		public Tile create(Fragment parentFragment) {
			return new NewsTile(parentFragment, typeId_, newsType_);
		}
		
	}
	
	/**
	 * Holds the view weakly so the shared ImageManager does not keep it alive. After the view is
	 * collected, the next notification unregisters this observer instead of reloading.
	 */
	private class ImageObserver implements Observer{
		private WeakReference<NewsTileView> viewRef_ = null;
		
		public ImageObserver(NewsTileView v){
			viewRef_ = new WeakReference<NewsTileView>(v);
		}

		@Override
		public void update(Observable observable, Object data) {
			NewsTileView v = viewRef_.get();
			if (v == null){
				observable.deleteObserver(this);
			}else{
				reloadContent(v);
			}
		}
		
	}

}
