package ly.img.android.pesdk.utils;

import android.animation.Animator;
import android.view.View;

/**
 * Keeps the visibility of views in step with an alpha animation: the views are made visible when
 * the animation starts, and when it ends each view that is fully transparent becomes INVISIBLE
 * (it keeps its layout space but takes no touches) while the others stay VISIBLE.
 */
public class AnimationEndListener implements Animator.AnimatorListener {
    private final View[] views;

    public AnimationEndListener(View... views) {
        this.views = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also called after a cancel, so a cancelled animation leaves the views as their alpha shows
     * them.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(view.getAlpha() == 0f ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
