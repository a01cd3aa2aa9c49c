package com.taobao.qui.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

import com.taobao.qui.R;

/**
 *   （限制高度的scrollview）
 *   可以在布局中通过属性qui_maxHeight来设置其最大高度，如果不设置该属性值，那么其作用与ScrollView无异.
 */
public class CeMaxHeightScrollView extends ScrollView {
    int maxHeight = 0;

    public CeMaxHeightScrollView(Context context) {
        this(context, null);
    }

    /**
     * @param context the context
     * @param attrs   the attrs
     */
    public CeMaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CeMaxHeightScrollView);
        // scrollview最大高度
        maxHeight = (int) a.getDimension(R.styleable.CeMaxHeightScrollView_qui_maxHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 0 or negative means no cap, the same as a plain ScrollView.
        if (maxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int val = MeasureSpec.getSize(heightMeasureSpec);
        Log.i("tt", "maxH: " + maxHeight + ",  measure： " + val);
        // The spec is replaced when the cap is smaller than the offered size or the spec is
        // unspecified. With max 300 and offer 500, or an unspecified spec, it becomes AT_MOST 300.
        // With a bounded offer of 200, or a bounded size of 0, the parent spec is kept.
        int measureSpec = (maxHeight < val
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    /**
     * 设置最大高度
     *
     * @param px 最大高度（px）
     */
    public void setMaxHeight(int px) {
        // Takes effect on the next measure. No layout is requested here.
        maxHeight = px;
    }
}
