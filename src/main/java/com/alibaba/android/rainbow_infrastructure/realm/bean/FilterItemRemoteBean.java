/*
 * Realm-persisted record of one filter, keyed by id. Realm uses the no-argument constructor, and
 * the full constructor fills every field at once. The rest is getters and setters with no checks.
 * Because this is a RealmObject, an instance read from a Realm stays tied to that Realm and its
 * thread until it is copied out. Being Serializable lets an instance be passed where Java
 * serialization is used.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * A camera filter as the server lists it, kept by Realm once downloaded (lookupPath is the unpacked lookup table).
 */
public class FilterItemRemoteBean extends RealmObject implements Serializable {
    /**
     * Primary key: saving a second object with the same id through Realm's copy-or-update replaces
     * the first, while a plain insert of a duplicate fails.
     */
    @PrimaryKey
    private long id;
    private String name;
    private String subType;
    private String icon;
    private String lookupPath;
    /**
     * Set independently of lookupPath, so a record can carry a download address without a local
     * path yet.
     */
    private String fileUrl;
    private long categoryId;
    private int intensity;
    private String makeupRef;
    private int status;
    private boolean isNew;

    public FilterItemRemoteBean() {
    }

    /**
     * Arguments follow field order; intensity and status are adjacent ints, and id and categoryId
     * are both long, so swapped arguments still compile.
     */
    public FilterItemRemoteBean(long id, String name, String subType, String icon, String lookupPath, String fileUrl, long categoryId, int intensity, String makeupRef, int status, boolean isNew) {
        this.id = id;
        this.name = name;
        this.subType = subType;
        this.icon = icon;
        this.lookupPath = lookupPath;
        this.fileUrl = fileUrl;
        this.categoryId = categoryId;
        this.intensity = intensity;
        this.makeupRef = makeupRef;
        this.status = status;
        this.isNew = isNew;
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

    public String getLookupPath() {
        return lookupPath;
    }

    public void setLookupPath(String lookupPath) {
        this.lookupPath = lookupPath;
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

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public String getMakeupRef() {
        return makeupRef;
    }

    public void setMakeupRef(String makeupRef) {
        this.makeupRef = makeupRef;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * The icon's address; bundled filters give an asset name instead of a URL.
     */
    public String getIconUri() {
        // Returns the same stored icon value as getIcon, unchanged.
        return icon;
    }
}
