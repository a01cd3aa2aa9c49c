package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One part of a drawn goods card, placed at x, y inside its Container.
 */
public abstract class Weight {

    public float x;
    public float y;

    protected Weight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public abstract void onDraw(Canvas canvas, Paint paint);
}
