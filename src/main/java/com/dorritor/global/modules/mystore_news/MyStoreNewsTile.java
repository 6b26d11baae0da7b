/*
 * A list tile for one store news item that shows the store name, date and an unread mark, and
 * opens that store's news when tapped. The caller sets store number, name, news id and date, and
 * getView binds them into the MyStoreNewsTileView inside the inflated layout. The Creator keeps
 * the type id it receives at registration and passes it to every tile it creates.
 */
package com.dorritor.global.modules.mystore_news;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.modules.news.NewsModule;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;
import com.dorritor.global.tile.TileBase;

public class MyStoreNewsTile extends LayoutTileBase{

	private long storeNo_;
	private String storeName_;
	private int newsId_;
	private long date_;
	private MyStoreNewsTileView tileView_;
	public MyStoreNewsTile(Fragment hostFragment, int typeId) {
		super(hostFragment, typeId);
		// newsId_ is left at Java's default of 0 as well.
		storeNo_ = 0;
		date_ = 0;
	}

	public void setStoreNo(long storeNo){
		storeNo_ = storeNo; 
	}
	
	public void setNewsId(int newsId){
		newsId_ = newsId;
	}
	
	public void setStoreName(String storeName){
		storeName_ = storeName;
	}
	
	public void setDateText_(long date){
		date_ = date;
	}
	
	@Override
	public View getView(LayoutInflater infrator, View convertView, ViewGroup parent) {
		// Text, new mark and click listener are bound on every call, so a recycled convertView
		// shows this tile's news.
		if (convertView==null) {
			convertView = infrator.inflate(NewsModule.ResourceConfig.tile_store_news, null);
		}
		tileView_ = (MyStoreNewsTileView)convertView.findViewById(R.id.balloon);
		tileView_.setStoreName(storeName_);
		tileView_.setDate(date_);
		// Computed again on every bind, so after a tap records the news as read, the mark
		// disappears the next time the tile is bound.
		boolean isNew = MyStoreNewsHandleUtility.checkIsNewStoreNews(storeNo_,newsId_);
		tileView_.setNewMark(false,isNew);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Mark as read for clicked store news
				MyStoreNewsHandleUtility.setStoreLastNewsId(storeNo_,newsId_);
				TransitionContext tc = new TransitionContext(getVerticalAxis(), getLayoutItem());
				// The modal window receives this tile's store number and tab flag 0, with a
				// transition context built from the tile's axis and layout item.
				StoryManager.getInstance().openModalWindow("uniqloapp://mystore_news?store_no=" + storeNo_ + "&tab_flag=0", tc);
			    
			}
		});
		return convertView;
	}

	public static class Creator extends TileBase.CreatorBase {

		private int typeId_;
		
		@Override
		public void onRegister(int typeId, String tileId) {
			// create uses the type id stored here, so a tile created before registration gets
			// typeId 0.
			typeId_ = typeId;
		}

		@Override
		public Tile create(Fragment hostFragment) {
			return new MyStoreNewsTile(hostFragment, typeId_);
		}
		
	}
}
