/*
 * Slides two child panels, a middle one and an up one, vertically over the rest of this layout by
 * animating their Y between the layout height (hidden) and a shown position. The panels are looked
 * up by ID in setViewID or onFinishInflate and then pushed below the screen. While the middle
 * panel is part-way on screen or animating, or the up panel is shown and the touch is above it,
 * onInterceptTouchEvent takes the gesture and onTouchEvent routes it to handleMiddleTouch or
 * handleUpTouch. Those handlers retract or show panels through the animation methods, which keep
 * the middleAnimating and upAnimating flags current. The callback is told when the middle panel is
 * fully shown and when either panel is retracted.
 */
package com.alibaba.android.geography.biz.explore;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.rainbow.commonui.DisplayUtils;

public class MapFrameLayout extends FrameLayout {
    private String mapTag = "map";
    private int middleViewId = 0;
    private int bottomViewId = 0;
    private int upViewId = 0;
    private View middleView;
    private View bottomView;

    private View upView;

    /**
     * Notified when bounceMiddleLayout(true) runs and when either retract method runs. It is
     * called right after the animation starts, not when it ends.
     */
    private MiddleViewCallback callback;

    /**
     * Set while an animation moves the matching panel, so the show checks treat a panel in motion
     * as on screen.
     */
    private boolean upAnimating;
    private boolean middleAnimating;

    public MapFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public MapFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Raw screen Y where the current gesture started; -1 means no start has been recorded yet.
     */
    private float touchStartY = -1;
    /**
     * Turns a vertical swipe into a panel move when the gesture ends. A finger moving more than
     * 150 px down retracts the panel, and more than 150 px up shows it fully. For example, DOWN at
     * raw Y 800 and UP at 1000 gives a delta of 200, so the panel retracts. A delta between -150
     * and 150 leaves the panel where it is.
     */
    private boolean handleMiddleTouch(MotionEvent ev)
    {
        if(middleView == null)
            return super.onTouchEvent(ev);

        switch(ev.getAction())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float delta = ev.getRawY() - touchStartY;
                if(delta > 150)
                {
                    retractMiddleLoad();
                }
                else if(delta < -150)
                {
                    bounceMiddleLayout(true);
                }
                touchStartY = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getRawY();
                // A tap above the panel's top edge (local Y less than the panel's Y) counts as a
                // tap outside the panel and closes it.
                if(ev.getY() < middleView.getY())
                {
                    retractMiddleLoad();
                }
                // Returning true claims the gesture, so the following MOVE and UP events are
                // delivered here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // When the gesture began in a child and was intercepted later, no DOWN reached
                // this method, so the first MOVE records the start point.
                if(touchStartY < 0)
                {
                    touchStartY = ev.getRawY();
                }
                return super.onTouchEvent(ev);
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Handles touches while the up panel is shown. On DOWN, the panel is retracted when the local Y
     * is less than the panel's Y. Returning false then keeps the rest of that gesture from
     * reaching this layout.
     */
    private boolean handleUpTouch(MotionEvent ev)
    {

        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(ev.getY() < upView.getY())
                {
                    retractUpLayout();
                    return false;
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean isTouchBelowUpView(MotionEvent ev)
    {
        // Strictly greater, so a touch exactly on the panel's top edge counts as above it and is
        // intercepted.
        return ev.getY() > upView.getY();
    }

    /**
     * Posted so the work runs later on the UI thread, once this layout has a measured height. The
     * up panel is resized to half the layout height; for example, with a 1920 px layout it becomes
     * 960 px tall.
     */
    private void positionViewsOffscreen()
    {
        if(middleView != null) {
            middleView.post(() -> middleView.setY(DisplayUtils.getScreenHeightPx()));
        }
        if(upView != null)
        {
            upView.post(() -> {
                upView.setY(DisplayUtils.getScreenHeightPx());
                ViewGroup.LayoutParams params = upView.getLayoutParams();
                params.height = MapFrameLayout.this.getHeight()/2;
                upView.setLayoutParams(params);
            });
        }
    }

    /**
     * True while the middle panel is animating or strictly between fully shown (Y 0) and fully
     * hidden (Y equal to the height). A panel resting at Y 0 is not moving, so its children get
     * touches normally.
     */
    private boolean isMiddleViewMoving()
    {
        if(middleView == null) {
            return false;
        }

        if(middleAnimating)
        {
            return true;
        }

        return middleView.getY() > 0 && middleView.getY() < getHeight();
    }

    /**
     * Animates the middle panel over 150 ms to Y 0 when fullShow is true, or to half the layout
     * height otherwise. The flag is set before start so isMiddleViewMoving reports true at once.
     */
    public void bounceMiddleLayout(boolean fullShow)
    {
        middleAnimating = true;
        ValueAnimator animator = ValueAnimator.ofInt((int) middleView.getY(), fullShow ? 0 : getHeight()/2);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animatedValue = (int) animation.getAnimatedValue();
                middleView.setY(animatedValue);
            }
        });

        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                middleAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                middleAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                middleAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.start();

        if(fullShow)
        {
            if(callback != null)
            {
                callback.bounceMiddleView();
            }
        }
    }

    /**
     * Animates the up panel to half the layout height. Because positionViewsOffscreen makes the
     * panel half the layout tall, its bottom then lines up with the layout's bottom; for example,
     * at 1920 px the panel sits at Y 960 and is 960 px tall.
     */
    public void bounceUpLayout()
    {
        upAnimating = true;
        ValueAnimator animator = ValueAnimator.ofInt((int) upView.getY(), getHeight()/2);
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animatedValue = (int) animation.getAnimatedValue();
                upView.setY(animatedValue);
            }
        });

        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                upAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                upAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                upAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.start();
    }

    /**
     * Shown means any part of the panel is above the bottom edge, whether it is half or fully up.
     */
    public boolean isMiddleViewShow()
    {
         return middleView != null && (int)middleView.getY() < getHeight();
    }

    public boolean isUpViewShow()
    {
        // Reports true for the whole time an animation runs, including while a retract moves the
        // panel away.
        return upAnimating ? true : (upView != null ? (int)upView.getY() < getHeight() : false);
    }

    /**
     * Closes one panel per back press, middle before up, and returns true when a panel was closed
     * so the caller can skip its own back handling.
     */
    public boolean onBackPressed()
    {
        if(isMiddleViewShow())
        {
            retractMiddleLoad();
            return true;
        }
        else if (isUpViewShow()) {
            retractUpLayout();
            return true;
        }

        return false;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The ID fields are only set in setViewID, so they are nonzero here only if that method
        // ran first. The Y set here is replaced by the posted screen-height Y from
        // positionViewsOffscreen.
        if(middleViewId > 0)
        {
            middleView = this.findViewById(middleViewId);
            middleView.setY(getHeight());
        }
        if(bottomViewId > 0)
        {
            bottomView = this.findViewById(bottomViewId);
        }

        positionViewsOffscreen();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true takes this and the following events away from the children and sends them
        // to onTouchEvent.
        if(middleView != null && isMiddleViewMoving())
        {
            return true;
        }
        if(upView != null && isUpViewShow() && !isTouchBelowUpView(ev))
        {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The middle panel is checked first, so its swipe handling wins when both panels are on
        // screen.
        if(isMiddleViewMoving())
        {
            return handleMiddleTouch(event);
        }

        if(isUpViewShow())
        {
            return handleUpTouch(event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Slides the middle panel down to the layout height over 150 ms. Unlike the bounce methods,
     * the flag is only set when the animator reports its start.
     */
    public void retractMiddleLoad()
    {
        ValueAnimator animator = ValueAnimator.ofInt((int) middleView.getY(), getHeight());
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animatedValue = (int) animation.getAnimatedValue();
                middleView.setY(animatedValue);
            }
        });

        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                middleAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                middleAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                middleAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.start();

        if(callback != null)
        {
            callback.retractMiddleView();
        }
    }

    public void retractUpLayout()
    {
        ValueAnimator animator = ValueAnimator.ofInt((int) upView.getY(), getHeight());
        animator.setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animatedValue = (int) animation.getAnimatedValue();
                upView.setY(animatedValue);
            }
        });

        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                upAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                upAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                upAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.start();

        if(callback != null)
        {
            callback.retractUpLayout();
        }
    }

    public void setMapViewsOperateCallback(MiddleViewCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Resolves all three panels now from the current children and sends the middle and up panels
     * below the screen. The children with these IDs must already be attached to this layout.
     */
    public void setViewID(int bottomViewId, int middleViewId, int upViewId)
    {
        this.middleViewId = middleViewId;
        middleView = this.findViewById(middleViewId);

        this.bottomViewId = bottomViewId;
        bottomView =this.findViewById(bottomViewId);

        this.upViewId = upViewId;
        upView = this.findViewById(upViewId);

        positionViewsOffscreen();
    }
}
