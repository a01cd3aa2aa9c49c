/*
 * A view that draws count dots centered in a row, with the one at currentPosition drawn in the
 * active color and radius. check and setCount redraw at once. The color, size and gap setters only
 * store their values, which are used on the next draw.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;

/**
 * Dot Indicator.
 */
public class DotIndicator extends View {

	private int activeDotRadius = DensityUtil.dp2px(2.0F);
	private int inactiveDotRadius = DensityUtil.dp2px(2.0F);
	private int dotGap = DensityUtil.dp2px(5.0F);

	private int activeColor = Color.BLACK;
	/**
	 * The default inactive color is read through the application instance, so the field can be set
	 * up before any Context is passed in.
	 */
	private int inactiveColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.black_alpha_20_color);

	private int currentPosition;
	private int count;
	private Paint paint = new Paint();

	public DotIndicator(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void check(int position) {
		this.currentPosition = position;
		postInvalidate();
	}

	public void setCount(int count) {
		this.count = count;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (count <= 0)
			return;

		int width = getWidth();
		int height = getHeight();

		// The row holds count - 1 inactive slots plus one active diameter. For example, count 3,
		// radii 2 px and gap 5 give 2 × (4 + 5) + 4 = 22. In a 100 px view, startX is 39.
		int totalWidth = (count - 1) * (inactiveDotRadius * 2 + dotGap) + (activeDotRadius * 2);
		int startX = (width - totalWidth) / 2;


		for (int i = 0; i < count; i++) {
			boolean isActive = i == currentPosition;
			paint.setColor(isActive ? activeColor : inactiveColor);

			if (isActive) {
				// The active dot's left edge sits where an inactive dot at i would start. With
				// equal radii in the example, the centers are 41, 50 and 59.
				canvas.drawCircle(startX + activeDotRadius + (inactiveDotRadius * 2 + dotGap) * i, height / 2, activeDotRadius, paint);
			} else {
				if (i < currentPosition) {
					canvas.drawCircle(startX + inactiveDotRadius + (inactiveDotRadius * 2 + dotGap) * i, height / 2, inactiveDotRadius, paint);
				} else {
					// Dots after the active one are pushed right by the active diameter instead of
					// an inactive one. This keeps the spacing right when the two radii differ.
					canvas.drawCircle(startX + inactiveDotRadius + (inactiveDotRadius * 2) * (i - 1) + dotGap * i + activeDotRadius * 2, height / 2, inactiveDotRadius, paint);
				}
			}
		}

	}

	public void setColors(int activeColor, int inactiveColor) {
		this.activeColor = activeColor;
		this.inactiveColor = inactiveColor;
	}

	/**
	 * In pixels.
	 */
	public void setDotSizes(int activeDotSize, int inactiveDotSize) {
		// Sizes are diameters halved by integer division, so an odd size of 5 gives a radius of 2.
		this.activeDotRadius = activeDotSize / 2;
		this.inactiveDotRadius = inactiveDotSize / 2;
	}

	/**
	 * In pixels.
	 */
	public void setDotGap(int dotGap) {
		this.dotGap = dotGap;
	}

}
