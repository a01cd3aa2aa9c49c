/*
 * Builds one round dot per colour string and marks the picked dot. A tap enlarges that dot,
 * restores the previous one, and passes the colour to every registered listener in the order they
 * were added.
 */
package com.alibaba.mobileim.kit.photodeal.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of colour dots; tapping one tells every listener its colour and marks it.
 */
public class ColorPickBox extends LinearLayout {

    public interface ColorPickListener {
        void onColorPick(int color);
    }

    /**
     * Listeners are only added, never removed; one added after initByString misses the first dot's
     * pick.
     */
    private final List<ColorPickListener> mListeners = new ArrayList<ColorPickListener>();
    private View mSelected;

    public ColorPickBox(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ColorPickBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void addColorPickListener(ColorPickListener listener) {
        mListeners.add(listener);
    }

    /** One dot for each colour ("#rrggbb"); the first is picked. */
    public void initByString(List<String> colors) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (24 * density);
        int margin = (int) (4 * density);
        for (String colorString : colors) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, leaving
            // the dots built so far in place.
            final int color = Color.parseColor(colorString);
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            // Dots are 24 dp wide with 4 dp margins and a 2 dp translucent dark ring.
            drawable.setStroke((int) (2 * density), 0x66000000);
            dot.setBackground(drawable);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(v, color);
                }
            });
            addView(dot, params);
        }
        // Picking the first dot tells the listeners at once, so each listener holds a colour
        // before any tap.
        if (getChildCount() > 0) {
            pick(getChildAt(0), Color.parseColor(colors.get(0)));
        }
    }

    private void pick(View dot, int color) {
        // Restores the previous mark; picking the same dot again restores it, then enlarges it
        // again and still notifies.
        if (mSelected != null) {
            mSelected.setScaleX(1f);
            mSelected.setScaleY(1f);
        }
        mSelected = dot;
        dot.setScaleX(1.3f);
        dot.setScaleY(1.3f);
        for (ColorPickListener listener : mListeners) {
            listener.onColorPick(color);
        }
    }
}
