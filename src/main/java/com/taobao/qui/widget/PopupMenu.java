/*
 * A drop-down popup that lists text rows under an anchor view and reports taps through
 * OnSelectMenuListener. Items are kept as MenuItem2 records in menuItems. Add, remove, set and
 * showBubble calls only edit that list and mark it dirty, and refreshMenu rebuilds the row views
 * in container the next time show runs. Each row carries its item as the view tag, so onClick
 * reads the id and text back from it, dismisses the popup and calls the listener. Calling show
 * while the popup is visible closes it instead.
 */
package com.taobao.qui.widget;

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

import com.taobao.qui.DensityUtil;
import com.taobao.qui.R;
import com.taobao.qui.cell.CeDivider;

import java.util.ArrayList;

public class PopupMenu extends PopupWindow implements View.OnClickListener {
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_LEFT = 2;

    public static final int MODE_RIGHT = 1;
    public static final int MODE_LEFT = 2;

    public static final int ITEM_HEIGHT_DP = 43;

    public static final int PADDING_DP = 16;

    public static final float TEXT_SIZE = 16f;

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Chooses the background drawable in the constructor and whether show displays anything; only
     * ALIGN_RIGHT and ALIGN_LEFT lead to a drop-down.
     */
    int orientation;

    private Context context;
    private LinearLayout container;

    private ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>(5);
    /**
     * Set when an item is added, removed or given a bubble, and cleared by refreshMenu; while
     * false, show reuses the rows built last time.
     */
    boolean needsRebuild = false;

    private int padding;
    private int itemHeight;
    private OnSelectMenuListener listener;

    public interface OnSelectMenuListener {
        void onSelectMenu(int id, String text);
    }

    public PopupMenu(Context context, int orientation) {
        this(context, orientation, null);
    }

    public PopupMenu(Context context, int orientation, OnSelectMenuListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.orientation = orientation;

        // Row height and horizontal text padding are converted from dp to pixels once here, using
        // this context's density.
        itemHeight = DensityUtil.dp2px(context, ITEM_HEIGHT_DP);
        padding = DensityUtil.dp2px(context, PADDING_DP);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.qui_popup_menu,
            null);
        switch (this.orientation) {
            case ALIGN_RIGHT:
                container.setBackgroundResource(R.drawable.qui_popup_menu_right_down);
                break;
            case ALIGN_LEFT:
                container.setBackgroundResource(R.drawable.qui_popup_menu_left_down);
                break;
        }
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
        setTouchable(true);
    }


    /**
     * Appends one row to container, with a one-pixel, full-width divider before it when
     * needDivider is true; a null item adds nothing.
     */
    private void addItemView(MenuItem2 item, boolean needDivider) {
        if (item == null) {
            return;
        }

        if (needDivider) {
            CeDivider divider = new CeDivider(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MATCH_PARENT, 1);
            divider.setLayoutParams(params);
            divider.setBackgroundColor(context.getResources().getColor(R.color.qui_opacity_light02));
            container.addView(divider);
        }


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        params.gravity = Gravity.LEFT;

        // Red-hint rows get the same tag and click listener as plain rows, so tapping one
        // reaches onSelectMenu.
        if (item.type == MenuItem2.TYPE_RED_HINT) {
            View redHintItem = LayoutInflater.from(context).inflate(R.layout.qui_pop_menu_redhint_item, null);
            redHintItem.setLayoutParams(params);
            ((TextView) redHintItem.findViewById(R.id.tv_text)).setText(item.text);

            View bubble = redHintItem.findViewById(R.id.red_dot);
            if (bubble != null) {
                // The red dot is shown only while badgeCount is positive; showBubble sets it to 1
                // or 0.
                bubble.setVisibility(item.badgeCount > 0 ? View.VISIBLE : View.GONE);
            }

            redHintItem.setTag(item);
            redHintItem.setOnClickListener(this);
            container.addView(redHintItem);
        }
        else {
            // Plain rows are built in code: white text at TEXT_SIZE, vertically centred, padded
            // left and right by padding.
            TextView textView = new TextView(context);
            textView.setLayoutParams(params);
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TEXT_SIZE);
            textView.setTextColor(0xFFFFFFFF);
            textView.setText(item.text);
            textView.setTag(item);
            textView.setOnClickListener(this);
            container.addView(textView);
        }

    }


    /**
     * Rebuilds every row from menuItems, but only when needsRebuild is set; the flag is cleared
     * first.
     */
    private void refreshMenu() {
        if (!needsRebuild) {
            return;
        }
        needsRebuild = false;
        container.removeAllViews();


        // Counts the rows handled so far, so a divider comes before every row except the first;
        // three items give row, divider, row, divider, row.
        int dividerIndex = 0;

        for (MenuItem2 item : menuItems) {
            addItemView(item, dividerIndex > 0);
            dividerIndex++;
        }
    }

    /**
     * 在指定view下方显示弹出列表。
     *
     * @param anchor 锚view元素。
     */
    public void show(View anchor, int xoff, int yoff) {
        //已显示时再次调用则关闭
        if (this.isShowing()) {
            dismiss();
        } else {

            // Any exception from building rows or showing the window is logged and not rethrown,
            // and the popup stays hidden.
            try {
                // With an empty list only a warning is logged and refreshMenu is not run, so the
                // popup does not open.
                if (menuItems.size() == 0) {
                    Log.w("PopupMenu", "no menuItems to display.");
                    return;
                }
                refreshMenu();
                //显示弹出
                switch (this.orientation) {
                    case ALIGN_RIGHT:
                    case ALIGN_LEFT:
                        showAsDropDown(anchor, xoff, yoff);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                Log.e("Popmenu", ex.getMessage(), ex);
            }
        }
    }

    /**
     * 展示弹出列表。
     */
    public void show(View anchor) {
        show(anchor, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // A row with no MenuItem2 tag, or a tap while no listener is set, does nothing and leaves
        // the popup open.
        MenuItem2 item = (MenuItem2) view.getTag();
        if (listener != null && item != null) {
            dismiss();
            listener.onSelectMenu(item.id, item.text);
        }
    }

    public void addMenu(String text) {
        MenuItem2 item = new MenuItem2();
        // The id is the list size at the time of the call. For example, after three adds (ids 0,
        // 1, 2) and removing id 1, the next call gives id 2 again. removeMenu(int) and showBubble
        // then act on the first match.
        item.id = menuItems.size();
        item.text = text;
        menuItems.add(item);
        needsRebuild = true;
    }

    /**
     * 添加菜单。
     *
     * @param id   菜单id。<br/>
     * @param text 菜单文字。
     */
    public void addMenu(int id, String text) {
        MenuItem2 item = new MenuItem2();
        item.id = id;
        item.text = text;
        menuItems.add(item);
        needsRebuild = true;
    }

    /**
     * 添加菜单。
     *
     * @param texts 菜单文字列表。
     */
    public void addMenus(String[] texts) {
        if (texts != null && texts.length > 0) {
            for (int i = 0; i < texts.length; i++) {
                // Ids are the array positions 0, 1, 2 and so on, appended after any items already
                // present.
                addMenu(i, texts[i]);
            }
        }
    }

    public void destroy() {
        if (this.isShowing()) {
            this.dismiss();
        }
        context = null;
        menuItems.clear();
    }

    /**
     * Removes only the first item whose text equals the argument (null matches null) and marks the
     * menu for rebuild; with no match nothing changes.
     */
    public void removeMenu(String text) {
        boolean needBreak = false;
        for (int i = 0; i < menuItems.size(); i++) {
            if (TextUtils.equals(text, menuItems.get(i).text)) {
                needBreak = true;
                needsRebuild = true;
                menuItems.remove(i);
            }
            if (needBreak) {
                break;
            }
        }
    }

    /**
     * Removes only the first item with this id; with no match needsRebuild is left as it was.
     */
    public void removeMenu(int id) {
        boolean needBreak = false;
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).id == id) {
                needBreak = true;
                needsRebuild = true;
                menuItems.remove(i);
            }
            if (needBreak) {
                break;
            }
        }
    }

    /**
     * 设置菜单，设置菜单时会先清空所有菜单。
     *
     * @param texts 菜单文字列表。
     */
    public void setMenus(String[] texts) {
        if (texts == null) {
            return;
        }

        // An empty array clears all items without setting needsRebuild; show then returns early
        // because the list is empty.
        menuItems.clear();
        addMenus(texts);
    }

    public void setOnSelectMenuListener(OnSelectMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Per-row data; type switches the row between the plain text view and the inflated red-hint
     * layout.
     */
    private class MenuItem2 {
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_RED_HINT = 2;

        int id;
        String text;
        int type = TYPE_NORMAL;
        int badgeCount; //气泡的个数：0为不显示；1显示红点气泡
    }

    /**
     * Turns the first item with this id into a red-hint row, with its dot shown or hidden by
     * visible. The item keeps the red-hint type even when visible is false, and the change appears
     * on the next show.
     */
    public void showBubble(int id, boolean visible) {
        if (menuItems == null) {
            return;
        }

        MenuItem2 selectedItem = null;
        for (MenuItem2 item : menuItems) {
            if (item.id == id) {
                selectedItem = item;
                break;
            }
        }

        if (selectedItem == null) {
            return;
        }

        selectedItem.badgeCount = visible ? 1 : 0;
        selectedItem.type = MenuItem2.TYPE_RED_HINT;

        needsRebuild = true;
    }
}
