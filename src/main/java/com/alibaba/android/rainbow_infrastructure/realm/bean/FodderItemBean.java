/*
 * Holds one downloadable material item as a persisted Realm object: its catalogue data, new and
 * hot flags with their ranks, a refer type, and its download state with a local file path. Each
 * public getter and setter goes through the matching realmGet$ or realmSet$ accessor of the proxy
 * interface. Those accessors read and write the plain fields directly. Status and local path are
 * coupled: setStatus clears the path unless the status is STATUS_DOWNLOADED. Constructors chain
 * into each other and assign fields directly, so that coupling does not apply while an item is
 * being built.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.FodderItemBeanRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;

/**
 * Downloadable material item stored by Realm. Identity, equality and hashing rest only on id.
 */
public class FodderItemBean extends RealmObject implements FodderItemBeanRealmProxyInterface {
    /**
     * The four status codes run from 0 to 3, but nothing checks the status field against them, so
     * any int can be stored and read back.
     */
    @Ignore
    public static final int STATUS_NONE = 0;
    @Ignore
    public static final int STATUS_DOWNLOADED = 1;
    @Ignore
    public static final int STATUS_DOWNLOADING = 2;
    @Ignore
    public static final int STATUS_ERROR = 3;

    /**
     * id defaults to 0, so items built with the icon-only constructors all share id 0 and
     * therefore equal each other.
     */
    @PrimaryKey
    private long id = 0;
    private String name;
    private String subType;
    private String icon;
    private String fileUrl;
    private long categoryId;
    private String localPath;
    private boolean newFlag = false;
    private boolean hotFlag = false;
    /**
     * Starts as STATUS_NONE unless a constructor or setStatus replaces it.
     */
    private int status = STATUS_NONE;
    private int newIndex;
    private int hotIndex;
    private String referType;

    /**
     * No-argument constructor for Realm to create instances.
     */
    public FodderItemBean() {
    }

    /**
     * The type argument is stored as subType.
     */
    public FodderItemBean(long id, String name, String type, String icon, String fileUrl,
                          long categoryId, String localPath, int status) {
        // Fields are assigned directly rather than through setStatus, so a localPath passed
        // together with a status other than STATUS_DOWNLOADED is kept.
        this.id = id;
        this.name = name;
        this.subType = type;
        this.icon = icon;
        this.fileUrl = fileUrl;
        this.categoryId = categoryId;
        this.localPath = localPath;
        this.status = status;
    }

    /**
     * Only icon is set; status stays STATUS_NONE and the other fields stay null, false or 0.
     */
    public FodderItemBean(String icon) {
        this.icon = icon;
    }

    /**
     * Only icon and status are set; id stays 0 and the string fields stay null.
     */
    public FodderItemBean(String icon, int status) {
        this.icon = icon;
        this.status = status;
    }

    /**
     * Chains to the icon and status constructor first, then sets id, so name, subType, fileUrl and
     * localPath remain null.
     */
    public FodderItemBean(long id, String icon, int status) {
        this(icon, status);
        this.id = id;
    }

    /**
     * Chains to the eight-argument constructor, so the same direct-assignment rule for localPath
     * holds. This constructor and setReferType are the only ways referType gets a value.
     */
    public FodderItemBean(long id, String name, String type, String icon, String fileUrl,
                          long categoryId, String localPath, String referType, int status) {
        this(id, name, type, icon, fileUrl, categoryId, localPath, status);
        this.referType = referType;
    }

    public long getId() {
        return realmGet$id();
    }

    /**
     * Changing id also changes equals and hashCode, so an item held in a hash-based collection
     * should not have its id changed there.
     */
    public void setId(long id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getSubType() {
        return realmGet$subType();
    }

    public void setSubType(String subType) {
        realmSet$subType(subType);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    public String getFileUrl() {
        return realmGet$fileUrl();
    }

    public void setFileUrl(String fileUrl) {
        realmSet$fileUrl(fileUrl);
    }

    public long getCategoryId() {
        return realmGet$categoryId();
    }

    public void setCategoryId(long categoryId) {
        realmSet$categoryId(categoryId);
    }

    /**
     * The value returned is whatever int was last stored; it matches one of the constants only if
     * one of them was passed in.
     */
    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
        // Any status other than STATUS_DOWNLOADED clears localPath. Set the status before the
        // path, because setting the path and then another status loses the path.
        if(status != FodderItemBean.STATUS_DOWNLOADED)
            realmSet$localPath(null);	//下载成功才需要LocalPath
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    /**
     * Not checked against status; a later setStatus call can still clear it.
     */
    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    public boolean isNewFlag() {
        return realmGet$newFlag();
    }

    public boolean isHotFlag() {
        return realmGet$hotFlag();
    }

    /**
     * The flags and the index fields are independent: setting newFlag does not change newIndex,
     * and setting hotFlag does not change hotIndex.
     */
    public void setNewFlag(boolean newFlag) {
        realmSet$newFlag(newFlag);
    }

    public void setHotFlag(boolean hotFlag) {
        realmSet$hotFlag(hotFlag);
    }

    public int getHotIndex() {
        return realmGet$hotIndex();
    }

    public int getNewIndex() {
        return realmGet$newIndex();
    }

    public void setNewIndex(int newIndex) {
        realmSet$newIndex(newIndex);
    }

    public void setHotIndex(int hotIndex) {
        realmSet$hotIndex(hotIndex);
    }

    public String getReferType() {
        return realmGet$referType();
    }

    public void setReferType(String referType) {
        realmSet$referType(referType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() must match, so an instance of a subclass never equals a plain instance, even
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        // The cast cannot fail here, because the getClass comparison above has already matched.
        FodderItemBean fodderItemBean = (FodderItemBean) o;

        // Only id is compared; name, status, path and flags are ignored.
        return realmGet$id() == fodderItemBean.realmGet$id();

    }

    @Override
    public int hashCode() {
        // Folds both halves of the 64-bit id, consistent with equals. For example, id 0x100000001
        // gives 1 ^ 1 = 0.
        return (int) (realmGet$id() ^ (realmGet$id() >>> 32));
    }

    @Override
    public String toString() {
        // Unset strings print inside quotes as the word null. For example, an item built with only
        // an icon shows name='null' and id=0. referType does not appear in the output.
        return "FodderItemBean{" +
                "id=" + realmGet$id() +
                ", name='" + realmGet$name() + '\'' +
                ", subType='" + realmGet$subType() + '\'' +
                ", icon='" + realmGet$icon() + '\'' +
                ", fileUrl='" + realmGet$fileUrl() + '\'' +
                ", categoryId=" + realmGet$categoryId() +
                ", localPath='" + realmGet$localPath() + '\'' +
                ", newFlag=" + realmGet$newFlag() +
                ", hotFlag=" + realmGet$hotFlag() +
                ", newIndex=" + realmGet$newIndex() +
                ", hotIndex=" + realmGet$hotIndex() +
                ", status=" + realmGet$status() +
                '}';
    }

    /**
     * Raw field accessors required by the proxy interface. The public getters and setters call
     * these rather than the fields.
     */
    @Override
    public long realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public String realmGet$fileUrl() {
        return fileUrl;
    }

    @Override
    public boolean realmGet$hotFlag() {
        return hotFlag;
    }

    @Override
    public int realmGet$hotIndex() {
        return hotIndex;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$localPath() {
        return localPath;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$newFlag() {
        return newFlag;
    }

    @Override
    public int realmGet$newIndex() {
        return newIndex;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$subType() {
        return subType;
    }

    @Override
    public void realmSet$categoryId(long value) {
        categoryId = value;
    }

    @Override
    public void realmSet$fileUrl(String value) {
        fileUrl = value;
    }

    @Override
    public void realmSet$hotFlag(boolean value) {
        hotFlag = value;
    }

    @Override
    public void realmSet$hotIndex(int value) {
        hotIndex = value;
    }

    @Override
    public void realmSet$icon(String value) {
        icon = value;
    }

    @Override
    public void realmSet$id(long value) {
        id = value;
    }

    /**
     * Writes the path without looking at status. Only setStatus applies the clearing rule, so
     * calling this directly leaves status unchanged.
     */
    @Override
    public void realmSet$localPath(String value) {
        localPath = value;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public void realmSet$newFlag(boolean value) {
        newFlag = value;
    }

    @Override
    public void realmSet$newIndex(int value) {
        newIndex = value;
    }

    /**
     * Stores the status only. The localPath clearing lives in setStatus, so code that calls this
     * accessor directly keeps the old path even for STATUS_ERROR.
     */
    @Override
    public void realmSet$status(int value) {
        status = value;
    }

    @Override
    public void realmSet$subType(String value) {
        subType = value;
    }

    @Override
    public String realmGet$referType() {
        return referType;
    }

    @Override
    public void realmSet$referType(String value) {
        referType = value;
    }
}
