package com.dorritor.global.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text measuring and the logo drawn where an image is still missing.
 */
public class TextPaintUtil {

    /** The two halves of the logo in the symbol font. */
    private static final String[] LOGO_GLYPHS = {"z", "y"};

    private static final TextPaintUtil instance_ = new TextPaintUtil();

    public static TextPaintUtil getInstance() {
        return instance_;
    }

    /**
     * The largest text size, from minSize up, whose line (ascent to descent) fits targetHeight;
     * the metrics of that size are left in metrics.
     */
    public static int getTextSize(Paint paint, int minSize, float targetHeight, Paint.FontMetricsInt metrics) {
        int size = minSize;
        float saved = paint.getTextSize();
        for (int s = minSize; s < 1000; s++) {
            paint.setTextSize(s);
            paint.getFontMetricsInt(metrics);
            if (metrics.descent - metrics.ascent > targetHeight) {
                break;
            }
            size = s;
        }
        paint.setTextSize(size);
        paint.getFontMetricsInt(metrics);
        paint.setTextSize(saved);
        return size;
    }

    /** Draws one half of the logo, chosen by seed, centred in rect at a third of its height. */
    public void drawLogoRandomly(Canvas canvas, Paint paint, Rect rect, boolean seed) {
        paint.setTypeface(FontManager.getInstance().get(FontManager.Type.SYMBOL));
        paint.setTextSize(rect.height() / 3.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(LOGO_GLYPHS[seed ? 0 : 1], rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
