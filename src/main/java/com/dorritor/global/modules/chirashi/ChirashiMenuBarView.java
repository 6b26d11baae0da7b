/*
 * Draws a scaled menu bar holding one tappable button, fades the bar in or out, and reports taps
 * to a listener. Button geometry is kept in a 640-unit-wide design space. onMeasure sets ratio_
 * and turns that geometry into pixel rectangles in scaledRect_, which onDraw and onTouchEvent then
 * use, so a measure pass must come before drawing and hit testing. setMenuBarVisible starts a 300
 * ms fade by recording a start time and an animating state, and onDraw advances the fade by
 * invalidating again on each frame until it ends. Touch handling, setMenuBarVisible and
 * setButtonState all share each button's state_, which also picks the colors onDraw uses.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.dorritor.global.R;

public class ChirashiMenuBarView extends View {
    private static final String TAG = "Chirashi";
    private static final long VISIBILITY_CHANGE_ANIMATION_DURATION = 300L;
    private static final float BASE_WIDTH = 640.0f;
    private static final float MENUBAR_HEIGHT = 100.0f;
    private static final float BUTTON_TEXT_SIZE = 24.75f;
    private static final float BUTTON_TEXT_BASELINE = 58.2793f;
    /**
     * Multiplying every channel by 0xcc darkens whatever the paint draws to about 80 percent, and
     * onDraw uses this to show a pressed button.
     */
    private static final PorterDuffColorFilter COLOR_FILTER = new PorterDuffColorFilter(
            0xffcccccc, PorterDuff.Mode.MULTIPLY);
    
    public enum ButtonType {
        LARGE_STORE,
        BACK_OR_FRONT,
    }
    
    public interface ChirashiMenuButtonOnClickListener {
        public void onClick(ChirashiMenuBarView menuBar, ButtonType buttonType);
    }
    
    private enum VisibilityState {
        /** 完全に表示されている状態。 */
        VISIBLE,
        /** 完全に非表示の状態。 */
        HIDDEN,
        /** 表示状態に向けてアニメーション中 */
        ANIMATING_TO_BE_VISIBLE,
        /** 非表示状態に向けてアニメーション中。 */
        ANIMATING_TO_BE_HIDDEN,
    }
    
    private enum ButtonState {
        /** 未押下状態。 */
        NONE,
        /** 押下中状態。 */
        PRESSED,
        /** 無効状態。 */
        DISABLED,
    }
    
    /**
     * Holds a button's rectangle in design units (rect_), its pixel rectangle after scaling
     * (scaledRect_), its label and its press state.
     */
    private static class Button {
        private RectF rect_ = new RectF();
        private RectF scaledRect_ = new RectF();
        private String title_;
        private ButtonState state_ = ButtonState.NONE;
        private final ButtonType buttonType_;
        
        /**
         * x and y are the top-left corner in the 640-wide design space, and width and height
         * extend right and down. So (200, 13.186, 240, 72) spans 200..440 horizontally, centered
         * on 320.
         */
        public Button(ButtonType type, String title, float x, float y, float width, float height) {
            buttonType_ = type;
            title_ = title;

            rect_.left = x;
            rect_.right = x + width;
            rect_.top = y;
            rect_.bottom = y + height;
        }
    }
    
    private static int globalLogId_ = 0;
    
    private Paint paint_ = new Paint();
    
    /**
     * Pixels per design unit, set in onMeasure and reused in onDraw for the text size and the
     * baseline.
     */
    private float ratio_ = 0.0f;
    private Button[] buttons_;
    private Rect backgroundRect_ = new Rect();
    /**
     * Only the two animating states make onDraw keep redrawing, and HIDDEN skips drawing entirely.
     */
    private VisibilityState visibilityState_ = VisibilityState.VISIBLE;
    /**
     * Start of the current fade on the AnimationUtils clock; onDraw subtracts it from the current
     * time.
     */
    private long animationStartTime_ = 0L;
    private ChirashiMenuButtonOnClickListener chirashiMenuButtonOnClickListener_ = null;
    /**
     * The requested visibility changes at once in setMenuBarVisible, while visibilityState_
     * catches up over the fade. Only this flag gates touch handling.
     */
    private boolean menuBarVisible_ = true;
    /**
     * Label for the single button, read from XML attributes; it stays null when the Context-only
     * constructor is used.
     */
    private String chirashi_upside_down_button_text;
    
    /**
     * Each instance takes the next value of the shared static counter, so instances get 0, 1, 2
     * and so on in creation order.
     */
    private int logId_ = ChirashiMenuBarView.globalLogId_++;

    public ChirashiMenuBarView(Context context) {
        super(context);
        init();
    }
    
    public ChirashiMenuBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        configureAttributes(attrs);
    }
    
    public ChirashiMenuBarView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
        configureAttributes(attrs);
    }
    private void init() {
    }

    private void configureAttributes(AttributeSet attrs) {
    	// The TypedArray must be recycled once the label has been read.
    	TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
    	chirashi_upside_down_button_text = a.getString(R.styleable.uniqlo_global_uq_text);
    	a.recycle();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // buttons_ is created only here, after inflation and after configureAttributes has set the
        // label, so every method that loops over buttons_ relies on the view having been inflated
        // from XML.
        buttons_ = new Button[] {
                new Button(ButtonType.BACK_OR_FRONT,  chirashi_upside_down_button_text, 200.0f, 13.186f, 240.0f, 72.0f),
        };
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the framework send this view the rest of
        // the gesture. Other actions, such as ACTION_MOVE, return false, and while the bar is set
        // to hidden nothing is consumed, so touches pass through.
        boolean consumed = false;
        if (menuBarVisible_) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside every button still clears any leftover pressed state; disabled
                // buttons are left untouched.
                for (Button button : buttons_) {
                    if (button.state_ != ButtonState.DISABLED) {
                        if (button.scaledRect_.contains(event.getX(), event.getY())) {
                            button.state_ = ButtonState.PRESSED;
                        } else {
                            button.state_ = ButtonState.NONE;
                        }
                    }
                }
                invalidate();
                consumed = true;
                break;
            case MotionEvent.ACTION_UP:
                for (Button button : buttons_) {
                    if (button.state_ != ButtonState.DISABLED) {
                        // A click fires only if the fade has finished, the button was pressed on
                        // ACTION_DOWN and the finger is still inside it on release. Pressing and
                        // then sliding off only clears the press.
                        if (visibilityState_ == VisibilityState.VISIBLE &&
                                button.state_ == ButtonState.PRESSED &&
                                button.scaledRect_.contains(event.getX(), event.getY())) {
                            // リスナーがある場合は呼び出し
                            if (chirashiMenuButtonOnClickListener_ != null) {
                                chirashiMenuButtonOnClickListener_.onClick(this, button.buttonType_);
                            }
                        }
                        button.state_ = ButtonState.NONE;
                    }
                }
                invalidate();
                consumed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears presses without calling the listener.
                for (Button button : buttons_) {
                    if (button.state_ != ButtonState.DISABLED) {
                        button.state_ = ButtonState.NONE;
                    }
                }
                invalidate();
                consumed = true;
                break;
            }
        }
        return consumed;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This return comes before canvas.save, so nothing needs restoring; the later return
        // inside try is matched by the finally.
        if (visibilityState_ == VisibilityState.HIDDEN) {
            return;
        }
        try {
            canvas.save();
            int alpha = 0xff;
            switch (visibilityState_) {
            case VISIBLE:
                break;
            case ANIMATING_TO_BE_VISIBLE:
                {
                    // Elapsed time as a fraction of 300 ms. At 150 ms the fraction is 0.5, giving
                    // alpha (int)127.5 = 127 both when fading in and when fading out.
                    float ratio = ((float)(AnimationUtils.currentAnimationTimeMillis() - ChirashiMenuBarView.this.animationStartTime_)) /
                            (float)ChirashiMenuBarView.VISIBILITY_CHANGE_ANIMATION_DURATION;
                    if (ratio >= 1.0f) {
                        visibilityState_ = VisibilityState.VISIBLE;
                    } else {
                        alpha = (int)(ratio * 255.0f);
                    }
                }
                // Invalidating again keeps frames coming until the state flips to VISIBLE or
                // HIDDEN. After that one more frame draws at full alpha or draws nothing.
                invalidate();
                break;
            case ANIMATING_TO_BE_HIDDEN:
                {
                    float ratio = ((float)(AnimationUtils.currentAnimationTimeMillis() - ChirashiMenuBarView.this.animationStartTime_)) /
                            (float)ChirashiMenuBarView.VISIBILITY_CHANGE_ANIMATION_DURATION;
                    if (ratio >= 1.0f) {
                        visibilityState_ = VisibilityState.HIDDEN;
                    } else {
                        alpha = (int)((1.0f - ratio) * 255.0f);
                    }
                }
                invalidate();
                break;
            }
            
            // The last frame of a fade-out reaches here in the new HIDDEN state and draws nothing.
            if (visibilityState_ == VisibilityState.HIDDEN) {
                return;
            }
            // Keeps alpha within 0..255 before it is shifted into the top byte of the ARGB color,
            // so it cannot spill into other bits.
            if (alpha < 0x00) {
                alpha = 0x00;
            } else if (alpha > 0xff) {
                alpha = 0xff;
            }
            // Alpha over a near-white RGB, so the background fades along with the buttons.
            paint_.setColor((alpha << 24) + 0x00fefefe);
            canvas.drawRect(backgroundRect_, paint_);
            
            for (Button button : buttons_) {
                if (button.state_ == ButtonState.PRESSED) {
                    // The filter applies to both the button fill and its label. It is cleared at
                    // the end of each iteration so it does not carry over to the next button.
                    paint_.setColorFilter(COLOR_FILTER);
                }
                if (button.state_ == ButtonState.DISABLED) {
                    paint_.setColor((alpha << 24) + 0x00cccccc);
                } else {
                    // Enabled buttons fill red and disabled ones gray, both at the bar's current
                    // alpha.
                    paint_.setColor((alpha << 24) + 0x00ff0000);
                }
                canvas.drawRect(button.scaledRect_, paint_);
                
                paint_.setAntiAlias(true);
                paint_.setTextSize(BUTTON_TEXT_SIZE * ratio_);
                // Centers the label horizontally: with a 405 px rect at left 337.5 and text 200 px
                // wide, x = (405 - 200) / 2 + 337.5 = 440. The baseline is 58.28 design units from
                // the view's top, not from the button, so it scales with ratio_ alone.
                float x = (button.scaledRect_.width() - paint_.measureText(button.title_)) * 0.5f;
                x += button.scaledRect_.left;
                paint_.setColor((alpha << 24) + 0x00ffffff);
                canvas.drawText(button.title_, x, BUTTON_TEXT_BASELINE * ratio_, paint_);
                // Anti-aliasing is on only for text, so the rectangle fills keep hard edges.
                paint_.setAntiAlias(false);
                paint_.setColorFilter(null);
            }
            
        } finally {
            canvas.restore();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        logDebug("onMeasure landscape_=" +isLandscape());
        
        // The MeasureSpec modes are ignored and the spec sizes are used as they are.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        if (!isLandscape()) {
            // Portrait scales from width. At 1080 px, ratio_ = 1080 / 640 = 1.6875, the height is
            // (int)168.75 = 168, and the button spans 337.5..742.5 by 22.25..143.75.
            ratio_ = (float)width / BASE_WIDTH;
            height = (int)(ratio_ * MENUBAR_HEIGHT);
            this.setMeasuredDimension(width, height);
            
            for (Button button : buttons_) {
                button.scaledRect_.left = button.rect_.left * ratio_;
                button.scaledRect_.right = button.rect_.right * ratio_;
                button.scaledRect_.top = button.rect_.top * ratio_;
                button.scaledRect_.bottom = button.rect_.bottom * ratio_;
            }
        } else {
            // Landscape takes the scale from the measured height instead, and the bar height is
            // again 100 design units times that scale.
            ratio_ = (float)height / BASE_WIDTH;
            height = (int)(ratio_ * MENUBAR_HEIGHT);
            this.setMeasuredDimension(width, height);
            
            int minX = -1;
            int maxX = -1;
            for (Button button : buttons_) {
                button.scaledRect_.left = button.rect_.left * ratio_;
                button.scaledRect_.right = button.rect_.right * ratio_;
                button.scaledRect_.top = button.rect_.top * ratio_;
                button.scaledRect_.bottom = button.rect_.bottom * ratio_;
                // minX and maxX are truncated to ints, so the computed center can be off by less
                // than a pixel.
                if (minX < 0 || button.scaledRect_.left < minX) {
                    minX = (int)button.scaledRect_.left;
                }
                if (maxX < -1 || maxX < button.scaledRect_.right) {
                    maxX = (int)button.scaledRect_.right;
                }
            }
            // ボタン群を横方向の中央に寄せる
            int offset = (int)((width / 2)- ((maxX + minX) / 2));
            // With width 1920 and the button at 337..742, offset = 960 - 1079 / 2 = 960 - 539 =
            // 421 (integer division), which moves the button to 758.5..1163.5.
            for (Button button : buttons_) {
                button.scaledRect_.left += offset;
                button.scaledRect_.right += offset;
            }
        }

        // The background covers the whole measured area.
        backgroundRect_.set(0, 0, width, height);
    }
    
    public ChirashiMenuButtonOnClickListener getChirashiMenuButtonOnClickListener() {
        return chirashiMenuButtonOnClickListener_;
    }

    public void setChirashiMenuButtonOnClickListener(
            ChirashiMenuButtonOnClickListener chirashiMenuButtonOnClickListener) {
        this.chirashiMenuButtonOnClickListener_ = chirashiMenuButtonOnClickListener;
    }

    public boolean isMenuBarVisible() {
        return menuBarVisible_;
    }
    
    public void setMenuBarVisible(boolean menuBarVisible) {
        // Repeating the current value does nothing, so a second identical call does not restart
        // the fade.
        if (menuBarVisible == menuBarVisible_) {
            return;
        }
        menuBarVisible_ = menuBarVisible;
        animationStartTime_ = AnimationUtils.currentAnimationTimeMillis();
        if (menuBarVisible_) {
            visibilityState_ = VisibilityState.ANIMATING_TO_BE_VISIBLE;
        } else {
            visibilityState_ = VisibilityState.ANIMATING_TO_BE_HIDDEN;
        }
        // Pressed buttons are released so that a press made before the change cannot complete as a
        // click; disabled buttons stay DISABLED.
        for (Button button : buttons_) {
            if (button.state_ == ButtonState.PRESSED) {
                button.state_ = ButtonState.NONE;
            }
        }
        invalidate();
    }
    
    public void setButtonState(ButtonType buttonType, boolean enabled) {
        // Only the first button of the given type is changed. Enabling resets it to NONE, which
        // also drops any current press.
        for (Button button : buttons_) {
            if (button.buttonType_ == buttonType) {
                if (enabled) {
                    button.state_ = ButtonState.NONE;
                } else {
                    button.state_ = ButtonState.DISABLED;
                }
                invalidate();
                break;
            }
        }
    }
    
    public void setButtonText(ButtonType buttonType, int textId) {
        setButtonText(buttonType, getContext().getString(textId));
    }
    
    public void setButtonText(ButtonType buttonType, String text) {
        for (Button button : buttons_) {
            if (button.buttonType_ == buttonType) {
                // text must be non-null because equals is called on it. An unchanged label skips
                // the redraw.
                if (!text.equals(button.title_)) {
                    button.title_ = text;
                    invalidate();
                }
                break;
            }
        }
    }
    
    public boolean isLandscape() {
        // Reads the current configuration on each call, so onMeasure picks up a rotation on the
        // next measure pass.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    
    private void logDebug(String message) {
    }
}
