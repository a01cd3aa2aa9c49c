package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An image view of the reply bar that can also draw an icon-font glyph, and that switches
 * between two pictures when it is checked or not.
 */
public class WXIconFontView extends WXNetworkImageView {

    private boolean mChecked;
    private int mCheckedResId;
    private int mUnCheckedResId;
    private String mText;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WXIconFontView(Context context) {
        super(context);
        init();
    }

    public WXIconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WXIconFontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(0xff666666);
    }

    /** The pictures for the checked and the unchecked state; shows the current state's one. */
    public void initResId(int checkedResId, int unCheckedResId) {
        mCheckedResId = checkedResId;
        mUnCheckedResId = unCheckedResId;
        updateImage();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        updateImage();
    }

    /** Draws the icon-font glyph of this string resource in place of a picture. */
    public void setText(int resId) {
        mText = getResources().getString(resId);
        invalidate();
    }

    private void updateImage() {
        int resId = mChecked ? mCheckedResId : mUnCheckedResId;
        if (resId != 0) {
            setImageResource(resId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mText)) {
            float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mText, getWidth() / 2f, y, mTextPaint);
        }
    }
}
