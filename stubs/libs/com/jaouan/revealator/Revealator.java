// Stand-in for com.jaouan.revealator.Revealator (Revealator library): shows a view growing out of
// another view, or shrinks it back into it, then runs the end action.
package com.jaouan.revealator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

public final class Revealator {
    private static final long DURATION = 400;

    private Revealator() {
    }

    public static RevealBuilder reveal(View view) {
        return new RevealBuilder(view);
    }

    public static UnrevealBuilder unreveal(View view) {
        return new UnrevealBuilder(view);
    }

    public static class RevealBuilder {
        private final View view;
        private View from;
        private boolean curved;
        private boolean childsAnimation;

        RevealBuilder(View view) {
            this.view = view;
        }

        public RevealBuilder from(View from) {
            this.from = from;
            return this;
        }

        public RevealBuilder withCurvedTranslation() {
            curved = true;
            return this;
        }

        public RevealBuilder withChildsAnimation() {
            childsAnimation = true;
            return this;
        }

        public void start() {
            view.setVisibility(View.VISIBLE);
            Animator animator = animate(view, from, curved, true);
            if (childsAnimation && view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    child.setAlpha(0f);
                    child.animate().alpha(1f).setStartDelay(DURATION + i * 50L).setDuration(200);
                }
            }
            animator.start();
        }
    }

    public static class UnrevealBuilder {
        private final View view;
        private View to;
        private boolean curved;
        private Runnable endAction;

        UnrevealBuilder(View view) {
            this.view = view;
        }

        public UnrevealBuilder to(View to) {
            this.to = to;
            return this;
        }

        public UnrevealBuilder withCurvedTranslation() {
            curved = true;
            return this;
        }

        public UnrevealBuilder withEndAction(Runnable endAction) {
            this.endAction = endAction;
            return this;
        }

        public void start() {
            Animator animator = animate(view, to, curved, false);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                    view.setTranslationX(0f);
                    view.setTranslationY(0f);
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    view.setAlpha(1f);
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
            animator.start();
        }
    }

    /** Moves the view between its own place and the anchor's centre, scaling and fading on the way. */
    private static Animator animate(View view, View anchor, boolean curved, boolean show) {
        int[] viewLocation = new int[2];
        int[] anchorLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        anchor.getLocationOnScreen(anchorLocation);
        float dx = anchorLocation[0] + anchor.getWidth() / 2f - (viewLocation[0] - view.getTranslationX() + view.getWidth() / 2f);
        float dy = anchorLocation[1] + anchor.getHeight() / 2f - (viewLocation[1] - view.getTranslationY() + view.getHeight() / 2f);
        Path path = new Path();
        path.moveTo(show ? dx : 0f, show ? dy : 0f);
        if (curved) {
            path.quadTo(show ? 0f : dx, show ? dy : 0f, show ? 0f : dx, show ? 0f : dy);
        } else {
            path.lineTo(show ? 0f : dx, show ? 0f : dy);
        }
        // Scaling and fading from 0 stand in for the library's circular reveal, so the view grows
        // whole instead of being clipped to a widening circle.
        float start = show ? 0f : 1f;
        float end = show ? 1f : 0f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, View.TRANSLATION_Y, path),
                ObjectAnimator.ofFloat(view, View.SCALE_X, start, end),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, start, end),
                ObjectAnimator.ofFloat(view, View.ALPHA, start, end));
        set.setDuration(DURATION);
        return set;
    }
}
