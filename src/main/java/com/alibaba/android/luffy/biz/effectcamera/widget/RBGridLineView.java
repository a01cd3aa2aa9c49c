/*
 * Draws two vertical and two horizontal lines that split the view into thirds each way, but only
 * after setGridLineDrawState(true). onSizeChanged records the size, and onDraw spaces the lines
 * from it on each pass.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

public class RBGridLineView extends View {
    private Paint paint = null;
    /**
     * With n lines per direction the view splits into n + 1 bands, which is why onDraw divides by
     * the count plus one.
     */
    private static final int verticalLineCount = 2;
    private static final int horizontalLineCount = 2;
    private int viewHeight;
    private int viewWidth;
    private boolean drawEnabled = false;

    public RBGridLineView(Context context) {
        this(context, null);
    }

    public RBGridLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RBGridLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(Color.parseColor("#80FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(SystemUtils.dp2pxFloat(RBApplication.getInstance(), 0.3f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!drawEnabled){
            return;
        }
        // A width of 1080 gives hGrap 360, so lines fall at x = 360 and x = 720. Integer division
        // leaves any remainder in the last band.
        int hGrap = viewWidth/(verticalLineCount+1);
        int vGrap = viewHeight/(horizontalLineCount+1);
        for(int i = 1; i<=verticalLineCount; i++){
            float x = i*hGrap;
            canvas.drawLine(x, 0, x, viewHeight, paint);
        }
        for(int i = 1; i<=horizontalLineCount; i++){
            float y = i*vGrap;
            canvas.drawLine(0, y, viewWidth, y, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is taken here rather than in onMeasure, so it matches the final laid-out
        // bounds.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * A redraw is needed because onDraw checks drawEnabled on each pass.
     */
    public void setGridLineDrawState(boolean state){
        drawEnabled = state;
        invalidate();
    }
}
