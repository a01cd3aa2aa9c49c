/*
 * Data for one fixed entry row of the message page. MessageAdapter reads the icon resource and
 * name to draw the row, the remind flag and count for its badge, and type to decide which page a
 * tap opens.
 */
package com.alibaba.android.luffy.biz.home.message.model;

/**
 * One entry row of the message page (new friends, post messages, face messages): its icon, name,
 * kind and unread reminder.
 */
public class MessageModel {

    private int headRes;

    private String itemName;

    /**
     * The page code MessageAdapter.openEntry switches on, from 0 to 3.
     */
    private int type;

    private int remindCount;

    /**
     * Separate from remindCount: with showRemind true and a count of 0 the badge is visible but
     * shows no number.
     */
    private boolean showRemind;

    public void setHeadRes(int headRes) {
        this.headRes = headRes;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    public void setShowRemind(boolean showRemind) {
        this.showRemind = showRemind;
    }

    public int getHeadRes() {
        return headRes;
    }

    public String getItemName() {
        return itemName;
    }

    public int getType() {
        return type;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public boolean isShowRemind() {
        return showRemind;
    }
}
