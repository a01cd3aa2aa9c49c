/*
 * Pairs one ResourceCategoryBean with its list of FilterItemRemoteBean resources, in the same
 * shape as EffectResourceBean.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;

import java.io.Serializable;
import java.util.List;

public class FilterResourceBean implements Serializable {
    private ResourceCategoryBean category;
    /**
     * The item type comes from the rainbow_infrastructure realm package, not from this bean
     * package.
     */
    private List<FilterItemRemoteBean> resources;

    public ResourceCategoryBean getCategory() {
        return category;
    }

    public List<FilterItemRemoteBean> getResources() {
        return resources;
    }

    public void setCategory(ResourceCategoryBean category) {
        this.category = category;
    }

    public void setResources(List<FilterItemRemoteBean> resources) {
        this.resources = resources;
    }
}
