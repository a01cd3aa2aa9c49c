/*
 * Builds a horizontal row of equally weighted TextView tabs from a string array and styles them so
 * only the tab at index looks selected. Each tab's click goes through onTabClicked, which either
 * reports a repeat click or moves the selection via setIndex and then reports the old and new
 * positions. setIndicatorTextArray, setNormalTextMulti and setIndex all end in refresh, which
 * restyles every child from the shared index and normalTextMulti fields. Texts must be set before
 * setIndex can select anything, since it rejects indices outside the current child count.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs, one selected. Tapping another tab selects it and reports the change;
 * tapping the selected one reports a click. Selecting in code reports nothing.
 */
public class IndicatorView extends LinearLayout {
    private static final float SELECTED_TEXT_SP = 16f;
    private static final float NORMAL_TEXT_SP = 14f;
    private static final int SELECTED_COLOR = 0xFF2E3033;
    private static final int NORMAL_COLOR = 0xFF9B9B9B;

    public interface OnIndicatorChangedListener {
        void onIndicatorChanged(int previousIndex, int currentIndex);

        void onIndicatorClicked(int index);
    }

    private OnIndicatorChangedListener listener;
    private int index;
    /**
     * Multiplies only NORMAL_TEXT_SP; for example 0.8 gives unselected tabs 11.2 sp while the
     * selected tab stays at 16 sp.
     */
    private float normalTextMulti = 1f;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnIndicatorChangedListener(OnIndicatorChangedListener listener) {
        this.listener = listener;
    }

    public void setIndicatorTextArray(String[] texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> onTabClicked(position));
            // Width 0 with weight 1 splits the row's width equally among all tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the previous selection if it is still in range, else clamps it: index 5 with 3
        // texts becomes 2, and an empty array gives 0 with no tabs.
        index = Math.max(0, Math.min(index, texts.length - 1));
        refresh();
    }

    /**
     * Scales the text of the tabs that are not selected.
     */
    public void setNormalTextMulti(float multi) {
        normalTextMulti = multi;
        refresh();
    }

    public void setIndex(int index) {
        setIndex(index, true);
    }

    /**
     * Selects index; animate lets the change of style fade in.
     */
    public void setIndex(int index, boolean animate) {
        // Out-of-range requests are ignored silently, leaving index and styles unchanged.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        this.index = index;
        refresh();
        if (animate) {
            // Drops the selected tab to half opacity, then fades it back to full over 200 ms.
            getChildAt(index).setAlpha(0.5f);
            getChildAt(index).animate().alpha(1f).setDuration(200).start();
        }
    }

    public int getIndex() {
        return index;
    }

    private void onTabClicked(int position) {
        if (position == index) {
            if (listener != null) {
                listener.onIndicatorClicked(position);
            }
            return;
        }
        // Captured before setIndex overwrites index, so the listener receives the old position.
        int previous = index;
        setIndex(position, true);
        if (listener != null) {
            listener.onIndicatorChanged(previous, position);
        }
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            // Casts each child, so this layout must hold only TextViews.
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == index;
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? SELECTED_TEXT_SP : NORMAL_TEXT_SP * normalTextMulti);
        }
    }
}
