/*
 * Draws a 4 by 4 grid of keys and turns taps into key events for the listener set with
 * setOnKeyListener. A touch down records the key under the finger and highlights it; lifting over
 * the same key sends a down and an up event with its key code, while lifting elsewhere or a cancel
 * sends nothing. Cells with key code 0 are blank and send no event.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.common.FontManager;

/**
 * An on-screen number pad: digits, delete and cursor keys in a 4 by 4 grid. A tap sends the key's
 * down and up events to the OnKeyListener.
 */
public class NumberPadKeyboard extends View {

    /**
     * LABELS and KEYS are parallel arrays in row-major order, index = row * 4 + col; "DEL", "<"
     * and ">" map to delete and the left and right cursor keys.
     */
    private static final String[] LABELS = {"1", "2", "3", "DEL", "4", "5", "6", "<", "7", "8", "9", ">", "", "0", "", ""};
    private static final int[] KEYS = {
        KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_DEL,
        KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DPAD_RIGHT,
        0, KeyEvent.KEYCODE_0, 0, 0};

    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept in a field so onTouchEvent can call the listener directly.
     */
    private OnKeyListener keyListener_;
    /**
     * -1 means no key is pressed; otherwise it is the cell index drawn highlighted.
     */
    private int pressed_ = -1;

    public NumberPadKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint_.setTypeface(FontManager.getInstance().get(FontManager.Type.UNIQLO_NORMAL));
        paint_.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        super.setOnKeyListener(listener);
        keyListener_ = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is two thirds of the width, e.g. 480 px wide gives 320 px, so each key is 120 by
        // 80.
        setMeasuredDimension(w, w * 2 / 3);
    }

    private int keyAt(float x, float y) {
        // E.g. on a 480 by 320 pad a touch at (250, 170) gives column 2, row 2, index 10, the "9".
        // A point past the right or bottom edge gives -1, but the int cast truncates toward zero,
        // so a point just left of or above the view still counts as column or row 0.
        int col = (int) (x * 4 / getWidth());
        int row = (int) (y * 4 / getHeight());
        return col >= 0 && col < 4 && row >= 0 && row < 4 ? row * 4 + col : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int key = keyAt(ev.getX(), ev.getY());
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pressed_ = key;
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
            // Both events carry the same key code and go straight to the listener, not through the
            // view's own key dispatch.
            if (key >= 0 && key == pressed_ && KEYS[key] != 0 && keyListener_ != null) {
                keyListener_.onKey(this, KEYS[key], new KeyEvent(KeyEvent.ACTION_DOWN, KEYS[key]));
                keyListener_.onKey(this, KEYS[key], new KeyEvent(KeyEvent.ACTION_UP, KEYS[key]));
            }
            pressed_ = -1;
            invalidate();
            return true;
        case MotionEvent.ACTION_CANCEL:
            pressed_ = -1;
            invalidate();
            return true;
        default:
            // Moves and other actions are consumed so the gesture keeps coming here; the highlight
            // stays on the key first touched.
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each key is drawn 2 px inside its cell, leaving a 4 px strip of background between keys;
        // the text size is 45% of the key height, and blank cells draw an empty label.
        float kw = getWidth() / 4f, kh = getHeight() / 4f;
        canvas.drawColor(0xFF333333);
        paint_.setTextSize(kh * 0.45f);
        for (int i = 0; i < LABELS.length; i++) {
            float x = (i % 4) * kw, y = (i / 4) * kh;
            paint_.setColor(i == pressed_ ? 0xFFCC0000 : 0xFF555555);
            canvas.drawRect(x + 2, y + 2, x + kw - 2, y + kh - 2, paint_);
            paint_.setColor(Color.WHITE);
            canvas.drawText(LABELS[i], x + kw / 2, y + kh * 0.65f, paint_);
        }
    }
}
