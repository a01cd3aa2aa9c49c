/*
 * Serializable holder for a list of scene filters and one boolean flag, with plain accessors and
 * no logic.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class AISceneFilterAllBean implements Serializable {
    /**
     * No default list; null until setSceneList is called.
     */
    private List<FilterSceneListBean> sceneList;
    private boolean updateFlag;

    public List<FilterSceneListBean> getSceneList() {
        return sceneList;
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public void setSceneList(List<FilterSceneListBean> sceneList) {
        this.sceneList = sceneList;
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }
}
