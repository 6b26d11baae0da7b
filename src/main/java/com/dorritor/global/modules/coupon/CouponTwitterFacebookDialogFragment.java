/*
 * Shows a dialog whose layout holds one button per share target; any of them opens the system
 * chooser for a plain-text ACTION_SEND with the coupon's share text, then closes the dialog. The
 * coupon travels as the parcelable argument set in newInstance and is read back on each click.
 */
package com.dorritor.global.modules.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.gen.CouponItem;

/**
 * Asks where to share a coupon (the layout's buttons) and hands its share text to the app chosen.
 */
public class CouponTwitterFacebookDialogFragment extends DialogFragment {

    public static CouponTwitterFacebookDialogFragment newInstance(FragmentFactory factory, CouponItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(GlobalConfig.BUNDLE_KEY_STORE_COUPON_ITEM, item);
        return factory.createFragment(CouponTwitterFacebookDialogFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CouponModule.ResourceConfig.twitter_facebook_dialog_fragment, container, false);
        // The dialog's title comes from the tag of the layout's root view.
        getDialog().setTitle((CharSequence) view.getTag());
        View.OnClickListener share = new View.OnClickListener() {
            public void onClick(View v) {
                CouponItem item = getArguments().getParcelable(GlobalConfig.BUNDLE_KEY_STORE_COUPON_ITEM);
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, item.getShareText());
                startActivity(Intent.createChooser(intent, getString(CouponModule.ResourceConfig.coupon_share_title)));
                dismiss();
            }
        };
        // The layout's buttons, one per service, each share the same text.
        ViewGroup buttons = (ViewGroup) view;
        // The root must be a ViewGroup; only its direct children get the listener, not nested
        // views.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setOnClickListener(share);
        }
        return view;
    }
}
