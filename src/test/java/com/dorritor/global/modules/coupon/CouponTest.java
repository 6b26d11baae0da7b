/*
 * Loads the coupon module for a signed-in user and checks two things. Opening the coupon URL
 * without finished registration leads to the registration form. Using a coupon is recorded at the
 * server and disables its button in the reloaded list. Resource ids are static fields set before
 * the module is loaded, and the coupon model is taken from the model manager so tests can wait on
 * its items. findRow locates the first coupon row in a view tree, because rows are built
 * asynchronously and rebuilt when the list's view is recreated.
 */
package com.dorritor.global.modules.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorritor.de.catalogue.R;
import com.dorritor.de.catalogue.modules.user_registration.LocalUserRegistrationFragment;
import com.dorritor.de.catalogue.modules.user_registration.LocalUserRegistrationModule;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ScreenTestBase;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The coupon list, its registration gate and the use of a coupon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CouponTest extends ScreenTestBase {

    private CouponModel coupons;

    @Before
    public void loadModule() {
        CouponModule.ResourceConfig.tile_coupon = R.layout.tile_coupon;
        CouponModule.ResourceConfig.view_coupon = R.layout.view_coupon;
        CouponModule.ResourceConfig.coupon_item_layout = R.layout.coupon_item_layout;
        CouponModule.ResourceConfig.used_coupon = R.layout.used_coupon;
        ModelManager.getInstance().register(ModelKey.IMAGE_MANAGER, new ImageManager(context));
        ModuleManager.newInstance(context).loadModule(new CouponModule(true));
        coupons = (CouponModel) ModelManager.getInstance().get(ModelKey.COUPON);
    }

    /**
     * The zip code and the finished flag go into one editor and are stored together by a single
     * commit.
     */
    private void finishRegistration() {
        UserSettingsModel.Editor editor = pref.edit();
        pref.setZipCode("10115", editor);
        pref.setUserRegistrationFinished(true, editor);
        editor.commit();
    }

    /**
     * Depth-first search of the view tree: returns the first CouponItemLayout found, or null when
     * v is neither a row nor a ViewGroup containing one.
     */
    private static CouponItemLayout findRow(View v) {
        if (v instanceof CouponItemLayout) {
            return (CouponItemLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CouponItemLayout row = findRow(((ViewGroup) v).getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void withoutRegistrationTheCouponsLeadToTheRegistrationForm() {
        // The registration module is loaded so the gate has a form to open; the argument 10 is
        // passed as it stands.
        ModuleManager.getInstance().loadModule(new LocalUserRegistrationModule(10));
        assertTrue(StoryManager.getInstance().queryUrl("uniqloapp://coupons") instanceof LocalUserRegistrationFragment);
        finishRegistration();
        // After registration is finished, the same URL resolves to the coupon list.
        assertTrue(StoryManager.getInstance().queryUrl("uniqloapp://coupons") instanceof CouponFragment);
    }

    @Test
    public void aCouponUsedIsRecordedAtTheServerAndShownUsedInTheList() throws Exception {
        finishRegistration();
        UQFragment list = StoryManager.getInstance().queryUrl("uniqloapp://coupons");
        UQNavigationFragment nav = show(list);
        // The list fills asynchronously, so the test waits for both the two items from the server
        // and a rendered row.
        await(() -> coupons.getItems().size() == 2 && findRow(list.getView()) != null);
        CouponItemLayout row = findRow(list.getView());
        assertEquals(501, row.getSourceStruct().getCouponDeliverEventId());

        // Child 3 of the row is the use button.
        Button use = (Button) row.getChildAt(3);
        use.performClick();
        // Using a coupon first asks for confirmation in a platform AlertDialog; the positive
        // button confirms.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that follows the confirmation, so the used-coupon screen is on the
        // navigation stack.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(nav.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UsedCouponFragment));

        long device = pref.getDeviceId();
        // First the server must record coupon 501 as used, then the model's reloaded first item
        // must carry used flag 1.
        await(() -> server.device(device).usedCoupons.containsKey(501L));
        await(() -> coupons.getItems().size() == 2 && coupons.getItems().get(0).getUsedFlg() == 1);
        // Popping back recreates the list's view, so the row is looked up again after waiting for
        // it.
        nav.popChildFragmentView();
        await(() -> list.getView() != null && findRow(list.getView()) != null);
        // The used coupon's button is disabled.
        assertFalse(((Button) findRow(list.getView()).getChildAt(3)).isEnabled());
    }
}
