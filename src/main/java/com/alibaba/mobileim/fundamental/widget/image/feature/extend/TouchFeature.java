/*
 * Gives an ImageView host pinch zoom, double-tap zoom and dragging, and reports tap, long press,
 * double tap and scale start to an OnImageTouchListener. The constructor builds a GestureDetector
 * and a ScaleGestureDetector and sets this object as the host's touch listener; onTouch feeds
 * every event to both detectors. Zoom state is mScale together with mMatrix. At scale 1 the host
 * uses FIT_CENTER and the matrix is reset. The first zoom past 1 seeds the matrix with the fitted
 * mapping and switches the host to MATRIX, after which zooming and scrolling edit the matrix and
 * apply pushes it to the host. With onlyGesture set, the callbacks still reach the listener but
 * the picture is never scaled or moved.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.TouchImageView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

/**
 * Touch handling of a picture viewer: a tap, a long press and a double tap go to the listener;
 * pinching zooms the picture (from its fitted size up to MAX_SCALE times) and a zoomed picture
 * can be dragged. A GIF (onlyGesture) keeps its fitted size and only reports the gestures.
 */
public class TouchFeature extends AbsFeature<ImageView> implements View.OnTouchListener {

    /**
     * zoom clamps every target scale into the range 1 to 4.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final boolean mOnlyGesture;
    private final Matrix mMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private TouchImageView.OnImageTouchListener mListener;
    /**
     * 1 means the picture is at its fitted size. zoom keeps this value between 1 and MAX_SCALE.
     */
    private float mScale = 1f;

    public TouchFeature(ImageView host) {
        this(host, false);
    }

    public TouchFeature(ImageView host, boolean onlyGesture) {
        mOnlyGesture = onlyGesture;
        Context context = host.getContext();
        // The detectors need only the host's Context. The callbacks look the host up through
        // getHost when an event arrives, and setHost runs further down.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The detector confirms a single tap only after the double-tap timeout passes with
                // no second tap, so a double tap never also reports a single touch.
                if (listener() != null) {
                    listener().onSingleTouch();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener() != null) {
                    listener().onLongTouch();
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mOnlyGesture) {
                    // A double tap toggles: a zoomed picture returns to its fitted size, and a
                    // fitted one zooms to 2x around the tapped point.
                    if (isZOOMMode()) {
                        ScaleImage();
                    } else {
                        zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    }
                }
                if (listener() != null) {
                    listener().onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mOnlyGesture && isZOOMMode()) {
                    // The scroll distances are the previous position minus the current one, so
                    // they are negated to move the picture along with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (listener() != null) {
                    listener().onScaleBegin();
                }
                // Returning false makes the detector ignore the rest of this pinch, so in
                // onlyGesture mode onScale never runs while the listener still hears the start.
                return !mOnlyGesture;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so multiplying by mScale
                // gives an absolute target. For example, at 2x a factor of 1.1 asks for 2.2.
                zoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        setHost(host);
        // A view holds a single OnTouchListener, so this replaces any touch listener the host had.
        host.setOnTouchListener(this);
    }

    public void setOnImageTouchListener(TouchImageView.OnImageTouchListener listener) {
        mListener = listener;
    }

    /** Its own listener, else the touch callback of a WXNetworkImageView host. */
    private TouchImageView.OnImageTouchListener listener() {
        ImageView host = getHost();
        // When no listener was set on this feature, a WXNetworkImageView host's touch callback is
        // used instead.
        if (mListener == null && host instanceof WXNetworkImageView) {
            return ((WXNetworkImageView) host).getTouchCallBack();
        }
        return mListener;
    }

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
    }

    /** Whether the picture is zoomed in beyond its fitted size. */
    public boolean isZOOMMode() {
        return mScale > 1f;
    }

    /** Shows the picture at its fitted size again. */
    public void ScaleImage() {
        mScale = 1f;
        mMatrix.reset();
        ImageView host = getHost();
        if (host != null) {
            host.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event. The scale detector goes first, ahead of the tap and
        // scroll detector.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (isZOOMMode() && v.getParent() != null) {
            // a zoomed picture keeps the drag to itself instead of letting the pager turn
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true consumes every event, so the host's own onTouchEvent and click listeners
        // do not run. Taps reach callers only through the listener.
        return true;
    }

    private void zoom(float scale, float focusX, float focusY) {
        ImageView host = getHost();
        if (host == null || host.getDrawable() == null) {
            return;
        }
        // Clamps the request. For example, 5 becomes 4 and 0.5 becomes 1.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale));
        // When leaving the fitted state, the matrix starts from the FIT_CENTER mapping, so
        // switching to MATRIX does not make the picture jump.
        if (mScale == 1f && target > 1f) {
            mMatrix.set(fitMatrix(host));
            host.setScaleType(ImageView.ScaleType.MATRIX);
        }
        // Scales by the ratio to the current scale, around the focus point. For example, going
        // from 2 to 3 scales by 1.5, and a clamped target equal to mScale scales by 1 and changes
        // nothing.
        mMatrix.postScale(target / mScale, target / mScale, focusX, focusY);
        mScale = target;
        // Pinching back down to 1 resets to FIT_CENTER, which also drops any drag offset.
        if (mScale == 1f) {
            ScaleImage();
        } else {
            apply();
        }
    }

    private void apply() {
        ImageView host = getHost();
        if (host != null) {
            // The image matrix only takes effect under the MATRIX scale type, which zoom sets on
            // the first zoom-in.
            host.setImageMatrix(mMatrix);
            host.invalidate();
        }
    }

    /** The matrix that shows the drawable fitted and centred in the host, as FIT_CENTER does. */
    private static Matrix fitMatrix(ImageView host) {
        Drawable d = host.getDrawable();
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio and centres the image. For example, a 400x200 drawable in
        // a 200x200 host scales by 0.5 to 200x100 and is moved down by 50.
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, host.getWidth(), host.getHeight()), Matrix.ScaleToFit.CENTER);
        return m;
    }
}
