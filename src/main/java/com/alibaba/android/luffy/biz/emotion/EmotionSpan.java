/*
 * An inline image span that loads its drawable resource lazily and scales it to a square of the
 * size given at construction.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmotionSpan extends DynamicDrawableSpan {
    private Drawable mDrawable;
    private final Context mContext;
    private final int mResourceId;
    private final int mSize;

    public EmotionSpan(Context ctx, int resourceId, int size) {
        this.mContext = ctx;
        this.mResourceId = resourceId;
        this.mSize = size;
    }

    /**
     * The drawable is loaded and sized mSize by mSize on the first call, then cached. Any
     * exception leaves it null, so null is returned and the next call tries again.
     */
    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            try {
                Resources res = mContext.getResources();
                mDrawable = res.getDrawable(mResourceId);
                mDrawable.setBounds(0, 0, mSize, mSize);
            }
            catch (Exception e) {
            }
        }

        return mDrawable;
    }
}
