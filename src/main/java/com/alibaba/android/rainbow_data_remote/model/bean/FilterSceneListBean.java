/*
 * Describes one filter scene: its id, parent id, scene index, nameCn and nameEn, a float
 * confidence value and a resourceIds string. It has plain accessors and a toString that prints
 * every field.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class FilterSceneListBean implements Serializable {
    /**
     * A float, so it keeps about seven significant digits. It starts at 0.0, and nothing here
     * bounds it.
     */
    private float confidenceValue;
    private long id;
    private String nameCn;
    private String nameEn;

    public float getConfidenceValue() {
        return confidenceValue;
    }

    public long getId() {
        return id;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public long getParentId() {
        return parentId;
    }

    public String getResourceIds() {
        return resourceIds;
    }

    public int getSceneIdx() {
        return sceneIdx;
    }

    private long parentId;
    /**
     * resourceIds is held as a single String, and this class does not split it into separate ids.
     */
    private String resourceIds;
    private int sceneIdx;

    public void setConfidenceValue(float confidenceValue) {
        this.confidenceValue = confidenceValue;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setResourceIds(String resourceIds) {
        this.resourceIds = resourceIds;
    }

    public void setSceneIdx(int sceneIdx) {
        this.sceneIdx = sceneIdx;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null', while
        // numbers print bare.
        return "FilterRecommendListBean{" +
                "confidenceValue=" + confidenceValue +
                ", id=" + id +
                ", nameCn='" + nameCn + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", parentId=" + parentId +
                ", resourceIds='" + resourceIds + '\'' +
                ", sceneIdx=" + sceneIdx +
                '}';
    }
}
