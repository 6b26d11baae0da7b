package com.dorritor.global.modules.store_locator;

import android.content.Context;
import android.location.Location;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns a store into what its rows show: the shop-type labels, their colours and the distance
 * from the user. Apps extend it with their own labels.
 */
public class StoreMasterItemBuilder {

    private static final float METERS_PER_MILE = 1609.344f;

    /** Refills the list with the store's shop-type labels; none for no store. */
    public void toListShopTypes(Context context, StoreMasterItem item, ArrayList<String> shopTypes) {
        shopTypes.clear();
    }

    /**
     * Refills the list with one colour per shop-type label: the brand colour, or grey for the
     * store-news label while store news is off.
     */
    public void fillItemColors(Context context, StoreMasterItem item, ArrayList<Integer> colors,
            boolean storeNewsAvailable) {
        colors.clear();
        ArrayList<String> labels = new ArrayList<String>();
        toListShopTypes(context, item, labels);
        String news = context.getResources().getStringArray(
                StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_news)[0];
        for (String label : labels) {
            colors.add(context.getResources().getColor(
                    label.equals(news) && !storeNewsAvailable ? R.color.gray : R.color.main_color));
        }
    }

    /**
     * The distance from the user's saved location, in miles where the configured display type is
     * "mile", else in kilometres.
     */
    public String toStringDistanceFromPosition(StoreMasterItem item) {
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        float[] meters = new float[1];
        Location.distanceBetween(pref.getLatitude(), pref.getLongitude(), item.getLat(), item.getLng(), meters);
        boolean miles = "mile".equals(GlobalConfig.getDistanceDisplayType());
        return String.format(Locale.US, miles ? "%.1f mi" : "%.1f km", meters[0] / (miles ? METERS_PER_MILE : 1000f));
    }
}
