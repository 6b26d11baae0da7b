package com.dorritor.global.modules.store_locator.search_list;

import android.os.Handler;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Searches the store master for the search list, nearest to the user's saved location first.
 * The native core runs the query and the result reaches observers as msg_item.
 */
public class StoreLocatorDetailSearchModel extends ModelBase {

    private final File databasePath_;
    private final JniHelper jniHelper_ = new JniHelper();
    private final Handler handler_ = new Handler(this);
    private List<StoreMasterItem> result_;

    public StoreLocatorDetailSearchModel(File databasePath) {
        databasePath_ = databasePath;
    }

    /** Null until a search has answered. */
    public List<StoreMasterItem> getResult() {
        return result_;
    }

    /**
     * Every condition given (not null) must hold: the free text in the name or address, the
     * prefecture code, the shop type, each item code of a colon-separated list, parking, being a
     * my store ("1") and the locale.
     */
    public void search(String freeText, String pcode, String tcode, String items, String parking,
            String myStoreFlag, String localeCode, int limit) {
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        setBusy(true);
        nativeAsyncSearch(databasePath_.getAbsolutePath(), freeText, pcode, tcode, items, parking, myStoreFlag,
                localeCode, limit, pref.getLatitude(), pref.getLongitude(), Message.class, R.id.msg_db_select,
                jniHelper_, handler_);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.msg_db_select) {
            StoreMasterItem[] items = (StoreMasterItem[]) msg.obj;
            result_ = items != null ? Arrays.asList(items) : null;
            setBusy(false);
            setChanged();
            notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
        }
        return true;
    }

    private native void nativeAsyncSearch(String databasePath, String freeText, String pcode, String tcode,
            String items, String parking, String myStoreFlag, String localeCode, int limit, float lat, float lng,
            Class<? extends Message> messageClass, int what, JniHelper jniHelper, Handler handler);
}
