/*
 * Implements all four Animator.AnimatorListener callbacks with empty bodies, so a subclass
 * overrides only the ones it needs, for instance onAnimationEnd.
 */
package app.pixel.core.utils;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener whose methods do nothing, to override only the ones needed.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
