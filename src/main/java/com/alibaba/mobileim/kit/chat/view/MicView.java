package com.alibaba.mobileim.kit.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The microphone level of the record dialog: bars from the bottom, as many lit as the volume.
 */
public class MicView extends View {

    private static final int BARS = 7;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mVolume;

    public MicView(Context context) {
        this(context, null);
    }

    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * volume is the recorder's level, 0 to BARS; outside values are clamped.
     */
    public void updateVolumRate(int volume) {
        mVolume = Math.max(0, Math.min(BARS, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barHeight = getHeight() / (float) (BARS * 2);
        for (int i = 0; i < mVolume; i++) {
            float bottom = getHeight() - i * barHeight * 2;
            float width = getWidth() * (i + 1) / (float) BARS;
            canvas.drawRect(0, bottom - barHeight, width, bottom, mPaint);
        }
    }
}
