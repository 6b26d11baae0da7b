/*
 * Extends the shared main activity by starting this build's data requests when
 * requestMobileApiLocalModel is called. After the base class's requests, it starts the start
 * model, then layout, icon, calendar, banner, my-store, news and newsletter models, the
 * store-master download, an optional near-store search and finally the device-info update. Each
 * request except the calendar one sits in its own try block, so a missing or wrongly typed model
 * is printed and the remaining requests still run. Models are fetched by ModelKey from the
 * ModelManager passed in or from its singleton.
 */
package com.dorritor.de.catalogue;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.MainActivityBase;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UpdateDeviceInfoModel;
import com.dorritor.global.modules.enews_letter.ENewsLetterApiModel;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.news.NewsApiModel;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.stores.GetBannerInfoModel;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModel;

public class MainActivity extends MainActivityBase {

	@Override protected void requestMobileApiLocalModel(final ModelManager mm) {
		// The base class requests its models first; the ones below are added after them.
		super.requestMobileApiLocalModel(mm);

        // カタログ起動用(周囲店舗取得の前に呼んでおく)
        try {
            final StartModel startModel = (StartModel)mm.get(ModelKey.START);
            startModel.startRequest();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // カタログレイアウト表示用
        try {
            final GetLayoutInfoModel layoutInfoModel = (GetLayoutInfoModel)mm.get(ModelKey.GET_LAYOUT_INFO);
            layoutInfoModel.startRequest();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        try {
            final GetIconInfoModel iconInfoModel = (GetIconInfoModel)mm.get(ModelKey.GET_ICON_INFO);
            iconInfoModel.startRequest();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    	
        // メイン画面表示用
        final UniqloCalendarModel calendarModel = (UniqloCalendarModel) mm
                .get(ModelKey.UNIQLO_CALENDAR);

        // 1日1回のみモデルリクエストを実行
        if (calendarModel.isNeedRequestFromLastDate()) {
            // The calendar request uses the location saved in user preferences. This block has no
            // try, so an exception here stops every request after it.
            float lat = mm.getUserPreferences().getLatitude();
            float lon = mm.getUserPreferences().getLongitude();
            calendarModel.startRequest(lat, lon);
            Log.d("UQWakeupAPI", "Request wakeupapi : lat:" + lat + " lon:" + lon);
        } else {
            Log.d("UQWakeupAPI", "You already requested api today!");
        }

        // ユニクロでコーナー取得
        try {
        	final GetBannerInfoModel models = (GetBannerInfoModel) mm.get(ModelKey.BANNER_INFO);
       		models.startRequest();
        } catch(final Exception ex) {
            ex.printStackTrace();
        }

        try {
            final MyStoreModel myStoreModel
                    = (MyStoreModel)mm.get(ModelKey.MY_STORE);
            myStoreModel.asyncRequest();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            final NewsApiModel newsModel
                    = (NewsApiModel)mm.get(ModelKey.NEWS);
            newsModel.startRequest();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        try {
            final ENewsLetterApiModel eNewsLetterModel
                    = (ENewsLetterApiModel)mm.get(ModelKey.GetENewsLetter);
            eNewsLetterModel.startRequest();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            final StartModel startModel = (StartModel)mm.get(ModelKey.START);
            // The store master is downloaded only when getResult already returns non-null at this
            // point.
            if(startModel.getResult() != null){
                final StoreLocatorModel model = (StoreLocatorModel) ModelManager.getInstance().get(ModelKey.STORE_LOCATOR);
                model.asyncDownloadStoreMaster();                
            }
        } catch(final Exception ex) {
            ex.printStackTrace();
        }

        if(GlobalConfig.isStoreNewsAvailable()) {
            try {
                final StoreLocatorModel sm = (StoreLocatorModel)ModelManager.getInstance().get(ModelKey.STORE_LOCATOR);
                // The Handler is created without a looper argument, so handleMessage runs on the
                // thread calling this method; only message code 1 is acted on.
                sm.searchNearStores(new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        switch(msg.what) {
                        case 1:
                            final StoreMasterItem[] storeMasterItems;
                            // A null result becomes an empty array, so the manager is given an
                            // empty list and no my-store request is made.
                            if(msg.obj != null) {
                                storeMasterItems = (StoreMasterItem[])msg.obj;
                            } else {
                                storeMasterItems = new StoreMasterItem[]{};
                            }
                            // 最新ストアニュース情報取得
                            try {
                                final GetMystoreNewsModel myStoreNewsModel = (GetMystoreNewsModel)ModelManager.getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME);
                                final StoreLocatorManager sm = StoreLocatorManager.getInstance();
                                sm.setMasterItems(storeMasterItems);
                                for(final StoreMasterItem masterItem : storeMasterItems) {
                                    // Only the first item flagged "1" gets a news request, and
                                    // break skips the rest. A null flag throws, and the catch then
                                    // skips the remaining items.
                                    if(masterItem.getMyStoreFlag().equals("1")) {
                                        myStoreNewsModel.startRequest(masterItem.getGlobalStoreId());
                                        Log.d("MainActivity", "Request StoreMasterItem : " + masterItem.getGlobalStoreId());
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // 全ストア情報取得(API)
                                final GetMystoreNewsModel myStoreNewsModel = (GetMystoreNewsModel)ModelManager.getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_INFO);
                                // This request has its own try, so it is sent even when the
                                // my-store lookup above failed or found nothing.
                                myStoreNewsModel.startRequest(0L);
                                Log.d("MainActivity", "Request StoreMasterItem(for update popup)");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                });
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // Push関連情報
        try {
            // The device-info update runs last, after every other request has been started.
            final UpdateDeviceInfoModel updateDeviceInfoModel = (UpdateDeviceInfoModel)ModelManager.getInstance().get(ModelKey.UPDATE_DEVICE_INFO);
            updateDeviceInfoModel.startRequest();
        } catch(final Exception ex) {
            ex.printStackTrace();
        }

	}

	
	
}
