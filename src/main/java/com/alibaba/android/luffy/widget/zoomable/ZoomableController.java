package com.alibaba.android.luffy.widget.zoomable;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The zoom state of a ZoomableDraweeView: a transform of the view's content, scale kept between
 * MIN_SCALE and MAX_SCALE and translation kept so the content covers the view where it can.
 */
public class ZoomableController {
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 3.0f;

    protected final Matrix transform = new Matrix();
    protected final RectF viewBounds = new RectF();
    private final float[] values = new float[9];

    public void setViewBounds(float width, float height) {
        viewBounds.set(0, 0, width, height);
        limit();
    }

    public Matrix getTransform() {
        return transform;
    }

    public float getScaleFactor() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTranslateX() {
        transform.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public float getTranslateY() {
        transform.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    public boolean isIdentity() {
        return transform.isIdentity();
    }

    public void reset() {
        transform.reset();
    }

    /**
     * Scales by factor around the view point (px, py).
     */
    public void scaleBy(float factor, float px, float py) {
        float current = getScaleFactor();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * factor));
        transform.postScale(target / current, target / current, px, py);
        limit();
    }

    public void translateBy(float dx, float dy) {
        transform.postTranslate(dx, dy);
        limit();
    }

    /**
     * Sets the scale and moves the view point under imagePoint (in unzoomed view coordinates) to
     * the view's centre, as far as the limits allow. animate is used by subclasses that animate.
     */
    public void zoomToPoint(float scale, PointF imagePoint, boolean animate) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        transform.setScale(target, target);
        transform.postTranslate(viewBounds.centerX() - imagePoint.x * target, viewBounds.centerY() - imagePoint.y * target);
        limit();
    }

    /**
     * Keeps the zoomed content over the whole view.
     */
    protected void limit() {
        if (viewBounds.isEmpty()) {
            return;
        }
        RectF content = new RectF(viewBounds);
        transform.mapRect(content);
        float dx = 0;
        float dy = 0;
        if (content.left > viewBounds.left) {
            dx = viewBounds.left - content.left;
        } else if (content.right < viewBounds.right) {
            dx = viewBounds.right - content.right;
        }
        if (content.top > viewBounds.top) {
            dy = viewBounds.top - content.top;
        } else if (content.bottom < viewBounds.bottom) {
            dy = viewBounds.bottom - content.bottom;
        }
        transform.postTranslate(dx, dy);
    }
}
