package lorrivo.main.weituo.com.yungouquanqiu.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Activity with the add-to-cart animation: a copy of the product picture flies from where it
 * was tapped to the cart button.
 */
public abstract class AnimationActivityUtils extends ActivityUtils {

    private View mAnimTarget;

    /**
     * @param target the cart button the pictures fly to
     */
    public void initAnimation(View target) {
        mAnimTarget = target;
    }

    /**
     * @param drawable      the product picture
     * @param startLocation its position in the window (getLocationInWindow)
     */
    public void doAnim(Drawable drawable, int[] startLocation) {
        // initAnimation must be called first, because flyTo reads the target's location.
        flyTo(this, mAnimTarget, drawable, startLocation);
    }

    /**
     * startLocation needs at least two entries, x then y in window pixels. The picture's top-left
     * corner starts there and ends on the target's top-left corner.
     */
    static void flyTo(Activity activity, View target, Drawable drawable, int[] startLocation) {
        // The decor view is a FrameLayout that covers the whole window. Margins from its top-left
        // corner therefore match getLocationInWindow coordinates.
        final ViewGroup layer = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView view = new ImageView(activity);
        // A copy of the drawable, so the original picture keeps its own bounds and callback.
        Drawable.ConstantState state = drawable.getConstantState();
        view.setImageDrawable(state != null ? state.newDrawable() : drawable);
        // The picture is a 50 dp square, for example 100 px at density 2.0.
        int size = (int) (50 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = startLocation[0];
        params.topMargin = startLocation[1];
        layer.addView(view, params);

        int[] end = new int[2];
        target.getLocationInWindow(end);
        // x moves evenly while y accelerates, so the picture drops in an arc onto the cart.
        TranslateAnimation moveX = new TranslateAnimation(0, end[0] - startLocation[0], 0, 0);
        moveX.setInterpolator(new LinearInterpolator());
        // For example, a start of (100, 800) and a target at (600, 1700) move the picture 500 px
        // right and 900 px down.
        TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, end[1] - startLocation[1]);
        moveY.setInterpolator(new AccelerateInterpolator());
        // With false, each child keeps its own interpolator; with true, the set's interpolator
        // would replace both.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(moveX);
        set.addAnimation(moveY);
        set.setDuration(800);
        // This keeps the picture on the cart until onAnimationEnd hides it, so it does not jump
        // back to its start.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Removed after the current draw pass, which is still using the view.
                layer.post(new Runnable() {
                    @Override
                    public void run() {
                        layer.removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
    }
}
