/*
 * Lays out a full-width content view above a bottom menu bar. The bar's height, its shadow strip
 * and its row of buttons are all scaled from a 640-unit reference width, and heights are halved
 * when the device is in landscape. Children are sorted by id once inflation finishes. onMeasure
 * then computes the scale factor that onLayout reuses, so layout depends on a prior measure pass.
 * The bar is shown or hidden either at once or through shared fade animations whose end callback
 * applies the final visibility, and hiding it lets the content view take the full height.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorritor.global.R;

import java.util.ArrayList;

public class MenubarFrame extends ViewGroup {
    /**
     * Reference sizes in units of a 640-wide screen; each is multiplied by ratio_ (measured width
     * divided by BASE_WIDTH) to get pixels.
     */
    final private static float BASE_WIDTH = 640.0f;
    final private static float BUTTON_AREA_HEIGHT = 100.0f;
    final private static float BUTTON_AREA_SHADOW = 5.0f;
    final private static float BUTTON_WIDTH = 240.0f;
    final private static float BUTTON_HEIGHT = 72.0f;

    /**
     * Holds every child that is not the main, background or shadow view, kept in child order,
     * which is also their left-to-right order in the bar.
     */
    private final ArrayList<View> buttons_ = new ArrayList<View>();
    private View mainView_;
    private View menuAreaBackground_;
    private View menuAreaShadow_;
    private Animation animFadeIn;
    private Animation animFadeOut;
    /**
     * Shared by both fades: whichever one ends, the matching visibility is applied and
     * menuAreaVisible_ is updated, so the flag only changes once an animated transition finishes.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            if (animation == animFadeOut)
                setMenuAreaVisible(false);
            else
                setMenuAreaVisible(true);
        }
        public void onAnimationRepeat(Animation animation) {
            // Do nothing.
        }
        public void onAnimationStart(Animation animation) {
            // Do nothing.
        }
    };
    /**
     * Starts true, so the content view is shortened by the menu height until the menu is hidden.
     */
    private boolean menuAreaVisible_ = true;
    /**
     * Width scale written by onMeasure and read by onLayout; it stays 1.0 until the first measure.
     */
    private float ratio_ = 1.0f;

    public MenubarFrame(Context context) {
        super(context);
        init(context);
    }

    public MenubarFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenubarFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        // The frame paints nothing of its own, only its children, so the framework can skip onDraw
        // for it.
        setWillNotDraw(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cleared first so that a repeated call does not add the same buttons twice.
        buttons_.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A later child with the same id replaces an earlier one.
            if (child.getId() == R.id.tutorial_frame_main) {
                mainView_ = child;
            } else if (child.getId() == R.id.tutorial_frame_menu_area_background) {
                menuAreaBackground_ = child;
            } else if (child.getId() == R.id.tutorial_frame_menu_area_shadow) {
                menuAreaShadow_ = child;
            } else {
                buttons_.add(child);
            }
        }

        // Animations are loaded here, after inflation, and the animated setMenuAreaVisible
        // overload uses them, so it needs this step to have run.
        animFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animFadeIn.setAnimationListener(animationListener);
        animFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        animFadeOut.setAnimationListener(animationListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        // In landscape every height below is halved, while button widths keep the full scale.
        final float land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.5f : 1.0f;
        // Example: a 1080 px wide frame gives ratio_ 1.6875, so the menu is (int)(1.6875 * 100) =
        // 168 px tall in portrait and 84 px in landscape.
        ratio_ = (float) w / BASE_WIDTH;
        if (mainView_ != null) {
            // With the menu showing, the content view gets the height left above it, for example
            // 1920 - 168 = 1752 px; with the menu hidden, it gets all of h.
            if (menuAreaVisible_)
                mainView_.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - (int) (ratio_ * BUTTON_AREA_HEIGHT * land), MeasureSpec.EXACTLY));
            else
                mainView_.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        if (menuAreaBackground_ != null)
            menuAreaBackground_.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (ratio_ * BUTTON_AREA_HEIGHT * land), MeasureSpec.EXACTLY));
        if (menuAreaShadow_ != null)
            menuAreaShadow_.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (ratio_ * BUTTON_AREA_SHADOW * land), MeasureSpec.EXACTLY));
        // Buttons are sized from the scale alone, not from how many there are: at ratio 1.6875
        // each one is 405 x 121 px in portrait.
        for (int i = 0; i < buttons_.size(); i++) {
            View button = buttons_.get(i);
            button.measure(MeasureSpec.makeMeasureSpec((int) (ratio_ * BUTTON_WIDTH), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (ratio_ * BUTTON_HEIGHT * land), MeasureSpec.EXACTLY));
        }

        // The frame takes the sizes the specs offer, whatever their mode.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final float land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.5f : 1.0f;
        // The content view sits at the top-left corner, and its bottom meets the menu area's top
        // only when the menu was visible at measure time.
        if (mainView_ != null)
            mainView_.layout(0, 0, 0 + mainView_.getMeasuredWidth(), 0 + mainView_.getMeasuredHeight());
        if (menuAreaBackground_ != null) {
            // The background is anchored to the bottom edge: with a height of 1920 and ratio
            // 1.6875, y = (int)(1920 - 168.75) = 1751.
            final int x = 0, y = (int) (getMeasuredHeight() - (ratio_ * BUTTON_AREA_HEIGHT * land));
            menuAreaBackground_.layout(x, y, x + menuAreaBackground_.getMeasuredWidth(), y + menuAreaBackground_.getMeasuredHeight());
        }
        if (menuAreaShadow_ != null) {
            // The shadow starts 5 scaled units above the background: for the same numbers y =
            // (int)(1920 - 177.1875) = 1742, and its 8 px height ends just at the background's
            // top.
            final int x = 0, y = (int) (getMeasuredHeight() - (ratio_ * (BUTTON_AREA_HEIGHT + BUTTON_AREA_SHADOW) * land));
            menuAreaShadow_.layout(x, y, x + menuAreaShadow_.getMeasuredWidth(), y + menuAreaShadow_.getMeasuredHeight());
        }
        for (int i = 0; i < buttons_.size(); i++) {
            final View button = buttons_.get(i);
            // The width is split into equal slots, one per button, and each button is centred in
            // its slot; this line is reached only when the list is non-empty, so the division
            // never sees zero.
            final int tmp = getMeasuredWidth() / buttons_.size();
            // Example: a width of 1080 with two buttons gives 540 px slots, so x = (int)67.5 = 67
            // and (int)607.5 = 607; y sits 14 scaled units below the menu top, (int)(1920 - 168.75
            // + 23.625) = 1774.
            final int x = (int) (tmp * i + (tmp - ratio_ * BUTTON_WIDTH) / 2.0f), y = (int) ((getMeasuredHeight() - ratio_ * BUTTON_AREA_HEIGHT * land + ratio_ * 14 * land));
            button.layout(x, y, x + button.getMeasuredWidth(), y + button.getMeasuredHeight());
        }
    }

    public boolean isMenuAreaVisible() {
        return menuAreaVisible_;
    }

    public void setMenuAreaVisible(boolean menuAreaVisible, boolean animation) {
        if (!animation)
            setMenuAreaVisible(menuAreaVisible);
        else {
            // One Animation instance is attached to every menu view and started once, so they all
            // fade together and its listener fires once for the whole group.
            Animation anim = menuAreaVisible ? animFadeIn : animFadeOut;
            if (menuAreaBackground_ != null)
                menuAreaBackground_.setAnimation(anim);
            if (menuAreaShadow_ != null)
                menuAreaShadow_.setAnimation(anim);
            for (int i = 0; i < buttons_.size(); i++) {
                View button = buttons_.get(i);
                button.setAnimation(anim);
            }
            anim.start();
        }
    }

    public void setMenuAreaVisible(boolean menuAreaVisible) {
        // The flag is set before visibility changes; the next measure pass reads it to decide the
        // content view's height.
        menuAreaVisible_ = menuAreaVisible;
        // GONE rather than INVISIBLE, so hidden menu views are neither drawn nor sent touch
        // events.
        final int visibility = menuAreaVisible ? VISIBLE : GONE;
        if (menuAreaBackground_ != null)
            menuAreaBackground_.setVisibility(visibility);
        if (menuAreaShadow_ != null)
            menuAreaShadow_.setVisibility(visibility);
        for (int i = 0; i < buttons_.size(); i++) {
            View button = buttons_.get(i);
            button.setVisibility(visibility);
        }
    }

    public int getMenuAreaHeight() {
        // Reports the height in pixels from the last measure pass; before any measure it is 0.
        return menuAreaBackground_.getMeasuredHeight();
    }
}
