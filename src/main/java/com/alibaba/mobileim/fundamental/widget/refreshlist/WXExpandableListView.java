package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An expandable list whose adapter also binds the floating (dummy) group header that stands for
 * the group at the top of the screen.
 */
public class WXExpandableListView extends ExpandableListView {

    public interface WXExpandableListViewAdapter {
        void configureDumyGroupView(View group, int groupPosition, int onScreenPosition, int maxNumOfVisibleGroups);
    }

    public WXExpandableListView(Context context) {
        super(context);
    }

    public WXExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WXExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
