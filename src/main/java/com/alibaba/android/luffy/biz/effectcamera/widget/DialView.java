/*
 * A horizontal dial of 41 ticks that the user drags left or right; the tick drawn every 10 dp
 * stays in place and the drag moves all ticks by moveOffset. The offset stays within ±maxOffset,
 * which is 20 tick spacings, and snaps to 0 inside half a spacing of the centre. Each move reports
 * moveOffset / maxOffset, in -1 to 1, to the DialChangeListener. The tick positions and maxOffset
 * are rebuilt on each measure. Ticks fade out within fadeDistance of either edge, and a fixed
 * full-height line marks the centre.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class DialView extends View {

    private final String TAG = "DialView";

    /**
     * Ticks on both sides together; the centre tick makes 41 in all.
     */
    private final int maxTicks = 40;
    private final int tickSpacing;

    private int viewWidth;
    private int viewHeight;
    private int centerY;

    private int strokeWidth;
    private float fadeDistance;
    private float dotRadius;
    private float touchStartX;

    private int tickInterval;
    /**
     * Unshifted tick x values, from left to right; index 20 is the centre tick.
     */
    private Integer[] tickPositions;
    /**
     * Current drag shift in pixels, positive to the right; lastMoveOffset is its value when the
     * finger went down.
     */
    private int moveOffset;
    private int lastMoveOffset;
    private int maxOffset;

    private Paint tickPaint;
    private DialChangeListener listener;

    public interface DialChangeListener {
        void onDialChanged(float delta);
    }

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickSpacing = SystemUtils.dp2px(context, 10);
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.white));
        strokeWidth = SystemUtils.dp2px(RBApplication.getInstance(), 1);
        tickPaint.setStrokeWidth(strokeWidth);
        fadeDistance = SystemUtils.dp2pxFloat(RBApplication.getInstance(), 20);
        dotRadius = SystemUtils.dp2pxFloat(RBApplication.getInstance(), 3) / 2;
    }

    private Integer[] buildTicks() {
        List<Integer> list = new ArrayList<>();
        // Example: width 1080, stroke 3, spacing 30 gives a centre of 538, ticks from -62 to 1138,
        // and maxOffset 600.
        int or = (viewWidth - strokeWidth) / 2;
        list.add(or);
        // maxTicks / 2 ticks on each side of the centre tick
        for (int i = 1; ; i++) {
            // x - tickSpace * i, put into first
            list.add(0, or - i * tickSpacing);
            // x + tickSpace * i, put into last
            list.add(or + i * tickSpacing);
            // The check is after both adds, so i = 20 still adds its pair and the list ends with
            // 20 ticks on each side.
            if (i >= maxTicks / 2) { break; }
        }
        LogUtils.i(TAG, "or " + or + ", list " + list.get(0));
        // The distance from the centre to the leftmost tick, which is 20 × tickSpacing; this is
        // the furthest the dial can be dragged.
        maxOffset = or - list.get(0);
        return list.toArray(new Integer[list.size()]);
    }

    /**
     * Alpha rises linearly over fadeDistance at each edge and is 0 outside the view; with a 60 px
     * fade, x = 30 gives 127.
     */
    private int alphaAt(int x) {
        int alpha;
        if (x > viewWidth || x < 0) { alpha = 0; }
        else if (x < fadeDistance) {
            alpha = (int) (255 * x / fadeDistance);
        } else if (x > (viewWidth - fadeDistance)) {
            alpha = (int) (255 * (viewWidth - x) / fadeDistance);
        } else {
            alpha = 255;
        }
        return alpha;
    }

    /**
     * The dial value in -1 to 1, the same value the listener receives on each move.
     */
    public float getCurrentDial() {
        return moveOffset / (float) maxOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tickPositions == null || tickPositions.length == 0) { return; }
        for (int i = 0; i < tickPositions.length; i++) {
            int x = tickPositions[i];
            // Handle Move Offset
            x += moveOffset;

            // Set color and draw
            if (i % 10 == 0) {
                tickPaint.setColor(0xffffffff);
            } else {
                tickPaint.setColor(0xffb3b3b3);
            }
            // This must come after setColor, because setColor also replaces the alpha with the
            // colour's own alpha.
            int alpha = alphaAt(x);
            tickPaint.setAlpha(alpha);
            LogUtils.i(TAG, "i " + i + ", x " + x  + ", alpha " + alpha);
            // Ticks run from the vertical middle to the bottom edge.
            canvas.drawLine(x, centerY, x, viewHeight, tickPaint);

            if (i == 20) {
                // The dot above the centre tick moves with it, so it shows how far the dial has
                // turned from the fixed centre line.
                canvas.drawCircle(x, dotRadius, dotRadius, tickPaint);
            }
        }
        int midX = (viewWidth - strokeWidth) / 2;
        // Draw center line
        tickPaint.setAlpha(255);
        canvas.drawLine(midX, 0, midX, viewHeight, tickPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerY = viewHeight / 2;
        tickInterval = viewWidth / tickSpacing;
        // This also resets maxOffset, so the offset limit follows the view's current size.
        tickPositions = buildTicks();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMoveOffset = moveOffset;
                // Screen coordinates, so the distance does not depend on where the view sits on
                // screen.
                touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchStartX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                // The drag distance is truncated to whole pixels.
                int distance = (int) (rawX - touchStartX);
                moveOffset = lastMoveOffset + distance;
                LogUtils.i(TAG, "mMoveDistance " + moveOffset + ", " + maxOffset);
                if (moveOffset > maxOffset) {
                    moveOffset = maxOffset;
                } else if (moveOffset < -maxOffset) {
                    moveOffset = -maxOffset;
                } else if (moveOffset > 0 && moveOffset < tickSpacing / 2) {
                    // Snap back to the centre
                    if (distance < 0) { touchStartX += moveOffset; }
                    moveOffset = 0;
                } else if (moveOffset < 0 && moveOffset > -tickSpacing / 2) {
                    if (distance > 0) { touchStartX += moveOffset; }
                    moveOffset = 0;
                }
                // Called on every move, including moves that are clamped or snapped.
                if (listener != null) { listener.onDialChanged(moveOffset / (float) maxOffset); }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * The listener is not notified, so a caller that needs the dial value 0 must handle that
     * itself.
     */
    public void reset() {
        moveOffset = 0;
        lastMoveOffset = 0;
        invalidate();
    }

    public void setDialChangeListener(DialChangeListener listener) {
        this.listener = listener;
    }

}
