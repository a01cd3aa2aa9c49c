/*
 * Serializable holder with a plain getter and setter per field and no checks; an unset id reads 0
 * and unset strings read null.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * A category of camera resources (stickers, filters).
 */
public class ResourceCategoryBean implements Serializable {
    /**
     * Long id, 0 until set.
     */
    private long id;
    private String name;
    private String subType;
    /**
     * icon and iconSelectUrl are stored separately; nothing here falls back from one to the other
     * when one is null.
     */
    private String icon;
    private String iconSelectUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSelectUrl() {
        return iconSelectUrl;
    }

    public void setIconSelectUrl(String iconSelectUrl) {
        this.iconSelectUrl = iconSelectUrl;
    }
}
