/*
 * Builds one dot per size passed to init and keeps the picked dot at full opacity and the rest at
 * half. Every pick, including the automatic pick of the first size at the end of init, goes to
 * each listener registered so far. A listener added after init therefore misses that first size.
 */
package com.alibaba.mobileim.kit.photodeal.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of mosaic brush sizes, each a dot of its size; tapping one tells every listener the size.
 */
public class MasicSizePickBox extends LinearLayout {

    public interface MasicSizePickListener {
        void onMasicSizePick(int size);
    }

    /**
     * Kept in the order they are added; a listener added twice is told twice.
     */
    private final List<MasicSizePickListener> mListeners = new ArrayList<MasicSizePickListener>();
    private View mSelected;

    public MasicSizePickBox(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public MasicSizePickBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void addMasicSizePickListener(MasicSizePickListener listener) {
        mListeners.add(listener);
    }

    /** One dot for each size (pixels of the picture); the first is picked. */
    public void init(int... sizes) {
        // Clearing first lets init be called again with new sizes without the old dots staying.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);
        for (final int size : sizes) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(0xffffffff);
            dot.setBackground(drawable);
            // The dot side is half the size, capped at 40, in dp. Size 24 gives a 12 dp dot, and
            // size 60 gives 20 dp, the largest possible.
            int side = (int) (Math.min(size, 40) / 2f * density);
            LayoutParams params = new LayoutParams(side, side);
            params.setMargins(margin, margin, margin, margin);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(v, size);
                }
            });
            addView(dot, params);
        }
        // With no sizes there are no dots, and no listener is told anything.
        if (sizes.length > 0) {
            pick(getChildAt(0), sizes[0]);
        }
    }

    private void pick(View dot, int size) {
        if (mSelected != null) {
            mSelected.setAlpha(0.5f);
        }
        // Dimming every child, not only the previous pick, leaves exactly one dot at full opacity.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(0.5f);
        }
        mSelected = dot;
        dot.setAlpha(1f);
        for (MasicSizePickListener listener : mListeners) {
            listener.onMasicSizePick(size);
        }
    }
}
