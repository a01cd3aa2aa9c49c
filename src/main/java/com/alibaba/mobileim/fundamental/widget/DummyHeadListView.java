package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside the contacts' pull-to-refresh view: a list whose head views scroll with it.
 */
public class DummyHeadListView extends ListView {

    public DummyHeadListView(Context context) {
        super(context);
    }

    public DummyHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DummyHeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
