/*
 * Draws two filled circles, centred in the view, that grow from zero to half the view's width
 * while fading out, and repeats them as a pulsing ripple while the view is visible. The first
 * ring's animator schedules the second ring 800 ms after it starts. When the second ring ends, it
 * schedules the first again after 400 ms, so the loop runs through the shared Handler. Becoming
 * visible starts the loop and any other visibility resets it. A size change rebuilds the first
 * animator and starts it if a start was deferred until the width was known.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class AnimateCircleView extends View {

    private static final String TAG = "AnimateCircleView";
    private ValueAnimator mAnimator;
    private Paint mCirclePaint = new Paint();
    private Paint mCirclePaint2 = new Paint();
    private float   mRadius = 0;
    /**
     * Half the width; zero means no size has been reported yet, which onVisibilityChanged uses to
     * defer the start.
     */
    private float   mMaxRadius = 0;
    /**
     * Set when the view became visible before it was sized, and cleared once onSizeChanged starts
     * the animation.
     */
    private boolean mAnimateWhenSized;
    private Handler mHandler = new Handler();
    private Runnable mStartAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            animateCircle();
        }
    };

    private float mRadius2;
    private ValueAnimator mAnimator2;
    private Runnable mStartCircle2AnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // A fresh animator is built on every cycle, so the second ring carries no listener or
            // state from earlier runs.
            mAnimator2 = ValueAnimator.ofFloat(0f, 1f);
            mAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mRadius2 = value * mMaxRadius;
                    // Alpha falls from 255 to 0 as the ring grows; at value 0.5 the radius is half
                    // of mMaxRadius and the alpha is 127.
                    mCirclePaint2.setAlpha((int) ((1 - value) * 255));
                    invalidate();
                }
            });
            mAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This 400 ms post closes the loop back to the first ring.
                    mHandler.postDelayed(mStartAnimationRunnable, 400);
                }
            });
            mAnimator2.setDuration(1500);
            mAnimator2.setInterpolator(new DecelerateInterpolator());
            mAnimator2.start();
        }
    };

    private int mOriginColor;

    public AnimateCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mOriginColor = context.getResources().getColor(R.color.button_background);
        // Both paints share one colour; only their alpha changes per frame.
        mCirclePaint.setColor(mOriginColor);
        mCirclePaint.setAntiAlias(true);

        mCirclePaint2.setColor(mOriginColor);
        mCirclePaint2.setAntiAlias(true);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(changedView == this){
            LogUtils.v(TAG, "onVisibilityChanged visibility = " + visibility);
            if(visibility == View.VISIBLE){
                // we didn't have the size now
                if(mMaxRadius == 0){
                    // tell ourself to animate once the size is ready
                    mAnimateWhenSized = true;
                } else {
                    animateCircle();
                }
            } else {
                reset();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils.v(TAG, "onSizeChanged w = " + w);
        // Integer division happens before widening to float, so a width of 101 gives 50.
        mMaxRadius = w / 2;

        // if there is an old animator, cancel it as well
        if(mAnimator != null && mAnimator.isRunning()){
            // The old animator is dropped so the rebuilt one picks up the new mMaxRadius.
            mAnimator.cancel();
        }
        mAnimator = null;

        prepareAnimatorIfNeeded();

        // we've been told to animate the circle when size is ready, so animate
        // make sure we are visible (View.VISIBLE)
        if(this.getVisibility() == View.VISIBLE && mAnimateWhenSized){
            mAnimateWhenSized = false;
            // mAnimator is non-null here because prepareAnimatorIfNeeded has just built it; its
            // start listener then schedules the second ring.
            mAnimator.start();
        }
    }

    private void prepareAnimatorIfNeeded() {
        if(mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mRadius = value * mMaxRadius;
                    mCirclePaint.setAlpha((int) ((1 - value) * 255));
                    invalidate();
                }
            });

            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The second ring starts 800 ms into the first's 1500 ms run, so the two
                    // overlap.
                    mHandler.postDelayed(mStartCircle2AnimationRunnable, 800);
                }
            });

            mAnimator.setDuration(1500);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    /**
     * Stops both rings' animators, drops pending ring callbacks and zeroes both radii.
     */
    private void reset() {
        if(mAnimator != null && mAnimator.isRunning()){
            mAnimator.cancel();
        }
        if(mAnimator2 != null && mAnimator2.isRunning()){
            // Cancelling fires onAnimationEnd, which posts mStartAnimationRunnable, so the
            // callbacks must be removed after this.
            mAnimator2.cancel();
        }
        // Cancelling alone would leave already-queued posts to restart the loop later.
        mHandler.removeCallbacks(mStartCircle2AnimationRunnable);
        mHandler.removeCallbacks(mStartAnimationRunnable);
        mRadius = 0;
        mRadius2 = 0;
    }

    private void animateCircle() {
        prepareAnimatorIfNeeded();
        // Calling start on a running ValueAnimator restarts it from zero.
        mAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw a circle at the middle of the view with current radius
        canvas.drawCircle(getWidth()/2, getHeight()/2, mRadius, mCirclePaint);
        // Drawn second, so the later ring paints over the first where they overlap.
        canvas.drawCircle(getWidth()/2, getHeight()/2, mRadius2, mCirclePaint2);
    }

    public void release() {
        // drop pending callbacks and animator listeners
        mHandler.removeCallbacksAndMessages(null);
        if(mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.removeAllListeners();
        }

        if(mAnimator2 != null) {
            mAnimator2.removeAllUpdateListeners();
            mAnimator2.removeAllListeners();
        }
    }
}
