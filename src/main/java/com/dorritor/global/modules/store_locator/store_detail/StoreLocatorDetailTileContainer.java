/*
 * A tile container that inflates the store detail item layout and wires its add, remove, phone and
 * route buttons to one shared handler. It also passes the store item to the drawn store area and
 * to the module-wide item view builder. The handler keeps weak references to this container and to
 * the layout. A click is forwarded to the button listener with the item, and add or remove is
 * chosen by asking MyStoreModel whether the store is already registered. While resumed, the
 * handler observes MyStoreModel: item messages switch which of the add and remove buttons is
 * visible, and error, insert and delete messages go to the dialog listener.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.tile.TileContainer;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class StoreLocatorDetailTileContainer extends TileContainer {

	/**
	 * Fetched from the shared ModelManager when the container is built. The same model answers
	 * isMyStore and is observed between resume and pause.
	 */
	private MyStoreModel myStoreModel = (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
	private StoreMasterItem item_;
	private View addMystoreButton_,removeMyStoreButton_;
	/**
	 * Copied from the module's static field at construction, so later changes to that field do not
	 * reach this container; setButtonClickListener replaces it.
	 */
	private ButtonOnclickListener buttonClickListener_ = StoreLocatorModule.tripleButtonOnClickListener;
	private StoreLocatorDialogListener storeLocatorDialogListener_ = StoreLocatorModule.storeLocatorDialogListener;
	/**
	 * The handler holds this container only weakly, so registering it as an observer does not keep
	 * the container alive.
	 */
	private final StoreLocatorDetailEventHandler eventHandler = new StoreLocatorDetailEventHandler(this);
	
	public interface ButtonOnclickListener {
		void clickAddMyStore(View v, StoreMasterItem item);
		void clickRemoveMyStore(View v, StoreMasterItem item);
		void clickCallTel(View v, StoreMasterItem item);
		void clickRouteFinder(View v, StoreMasterItem item);
	}
	
	public interface StoreLocatorDetailItemViewBuilder {
		/**
		 * to build detailitemview
		 * @param inflater
		 * @param parent
		 * @param item
		 */
		void builder(LayoutInflater inflater, ViewGroup parent, StoreMasterItem item);
	}
	
	public StoreLocatorDetailTileContainer(Fragment fragment,StoreMasterItem item) {
		super(fragment, 0, 0.25f);
		item_ = item;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
		
		// A recycled view is reused as is, but listeners, enabled state and the item are applied
		// again on every call, so it always shows this container's store.
		if(convertView == null) {
			convertView = inflater.inflate(StoreLocatorModule.ResourceConfig.store_locator_detail_item_layout, null);
		}
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.store_locator_liner_layout);
		eventHandler.setLayout(layout);
		
		layout.findViewById(R.id.store_locator_btn_add_my_store).setOnClickListener(eventHandler);
		layout.findViewById(R.id.store_locator_btn_remove_my_store).setOnClickListener(eventHandler);
		View vPhone = layout.findViewById(R.id.store_locator_btn_tel);
		vPhone.setOnClickListener(eventHandler);
		// TextUtils.isEmpty treats null as empty, so a store without a phone number gets a
		// disabled call button.
		if(TextUtils.isEmpty(item_.getPhone())) {
			vPhone.setEnabled(false);
		} else {
			vPhone.setEnabled(true);
		}
		
		layout.findViewById(R.id.store_locator_btn_route_finder).setOnClickListener(eventHandler);
		
		StoreLocatorDetailStoreArea v = (StoreLocatorDetailStoreArea) convertView.findViewById(R.id.store_locator_item_view);
		v.setDataSource(item_);
		
		// Installed once, module-wide, so every later container reuses this default unless another
		// builder is set.
		if( StoreLocatorModule.storeLocatorDetailItemViewBuilder == null){
			StoreLocatorModule.storeLocatorDetailItemViewBuilder = new StoreLocatorDetailItemViewBuilderImpl();
		}
		StoreLocatorModule.storeLocatorDetailItemViewBuilder.builder(inflater, layout, item_);
	
		//findIDs from view
		findIDs(layout);
		// Must follow findIDs. Before the first getView both button fields are null and the method
		// returns early.
		configureMyStoreRegistrationButton();
				
		return convertView;
	}
	
	private void findIDs(View v) {
		addMystoreButton_		= v.findViewById(R.id.store_locator_btn_add_my_store);
		removeMyStoreButton_ = v.findViewById(R.id.store_locator_btn_remove_my_store);
	}
	
	private void configureMyStoreRegistrationButton() {
		if(addMystoreButton_ == null || removeMyStoreButton_ == null)
			return;

		if(myStoreModel.isMyStore(item_.getGlobalStoreId())) {
			addMystoreButton_.setVisibility(View.GONE);
			removeMyStoreButton_.setVisibility(View.VISIBLE);
		} else {
			addMystoreButton_.setVisibility(View.VISIBLE);
			removeMyStoreButton_.setVisibility(View.GONE);
		}
	}

	private static class StoreLocatorDetailEventHandler implements View.OnClickListener,Observer {
		
		/**
		 * Stays null until getView runs, and both update and onClick do nothing until then.
		 */
		private WeakReference<LinearLayout> layout_ = null;
		private final WeakReference<StoreLocatorDetailTileContainer> self_;
		public StoreLocatorDetailEventHandler(StoreLocatorDetailTileContainer self) {
			self_ = new WeakReference<StoreLocatorDetailTileContainer>(self);
		}
		public void setLayout(LinearLayout layout) {
			layout_ = new WeakReference<LinearLayout>(layout);
		}

		@Override
		public void update(Observable observable, Object data) {
			if(layout_ != null) {
				LinearLayout layout = layout_.get();
				
				StoreLocatorDetailTileContainer self = self_.get();
				// If either the container or the layout has been collected, the handler
				// unregisters itself from the model.
				if(self != null && layout != null  ) {
					Context context = layout.getContext();
					
					Message msg = (Message) data;
					
					if( msg.what == R.id.msg_item ) {
						self.configureMyStoreRegistrationButton();
					}else if( msg.what == R.id.msg_error ){
						self.storeLocatorDialogListener_.showErrorDialog(context, msg);
					} else {						
						// A null or empty-string obj becomes a null store name for the dialog.
						String storeName = msg.obj != null && !msg.obj.equals("") ? (String) msg.obj : null;
						
						if(msg.what == R.id.msg_db_insert ) {
							self.storeLocatorDialogListener_.showMyStoreAdded(context, storeName);
						} else if(msg.what == R.id.msg_db_delete ) {
							self.storeLocatorDialogListener_.showMyStoreRemoved(context, storeName);
						} 
						
					}
				} else {
					observable.deleteObserver(this);
				}
				
			}				
		}

		@Override
		public void onClick(View v) {
			if(layout_ != null) {
				StoreLocatorDetailTileContainer self = self_.get();
				if(self != null) {
					StoreMasterItem item = self.item_;
					if(item != null) {
						// Both buttons take the same path; the action depends on the model's state
						// at click time, not on which button was pressed.
						if(v.getId() == R.id.store_locator_btn_add_my_store || v.getId() == R.id.store_locator_btn_remove_my_store) {
							if(self.myStoreModel.isMyStore(item.getGlobalStoreId())) {
								self.buttonClickListener_.clickRemoveMyStore(v, item);
							} else {
								self.buttonClickListener_.clickAddMyStore(v, item);
							}
						} else if(v.getId() == R.id.store_locator_btn_tel) {
							self.buttonClickListener_.clickCallTel(v,item);
						} else if(v.getId() == R.id.store_locator_btn_route_finder) {
							self.buttonClickListener_.clickRouteFinder(v,item);
						}
					}
				}
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Observing only between resume and pause; onPause removes the observer before calling
		// super.
		this.myStoreModel.addObserver(eventHandler);
	}
	
	@Override
	public void onPause() {
		this.myStoreModel.deleteObserver(eventHandler);
		super.onPause();
	}	

	public ButtonOnclickListener getButtonClickListener() {
		return buttonClickListener_;
	}

	public void setButtonClickListener(ButtonOnclickListener buttonClickListener) {
		buttonClickListener_ = buttonClickListener;
	}
}
