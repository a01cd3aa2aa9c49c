/*
 * A FrameLayout watches the touch stream headed for its children and reports moves and releases to
 * one TouchStateListener. onInterceptTouchEvent sees each event first, feeds it to a gesture
 * detector whose scroll and fling callbacks report moves, and then reports MOVE, UP and CANCEL
 * itself. It never steals events from children, but it consumes any event that reaches its own
 * onTouchEvent. The other overrides only log results.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class MainLayout extends FrameLayout {

    public interface TouchStateListener {
        void onTouchMoving();
        void onTouchUp();
    }

    private TouchStateListener touchListener;

    /**
     * onDown returns true so that it reports the down as handled; the other callbacks do nothing
     * or only report a move.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A single move can produce two onTouchMoving calls, one from here and one from the
            // ACTION_MOVE case in onInterceptTouchEvent, so listeners should be idempotent.
            if (touchListener != null) {
                touchListener.onTouchMoving();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (touchListener != null) {
                touchListener.onTouchMoving();
            }
            return false;
        }
    };

    private GestureDetectorCompat gestureDetector;

    public MainLayout(Context context) {
        this(context, null);
    }

    public MainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        gestureDetector = new GestureDetectorCompat(context, gestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = super.dispatchTouchEvent(ev);
        LogUtils.i("double", "MainLayout dispatchTouchEvent() " + ev.getAction() + ", res " + res);
        return res;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed before super so it sees every event, including ones that a child
        // goes on to consume.
        gestureDetector.onTouchEvent(ev);
        boolean res = super.onInterceptTouchEvent(ev);
        LogUtils.i("double", "MainLayout onInterceptTouchEvent " + ev.getAction() + ", res " + res);

        // getAction() is compared without masking, so pointer events that carry an index (a second
        // finger lifting) match neither case.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (touchListener != null) {
                    touchListener.onTouchMoving();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                break;
        }
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        LogUtils.i("double", "MainLayout onTouchEvent() " + event.getAction() + ", res " + res);
        // Always returning true claims the gesture whenever no child took the down, so the layout
        // then receives the rest of that gesture.
        return true;
    }

    public void setTouchListener(TouchStateListener touchListener) {
        this.touchListener = touchListener;
    }
}
