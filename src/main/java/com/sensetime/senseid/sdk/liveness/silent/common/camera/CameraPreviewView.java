/*
 * Frame layout that holds a SurfaceView for the camera preview and at most one coloured rectangle
 * drawn over it. Until updatePreviewSize supplies preview dimensions, it measures like a plain
 * FrameLayout. After that, onMeasure sizes the frame to the preview aspect ratio, and it swaps
 * preview width and height whenever the screen is not landscape.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class CameraPreviewView extends FrameLayout {

    private int previewWidth = -1;
    private int previewHeight = -1;

    /**
     * Package-visible so that CameraUtil can register its SurfaceHolder callback on this view's
     * holder.
     */
    SurfaceView surfaceView = null;
    private View overlayView = null;

    public CameraPreviewView(final Context context) {
        this(context, null);
    }

    public CameraPreviewView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraPreviewView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(getContext());
        this.addView(surfaceView);
    }

    /**
     * Ignores null, empty or inverted rectangles. The first valid call creates the single overlay
     * view; later calls recolour and move it by rewriting its size and margins in this frame's
     * pixel coordinates.
     */
    public void drawRect(final int color, final Rect rect) {
        if (rect == null || rect.left >= rect.right || rect.top >= rect.bottom) {
            return;
        }

        if (overlayView == null) {
            overlayView = new View(getContext());
            overlayView.setBackgroundColor(color);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = rect.right - rect.left;
            layoutParams.height = rect.bottom - rect.top;
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;
            this.addView(overlayView, layoutParams);
        } else {
            overlayView.setBackgroundColor(color);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
            layoutParams.width = rect.right - rect.left;
            layoutParams.height = rect.bottom - rect.top;
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;
            this.updateViewLayout(overlayView, layoutParams);
        }
    }

    public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A dimension still at -1 means no preview size is known yet, so normal measuring applies.
        if (previewWidth < 0 || previewHeight < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int viewWidth = widthSize;
        int viewHeight = heightSize;
        // Landscape example: a 640x480 preview in a 1920x1080 slot compares 3.0 with 2.25, so the
        // else branch sets width to 1080*640/480 = 1440 and keeps height at 1080.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if ((widthSize * 1.0f) / previewWidth < (heightSize * 1.0f) / previewHeight) {
                viewHeight = widthSize * previewHeight / previewWidth;
            } else {
                viewWidth = heightSize * previewWidth / previewHeight;
            }
        } else {
            // Portrait compares against swapped preview sides. Example: a 640x480 preview in a
            // 1080x1920 slot compares 2.25 with 3.0, so width becomes 1920*480/640 = 1440 and
            // height stays 1920, wider than the 1080 offered.
            if ((widthSize * 1.0f) / previewHeight < (heightSize * 1.0f) / previewWidth) {
                viewWidth = heightSize * previewHeight / previewWidth;
            } else {
                viewHeight = widthSize * previewWidth / previewHeight;
            }
        }

        // EXACTLY specs make the frame take the computed size rather than the size offered by the
        // parent.
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    /**
     * requestLayout makes onMeasure run again with the new ratio; a negative value restores
     * default measuring.
     */
    public void updatePreviewSize(final int width, final int height) {
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }

}
