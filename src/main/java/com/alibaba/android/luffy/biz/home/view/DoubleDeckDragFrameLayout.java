/*
 * Moves a front view and a back view horizontally together between two fixed x positions, minX and
 * maxX, one screen width apart. A touch gesture drags both views, and on release they animate to
 * one end: the fling direction decides when a fling was detected, and otherwise the end nearer to
 * the finger decides. setDragView must be called with both views before any touch or animation has
 * an effect. setDragDirection sets which end is minX, and DragLayoutCallback is told when a move
 * starts and when its animation ends.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

/**
 * 控制上下两层View的滑动的FrameLayout
 */
public class DoubleDeckDragFrameLayout extends FrameLayout {

    //---------------前后View变量----------------------------

    /**
     * 前置View（上层，显示的View）
     */
    private View frontView = null;

    /**
     * 背景View（底层，隐藏的View）
     */
    private View backView = null;

    /**
     * 前置View的初始X坐标
     */
    private float frontViewX;

    /**
     * 背景View的初始X坐标
     */
    private float backViewX;

    //---------------X轴变量--------------------------------

    /**
     * 初始X坐标
     */
    private float originX;

    /**
     * 当前X坐标
     */
    private float currentX;

    /**
     * 拖动距离
     */
    private float dragDistance;

    /**
     * 拖动最小的X坐标
     */
    private float minX = -SystemUtils.getScreenWidth();

    /**
     * 拖动最大的X坐标
     */
    private float maxX = 0.0F;

    //---------------相关变量-------------------------------

    /**
     * 标识前置View是否可以拖动
     * 默认为true
     */
    private boolean dragEnabled = true;

    /**
     * 标识是否缩放前后View
     * 默认为false，不缩放
     */
    private boolean zoomEnabled;

    /**
     * 标识滑动的X轴方向是否向左（默认是向左）
     */
    private boolean isDragToLeft = true;

    /**
     * 日志TAG
     */
    private static final String logTag = "DoubleDeckDragFrameLayout";

    /**
     * 是否需要打印日志
     */
    private static final boolean debugEnabled = true;

    /**
     * 动画时长
     */
    private final int animDuration = 300;


    /**
     * 标识是否在动画执行中
     */
    private boolean animating = false;

    /**
     * 是否在拖动中
     */
    private boolean dragging = false;

    //---------------监听相关变量及回调---------------------------

    /**
     * 是否是滑翔，手势监听的onFling中赋值
     */
    private boolean flung = false;

    /**
     * 拖动回调
     */
    private DragLayoutCallback dragCallback;

    //--------------初始化手势--------------------------

    /**
     * 手势监听器
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        /**
         * 手指按下的瞬间回调
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false doesn't matter here, because onTouchEvent always returns true and so
            // still receives the rest of the gesture.
            return false;
        }

        /**
         * 手指按下并没抬起，不滑动，这时调用
         */
        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * 手指抬起时：如果没有滑动，为抬起事件；
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * 手指按下并滑动
         * 返回值：返回false为本次事件没消费
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * 长按：手指按下时，长时间未移动，回调
         */
        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * 抬起手时的滑翔回调，记录为滑翔
         * @param e1 手指按下事件
         * @param e2 手指抬起事件
         * @param velocityX 移动的x轴速度
         * @param velocityY 移动的y轴速度
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only marks the gesture as a fling; handleUpEvent reads the flag, and the next
            // ACTION_DOWN resets it.
            flung = true;
            return false;
        }
    };

    /**
     * 手势监听器
     * 监听手势事件
     */
    private GestureDetector gestureDetector;

    //===========================================================================================

    public DoubleDeckDragFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DoubleDeckDragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleDeckDragFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Computes minX, maxX and the stored start positions for the default left direction.
        setDragDirection(true);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    //==================外部设置=========================================================================================

    /**
     * 设置前后View
     * 拖动方向向左时前置View置于minX，否则背景View置于minX
     *
     * @param frontView 前置View
     * @param backView  背景View
     */
    public void setDragView(View frontView, View backView) {
        //存在一个为空的空值处理
        if (frontView == null || backView == null) {
            // With either view missing, both stay unset and onTouchEvent ignores touches.
            return;
        }
        this.frontView = frontView;
        this.backView = backView;

        if (isDragToLeft) {
            // For the left direction, minX is the negative screen width, so the front view starts
            // one screen to the left.
            frontView.setX(minX);
        } else {
            backView.setX(minX);
        }
    }

    /**
     * 设置Layout可拖动属性
     */
    public void setEnableDrag(boolean enable) {
        this.dragEnabled = enable;
    }

    /**
     * 设置Layout可缩放属性
     */
    public void setZoomEnable(boolean enable) {
        this.zoomEnabled = enable;
    }

    /**
     * 设置拖动方向
     * 默认为向左
     *
     * @param isDragLeft true 为左，false 为右
     */
    public void setDragDirection(boolean isDragLeft) {
        this.isDragToLeft = isDragLeft;
        if (isDragLeft) {
            // Example with a 1080 px wide screen: the left direction gives minX -1080 and maxX 0,
            // and the right direction gives minX 0 and maxX -1080.
            minX = -SystemUtils.getScreenWidth();
            maxX = 0;
        } else {
            minX = 0;
            maxX = -SystemUtils.getScreenWidth();
        }
        frontViewX = minX;
        backViewX = maxX;
    }

    //----------------------外部回调设置-------------------------------------------------------

    /**
     * 设置拖动回调
     */
    public void setDragLayoutCallback(DragLayoutCallback callback) {
        this.dragCallback = callback;
    }

    //===========操作=======================================================================================================

    /**
     * 执行动画移动Layout到不同位置
     *
     * @param isMoveToLeft true，从minX移动到maxX；否则相反
     */
    public void moveLayoutWithAnimator(boolean isMoveToLeft) {
        // Re-enables dragging as a side effect, even if setEnableDrag(false) was called before.
        dragEnabled = true;
        if (isMoveToLeft) {
            // True animates the front view from minX to maxX over the full range, so the run lasts
            // the whole 300 ms, and reports beginMoveLayoutToLeft.
            animateLayoutTo(minX, maxX);
            if (dragCallback != null) {
                dragCallback.beginMoveLayoutToLeft();
            }
        } else {
            animateLayoutTo(maxX, minX);
            if (dragCallback != null) {
                dragCallback.beginMoveLayoutToRight();
            }
        }
    }

    /**
     * 清除拖动状态
     */
    public void clearState() {
        flung = false;
        // -1 works as an unset marker, because raw X positions are not negative; the first move
        // records the real origin.
        originX = -1;
        if (debugEnabled) {
            LogUtils.i(logTag, "clearState");
        }
        // Requires both views to be set; onTouchEvent calls this only when they are.
        frontViewX = frontView.getX();
        backViewX = backView.getX();
    }


    //========================================================================================================


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector runs before the switch below, so onFling has already set the flag
        // when handleUpEvent reads it on ACTION_UP.
        super.onTouchEvent(event);
        if (frontView != null && backView != null && dragEnabled) {
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    clearState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMoveEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleUpEvent(event);
                    break;
                default:
                    break;
            }
        }
        // Always true, so this layout claims every gesture that reaches it, even when dragging is
        // off.
        return true;
    }

    /**
     * 处理移动事件
     */
    private void handleMoveEvent(MotionEvent event) {
        // On the first move after a down, records the finger origin and both views' positions;
        // each later move is measured from them.
        if (originX < 0) {
            originX = event.getRawX();
            frontViewX = frontView.getX();
            backViewX = backView.getX();
            if (debugEnabled) {
                LogUtils.i(logTag, "handleMoveEvent ACTION_MOVE " + originX);
            }
        }
        currentX = event.getRawX();
        if (debugEnabled) {
            LogUtils.i(logTag, "handleMoveEvent mCurrentX = " + currentX + "， mOriginX = " + originX);
        }
        // Distance in raw screen pixels; positive means the finger moved right.
        dragDistance = currentX - originX;
        // Moves under 3 px, or moves that push past the end the front view is already at, leave
        // the views unchanged.
        if (!shouldStartDrag()) {
            return;
        }

        //处理拖动指定边界内，重新计算手指拖动过程中最大距离，防止超过边界
        clampDragOffset();

        //超过滑动临界值了，判断是向左还是向右拖动
        if (!dragging) {
            if (dragCallback != null) {
                if (dragDistance >= 0) {
                    dragCallback.beginMoveLayoutToRight();
                } else {
                    dragCallback.beginMoveLayoutToLeft();
                }
            }
            dragging = true;
        }

        // Both views move by the same offset from the positions recorded at the start of the drag.
        frontView.setX(frontViewX + dragDistance);
        backView.setX(backViewX + dragDistance);
    }

    /**
     * 处理抬起事件
     */
    private void handleUpEvent(MotionEvent event) {
        //上述移动判定为拖动才处理抬手事件
        if (!dragging && !flung) {
            // A tap or a move under the threshold, without a fling, starts no animation.
            return;
        }

        float targetX;
        float x = frontView.getX();
        if ((flung)) {
            currentX = event.getRawX();
            if (debugEnabled) {
                LogUtils.i(logTag, "mCurrentX " + currentX + " mOriginX " + originX + ", " + Float.compare(frontViewX, minX));
            }
            // A fling goes to the end in the direction the finger travelled; if the finger ends
            // where it started, neither branch runs and nothing animates.
            if (currentX > originX) {
                targetX = maxX;
                animateLayoutTo(x, targetX);
            } else if (currentX < originX) {
                targetX = minX;
                animateLayoutTo(x, targetX);
            }
        } else {
            // Snaps to the nearer end. Example: minX -1080 and maxX 0 give a midpoint of -540, so
            // x -600 goes to minX and x -400 goes to maxX.
            if (x < (minX + maxX) / 2) {
                targetX = minX;
                animateLayoutTo(x, targetX);
            } else {
                targetX = maxX;
                animateLayoutTo(x, targetX);
            }
        }
    }


    private void animateLayoutTo(float start, float end) {
        // 属性动画更新前后View的X坐标
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        // 设置属性动画时长，按照移动距离/移动长度取相对位置
        int duration = (int) (animDuration * (Math.abs(start - end)) / Math.abs(minX - maxX));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                frontView.setX(value);
                // The back view stays maxX - minX away from the front view; with the left
                // direction that is one screen width to its right.
                backView.setX(value + maxX - minX);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                frontViewX = frontView.getX();
                backViewX = frontView.getX();
                animating = false;
                dragging = false;
                if (dragCallback != null) {
                    // Reports whether the front view ended at minX; the exact float comparison
                    // works because the animator finishes on the end value.
                    dragCallback.endMoveLayout(frontViewX == minX);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                frontViewX = frontView.getX();
                backViewX = frontView.getX();
                animating = false;
                dragging = false;
                if (dragCallback != null) {
                    // A cancelled animation reports the same way, so callers always get one end
                    // callback per animation.
                    dragCallback.endMoveLayout(frontViewX == minX);
                }
            }
        });
        animator.start();
    }


    /**
     * 重新计算拖动过程中相对初始位置的位移距离
     */
    private void clampDragOffset() {
        // Keeps the front view within the range from minX to maxX. Example: frontViewX -1080 and
        // dragDistance 1200 becomes dragDistance 1080.
        float targetX = dragDistance + frontViewX;
        if (targetX > maxX) {
            dragDistance = maxX - frontViewX;
        }
        if (targetX < minX) {
            dragDistance = minX - frontViewX;
        }
    }

    /**
     * 是否应该开启拖动，这里如果拖动距离不大，或者拖动方向为禁止的方向则不开启
     */
    private boolean shouldStartDrag() {
        float distance_drag_threshold = 3;//手指拖动距离阈值
        if (Math.abs(dragDistance) < distance_drag_threshold) {
            return false;
        }
        // At minX, a left drag is refused; at maxX, a right drag is refused. Both checks use exact
        // float equality with the ends.
        if (Float.compare(frontView.getX(), minX) == 0) {
            if (dragDistance < 0) {
                return false;
            }
        } else if (Float.compare(frontView.getX(), maxX) == 0) {
            if (dragDistance > 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * 拖动的回调接口
     */
    public interface DragLayoutCallback {
        /**
         * 开始向左移动
         */
        void beginMoveLayoutToLeft();

        /**
         * 开始向右移动
         */
        void beginMoveLayoutToRight();

        /**
         * 移动结束时回调
         *
         * @param moveLeft 前置View是否停在minX
         */
        void endMoveLayout(boolean moveLeft);
    }

}
