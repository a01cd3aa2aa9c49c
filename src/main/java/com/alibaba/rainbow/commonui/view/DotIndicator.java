/*
 * Draws a horizontally centered row of count dots, with the dot at selectedIndex drawn in the
 * selected color and radius. check and setCount trigger a redraw. The color, gap and size setters
 * only store values that the next draw uses. Every dot sits on the vertical center.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.rainbow.commonui.DisplayUtils;

public class DotIndicator extends View {

    private int selectedRadius = DisplayUtils.dp2px(2f);
    private int unselectedRadius = DisplayUtils.dp2px(2f);
    private int dotGap = DisplayUtils.dp2px(5f);
    private int selectedColor = Color.BLACK;
    /**
     * ARGB color: black with alpha 0x33.
     */
    private int unselectedColor = 0x33000000;
    private int selectedIndex;
    private int count;
    private Paint paint;

    public DotIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void check(int selected) {
        this.selectedIndex = selected;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setCount has been given a positive value.
        if (count <= 0) {
            return;
        }
        float parentWidth = getWidth();
        float parentHeight = getHeight();
        // The row width is one selected diameter plus count-1 unselected diameters and count-1
        // gaps. With radii 2 and 2, a gap of 5 and 4 dots that is 4 + 12 + 15 = 31 px, and xPos is
        // the left edge that centers it.
        float childWidth = (selectedRadius << 1) + (unselectedRadius << 1) * (count - 1) + dotGap * (count - 1);
        float xPos = (parentWidth - childWidth) / 2;
        for (int i = 0; i < count; i++) {
            boolean select = i == selectedIndex;
            paint.setColor(select ? selectedColor : unselectedColor);
            if (select) {
                // The selected dot has only unselected dots before it, so its center steps by
                // unselected diameters plus gaps and then adds its own radius.
                canvas.drawCircle(xPos + selectedRadius + i * ((unselectedRadius << 1) + dotGap), parentHeight / 2, selectedRadius, paint);
            } else {
                // Dots left of the selection have only unselected dots before them, so their
                // centers step by one unselected diameter plus a gap.
                if (i < selectedIndex) {
                    canvas.drawCircle(xPos + unselectedRadius + i * ((unselectedRadius << 1) + dotGap),
                            parentHeight / 2, unselectedRadius, paint);
                } else {
                    // Dots right of the selection have i-1 unselected dots and one selected dot
                    // before them. With equal radii r this reduces to the same center, xPos + r +
                    // i*(2r + gap), as the other branches.
                    canvas.drawCircle(xPos + unselectedRadius + (unselectedRadius << 1) * (i - 1) + dotGap * i + (selectedRadius << 1),
                            parentHeight / 2, unselectedRadius, paint);
                }
            }
        }
    }

    public void setColors(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    public void setCount(int count) {
        this.count = count;
        postInvalidate();
    }

    public void setDotGap(int dotGap) {
        this.dotGap = dotGap;
    }

    /**
     * Both arguments are diameters. Odd values lose a pixel because the radius is halved with
     * integer division, so 5 gives radius 2.
     */
    public void setDotSizes(int selectedSize, int unselectedSize) {
        this.selectedRadius = selectedSize / 2;
        this.unselectedRadius = unselectedSize / 2;
    }
}
