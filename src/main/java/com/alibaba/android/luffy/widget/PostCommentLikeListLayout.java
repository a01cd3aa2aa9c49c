/*
 * Slides a sheet up and down by changing its translationY. The sheet is the child with id
 * pcl_drag_view, or the layout itself when that child is absent. After inflation the sheet starts
 * one screen height down and animates to a third of the screen. baseTranslationY records where it
 * rests: screen height when hidden, that third when shown, 0 when filled. Every finger drag is
 * measured from that value. dispatchTouchEvent claims mostly vertical moves, cancels the
 * children's gesture and moves the sheet with the finger; on release the sheet either slides off
 * screen or fills to the top, and DragCallback hears about release, dismissal and taps on the
 * empty area.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.kpswitch.widget.KPSwitchRootLinearLayout;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class PostCommentLikeListLayout extends KPSwitchRootLinearLayout {

    /**
     * Distance over which dragProgress falls from 1 to 0. A downward pull of 15% of it (60dp)
     * reaches the dismiss threshold.
     */
    private static final float MAX_DRAG_DISTANCE = DisplayUtils.dp2px(400);
    private static final float SCREEN_HEIGHT = DisplayUtils.getScreenHeightPx();
    /**
     * Resting offset after animateShow: the sheet's top sits a third of the way down the screen,
     * for example 640px on a 1920px screen.
     */
    private static final float SHOW_OFFSET = SCREEN_HEIGHT / 3f;
    private final int touchSlop;
    private View dragView;
    private boolean dragEnabled = true;
    private float dragStartY;
    private boolean dragging;
    private float dragStartRawY;
    private float dragProgress;
    private float touchStartY;
    private float touchStartX;
    private boolean reachedThreshold;
    private boolean animating;
    private DragCallback dragCallback;
    /**
     * Offset the sheet rests at. Drags add the finger delta to it, and shouldStartDrag treats 0 as
     * filled.
     */
    private float baseTranslationY;

    public PostCommentLikeListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = findViewById(R.id.pcl_drag_view);
        (dragView != null ? dragView : this).setTranslationY(SCREEN_HEIGHT);
        baseTranslationY = SCREEN_HEIGHT;
        animateShow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With dragging off, the event goes straight to the children and their result is returned.
        if (!isDragEnabled()) {
            return super.dispatchTouchEvent(ev);
        }

        boolean isMove = false;
        switch (ev.getActionMasked()) {
            // Raw screen coordinates keep the deltas valid while the sheet itself is moving.
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getRawY();
                touchStartX = ev.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentRawY = ev.getRawY();
                float currentRawX = ev.getRawX();
                float diffY = (currentRawY - touchStartY);
                float diffX = currentRawX - touchStartX;
                // When a drag starts, the children get a copy of the event as ACTION_CANCEL, which
                // ends any press or scroll they had begun. The dragging check below keeps the rest
                // of this gesture from them.
                if (shouldStartDrag(diffX, diffY)) {
                    dragStartY = (touchStartY + touchSlop);
                    dragging = true;
                    dragStartRawY = ev.getRawY();
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }

                if (dragging) {
                    // Progress falls as the finger moves down: 1 at the down point, 0.85 after
                    // 60dp, 0 at 400dp. An upward move gives more than 1 and never reaches the
                    // threshold.
                    dragProgress = Math.max(1f - diffY / MAX_DRAG_DISTANCE, 0f);
                    applyDragOffset(dragProgress, diffX, diffY);
                    reachedThreshold = (dragProgress <= 0.85f);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Marks the end of the gesture so the drag flags are cleared once this event is
                // handled.
                isMove = true;

                if (dragging) {
                    animateDragRelease(dragProgress, reachedThreshold);
                } else {
                    // Without a drag, a tap whose raw down Y is less than the sheet's current
                    // offset counts as a click on the empty area.
                    float dragViewY = (dragView != null ? dragView : this).getTranslationY();
                    if (touchStartY < dragViewY) {
                        notifyEmptyClick();
                    }
                }
            default:
                break;
        }

        // Events go to the children only while no drag is active, so the UP that ends a drag never
        // reaches them.
        if (!dragging) {
            super.dispatchTouchEvent(ev);
        }

        if (isMove) {
            dragging = false;
            reachedThreshold = false;
        }

        // Always consuming the event keeps the rest of the gesture coming here, even when no child
        // took the DOWN.
        return true;
    }

    /**
     * Only mostly vertical movement past the touch slop starts a drag. While the base offset is
     * above 0, either direction counts. At full height (base 0) only a downward pull does, and
     * only when no view under the down point can still scroll up.
     */
    private boolean shouldStartDrag(float diffX, float diffY) {
        // A drag already under way must not send the cancel again.
        if (dragging) {
            return false;
        }
        if (Math.abs(diffY) < Math.abs(diffX)) {
            return false;
        }

        if (baseTranslationY > 0) {
            return Math.abs(diffY) > touchSlop;
        }
        return diffY > touchSlop && !canScrollUpAt(this, touchStartX, touchStartY);
    }

    /**
     * Hit-tests the raw point against each view's screen bounds. Returns true when the view, or
     * any visible descendant under the point, can still scroll toward its top. A list already at
     * its first item gives false, so pulling down on it drags the sheet instead.
     */
    private static boolean canScrollUpAt(View view, float rawX, float rawY) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        if (rawX < loc[0] || rawX >= loc[0] + view.getWidth()
                || rawY < loc[1] || rawY >= loc[1] + view.getHeight()) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScrollUpAt(child, rawX, rawY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Calls onDragUp first, then animates. Past the threshold, the sheet slides to screen height
     * and onDragFinished reports the dismissal. Otherwise it fills to 0, and the filled base is
     * set 200ms after that animation ends; animating stays true until then.
     */
    private void animateDragRelease(float currentProgress, boolean anyThreshold) {
        animating = true;
        View target = dragView != null ? dragView : this;
        if (dragCallback != null) {
            dragCallback.onDragUp(anyThreshold);
        }

        if (anyThreshold) {
            target.animate().translationY(SCREEN_HEIGHT)
                    .withEndAction(() -> {
                        onDragFinished(anyThreshold);
                    })
                    .start();
        } else {
            target.animate().translationY(0)
                    .withEndAction(this::scheduleFillReset)
                    .start();
        }
    }

    /**
     * Runs when the dismiss animation ends. The hidden base stays in place until animateShow or
     * animateFill changes it.
     */
    private void onDragFinished(boolean dismissed) {
        animating = false;
        baseTranslationY = SCREEN_HEIGHT;
        if (dragCallback != null) {
            dragCallback.onDragEnd(dismissed);
        }
    }

    private void scheduleFillReset() {
        postDelayed(this::resetFillState, 200);
    }

    private void resetFillState() {
        animating = false;
        baseTranslationY = 0f;
    }

    private void notifyEmptyClick() {
        if (dragCallback != null) {
            dragCallback.onEmptyClick();
        }
    }

    /**
     * Places the sheet at base plus the finger delta, clamped at 0 so it never rises above the
     * top. For example, base 640 with diffY -700 gives 0.
     */
    private void applyDragOffset(float progress, float diffX, float diffY) {
        View target = dragView != null ? dragView : this;
        float baseShiftY = baseTranslationY;
        target.setTranslationY(Math.max(0, baseShiftY + diffY));
    }

    public void setOnDragCallback(DragCallback callback) {
        dragCallback = callback;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * The base is set as the animation starts, so a drag begun during it is measured from the
     * shown offset.
     */
    public void animateShow() {
        View target = dragView != null ? dragView : this;
        animating = true;
        target.animate().translationY(SHOW_OFFSET)
                .withEndAction(this::onShowEnd)
                .start();
        baseTranslationY = SHOW_OFFSET;
    }

    private void onShowEnd() {
        animating = false;
    }

    /**
     * Returns false when the sheet is already at or past screen height. Otherwise it dismisses
     * through the drag-release path, so onDragUp(true) and onDragEnd(true) fire just as after a
     * drag.
     */
    public boolean animateHide() {
        View target = dragView != null ? dragView : this;
        if (target.getTranslationY() >= SCREEN_HEIGHT) {
            return false;
        } else {
            animateDragRelease(0f, true);
            return true;
        }
    }

    /**
     * Does nothing when the sheet is already at the top. Otherwise it sets the filled base at
     * once, so a later drag can only start downward.
     */
    public void animateFill() {
        View target = dragView != null ? dragView : this;
        if (target.getTranslationY() == 0) {
            return;
        }
        animating = true;
        target.animate().translationY(0)
                .withEndAction(this::onFillEnd)
                .start();
        baseTranslationY = 0f;
    }

    private void onFillEnd() {
        animating = false;
    }

    /**
     * onDragUp comes on each release and hide, with whether the sheet will dismiss. onDragEnd
     * comes only after a dismissal finishes, with true in every shown call. onEmptyClick comes on
     * a tap above the sheet.
     */
    public interface DragCallback {
        void onDragUp(boolean anyThreshold);

        void onDragEnd(boolean anyThreshold);

        void onEmptyClick();
    }
}
