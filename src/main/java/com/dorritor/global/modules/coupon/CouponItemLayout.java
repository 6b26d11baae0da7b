/*
 * Builds a vertical coupon row in code rather than from a layout: image, title, active time, the
 * use button, a horizontal row of share, stores and notice buttons, and a container for the
 * coupon's own link buttons. setSourceStruct fills it from a CouponItem, and because each call
 * resets the image, the use button and the link buttons, the same row can show another coupon.
 * Clicks are reported only to the listener set with setCouponItemEventListener, and the dialog and
 * title strings are held for the callers that build the confirmation and detail screens.
 */
package com.dorritor.global.modules.coupon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.models.gen.CouponItem;
import com.dorritor.global.models.gen.LinkData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the coupon list: the coupon's image, title and active time, the use button (or the
 * time it was used), and the share, store list, notice and extra link buttons, which it reports to
 * its CouponItemEventListener. Its texts come from the layout's attributes: uq_text to uq_text4
 * label the use, share, store list and notice buttons, uq_text5 is the use confirmation, uq_text6
 * and uq_text7 title the store list and notice, uq_text_ok and uq_text_ng answer the
 * confirmation, and uq_on_text with uq_date_format marks a used coupon.
 */
public class CouponItemLayout extends LinearLayout {

    /**
     * Each callback passes this row, from which getSourceStruct gives the coupon; extra link
     * clicks also pass that link's LinkData.
     */
    public interface CouponItemEventListener {
        void onUseCouponButtonClicked(CouponItemLayout view);
        void onShareButtonClicked(CouponItemLayout view);
        void onListStoresButtonClicked(CouponItemLayout view);
        void onShowNoticeButtonClicked(CouponItemLayout view);
        void onExtraButtonClicked(CouponItemLayout view, LinkData linkData);
    }

    private CouponItem item_;
    private CouponItemEventListener listener_;
    private final ImageView image_;
    private final TextView title_;
    private final TextView activeTime_;
    private final Button useButton_;
    private final LinearLayout links_;
    /**
     * Read once from the XML attributes; any attribute the layout does not set stays null.
     */
    private final String useText_, dialogText_, storesTitle_, moreTitle_, yes_, no_, usedText_, usedDateFormat_;

    public CouponItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        useText_ = a.getString(R.styleable.uniqlo_global_uq_text);
        String share = a.getString(R.styleable.uniqlo_global_uq_text2);
        String stores = a.getString(R.styleable.uniqlo_global_uq_text3);
        String more = a.getString(R.styleable.uniqlo_global_uq_text4);
        dialogText_ = a.getString(R.styleable.uniqlo_global_uq_text5);
        storesTitle_ = a.getString(R.styleable.uniqlo_global_uq_text6);
        moreTitle_ = a.getString(R.styleable.uniqlo_global_uq_text7);
        yes_ = a.getString(R.styleable.uniqlo_global_uq_text_ok);
        no_ = a.getString(R.styleable.uniqlo_global_uq_text_ng);
        usedText_ = a.getString(R.styleable.uniqlo_global_uq_on_text);
        usedDateFormat_ = a.getString(R.styleable.uniqlo_global_uq_date_format);
        // Recycled only after every string has been copied out, as a TypedArray must not be read
        // after recycle.
        a.recycle();
        setOrientation(VERTICAL);
        image_ = new ImageView(context);
        image_.setAdjustViewBounds(true);
        addView(image_);
        title_ = new TextView(context);
        addView(title_);
        activeTime_ = new TextView(context);
        addView(activeTime_);
        // Only the use button is kept, since its label and enabled state change per coupon; the
        // other buttons keep their labels.
        useButton_ = addButton(this, useText_, new OnClickListener() {
            public void onClick(View v) {
                listener_.onUseCouponButtonClicked(CouponItemLayout.this);
            }
        });
        LinearLayout row = new LinearLayout(context);
        addView(row);
        addButton(row, share, new OnClickListener() {
            public void onClick(View v) {
                listener_.onShareButtonClicked(CouponItemLayout.this);
            }
        });
        addButton(row, stores, new OnClickListener() {
            public void onClick(View v) {
                listener_.onListStoresButtonClicked(CouponItemLayout.this);
            }
        });
        addButton(row, more, new OnClickListener() {
            public void onClick(View v) {
                listener_.onShowNoticeButtonClicked(CouponItemLayout.this);
            }
        });
        links_ = new LinearLayout(context);
        links_.setOrientation(VERTICAL);
        addView(links_);
    }

    /**
     * Creates a button with the given label and click handler, appends it to parent and returns
     * it.
     */
    private Button addButton(LinearLayout parent, String text, OnClickListener l) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(l);
        parent.addView(b);
        return b;
    }

    public void setSourceStruct(CouponItem item) {
        item_ = item;
        // The old image is cleared first, so a reused row shows no picture until
        // setMainImageDrawable is called.
        image_.setImageDrawable(null);
        title_.setText(item.getTitle());
        activeTime_.setText(item.getActiveTime());
        // Any non-zero used flag counts as used and disables the button.
        boolean used = item.getUsedFlg() != 0;
        useButton_.setEnabled(!used);
        if (used) {
            // getUsedTime is in seconds and Date takes milliseconds, so it is multiplied by 1000
            // as a long, e.g. 1500000000 becomes 1500000000000; the pattern is the uq_date_format
            // attribute in the device's locale.
            String date = new SimpleDateFormat(usedDateFormat_, Locale.getDefault())
                    .format(new Date(item.getUsedTime() * 1000L));
            useButton_.setText(usedText_ + " " + date);
        } else {
            useButton_.setText(useText_);
        }
        // Link buttons from the previous coupon are removed before this coupon's are added; a null
        // link list leaves none.
        links_.removeAllViews();
        if (item.getLinkData() != null) {
            for (final LinkData link : item.getLinkData()) {
                // link is final, so each click handler reports its own LinkData.
                addButton(links_, link.getLinkLabel(), new OnClickListener() {
                    public void onClick(View v) {
                        listener_.onExtraButtonClicked(CouponItemLayout.this, link);
                    }
                });
            }
        }
    }

    public CouponItem getSourceStruct() {
        return item_;
    }

    public void setCouponItemEventListener(CouponItemEventListener listener) {
        listener_ = listener;
    }

    public void setMainImageDrawable(Drawable drawable) {
        image_.setImageDrawable(drawable);
    }

    public String getDialogButtonTextYes() {
        return yes_;
    }

    public String getDialogButtonTextNo() {
        return no_;
    }

    /** A format whose first argument is the "yes" label and second the coupon's active time. */
    public String getDialogText() {
        return dialogText_;
    }

    public String getCouponAvailableStoresTitle() {
        return storesTitle_;
    }

    public String getCouponMoreTitle() {
        return moreTitle_;
    }
}
