/*
 * Holds one state-list entry with a long id and four strings: icon, name, type and url.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class PostStateListBean implements Serializable {

    private String icon;
    private String name;
    /**
     * type is free text; the setter accepts any string, and no constants for it are declared here.
     */
    private String type;
    private String url;
    /**
     * id defaults to 0 until set.
     */
    private long id;

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
