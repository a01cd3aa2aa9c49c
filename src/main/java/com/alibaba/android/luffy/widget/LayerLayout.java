/*
 * Hosts a child with id layer_view over the rest of this FrameLayout and lets a vertical drag
 * slide that child down by changing its translationY, revealing what lies beneath.
 * onInterceptTouchEvent decides when a gesture becomes a layer drag and takes it from the child.
 * onTouchEvent then moves the layer with each move and, on release, settles it at 0 or
 * mMaxDistance. Dragged and animated motion both pass through updateLayerPosition, which reports
 * progress to the optional listener. onFinishInflate must run before any touch or animation call,
 * since every path reads mLayer.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.ScreenUtils;

/**
 * LayerLayout has two layer: background and layer. We can drag the layer to show background.
 * A styleable attribute sets the max distance of layer's drag distance.
 */
@SuppressWarnings("unused")
public class LayerLayout extends FrameLayout {
    /**
     * Upper bound in milliseconds for every settle animation; animateLayerToPosition clamps longer
     * durations to this.
     */
    private static final long MAX_ANIMATION_TIME = 350;
    /**
     * Release speed in dp per second beyond which the fling direction, not the layer's offset,
     * decides where it settles.
     */
    private static final int VELOCITY_THRESHOLD_DP = 64;
    private static final int MILLIS_PER_SECOND = 1000;
    private boolean mAnimating;

    /**
     * Resting offset of the open layer in pixels, and the point past which dragging is damped.
     */
    private final int mMaxDistance;

    /**
     * Whether or not a vertical drag of the layer is in progress
     */
    private boolean mIsBeingDragged;

    private float mInitialDownY;
    private float mInitialDownX;
    private float mInitialMotionY;
    private float mTouchSlop;


    private float mLastY;
    private boolean mIsMoved;
    private View mLayer;
    private VelocityTracker mVelocityTracker;
    private LayerScrollChangeListener mLayerScrollChangeListener;

    public LayerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayerLayout);
        // Falls back to half the content screen height when the attribute is absent.
        mMaxDistance = a.getDimensionPixelSize(1,
                ScreenUtils.getContentScreenHeight(getContext()) / 2);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layer child must carry this id, or every later use of mLayer fails.
        mLayer = findViewById(R.id.layer_view);
    }

    /**
     * callback to tell outside view layer's scroll state
     */
    public void setLayerScrollChangeListener(LayerScrollChangeListener listener) {
        mLayerScrollChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final float y = ev.getY();
        final float x = ev.getX();
        float dy = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                mInitialDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                dy = y - mInitialDownY;
                float dx = x - mInitialDownX;
                // A drag starts only when vertical travel exceeds the slop and beats horizontal
                // travel. Example with slop 16: dy 30, dx 10 starts one; dy 30, dx 40 does not.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)
                        && !mIsBeingDragged) {
                    mInitialMotionY = mInitialDownY + mTouchSlop;
                    mIsBeingDragged = true;
                    // Seeds the drag base here because, once the child has taken the down event,
                    // onTouchEvent first sees a move.
                    mLastY = ev.getY();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
        }
        // dy stays 0 for anything but a move, so a downward drag is only detected on moves.
        int translationY = (int) mLayer.getTranslationY();
        boolean isDownwardDrag = dy > 0;
        // Intercept if the layer is already pulled down, or if its content is at the top and the
        // finger moves down; otherwise the child keeps scrolling its own content.
        boolean isMostTop = (translationY > 0 || (!canLayerScrollUp() && isDownwardDrag));
        return mIsBeingDragged && isMostTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mIsMoved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float deltaY = y - mLastY;
                float translationY = mLayer.getTranslationY();
                mIsMoved = true;
                if (mAnimating) {
                    mLayer.clearAnimation();
                    mAnimating = false;
                }
                // Past mMaxDistance the layer moves a fifth of the finger's travel: at offset 820
                // with max 800, a 50 px move adds 10.
                if (translationY >= mMaxDistance) {
                    deltaY = deltaY / 5;
                }
                updateLayerPosition(translationY + deltaY);
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(MILLIS_PER_SECOND);
                float initialVelocity = mVelocityTracker.getYVelocity();
                final float minimumVelocity = ScreenUtils.dp2px(VELOCITY_THRESHOLD_DP);
                // Integer half of the open distance: with max 800, a slow release above 400 opens,
                // else closes.
                float maxDistance = mMaxDistance / 2;

                //judge by user's velocity
                if (initialVelocity < -minimumVelocity) {
                    // Up-flings close and down-flings open regardless of position; only slow
                    // releases look at the offset.
                    animateLayerToTop(calculateDuration(initialVelocity, 0));
                } else if (initialVelocity > minimumVelocity) {
                    animateLayerToBottom(calculateDurationToBottom(initialVelocity));
                } else {
                    //judge by layer's position
                    if (mLayer.getTranslationY() > maxDistance) {
                        animateLayerToBottom(calculateDurationToBottom(initialVelocity));
                    } else {
                        animateLayerToTop(calculateDuration(initialVelocity, 0));
                    }
                }

                releaseVelocityTracker();
                break;
        }
        return true;
    }


    private long calculateDurationToBottom(float velocity) {
        // An over-dragged layer returns in the full 350 ms; otherwise the time is the remaining
        // distance over the release speed.
        return mLayer.getTranslationY() > mMaxDistance ? MAX_ANIMATION_TIME :
                calculateDuration(velocity, mMaxDistance);
    }

    /**
     * Example: offset 200 to target 800 at 3000 px/s gives 600/3000*1000 = 200 ms. A zero velocity
     * gives infinity, cast to Long.MAX_VALUE and later clamped to 350 ms, or NaN, cast to 0, when
     * the distance is also zero.
     */
    private long calculateDuration(float velocity, int targetY) {
        return (long) (Math.abs((targetY - mLayer.getTranslationY()) / velocity *
                MILLIS_PER_SECOND));
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            // Nulled so the next gesture's onTouchEvent obtains a fresh tracker.
            mVelocityTracker = null;
        }
    }

    private void updateLayerPosition(float position) {
        // Negative offsets are clamped to 0; there is no upper clamp, so over-drag can exceed
        // mMaxDistance.
        if (position < 0) {
            position = 0;
        }
        mLayer.setTranslationY(position);
        if (mLayerScrollChangeListener != null) {
            // The second value is negative until fully open and 0 at mMaxDistance; the fraction
            // exceeds 1 during over-drag.
            mLayerScrollChangeListener.onLayerScrollChanged(mLayer.getY(),
                    mLayer.getTranslationY() - mMaxDistance, position / mMaxDistance);
        }
    }


    /**
     * Animates the layer to the bottom to show the background view, unless it is
     * already there. Call this method to override the onBackPressed action.
     *
     * @return true if the layer is be animated to bottom
     */
    public boolean onBackPressed() {
        if (mLayer.getTranslationY() < mMaxDistance) {
            animateLayerToBottom();
            return true;
        }
        return false;
    }

    public void animateLayerToBottom() {
        animateLayerToBottom(MAX_ANIMATION_TIME);
    }

    public void animateLayerToTop(long duration) {
        animateLayerToPosition(0, duration);
    }


    public void animateLayerToBottom(long duration) {
        animateLayerToPosition(mMaxDistance, duration);
    }

    public void animateLayerToPosition(float endPosition, long duration) {
        duration = duration > MAX_ANIMATION_TIME ? MAX_ANIMATION_TIME : duration;
        // Starts from the current offset, so a settle continues from wherever a drag left the
        // layer.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mLayer.getTranslationY(), endPosition);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Animated frames reach the listener the same way dragged moves do.
                updateLayerPosition(value);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks a running settle so a new drag can take over from it in onTouchEvent.
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Whether the layer can scroll up
     * @return true if the layer can scroll up
     */
    private boolean canLayerScrollUp() {
        // Before Ice Cream Sandwich, list views are checked by hand: scrollable up if the first
        // visible item is not item 0 or the first child sits above the top padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mLayer instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mLayer;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(mLayer, -1) || mLayer.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mLayer, -1);
        }
    }

    /**
     * A callback to return layer state: curY, offset and the percent
     */
    public interface  LayerScrollChangeListener {
        void onLayerScrollChanged(float l, float t, float percent);
    }
}
