/*
 * Shows a full-screen popup menu of links with a transparent window background as a dialog
 * fragment. newInstance packs the title, banner ID, link array and optional transition context and
 * navigation type into the arguments Bundle, and onCreateDialog reads them back to fill a
 * PopupMenuView. A tapped link is opened as a push or modal window through StoryManager, an
 * analytics event is logged and the dialog closes. The close button and background also call the
 * optional PopupMenuFragmentInterface, while the view's own onClose does not.
 */
package com.dorritor.global.common.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.PopupMenuView;

import java.util.Arrays;
import java.util.EventListener;

public class PopupMenuFragment extends DialogFragment {
    private static final String NAVIGATION_TYPE = "NAVIGATION_TYPE";
    private static final String TRANSITION_CONTEXT = "TRANSITION_CONTEXT";
    private boolean isCalledSavedInstanceState_;

    /**
     * Passes no transition context and no navigation type, so a tapped link opens a modal window.
     */
    public static PopupMenuFragment newInstance(FragmentFactory factory, String popUpTitle, int bannerId, LinkData[] linkData) {
        return newInstance(factory, popUpTitle, bannerId, linkData, null);
    }

    public static PopupMenuFragment newInstance(FragmentFactory factory, String popUpTitle, int bannerId, LinkData[] linkData, TransitionContext transitionContext) {
        return newInstance(factory, popUpTitle, bannerId, linkData, transitionContext, null);
    }

    public static PopupMenuFragment newInstance(FragmentFactory factory, String popUpTitle, int bannerId, LinkData[] linkData, TransitionContext transitionContext, NavigationType navigationType) {
        Bundle args = new Bundle();
        args.putInt("banner_id", bannerId);
        args.putParcelableArray("link-data", linkData);
        args.putString("pop_up_title", popUpTitle);
        // Null values are left out of the Bundle, so later lookups return null; a missing
        // navigation type falls into the modal branch of onButtonClick.
        if (transitionContext != null) {
            args.putParcelable(TRANSITION_CONTEXT, transitionContext);
        }
        if (navigationType != null) {
            args.putSerializable(NAVIGATION_TYPE, navigationType);
        }
        return factory.createFragment(PopupMenuFragment.class, args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(CommonDialogModule.ResourceConfig.popup_menu);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Both the close button and a background tap dismiss, then notify listener_ if one was
        // set.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener_ != null) {
                    listener_.onDialogDismiss();
                }
            }
        });

        dialog.findViewById(R.id.dialog_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener_ != null) {
                    listener_.onDialogDismiss();
                }
            }
        });

        LinkData[] linkData = null;
        // The linkData passed to newInstance must be non-null: its length is read here and it is
        // wrapped by Arrays.asList below.
        if (getArguments().containsKey("link-data")) {
            Parcelable[] parcelables = getArguments().getParcelableArray("link-data");
            // After the Bundle is restored the array comes back as Parcelable[], so a direct cast
            // to LinkData[] would throw ClassCastException; copyOf builds a real LinkData[]
            // instead.
            linkData = Arrays.copyOf(parcelables, parcelables.length, LinkData[].class);
        }

        String title = null;
        if (getArguments().containsKey("pop_up_title")) {
            title = getArguments().getString("pop_up_title");
        }

        PopupMenuView v = (PopupMenuView) dialog.findViewById(R.id.uq_dialog_view);
        v.setPopupMenuListener(getPopUpMenuListener());

        // An empty or absent title leaves the view's own title in place.
        if (title != null && title.length() > 0) {
            v.setPopUpTitle(title);
        }

        v.setLinkData(Arrays.asList(linkData));
        return dialog;
    }

    /**
     * Subclasses can override this to give the view a different listener.
     */
    protected PopupMenuView.PopupMenuListener getPopUpMenuListener() {
        return popupMenuListener_;
    }

    protected final PopupMenuView.PopupMenuListener popupMenuListener_ = new PopUpMenuListener();

    protected class PopUpMenuListener implements PopupMenuView.PopupMenuListener {

        @Override
        public void onClose(PopupMenuView view) {
            // Unlike the close button and background, this path does not call listener_.
            dismiss();
        }

        @Override
        public void onButtonClick(PopupMenuView view, LinkData linkData) {
            TransitionContext tc = getArguments().getParcelable(TRANSITION_CONTEXT);
            NavigationType navigationType = (NavigationType) getArguments().getSerializable(NAVIGATION_TYPE);
            // Only PUSH opens a push window; MODAL, or no stored type, opens a modal window with
            // the whole LinkData.
            if (navigationType == NavigationType.PUSH) {
                StoryManager.getInstance().openPushWindow(linkData.getWebViewTitle(), linkData.getLinkSchema(), tc);
            } else {
                StoryManager.getInstance().openModalWindow(linkData, tc);
            }
            int bannerId = getArguments().getInt("banner_id");
            // getInt returns 0 when the key is absent, so a banner ID of 0 or less logs the event
            // without the /banner/ path and id.
            if (bannerId > 0) {
                AnalyticsManager.ALOGS("/banner/", AnalyticsParams.create().add("id", bannerId), GlobalConfig.APP_SCHEMA_WebSchema(linkData.getWebViewTitle(), linkData.getLinkSchema()));
            } else {
                AnalyticsManager.ALOGS(null, null, GlobalConfig.APP_SCHEMA_WebSchema(linkData.getWebViewTitle(), linkData.getLinkSchema()));
            }
            dismiss();
        }

    }

    /**
     * The flag is only read and written through these accessors here.
     */
    public boolean isCalledSavedInstanceState_() {
        return isCalledSavedInstanceState_;
    }

    public void setCalledSavedInstanceState_(boolean isCalledSavedInstanceState_) {
        this.isCalledSavedInstanceState_ = isCalledSavedInstanceState_;
    }

    public enum NavigationType {
        MODAL,
        PUSH,
    }

    /**
     * Set after creation and not kept in the arguments, so a fragment recreated by the system
     * starts with no listener.
     */
    private PopupMenuFragmentInterface listener_ = null;

    public void setOnDismissListener(PopupMenuFragmentInterface listener) {
        this.listener_ = listener;
    }

    public interface PopupMenuFragmentInterface extends EventListener {
        public void onDialogDismiss();
    }
}
