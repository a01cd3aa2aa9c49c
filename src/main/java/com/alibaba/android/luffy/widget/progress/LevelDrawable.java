/*
 * Drawable base that paints nothing and only reports level changes to an optional
 * LevelChangeCallback. Subclasses draw progress from the level, which runs from 0 to MAX_LEVEL,
 * the standard Drawable level range.
 */
package com.alibaba.android.luffy.widget.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.CallSuper;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LevelDrawable extends Drawable {
    public static final int MAX_LEVEL = 10000;

    public interface LevelChangeCallback {
        void onLevelChanged(int level);
        void onFinished();
    }

    private LevelChangeCallback levelChangeCallback;

    @Override
    public void draw(@NonNull Canvas canvas) {

    }

    @Override
    @CallSuper
    protected boolean onLevelChange(int level) {
        if (levelChangeCallback != null) {
            levelChangeCallback.onLevelChanged(level);
            if (level == MAX_LEVEL) {
                levelChangeCallback.onFinished();
            }
        }
        return super.onLevelChange(level);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public void setLevelChangeCallback(LevelChangeCallback levelChangeCallback) {

        this.levelChangeCallback = levelChangeCallback;
    }
}
