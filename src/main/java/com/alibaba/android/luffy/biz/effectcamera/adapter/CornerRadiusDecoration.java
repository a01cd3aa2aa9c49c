/*
 * Clips everything the RecyclerView draws to a rounded rectangle. The constructor registers a
 * one-shot global layout listener that runs once the view has been measured. It builds a
 * rounded-rectangle path matching the view's size, using the four corner radii stored at that
 * moment. onDraw then clips the canvas to that path. Radii passed to setCornerRadius after that
 * first layout pass never reach the path, because nothing rebuilds it.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

public class CornerRadiusDecoration extends RecyclerView.ItemDecoration {
    public static final String TAG = "RecyclerViewCornerRadius";
    private int radiusTopLeft = 0;
    private int radiusTopRight = 0;
    private int radiusBottomRight = 0;
    private int radiusBottomLeft = 0;

    private Path clipPath;
    private RectF bounds;

    public CornerRadiusDecoration(final RecyclerView recyclerView) {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The rectangle starts at the origin and spans the measured width and height, so
                // the clip covers the whole view.
                bounds = new RectF(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                clipPath = new Path();
                clipPath.reset();
                // Each corner gets the same x and y radius, so every corner is a circular arc. The
                // array order (top-left, top-right, bottom-right, bottom-left) is the order
                // addRoundRect reads.
                clipPath.addRoundRect(bounds,
                        new float[]{0+radiusTopLeft, 0+radiusTopLeft, // Top left radius in px
                                0+radiusTopRight, 0+radiusTopRight, // Top right radius in px
                                0+radiusBottomRight, 0+radiusBottomRight, // Bottom right radius in px
                                0+radiusBottomLeft, 0+radiusBottomLeft  // Bottom left radius in px
                        },
                        Path.Direction.CCW);
                // Removing the listener makes the path get built only once.
                // removeOnGlobalLayoutListener exists from API 16, and older releases only have
                // the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.clipRect(bounds);
        // Intersecting with the rectangle set just before leaves the rounded path as the clip.
        c.clipPath(clipPath);
    }

    /**
     * Applies one radius to all four corners; for example, 12 gives a 12px arc on every corner.
     */
    public void setCornerRadius(int cornerRadius) {
        this.radiusTopLeft = cornerRadius;
        this.radiusTopRight = cornerRadius;
        this.radiusBottomRight = cornerRadius;
        this.radiusBottomLeft = cornerRadius;
    }

    /**
     * The argument order matches the clockwise corner order that the path array uses.
     */
    public void setCornerRadius(int radiusTopLeft, int radiusTopRight, int radiusBottomRight, int radiusBottomLeft) {
        this.radiusTopLeft = radiusTopLeft;
        this.radiusTopRight = radiusTopRight;
        this.radiusBottomRight = radiusBottomRight;
        this.radiusBottomLeft = radiusBottomLeft;
    }

}
