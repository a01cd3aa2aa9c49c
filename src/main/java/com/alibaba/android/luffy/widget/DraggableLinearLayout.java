/*
 * A panel that slides a child with id pcl_drag_view, or the layout itself when that child is
 * absent, by translationY and lets the user drag it down to dismiss it. dispatchTouchEvent records
 * the down point and asks shouldStartDrag whether a vertical move becomes a drag. During the drag,
 * applyDragOffset moves the target, and on release animateDragEnd either settles it at 0 or slides
 * it off screen. currentOffset is the resting position each drag starts from and changes only when
 * an animation starts or settles. DragCallback hears about releases, finished dismissals and taps
 * above the panel.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.kpswitch.widget.KPSwitchRootLinearLayout;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class DraggableLinearLayout extends KPSwitchRootLinearLayout {
  /**
   * A downward drag of 15% of this distance (60 dp of 400 dp) brings dragProgress to 0.85, which
   * is the dismiss threshold.
   */
  private static final float maxDragDistance = DisplayUtils.dp2px(400f);
  private static final float screenHeight = DisplayUtils.getScreenHeightPx();
  private static final float defaultTranslatedY = screenHeight / 3f;
  private final int touchSlop;
  private View dragView;
  private View writeView;
  private float downRawY, downRawX;
  private boolean dragging, animating;
  private boolean dragEnabled = true;
  private float dragProgress;
  private boolean dismissArmed;
  private DragCallback dragCallback;
  /**
   * Starts off screen so that animateShow can slide the panel in from the bottom.
   */
  private float currentOffset = screenHeight;
  /**
   * setInitTranslatedY stores its argument here unchanged, and animateShow uses it as a pixel
   * translation.
   */
  private float initTranslatedY = defaultTranslatedY;
  /**
   * Raw screen Y below which no drag may start, so touches lower down go straight to the children.
   */
  private float maxTouchY = DisplayUtils.getScreenHeightPx();

  public DraggableLinearLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
    touchSlop = viewConfiguration.getScaledTouchSlop();
  }

  /**
   * Only ACTION_DOWN can report a hit, with exclusive edges, so later events of the same gesture
   * go through the drag logic.
   */
  private boolean isTouchInWriteView(MotionEvent event) {
    int action = event.getActionMasked();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        if (writeView == null) return false;

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        int[] location = new int[2];
        writeView.getLocationOnScreen(location);
        if (x > location[0]
            && y > location[1]
            && x < location[0] + writeView.getWidth()
            && y < location[1] + writeView.getHeight()) {
          return true;
        }
        break;
    }
    return false;
  }

  private boolean isDragEnabled() {
    return dragEnabled;
  }

  /**
   * 松手时，根据是否达到关闭阈值，隐藏或填满父容器
   */
  private void animateDragEnd(float progress, boolean dismissArmed) {
    animating = true;

    View target = dragView != null ? dragView : this;

    if (dragCallback != null) {
      dragCallback.onDragUp(dismissArmed);
    }

    // onDragEnd fires only after a dismissal finishes sliding out; the fill branch has no end
    // callback and keeps animating true for 200 ms after reaching 0.
    if (dismissArmed) {
      target.animate()
          .translationY(screenHeight)
          .withEndAction(() -> {
            animating = false;
            currentOffset = screenHeight;
            if (dragCallback != null) {
              dragCallback.onDragEnd(dismissArmed);
            }
          }).start();
    } else {
      target.animate().translationY(0f)
          .withEndAction(() -> postDelayed(() -> {
            animating = false;
            currentOffset = 0f;
          }, 200)).start();
    }
  }

  private void applyDragOffset(float progress, float dx, float dy) {
    View target = dragView != null ? dragView : this;
    // The offset is measured from the resting position rather than the last frame, and is clamped
    // at 0; for example, resting at 300 with dy -400 gives 0.
    float translatedY = Math.max(0f, currentOffset + dy);
    target.setTranslationY(translatedY);
  }

  private void notifyEmptyClick() {
    if (dragCallback != null) {
      dragCallback.onEmptyClick();
    }
  }

  private boolean shouldStartDrag(float x, float y, float dx, float dy) {
    if (dragging) return false;

    // 下半屏分发事件
    if (y > maxTouchY) {
      return false;
    }

    // 水平滑动 > 垂直滑动
    if (Math.abs(dy) < Math.abs(dx)) {
      return false;
    }

    // A partly shown panel can start a drag in either direction, while a filled one (offset 0)
    // starts only on a downward move past the slop.
    if (currentOffset > 0f) {
      return Math.abs(dy) > touchSlop;
    } else {
      return dy > touchSlop;
    }
  }

  public void animateFill() {
    View target = dragView != null ? dragView : this;

    // currentOffset becomes 0 immediately, before the animation ends, so a drag during the
    // animation starts from the filled position.
    if (target.getTranslationY() == 0F) {
      return;
    }
    animating = true;
    target.animate().translationY(0f).withEndAction(() -> {
      animating = false;
    }).start();
    currentOffset = 0f;
  }

  /**
   * 隐藏拖动视图
   *
   * @return 已经隐藏时返回 false
   */
  public boolean animateHide() {
    View target = dragView != null ? dragView : this;
    if (target.getTranslationY() >= screenHeight) {
      return false;
    }
    // Also fires onDragUp(true), as if the user had released a drag.
    animateDragEnd(0F, true);
    return true;
  }

  public void animateShow() {
    View target = dragView != null ? dragView : this;
    animating = true;
    target.animate().translationY(initTranslatedY).withEndAction(() -> {
      animating = false;
    }).start();
    currentOffset = initTranslatedY;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean handled = false;
    // Skips drag handling but still records the down point, so a later MOVE has a start.
    if (!isDragEnabled() || isTouchInWriteView(event)) {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        downRawY = event.getRawY();
        downRawX = event.getRawX();
      }
      try {
        return super.dispatchTouchEvent(event);
      } catch (Exception ex) {
        return false;
      }
    }

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downRawY = event.getRawY();
        downRawX = event.getRawX();
        break;

      case MotionEvent.ACTION_MOVE:
        float y = event.getRawY();
        float x = event.getRawX();
        if (downRawY == 0 && downRawX == 0) {  // 未记录按下位置时，以当前位置作为起点
          downRawY = y;
          downRawX = x;
        }

        float dy = y - downRawY;
        float dx = x - downRawX;

        // Once a drag starts, the children receive a copy of the event turned into ACTION_CANCEL,
        // and later events no longer reach super.
        if (shouldStartDrag(x, y, dx, dy)) {
          dragging = true;
          MotionEvent cancel = MotionEvent.obtain(event);
          cancel.setAction(MotionEvent.ACTION_CANCEL);
          try {
            super.dispatchTouchEvent(cancel);
          } catch (Exception ignored) {
          }
          cancel.recycle();
        }
        if (dragging) {
          float progress = dy / maxDragDistance;
          // Falls from 1 as the finger moves down and is clamped at 0; an upward drag pushes it
          // above 1 and never arms dismissal.
          dragProgress = Math.max(1f - progress, 0f);
          applyDragOffset(dragProgress, dx, dy);
          dismissArmed = dragProgress <= 0.85f;
        }
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        View target = dragView != null ? dragView : this;
        if (dragging) {
          animateDragEnd(dragProgress, dismissArmed);
        } else {
          // A recorded down Y of 0 counts as no down; otherwise a tap above the panel's current
          // top is reported as an empty click.
          if (downRawY != 0) {
            if (downRawY < target.getTranslationY()) {
              // 按下位置在随动view之上，视为点击空白区域
              notifyEmptyClick();
            }
          }
        }
        handled = true;
        break;
    }

    if (!dragging) {
      try {
        return super.dispatchTouchEvent(event);
      } catch (Exception ex) {
        return false;
      }
    }

    // Flags reset only after the drag's UP or CANCEL has been consumed, so the whole drag gesture
    // is swallowed.
    if (handled) {
      dragging = false;
      dismissArmed = false;
    }

    return true;
  }

  public boolean isAnimating() {
    return animating;
  }

  public boolean isDragging() {
    return dragging;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    dragView = findViewById(R.id.pcl_drag_view);
    writeView = findViewById(R.id.pcl_write);
    View target = dragView != null ? dragView : this;
    // Puts the target at currentOffset before animateShow slides it to initTranslatedY.
    target.setTranslationY(currentOffset);
    animateShow();
  }

  public void setDragEnabled(boolean dragEnabled) {
    this.dragEnabled = dragEnabled;
  }

  public void setInitTranslatedY(float percent) {
    initTranslatedY = percent;
    animateShow();
  }

  public void setMaxTouchY(float maxTouchY) {
    this.maxTouchY = maxTouchY;
  }

  public void setOnDragCallback(DragCallback callback) {
    dragCallback = callback;
  }

  public interface DragCallback {

    /**
     * when drag up
     *
     * @param dismissed the drag is dismissed or not when up
     */
    void onDragUp(boolean dismissed);

    /**
     * after up and after animation
     *
     * @param dismissed the drag is dismissed or not when up
     */
    void onDragEnd(boolean dismissed);

    /**
     * touched empty area above the drag view
     */
    void onEmptyClick();
  }
}
