/*
 * A SurfaceView that turns touches on the camera preview into taps, double taps, flings and pinch
 * zoom, and forwards them to a PreviewListener. Each touch event goes to the GestureDetector
 * first, and the ScaleGestureDetector sees it only when the GestureDetector returns false. A
 * single tap is reported only after a delay, so a following double tap can cancel it and only the
 * double tap is reported. Pinch movement builds up in zoomFactor, which stays within 0 to
 * MAX_ZOOM_FACTOR; setInitFactor seeds it so a pinch continues from the camera's current zoom.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class CameraPreview extends SurfaceView {

    private static final String TAG = "CameraPreview";

    /**
     * The change in finger span in pixels is divided by this to get the zoom change, so spreading
     * the fingers 500 px apart adds 0.2.
     */
    public static final float ZOOM_SENSITIVITY = 2500;

    /**
     * Upper clamp for zoomFactor; the lower clamp is 0.
     */
    public static final float MAX_ZOOM_FACTOR = 0.6f;

    /**
     * Holds the single tap still waiting to run, so onDoubleTap can remove it before it fires.
     */
    private SingleTapTask pendingSingleTap = null;

    /**
     * Carries one tap's position into a delayed post.
     */
    class SingleTapTask implements Runnable {

        private MotionEvent motionEvent;

        private float tapX;
        private float tapY;

        public SingleTapTask() {
        }

        /**
         * The coordinates are read now, not when run() executes, so a later change to the event
         * cannot move the reported tap; it returns itself so it can be passed straight to a post
         * call.
         */
        public Runnable setMotionEvent(MotionEvent e) {
            this.motionEvent = e;
            this.tapX = this.motionEvent.getX();
            this.tapY = this.motionEvent.getY();
            return this;
        }

        @Override
        public void run() {
            // The listener is read when the task runs, so a listener set or cleared during the
            // delay is the one that counts.
            if (listener != null) { listener.onSingleTapUp(tapX, tapY); }
        }
    }

    private float zoomFactor = 0;
    private PreviewListener listener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public interface PreviewListener {
        boolean onSingleTapUp(float x, float y);
        boolean onDoubleTap(MotionEvent e);
        boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY);
        boolean onZoomValueChanged(float zoomFactor);
        void onScaleEnd();
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Cancels the single tap the first tap of this pair scheduled, so a double tap never
            // also reports a single tap.
            if (pendingSingleTap != null) {
                CameraPreview.this.removeCallbacks(pendingSingleTap);
                pendingSingleTap = null;
            }
            if (CameraPreview.this.listener != null) { CameraPreview.this.listener.onDoubleTap(e); }
            LogUtils.i(TAG, "CameraPreview onDoubleTap");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (CameraPreview.this.listener != null) { CameraPreview.this.listener.onFling(e1, e2, velocityX, velocityY); }
            LogUtils.i(TAG, "CameraPreview onFling");
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            pendingSingleTap = new SingleTapTask();
            pendingSingleTap.setMotionEvent(e);
            // With a 300 ms double-tap timeout the tap fires 350 ms later, just after the window
            // in which a second tap would cancel it.
            CameraPreview.this.postDelayed(pendingSingleTap, ViewConfiguration.getDoubleTapTimeout() + 50);
            LogUtils.i(TAG, "CameraPreview onSingleTapUp");
            return false;
        }
    };

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Span at the previous scale event, so each onScale adds only the span change since the
        // last call.
        private float lastSpan;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currentZoom = zoomFactor;
            LogUtils.i(TAG, "onScale " + currentZoom);
            // Example: from 0.2, a 500 px wider span gives 0.4; a further 1000 px would give 0.8,
            // which the next line cuts to 0.6.
            currentZoom += (detector.getCurrentSpan() - lastSpan) / ZOOM_SENSITIVITY;
            if (currentZoom > MAX_ZOOM_FACTOR) currentZoom = MAX_ZOOM_FACTOR;
            else if (currentZoom < 0)          currentZoom = 0;
            zoomFactor = currentZoom;
            lastSpan = detector.getCurrentSpan();
            LogUtils.i(TAG, "onScale " + zoomFactor);
            // Without a listener this returns false; otherwise the listener's answer is passed
            // back to the detector as whether the event was handled.
            return listener != null && listener.onZoomValueChanged(zoomFactor);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Resets the baseline to the span at gesture start; otherwise the first onScale would
            // add the whole span, or the span left from a previous pinch.
            lastSpan = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            LogUtils.e(TAG, "onScaleEnd");
            if (listener != null) { listener.onScaleEnd(); }
        }
    };

    public CameraPreview(Context context) {
        super(context);
        init(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector consumes never reach the scale detector, and this view then
        // returns false.
        if(!gestureDetector.onTouchEvent(event)) { return scaleDetector.onTouchEvent(event); }
        return false;
    }

    /**
     * Not clamped and not passed to the listener; it only sets where the next pinch starts from.
     */
    public void setInitFactor(float factor) {
        zoomFactor = factor;
        LogUtils.i(TAG, "setInitFactor " + zoomFactor);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

}
