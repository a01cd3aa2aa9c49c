/*
 * Lays out a shop's menu items as equal-width, single-line text cells in one row. Each cell keeps
 * its item as the view tag. Every cell shares one click handler, which passes the tagged item to
 * the registered listener. A listener set before or after init reaches every cell, because it is
 * read at click time.
 */
package com.alibaba.mobileim.ui.selfhelpmenu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.MenuItemNew;
import com.alibaba.mobileim.utility.DensityUtil;

import java.util.List;

/**
 * 自助菜单栏: the shop's menu items side by side under the chat; a tap hands the item to the
 * listener.
 */
public class SelfHelpMenuBar extends LinearLayout implements View.OnClickListener {

    public interface OnMenuItemClickListener {
        void onClick(BaseMenuItem item);
    }

    private OnMenuItemClickListener onMenuItemClickListener;

    public SelfHelpMenuBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SelfHelpMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows one cell per item, in the list's order; a later call replaces them.
     */
    public void init(List<MenuItemNew> menuItems) {
        // Old cells are removed first, so a null list leaves the bar empty.
        removeAllViews();
        if (menuItems == null) {
            return;
        }
        // Ten dp of padding on every side, converted to pixels for this screen's density.
        int padding = DensityUtil.dip2px(getContext(), 10);
        for (MenuItemNew item : menuItems) {
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setSingleLine(true);
            itemView.setEllipsize(TextUtils.TruncateAt.END);
            itemView.setText(item.getTitle());
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            // Width 0 with weight 1 splits the bar evenly: with three items, each cell gets a
            // third of the width whatever its text.
            addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing until a listener is set, and a view whose tag is not a BaseMenuItem
        // is ignored.
        if (onMenuItemClickListener != null && v.getTag() instanceof BaseMenuItem) {
            onMenuItemClickListener.onClick((BaseMenuItem) v.getTag());
        }
    }
}
