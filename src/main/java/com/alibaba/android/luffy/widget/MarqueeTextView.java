/*
 * TextView that scrolls its single line as a marquee forever without real focus, because isFocused
 * returns the forceFocus flag, true by default. isCover reports whether the view is not fully
 * visible on screen.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    private boolean forceFocus = true;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMarquee();
    }

    private void initMarquee() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setFocusableInTouchMode(true);
    }

    public boolean isCover() {
        Rect rect = new Rect();
        boolean getGlobal = getGlobalVisibleRect(rect);

        // True when no part is visible, or when the visible rect is narrower or shorter than the
        // measured size, such as when clipped by a parent or the screen edge.
        return !(getGlobal && rect.width() >= getMeasuredWidth() && rect.height() >= getMeasuredHeight());
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only while focused or selected, so this keeps it scrolling;
        // setForcus(false) stops it.
        return forceFocus;
    }

    /**
     * 强制获取焦点
     */
    public void setForcus(boolean forusBoolean) {
        forceFocus = forusBoolean;
    }
}
