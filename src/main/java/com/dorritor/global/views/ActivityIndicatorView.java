/*
 * An ImageView whose image runs the activity_indicator animation while visible. Attaching to a
 * window and every setVisibility call reload the animation or clear it, so hiding the view stops
 * the animation and showing it starts it again.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorritor.global.R;

/**
 * The activity indicator: its drawable turns while the view is shown.
 */
public class ActivityIndicatorView extends ImageView {

    public ActivityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A drawable given in the layout is kept; only a view without one gets the default
        // indicator.
        if (getDrawable() == null) {
            setImageResource(R.drawable.indicator_black);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // A new animation is loaded on each call, so becoming visible again restarts it from the
        // beginning.
        if (getVisibility() == VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.activity_indicator));
        } else {
            clearAnimation();
        }
    }
}
