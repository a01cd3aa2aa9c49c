/*
 * Draws a translucent overlay with a clear circular hole and optional bold white text centered on
 * the hole. Six styleable attributes (read by index) set the color, padding, radius, center and
 * border. setupShade fills in any non-positive radius or center and allocates an offscreen bitmap
 * the size of the view. onSizeChanged and setCircleParameter both run setupShade. onDraw
 * composites the hole through that bitmap, so it depends on a positive size having been set first.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class CircleShadeFrameLayout extends View {
    private Bitmap shadeBitmap;
    private Canvas shadeCanvas;
    private int shadeColor;
    private float radius, centerX, centerY;
    private Paint circlePaint;
    private int borderWidth, padding;
    private Context context;
    private Paint textPaint = new TextPaint();
    private String brief = null;


    public CircleShadeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(DisplayUtils.dp2px(80));
        textPaint.setAntiAlias(true);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleShadeFrameLayout);
        // Styleable indices used: 0 shade color, 1 padding, 2 radius, 3 centerX, 4 centerY, 5
        // border width; missing values default to 0, and white for the color.
        borderWidth = array.getDimensionPixelSize(5, 0);
        padding = array.getDimensionPixelSize(1, 0);
        shadeColor = array.getColor(0, Color.WHITE);
        radius = (float)array.getDimensionPixelSize(2,0);
        centerX = (float) array.getDimensionPixelSize(3,0);
        centerY = (float) array.getDimensionPixelSize(4,0);
    }

    /**
     * Does nothing for a zero or negative size, so the previous bitmap, if any, stays in use.
     */
    private void setupShade(int width, int height) {
        if (width <= 0 || height <= 0) return;
        setWillNotDraw(false);
        // Defaults apply only while a value is ≤ 0. Once filled, a value sticks through later
        // resizes. Example: width 1000 and padding 100 give radius (1000−200)/2 = 400. They also
        // give centerX 500, and with border 10, centerY 410, so the circle touches the top after
        // the border.
        if (radius <= 0){
            radius = (width - 2 * padding) / 2;
        }
        if (centerX <= 0){
            centerX = width / 2;
        }
        if (centerY <= 0){
            centerY = (radius + borderWidth);
        }
        // 未设置遮罩颜色时使用半透明黑色
        shadeColor = shadeColor == Color.WHITE ? Color.parseColor("#80000000") : shadeColor;
        shadeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shadeCanvas = new Canvas(shadeBitmap);
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        // CLEAR mode makes the circle erase the shade pixels in the offscreen bitmap instead of
        // painting over them, which is why an offscreen canvas is used rather than drawing on the
        // view's canvas directly.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public int[] getCircleShadeLocation(){
        return new int[]{(int)centerX, (int)centerY};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame clears the bitmap, fills it with the shade color and punches the hole. The
        // text is then centered horizontally on centerX, with its baseline half a text size below
        // centerY.
        shadeBitmap.eraseColor(Color.TRANSPARENT);
        shadeCanvas.drawColor(shadeColor);
        shadeCanvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.drawBitmap(shadeBitmap, 0, 0, null);
        if (!TextUtils.isEmpty(brief)){
            float width = StringUtils.measureTextSafely(textPaint, brief);
            canvas.drawText(brief, centerX - width / 2, centerY + textPaint.getTextSize() / 2, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupShade(w, h);
        invalidate();
    }

    /**
     * Accepts any object and shows its toString; null hides the text. postInvalidate allows calls
     * from a non-UI thread.
     */
    public void setBrief(Object object) {
        this.brief = object == null ? null : object.toString();
        postInvalidate();
    }

    /**
     * Overrides the circle geometry, then rebuilds the bitmap. Passing ≤ 0 for radius or center
     * re-derives that value from the size, as in setupShade.
     */
    public void setCircleParameter(int width, int height, float radius, float centerX, float centerY){
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        setupShade(width, height);
        invalidate();
    }
}
