/*
 * Plain holder for one tab entry: a type from the TYPE_ constants, a display name, head name and
 * icon resource ids, a remind count and whether to show the reminder. Nothing ties these together;
 * showRemind and remindCount are set independently, and setters accept any value.
 */
package com.alibaba.android.luffy.biz.home.tab;

public class TabItem {
    /**
     * Values for type. TYPE_NONE equals the default 0, so an unset item reads as none.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_FIRST = 1;
    public final static int TYPE_SECOND = 2;
    public final static int TYPE_THIRD = 3;

    //上面的tag,由固定的几种类型
    private int type;
    //需要显示的文案
    private String itemName;
    /**
     * Resource ids, 0 until set.
     */
    private int headNameRes;
    private int headIconRes;
    //需要显示的小红点的文案内容
    private int remindCount;

    /**
     * Separate from remindCount, so a reminder can be shown or hidden regardless of its count.
     */
    private boolean showRemind;


    public int getHeadIconRes() {
        return headIconRes;
    }

    public int getHeadNameRes() {
        return headNameRes;
    }

    public String getItemName() {
        return itemName;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public int getType() {
        return type;
    }

    public boolean isShowRemind() {
        return showRemind;
    }

    public void setHeadIconRes(int headIconRes) {
        this.headIconRes = headIconRes;
    }

    public void setHeadNameRes(int headNameRes) {
        this.headNameRes = headNameRes;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    public void setShowRemind(boolean showRemind) {
        this.showRemind = showRemind;
    }

    public void setType(int type) {
        this.type = type;
    }
}
