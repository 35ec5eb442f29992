/*
 * Shows and hides views, either with an XML view animation loaded by resource id or with a 200 ms
 * alpha fade through the view's ViewPropertyAnimator. The resource-based hides set the final
 * visibility only when the animation ends and skip views that are not visible. The fade helpers
 * cancel any running fade first, so a quick show after a hide is not undone.
 */
package co.cytero.videoapp.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimUtil {
    private static final long FADE_DURATION = 200;

    public static void show(View view, int animResId) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
    }

    public static void hide(View view, int animResId) {
        animateOut(view, animResId, View.GONE);
    }

    public static void makeInvisible(View view, int animResId) {
        animateOut(view, animResId, View.INVISIBLE);
    }

    private static void animateOut(View view, int animResId, int visibility) {
        // A view already INVISIBLE or GONE is left alone, so hide never turns GONE into INVISIBLE
        // or the reverse.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only after the animation has played, so the view stays on
                // screen while it animates out.
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static void showWithFade(View view) {
        // Cancelling also drops a pending end action from hideWithFade, which would otherwise set
        // GONE after this show.
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            // Only a hidden view starts from alpha 0; a visible view fades up from its current
            // alpha, without a flicker.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        // The animator is shared per view, so clearing the listener stops one left by other code
        // from firing here.
        view.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null);
    }

    /**
     * Fades out, then sets GONE.
     */
    public static void hideWithFade(View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(() -> view.setVisibility(View.GONE));
    }

    public static void animateAlpha(View view, float from, float to) {
        // Only alpha changes; visibility is left as it is, so a GONE view stays unseen.
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(FADE_DURATION);
    }
}
