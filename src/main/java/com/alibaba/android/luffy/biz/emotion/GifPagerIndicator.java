/*
 * Lays out a horizontal row of bold text tabs from a list of tag strings, with the tab at
 * selectedIndex drawn in the checked color. Taps are forwarded as the tapped tab's text. Each
 * rebuild removes all child views and creates new ones. It returns the combined width of the tabs
 * before the selected one and the selected tab's own width.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;

public class GifPagerIndicator extends LinearLayout implements View.OnClickListener {
    /**
     * The tab indices are constants, and the labels are read from app string resources when the
     * class loads.
     */
    public final static int RECENTS_TAB_INDEX = 0;
    public final static int HOT_TAB_INDEX     = 1;
    public final static String RECENTS_LABEL  =
            RBApplication.getInstance().getResources().getString(R.string.gif_recents);
    public final static String HOT_LABEL =
            RBApplication.getInstance().getResources().getString(R.string.gif_hot);
    private int                      selectedIndex;
    private ArrayList<String>        tags             = new ArrayList<>();
    private OnTagClickListener       tagClickListener;

    public GifPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one tab and returns the width it takes in the row. measure(0, 0) passes unspecified
     * specs, so the measured width is the text's natural width. The 15dp margin on each side is
     * then added; for example, 90px of text with 45px margins gives 180px.
     */
    private int createTagView(String tag, boolean checked) {
        TextView tagView = new TextView(getContext());
        tagView.setText(tag);

        int textSize = 14;
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        int textColorRes = checked ? R.color.main_bar_icon_color : R.color.common_text_color;
        tagView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        tagView.setClickable(true);
        tagView.setOnClickListener(this);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                               LayoutParams.WRAP_CONTENT);
        int hMargin = DisplayUtils.dp2px(15);
        params.leftMargin = hMargin;
        params.rightMargin = hMargin;
        params.gravity = Gravity.CENTER_VERTICAL;

        tagView.setLayoutParams(params);
        tagView.getPaint()
               .setFakeBoldText(true);
        addView(tagView);

        tagView.measure(0, 0);
        return tagView.getMeasuredWidth() + hMargin * 2;
    }

    /**
     * Rebuilds all tabs in list order and returns {width of all tabs before selectedIndex, width
     * of the selected tab}. For example, widths 100, 80 and 120 with selectedIndex 2 give {180,
     * 120}. If selectedIndex lies outside the list, the second value stays 0.
     */
    private int[] layoutTags() {
        removeAllViews();
        int acc = 0;
        int checkedTagWidth = 0;
        for (int i = 0, size = tags.size(); i < size; i++) {
            String tag = tags.get(i);
            int width = createTagView(tag, i == selectedIndex);
            if (i < selectedIndex) {
                acc += width;
            }
            if (i == selectedIndex) {
                checkedTagWidth = width;
            }
        }
        return new int[]{acc, checkedTagWidth};
    }

    @Override
    public void onClick(View w) {
        // Only a non-empty tab label reaches the listener, so the caller receives the text rather
        // than an index.
        if (w instanceof TextView) {
            String tag = ((TextView) w).getText()
                                       .toString();
            if (!TextUtils.isEmpty(tag) && tagClickListener != null) {
                tagClickListener.onTagClicked(tag);
            }
        }
    }

    /**
     * Stores the index and rebuilds every tab so that only this one takes the checked color.
     */
    public int[] onTagSelected(int index) {
        selectedIndex = index;
        return layoutTags();
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void updateTags(ArrayList<String> tags) {
        this.tags.clear();
        // Null or empty input leaves the row with no tabs.
        if (tags != null && !tags.isEmpty()) {
            this.tags.addAll(tags);
        }

        layoutTags();
    }

    public interface OnTagClickListener {
        void onTagClicked(String tag);
    }
}
