/*
 * Draws a badge that is either a pill holding short text or, when there is no visible text, a
 * plain filled circle. The constructor reads colors, sizes and an initial unread count from XML
 * attributes. setText, setUnreadNum and hideUnreadNum change the shared text state and request a
 * new layout. onMeasure sizes the view through updateSize and stores width and height in fields
 * that drawBubble reads later, so a measure pass must come before drawing for the shape to match.
 * Counts above 99 show the overflow text, and counts of zero or less give no text at all.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.taobao.qui.R;

/**
 * （气泡）
 * 1.未读数气泡：
 * 使用方式如下：
 * <com.taobao.qui.cell.CeBubble
 * android:id="@+id/main_ind_badge"
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * android:visibility="gone"
 * app:unread_num="1"
 * app:bubble_color="#CE2637"
 * app:text_size="12sp"
 * app:text_color="@color/white"
 * />
 *
 * 2.动态小黑点：
 * 没有文字时只画一个圆点
 *<com.taobao.qui.cell.CeBubble
 * android:id="@+id/id_tab_badge"
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * android:visibility="gone"
 * app:bubble_color="#CE2637"
 * app:bubble_size="8dp" />
 */
public class CeBubble extends View {

    private static final int DEFAULT_BUBBLE_COLOR = Color.parseColor("#FF3333");

    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXT_SIZE_SP = 11;
    private static final int TEXT_PADDING_V_DP = 6;
    private static final int TEXT_PADDING_H_DP = 8;

    /**
     * Largest count shown as digits; any larger count is replaced by OVERFLOW_TEXT, which is this
     * value followed by a plus sign.
     */
    private static final int MAX_UNREAD_NUM = 99;
    private static final String OVERFLOW_TEXT = MAX_UNREAD_NUM + "+";

    private static final int DEFAULT_BUBBLE_SIZE_DP = 8;

    /**
     * 气泡属性
     */
    private Paint bubblePaint;
    private int bubbleSize;
    /**
     * Set only by updateSize during measuring and read by drawBubble; both stay 0 until the first
     * measure.
     */
    private int width;
    private int height;

    /**
     * 文字属性
     */
    private String text;
    private Paint textPaint;
    private Rect textBounds;
    /**
     * Once hideUnreadNum sets this, nothing in this class clears it, so the view stays a plain dot
     * even if new text is set later.
     */
    private boolean unreadHidden;
    private RectF bubbleRect;
    private Context context;

    public CeBubble(Context context) {
        this(context, null);
    }

    public CeBubble(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeBubble(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bubblePaint = new Paint();
        textPaint = new TextPaint();
        textBounds = new Rect();
        bubbleRect = new RectF();

        // init first stores context, which dpToPx and spToPx need, and then configures the paints
        // created just above.
        init(context, attrs);
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 8dp at density 2.75 gives 22.0
        // + 0.5, which truncates to 22.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void drawBubble(final Canvas canvas) {
        if (hasVisibleText()) {
            Path bubblePath = new Path();
            // The pill is two half-circles of diameter height joined by straight edges: the left
            // arc from 90 to 270 degrees, a top line to the right arc, the right arc from 270 back
            // to 90, then a bottom line back. With width 40 and height 20 the arcs sit in x 0–20
            // and 20–40.
            bubbleRect.set(0, 0, height, height);
            bubblePath.addArc(bubbleRect, 90, 180);
            bubblePath.lineTo(width - (height >> 1), 0);
            bubbleRect.set(width - height, 0, width, height);
            bubblePath.addArc(bubbleRect, 270, 180);
            bubblePath.lineTo(height >> 1, height);

            canvas.drawPath(bubblePath, bubblePaint);
            // CENTER alignment centres the text horizontally, and the baseline sits half the
            // vertical padding above the bottom edge; with 6dp at density 2 that is height minus 6
            // px.
            canvas.drawText(text, width >> 1, height - (dpToPx(TEXT_PADDING_V_DP) >> 1), textPaint); // 转成Baseline
        } else {
            // The dot's diameter is bubbleSize, matching the square size updateSize picks for this
            // case.
            canvas.drawCircle(bubbleSize >> 1, bubbleSize >> 1, bubbleSize >> 1, bubblePaint);
        }
    }

    private String formatUnreadNum(long unreadNum) {
        // Zero and negative counts return null, which hasVisibleText treats as no text, so the
        // view falls back to the dot; 5 gives "5", 99 gives "99", 100 gives the overflow text.
        if (unreadNum > 0) {
            return unreadNum <= MAX_UNREAD_NUM ? String.valueOf(unreadNum) : OVERFLOW_TEXT;
        }
        return null;
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CeBubble);
        int bubbleColor = typedArray.getColor(R.styleable.CeBubble_bubble_color, DEFAULT_BUBBLE_COLOR);
        bubbleSize = typedArray.getDimensionPixelSize(R.styleable.CeBubble_bubble_size,
                dpToPx(DEFAULT_BUBBLE_SIZE_DP));
        int unreadNum = typedArray.getInt(R.styleable.CeBubble_unread_num, 0);
        int textColor = typedArray.getColor(R.styleable.CeBubble_text_color, DEFAULT_TEXT_COLOR);
        int textSize = typedArray.getDimensionPixelSize(R.styleable.CeBubble_text_size, spToPx(DEFAULT_TEXT_SIZE_SP));
        typedArray.recycle();

        bubblePaint.setColor(bubbleColor);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setAntiAlias(true);

        text = formatUnreadNum(unreadNum);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void updateSize() {
        if (hasVisibleText()) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            height = textBounds.height() + dpToPx(TEXT_PADDING_V_DP);
            // A single character gets a square box, so the pill becomes a circle; longer text uses
            // the text width plus horizontal padding, e.g. bounds 20×12 px with 16 px and 12 px
            // padding give 36×24.
            if (text.length() == 1) {
                width = height;
            } else {
                width = textBounds.width() + dpToPx(TEXT_PADDING_H_DP);
            }
        } else {
            width = height = bubbleSize;
        }
        // onMeasure calls only this, so the parent's measure specs are ignored and the view always
        // takes its content size.
        setMeasuredDimension(width, height);
    }

    private boolean hasVisibleText() {
        // Null or empty text also counts as hidden and selects the dot.
        return !unreadHidden && text != null && text.length() > 0;
    }

    private int spToPx(float sp) {
        // scaledDensity includes the user's font scale, so the default text size follows the
        // system font setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 隐藏气泡逻辑
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 隐藏未读数
     */
    public void hideUnreadNum() {
        unreadHidden = true;
        // requestLayout rather than invalidate, because switching between dot and pill changes the
        // size, which is computed only in onMeasure.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBubble(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateSize();
    }

    /**
     * 设置气泡文字
     *
     * @param text 气泡文字
     */
    public void setText(String text) {
        // The string is taken as given, with no 99+ capping; only setUnreadNum caps.
        this.text = text;
        requestLayout();
    }

    /**
     * 设置未读数，超过99显示99+
     *
     * @param unreadNum 未读数
     */
    public void setUnreadNum(int unreadNum) {
        this.text = formatUnreadNum(unreadNum);
        requestLayout();
    }

    /**
     * 显示气泡逻辑
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 设置未读数，超过99显示99+
     * @param unreadNum 未读数
     */
    public void setUnreadNum(long unreadNum) {
        this.text = formatUnreadNum(unreadNum);
        requestLayout();
    }
}
