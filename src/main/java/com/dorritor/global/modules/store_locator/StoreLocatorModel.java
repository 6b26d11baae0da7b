/*
 * Fronts a native store database stored at a fixed file path. searchNearStores passes the user's
 * saved coordinates to a native search with a count of 10, together with a handler that is also
 * kept weakly. asyncDownloadStoreMaster breaks the supplied store master URL into host, port and
 * path and starts a native download for the current locale. A busy flag stops a second download
 * from starting while one runs. When the download completes, observers are notified and
 * StoreLocatorManager is asked to search near stores again.
 */
package com.dorritor.global.modules.store_locator;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.StoreMasterUrlSupplier;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class StoreLocatorModel extends ModelBase {
	/**
	 * One helper instance is shared by every model and passed into each native search.
	 */
	private static final JniHelper jniHelper_ = new JniHelper();
	private final File databasePath_;
	private StoreMasterUrlSupplier storeMasterUrlSupplier_;

	public static final int WHAT_SEARCH = 2;
	public static final int WHAT_SEARCH_NEAR_STORE = 1;

	/**
	 * Held weakly so the model does not keep the handler, and whatever owns it, alive; the getter
	 * returns null once it is collected.
	 */
	private WeakReference<Handler> searchNearStoresHandler_ = null;
	private List<StoreMasterItem> result_;

	private interface LoadFromCacheCallback {
		void setResult(Object result);
	}

	private final LoadFromCacheCallback callback_ = new LoadFromCacheCallback() {
		@Override
		public void setResult(final Object result) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					result_ = (List<StoreMasterItem>) result;
					setBusy(false);
					setChanged();
					notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
				}
			});
		}
	};

	public StoreLocatorModel(File databasePath, StoreMasterUrlSupplier storeMasterUrlSupplier) {
		// Both dependencies are required and checked eagerly, so a missing one fails at
		// construction rather than on first use.
		if (databasePath == null) {
			throw new NullPointerException("databasePath is null");
		}
		if (storeMasterUrlSupplier == null) {
			throw new NullPointerException("storeMasterUrlSupplier is null");
		}

		databasePath_ = databasePath;
		storeMasterUrlSupplier_ = storeMasterUrlSupplier;
	}

	public void searchNearStores(Handler handler) {
		setSearchNearStoresHandler(handler);

		final UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();

		float latitude = pref.getLatitude();
		float longitude = pref.getLongitude();

		// Besides the path and coordinates, the native search receives a count of 10, the Message
		// class, the code WHAT_SEARCH_NEAR_STORE and the handler itself.
		nativeSearchNearStores(databasePath_.getAbsolutePath(), latitude, longitude, 10, Message.class, WHAT_SEARCH_NEAR_STORE, jniHelper_, handler);
	}

	public void loadFromCache() {
	}


	public void asyncDownloadStoreMaster() {
		String storeMasterUrl = storeMasterUrlSupplier_.getStoreMasterUrl();

		// No URL or a running download makes this a no-op; busy is set before the native call so
		// overlapping calls return here.
		if (storeMasterUrl == null || isBusy()) {
			return;
		}
		setBusy(true);

		try {
			URL url = new URL(storeMasterUrl);
			String host = url.getHost();
			int port = url.getPort();
			if (port <= 0) {
				port = 80;
			}
			String path = url.getPath();
			String localeString = getManager().getLocaleString();

			nativeAsyncDownloadStoreMaster(databasePath_.getAbsolutePath(), host, "" + port, path, localeString, new Runnable() {
				@Override
				public void run() {
					setBusy(false);
					setChanged();
					notifyObservers(Message.obtain(getHandler(), R.id.msg_item));

					// A new near-store search runs after the update so results reflect the freshly
					// downloaded data.
					StoreLocatorManager.getInstance().searchNearStores();

					Log.i("StoreLocator", "Shop database update finished.");
				}
			});
		} catch (MalformedURLException ex) {
			// Busy is cleared on a malformed URL so a later call can try again.
			setBusy(false);
			ex.printStackTrace();
		}
	}

	private native void nativeAsyncDownloadStoreMaster(String dbPath, String host, String port, String path, String localeString, Runnable runnable);

	private static native void nativeSearchNearStores(String databasePath, float latitude, float longitude, int count, Class<? extends Message> messageClass, int what, JniHelper helper, Handler handler);

	public Object getResult() {
		return result_;
	}

	public Handler getSearchNearStoresHandler() {
		return (searchNearStoresHandler_ != null) ? searchNearStoresHandler_.get() : null;
	}

	public void setSearchNearStoresHandler(Handler searchNearStoresHandler) {
		searchNearStoresHandler_ = new WeakReference<Handler>(searchNearStoresHandler);
	}
}
