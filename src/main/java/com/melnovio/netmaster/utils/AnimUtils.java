/*
 * Static helpers for view animations. pulse and spin use the view Animation classes and repeat
 * until the caller clears the view's animation. toggle and slideAdContainer use property
 * animators, which stop on their own. The two listener classes are adapters, so callers override
 * only the callback they need.
 */
package com.melnovio.netmaster.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * Small animation helpers shared by the screens.
 */
public class AnimUtils {

    /**
     * An empty subclass that lets anonymous listeners, such as the one in toggle, override only
     * onAnimationEnd.
     */
    public static class SimpleAnimatorListener extends AnimatorListenerAdapter {
    }

    /**
     * Start and repeat are no-ops and onAnimationEnd is left abstract, so a subclass supplies
     * exactly that one callback.
     */
    public abstract static class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Grows the view to 1.2x about its centre and back, until its animation is cleared.
     */
    public static void startPulse(View view, long duration) {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Each half-cycle takes half the duration, so a full grow and shrink lasts the duration:
        // 1000 ms gives 500 ms out and 500 ms back.
        pulse.setDuration(duration / 2);
        pulse.setRepeatCount(Animation.INFINITE);
        // REVERSE plays every second repeat backwards, which brings the view back to 1x without a
        // jump.
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }

    /**
     * Spins the view once per duration, until its animation is cleared.
     */
    public static void startLoading(View view, long duration) {
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(duration);
        // A linear interpolator keeps the speed constant, so the repeats join without the easing
        // pause of the default interpolator.
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(Animation.INFINITE);
        view.startAnimation(spin);
    }

    public static void toggle(View view) {
        toggle(view, 0);
    }

    /**
     * Fades a shown view out and then hides it, or shows a hidden view and fades it in.
     */
    public static void toggle(final View view, long delay) {
        // GONE and INVISIBLE both count as hidden, so either one leads to the view being shown.
        final boolean show = view.getVisibility() != View.VISIBLE;
        if (show) {
            // Alpha is set to zero before the view becomes visible, so the view does not flash at
            // full opacity before the fade starts.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        // Only an end value is given, so the fade starts from the view's current alpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", show ? 1f : 0f).setDuration(300);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // The view is hidden only after the fade ends. INVISIBLE keeps its space in
                    // the layout.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The delay holds back only the fade; a view being shown is already visible at alpha zero
        // while it waits.
        animator.setStartDelay(delay);
        animator.start();
    }

    /**
     * Moves the ad container by the same offset as the result text, over the text's 600 ms.
     */
    public static void slideAdContainer(View adContainer, float translationY) {
        // The slide always starts from a translation of 0, so a second call jumps back before it
        // slides again.
        ObjectAnimator.ofFloat(adContainer, "translationY", 0f, translationY).setDuration(600).start();
    }
}
