/*
 * Wraps a list of MakeupItemBean entries with an updateFlag. The list is stored and returned by
 * reference, and toString prints it through each item's own toString.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;

import java.io.Serializable;
import java.util.List;

public class MakeupResourceBean implements Serializable {
    private List<MakeupItemBean> resourceList;
    /**
     * updateFlag is false until set, so a bean built without it reads as not updated.
     */
    private boolean updateFlag;

    public List<MakeupItemBean> getResourceList() {
        return resourceList;
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public void setResourceList(List<MakeupItemBean> resourceList) {
        this.resourceList = resourceList;
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }

    @Override
    public String toString() {
        return "MakeupResourceBean{" +
                "resourceList=" + resourceList +
                ", updateFlag=" + updateFlag +
                '}';
    }
}
