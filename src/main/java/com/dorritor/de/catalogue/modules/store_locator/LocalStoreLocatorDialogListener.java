/*
 * Builds the store locator's alert dialogs and hands each one to StoryManager to open, rather than
 * showing it directly. The route dialog opens the route finder with the stored user preferences
 * only when OK is tapped, and logs that choice with the store's global id. The position map is
 * sent as a geo URI to an outside app. The my-store notices and the error notice share the OK-only
 * dialog that showMessage builds.
 */
package com.dorritor.de.catalogue.modules.store_locator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDialogListener;
import com.dorritor.global.story.StoryManager;

import java.util.Locale;

/**
 * The store locator's dialogs for this app: the route to a store, the map at a position, the
 * my-store confirmations and network errors.
 */
public class LocalStoreLocatorDialogListener implements StoreLocatorDialogListener {

    @Override
    public void showGoogleMapDialog(Context context, final StoreMasterItem item, final double latitude,
            final double longitude) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setMessage(context.getString(R.string.store_locator_map_root_alert_dialog, item.getName()));
        ab.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The double coordinates are cast to float for openRouteFinder, so digits beyond a
                // float's precision are dropped.
                GlobalConfig.openRouteFinder(ModelManager.getInstance().getUserPreferences(),
                        (float) latitude, (float) longitude);
                // Logged only on OK; Cancel has a null listener, so it closes the dialog with
                // nothing logged.
                AnalyticsManager.ALOG("/store_detail/route/",
                        AnalyticsParams.create().add("store_no", item.getGlobalStoreId()));
            }
        });
        ab.setNegativeButton(R.string.alert_dialog_cancel, null);
        StoryManager.getInstance().openDialog(ab.create());
    }

    @Override
    public void openMapFromPosition(double latitude, double longitude) {
        // Locale.US keeps the decimal point a dot, where a locale such as German would write 35,5
        // and break the URI. For 35.5, 139.7 the URI reads
        // geo:35.500000,139.700000?q=35.500000,139.700000, giving the position both as the centre
        // and as the query.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude));
        StoryManager.getInstance().openExternalApp(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void showMyStoreAdded(Context context, String storeName) {
        // A null store name becomes an empty string, so the text never shows the word null.
        showMessage(context, context.getString(R.string.store_locator_detail_triple_button_dialog_add,
                storeName != null ? storeName : ""));
    }

    @Override
    public void showMyStoreRemoved(Context context, String storeName) {
        showMessage(context, context.getString(R.string.store_locator_detail_triple_button_dialog_remove,
                storeName != null ? storeName : ""));
    }

    @Override
    public void showErrorDialog(Context context, Message message) {
        // The message is not read, so every error shows the same network text.
        showMessage(context, context.getString(R.string.error_network));
    }

    private static void showMessage(Context context, String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setMessage(message);
        ab.setPositiveButton(R.string.alert_dialog_ok, null);
        StoryManager.getInstance().openDialog(ab.create());
    }
}
