/*
 * Drives the native library through the Java models that call it: the store master download and
 * nearest-store order, my-store insert and delete, coupon use, the barcode history cap and the
 * action-log batch. Before each test, signIn loads the library, registers and runs the start-up
 * models and marks registration finished, so later model calls run for a set-up device. Each async
 * call is followed by an await on the model's busy state or result, and outcomes are checked both
 * in the models and on the server's record for this device, found by its device id.
 */
package com.dorritor.global.nativecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ServerTestBase;
import com.dorritor.global.models.gen.CouponItem;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.coupon.CouponModel;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import standin.StandInServer;

/**
 * The native core, libuniqlo-core-jp-v40, through the Java models that call it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeCoreTest extends ServerTestBase {

    /**
     * The start model from the start-up sequence, which the coupon model is later built with.
     */
    private StartModel start;

    @Before
    public void signIn() throws Exception {
        // The library must be loaded before any model call that goes into native code; loadLibrary
        // throws UnsatisfiedLinkError when it can't be found on the library path.
        System.loadLibrary("uniqlo-core-jp-v40");
        start = registerStartUpModels();
        runStartUpSequence();
        UserSettingsModel.Editor editor = pref.edit();
        pref.setUserRegistrationFinished(true, editor);
        editor.commit();
    }

    /**
     * Each call loads a new module instance through a fresh module manager and returns the store
     * model that the module registered.
     */
    private StoreLocatorModel loadStoreLocator() {
        ModuleManager.newInstance(context).loadModule(new StoreLocatorModule(false));
        return (StoreLocatorModel) ModelManager.getInstance().get(ModelKey.STORE_LOCATOR);
    }

    /**
     * Maps items to their global store ids in the same order, so order can be compared with
     * assertArrayEquals.
     */
    private static long[] ids(StoreMasterItem[] items) {
        long[] ids = new long[items.length];
        for (int i = 0; i < items.length; i++) {
            ids[i] = items[i].getGlobalStoreId();
        }
        return ids;
    }

    @Test
    public void theStoreMasterOfTheLocaleIsDownloadedAndTheNearestStoresComeFirst() throws Exception {
        final StoreLocatorModel stores = loadStoreLocator();
        stores.asyncDownloadStoreMaster();
        final StoreLocatorManager manager = StoreLocatorManager.getInstance();
        // Idle alone is not enough: the downloaded stores land in the manager's items_ array, so
        // the wait also requires that array to be non-empty.
        await(() -> !stores.isBusy() && manager.items_.length > 0);
        // From the default location in Berlin: the Berlin stores, Potsdam, then the rest of
        // Germany; the store in France is of another locale.
        assertArrayEquals(new long[] {1002, 1003, 1001, 1004, 1005, 1008, 1007, 1006}, ids(manager.items_));

        UserSettingsModel.Editor editor = pref.edit();
        // The saved location is moved before the search, which reads it from the settings.
        pref.setLatitude(48.14f, editor);
        pref.setLongitude(11.58f, editor);
        editor.commit();
        // A one-element array lets the Handler's lambda hand back the result, since a local
        // captured by a lambda must be effectively final; the stores arrive as msg.obj on the main
        // looper.
        final StoreMasterItem[][] near = {null};
        stores.searchNearStores(new Handler(Looper.getMainLooper(), msg -> {
            near[0] = (StoreMasterItem[]) msg.obj;
            return true;
        }));
        await(() -> near[0] != null);
        // From these coordinates the nearest store must be 1006, placed first in the result.
        assertEquals(1006, near[0][0].getGlobalStoreId());
        assertEquals("Munich Kaufingerstrasse", near[0][0].getName());
    }

    @Test
    public void myStoresFollowTheServerAfterAnInsertAndADelete() throws Exception {
        final StoreLocatorModel stores = loadStoreLocator();
        stores.asyncDownloadStoreMaster();
        await(() -> !stores.isBusy());
        final MyStoreModel myStores = (MyStoreModel) ModelManager.getInstance().get(ModelKey.MY_STORE);
        myStores.asyncInsert("1005");
        await(() -> myStores.getResult() != null && myStores.getResult().size() == 1);
        // The returned item carries the my-store flag "1", and the server holds the id as a
        // string.
        assertEquals("1", myStores.getResult().get(0).getMyStoreFlag());
        assertEquals(List.of("1005"), server.device(pref.getDeviceId()).favourites);

        // Deleting must empty both the model's result and the server's favourites.
        myStores.asyncDelete("1005");
        await(() -> myStores.getResult().isEmpty());
        assertTrue(server.device(pref.getDeviceId()).favourites.isEmpty());
    }

    @Test
    public void usingACouponRecordsItLocallyAndWithTheServer() throws Exception {
        final CouponModel coupons = new CouponModel(GlobalConfig.getDatabaseFileCoupon(context), start,
                new ImageManager(context));
        ModelManager.getInstance().register(ModelKey.COUPON, coupons);
        coupons.startRequest();
        await(() -> coupons.getItems().size() == 2 && !coupons.isBusy());
        // Both fetched coupons start out flagged as new.
        assertTrue(coupons.hasNewFlag());

        CouponItem first = coupons.getItems().get(0);
        coupons.useCoupon(first);
        StandInServer.User user = server.device(pref.getDeviceId());
        // The wait requires the server to have recorded coupon 501, the first local item to be
        // marked used, and its used time to equal the server's timestamp, so the stored time is
        // the one the server answered with.
        await(() -> user.usedCoupons.containsKey(501L) && coupons.getItems().get(0).getUsedFlg() == 1
                && coupons.getItems().get(0).getUsedTime() == user.usedCoupons.get(501L));

        // The server's answer is recorded, so a resend of unanswered uses finds none to send.
        await(() -> !coupons.isBusy());
        // With the log cleared, a resend of used coupons must send nothing; marking coupons seen
        // clears the new flag, and the second coupon stays unused.
        server.received.clear();
        coupons.asyncRequestUsedCoupon();
        coupons.asyncUpdateNewCouponSeen();
        await(() -> !coupons.hasNewFlag());
        assertTrue(server.received.isEmpty());
        assertEquals(0, coupons.getItems().get(1).getUsedFlg());
    }

    @Test
    public void barcodeHistoryKeepsTheNewestUpToItsCap() throws Exception {
        final BarcodeModel barcode = new BarcodeModel(GlobalConfig.getDatabaseFileBarcode(context), new ImageManager(context));
        ModelManager.getInstance().register(ModelKey.BARCODE, barcode);
        // The loop makes cap + 1 requests. For each i below cap the same barcode is scanned and
        // the history grows to i + 1, so repeats are kept. The last request, i == cap, scans a
        // different code; the size stays at cap and the new item is on top. With cap 3 the sizes
        // are 1, 2, 3, 3, which shows the oldest entry was dropped.
        int cap = GlobalConfig.getBarcodeHistoryCount();
        for (int i = 0; i <= cap; i++) {
            final int size = Math.min(i + 1, cap);
            final String name = i == cap ? "Ultra Light Down Jacket" : "Heattech Crew Neck T-Shirt";
            barcode.asyncRequest(i == cap ? "4012345678901" : "4006381333931");
            await(() -> !barcode.isBusy() && barcode.getResult().size() == size
                    && barcode.getResult().get(0).getItemName().equals(name));
        }
        // A new model over the same database file must read the history back from disk.
        final BarcodeModel reloaded = new BarcodeModel(GlobalConfig.getDatabaseFileBarcode(context), new ImageManager(context));
        ModelManager.getInstance().register(ModelKey.BARCODE, reloaded);
        final boolean[] loaded = {false};
        // Each message overwrites loaded, so it is true only while the latest message is msg_item.
        reloaded.addObserver((o, msg) -> loaded[0] = ((Message) msg).what == R.id.msg_item);
        reloaded.asyncLoadCache();
        await(() -> loaded[0]);
        List<GetItemInfo> history = reloaded.getResult();
        assertEquals(cap, history.size());
        assertEquals("Ultra Light Down Jacket", history.get(0).getItemName());
    }

    @Test
    public void actionLogIsCountedAndSentAsOneBatch() throws Exception {
        // The transition is set first, then two actions are logged; the index file then holds the
        // count as the text "2".
        AnalyticsManager.ATSN("uniqlo");
        AnalyticsManager.ALOG("/uniqlo_news/", AnalyticsParams.create().add("id", 7));
        AnalyticsManager.ALOG("/coupon/", null);
        assertEquals("2", new String(java.nio.file.Files.readAllBytes(
                new File(context.getFilesDir(), "uniqlo_action.dat.index").toPath())));

        // Sending must deliver both actions as one log entry on the server.
        AnalyticsManager.getInstance().sendToServer();
        StandInServer.User user = server.device(pref.getDeviceId());
        await(() -> !user.logs.isEmpty() && !AnalyticsManager.getInstance().isBusy());
        // Both actions are lines of that single entry; the first is tab-separated and ends with
        // the path and its params followed by the transition, and the sending file is gone after
        // the send.
        String[] lines = user.logs.get(0).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith("\t/uniqlo_news/\tid=7&transition=uniqlo"));
        assertFalse(new File(context.getFilesDir(), "uniqlo_action.dat.sending").exists());
    }
}
