/*
 * Shows a row of padded hot-word chips and reports the tapped chip's text to a listener. The row
 * is rebuilt from scratch whenever the words change or onTagSelected is called. Unlike
 * GifPagerIndicator, every chip gets the same text color and a rebuild returns nothing.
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

public class GifSearchAdviser extends LinearLayout implements View.OnClickListener {
    public final static int HOT_TAG_INDEX = 1;
    public final static String RECENTS_LABEL  = RBApplication.getInstance()
            .getResources().getString(R.string.gif_recents);
    public final static String HOT_LABEL = RBApplication.getInstance()
            .getResources().getString(R.string.gif_hot);
    /**
     * Stays -1 until onTagSelected is called.
     */
    private int selectedIndex = -1;
    private ArrayList<String> hotWords = new ArrayList<>();
    private OnTagClickListener tagClickListener;

    public GifSearchAdviser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds one chip with 12dp horizontal and 4dp vertical padding on the shape_fence_label_item
     * background, then appends it to the row.
     */
    private void addTagView(String tag, int index) {
        TextView tagView = new TextView(getContext());
        tagView.setText(tag);

        int textSize = 12;
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        int textColorRes = R.color.common_text_color;
        tagView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        int textHPadding = DisplayUtils.dp2px(12);
        int textVPadding = DisplayUtils.dp2px(4);
        tagView.setPadding(textHPadding, textVPadding, textHPadding, textVPadding);
        tagView.setClickable(true);
        tagView.setOnClickListener(this);
        tagView.setBackground(getResources().getDrawable(R.drawable.shape_fence_label_item));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The first chip gets 15dp on the left and a third of that, 5dp, on the right. Later chips
        // get 5dp on each side, so neighbouring chips sit 10dp apart.
        if (index == 0) {
            int hMargin = DisplayUtils.dp2px(15);
            params.leftMargin = hMargin;
            params.rightMargin = hMargin / 3;
        } else {
            params.leftMargin = DisplayUtils.dp2px(5);
            params.rightMargin = DisplayUtils.dp2px(5);
        }
        params.gravity = Gravity.CENTER_VERTICAL;

        tagView.setLayoutParams(params);
        tagView.getPaint().setFakeBoldText(true);
        addView(tagView);
    }

    private void layoutTags() {
        // Clears the old chips first, so repeated calls do not stack duplicates.
        removeAllViews();
        for (int i = 0; i < hotWords.size(); i++) {
            String word = hotWords.get(i);
            addTagView(word, i);
        }
    }

    @Override
    public void onClick(View w) {
        if (w instanceof TextView) {
            String tag = ((TextView) w).getText().toString();
            // Empty labels are ignored, and nothing is sent while no listener is set.
            if (!TextUtils.isEmpty(tag) && tagClickListener != null) {
                tagClickListener.onTagClicked(tag);
            }
        }
    }

    /**
     * Records the index, then rebuilds the chips from hotWords.
     */
    public void onTagSelected(int index) {
        selectedIndex = index;
        layoutTags();
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Replaces the list with a copy of tags; null or empty input clears the row.
     */
    public void updateHotWords(ArrayList<String> tags) {
        hotWords.clear();
        if (tags != null && !tags.isEmpty()) {
            this.hotWords.addAll(tags);
        }

        layoutTags();
    }

    public interface OnTagClickListener {
        void onTagClicked(String tag);
    }
}
