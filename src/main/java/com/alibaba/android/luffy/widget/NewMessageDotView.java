/*
 * A view that draws a filled circle with an outline, sized from the view's width and centered in
 * its bounds.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;

public class NewMessageDotView extends View {

	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();
	private static final int defaultStrokeWidth = DensityUtil.dp2px(1.0F);
	/**
	 * A paint stroke is centered on its path, so pulling the radius in by the stroke width keeps
	 * the outline inside the view.
	 */
	private int strokeWidth = defaultStrokeWidth;
	private int viewWidth;
	private int viewHeight;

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
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}

	/**
	 * The fill is drawn first so that the outline sits on top. For a 20 px wide view with a 3 px
	 * stroke, both circles have radius 7.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//draw background
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - strokeWidth, fillPaint);

		//draw stroke
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - strokeWidth, strokePaint);
	}
}
