/*
 * Progress drawable that paints a filled pie centered in its bounds: a full background disc, then
 * a wedge in the foreground color sweeping clockwise from twelve o'clock in proportion to the
 * level. Level changes arrive through onLevelChange, which keeps the level for draw, fires
 * LevelDrawable's callbacks and redraws. The color, padding and bar-width setters redraw only when
 * the value actually changes.
 */
package com.alibaba.android.luffy.widget.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;
import androidx.core.content.ContextCompat;

public class RingProgressDrawable extends LevelDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.common_divider_color);
    private int color = Color.WHITE;
    /**
     * In pixels, reported equally on all four sides by getPadding.
     */
    private int padding = 10;
    private int barWidth = DisplayUtils.dp2px(4);
    /**
     * Disc radius, so the pie is 30 dp across whatever the bounds size.
     */
    private int radius = DisplayUtils.dp2px(15);

    private int level = 0;

    private boolean hideWhenZero = false;

    public RingProgressDrawable() {
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(barWidth);
    }

    private void drawRing(Canvas canvas, float progress, int color) {
        final Rect bounds = getBounds();

        paint.setColor(color);

        // Square of side 2 * radius centered on the midpoints of the bounds' width and height.
        RectF rectF = new RectF(bounds.width() / 2f - radius, bounds.height() / 2f - radius,
                bounds.width() / 2f - radius + radius * 2, bounds.height() / 2f - radius + radius * 2);

        canvas.save();
        // Rotating by -90 degrees about the center moves drawArc's zero angle from three o'clock
        // to twelve o'clock.
        canvas.rotate(-90, bounds.width() / 2f, bounds.height() / 2f);
        // Sweep is progress scaled to degrees: level 2500 gives 2500 / 10000 * 360 = 90, a quarter
        // wedge; useCenter true makes it a filled pie.
        canvas.drawArc(rectF, 0, progress / MAX_LEVEL * 360, true, paint);
        canvas.restore();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (hideWhenZero && (level == 0)) {
            return;
        }
        // A finished level draws nothing, so the indicator disappears on completion.
        if (level == MAX_LEVEL)
            return;

        // Background first, so the foreground wedge paints on top of it.
        drawRing(canvas, MAX_LEVEL, backgroundColor);
        drawRing(canvas, level, color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getColor() {
        return color;
    }

    public boolean getHideWhenZero() {
        return hideWhenZero;
    }

    @Override
    public int getOpacity() {
        // Reads the alpha byte of the paint's current color, which is whichever color drawRing set
        // last.
        final int solidAlpha = paint.getColor() >>> 24;
        if (solidAlpha == 0xFF) {
            return PixelFormat.OPAQUE;
        } else if (solidAlpha == 0) {
            return PixelFormat.TRANSPARENT;
        } else {
            return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(this.padding, this.padding, this.padding, this.padding);
        // True only for nonzero padding, following Drawable's contract that the result says
        // whether any padding exists.
        return this.padding != 0;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Calls up first so LevelDrawable's callbacks fire, then returns true because the
        // appearance changed.
        super.onLevelChange(level);

        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setBackgroundColor(int backgroundColor) {
        if (this.backgroundColor != backgroundColor) {
            this.backgroundColor = backgroundColor;
            invalidateSelf();
        }
    }

    public void setBarWidth(int barWidth) {
        if (this.barWidth != barWidth) {
            this.barWidth = barWidth;
            invalidateSelf();
        }
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setHideWhenZero(boolean hideWhenZero) {
        // Does not invalidate, so the change shows only on the next draw.
        this.hideWhenZero = hideWhenZero;
    }

    public void setPadding(int padding) {
        if (this.padding != padding) {
            this.padding = padding;
            invalidateSelf();
        }
    }
}
