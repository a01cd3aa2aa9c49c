/*
 * Serializable holder with one plain getter and setter per field; nothing is validated, so an
 * unset uid reads 0, disclose false and strings null.
 */
package com.alibaba.android.rainbow_data_remote.model.setting;

import java.io.Serializable;

/**
 * A blocked user; namePinyin orders the list.
 */
public class BlackUserBean implements Serializable {
    private String avatar;
    private String name;
    /**
     * Stored as given and never computed from name, so the two can disagree unless the caller sets
     * both.
     */
    private String namePinyin;
    private long uid;
    /**
     * A plain flag, false until set.
     */
    private boolean disclose;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isDisclose() {
        return disclose;
    }

    public void setDisclose(boolean disclose) {
        this.disclose = disclose;
    }
}
