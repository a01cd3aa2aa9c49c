/*
 * Draws two concentric filled circles that grow from the center to half the view width while
 * fading out, giving a repeating ripple. When the first ring's animator starts, it schedules the
 * second ring 800 ms later; when the second ring ends, it schedules the first again 400 ms later.
 * Both share one Handler and the view's radius and paint fields. Becoming visible starts the
 * cycle, or marks it pending until onSizeChanged has set maxRadius. Becoming hidden cancels both
 * rings and any pending posts, and release drops every posted callback and all animator listeners.
 */
package com.alibaba.rainbow.commonui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.alibaba.rainbow.commonui.R;

public class AnimateCircleView extends View {

    private final static String TAG = "AnimateCircleView";
    private Paint firstPaint = new Paint();
    private Paint secondPaint = new Paint();
    private float firstRadius = 0;
    private float secondRadius;
    /**
     * Half the view width, set in onSizeChanged; zero means no size yet, which onVisibilityChanged
     * uses to defer the start.
     */
    private float maxRadius = 0;
    private ValueAnimator firstAnimator;
    private ValueAnimator secondAnimator;
    /**
     * Bound to the constructing thread's Looper; every ring runnable is posted through it.
     */
    private Handler handler = new Handler();
    /**
     * Set when the view became visible before it had a size; onSizeChanged consumes and clears it.
     */
    private boolean pendingStart;
    private int color;

    public AnimateCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        color = context.getResources().getColor(R.color.common_button_color);
        firstPaint.setColor(color);
        firstPaint.setAntiAlias(true);
        secondPaint.setColor(color);
        secondPaint.setAntiAlias(true);
    }

    private void startAnimation(){
        initAnimator();
        firstAnimator.start();
    }

    private void initAnimator(){
        // Built once and then reused, so each restart runs the same animator and listeners;
        // onSizeChanged nulls the field to force a rebuild.
        if (firstAnimator != null){
            return;
        }
        firstAnimator = ValueAnimator.ofFloat(0,1.0f);
        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                firstRadius = maxRadius * value;
                // Alpha falls as the radius grows. Example: value 0.4 gives radius 0.4 * maxRadius
                // and alpha 153.
                firstPaint.setAlpha((int) (255 * (1 - value)));
                invalidate();
            }
        });
        firstAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Queued at every start of the first ring, so the second ring trails it by 800 ms
                // of its 1500 ms run.
                handler.postDelayed(startSecondRunnable,800);
            }
        });
        firstAnimator.setDuration(1500);
        firstAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

    }

    private Runnable startFirstRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    private Runnable startSecondRunnable = new Runnable() {
        @Override
        public void run() {
            // A new animator with new listeners is created on every run and replaces the field's
            // previous one.
            secondAnimator = ValueAnimator.ofFloat(0,1);
            secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    secondRadius = maxRadius * value;
                    secondPaint.setAlpha((int) (255 * (1 - value)));
                    invalidate();
                }
            });
            secondAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarts the first ring 400 ms after the second ends, which closes the loop;
                    // canceling the second animator also reaches onAnimationEnd and posts this.
                    handler.postDelayed(startFirstRunnable,400);
                }
            });
            secondAnimator.setDuration(1500);
            secondAnimator.setInterpolator(new DecelerateInterpolator());
            secondAnimator.start();
        }
    };

    /**
     * Cancels both rings' animators and drops the posted ring runnables.
     */
    private void resetAnimation(){
        if (firstAnimator != null && firstAnimator.isRunning()){
            firstAnimator.cancel();
        }
        if (secondAnimator != null && secondAnimator.isRunning()){
            secondAnimator.cancel();
        }
        // These removals must come after the cancels: canceling the second animator runs its
        // onAnimationEnd, which posts startFirstRunnable again, and this line clears that post.
        handler.removeCallbacks(startSecondRunnable);
        handler.removeCallbacks(startFirstRunnable);
        // With both radii at zero, the next draw shows no rings.
        firstRadius = 0;
        secondRadius = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2,getHeight() / 2,firstRadius,firstPaint);
        canvas.drawCircle(getWidth() / 2,getHeight()/ 2,secondRadius,secondPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius depends on width alone, so the rings stop at half the width whatever the
        // height.
        maxRadius = w / 2f;

        if (firstAnimator != null){
            if (firstAnimator.isRunning()){
                firstAnimator.cancel();
            }
        }
        // A running first ring is canceled and replaced, while a second ring or a post already
        // queued carries on.
        firstAnimator = null;
        initAnimator();

        // Starts only the case deferred by onVisibilityChanged; a cycle canceled just above is not
        // restarted here.
        if (getVisibility() == VISIBLE && pendingStart){
            pendingStart = false;
            firstAnimator.start();
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of an ancestor also arrive here and are ignored, so hiding a parent
        // does not stop or reset the rings.
        if (changedView != this){
            return;
        }
        if (visibility == VISIBLE){
            // Before the first layout the radius would be 0, so the start is deferred to
            // onSizeChanged.
            if (maxRadius == 0){
                pendingStart = true;
            }else {
                startAnimation();
            }
        }else {
            resetAnimation();
        }
    }

    /**
     * 释放 监听
     */
    public void release(){
        // Null removes every callback and message on this handler, including both ring runnables;
        // the animators themselves are not canceled.
        handler.removeCallbacksAndMessages(null);
        if (firstAnimator != null) {
            firstAnimator.removeAllUpdateListeners();
            firstAnimator.removeAllListeners();
        }
        if (secondAnimator != null) {
            secondAnimator.removeAllUpdateListeners();
            secondAnimator.removeAllListeners();
        }
    }

}
