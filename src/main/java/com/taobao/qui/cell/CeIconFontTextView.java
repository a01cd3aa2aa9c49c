/*
 * A TextView that renders its text with an icon font loaded from the app's assets, shared by all
 * instances through a lazily created static typeface. The font is applied when the view is
 * attached to a window and cleared on detach. Each background setter instead puts the image in the
 * left compound drawable slot and clears the text.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * （图标）
 * 使用assets中iconfont/iconfont.ttf字体显示图标
 */
public class CeIconFontTextView extends TextView {
    private Context context;

    private static Typeface iconTypeface;

    private static final String TAG = "CeIconFontTextView";

    public CeIconFontTextView(Context context) {
        this(context, null);
    }

    public CeIconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeIconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public Typeface getTypeface() {
        if (iconTypeface == null) {
            try {
                // If loading throws, the field stays null, getTypeface returns null, and the next
                // call tries to load again.
                iconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "iconfont/iconfont.ttf");
            } catch (Exception e) {
                // 字体加载失败时返回null
            }
        }
        return iconTypeface;
    }

    @Override
    protected void onAttachedToWindow() {
        // The icon font is set before the superclass attach work; font padding is then turned off
        // so glyphs get no extra space above and below.
        setTypeface(getTypeface());
        super.onAttachedToWindow();
        super.setIncludeFontPadding(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only this view's typeface is reset; the cached static typeface is kept for later
        // attaches.
        setTypeface(null);
        super.onDetachedFromWindow();
    }

    /**
     * 以下代码把背景改为左侧图标，并清空文字
     */
    @Override
    public void setBackground(Drawable background) {
        setText(null);
        // setCompoundDrawables draws the drawable at the bounds it already has, while the resource
        // version below sets bounds from the drawable's intrinsic size.
        setCompoundDrawables(background, null, null, null);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        setText(null);
        setCompoundDrawables(background, null, null, null);
    }

    @Override
    public void setBackgroundResource(int resid) {
        setText(null);
        setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
    }
}
