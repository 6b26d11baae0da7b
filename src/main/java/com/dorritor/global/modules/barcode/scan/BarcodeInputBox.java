/*
 * A custom view for typing a 13-digit code without a text field. It paints 13 fixed-width cells in
 * a monospace font, a blinking cursor and an x clear control, and it edits its own buffer from
 * key-up events and touches. Key handling inserts or deletes at the cursor and trims the buffer to
 * 13 characters. The listener is notified only when the ready state flips, and the view is ready
 * exactly when 13 digits are present. Text size comes from layout attributes and is shrunk in
 * onMeasure when the parent offers less width than the full row needs. The cursor blinks through a
 * Handler task that starts on view or window focus and stops when either is lost or the view
 * detaches.
 */
package com.dorritor.global.modules.barcode.scan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;

public class BarcodeInputBox extends View {
    /**
     * Horizontal stretch for the text paint. charWidth is measured after this is applied, so the
     * cells match the stretched glyph width.
     */
    private static final float FONT_SCALE_X = 1.1f;
    /**
     * Gap in pixels between cells; each cell advances by charWidth plus this value.
     */
    private static final int CHAR_SPACE = 3;
    private static final String CLEAR_BUTTON_SYMBOL = "x";
    private static final int NUM_DIGITS = 13;
    // cursor blink interval in milliseconds
    private static final int CURSOR_INTERVAL = 700;

    /**
     * Called only when the ready state changes: true once the buffer holds NUM_DIGITS digits, and
     * false when it drops below that.
     */
    public interface BarcodeInputListener {
        void onReadyStateChanged(boolean isReady);
    }

    private Paint mPaint = new Paint();
    private Paint textPaint_ = new Paint();
    private Paint cursorPaint_ = new Paint();
    private Paint symbolPaint_ = new Paint();
    private Rect r = new Rect();
    private Rect cursorRect = new Rect();
    private float charWidth;
    @SuppressWarnings("unused")
    private boolean widthMeasured = false;
    private Paint.FontMetricsInt mtx = new Paint.FontMetricsInt();
    private StringBuffer sb = new StringBuffer();
    private int cursorPos_ = 0;
    /**
     * Blink counter where 0 hides the cursor, odd values draw it and even values hide it.
     * cursorTask_ bumps it every CURSOR_INTERVAL, and edits reset it to 1 so the cursor shows at
     * once.
     */
    private int cursorTime_ = 0;
    private int cursorWidth_ = 5;
    private int clearButtonBaseline_ = 0;
    private Rect clearButtonRect_ = new Rect();
    /**
     * One-character buffer reused by onDraw to draw a single digit without building a string for
     * each cell.
     */
    private char[] tmpBuf_ = new char[] { 0 };
    private boolean isReady_ = false;
    private final Handler handler_ = new Handler();
    /**
     * Reposts itself after each tick, so it runs until removeCallbacks is called. Every start
     * point removes it first so that only one chain runs.
     */
    private final Runnable cursorTask_ = new Runnable() {
        @Override
        public void run() {
            cursorTime_++;
            invalidate();
            handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
        }
    };
    private boolean clearButtonPressed_ = false;
    private BarcodeInputListener barcodeInputListener_;

    public BarcodeInputBox(Context context) {
        super(context);
        init();
    }

    public BarcodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // Attributes are read after init so the text size and cursor width override the defaults
        // and charWidth is measured with them. The single-context constructor skips this step,
        // leaving charWidth and the clear button rect at zero.
        configureAttributes(context, attrs);
    }

    public BarcodeInputBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

        configureAttributes(context, attrs);
    }

    private void init() {
        textPaint_.setTypeface(Typeface.MONOSPACE);
        textPaint_.setTextScaleX(FONT_SCALE_X);
        textPaint_.setColor(Color.BLACK);
        textPaint_.setAntiAlias(true);
        textPaint_.setSubpixelText(true);

        // デフォルトの背景色を設定
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));

        // カーソルの色を設定
        cursorPaint_ = new Paint();
        cursorPaint_.setColor(Color.rgb(0x42, 0x6b, 0xf2));

        if (!this.isInEditMode()) {
            Typeface clearButtonTypeface = FontManager.getInstance().get(FontManager.Type.SYMBOL);
            symbolPaint_.setTypeface(clearButtonTypeface);
        }
        symbolPaint_.setAntiAlias(true);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void configureAttributes(Context context, AttributeSet attrs) {
        // Text size comes from IconTextView's textSize attribute with a default of 16 px; cursor
        // width comes from BarcodeInputBox with a default of 5 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        textPaint_.setTextSize(a.getDimensionPixelSize(R.styleable.IconTextView_textSize, 16));
        a.recycle();
        a = context.obtainStyledAttributes(attrs, R.styleable.BarcodeInputBox);

        cursorWidth_ = a.getDimensionPixelSize(R.styleable.BarcodeInputBox_cursorWidth, 5);
        a.recycle();

        // The width of "0" in the monospace paint sets every cell's width, and the font metrics
        // give the cell height as bottom minus top.
        charWidth = textPaint_.measureText("0");
        textPaint_.getFontMetricsInt(mtx);
        configureClearButtonRect(textPaint_.getTextSize());
    }

    /**
     * Returns the live buffer itself, so changing it skips the cursor and ready-state updates done
     * in onKeyUp and clear.
     */
    public StringBuffer getText() {
        return sb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cell rect starts at the padding and moves right by charWidth plus CHAR_SPACE after
        // each digit. For example, charWidth 20 with padding 10 puts the cells at 10, 33, 56 and
        // so on.
        r.left = getPaddingLeft();
        r.right = (int) (r.left + charWidth);
        r.top = getPaddingTop();
        r.bottom = getPaddingTop() + (mtx.bottom - mtx.top);

        for (int i = 0; i < NUM_DIGITS; i++) {
            if (i < NUM_DIGITS) {
                canvas.drawRect(r, mPaint);
            }

            if (i < sb.length()) {
                char c = sb.charAt(i);
                tmpBuf_[0] = c;
                // The baseline is the cell top minus the negative ascent metric, so the glyph tops
                // line up with the cell top.
                canvas.drawText(tmpBuf_, 0, 1, r.left, r.top - mtx.top, textPaint_);
            }

            // The cursor is drawn at the left edge of the cell at cursorPos_. With 13 digits and
            // the cursor at 13, no cell matches, so no cursor is drawn.
            if (hasFocus() && cursorPos_ == i && cursorTime_ > 0) {
                cursorRect.left = r.left;
                cursorRect.right = cursorRect.left + cursorWidth_;
                cursorRect.top = r.top;
                cursorRect.bottom = r.bottom;

                if ((cursorTime_ % 2) == 1) {
                    canvas.drawRect(cursorRect, cursorPaint_);
                }
            }
            r.offset((int) (charWidth + CHAR_SPACE), 0);
        }

        symbolPaint_.setColor(clearButtonPressed_ ? Color.GRAY : Color.rgb(0xcc, 0xcc, 0xcc));
        // The x is drawn right-aligned against the measured width minus the right padding, using
        // the same baseline offset as the digits.
        canvas.drawText(CLEAR_BUTTON_SYMBOL,
                        getMeasuredWidth() - getPaddingRight() - clearButtonRect_.width(),
                        (getPaddingTop() + clearButtonBaseline_),
                        symbolPaint_
        );

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expectedWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Full width is 13 cells with their gaps, plus the cursor, the clear button and both
        // paddings. For example, charWidth 20, cursor 5, button 15 and padding 0 give 260 + 39 + 5
        // + 15 = 319.
        int w = (int) (charWidth * NUM_DIGITS + CHAR_SPACE * NUM_DIGITS + cursorWidth_
                + clearButtonRect_.width() + getPaddingLeft() + getPaddingRight());

        int minimumWidth = (int) (getPaddingLeft() - getPaddingRight() - cursorWidth_);
        // When the parent offers a positive width smaller than the full width, the text size is
        // scaled by the ratio of the two widths measured from minimumWidth. The metrics and button
        // rect are then rebuilt. For example, full 319, offered 250 and minimumWidth -5 give
        // 255/324 ≈ 0.79.
        if ((0 < expectedWidth) && (expectedWidth < w) && (minimumWidth < expectedWidth)) {
            float ratio = (float) (expectedWidth - minimumWidth) / (w - minimumWidth);
            float textSize = textPaint_.getTextSize();
            textPaint_.setTextSize(textSize * ratio);

            charWidth = textPaint_.measureText("0");
            textPaint_.getFontMetricsInt(mtx);
            configureClearButtonRect(textPaint_.getTextSize());

            w = (int) (charWidth * NUM_DIGITS + CHAR_SPACE * NUM_DIGITS + cursorWidth_
                    + clearButtonRect_.width() + getPaddingLeft() + getPaddingRight());
        }

        int h = (int) (mtx.bottom - mtx.top + getPaddingTop() + getPaddingBottom());
        // Writes the computed size into the layout params and then lets super measure with the
        // original specs, so the view must already have layout params when it is measured.
        getLayoutParams().width = w;
        getLayoutParams().height = h;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Places the clear button just right of the last cell and the cursor, sizes it to the measured
     * x glyph and makes it as tall as a digit cell. It is rebuilt whenever the text size or
     * charWidth changes.
     */
    private void configureClearButtonRect(float textSize) {
        symbolPaint_.setTextSize(textSize);
        clearButtonRect_.left = (int) (charWidth * NUM_DIGITS
                + CHAR_SPACE * NUM_DIGITS
                + cursorWidth_ + getPaddingLeft());
        clearButtonRect_.right = clearButtonRect_.left
                + (int) (symbolPaint_.measureText(CLEAR_BUTTON_SYMBOL));
        // Ascent is negative, so negating it gives the baseline offset from the top.
        clearButtonBaseline_ = (int) -mtx.top;
        clearButtonRect_.top = getPaddingTop();
        clearButtonRect_.bottom = clearButtonRect_.top + (mtx.bottom - mtx.top);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean hasProcessed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                // Inserts at the cursor while the cursor is before the 13th slot. A full buffer
                // still accepts the digit, and the trim below then drops the last character.
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '0');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '1');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '2');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '3');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '4');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '5');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '6');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '7');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '8');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                if (cursorPos_ < NUM_DIGITS) {
                    sb.insert(cursorPos_, '9');
                    cursorPos_++;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_DEL:
                // Backspace removes the digit before the cursor; at position 0 nothing changes.
                if (cursorPos_ - 1 >= 0) {
                    sb.delete(cursorPos_ - 1, cursorPos_);
                    cursorPos_--;
                }
                hasProcessed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                hasProcessed = true;
                if (cursorPos_ - 1 >= 0) {
                    cursorPos_--;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                hasProcessed = true;

                // The cursor can move right only as far as the end of the typed digits, never into
                // empty cells.
                if (cursorPos_ < NUM_DIGITS && cursorPos_ < sb.length()) {
                    cursorPos_++;
                }
                break;
            default:
                // Other keys return false and leave the buffer, cursor and blink untouched.
                return hasProcessed;
        }
        // Keeps the buffer at most NUM_DIGITS long after an insert into a full buffer.
        if (sb.length() > NUM_DIGITS) {
            sb.delete(NUM_DIGITS, sb.length());
        }
        cursorTime_ = 1;

        // The listener fires only when isReady_ changes, so further edits that keep 13 digits do
        // not notify again.
        if (sb.length() == NUM_DIGITS) {
            if (!isReady_) {
                isReady_ = true;
                if (barcodeInputListener_ != null) {
                    barcodeInputListener_.onReadyStateChanged(isReady_);
                }
            }
        } else {
            if (isReady_) {
                isReady_ = false;
                if (barcodeInputListener_ != null) {
                    barcodeInputListener_.onReadyStateChanged(isReady_);
                }
            }

        }

        invalidate();

        return hasProcessed;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining window focus restarts the blink task, and losing it stops the task and hides the
        // cursor. The task runs even when this view lacks focus, but onDraw draws the cursor only
        // when it has focus.
        if (hasWindowFocus) {
            handler_.removeCallbacks(cursorTask_);
            handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
        } else {
            handler_.removeCallbacks(cursorTask_);
            cursorTime_ = 0;
            invalidate();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus,
                                  int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus,
                             direction,
                             previouslyFocusedRect);
        // Same start and stop as for window focus, but driven by this view's own focus.
        if (gainFocus) {
            handler_.removeCallbacks(cursorTask_);
            handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
        } else {
            handler_.removeCallbacks(cursorTask_);
            cursorTime_ = 0;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts blinking on attach when the window already has focus; otherwise
        // onWindowFocusChanged starts it later.
        if (hasWindowFocus()) {
            handler_.removeCallbacks(cursorTask_);
            handler_.postDelayed(cursorTask_, CURSOR_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task on detach stops it from reposting itself.
        handler_.removeCallbacks(cursorTask_);
        cursorTime_ = 0;
        super.onDetachedFromWindow();
    }

    /**
     * Empties the buffer and moves the cursor home, reporting false to the listener only if the
     * view was ready.
     */
    public void clear() {
        sb.delete(0, sb.length());
        cursorPos_ = 0;
        cursorTime_ = 1;
        invalidate();
        if (isReady_) {
            isReady_ = false;
            if (barcodeInputListener_ != null) {
                barcodeInputListener_.onReadyStateChanged(isReady_);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean hasHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Pressing the clear button only highlights it; the clear waits for a release
                // inside the button.
                if (clearButtonRect_.contains(x, y)) {
                    clearButtonPressed_ = true;
                    invalidate();
                } else if (getPaddingLeft() <= event.getX()) {
                    // カーソルポジションの変更
                    int cursorPos = (int) ((event.getX() - getPaddingLeft()) / (charWidth + CHAR_SPACE));
                    // The touch x maps to a cell index, which is then clamped to the typed length.
                    // For example, padding 10, charWidth 20 and CHAR_SPACE 3 with x 60 give 50/23
                    // = 2; with one digit typed, that is clamped to 1.
                    if (cursorPos < 0) {
                        cursorPos = 0;
                    } else if (cursorPos > sb.length()) {
                        cursorPos = sb.length();
                    }
                    cursorPos_ = cursorPos;
                    cursorTime_ = 1;
                    invalidate();
                }
                hasHandled = true;
                break;
            case MotionEvent.ACTION_UP:
                // Focus is requested on release so that the cursor and key input become active
                // after a tap.
                if (!hasFocus()) {
                    requestFocus();
                }

                if (clearButtonPressed_) {
                    clearButtonPressed_ = false;
                    invalidate();
                    // Clears only if the release is still inside the button, so dragging off the
                    // button cancels the clear.
                    if (clearButtonRect_.contains((int) event.getX(), (int) event.getY())) {
                        clear();
                    }
                }
                hasHandled = true;
                break;
        }
        return hasHandled;
    }

    public BarcodeInputListener getBarcodeInputListener() {
        return barcodeInputListener_;
    }

    public void setBarcodeInputListener(BarcodeInputListener barcodeInputListener) {
        this.barcodeInputListener_ = barcodeInputListener;
    }

    public boolean isReady() {
        return isReady_;
    }
}
