/*
 * Busy spinner that inflates a ring image into itself and spins it with an endless rotation.
 * beginIndicator starts the rotation and stopIndicator clears it. Every constructor runs
 * initialize, so the ring view and the animation exist before either call.
 */
package com.beldarel.bbreader.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.beldarel.readeroid.R;

public class Indicator extends RelativeLayoutEx {

    private RotateAnimation animIndicatorRotate;
    private ImageView ivIndicatorRing;

    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Indicator(Context context) {
        super(context);
        initialize();
    }

    /**
     * startAnimation restarts the rotation from 0 degrees on each call.
     */
    public void beginIndicator() {
        ivIndicatorRing.startAnimation(animIndicatorRotate);
    }

    public void stopIndicator() {
        ivIndicatorRing.clearAnimation();
    }

    private void initialize() {
        // Passing this as the root attaches the inflated layout, so the ring is then found by id
        // inside this view.
        LayoutInflater.from(getContext()).inflate(R.layout.ctl_indicator, this);

        ivIndicatorRing = (ImageView) findViewById(R.id.ivIndicatorRing);

        // Rotates from 0 to 359 degrees around the image's own centre, at 0.5 of its width and
        // height.
        animIndicatorRotate = new RotateAnimation(0f,
                359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // With 1000 ms and a linear interpolator, the ring turns steadily once per second until
        // stopIndicator clears it.
        animIndicatorRotate.setRepeatCount(Animation.INFINITE);
        animIndicatorRotate.setDuration(1000);
        animIndicatorRotate.setInterpolator(new LinearInterpolator());
    }

}
