/*
 * Draws a horizontally centered row of filled dots, one per page, with the dot at the current
 * position in the selected color. Callers set the count and position, and each setter triggers a
 * redraw. onDraw relies on the size cached by onSizeChanged.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;

public class PagerIndicator extends View {

    private static final float DEFAULT_DOT_RADIUS = 3;

    private final int dotSpacing;

    private int selectedColor;
    private int unselectedColor;
    private int dotRadius;

    private int count;
    private int currentPosition;

    private Paint paint = new Paint();
    /**
     * Stays zero until the first onSizeChanged call.
     */
    private int width;
    private int height;

    public PagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        selectedColor = context.getResources().getColor(R.color.button_background);
        unselectedColor = context.getResources().getColor(R.color.divider_color);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        dotRadius = DensityUtil.dp2px(DEFAULT_DOT_RADIUS);
        // The gap between dots is three radii; for example, a 6px radius gives an 18px gap.
        dotSpacing = dotRadius * 3;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // dots are laid out horizontally and centered in the view
        int totalWidth = 2 * dotRadius * count + dotSpacing * (count - 1);
        // Example: a count of 3 with radius 6 and gap 18 gives a total of 36 + 36 = 72, so a width
        // of 200 starts at x = 64.
        int x = (width - totalWidth) / 2;
        for (int i = 0; i < count; i++) {
            // A position outside 0..count-1 leaves every dot unselected.
            paint.setColor(i == currentPosition ? selectedColor : unselectedColor);
            canvas.drawCircle(x + dotRadius, height / 2, dotRadius, paint);
            x += (dotRadius * 2 + dotSpacing);
        }
    }

    /**
     * call to set the number of dots to display
     */
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    /**
     * update the position of current dot
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }
}
