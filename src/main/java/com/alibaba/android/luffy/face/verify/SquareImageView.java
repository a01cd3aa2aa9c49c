/*
 * A Fresco drawee view that forces its height to equal its measured width and can report the final
 * size to a listener after each measure pass.
 */
package com.alibaba.android.luffy.face.verify;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class SquareImageView extends SimpleDraweeView {

    public interface OnMeasureSizeListener {
        void onMeasureSize(int width, int height);
    }

    private OnMeasureSizeListener onMeasureListener;

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The width comes from the parent's spec via super.onMeasure and the height result is
        // overridden, so 300 wide gives 300x300.
        setMeasuredDimension(width, width);
        if (onMeasureListener != null) {
            // This runs on every measure pass, so the listener can fire several times per layout.
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setOnMeasureListener(OnMeasureSizeListener listener) {
        this.onMeasureListener = listener;
    }
}
