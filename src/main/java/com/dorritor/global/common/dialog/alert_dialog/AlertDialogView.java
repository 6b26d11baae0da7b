/*
 * Lays out an alert dialog's message, an optional image, and a cancel and an OK button. Every
 * margin, size and font comes from a 560-unit design width. onFinishInflate binds the children by
 * id and adds an image view when the layout lacks one, so it must run before any measure.
 * onMeasure derives ratio_ from the available size and fills mainImageRect_. onLayout then reads
 * ratio_, mainImageRect_ and each child's measured size, so it relies on the preceding measure
 * pass. The buttons sit side by side, or one is centred when the other is not VISIBLE.
 */
package com.dorritor.global.common.dialog.alert_dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritor.global.R;

public class AlertDialogView extends ViewGroup {
    /**
     * Design width the constants below are given in; ratio_ = size / BASE_WIDTH maps them to
     * pixels, e.g. 1120 px gives ratio 2.
     */
    private final static float BASE_WIDTH = 560.0f;

    private TextView messageView_;
    private TextView cancelButton_;
    private TextView okButton_;
    private ImageView mainImage_;

    /**
     * Pixels per design unit; it stays 1.0 until the first onMeasure sets it, and onLayout reuses
     * the last measured value.
     */
    private float ratio_ = 1.0f;

    private final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

    public AlertDialogView(Context context) {
        super(context);
    }

    public AlertDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView_ = (TextView)findViewById(R.id.message);
        messageView_.setMovementMethod(new ScrollingMovementMethod());

        cancelButton_ = (TextView)findViewById(R.id.btn_cancel);
        okButton_ = (TextView)findViewById(R.id.btn_ok);

        mainImage_ = (ImageView)findViewById(R.id.main_image);
        // Without a main_image child in the layout, one is created and given that id, so a later
        // findViewById for R.id.main_image, such as the dialog fragment's, still finds it.
        if (null == mainImage_) {
            mainImage_ = new ImageView(getContext());
            mainImage_.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            mainImage_.setId(R.id.main_image);
            addView(mainImage_);
        }
        // FIT_CENTER keeps the drawable's aspect ratio inside the square the view is measured to.
        mainImage_.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Margins and font heights below are in design units and are multiplied by ratio_ before use.
     */
    private static final float MESSAGE_MARGIN_LEFT = 47.0f;
    private static final float MESSAGE_MARGIN_RIGHT = 47.0f;
    private static final float MESSAGE_MARGIN_TOP = 44.0f;
    private static final float MESSAGE_MARGIN_BOTTOM = 47.0f;
    private static final float MESSAGE_FONT_HEIGHT = 25.0f;

    private static final float MAIN_IMAGE_SIZE = 200.0f;

    private static final float BUTTON_FONT_HEIGHT = 25.0f;
    private static final float BUTTON_HEIGHT = 72.0f;
    private static final float BUTTON_MARGIN_LEFT = 24.0f;
    private static final float BUTTON_MARGIN_CENTER = 12.0f;
    private static final float BUTTON_MARGIN_RIGHT = 24.0f;
    private static final float BUTTON_MARGIN_BOTTOM = 24.0f;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int message_x = (int) (MESSAGE_MARGIN_LEFT * ratio_);
        int message_y = (int) (MESSAGE_MARGIN_TOP * ratio_);
        messageView_.layout(message_x,
                            message_y,
                            message_x + messageView_.getMeasuredWidth(),
                            message_y + messageView_.getMeasuredHeight());

        // Stays 0 when no drawable is set; in that case the image view is neither measured nor
        // laid out, and the buttons move up.
        int mainImageHeight_ = 0;
        if (mainImage_.getDrawable() != null) {
            // Centred about (r - l) / 2 and placed half a top margin further down than the message's
            // bottom edge. The size comes from mainImageRect_, which onMeasure fills.
            mainImage_.layout((r - l - mainImageRect_.width()) / 2,
                                message_y * 3 / 2 + messageView_.getMeasuredHeight(),
                                (r - l) / 2 + mainImageRect_.width() / 2,
                                message_y * 3 / 2 + messageView_.getMeasuredHeight() + mainImageRect_.height());
            // Vertical space the image adds above the buttons: half a bottom margin plus its
            // height, e.g. 23.5 + 200 = 223 px at ratio 1 after truncation.
            mainImageHeight_ = (int) (MESSAGE_MARGIN_BOTTOM / 2.0f * ratio_ + mainImageRect_.height());
        }

        // Both buttons share this top edge, one full bottom margin below the message plus any
        // image block; at ratio 1 with a 100 px message and no image, 44 + 100 + 47 = 191.
        int cancel_y = (int) (message_y +
                            messageView_.getMeasuredHeight() +
                            MESSAGE_MARGIN_BOTTOM * ratio_
                            + mainImageHeight_);

        // An OK button that is INVISIBLE or GONE leaves the cancel button centred on BASE_WIDTH /
        // 2 * ratio_, which equals half the measured width size.
        if (okButton_.getVisibility() != View.VISIBLE) {
            int cancel_x = (int) (BASE_WIDTH / 2 * ratio_ - cancelButton_.getMeasuredWidth() / 2);
            cancelButton_.layout(cancel_x,
                    cancel_y,
                    cancel_x + cancelButton_.getMeasuredWidth(),
                    cancel_y + cancelButton_.getMeasuredHeight());
        } else {
            // With both buttons visible, cancel takes the left slot; at ratio 1 each button is 250
            // px wide, so cancel spans 24..274.
            int cancel_x = (int) (BUTTON_MARGIN_LEFT * ratio_);
            cancelButton_.layout(cancel_x,
                    cancel_y,
                    cancel_x + cancelButton_.getMeasuredWidth(),
                    cancel_y + cancelButton_.getMeasuredHeight());
        }

        int ok_x;
        // Mirrors the cancel case: OK is centred only when cancel is not VISIBLE, otherwise it is
        // right-aligned against the measured width, at ratio 1 at 560 - 24 - 250 = 286, leaving
        // the 12 px centre gap after cancel's 274.
        if (cancelButton_.getVisibility() != View.VISIBLE) {
            ok_x = (int) (BASE_WIDTH / 2 * ratio_ - okButton_.getMeasuredWidth() / 2);
        } else {
            ok_x = (int) (getMeasuredWidth() - BUTTON_MARGIN_RIGHT * ratio_ - okButton_.getMeasuredWidth());
        }

        int ok_y = cancel_y;
        okButton_.layout(ok_x, ok_y, ok_x + okButton_.getMeasuredWidth(), ok_y + okButton_.getMeasuredHeight());
    }

    /**
     * Image area written by onMeasure and read by onLayout; only width() and height() are used for
     * placement, so its left and top are not the on-screen position.
     */
    private Rect mainImageRect_ = new Rect();

    private Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In landscape the height spec drives the scale and also becomes the measured width, since
        // setMeasuredDimension below reports size as the width.
        boolean isLandscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        int size;
        if (isLandscape) {
            size = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            size = MeasureSpec.getSize(widthMeasureSpec);
        }

        ratio_ = size / BASE_WIDTH;

        final float scale = getContext().getResources().getDisplayMetrics().density;

        int h = 0;
        h += (int) (MESSAGE_MARGIN_TOP * ratio_);

        int messageViewWidth = (int) (size - ratio_ * (MESSAGE_MARGIN_LEFT + MESSAGE_MARGIN_RIGHT));
        // setTextSize(float) takes scaled pixels, so dividing the pixel target by density gives
        // about 25 * ratio_ px at the default font scale.
        messageView_.setTextSize(MESSAGE_FONT_HEIGHT * ratio_ / scale);
        // The message gets an exact width of size minus both side margins (1120 - 94 * 2 = 932 at
        // ratio 2) and an unspecified height, so it reports the height its wrapped text needs.
        messageView_.measure(MeasureSpec.makeMeasureSpec(messageViewWidth, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Top margin, message, then half and a full bottom margin; with an image this matches
        // where onLayout puts the buttons, since mainImageHeight_ there also holds the half
        // margin.
        h += messageView_.getMeasuredHeight() + MESSAGE_MARGIN_BOTTOM / 2.0f * ratio_;
        h += MESSAGE_MARGIN_BOTTOM * ratio_;

        if (mainImage_.getDrawable() != null) {
            mainImageRect_.left = (int) (180.0f * ratio_);
            // top is h minus the full bottom margin, just after the half margin below the message;
            // the square side is 200 * ratio_ px, e.g. 400 px at ratio 2.
            mainImageRect_.top = (int) (h - MESSAGE_MARGIN_BOTTOM * ratio_);
            mainImageRect_.right = (int) (mainImageRect_.left + MAIN_IMAGE_SIZE * ratio_);
            mainImageRect_.bottom = (int) (mainImageRect_.top + MAIN_IMAGE_SIZE * ratio_);
            mainImage_.measure(MeasureSpec.makeMeasureSpec(mainImageRect_.width(), MeasureSpec.EXACTLY),
                               MeasureSpec.makeMeasureSpec(mainImageRect_.height(), MeasureSpec.EXACTLY));

            h += mainImageRect_.height();
        }

        // Two equal buttons share the width left after the left, centre and right margins: (1120 -
        // 60 * 2) / 2 = 500 px at ratio 2; both get this width even when one will be hidden.
        int buttonWidth = (int) (size - ratio_ * (BUTTON_MARGIN_LEFT + BUTTON_MARGIN_CENTER + BUTTON_MARGIN_RIGHT )) / 2;
        int buttonHeight = (int) (BUTTON_HEIGHT * ratio_);

        cancelButton_.setTextSize(BUTTON_FONT_HEIGHT * ratio_ / scale);
        cancelButton_.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                              MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));

        okButton_.setTextSize(BUTTON_FONT_HEIGHT * ratio_ / scale);
        okButton_.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));

        // The button row and its bottom margin close the total height; the reported width is size
        // itself.
        h += ratio_ * BUTTON_HEIGHT;
        h += BUTTON_MARGIN_BOTTOM * ratio_;

        setMeasuredDimension(size, h);
    }
}
