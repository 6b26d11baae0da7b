/*
 * Exercises the store locator screens on the store master downloaded from the test server: a
 * search by prefecture and shop-type checkboxes, the add and remove my-store buttons on a store's
 * detail, and removing a store from the my-store list in remove mode. Before each test,
 * openStoreLocator sets the module's static resource ids and builders, registers the prefecture
 * model, loads the module and waits for the master download, so later queries find stores.
 * Assertions read store ids back from the live view tree with two recursive walkers and compare
 * the server's favourites for this device.
 */
package com.dorritor.global.modules.store_locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dorritor.de.catalogue.R;
import com.dorritor.de.catalogue.modules.store_locator.LocalStoreLocatorDialogListener;
import com.dorritor.de.catalogue.modules.store_locator.LocalStoreLocatorTripleButtonListener;
import com.dorritor.de.catalogue.modules.store_locator.LocalStoreMasterItemBuilder;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ScreenTestBase;
import com.dorritor.global.models.gen.PrefectureItem;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.store_locator.my_store.MyStoreListFragment;
import com.dorritor.global.modules.store_locator.my_store.MyStoreListItemView;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorDetailSearchModel;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorSearchListFragment;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorSearchPanelItemsSelectorView;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDetailItemViewBuilderImpl;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The store search, the store detail's my-store buttons and the my-store list, on the store
 * master that the stand-in serves and the native core keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreLocatorTest extends ScreenTestBase {

    /**
     * The server-side record for this device; its favourites list shows which my-store changes
     * reached the server.
     */
    private StandInServer.User user;

    /** The store locator's part of the app's resource configuration. */
    private static void configureStoreLocator() {
        // The module takes its layouts, strings and arrays from these static fields, which are
        // filled here before the module is loaded; being static, they carry over between tests and
        // are overwritten each time.
        StoreLocatorModule.ResourceConfig.my_store_list_fragment = R.layout.my_store_list_fragment;
        StoreLocatorModule.ResourceConfig.store_locator_search_list_fragment = R.layout.store_locator_search_list_fragment;
        StoreLocatorModule.ResourceConfig.store_locator_detail_item_layout = R.layout.store_locator_detail_item_layout;
        StoreLocatorModule.ResourceConfig.store_locator_store_detail_fragment = R.layout.store_locator_store_detail_fragment;
        StoreLocatorModule.ResourceConfig.store_locator_map_tile_container = R.layout.store_locator_map_tile_container;
        StoreLocatorModule.ResourceConfig.map_balloon = R.layout.map_balloon;
        StoreLocatorModule.ResourceConfig.store_locator_tile_layout = R.layout.store_locator_tile_layout;
        StoreLocatorModule.ResourceConfig.my_store_list_navigation_title = R.string.my_store_list_navigation_title;
        StoreLocatorModule.ResourceConfig.my_store_list_navigation_title_remove = R.string.my_store_list_navigation_title_remove;
        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_news = R.array.item_news;
        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_kids = R.array.item_kids;
        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_huge = R.array.item_huge;
        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_large = R.array.item_large;
        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_park = R.array.item_park;
        StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_baby = R.array.item_baby;
        StoreLocatorModule.ResourceConfig.my_store_list_item = R.layout.my_store_list_item;
        StoreLocatorModule.ResourceConfig.my_store_list_empty = R.string.my_store_list_empty;
        StoreLocatorModule.ResourceConfig.tile_container_layout = R.layout.tile_container_layout;
        // The item view builder, master item builder, triple-button listener and dialog listener
        // come from the catalogue package and fill the module's static hooks.
        StoreLocatorModule.storeLocatorDetailItemViewBuilder = new StoreLocatorDetailItemViewBuilderImpl();
        StoreLocatorModule.storeMasterItemBuilder = new LocalStoreMasterItemBuilder();
        StoreLocatorModule.tripleButtonOnClickListener = new LocalStoreLocatorTripleButtonListener();
        StoreLocatorModule.storeLocatorDialogListener = new LocalStoreLocatorDialogListener();
    }

    @Before
    public void openStoreLocator() throws Exception {
        // The device id from the user settings picks the server record whose favourites the
        // assertions check.
        user = server.device(pref.getDeviceId());
        configureStoreLocator();
        // The prefecture model is built from two resource arrays, names and ids, and registered
        // before the module loads.
        ModelManager.getInstance().register(ModelKey.PREFECTURES, new com.dorritor.global.models.global.PrefectureModel(
                context, R.array.prefectures_name, R.array.prefectures_id));
        ModuleManager.newInstance(context).loadModule(new StoreLocatorModule(false));
        final StoreLocatorModel stores = (StoreLocatorModel) ModelManager.getInstance().get(ModelKey.STORE_LOCATOR);
        // The search, detail and my-store tests all work on downloaded stores, so each test waits
        // here until the download is no longer busy.
        stores.asyncDownloadStoreMaster();
        await(() -> !stores.isBusy());
    }

    /** The stores of the store tiles that the view shows, in order. */
    private static List<Long> shownStores(View v, List<Long> ids) {
        // Depth-first walk: a store tile or my-store row adds its global store id and is not
        // descended into, while any other ViewGroup is searched child by child in index order, so
        // ids come out in layout order. The given list is appended to and returned, so callers
        // pass a new list on each call.
        if (v instanceof StoreLocatorItemView) {
            ids.add(((StoreLocatorItemView) v).getDataSource().getGlobalStoreId());
        } else if (v instanceof MyStoreListItemView) {
            ids.add(((MyStoreListItemView) v).getDataSource().getGlobalStoreId());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shownStores(((ViewGroup) v).getChildAt(i), ids);
            }
        }
        return ids;
    }

    @Test
    public void aSearchByStateAndShopTypeListsOnlyTheMatchingStores() throws Exception {
        final StoreLocatorSearchListFragment f =
                (StoreLocatorSearchListFragment) StoryManager.getInstance().queryUrl("uniqloapp://storelocator");
        // The list fills asynchronously after the fragment is shown, so the test waits for the
        // eight stores the unfiltered list holds.
        show(f);
        await(() -> shownStores(f.getView(), new ArrayList<Long>()).size() == 8);

        // Prefecture id 11 is selected and, of the five shop-type boxes, only the first and the
        // last are ticked before submitting.
        f.setSelectedPrefectureItem(new PrefectureItem("11", "Berlin"));
        StoreLocatorSearchPanelItemsSelectorView boxes =
                (StoreLocatorSearchPanelItemsSelectorView) f.getView().findViewById(R.id.store_locator_search_panel_checkboxes);
        boxes.setCheckStatus(new boolean[] {true, false, false, false, true});
        f.getView().findViewById(R.id.store_locator_search_panel_submit).performClick();
        // After submit only two stores match; the equality check below also fixes their order,
        // 1002 before 1001.
        await(() -> shownStores(f.getView(), new ArrayList<Long>()).size() == 2);
        assertEquals(List.of(1002L, 1001L), shownStores(f.getView(), new ArrayList<Long>()));
    }

    @Test
    public void addingAndRemovingAMyStoreFromItsDetailSwapsTheButtons() throws Exception {
        final StoreLocatorDetailSearchModel search =
                (StoreLocatorDetailSearchModel) ModelManager.getInstance().get(ModelKey.STORE_LOCATOR_DETAIL_SEARCH);
        // All filters are null with 1 as the last argument; the first store of the result is the
        // one whose detail is shown.
        search.search(null, null, null, null, null, null, null, 1);
        await(() -> search.getResult() != null);
        StoreMasterItem alexa = search.getResult().get(0);
        final StoreLocatorStoreDetailFragment f =
                StoreLocatorStoreDetailFragment.newInstance(FragmentFactory.getInstance(), alexa);
        show(f);
        // The buttons exist only once the detail view is built, so the test waits for the add
        // button before holding references to both.
        await(() -> f.getView().findViewById(R.id.store_locator_btn_add_my_store) != null);
        final View add = f.getView().findViewById(R.id.store_locator_btn_add_my_store);
        final View remove = f.getView().findViewById(R.id.store_locator_btn_remove_my_store);
        // The store is not yet a my-store, so only add is shown.
        assertEquals(View.GONE, remove.getVisibility());
        // The row of buttons has a height, so they can be seen and tapped.
        assertTrue(add.getHeight() > 0);

        // A tap on add must reach the server and swap the buttons; the server's favourites then
        // hold exactly this store's id, as the string 1002.
        add.performClick();
        await(() -> add.getVisibility() == View.GONE && remove.getVisibility() == View.VISIBLE);
        assertEquals(List.of("1002"), user.favourites);

        // A tap on remove reverses the swap and empties the server's list.
        remove.performClick();
        await(() -> add.getVisibility() == View.VISIBLE && remove.getVisibility() == View.GONE);
        assertTrue(user.favourites.isEmpty());
    }

    @Test
    public void theMyStoreListInEditModeRemovesATappedStore() throws Exception {
        final MyStoreModel myStores = (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
        // The inserts run one at a time, each awaited; the first wait also checks for null because
        // the result is absent before the first load.
        myStores.asyncInsert("1001");
        await(() -> myStores.getResult() != null && myStores.getResult().size() == 1);
        myStores.asyncInsert("1005");
        await(() -> myStores.getResult().size() == 2);

        // The list opens after both inserts, so its first render should show both stores.
        final MyStoreListFragment f = MyStoreListFragment.newInstance(FragmentFactory.getInstance());
        show(f);
        await(() -> shownStores(f.getView(), new ArrayList<Long>()).size() == 2);

        // The remove button switches the fragment into remove mode at once, as the assertion right
        // after the click shows.
        f.getView().findViewById(R.id.my_store_list_remove_button).performClick();
        assertEquals(MyStoreListItemView.Mode.REMOVE, f.getMode());
        // Tapping the row of 1005 in remove mode deletes it; the wait compares the whole shown
        // list, so it passes only when exactly 1001 remains, and the server must then hold only
        // 1001.
        findStoreView(f.getView(), 1005).performClick();
        await(() -> shownStores(f.getView(), new ArrayList<Long>()).equals(List.of(1001L)));
        assertEquals(List.of("1001"), user.favourites);
    }

    private static View findStoreView(View v, long id) {
        // Depth-first search that returns the first my-store row with the given id in child order,
        // or null when none matches, in which case the caller's performClick would throw.
        if (v instanceof MyStoreListItemView && ((MyStoreListItemView) v).getDataSource().getGlobalStoreId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findStoreView(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
