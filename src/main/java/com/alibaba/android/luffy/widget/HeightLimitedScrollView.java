/*
 * A ScrollView whose height can grow with its content up to a fixed 95 dp and no further.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alibaba.android.luffy.tools.DensityUtil;

/*说明:自定义ScrollView，限制最大高度*/
public class HeightLimitedScrollView extends ScrollView {
    private int maxHeight = DensityUtil.dp2px(95.0F);

    public HeightLimitedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height spec is replaced by AT_MOST maxHeight, so the parent's own
            // height limit plays no part.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
