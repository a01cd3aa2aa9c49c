/*
 * Supplies a span that draws an emoji drawable, loaded from a resource id, as a square of the
 * given size. The drawable is loaded on the first request and reused afterwards.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmotionDrawableSpan extends DynamicDrawableSpan{
    private final Context context;
    private final int resId;
    private Drawable drawable;
    private final int size;

    public EmotionDrawableSpan(Context context, int resId, int size) {
        this.context = context;
        this.resId = resId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        // If loading fails the field stays null, so null is returned and the next call tries the
        // resource again.
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
            } catch (Exception e) {
            }
        }
        return drawable;
    }
}
