package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's letter index bar: the app's letter bar (with its OnTouchingLetterChangedListener).
 */
public class LetterListView extends com.alibaba.android.luffy.biz.friends.widget.LetterListView {

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
