/*
 * Single-line text view that scrolls its text horizontally when the text does not fit. onMeasure
 * sizes the width to the measured text, capped by maxWidth and by the parent's room.
 * updateScrollState turns scrolling on when the text's pixel bounds exceed that width. While
 * scrolling, onDraw draws two copies a gap apart, shifts them left by scrollStep each frame, and
 * reposts itself every 32 ms until updateAnimation(false) stops the loop.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class SimpleMarqueeView extends View {
    private Paint paint;
    private String text;
    private Rect textBounds;
    private float textSize;
    private int viewHeight;
    private int textWidth;
    private boolean scrolling;
    private int gapWidth;
    private float scrollStep = 2;
    private float scrollOffset = 0;
    private boolean animationEnabled = true;

    /**
     * Computed once when the class loads, as the screen width less 96dp.
     */
    private static final int maxWidth = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(96);

    public SimpleMarqueeView(Context context) {
        this(context, null);
    }

    public SimpleMarqueeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SimpleMarqueeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textBounds = new Rect();
        gapWidth = SystemUtils.dp2px(context, 20);
        textSize = SystemUtils.dp2px(context, 12);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);
    }

    /**
     * The bounds feed both vertical centering and the scroll test, so each change to the text,
     * size or typeface refreshes them. Empty text gets an empty Rect.
     */
    private void updateTextBounds() {
        if (!TextUtils.isEmpty(text)) {
            paint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textBounds = new Rect();
        }
    }

    private void updateScrollState() {
        if (textBounds.width() > textWidth) {
            scrolling = true;
        } else {
            scrolling = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Centers the glyph bounds vertically: viewHeight 60 with a bounds top of -30 and a height
        // of 36 gives (60 - 36) / 2 + 30 = 42 for the baseline.
        float baseY = (viewHeight - textBounds.height()) / 2f - textBounds.top;
        if (scrolling) {
            // when scrolling, draw twice
            float secondX = scrollOffset;
            canvas.drawText(text, 0, text.length(), secondX, baseY, paint);

            float firstX = secondX + textBounds.width() + gapWidth;
            canvas.drawText(text, 0, text.length(), firstX, baseY, paint);

            scrollOffset -= scrollStep;
            // When the first copy has fully left the view, the offset jumps to where the second
            // copy was just drawn, so the loop looks seamless. With width 100 and gap 20, after
            // drawing at -100 and 20 the offset becomes -102, so it resets to 20.
            if (scrollOffset + textBounds.width() < 0) {
                scrollOffset = firstX;
            }

            if (animationEnabled)
                postInvalidateDelayed(32);
        } else {
            //when the text not exceed maxWidth, draw only once
            canvas.drawText(text, 0, text.length(), 0, baseY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width follows the text, capped by maxWidth and by the room the parent gives (a weighted
        // row's share), so a longer text scrolls in that room; the height comes from the parent.
        textWidth = StringUtils.measureTextSafely(paint, text);
        textWidth = Math.min(textWidth, maxWidth);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            textWidth = Math.min(textWidth, MeasureSpec.getSize(widthMeasureSpec));
        }

        viewHeight = getMeasuredHeight();

        updateScrollState();

        setMeasuredDimension(textWidth, viewHeight);
    }

    public void setText(String text) {
        this.text = text;
        scrollOffset = 0;

        updateTextBounds();

        requestLayout();

        // Posting rechecks scrolling after the requested layout, because textWidth is only updated
        // in onMeasure.
        post(this::updateScrollState);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        updateScrollState();
    }

    public void setTextSize(float textSize) {
        //单位为px
        paint.setTextSize(textSize);
        updateTextBounds();
        updateScrollState();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        updateTextBounds();
        updateScrollState();
    }

    /**
     * Turning animation off makes the current frame the last one, since onDraw no longer reposts.
     * Turning it on restarts the loop.
     */
    public void updateAnimation(boolean enabled) {
        this.animationEnabled = enabled;
        if (enabled) {
            postInvalidate();
        }
    }
}
