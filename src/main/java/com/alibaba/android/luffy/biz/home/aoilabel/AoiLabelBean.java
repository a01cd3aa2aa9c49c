/*
 * Extends the index bean with a labelType that tells the label screen how to draw and handle each
 * row. The constants below are the values it uses, and the accessors read and write the inherited
 * aoiId and aoiName fields. Being Serializable lets the screen put a chosen bean into an Intent
 * extra.
 */
package com.alibaba.android.luffy.biz.home.aoilabel;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;

import java.io.Serializable;

public class AoiLabelBean extends AoiIndexBean implements Serializable {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_TITLE_SUB = 1;
    public static final int TYPE_LABEL_CURRENT = 2;
    public static final int TYPE_LABEL_HOME = 3;
    public static final int TYPE_LABEL_BEEN = 4;

    private int labelType;

    public AoiLabelBean() {
    }

    public AoiLabelBean(int labelType, String aoiId, String aoiName) {
        this.labelType = labelType;
        this.aoiId = aoiId;
        this.aoiName = aoiName;
    }

    @Override
    public String getAoiId() {
        return aoiId;
    }

    @Override
    public String getAoiName() {
        return aoiName;
    }

    public int getLabelType() {
        return labelType;
    }

    @Override
    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    @Override
    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }
}
