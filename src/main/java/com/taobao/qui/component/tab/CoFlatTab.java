/*
 * Builds a horizontal bar of equal-width tabs and keeps one of them highlighted as selected. Each
 * tab is inflated from a layout with an optional icon, a name, an underline and two badges. addTab
 * checks its arguments and hands them to addItemView, which records the child views in tabItems
 * and appends the row with the current tabHeight, so setTabType must come before the tabs it
 * should size. Every tab root shares tabClickListener, which restyles all tabs and forwards the
 * click to the tapped tab's own listener; setDefaultSelectedTab reuses that path. The index-based
 * methods read tabItems in insertion order.
 */
package com.taobao.qui.component.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.qui.R;
import com.taobao.qui.cell.CeBubble;
import com.taobao.qui.cell.CeHeadImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 扁平化样式的Tab条
 *
 * Usage:
 * <com.taobao.qui.component.tab.CoFlatTab
 *              android:id="@+id/flat_tab"
 *              android:layout_width="fill_parent"
 *              android:layout_height="wrap_content"
 *              />
 *
 *  flat_tab.setTabType(CoFlatTab.TabType.SMALL);
 *  flat_tab.addTab(drawable, "扁平化1", clickListener);
 *  flat_tab.addTab(drawable2, "扁平化2", clickListener2);
 *  flat_tab.showRedPoint(0, true);
 *  flat_tab.showUnreadNum(1, true, 190);
 *  flat_tab.setDefaultSelectedTab(1);
 */

public class CoFlatTab extends LinearLayout {

    public enum TabType {

        //小号的Tab
        SMALL(1),

        //普通型的Tab
        NORMAL(2);

        private int value = 0;

        TabType(int value) {
            this.value = value;
        }
    }

    /**
     * Holds the views of one inflated tab and the caller's listener, so later calls can restyle a
     * tab by its index in tabItems.
     */
    private class CoFlatTabItem {
        RelativeLayout root;
        CeHeadImageView iconView;
        TextView nameView;
        View underline;
        CeBubble redPoint;
        CeBubble unreadBubble;
        OnClickListener clickListener;
    }

    /**
     * Tabs in the order they were added. An index passed to the public methods is a position in
     * this list, and an out-of-range index makes List.get throw IndexOutOfBoundsException.
     */
    private List<CoFlatTabItem> tabItems = new ArrayList<CoFlatTabItem>();

    private Context context;
    /**
     * Height in pixels given to each tab as it is added. It starts at the normal dimension and
     * only setTabType changes it.
     */
    private int tabHeight;

    public CoFlatTab(Context context) {
        this(context, null);
    }

    public CoFlatTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoFlatTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupLayout();
        tabHeight = (int)this.context.getResources().getDimension(R.dimen.qui_tab_height_normal);
    }

    /**
     * Rejects a null argument with a RuntimeException before any view is inflated, so a failed
     * addTab leaves the bar unchanged.
     */
    private void checkNotNull(Object obj) {
        if (obj == null) {
            throw new RuntimeException("参数不能为空!");
        }
    }

    private void addItemView(Drawable iconDrawable, String name, OnClickListener listener) {

        RelativeLayout view = (RelativeLayout)View.inflate(context, R.layout.qui_flat_tab_item, null);
        // The shared listener is set on the root instead of the caller's, so a tap first updates
        // the selection state of every tab and only then reaches the caller.
        view.setOnClickListener(tabClickListener);

        CoFlatTabItem tabItem = new CoFlatTabItem();
        tabItem.root = view;

        tabItem.iconView = (CeHeadImageView)view.findViewById(R.id.icon);
        tabItem.nameView = (TextView)view.findViewById(R.id.name);
        tabItem.underline = view.findViewById(R.id.underline);
        tabItem.redPoint = (CeBubble)view.findViewById(R.id.red_point);
        tabItem.unreadBubble = (CeBubble)view.findViewById(R.id.unread);
        tabItem.clickListener = listener;

        // With an icon, the icon is shown and the name gets a left margin from
        // qui_tab_name_left_margin so it sits beside the icon. Without one, the name keeps the
        // margins from the layout.
        if (iconDrawable != null) {

            tabItem.iconView.setVisibility(View.VISIBLE);
            tabItem.iconView.setBackgroundDrawable(iconDrawable);

            RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams)tabItem.nameView.getLayoutParams();
            nameLp.setMargins(context.getResources().getDimensionPixelSize(R.dimen.qui_tab_name_left_margin), 0, 0, 0);
            tabItem.nameView.setLayoutParams(nameLp);
        }

        tabItem.iconView.setHeadType(CeHeadImageView.HeadType.HEAD_TYPE_1);
        tabItem.nameView.setText(name);

        tabItem.underline.setBackgroundColor(context.getResources().getColor(R.color.qui_link_normal));

        tabItems.add(tabItem);

        // Width 0 with weight 1.0 splits the bar's width evenly, so three tabs each get a third.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, this.tabHeight, 1.0f);
        addView(view, param);
    }

    private void setupLayout() {

        // Reuses existing layout params when present, and forces match-parent width and
        // wrap-content height either way.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.width = LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
    }

    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Compares each root by reference with the tapped view. The matching tab gets the link
            // colour, a visible underline and a selected, pressed icon; every other tab is reset
            // to the normal text colour with its underline gone.
            for (CoFlatTabItem tabItem : tabItems) {
                if(v == tabItem.root) {
                    tabItem.nameView.setTextColor(context.getResources().getColor(R.color.qui_link_normal));
                    tabItem.underline.setVisibility(View.VISIBLE);
                    tabItem.iconView.setSelected(true);
                    tabItem.iconView.setPressed(true);
                    // Only the tapped tab's listener runs, after its own styling; tabs earlier in
                    // the list are already reset, later ones not yet.
                    tabItem.clickListener.onClick(v);
                } else {
                    tabItem.nameView.setTextColor(context.getResources().getColor(R.color.qui_text_normal));
                    tabItem.underline.setVisibility(View.GONE);
                    tabItem.iconView.setSelected(false);
                    tabItem.iconView.setPressed(false);
                }
            }
        }
    };

    /**
     * 新增一个Tab, 不带Tab图标
     */
    public void addTab(String tabTitle, OnClickListener listener) {
        checkNotNull(tabTitle);
        checkNotNull(listener);
        addItemView(null, tabTitle, listener);
    }

    /**
     * 新增一个Tab, 带Tab图标
     */
    public void addTab(Drawable iconDrawable, String tabTitle, OnClickListener listener) {
        checkNotNull(iconDrawable);
        checkNotNull(tabTitle);
        checkNotNull(listener);
        addItemView(iconDrawable, tabTitle, listener);
    }

    /**
     * 设置默认是选中的Tab
     * @param index
     */
    public void setDefaultSelectedTab(int index) {
        // Simulates a tap on the tab at index, so it is highlighted and its listener is called
        // too. It must follow the addTab for that index.
        tabClickListener.onClick(tabItems.get(index).root);
    }

    /**
     * 设置Tab的类型
     * @param tabType 类型 @TabType
     */
    public void setTabType(TabType tabType) {
        // Only SMALL changes the height; NORMAL leaves tabHeight as it is. Tabs already added keep
        // their height, since tabHeight is read only in addItemView.
        if (tabType == TabType.SMALL) {
            this.tabHeight = (int)context.getResources().getDimension(R.dimen.qui_tab_height_small);
        }
    }

    /**
     * 显示或隐藏红点
     * @param index
     * @param visible
     */
    public void showRedPoint(int index, boolean visible) {
        CoFlatTabItem tabItem = tabItems.get(index);
        if (visible) {
            tabItem.redPoint.setVisibility(View.VISIBLE);
        } else {
            tabItem.redPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏未读信息的气泡
     * @param index
     * @param visible
     */
    public void showUnreadNum(int index, boolean visible, int unreadNum) {
        CoFlatTabItem tabItem = tabItems.get(index);
        if (visible) {
            tabItem.unreadBubble.setVisibility(View.VISIBLE);
            // The count is passed only when showing; hiding changes visibility alone.
            tabItem.unreadBubble.setUnreadNum(unreadNum);
        } else {
            tabItem.unreadBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the text; styling and selection state stay as they were.
     */
    public void updateTabName(int index, String newTabName) {
        CoFlatTabItem tabItem = tabItems.get(index);
        tabItem.nameView.setText(newTabName);
    }
}
