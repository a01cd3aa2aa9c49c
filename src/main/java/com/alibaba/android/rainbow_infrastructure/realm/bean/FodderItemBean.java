package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * A downloadable sticker or effect item kept by Realm; equality and hashing rest only on id.
 */
public class FodderItemBean extends RealmObject implements Serializable {
    @Ignore
    public static final int STATUS_NONE = 0;
    @Ignore
    public static final int STATUS_DOWNLOADED = 1;
    @Ignore
    public static final int STATUS_DOWNLOADING = 2;
    @Ignore
    public static final int STATUS_ERROR = 3;

    @PrimaryKey
    private long id;
    private String name;
    private String subType;
    private String icon;
    private String fileUrl;
    private long categoryId;
    private String localPath;
    private String referType;
    private int status = STATUS_NONE;
    private boolean newFlag;
    private boolean hotFlag;
    private int newIndex;
    private int hotIndex;

    public FodderItemBean() {
    }

    public FodderItemBean(long id, String icon, int status) {
        this.id = id;
        this.icon = icon;
        this.status = status;
    }

    public FodderItemBean(long id, String name, String subType, String icon, String fileUrl, long categoryId, String localPath, String referType, int status) {
        this.id = id;
        this.name = name;
        this.subType = subType;
        this.icon = icon;
        this.fileUrl = fileUrl;
        this.categoryId = categoryId;
        this.localPath = localPath;
        this.referType = referType;
        this.status = status;
    }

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

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getReferType() {
        return referType;
    }

    public void setReferType(String referType) {
        this.referType = referType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a downloaded item keeps its local path: any other status clears it, so set the
     * status before the path.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status != STATUS_DOWNLOADED) {
            this.localPath = null;
        }
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public boolean isHotFlag() {
        return hotFlag;
    }

    public void setHotFlag(boolean hotFlag) {
        this.hotFlag = hotFlag;
    }

    public int getNewIndex() {
        return newIndex;
    }

    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }

    public int getHotIndex() {
        return hotIndex;
    }

    public void setHotIndex(int hotIndex) {
        this.hotIndex = hotIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((FodderItemBean) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
