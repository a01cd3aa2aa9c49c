/*
 * Draws a price as a yen sign followed by an integer part and a fractional part, each with its own
 * paint and text size from styled attributes. setPrice can strip trailing zeros, then stores the
 * text and splits it at the dot into integerPrice and floatPrice. onMeasure measures the three
 * pieces, and onDraw reuses those widths to draw them on one shared baseline. A part that does not
 * fit in a single-line view is shortened with an ellipsis, and a strike-through line can be added.
 */
package com.alibaba.mobileim.kit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.sdk.android.R;

import java.lang.reflect.Method;

/**
 * 显示价格的自定义TextView
 *
 */
public class PriceTextView extends TextView {

    /**
     * Pixel sizes; the defaults 12, 18 and 12 are returned as raw pixels when the attributes are
     * not set.
     */
    private int signSize;
    private int integerSize;
    private int floatSize;

    private Paint signPaint;
    private Paint integerPaint;
    private Paint floatPaint;
    private Paint.FontMetrics fontMetrics;

    private boolean needDeleteLine;
    private boolean showPostfixZero;
    private boolean single_line;
    private boolean needTruncate;

    /**
     * Rounded widths of "..." in the integer and fractional paints, reserved when a part is
     * shortened.
     */
    private int intRemainderWidth;
    private int floatRemainderWidth;

    private TextUtils.TruncateAt truncateAt;

    /**
     * floatPrice keeps the dot, so "12.50" splits into "12" and ".50".
     */
    private String integerPrice = "";
    private String floatPrice = "";
    int integerTextWidth;
    private int textWidth;
    int floatTextWidth;
    int signTextWidth;
    int signTextHeight;
    int integerTextHeight;
    private int textHeight;

    public PriceTextView(Context context) {
        this(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PriceTextView);
        signSize = a.getDimensionPixelSize(R.styleable.PriceTextView_signSize,
                12);
        integerSize = a.getDimensionPixelSize(
                R.styleable.PriceTextView_integerSize, 18);
        floatSize = a.getDimensionPixelSize(
                R.styleable.PriceTextView_floatSize, 12);
        needDeleteLine = a.getBoolean(R.styleable.PriceTextView_needDeleteLine,
                false);
        showPostfixZero = a.getBoolean(
                R.styleable.PriceTextView_showPostfixZero, true); // 默认显示末尾的0
        needTruncate = a.getBoolean(R.styleable.PriceTextView_needTruncate,
                false);
        // The single-line flag and the ellipsize mode are read once here, so later changes to them
        // on this view are not seen by onDraw.
        single_line = isSingleLineByReflect();
        truncateAt = this.getEllipsize();
        signPaint = new Paint();
        signPaint.setAntiAlias(true);
        signPaint.setTextSize(signSize);
        // All three paints take the default colour of the text colour list as it is at
        // construction.
        signPaint.setColor(this.getTextColors().getDefaultColor());
        integerPaint = new Paint();
        integerPaint.setAntiAlias(true);
        integerPaint.setTextSize(integerSize);
        integerPaint.setColor(this.getTextColors().getDefaultColor());
        fontMetrics = integerPaint.getFontMetrics();
        // The integer font's ascent, used by onDraw to centre the shared baseline vertically.
        integerTextHeight = (int) (-fontMetrics.ascent);
        intRemainderWidth = (int) (integerPaint.measureText("...") + 0.5f);
        floatPaint = new Paint();
        floatPaint.setAntiAlias(true);
        floatPaint.setTextSize(floatSize);
        floatPaint.setColor(this.getTextColors().getDefaultColor());
        floatRemainderWidth = (int) (floatPaint.measureText("...") + 0.5f);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int layoutWidth = getMeasuredWidth();
        int layoutHeight = getMeasuredHeight();
        // Adding 0.5 before the int cast rounds these non-negative widths to the nearest pixel.
        signTextWidth = (int) (signPaint.measureText("¥") + 0.5f);
        signTextHeight = (int) (signPaint.getFontMetrics().bottom - signPaint.getFontMetrics().top + 0.5f);
        if (integerPrice != null) {
            integerTextWidth = (int) (integerPaint.measureText(integerPrice) + 0.5f);
        }
        if (floatPrice != null) {
            floatTextWidth = (int) (floatPaint.measureText(floatPrice) + 0.5f);
        }
        // The total text width is also the length used for the strike-through line.
        textWidth = signTextWidth + integerTextWidth + floatTextWidth;
        textHeight = (int) (fontMetrics.bottom - fontMetrics.top + 0.5f);
        int measuredWidth = 0;
        if (needTruncate) {
            measuredWidth = Math.min(layoutWidth, Math.max(layoutWidth, textWidth + getPaddingRight() + getPaddingLeft()));
        } else {
            measuredWidth = Math.max(layoutWidth, textWidth + getPaddingRight() + getPaddingLeft());
        }

        int measuredHeight = Math.max(layoutHeight, textHeight + getPaddingBottom() + getPaddingTop());

        setMeasuredDimension(measuredWidth + signTextWidth, measuredHeight);
    }


    /**
     * 重写文本的绘制方法，对文本进行截取，不直接显示，而在末尾显示省略号（”…“）
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int currentTextX;
        // Example: height 60 and ascent 20 give 60 - 20 = 40 plus the top padding. The sign and
        // both number parts share this baseline.
        int signBaseLine = getHeight() - (getHeight() - integerTextHeight) / 2 + getPaddingTop();
        currentTextX = getPaddingLeft() + 2;
        canvas.drawText("¥", currentTextX, signBaseLine, signPaint); // 绘制符号
        currentTextX += signTextWidth;
        // When the sign plus the integer part overflow, the number of characters kept comes from
        // the average character width. Example: 80 px available, 15 px ellipsis and 100 px for 5
        // digits give (80 - 15) / 20 = 3, which draws "123...". The fractional part is skipped in
        // this branch.
        if (integerTextWidth + signTextWidth > (getWidth() - getPaddingLeft() - getPaddingRight())) {
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - signTextWidth; // 绘制文本的整数区域可以使用的最大宽度
            if (single_line) {
                if (truncateAt != TextUtils.TruncateAt.MIDDLE) {
                    canvas.drawText(integerPrice.substring(0,
                            (availableWidth - intRemainderWidth) / (integerTextWidth / integerPrice.length())) + "...",
                            currentTextX, signBaseLine, integerPaint); // 绘制完成
                } else {
                    // MIDDLE keeps half of the count from each end; a count of 5 keeps 2 leading
                    // and 2 trailing characters around "...".
                    int drawedTextCount = (availableWidth - intRemainderWidth) / (integerTextWidth / integerPrice.length()); // 可绘制的文本的数量
                    canvas.drawText(integerPrice.substring(0, drawedTextCount/2) + "..." +
                            integerPrice.substring(integerPrice.length() - drawedTextCount/2, integerPrice.length()), currentTextX, signBaseLine, integerPaint); // 绘制完成
                }
            }
        } else {
            // 不用截取，正常绘制整数文本
            canvas.drawText(integerPrice, currentTextX, signBaseLine, integerPaint); // 绘制整数
            currentTextX +=integerTextWidth; // x坐标后移
            if (!TextUtils.isEmpty(floatPrice)) {
                // 继续绘制分数文本
                if (floatTextWidth + integerTextWidth + signTextWidth > (getWidth() - getPaddingLeft() - getPaddingRight())) {
                    // The fractional part gets whatever width the sign and the integer part leave,
                    // and it is shortened the same way by average character width.
                    int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - signTextWidth - integerTextWidth; // 绘制文本的分数区域可以使用的最大宽度
                    if (single_line) {
                        if (truncateAt != TextUtils.TruncateAt.MIDDLE) {
                            canvas.drawText(floatPrice.substring(0, (availableWidth - floatRemainderWidth) / (floatTextWidth / floatPrice.length())) + "...", currentTextX, signBaseLine, floatPaint); // 绘制完成
                        } else {
                            int drawedTextCount = (availableWidth - floatRemainderWidth) / (floatTextWidth / floatPrice.length()); // 可绘制的文本的数量
                            canvas.drawText(floatPrice.substring(0, drawedTextCount/2) + "..." +
                                    floatPrice.substring(floatPrice.length() - drawedTextCount/2, floatPrice.length()), currentTextX, signBaseLine, floatPaint); // 绘制完成
                        }
                    }
                } else {
                    canvas.drawText(floatPrice.substring(0, floatPrice.length()), currentTextX, signBaseLine, floatPaint); // 绘制小数
                }
            }
        }

        if (needDeleteLine) {
            int firstXPosition = getPaddingLeft();
            // The strike-through runs from the left padding to 4 px past the total text width, at
            // half the sign height above the bottom, drawn with the sign paint.
            int lastXPosition = 4 + textWidth + firstXPosition;
            int YPosition = getHeight() - signTextHeight / 2;
            canvas.drawLine(firstXPosition, YPosition, lastXPosition, YPosition, signPaint);
        }
    }

    /**
     * 获取当前文本内容中的整数和浮点数内容
     */
    private void getTexts() {
        String priceString = getText().toString();
        int dotIndex = priceString.indexOf('.');
        // Only a dot after the first character splits the text; ".5", with the dot at index 0, is
        // kept whole as the integer part.
        if (dotIndex > 0) {
            integerPrice = priceString.substring(0, dotIndex);
            floatPrice = priceString.substring(dotIndex, priceString.length());
        } else {
            integerPrice = priceString;
            floatPrice = "";
        }
    }

    /**
     * 设置显示价格
     */
    public void setPrice(String price) {
        // Trailing zeros are dropped only after a dot that is not the first character. Trace for
        // "10.00": "10.0", then "10.", then the dot is removed to give "10". Text without a dot,
        // such as "100", is unchanged. Stripping calls indexOf on price, so price must be non-null
        // here.
        if (!showPostfixZero) {
            int indexDot = price.indexOf('.');
            int indexZero = price.lastIndexOf('0');
            while (indexZero == price.length() - 1 && indexZero > indexDot
                    && indexDot > 0) { // 价格小数点之后的最后一位是0则去掉
                price = price.substring(0, indexZero);
                indexZero = price.lastIndexOf('0');
            }
            if (price.endsWith(".")) {
                price = price.substring(0, price.length() - 1);
            }
        }
        setText(price);
        getTexts();
        invalidate();
    }

    /**
     * 以反射方式获取当前View是设置为显示单行
     */
    private boolean isSingleLineByReflect() {
        // If the reflective call fails, the stack trace is printed and the view is treated as
        // single-line.
        boolean res = true;
        try {
            Class baseObj = android.widget.TextView.class;
            Method m = baseObj.getDeclaredMethod("isSingleLine");
            m.setAccessible(true);
            res = (Boolean) m.invoke(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

}
