package com.dorritor.global.common;

import com.nineoldandroids.animation.Animator;

/**
 * An animator listener that needs only the end of the animation, whether it ran out or was
 * cancelled.
 */
public abstract class SimpleAnimationListener implements Animator.AnimatorListener {

    public abstract void onAnimationComplete(Animator animation);

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        onAnimationComplete(animation);
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }
}
