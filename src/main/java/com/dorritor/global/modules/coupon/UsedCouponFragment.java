package com.dorritor.global.modules.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.CouponItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The screen shown at the till once a coupon is used: it records the use (in the database and at
 * the server, through CouponModel.useCoupon) when it is first created, and shows the time of use
 * and the coupon's active time under the stamp.
 */
public class UsedCouponFragment extends UQFragment {

    public static UsedCouponFragment newInstance(FragmentFactory factory, CouponItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(GlobalConfig.BUNDLE_KEY_STORE_COUPON_ITEM, item);
        return factory.createFragment(UsedCouponFragment.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            CouponModel model = (CouponModel) ModelManager.getInstance().get(ModelKey.COUPON);
            try {
                model.useCoupon(getItem());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private CouponItem getItem() {
        return (CouponItem) getArguments().getParcelable(GlobalConfig.BUNDLE_KEY_STORE_COUPON_ITEM);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CouponModule.ResourceConfig.used_coupon, container, false);
        // The layout's root tag is the title, and the used time's tag its date format.
        setNavigationTitle((String) view.getTag());
        TextView usedTime = (TextView) view.findViewById(R.id.uc_used_time);
        usedTime.setText(new SimpleDateFormat((String) usedTime.getTag(), Locale.getDefault()).format(new Date()));
        ((TextView) view.findViewById(R.id.uc_activate_time)).setText(getItem().getActiveTime());
        return view;
    }
}
