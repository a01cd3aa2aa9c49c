/*
 * Keeps a list of floating texts, each with its colour and its baseline start point in view
 * coordinates, and draws them in list order with one shared paint. A finished text from the text
 * box is centred on the picture's shown rectangle, or on the view when no rectangle is known, and
 * can then be dragged; back removes the newest text. A touch that begins on free space asks the
 * text box to open with the last picked colour. clearState, which crop also runs, passes each text
 * with the paint's text size to a listener and empties the list.
 */
package com.alibaba.mobileim.kit.photodeal.widget;

import com.alibaba.mobileim.kit.photodeal.BackTextActionListener;
import com.alibaba.mobileim.kit.photodeal.CropActionListener;
import com.alibaba.mobileim.kit.photodeal.TextActionCacheQuery;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;


import java.util.ArrayList;
import java.util.List;

/**
 * The text layer of the editor: texts typed in the text box float here and can be dragged over
 * the picture; clearState hands them to the picture as text actions. A tap on free space opens
 * the text box.
 */
public class StickerView extends View implements BackTextActionListener,
        CropActionListener, TextActionCacheQuery,
        StopAddTextListener, ColorPickBox.ColorPickListener {




    /**
     * One floating text; x and y are where drawText starts it, so y is the baseline, not the top.
     */
    private static class Sticker {
        String text;
        int color;
        float x;
        float y;
    }

    private final List<Sticker> mStickers = new ArrayList<Sticker>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextsControlListener mTextsControlListener;
    private BeginAddTextListener mBeginAddTextListener;
    private CurrentRotateRectQuery mCurrentRotateRectQuery;
    private int mColor = 0xffffffff;
    private Sticker mDragging;
    private float mLastX;
    private float mLastY;
    private boolean mMoved;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every text is drawn at 24 dp, and clearState reports this same size with each text.
        mPaint.setTextSize(24 * getResources().getDisplayMetrics().density);
        mPaint.setShadowLayer(2, 1, 1, 0x80000000);
    }

    public void setmTextsControlListener(TextsControlListener listener) {
        mTextsControlListener = listener;
    }

    public void setmBeginAddTextListener(BeginAddTextListener listener) {
        mBeginAddTextListener = listener;
    }

    public void setmCurrentRotateRectQuery(CurrentRotateRectQuery query) {
        mCurrentRotateRectQuery = query;
    }

    /** Hands every floating text to the listener and empties the layer. */
    public void clearState(TextsControlListener listener) {
        // A null listener still empties the layer, so the texts are dropped rather than handed
        // over.
        if (listener != null) {
            for (Sticker sticker : mStickers) {
                listener.onAddText(sticker.text, sticker.color, sticker.x, sticker.y, mPaint.getTextSize());
            }
        }
        mStickers.clear();
        invalidate();
    }

    @Override
    public void onStopAddText(String text, int color) {
        Sticker sticker = new Sticker();
        sticker.text = text;
        sticker.color = color;
        // For example, a rectangle centre of (300, 400) and a text width of 120 give x 240 and y
        // 400; since y is the baseline, the text sits just above the centre line.
        RectF bounds = mCurrentRotateRectQuery != null ? mCurrentRotateRectQuery.getRealCurrentRotateRectF() : null;
        float width = mPaint.measureText(text);
        sticker.x = (bounds != null ? bounds.centerX() : getWidth() / 2f) - width / 2f;
        sticker.y = bounds != null ? bounds.centerY() : getHeight() / 2f;
        mStickers.add(sticker);
        invalidate();
    }

    @Override
    public void onBackTextAction() {
        if (!mStickers.isEmpty()) {
            mStickers.remove(mStickers.size() - 1);
            invalidate();
        }
    }

    @Override
    public int getCachedTextCount() {
        return mStickers.size();
    }

    @Override
    public void onCrop() {
        clearState(mTextsControlListener);
    }

    @Override
    public void onColorPick(int color) {
        mColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : mStickers) {
            mPaint.setColor(sticker.color);
            canvas.drawText(sticker.text, sticker.x, sticker.y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = find(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging != null) {
                    // Moves the text by the change since the last event, so it keeps its offset
                    // from the finger.
                    mDragging.x += event.getX() - mLastX;
                    mDragging.y += event.getY() - mLastY;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mMoved = true;
                    invalidate();
                }
                return true;
            // A touch that began on free space opens the text box on release, however far the
            // finger moved, because mMoved is only set while a text is dragged; releasing a
            // dragged text just ends the drag.
            case MotionEvent.ACTION_UP:
                if (mDragging == null && !mMoved && mBeginAddTextListener != null) {
                    mBeginAddTextListener.onBeginAddText(mColor);
                }
                mDragging = null;
                return true;
            default:
                return true;
        }
    }

    private Sticker find(float x, float y) {
        // Searching from the end of the list picks the topmost text where texts overlap.
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            Sticker sticker = mStickers.get(i);
            // The hit box spans x to x plus the text width across, and from the baseline plus
            // ascent (negative, so above) to the baseline plus descent.
            if (x >= sticker.x && x <= sticker.x + mPaint.measureText(sticker.text)
                    && y >= sticker.y + mPaint.ascent() && y <= sticker.y + mPaint.descent()) {
                return sticker;
            }
        }
        return null;
    }
}
