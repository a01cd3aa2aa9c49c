/*
 * Serializable holder for a single aoi configuration value, the aoi id, with a plain getter and
 * setter.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import java.io.Serializable;

/**
 * 描述: Aoi 一些配置数据
 */
public class AoiConfigBean implements Serializable {

    private String aoiId;

    public String getAoiId() {
        return aoiId;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }
}
