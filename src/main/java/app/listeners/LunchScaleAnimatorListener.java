/*
 * Copies each animation frame's value to both the X and Y scale of one ImageView, so the image
 * grows or shrinks evenly.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;

public class LunchScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final LunchActivity activity;
    public final ImageView view;

    public LunchScaleAnimatorListener(LunchActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast unboxes a Float, so the animator must produce float values; an Integer value
        // throws ClassCastException.
        view.setScaleX((float) valueAnimator.getAnimatedValue());
        view.setScaleY((float) valueAnimator.getAnimatedValue());
    }
}
