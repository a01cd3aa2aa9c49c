/*
 * Connects a SimpleDraweeView to a ZoomableController. Touch events go to a scale detector and a
 * gesture detector, which update the controller, and onDraw applies the controller's matrix to the
 * canvas so the image follows it. Each change goes through onTransformChanged, which reports the
 * scale and translation to the GestureListener and invalidates the view. The zooming flag and the
 * current scale decide whether the parent is asked not to intercept touches, so an enclosing pager
 * doesn't take drags meant for panning. Taps and long presses go to the DoubleClickListener when
 * one is set, and otherwise to the normal click handling.
 */
package com.alibaba.android.luffy.widget.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view the user can zoom with two fingers and move while zoomed; a double tap zooms in
 * to the tapped point or back out (when enabled). Taps are reported to the double click listener;
 * zoom changes to the gesture listener.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    /**
     * The target scale for a double tap from the fitted image; the controller clamps it into
     * MIN_SCALE to MAX_SCALE.
     */
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    /**
     * Created by createController, which the constructors call before any subclass field
     * initialisers have run, so an override must not depend on them.
     */
    private ZoomableController controller;
    private GestureListener gestureListener;
    private RBVideoView.DoubleClickListener doubleClickListener;
    private boolean doubleTapZoomingEnabled = true;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Set while a pinch runs or after a zoom that leaves the transform non-identity; cleared by
     * reset or by zooming back out.
     */
    private boolean zooming;

    public ZoomableDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected Class<?> getLogTag() {
        return ZoomableDraweeView.class;
    }

    protected ZoomableController createController() {
        return AnimatedZoomableController.newInstance();
    }

    private void init() {
        controller = createController();
        // Only the animated controller gets a frame callback, so each tween frame redraws the view
        // and reports to the gesture listener.
        if (controller instanceof AnimatedZoomableController) {
            ((AnimatedZoomableController) controller).setOnFrame(this::onTransformChanged);
        }
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                zooming = true;
                if (gestureListener != null) {
                    // Reports the state from before this pinch changes anything.
                    gestureListener.onGestureBegin(controller.getScaleFactor(), controller.getTranslateX(), controller.getTranslateY());
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, and scaleBy multiplies
                // it into the current scale and clamps the result: 2.5 × 1.5 becomes 3.0.
                controller.scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                onTransformChanged();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // At scale 1, limit pulls the translation back to zero, so a pinch that ends fully
                // zoomed out gives the identity and clears the flag.
                zooming = !controller.isIdentity();
                if (gestureListener != null) {
                    gestureListener.onGestureEnd(controller.getScaleFactor(), controller.getTranslateX(), controller.getTranslateY());
                }
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true marks the down event as handled, so onTouchEvent returns true and
                // the view keeps receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning only happens while zoomed in; at scale 1 the scroll is not consumed.
                if (controller.getScaleFactor() <= ZoomableController.MIN_SCALE) {
                    return false;
                }
                // Distances are the previous position minus the current one, so negating them
                // moves the image with the finger.
                controller.translateBy(-distanceX, -distanceY);
                onTransformChanged();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the detector has ruled out a double tap.
                if (doubleClickListener != null) {
                    doubleClickListener.onSingleClick(ZoomableDraweeView.this);
                } else {
                    performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapZoomingEnabled) {
                    // When zoomed in, zooms back to scale 1 around the view centre. Otherwise it
                    // zooms to 2x at the tapped point: in a 1000-wide view, a tap at x = 100 gives
                    // translation 500 − 200 = 300, and limit moves it back to 0 so the left edge
                    // stays on screen.
                    if (controller.getScaleFactor() > ZoomableController.MIN_SCALE) {
                        controller.zoomToPoint(ZoomableController.MIN_SCALE, new PointF(getWidth() / 2f, getHeight() / 2f), true);
                        zooming = false;
                    } else {
                        controller.zoomToPoint(DOUBLE_TAP_SCALE, new PointF(e.getX(), e.getY()), true);
                        zooming = true;
                    }
                    onTransformChanged();
                }
                // The listener hears about the double tap even when double-tap zooming is turned
                // off.
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(ZoomableDraweeView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onLongClick(ZoomableDraweeView.this);
                } else {
                    performLongClick();
                }
            }
        });
    }

    private void onTransformChanged() {
        if (gestureListener != null) {
            gestureListener.onGestureUpdate(controller.getScaleFactor(), controller.getTranslateX(), controller.getTranslateY());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gives the controller the new bounds; setViewBounds also applies the limits again for the
        // new size.
        controller.setViewBounds(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        // While zoomed or mid-pinch, this asks the parent not to intercept, so drags pan the image
        // instead of moving the parent.
        if (zooming || controller.getScaleFactor() > ZoomableController.MIN_SCALE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event first; the view's own handling runs only when neither
        // detector used the event.
        return handled || scaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The transform is applied only around the drawee's own drawing, and the canvas is
        // restored to its saved state afterwards.
        canvas.concat(controller.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public boolean isZooming() {
        return zooming || controller.getScaleFactor() > ZoomableController.MIN_SCALE;
    }

    public void reset() {
        controller.reset();
        // The flag is cleared along with the transform, so after a reset the parent may intercept
        // touches again.
        zooming = false;
        onTransformChanged();
    }

    /**
     * Zooms to scale with imagePoint (in unzoomed view coordinates) brought to the centre.
     */
    public void zoomToPoint(float scale, PointF imagePoint, boolean animate) {
        controller.zoomToPoint(scale, imagePoint, animate);
        zooming = !controller.isIdentity();
        onTransformChanged();
    }

    public void setDoubleTapZoomingEnabled(boolean enabled) {
        this.doubleTapZoomingEnabled = enabled;
    }

    public void setDoubleClickListener(RBVideoView.DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public GestureListener getGestureListener() {
        return gestureListener;
    }

    public void setGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }
}
