/*
 * Mutable holder for one message-header row, pairing an icon resource id and a display name with
 * two separate unread indicators: a boolean for a non-numeric mark and an integer count. Each
 * field has a plain getter and setter, and nothing here keeps the flag and the count consistent
 * with each other. Both unread fields default to false and 0 until set.
 */
package com.alibaba.android.luffy.biz.home.message.model;

/**
 * 消息头类
 */
public class MessageHeadBean {
    //消息类型Icon
    private int headRes;
    //消息名字
    private String itemName;
    //统计未读的非数字类型
    private boolean isShowRemind;
    //统计未读数
    private int remindCount;


    public int getHeadRes() {
        return headRes;
    }

    public void setHeadRes(int headRes) {
        this.headRes = headRes;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isShowRemind() {
        return isShowRemind;
    }

    public void setShowRemind(boolean showRemind) {
        isShowRemind = showRemind;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

}
