/*
 * Shows a drop-down list of text items in a PopupWindow anchored to a view, with a background
 * chosen by direction. Items are kept as MenuItem records. Adding, removing or flagging a red dot
 * only marks the list dirty, and show rebuilds the child views from the records before displaying
 * when it is dirty. Each item view carries its MenuItem as a tag, so onClick can dismiss the popup
 * and report the item's id and text to OnSelectMenuListener. show toggles: calling it while the
 * menu is visible dismisses it.
 */
package com.taobao.qui.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.qui.R;
import com.taobao.qui.DensityUtil;
import com.taobao.qui.cell.CeDivider;

import java.util.ArrayList;

public class CoPopupMenu extends PopupWindow implements View.OnClickListener {

    /**
     * Horizontal item padding and item height in px, converted in the constructor from the DEF_ dp
     * values.
     */
    private int padding;
    private int itemHeight;

    public static final int DIR_RIGHT_DOWN = 1;
    public static final int DIR_LEFT_DOWN = 2;
    /**
     * One of the DIR_ constants; it picks the background and decides whether show displays
     * anything.
     */
    int mDirection;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_WITH_BUBBLE = 2;
    public static final int DEF_ITEM_HEIGHT = 43;
    public static final int DEF_ITEM_PADDING = 16;
    public static final int DEF_TEXT_COLOR = 0xFFFFFFFF;
    public static final float DEF_TEXT_SIZE = 16;


    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(5);
    /**
     * Dirty flag, set by every change to menuItems and cleared by buildContentView when it
     * rebuilds the views.
     */
    boolean invalidate = false;
    private OnSelectMenuListener listener;
    private Context context;
    private LinearLayout rootView;

    public CoPopupMenu(Context context, int direction) {
        this(context, direction, null);
    }

    public CoPopupMenu(Context ctx, int direction, OnSelectMenuListener listener) {
        super(ctx);
        this.listener = listener;
        this.context = ctx;
        this.mDirection = direction;
        this.itemHeight = DensityUtil.dp2px(ctx, DEF_ITEM_HEIGHT);
        this.padding = DensityUtil.dp2px(ctx, DEF_ITEM_PADDING);
        rootView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.qui_popup_menu, null);

        // Any other direction value leaves the inflated layout's background unchanged.
        switch (mDirection) {
            case DIR_RIGHT_DOWN:
                rootView.setBackgroundResource(R.drawable.qui_popup_menu_right_down);
                break;
            case DIR_LEFT_DOWN:
                rootView.setBackgroundResource(R.drawable.qui_popup_menu_left_down);
                break;
            default:
                break;
        }

        setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(false);
        // Focusable, so the popup receives key events while shown.
        this.setFocusable(true);
        this.setTouchable(true);
    }

    public void setOnSelectMenuListener(OnSelectMenuListener listener) {
        this.listener = listener;
    }

    public interface OnSelectMenuListener {
        void onSelectMenu(int id, String text);
    }

    @Override
    public void onClick(View v) {
        // The tag is the MenuItem attached in addMenu(MenuItem, boolean). When no listener is set,
        // a click does nothing, not even dismiss the menu.
        MenuItem item = (MenuItem) v.getTag();
        if (listener != null && item != null) {
            dismiss();
            listener.onSelectMenu(item.id, item.text);
        }
    }

    /**
     * Switches the first item with this id to the bubble layout, showing its red dot when show is
     * true. The change only marks the list dirty, so it appears at the next show. Unknown ids are
     * ignored.
     */
    public void showBubble(int id, boolean show) {
        if (menuItems != null) {
            for (MenuItem item : menuItems) {
                if (item.id == id) {
                    item.redDot = show ? 1 : 0;
                    item.type = TYPE_WITH_BUBBLE;
                    invalidate = true;
                    break;
                }
            }
        }
    }

    /**
     * Appends one item view to rootView, preceded by a 1 px full-width divider when divider is
     * true. Bubble items inflate a layout with a text view and a red-dot view. Other items get a
     * plain TextView with 16 sp white text, horizontal padding and vertical centering. Each view
     * is WRAP_CONTENT wide and itemHeight tall.
     */
    private void addMenu(MenuItem menuItem, boolean divider) {
        if (menuItem != null) {
            if (divider) {
                CeDivider d = new CeDivider(context);
                d.setLayoutParams(new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 1));
                d.setBackgroundColor(context.getResources().getColor(R.color.qui_opacity_light02));
                rootView.addView(d);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
            params.gravity = Gravity.LEFT;

            switch (menuItem.type) {
                case TYPE_WITH_BUBBLE:
                    View view = LayoutInflater.from(context).inflate(R.layout.qui_pop_menu_redhint_item, null);
                    view.setLayoutParams(params);
                    ((TextView) view.findViewById(R.id.tv_text)).setText(menuItem.text);
                    View redDot = view.findViewById(R.id.red_dot);
                    if (redDot != null) {
                        redDot.setVisibility(menuItem.redDot > 0 ? View.VISIBLE : View.GONE);
                    }
                    view.setTag(menuItem);
                    view.setOnClickListener(this);
                    rootView.addView(view);
                    break;
                default:
                    TextView textView = new TextView(context);
                    textView.setLayoutParams(params);
                    textView.setPadding(padding, 0, padding, 0);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextSize(DEF_TEXT_SIZE);
                    textView.setTextColor(DEF_TEXT_COLOR);
                    textView.setText(menuItem.text);
                    textView.setTag(menuItem);
                    textView.setOnClickListener(this);
                    rootView.addView(textView);
                    break;
            }
        }
    }


    private class MenuItem {
        int type = TYPE_NORMAL;
        int id;
        int redDot;
        String text;

    }

    /**
     * Rebuilds only when the list is dirty. The counter puts a divider before every item but the
     * first, so three items get two dividers.
     */
    private void buildContentView() {
        if (invalidate) {
            invalidate = false;
            rootView.removeAllViews();
            int i = 0;
            for (MenuItem item : menuItems) {
                addMenu(item, i++ > 0);
            }
        }
    }

    /**
     * Replaces all items, with ids equal to array indexes; null leaves the list untouched.
     */
    public void setMenus(String[] items) {
        if (items != null) {
            menuItems.clear();
            addMenus(items);
        }
    }

    public void addMenu(int id, String name) {
        MenuItem item = new MenuItem();
        item.id = id;
        item.text = name;
        menuItems.add(item);
        invalidate = true;
    }


    /**
     * The id is the list size at add time: with two items present, the new one gets id 2.
     */
    public void addMenu(String text) {
        MenuItem item = new MenuItem();
        item.id = menuItems.size();
        item.text = text;
        menuItems.add(item);
        invalidate = true;
    }

    public void addMenus(String[] items) {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                // Each entry's id is its index in items, starting at 0 whatever the list already
                // holds.
                addMenu(i, items[i]);
            }
        }
    }

    /**
     * Removes only the first item with this id; when nothing matches, the list and the flag stay
     * unchanged.
     */
    public void removeMenu(int id) {
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            if (item.id == id) {
                invalidate = true;
                menuItems.remove(i);
                break;
            }
        }

    }

    /**
     * Same as above, matched by text; TextUtils.equals treats two nulls as equal.
     */
    public void removeMenu(String text) {
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            if (TextUtils.equals(text, item.text)) {
                invalidate = true;
                menuItems.remove(i);
                break;
            }
        }
    }

    public void show(View anchor) {
        show(anchor, 0, 0);
    }

    /**
     * 显示气泡菜单
     */
    public void show(View anchor, int dx, int dy) {
        if (isShowing()) {
            dismiss();
        } else {
            try {
                // An empty list only logs a warning, and nothing is shown.
                if (menuItems.size() == 0) {
                    Log.w("PopupMenu", "no menuItems to display.");
                } else {
                    buildContentView();
                    // Both directions drop down below the anchor, offset by dx and dy; any other
                    // direction shows nothing. Exceptions from building or showing are logged.
                    switch (mDirection) {
                        case DIR_LEFT_DOWN:
                            showAsDropDown(anchor, dx, dy);
                            break;
                        case DIR_RIGHT_DOWN:
                            showAsDropDown(anchor, dx, dy);
                            break;
                        default:
                            break;
                    }

                }
            } catch (Exception e) {
                Log.e("Popmenu", e.getMessage(), e);
            }
        }
    }


    /**
     * 释放资源
     */
    public void destroy() {
        // Dismisses the menu if it is visible, then drops the context reference and all item
        // records.
        if (isShowing()) {
            dismiss();
        }
        context = null;
        menuItems.clear();
    }

}
