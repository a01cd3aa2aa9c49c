/*
 * Shows a stack of levels as rows inside a container inflated from a layout, where tapping a level
 * drops every level added after it. addTab inflates a row, stores it in items and appends it to
 * container at the normal tab height. All rows share tabClickListener, which trims items and
 * container from the end back to the tapped row, restyles that row and then calls its own
 * listener. items and the container's rows stay in the same order, because both are only appended
 * to and trimmed from the end.
 */
package com.taobao.qui.component.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.qui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 层级Tab条
 * Usage:
 *      <com.taobao.qui.component.tab.HierarchyTab
 *              android:id="@+id/level_tab"
 *              android:layout_width="fill_parent"
 *              android:layout_height="wrap_content"
 *              />
 */

public class HierarchyTab extends LinearLayout {

    /**
     * Views of one level and the caller's listener for it.
     */
    private class HierarchyTabItem {
        LinearLayout root;
        TextView titleView;
        ImageView iconView;
        OnClickListener clickListener;
    }

    private LinearLayout container;
    private Context context;
    private List<HierarchyTabItem> items = new ArrayList<HierarchyTabItem>();

    public HierarchyTab(Context context) {
        this(context, null);
    }

    public HierarchyTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HierarchyTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        View view = View.inflate(context, R.layout.qui_hierarchy_tab_layout, null);
        // Rows are added to this inner layout, not directly to the HierarchyTab.
        container = (LinearLayout) view.findViewById(R.id.parent_layout);
        addView(view);
    }

    private void initContainer() {

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.width = LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(lp);
        container = new LinearLayout(context);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(param);
    }

    /**
     * 新增一个Tab
     */
    public void addTab(String tabTitle, OnClickListener listener) {

        LinearLayout view = (LinearLayout)View.inflate(context, R.layout.qui_hierarchy_tab_item, null);
        // Rows get the shared listener; the caller's listener is kept in the item and called after
        // trimming.
        view.setOnClickListener(tabClickListener);

        HierarchyTabItem tabItem = new HierarchyTabItem();

        tabItem.root = view;
        tabItem.titleView = (TextView)view.findViewById(R.id.name);
        tabItem.iconView = (ImageView)view.findViewById(R.id.icon);
        tabItem.clickListener = listener;

        tabItem.titleView.setText(tabTitle);
        items.add(tabItem);

        this.container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
            (int)getResources().getDimension(R.dimen.qui_tab_height_normal)));
    }

    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // 移除被点击Tab之后的所有层级
            int clickPosition = 0;
            // Walks from the last row down to index 1, removing rows until the tapped one is
            // found. With four levels and a tap on index 1, indices 3 and 2 are removed and
            // clickPosition becomes 1. A tap on index 0 removes every row above it and leaves
            // clickPosition at 0.
            for (int i = items.size() - 1; i > 0; i--) {
                if (v != items.get(i).root) {
                    container.removeView(items.get(i).root);
                    items.remove(i);
                } else {
                    clickPosition = i;
                    break;
                }
            }

            // The tapped row, now the last one, gets the dark text colour and its icon hidden.
            HierarchyTabItem item = items.get(clickPosition);
            item.titleView.setTextColor(getResources().getColor(R.color.qui_text_dark));
            item.iconView.setVisibility(View.GONE);

            item.clickListener.onClick(v);
        }
    };
}
