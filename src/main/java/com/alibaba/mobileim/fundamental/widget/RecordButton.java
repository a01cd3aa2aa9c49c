package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * The hold-to-talk button of the chat input bar: it reports the press, the finger's moves
 * (relative to the button) and the release to its callback, and lets an advice draw over it.
 */
public class RecordButton extends Button {

    public interface Callback {
        void onTouchDown();

        /** drawDone: the finger was lifted (true), or the system took the touch away (false). */
        void onTouchUp(boolean drawDone);

        void onTouchMove(float x, float y);
    }

    public interface CustomDraw {
        void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton);
    }

    private Callback mCallback;
    private CustomDraw mCustomDraw;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setCustomDraw(CustomDraw customDraw) {
        mCustomDraw = customDraw;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCallback != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    mCallback.onTouchDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCallback.onTouchMove(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    mCallback.onTouchUp(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    mCallback.onTouchUp(false);
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCustomDraw != null) {
            mCustomDraw.onCustomDrawRecordButton(canvas, this);
        }
    }
}
