/*
 * Abstract FrameLayout for pull-down-to-dismiss that watches every gesture in dispatchTouchEvent.
 * Once the finger moves down past the touch slop, and more vertically than horizontally, it sends
 * the children a cancel and takes over the gesture. Subclasses allow or block dragging through
 * canDrag and isChildScrollable, and react through onDragStart, onDragProgress and onDragReleased.
 * Progress falls from 1 to 0 as the downward move grows toward MAX_DRAG_DISTANCE. The down
 * coordinates, dragging, dragProgress and belowThreshold carry state between the events of one
 * gesture and are reset on down and after up or cancel.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

/** 封装支持下拉退出的FrameLayout */
public abstract class DraggableFrameLayout extends FrameLayout {

  public static final String TAG = "DraggableFrameLayout";
  /**
   * A downward move of this many pixels (400dp) drives drag progress to 0.
   */
  private static final float MAX_DRAG_DISTANCE = DisplayUtils.dp2px(400f);

  /** 滚动距离的最小值 */
  private final int touchSlop;

  /** 按下时Y坐标值 */
  private float downY;
  /** 按下时X坐标值 */
  private float downX;

  /** 是否处于拖动状态 */
  private boolean dragging;
  /** 拖动起始时Y坐标值 */
  private float dragStartY;
  /** 拖动起始y值 */
  private float dragOriginY;
  /** 拖动进度比率 */
  private float dragProgress;
  /** 是否覆盖拖离线 */
  private boolean belowThreshold;

  public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // 如果没有正在拖动，判断子view是否可滚动，存在可滚动子view是不允许拖动
    boolean handleEvent = dragging || canDrag() && !isChildScrollable(ev);
    if (!handleEvent) {
      if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
        // -1 marks that no start point was recorded for this gesture.
        downY = -1f;
        downX = -1f;
      }
      try {
        return super.dispatchTouchEvent(ev);
      } catch (Exception e) {
        LogUtils.e(TAG, "dispatch touch event error:" + e);
      }
      // Reached only when the child dispatch threw; the event is reported as unhandled.
      return false;
    }
    boolean stopEvent;
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        float curY = ev.getY();
        float curX = ev.getX();

        // 按下时没有记录起点，则以当前位置作为起点。
        if (handleEvent && downX < 0 && downY < 0) {
          this.downX = curX;
          this.downY = curY;
        }
        // 计算相对按下位置的位移。
        float moveY = curY - downY;
        float moveX = curX - downX;
        // 拖动检查
        boolean checkMoveY = downY > 0 && moveY > touchSlop;
        // 手指下拉，竖直方向距离之差大于水平方向距离之差
        boolean checkMoveamma = Math.abs(moveY) > Math.abs(moveX);
        if (checkMoveY && checkMoveamma) {
          if (!dragging && handleEvent) {
            dragStartY = downY + touchSlop;
            dragging = true;
            // 拖拽起点 y 值
            dragOriginY = ev.getY();
            // A copy of the event turned into a cancel makes the children drop their pressed or
            // scrolling state; the copy is recycled in finally.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            try {
              super.dispatchTouchEvent(cancel);
            } catch (Exception e) {
              LogUtils.e(TAG, "dispatch touch event cancel error:" + e);
            } finally {
              cancel.recycle();
            }
            onDragStart();
          }
        }
        // 拖动中
        if (dragging && moveY >= 0) {
          // 手指下滑的距离越大，进度越小，最小为0
          dragProgress = Math.max(1f - moveY / MAX_DRAG_DISTANCE, 0f);
          onDragProgress(dragProgress, moveX, moveY);
          belowThreshold = dragProgress <= 0.85f;
        }
        stopEvent = false;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          onDragReleased(dragProgress, belowThreshold);
        }
        // stopEvent clears the drag state only after this event has gone through the dispatch
        // below.
        stopEvent = true;
        break;
      case MotionEvent.ACTION_DOWN:
        dragProgress = 1f;
        if (handleEvent) {
          downY = ev.getY();
          downX = ev.getX();
        } else {
          downY = -1f;
          downX = -1f;
        }
        stopEvent = false;
        break;
      default:
        stopEvent = false;
    }
    try {
      // After a drag starts, children get a CANCEL and then see no further events.
      if (!dragging) {
        super.dispatchTouchEvent(ev);
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "dispatch touch event 2 error:" + e);
    }
    if (stopEvent) {
      dragging = false;
      belowThreshold = false;
    }
    // Every event handled here returns true, so this layout keeps receiving the rest of the
    // gesture.
    return true;
  }

  /** 返回是否能拖动 */
  protected abstract boolean canDrag();

  /** 开始拖动 */
  protected abstract void onDragStart();

  /** 拖动进度：退出比率，水平移动距离，竖直移动距离 */
  protected abstract void onDragProgress(float progress, float moveX, float moveY);

  /** 释放拖动:百分比，是否滑动距离没有超过阈值 */
  protected abstract void onDragReleased(float dragProgress, boolean belowThreshold);

  /**
   * 返回子view是否可滚动,默认所有的childview都不可滚动，如果child view是列表控件需要重写。
   * 
   * @param ev 手指事件
   * @return 返回是否可滚动，false 可拖动，true 不可拖动
   */
  public boolean isChildScrollable(MotionEvent ev) {
    // Returning true blocks dragging for this event unless a drag is already running.
    return false;
  }

}
