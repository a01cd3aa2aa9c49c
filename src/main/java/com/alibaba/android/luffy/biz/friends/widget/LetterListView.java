/*
 * Draws a vertical index bar of the letters A to Z plus # and reports which entry a finger is
 * over. A touch position is mapped to an entry by dividing the view height evenly among the
 * entries. Drawing uses the same slots, with a filled circle behind the selected entry. Image
 * entries can be added once, either before or after the letters. They are kept in the same entry
 * array under a RES: prefix and drawn from bitmaps decoded when they are added, which destroy
 * releases.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

/**
 * 自定义View【侧边字母表】
 */
public class LetterListView extends View {

    public static final String RES_PREFIX = "RES:";

    // 滑动事件监听器
    private OnTouchingLetterChangedListener touchingLetterListener;

    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private int textColor = 0xffffffff;
    private int circleRadius;
    private Paint letterPaint;
    private Paint circlePaint;
    private int letterTextSize;
    /**
     * Index of the highlighted entry, or -1 when none. It is set on touch and cleared on release.
     */
    private int selectedIndex = -1;

    private int extraResourceIds[];
    private Bitmap extraBitmaps[];
    private int extraResourceSize;
    private Paint extraResourcePaint;
    /**
     * When true the image entries sit after the letters. onDraw uses it to turn an entry index
     * into a bitmap index.
     */
    private boolean extraResourcesFirst = false;
    private boolean extraResourcesSet = false;

    public LetterListView(Context context) {
        this(context, null);
    }

    /**
     * Recycles every decoded image bitmap that is not yet recycled, then drops the array.
     */
    public void destroy() {
        if (extraBitmaps == null) {
            return;
        }
        for (int i = 0; i < extraBitmaps.length; i++) {
            if (extraBitmaps[i] != null && !extraBitmaps[i].isRecycled()) {
                extraBitmaps[i].recycle();
            }
        }
        extraBitmaps = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = this.selectedIndex;
        OnTouchingLetterChangedListener listener = touchingLetterListener;
        // Maps the touch y to an entry slot. With a height of 540 and 27 entries, y = 100 gives
        // 100 / 540 * 27 = 5, the sixth entry, F. Positions above or below the view give indices
        // out of range, and the range check below ignores them.
        int c = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 如果当前滑动的索引值和以前选中的不相同，且不超出上下边界，则可以选中
                if (oldSelectedIndex != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        // The listener is told only when the slot changes, and only while one is
                        // attached, so without a listener the highlight does not move either.
                        listener.onTouchingLetterChanged(letters[c]);
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }

        int height = getHeight();
        int width = getWidth();
        // Each entry gets an equal slot of the height, rounded down: 540 px over 27 entries gives
        // 20 px.
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {

            // 测量文字宽度
            float xPos = width / 2.0F - StringUtils.measureTextSafely(letterPaint, letters[i]);
            // The baseline sits at 37/40 of the slot in integer math. With a slot of 20 and i = 2,
            // that is 40 + 740 / 40 = 40 + 18 = 58.
            float yPos = singleHeight * i + singleHeight * 37 / 40;
            // Size, color, typeface and antialiasing are reapplied on each pass because the paint
            // is reset at the end of the loop.
            letterPaint.setTextSize(letterTextSize);
            letterPaint.setColor(textColor);
            letterPaint.setTypeface(Typeface.DEFAULT);
            letterPaint.setAntiAlias(true);

            // 选中的状态
            if (i == selectedIndex) {
                circlePaint.setColor(Color.parseColor("#26EB92"));
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(xPos + circleRadius / 2, yPos - circleRadius / 2, circleRadius, circlePaint);
            }

            // Image entries are drawn only while resource ids are set. Otherwise even a RES: entry
            // is drawn as text.
            if (letters[i].startsWith(RES_PREFIX) && extraResourceIds != null && extraResourceIds.length != 0) {
                int tempIndex = i;
                if (extraResourcesFirst) {
                    // 资源项位于字母之后，减去字母个数得到位图下标
                    tempIndex = i - (letters.length - extraResourceIds.length);
                }
                // With two images after 27 letters, entry 27 maps to bitmap 0 and entry 28 to
                // bitmap 1. When the images come first, the entry index is already the bitmap
                // index.
                Bitmap bitmap = extraBitmaps[tempIndex];
                int left = (width - extraResourceSize) / 2;
                if (bitmap != null) {
                    // The bitmap is scaled into a square of extraResourceSize, centered
                    // horizontally with its bottom on the text baseline. A null bitmap from a
                    // failed decode leaves the slot blank.
                    canvas.drawBitmap(bitmap, null, new Rect(left, (int) (yPos - extraResourceSize), left + extraResourceSize, (int) yPos), extraResourcePaint);
                }
            } else {
                canvas.drawText(letters[i], xPos, yPos, letterPaint);
            }
            letterPaint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Ignored for null or empty ids and after the first call that takes effect. insertFirst false
     * puts the images at the top, and true puts them after the letters.
     */
    public void setExtraResourceItem(int resourceIds[], boolean insertFirst) {
        if (resourceIds == null || resourceIds.length == 0) {
            return;
        }
        if (extraResourcesSet) {
            return;
        }
        extraResourcesSet = true;
        extraResourceIds = resourceIds;
        extraResourcesFirst = insertFirst;

        int totalLength = resourceIds.length + letters.length;
        String[] completeLetters = new String[totalLength];
        extraBitmaps = new Bitmap[resourceIds.length];

        int firstIndexIterationEnd = resourceIds.length;
        int secondIndexIterationStart = 0;
        // With 2 ids and 27 letters, totalLength is 29. Images fill 0 to 1 and letters fill 2 to
        // 28, or with insertFirst, letters fill 0 to 26 and images fill 27 to 28.
        if (insertFirst) {
            firstIndexIterationEnd = totalLength;
            secondIndexIterationStart = letters.length;
        }

        for (int i = secondIndexIterationStart; i < firstIndexIterationEnd; i++) {
            int index = i - secondIndexIterationStart;
            completeLetters[i] = RES_PREFIX + resourceIds[index];
            try {
                extraBitmaps[index] = BitmapFactory.decodeResource(getResources(), resourceIds[index]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int letterIterationStart = resourceIds.length;
        int letterIterationEnd = totalLength;
        if (insertFirst) {
            letterIterationStart = 0;
            letterIterationEnd = letters.length;
        }
        for (int i = letterIterationStart; i < letterIterationEnd; i++) {
            completeLetters[i] = letters[i - letterIterationStart];
        }
        letters = completeLetters;

        extraResourcePaint = new Paint();
        extraResourcePaint.setAntiAlias(true);

        invalidate();
    }

    /**
     * 设置滑动事件监听器
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener touchingLetterChangedListener) {
        this.touchingLetterListener = touchingLetterChangedListener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public LetterListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获取自定义属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LetterListView, 0, 0);
        // The first styleable attribute supplies the text color, white when it is unset.
        textColor = a.getColor(0, 0xffffffff);
        //转化成px
        circleRadius = DensityUtil.dip2px(getContext(), 8.0F);
        //初始化画笔
        letterPaint = new Paint();
        circlePaint = new Paint();
        // 获取默认文字大小
        letterTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.letter_list_view_dimen);
        // Side length of each image entry: 12 dp converted to pixels.
        extraResourceSize = SystemUtils.dp2px(context, 12.0F);
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
