/*
 * Holds one self-help menu item as a plain mutable bean: six string fields plus a click count,
 * each read and written only through its own getter and setter. No setter checks its input, so any
 * string may be null.
 */
package com.alibaba.mobileim.lib.model.selfhelpmenu;

/**
 * An item of a shop's self-help menu: its id, title, the action a tap runs, its type, icon and
 * the shop that owns it.
 */
public class BaseMenuItem {

    private String id;
    private String title;
    private String action;
    private String type;
    private String iconUrl;
    private String owner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * The click count has no logic of its own: it stays 0 until setClickNum is called, and any
     * int, negative included, is kept as given.
     */
    private int clickNum;

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }
}
