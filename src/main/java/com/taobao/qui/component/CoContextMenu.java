package com.taobao.qui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.qui.DensityUtil;
import com.taobao.qui.R;

/**
 * The kit's context menu: a title and a column of items.
 */
public class CoContextMenu {

    public static class MenuViewFactory {

        /**
         * Builds the menu: the title (when given) and one row per item, each row tagged with its
         * index and answering clicks with {@code listener}. {@code gravity} places the item text;
         * 0 centres it.
         */
        public static View createMenuView(Context context, CharSequence title, CharSequence[] items,
                                          View.OnClickListener listener, int gravity) {
            LinearLayout menu = new LinearLayout(context);
            menu.setOrientation(LinearLayout.VERTICAL);
            menu.setBackgroundColor(Color.WHITE);
            int rowHeight = DensityUtil.dp2px(context, 48);
            int padding = DensityUtil.dp2px(context, 16);
            if (title != null && title.length() > 0) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(context.getResources().getColor(R.color.qui_content_text_color));
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setPadding(padding, 0, padding, 0);
                menu.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            }
            for (int i = 0; i < items.length; i++) {
                TextView itemView = new TextView(context);
                itemView.setText(items[i]);
                itemView.setTextColor(context.getResources().getColor(R.color.qui_text_dark));
                itemView.setGravity((gravity == 0 ? Gravity.CENTER_HORIZONTAL : gravity) | Gravity.CENTER_VERTICAL);
                itemView.setPadding(padding, 0, padding, 0);
                itemView.setTag(i);
                itemView.setOnClickListener(listener);
                menu.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            }
            return menu;
        }
    }
}
