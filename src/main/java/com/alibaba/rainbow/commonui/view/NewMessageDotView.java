/*
 * Draws a filled dot with an outline ring, each in its own resource color, centered in the view.
 * The size saved in onSizeChanged gives onDraw its center and radius.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.R;

public class NewMessageDotView extends View {

    private static final int defaultStrokeWidth = DisplayUtils.dp2px(1f);
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private int strokeWidth = defaultStrokeWidth;
    private int width, height;

    public NewMessageDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.message_remind_bg_color));
        fillPaint.setAntiAlias(true);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.face_comment_avatar_stroke_color));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius depends on width only and sits one stroke width inside the edge. The stroke
        // straddles that radius, so with a 12 px width and a 2 px stroke the radius is 4, the ring
        // spans 3 to 5 px from the center and a 1 px margin is left.
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - strokeWidth, fillPaint);
        // Drawn after the fill so the ring covers the fill's edge.
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - strokeWidth, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }
}
