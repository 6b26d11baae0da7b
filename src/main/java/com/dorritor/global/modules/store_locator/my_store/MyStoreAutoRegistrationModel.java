/*
 * Drives automatic my-store registration through a generated state machine. The
 * UserRegistrationModel callbacks are forwarded to the machine as events, and the inner action
 * class does the work the machine asks for. That work searches for nearby stores, keeps up to five
 * store ids, inserts them into the my-store model and reports the outcome through an optional
 * popup listener. Completion flows back as events: the search handler fires finishSearch, an
 * insert notification from the my-store model fires finishRegisterMyStores, and a ten-second timer
 * fires timeout.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.R;
import com.dorritor.global.fsm.MyStoreAutomaticRegistrationAction;
import com.dorritor.global.fsm.gen.MyStoreAutomaticRegistrationFsm;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.user_registration.UserRegistrationModel;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class MyStoreAutoRegistrationModel extends ModelBase implements UserRegistrationModel {
	
	private static final String TAG = "MyStoreAutoRegistrationModel";
    private static final int    DEFAULT_TIME_OUT_IN_SECONTS  = 10;
    /**
     * Upper bound on the number of store ids kept from one search.
     */
    private static final int DEFAULT_REGIATRATION_STORE_COUNT = 5;

	private final StoreLocatorModel storeLocatorModel_;
	private final MyStoreModel myStoreModel_;
	private MyStoreInsertObserver myStoreInsertObserver_ = new MyStoreInsertObserver();
	private ShowPopUpListener showPopUpListener_;
	private MyStoreAutomaticRegistrationFsm fsm_;
	
	public MyStoreAutoRegistrationModel(StoreLocatorModel storeLocatorModel, MyStoreModel myStoreModel) {
        storeLocatorModel_ = storeLocatorModel;
        myStoreModel_ = myStoreModel;
        myStoreModel_.addObserver(myStoreInsertObserver_);
        
        // createFsmActionImpl is called from the constructor, so an override runs before any
        // subclass fields are initialized.
        fsm_ = new MyStoreAutomaticRegistrationFsm(createFsmActionImpl());
        fsm_.setDebugFlag(false);
        fsm_.enterStartState();
	}

	@Override
	public void finishInitSequence() {
		fsm_.finishInitSequence();
	}
	
	@Override
	public void receiveLocation() {
		fsm_.receiveLocation();
	}
	
	@Override
	public void insertUserInfo() {
		fsm_.insertUserInfo();
	}

	@Override
	public void finishInsertUserInfo() {
		fsm_.finishInsertUserInfo();
	}

	public ShowPopUpListener getShowPopUpListener() {
		return showPopUpListener_;
	}

	@Override
	public void setShowPopUpListener(ShowPopUpListener showPopUpListener) {
		this.showPopUpListener_ = showPopUpListener;
	}
	
    protected MyStoreAutomaticRegistrationActionImpl createFsmActionImpl() {
        return new MyStoreAutomaticRegistrationActionImpl();
    }
    
    protected class MyStoreInsertObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Every notification is cast to Message, so the my-store model must notify with a
            // Message. Only the db-insert id advances the machine.
            Message msg = (Message) data;
            if(msg.what == R.id.msg_db_insert) {
            	fsm_.finishRegisterMyStores();
            }
        }
    }
	
    protected class MyStoreAutomaticRegistrationActionImpl implements MyStoreAutomaticRegistrationAction {
 
        /**
         * One shared Runnable, so cancelTimer removes exactly the callback that setTimer posted.
         */
        private final Runnable timeoutHandler_ = new Runnable() {
    		@Override
    		public void run() {
            	fsm_.timeout();
            }
    	};

        /**
         * Store ids from the last search; null until a search result has been handled.
         */
        private String[] storesNo_;

        /**
         * Passed to the popup listener so it can tell whether registration succeeded.
         */
        private boolean myStoreAutoRegistrationCompleted_ = false;
        private boolean userLocationEnable_ = false;
 
        @Override
        public void setTimer() {
            getHandler().postDelayed(timeoutHandler_,
                    TimeUnit.SECONDS.toMillis(DEFAULT_TIME_OUT_IN_SECONTS));
        }

        @Override
        public void cancelTimer() {
			getHandler().removeCallbacks(timeoutHandler_);
        }

        @Override
        public void setLocationAvailable(boolean userLocationEnabled) {
        	userLocationEnable_ = userLocationEnabled;
        }

		@Override
		public void searchStores() {
			storeLocatorModel_.searchNearStores(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only message code 1 is handled; any other code leaves the machine where
						// it is.
						if(msg.what == 1) {
							try {
								Log.d(TAG, "[handleMessage] items");
								
								StoreMasterItem[] items = null;
								// A result that is not an array counts as zero stores, so
								// storesExists then returns false.
								if(msg.obj instanceof StoreMasterItem[]) {
									items = (StoreMasterItem[])msg.obj;
								} else {
									items = new StoreMasterItem[0];
								}
								
								// Keeps at most the first five: 8 results give 5 ids, and 3
								// results give 3.
								storesNo_ = new String[Math.min(DEFAULT_REGIATRATION_STORE_COUNT, items.length)];
								for(int i = 0; i < storesNo_.length; i++) {
									storesNo_[i] = "" + items[i].getGlobalStoreId();
								}
							} finally {
								// finishSearch fires even if building the ids throws, though
								// storesNo_ may then be only partly filled.
								fsm_.finishSearch();
							}
						}
					}
				});
		}

		@Override
		public boolean isLocationAvailable() {
			return userLocationEnable_;
		}

		@Override
		public void registerMyStore() {
			// Inserts the ids from the last search. The observer above reports when the insert
			// completes.
			myStoreModel_.asyncInsertMultiply(storesNo_);
		}

		@Override
		public void showPopUp() {
			// Without a listener, the outcome is not shown.
			if(showPopUpListener_ != null) {
				showPopUpListener_.showPopUp(myStoreAutoRegistrationCompleted_);
			}
		}
		
		@Override
		public boolean storesExists() {
			// False before any search and after a search with no results.
			return storesNo_ != null && storesNo_.length > 0;
		}

		@Override
		public void setMyStoreRegistered(boolean myStoreAutoRegistrationCompleted) {
			myStoreAutoRegistrationCompleted_ = myStoreAutoRegistrationCompleted;
		}

		@Override
		public void checkUserInserted() {
			if(getManager().getUserPreferences().isUserRegistrationFinished()) {
				// Posting defers finishInsertUserInfo to a later handler turn instead of firing it
				// inside the current machine action. If registration is not finished, nothing is
				// sent.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						fsm_.finishInsertUserInfo();
					}
				});
			}
		}
    }
}
