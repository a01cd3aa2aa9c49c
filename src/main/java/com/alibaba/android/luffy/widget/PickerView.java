/*
 * Draws a vertical wheel of strings with the current choice at the center, lets the user drag it,
 * and eases the nearest row back to center after release. setData fills two lists. items is
 * rotated by dragging, so the entry at selectedIndex is the one drawn in the middle; labels is a
 * fixed copy used to locate that entry and draw its neighbours. Touch handlers move scrollOffset.
 * After release, a Timer task posts ticks to a main-thread Handler, which eases the offset to zero
 * and then reports the centered string to OnSelectListener. Drawing waits for onMeasure, since the
 * sizes come from the measured height.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    /**
     * Pixels the settle animation moves scrollOffset toward zero on each 10 ms tick.
     */
    public static final float DEFAULT_SPEED = 2f;
    public static final String TAG = "PickerView";
    /**
     * Row spacing is DEFAULT_SCALE times itemHeight, so with itemHeight 20 the rows sit 40 px
     * apart.
     */
    public static final float DEFAULT_SCALE = 2f;
    /**
     * Rotated during drags; items.get(selectedIndex) is always the entry drawn at the center.
     */
    private List<String> items;
    /**
     * Unrotated copy of the data; centerIndex and the neighbour rows index into this list.
     */
    private List<String> labels;


    private float maxTextSize = 20;
    private float itemHeight = 20;
    private float maxAlpha = 255f;
    private float minAlpha = 120f;

    private int textColor = 0x2E3033;

    private Paint paint;
    private int selectedIndex;
    private int viewWidth;
    private int viewHeight;
    private int centerOffset = DisplayUtils.dp2px(10);
    /**
     * Position in labels of the centered entry, recomputed on every draw and read by onTouchMove
     * for the end stops.
     */
    private int centerIndex;
    /**
     * Vertical shift of the center row in pixels, positive when dragged down; onTouchMove keeps it
     * within half a row spacing.
     */
    private float scrollOffset = 0;
    private Timer timer;
    private HandlerTimerTask scrollTask;
    private float lastTouchY;
    private OnSelectListener listener;
    private boolean measured = false;

    private boolean loop = false;

    public PickerView(Context context) {
        this(context,null);
    }

    public PickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Example with a release offset of 9: ticks give 7, 5, 3, 1, then it falls below
            // DEFAULT_SPEED, snaps to 0, cancels the task and notifies once.
            if (Math.abs(scrollOffset) < DEFAULT_SPEED) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                // Dividing by the absolute value yields the sign, so the step always heads toward
                // zero.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * DEFAULT_SPEED;
            }
            invalidate();
        }

    };

    private void onTouchDown(MotionEvent ev) {
        // Cancelling a running settle lets a new drag continue from the current offset; the
        // listener is not told, because notifySelected only runs when a settle finishes.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = ev.getY();
    }

    private void onTouchMove(MotionEvent ev) {
        float itemOffset = ev.getY() - lastTouchY;
        // Without loop, dragging down at the first entry or up at the last is ignored, so the
        // wheel stops at both ends.
        if (!loop) {
            if (Float.compare(itemOffset, 0) > 0 && centerIndex == 0) {
                return;
            }
            if (Float.compare(itemOffset, 0) < 0 && centerIndex == labels.size() - 1) {
                return;
            }
        }
        scrollOffset += itemOffset;
        // Past half a row, the list rotates by one and the offset jumps back by a full row, so the
        // drawing stays continuous: with rows 40 apart, an offset of 25 becomes -15 once
        // moveLastToFirst brings the previous entry to the center.
        if (scrollOffset > DEFAULT_SCALE * itemHeight / 2) {
            moveLastToFirst();
            scrollOffset -= DEFAULT_SCALE * itemHeight;
        } else if (scrollOffset < -DEFAULT_SCALE * itemHeight / 2) {
            moveFirstToLast();
            scrollOffset += DEFAULT_SCALE * itemHeight;
        }
        lastTouchY = ev.getY();

        invalidate();
    }

    private void onTouchUp(MotionEvent ev) {
        // A release with no displacement needs no settle; otherwise any old task is replaced by
        // one that ticks every 10 ms, starting at once.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new HandlerTimerTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    private void drawItems(Canvas canvas) {
        float current = computeScale(viewHeight / 4.0f, scrollOffset);
        paint.setTextSize(current * (maxTextSize - itemHeight) + itemHeight);
        // Center opacity is maxAlpha at offset 0 and falls toward minAlpha as the offset nears a
        // quarter of the view height; side rows always use minAlpha.
        paint.setAlpha((int) (current * (maxAlpha - minAlpha) + minAlpha));
        float x = (float) (viewWidth / 2.0 - centerOffset);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Subtracting the midpoint of top and bottom centers the glyphs on y: with top -20 and
        // bottom 5, the baseline sits 7.5 px below y.
        float baseLine = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        LogUtils.i(TAG,"current = "+selectedIndex+" hour = "+items.get(selectedIndex));
        canvas.drawText(items.get(selectedIndex), x, baseLine, paint);

        centerIndex = indexOfItem(items.get(selectedIndex));

        int beforeCenterIndex = 1;

        // Every label above the center is drawn, then every one below, each a further row away;
        // because they come from labels, none is drawn past either end of the list.
        while (centerIndex - beforeCenterIndex >= 0) {
            drawItem(canvas, centerIndex, beforeCenterIndex, -1);
            beforeCenterIndex++;
        }
        int afterCenterIndex = 1;
        while ((centerIndex + afterCenterIndex) < items.size()) {
            drawItem(canvas, centerIndex, afterCenterIndex, 1);
            afterCenterIndex++;
        }
    }

    /**
     * beforeCenterIndex is the row distance and scale the direction, -1 above and 1 below. Example
     * with rows 40 apart, distance 2 and offset 5: below gives 85 px under the middle, above gives
     * 75 px over it, so both sides shift down by 5 together with the center.
     */
    private void drawItem(Canvas canvas, int centerIndex, int beforeCenterIndex, int scale) {
        float normalScrollOffset = itemHeight * DEFAULT_SCALE * beforeCenterIndex + scrollOffset * scale;
        float current = computeScale(viewHeight / 4.0f, normalScrollOffset);
        paint.setTextSize(current * (maxTextSize - itemHeight) + itemHeight);
        paint.setAlpha((int) minAlpha);
        float y = (float) (viewHeight / 2.0 + scale * (normalScrollOffset));
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseLine = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(labels.get(centerIndex + scale * beforeCenterIndex),
                (float) (viewWidth / 2.0 - centerOffset), baseLine, paint);
    }

    /**
     * Returns the first position in labels equal to item, or 0 when item is empty or absent.
     */
    private int indexOfItem(String item) {
        if (TextUtils.isEmpty(item)) {
            return 0;
        }
        int len = labels.size();
        for (int i = 0; i < len; i++) {
            if (item.equals(labels.get(i))) {
                return i;
            }
        }
        return 0;
    }


    private void init() {
        timer = new Timer();
        items = new ArrayList<>();
        labels = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    private void moveFirstToLast() {
        String firstItem = items.get(0);
        items.remove(0);
        items.add(firstItem);
    }

    private void moveLastToFirst() {
        String lastItem = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, lastItem);
    }

    // 1 at the center, falling off quadratically to 0 at distance total
    private float computeScale(float total, float offset) {
        // Example: offset 50 with total 100 gives 0.75; any offset beyond total would go negative
        // and is clamped to 0.
        float base = (float) (1.0 - Math.pow(offset / total, 2.f));
        return base < 0 ? 0 : base;
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawItems(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // One fifteenth of the height, so a 300 px view gets 20 px text and rows 40 px apart.
        maxTextSize = viewHeight / 15f;
        itemHeight = maxTextSize;
        measured = true;
        invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Consuming every event, DOWN included, is what makes the following MOVE and UP reach this
        // view.
        return true;
    }


    /**
     * Runs on the Timer thread, so it only posts an empty message and leaves every state change to
     * the main-thread handler.
     */
    class HandlerTimerTask extends TimerTask {

        Handler handler;

        public HandlerTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

    }

    /**
     * Copies the list into both items and labels and puts the first entry back at the center.
     */
    public void setData(List<String> items) {
        this.items.clear();
        this.labels.clear();
        this.items.addAll(items);
        this.labels.addAll(items);
        selectedIndex = 0;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Searches the rotated items list, so the index found is where the string sits now; if the
     * string is absent, nothing changes.
     */
    public void setSelected(String item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                setSelected(i);
               invalidate();
                return;
            }
        }
    }

    /**
     * Only stores the index, without a redraw; it must be a valid position in items by the next
     * draw.
     */
    public void setSelected(int index) {
        selectedIndex = index;
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }

}
