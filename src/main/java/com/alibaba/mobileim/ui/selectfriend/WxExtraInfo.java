package com.alibaba.mobileim.ui.selectfriend;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

/**
 * The extra search row that looks the typed text up as an account on the server. Until the
 * lookup succeeds it has only the text (info); then it carries the found user's name, head and
 * long id.
 */
public class WxExtraInfo implements ISearchable<String> {

    private String info;
    private String showName;
    private String icon;
    private String longUserId;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLongUserId() {
        return longUserId;
    }

    public void setLongUserId(String longUserId) {
        this.longUserId = longUserId;
    }

    public String getId() {
        return longUserId;
    }

    public String[] getShortPinyins() {
        return null;
    }

    public String[] getPinyins() {
        return null;
    }

    public String getFirstChar() {
        return "#";
    }

    public boolean isFirstCharEnglish() {
        return false;
    }

    public boolean isFirstCharChinese() {
        return false;
    }
}
