/*
 * Animates a view's height by writing each animated integer into its layout params and asking for
 * a new layout. collapse builds such an animator from the view's current height down to zero, and
 * the caller must start it.
 */
package com.jalvono.agilebio.lcstoragemanagerv2.listbarcodes;

import android.animation.ValueAnimator;
import android.view.View;

public class LayoutParamHeightAnimator extends ValueAnimator
{

    public LayoutParamHeightAnimator(final View target, int... values) {
        setIntValues(values);

        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                int height =
                        (Integer) animator.getAnimatedValue();
                target.getLayoutParams().height = height;
                target.requestLayout();
            }
        });
    }

    public static LayoutParamHeightAnimator collapse(final View view)
    {
        // The height is read when collapse is called, so a view that has not been laid out yet has
        // height 0 and nothing moves.
        return new LayoutParamHeightAnimator(view, view.getHeight(), 0);
    }
}
