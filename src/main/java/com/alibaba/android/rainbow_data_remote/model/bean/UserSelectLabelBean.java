/*
 * Serializable label that a user can pick, carrying its id, name, picture, display order, type and
 * a selectability value, plus creation and update timestamps held as longs. Only toString does
 * more than read or write a field: it prints every field in one line.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class UserSelectLabelBean implements Serializable {
    /**
     * Kept as an int rather than a boolean, like userOptional, so any integer is accepted and
     * stored as given.
     */
    private int fav;
    private long id;
    private String name;
    private String pic;
    /**
     * Both timestamps are raw long values whose unit this class does not fix; an unset one reads
     * as 0.
     */
    private long gmtCreate;
    private long gmtModified;
    /**
     * Not checked for uniqueness, so two labels can share the same showOrder value.
     */
    private int showOrder;//排序
    private int type; //类型
    private int userOptional; //用户是否可选
    public int getFav() {
        return fav;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public int getType() {
        return type;
    }

    public int getUserOptional() {
        return userOptional;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserOptional(int userOptional) {
        this.userOptional = userOptional;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one prints as the text null, so a
        // missing name yields name='null'.
        return "UserSelectLabelBean{" +
                "fav=" + fav +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", showOrder=" + showOrder +
                ", type=" + type +
                ", userOptional=" + userOptional +
                '}';
    }
}
