/*
 * Checks three home-page modules against the test server: the banner slideshow tile, the weather
 * calendar model with its once-a-day request rule, and an app scheme routed to a web fragment.
 * Each test sets the static resource ids a module needs, then loads the module through a fresh
 * module manager, and only then fetches the model or routes the URL. The slideshow test builds its
 * tile for an empty fragment added to the activity, and checks that the page count, the image load
 * after a forced collection and a click on a page all behave as expected.
 */
package com.dorritor.global.modules.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorritor.de.catalogue.LocalConfigurationHandler;
import com.dorritor.de.catalogue.R;
import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.dialog.PopupMenuFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ScreenTestBase;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.generic_webview.GenericWebviewModule;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.modules.schema.SchemaModule;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModel;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModule;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The home page's modules: the banner slideshow, the weather calendar and the app schemes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeModulesTest extends ScreenTestBase {

    @Test
    public void theSlideshowShowsOnePagePerBannerAndOffersTheLinksOfOneWithSeveral() throws Exception {
        // The image manager is registered before the module loads.
        ModelManager.getInstance().register(ModelKey.IMAGE_MANAGER, new ImageManager(context));
        StoresModule.ResourceConfig.tile_stores_slide_show = R.layout.tile_stores_slide_show;
        StoresModule.ResourceConfig.banner_default = R.drawable.banner_default;
        ModuleManager.newInstance(context).loadModule(new StoresModule());
        // The banners are fetched before the tile is built, so the pager's adapter has the
        // server's banners to page over.
        final GetBannerInfoModel banners = (GetBannerInfoModel) ModelManager.getInstance().get(ModelKey.BANNER_INFO);
        banners.startRequest();
        await(() -> banners.getResult() != null && !banners.isBusy());

        // An empty fragment is committed and executePendingTransactions runs the commit at once,
        // so the tile factory gets an attached fragment to build the tile for.
        Fragment page = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        TileBase tile = (TileBase) TileFactory.getInstance().createTile(page, "gadget-1");
        View v = tile.getView(LayoutInflater.from(activity), null, new FrameLayout(activity));
        ViewPager pager = (ViewPager) v.findViewById(R.id.stores_slide_show);
        // One page per banner; the server returns three.
        assertEquals(3, pager.getAdapter().getCount());

        // The banner's image comes even when a collection runs while it downloads.
        ImageView first = (ImageView) pager.getAdapter().instantiateItem(pager, 0);
        // The placeholder is kept, a collection is forced and the test waits for a different
        // drawable, so it fails if the image load is lost when a collection runs during the
        // download.
        Drawable placeholder = first.getDrawable();
        System.gc();
        await(() -> first.getDrawable() != placeholder);

        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        // Clicking the second page must open a popup menu dialog.
        await(() -> !dialogs.isEmpty());
        assertTrue(dialogs.get(0) instanceof PopupMenuFragment);
    }

    @Test
    public void theCalendarAsksOnceADayAndShowsTheKindOfTheWeather() throws Exception {
        // Weather requests are sent to localhost on the test server's port, taken as the text
        // after the last colon of its base URL; for example, a base ending in :8080 gives 8080.
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context) {
            @Override
            public String getWeatherApiHost() {
                return "127.0.0.1";
            }

            @Override
            public String getWeatherApiPort() {
                return server.base().substring(server.base().lastIndexOf(':') + 1);
            }
        });
        // The locale and six resource ids: names, weather ids, drawables, texts, left images and
        // the default weather id.
        ModuleManager.newInstance(context).loadModule(new UniqloCalendarModule(Locale.JAPAN, R.array.uniqlo_calendar_name,
                R.array.uniqlo_calendar_weather_id, R.array.uniqlo_calendar_drawables, R.array.uniqlo_calendar_text,
                R.array.uniqlo_calendar_left_images, R.integer.uniqlo_calendar_weather_id_default));
        final UniqloCalendarModel calendar = (UniqloCalendarModel) ModelManager.getInstance().get(ModelKey.UNIQLO_CALENDAR);
        // With no request made yet, one is due and the cloudy drawable is shown.
        assertTrue(calendar.isNeedRequestFromLastDate());
        assertEquals(R.drawable.uniqlo_calendar_cloudy, calendar.getDrawableId());

        // After a request at these coordinates, the weather id the server returned is stored, and
        // the drawable, the left image and the second text entry follow from that id.
        calendar.startRequest(52.52f, 13.40f);
        await(() -> !calendar.isBusy());
        assertFalse(calendar.isNeedRequestFromLastDate());
        assertEquals("801", pref.getUQWakeupApiLastWeatherId());
        assertEquals(R.drawable.uniqlo_calendar_sunny_cloudy, calendar.getDrawableId());
        assertEquals(R.drawable.uniqlo_calendar_left_image_013, calendar.getLeftImageId());
        assertEquals(activity.getResources().getStringArray(R.array.uniqlo_calendar_text)[1], calendar.getText());

        UserSettingsModel.Editor editor = pref.edit();
        // The last request time is moved back by exactly one day, 24 × 3600 × 1000 = 86,400,000
        // ms, which makes a request due again.
        pref.setUQWakeupApiLastRequestDatetime(System.currentTimeMillis() - 24L * 3600 * 1000, editor);
        editor.commit();
        assertTrue(calendar.isNeedRequestFromLastDate());
    }

    @Test
    public void anAppSchemeForAPageOpensThatPage() {
        GenericWebviewModule.ResourceConfig.generic_wabview_fragment = R.layout.generic_wabview_fragment;
        // The web view module supplies the fragment and the schema module maps the scheme to a
        // page under the server base with a title, so both are loaded before the query.
        ModuleManager modules = ModuleManager.newInstance(context);
        modules.loadModule(new GenericWebviewModule());
        modules.loadModule(new SchemaModule());
        WebFragment f = (WebFragment) com.dorritor.global.story.StoryManager.getInstance()
                .queryUrl(GlobalConfig.APP_SCHEMA_ONLINESTORE_MEN);
        // The expected URL is built from the server base, so it holds whatever port the server
        // runs on.
        assertEquals(server.base() + "/pages/men.html", f.getArguments().getString("url"));
        assertEquals("Men", f.getArguments().getString("title"));
    }
}
