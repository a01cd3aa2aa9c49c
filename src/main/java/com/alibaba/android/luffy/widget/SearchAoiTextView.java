package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a place name from a search result, with the search's markup turned into styles.
 */
public class SearchAoiTextView extends AppCompatTextView {

    public SearchAoiTextView(Context context) {
        super(context);
    }

    public SearchAoiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchAoiText(String text) {
        setText(URLSpanNoUnderline.handleSearchAoiText(text));
    }
}
