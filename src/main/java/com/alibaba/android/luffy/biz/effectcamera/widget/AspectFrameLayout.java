package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * Layout with a fixed aspect ratio, set by {@link #setAspectRatio(double)}.
 */
public class AspectFrameLayout extends FrameLayout {
    private static final String TAG = "AspectFrameLayout";

    public static final int MEASURE_TYPE_WIDTH = 1;

    public static final int MEASURE_TYPE_ASPECT = 2;

    /**
     * -1 means no ratio is set. Every sizing path needs a positive ratio, so until one is set the
     * parent's specs pass through unchanged.
     */
    private double aspectRatio = -1;

    /**
     * Only MEASURE_TYPE_ASPECT and MEASURE_TYPE_WIDTH change the specs. Any other value measures
     * with the parent's specs as given.
     */
    private int measureType = MEASURE_TYPE_ASPECT;

    private int widthSpec;

    private int heightSpec;

    private OnMeasureEndListener mMeasureCallback = null;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Updates the MeasureSpecs we received from our parent to adjust our size to match the
     * aspect ratio.
     * <p>
     * We subtract padding from the content size, which leaves a rectangle for our contents.
     * One dimension of it is reduced to maintain the aspect ratio, and the padding is then
     * added back in.
     *
     * @param widthMeasureSpec  widthMeasureSpec received from parent
     * @param heightMeasureSpec heightMeasureSpec received from parent
     */
    private void applyAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int paddingWidth = getPaddingLeft() + getPaddingRight();
            int paddingHeight = getPaddingTop() + getPaddingBottom();

            // We always take padding off our own dimensions.
            width -= paddingWidth;
            height -= paddingHeight;

            int newWidth = width;
            int newHeight = height;

            // For this current size, figure out if our aspect ratio matches the target.
            double viewAspectRatio = (double) width / height;
            // Example: a target of 0.75 on 1080x1920 content gives a view ratio of 0.5625 and a
            // difference of about +0.33, so the height becomes 1080 / 0.75 = 1440.
            double aspectDifference = aspectRatio / viewAspectRatio - 1;

            // Within 1% the parent's specs are kept as they are, modes included. Only the else
            // branch forces EXACTLY.
            if (Math.abs(aspectDifference) < 0.01) {
                // We're very close to the correct aspect ratio; accept the size provided.
                Log.d(TAG, "aspect ratio is good (target=" + aspectRatio +
                        ", view=" + width + "x" + height + ")");
            } else {
                if (aspectDifference > 0) {
                    // limited by narrow width; reduce height
                    newHeight = (int) (width / aspectRatio);
                } else {
                    // limited by short height; restrict width
                    newWidth = (int) (height * aspectRatio);
                }
                Log.d(TAG, "new size=" + newWidth + "x" + newHeight + " + padding " +
                        paddingWidth + "x" + paddingHeight);

                // Re-add padding here, on our x/y axis.
                newWidth += paddingWidth;
                newHeight += paddingHeight;

                widthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * The content height is kept and the width becomes height * ratio. The parent's width is never
     * consulted, so the result can be wider than the parent.
     */
    private void measureByHeight(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int paddingWidth = getPaddingLeft() + getPaddingRight();
            int paddingHeight = getPaddingTop() + getPaddingBottom();

            // We always take padding off our own dimensions.
            height -= paddingHeight;

            int newWidth = (int) (height * aspectRatio);
            int newHeight = height;
            widthSpec = MeasureSpec.makeMeasureSpec(newWidth + paddingWidth, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(newHeight + paddingHeight, MeasureSpec.EXACTLY);
        }
    }

    /**
     * The content width is kept and the height becomes width / ratio, so the result can be taller
     * than the parent.
     */
    private void measureByWidth(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int paddingWidth = getPaddingLeft() + getPaddingRight();
            int paddingHeight = getPaddingTop() + getPaddingBottom();

            // We always take padding off our own dimensions.
            width -= paddingWidth;

            int newWidth = width;
            int newHeight = (int) (width / aspectRatio);
            widthSpec = MeasureSpec.makeMeasureSpec(newWidth + paddingWidth, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(newHeight + paddingHeight, MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.d(TAG, this + "onMeasure target=" + aspectRatio +
                " width=[" + MeasureSpec.toString(widthMeasureSpec) +
                "] height=[" + MeasureSpec.toString(heightMeasureSpec) + "], mMeasureType " + measureType);

        // Start from the parent's specs so every path that leaves them alone (no ratio, another
        // measure type, a close match) still measures normally.
        this.widthSpec = widthMeasureSpec;
        this.heightSpec = heightMeasureSpec;
        if (measureType == MEASURE_TYPE_ASPECT) {
            applyAspectRatio(widthMeasureSpec, heightMeasureSpec);
        } else if (measureType == MEASURE_TYPE_WIDTH) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Keeps the dimension that makes the other one reach or pass the parent, so the view
            // covers the parent instead of fitting inside it, padding aside. Example: with a
            // 1080x1920 parent and ratio 0.75, 1920 is not below 1440, so the height stays and the
            // width becomes 1440. Without a positive ratio neither helper changes anything.
            if (height < (int) (width / aspectRatio)) {
                measureByWidth(widthMeasureSpec, heightMeasureSpec);
            } else {
                measureByHeight(widthMeasureSpec, heightMeasureSpec);
            }
        }
        // The listener gets the sizes from the chosen specs before super.onMeasure runs, not the
        // final measured size. For AT_MOST specs left unchanged, this size is only the upper
        // bound.
        if (mMeasureCallback != null) {
            mMeasureCallback.onMeasureEnd(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
        }
        // Once we've figured out where we want to be, we can invoke our superclass.
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Sets the desired aspect ratio.  Value is width / height.
     */
    public void setAspectRatio(double aspectRatio) {
        // Zero is accepted and, like the initial -1, turns off all ratio adjustment.
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "Setting aspect ratio to " + aspectRatio + " (was " + this.aspectRatio + ")");
        // An equal value skips requestLayout.
        if (this.aspectRatio != aspectRatio) {
            // Change our aspect ratio.
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setMeasureCallback(OnMeasureEndListener measureCallback) {
        this.mMeasureCallback = measureCallback;
    }

    /**
     * This does not request a layout, so the new type applies from the next measure pass.
     */
    public void setMeasureType(int measureType) {
        this.measureType = measureType;
        LogUtils.i(TAG, "setMeasureType " + this + ", type " + measureType);
    }

    public interface OnMeasureEndListener {
        void onMeasureEnd(int measuredWidth, int measuredHeight);
    }
}
