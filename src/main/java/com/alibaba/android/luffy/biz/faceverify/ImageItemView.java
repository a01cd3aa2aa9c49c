/*
 * A Fresco drawee view that always measures square: after the normal measure pass its height is
 * forced to its measured width. An optional listener is told the final size on each measure.
 */
package com.alibaba.android.luffy.biz.faceverify;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageItemView extends SimpleDraweeView {

    private OnMeasureListener onMeasureListener;

    public ImageItemView(Context context) {
        this(context, null);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height follows width whatever heightMeasureSpec says, so in a grid with a fixed column
        // width every cell becomes a square of that width.
        setMeasuredDimension(width, width);
        // The listener is called after the size is forced square, so the width and height it
        // receives are equal.
        if (onMeasureListener != null) {
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }
}
