/*
 * Serializable holder for one resource entry as received: each field has a plain getter and
 * setter, with no validation and no derived values. Unset ids and indices read 0, unset flags
 * false, and unset strings null.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * A sticker or effect resource as the server lists it.
 */
public class FodderItemRemoteBean implements Serializable {
    private long id;
    private String name;
    /**
     * subType and referType are free strings; this class defines no allowed values for either.
     */
    private String subType;
    private String icon;
    /**
     * fileUrl and icon are separate strings, so neither is ever derived from the other.
     */
    private String fileUrl;
    private long categoryId;
    /**
     * hotIndex and newIndex are plain ints next to the hotFlag and newFlag booleans; nothing here
     * ties an index to its flag, so a flag can be false while its index is non-zero.
     */
    private int hotIndex;
    private int newIndex;
    private String referType;
    private boolean hotFlag;
    private boolean newFlag;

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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getHotIndex() {
        return hotIndex;
    }

    public void setHotIndex(int hotIndex) {
        this.hotIndex = hotIndex;
    }

    public int getNewIndex() {
        return newIndex;
    }

    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }

    public String getReferType() {
        return referType;
    }

    public void setReferType(String referType) {
        this.referType = referType;
    }

    public boolean isHotFlag() {
        return hotFlag;
    }

    public void setHotFlag(boolean hotFlag) {
        this.hotFlag = hotFlag;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }
}
