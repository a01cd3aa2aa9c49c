/*
 * Holds one selectable avatar item: an icon as a network URL plus HD URL or as a resource id, a
 * bundle name and path, names, and a status code. The URL constructor gives a not-yet-downloaded
 * item and the id constructor a built-in one; equality rests on the name alone.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.bean;

import android.text.TextUtils;


/**
 * 虚拟形象 item
 *
 */

public class CharacterItemBean {

    private String icon; // 使用网络地址
    private String iconHd;
    /**
     * Zero by default, -1 when built from a URL, otherwise the id passed to the resource
     * constructor.
     */
    private int iconId = 0;
    private String bundle;
    private String bundlePath;
    private String name;
    private boolean isBuiltIn = false;
    private int status = STATUS_NONE;
    private String displayName; // displayName in ui.

    /**
     * Values for status; a new item starts at STATUS_NONE unless built from a resource id.
     */
    public static final int STATUS_BUILTIN = 0;
    public static final int STATUS_NONE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOADED = 3;

    public CharacterItemBean() {
    }

    public CharacterItemBean(String icon, String bundle, String name) {
        this.icon = icon;
        this.iconHd = icon;
        // -1 marks that no resource id backs this item; the HD icon starts as the same URL.
        this.iconId = -1;
        this.bundle = bundle;
        this.name = name;
        this.isBuiltIn = false;
        this.status = STATUS_NONE;
    }

    public CharacterItemBean(int iconId, String bundle, String name) {
        this.iconId = iconId;
        this.icon = null;
        this.iconHd = null;
        this.bundle = bundle;
        this.name = name;
        this.isBuiltIn = true;
        this.status = STATUS_BUILTIN;
    }

    public int getIconId() {
        return iconId;
    }

    public String getBundle() {
        return bundle;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public boolean isBuiltIn() {
        return isBuiltIn;
    }

    /**
     * Changes only the flag; status is left as it was, so callers keep both in step.
     */
    public void setBuiltIn(boolean builtIn) {
        isBuiltIn = builtIn;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIconHd() {
        return iconHd;
    }

    public void setIconHd(String iconHd) {
        this.iconHd = iconHd;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CharacterItemBean that = (CharacterItemBean) o;

        // Equal only when both names are non-empty and match; distinct items with null or empty
        // names never compare equal, whatever their other fields.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(that.name)) {
            return name.equals(that.name);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // An int shift count is masked to five bits, so >> 32 shifts by zero and an unnamed item
        // hashes to its iconId, e.g. -1 for a URL item.
        if (TextUtils.isEmpty(name)) {
            return iconId >> 32;
        }
        // Likewise result ^ (result >> 32) is result ^ result, so each named item hashes to 0,
        // which still agrees with equals.
        int result = name.hashCode();
        return result ^ (result >> 32);
    }

    @Override
    public String toString() {
        return "CharacterItemBean{" +
                "icon='" + icon + '\'' +
                ", iconHd='" + iconHd + '\'' +
                ", iconId=" + iconId +
                ", bundle='" + bundle + '\'' +
                ", bundlePath='" + bundlePath + '\'' +
                ", name='" + name + '\'' +
                ", isBuiltIn=" + isBuiltIn +
                ", status=" + status +
                ", displayName='" + displayName + '\'' +
                '}';
    }
}
