/*
 * Pairs one ResourceCategoryBean with its list of FodderItemRemoteBean entries, as Serializable
 * state.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class EffectResourceBean implements Serializable {
    private ResourceCategoryBean category;
    private List<FodderItemRemoteBean> resources;

    public ResourceCategoryBean getCategory() {
        return category;
    }

    public List<FodderItemRemoteBean> getResources() {
        return resources;
    }

    public void setCategory(ResourceCategoryBean category) {
        this.category = category;
    }

    /**
     * Stores the given list reference itself. It may be null, and getResources then returns null.
     */
    public void setResources(List<FodderItemRemoteBean> resources) {
        this.resources = resources;
    }
}
