/*
 * Exercises the screen framework under Robolectric in three ways: a layout row turned into tiles
 * by the tile factory, the navigation fragment pushing and popping child screens while its left
 * button changes icon, and the alert dialog fragment. Each test gets a new fragment factory and an
 * activity whose only content is an empty frame carrying the main-pane id, which fragments are
 * added into. Resource ids the framework reads are static fields, so each test sets the ones it
 * needs before building the objects that use them. idle settles pending transactions and posted
 * work before assertions.
 */
package com.dorritor.global.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.common.dialog.CommonDialogModule;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.LayoutItem;
import com.dorritor.global.models.gen.LayoutRow;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.common.image_link.ImageLinkTileModule;
import com.dorritor.global.modules.common.image_link.ImageLinkTileView;
import com.dorritor.global.tile.TileBase;
import com.dorritor.global.tile.TileContainer;
import com.dorritor.global.tile.TileFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screen framework: tile rows, the navigation stack and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameworkTest {

    /** A screen showing one text. */
    public static class TextFragment extends UQFragment {
        /**
         * Builds the whole screen as one TextView showing the "text" argument that create stores
         * in the bundle.
         */
        @Override
        protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView v = new TextView(inflater.getContext());
            v.setText(getArguments().getString("text"));
            return v;
        }

        /**
         * Goes through the shared fragment factory rather than a constructor, so the instance
         * comes from the factory setUp installs for the current test.
         */
        static TextFragment create(String text) {
            Bundle args = new Bundle();
            args.putString("text", text);
            return FragmentFactory.getInstance().createFragment(TextFragment.class, args);
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Replaces the process-wide factory so each test starts from a new one.
        FragmentFactory.setInstance(new FragmentFactory());
        // setup drives the activity through create, start and resume, so fragments can be
        // committed to it at once.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // Fragments are added into R.id.main_pane, so the root frame must carry that id.
        root.setId(R.id.main_pane);
        activity.setContentView(root);
    }

    /**
     * Fragment transactions are executed first and the main looper is drained after, so work
     * posted during the fragments' lifecycle also runs before the caller asserts.
     */
    private void idle() {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLayoutRowBecomesOneRowOfTheTilesItsGadgetsMake() {
        Context context = activity.getApplicationContext();
        // Tiles are built from registered modules and models, so the model manager, image manager,
        // icon model, tile layout id and image-link module are all set up before any tile is
        // created.
        ModelManager.newInstance(context, new UserSettingsModel(context.getSharedPreferences("t", 0)));
        ImageManager images = new ImageManager(context);
        ModelManager.getInstance().register(ModelKey.IMAGE_MANAGER, images);
        ModelManager.getInstance().register(ModelKey.GET_ICON_INFO, new GetIconInfoModel(images, new StartModel(context)));
        ImageLinkTileModule.ResourceConfig.tile_image_link = R.layout.tile_image_link;
        ModuleManager.newInstance(context).loadModule(new ImageLinkTileModule());

        TextFragment page = TextFragment.create("home");
        // Three items with gadget ids 5, 8 and 99; the assertions below show that 5 and 8 yield
        // tiles and 99 does not.
        LayoutRow row = new LayoutRow(320, new LayoutItem[] {
            new LayoutItem(5, 1, 1), new LayoutItem(8, 2, 1), new LayoutItem(99, 0, 0)});
        // The container gets a scale of 320f / 640, that is 0.5, matching the row width of 320.
        TileContainer container = new TileContainer(page, R.layout.tile_container_layout, 320f / 640);
        for (LayoutItem item : row.getContents()) {
            // createTile returns null for a gadget with no tile, so the null check is what drops
            // gadget 99 from the row.
            TileBase tile = (TileBase) TileFactory.getInstance().createTile(page, "gadget-" + item.getGadgetId());
            if (tile != null) {
                ((com.dorritor.global.tile.HasLayoutItem) tile).setLayoutItem(item);
                container.getTiles().add(tile);
            }
        }
        assertEquals(2, container.getTiles().size());
        assertNull(TileFactory.getInstance().createTile(page, "gadget-99"));

        FrameLayout parent = new FrameLayout(activity);
        // The assertions below expect one child view per tile, in the order added, so child 1
        // belongs to gadget 8 and holds the image-link view.
        ViewGroup view = (ViewGroup) container.getView(LayoutInflater.from(activity), null, parent);
        assertEquals(2, view.getChildCount());
        assertTrue(view.getChildAt(1).findViewById(R.id.image_link_image1) instanceof ImageLinkTileView);
        // With the 0.5 scale, the container's height is expected to be half the display width; the
        // expected value uses integer division.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, view.getLayoutParams().height);
    }

    @Test
    public void navigationPushesAScreenAndPopsBackToTheRoot() {
        // Static layout id used by the navigation fragment; it is set before the fragment is
        // created.
        UQNavigationFragment.LAYOUT_ID = R.layout.uq_fragment_navigation;
        UQNavigationFragment nav = UQNavigationFragment.newInstance();
        TextFragment root = TextFragment.create("root");
        // The root is set before the navigation fragment is committed, so it is the first screen
        // on the stack.
        nav.setRootFragment(root, 0);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_pane, nav).commit();
        idle();
        ImageView left = nav.getNavLeftButtonImageView();
        assertTrue(root.isVisible());
        // With only the root on the stack, the left button shows the menu icon.
        assertEquals(R.drawable.navigation_menu, shadowOf(left.getDrawable()).getCreatedFromResId());

        TextFragment second = TextFragment.create("second");
        nav.pushFragmentView(second, UQNavigationFragment.TRANSACTION_ANIMATION_TYPE_PUSH);
        // The push is a transaction on the child fragment manager, so it is executed there before
        // the general idle.
        nav.getChildFragmentManager().executePendingTransactions();
        idle();
        assertTrue(second.isVisible());
        // Pushing replaces the root instead of covering it: the root is no longer added, and the
        // left icon turns to back.
        assertFalse(root.isAdded());
        assertSame(nav, second.getParentNavigationFragment());
        assertEquals(R.drawable.navigation_back, shadowOf(left.getDrawable()).getCreatedFromResId());

        // A pop-up over the pushed screen goes with one back, and the pushed screen keeps Back.
        TextFragment popUp = TextFragment.create("pop-up");
        // A modal screen added over the pushed one; the pop that follows removes only this pop-up
        // and leaves the back icon.
        nav.addFragmentView(popUp, UQNavigationFragment.TRANSACTION_ANIMATION_TYPE_MODAL2, null);
        nav.popChildFragmentView();
        idle();
        nav.getChildFragmentManager().executePendingTransactions();
        assertFalse(popUp.isAdded());
        assertTrue(second.isVisible());
        assertEquals(R.drawable.navigation_back, shadowOf(left.getDrawable()).getCreatedFromResId());

        // The second pop returns to the root, which is shown again with the menu icon.
        nav.popChildFragmentView();
        idle();
        nav.getChildFragmentManager().executePendingTransactions();
        assertFalse(second.isAdded());
        assertTrue(root.isVisible());
        assertEquals(R.drawable.navigation_menu, shadowOf(left.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alertDialogShowsItsMessageAndAnswersOnlyTheButtonsGiven() {
        CommonDialogModule.ResourceConfig.alert_dialog = R.layout.alert_dialog;
        // A one-element array lets the lambda set a flag that the test can read afterwards.
        final boolean[] answered = {false};
        UQAlertDialogFragment f = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), "Title", "Open the page?");
        f.setPositiveButtonClickListener("Open", v -> answered[0] = true);
        f.show(activity.getSupportFragmentManager(), "dialog");
        idle();

        Dialog d = f.getDialog();
        assertEquals("Open the page?", ((TextView) d.findViewById(R.id.message)).getText().toString());
        TextView ok = (TextView) d.findViewById(R.id.btn_ok);
        assertEquals("Open", ok.getText().toString());
        // Only a positive button was given, so the cancel button is INVISIBLE rather than GONE and
        // keeps its space in the layout.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());
        // performClick calls the listener at once, so the flag can be checked without idling.
        ok.performClick();
        assertTrue(answered[0]);
    }
}
