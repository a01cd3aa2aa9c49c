/*
 * Groups a titled summary card, with its icon and background image strings, and a list of
 * SpotModelListBean entries in a Serializable bean; the accessors move fields directly and derive
 * nothing.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class RecommSpotSummeryBean implements Serializable {
    private long id;
    private String typeIcon;
    private String title;
    private String subtitle;
    /**
     * listOrder is a long here, unlike PostTopicBean's int listOrder, so copying it into that
     * field needs a cast and loses values beyond Integer.MAX_VALUE.
     */
    private long listOrder;
    private String bgImage;
    /**
     * The list is stored and returned as the same reference, so a caller that adds to
     * getSpotModelList() changes this bean; it is null until set.
     */
    private List<SpotModelListBean> spotModelList;

    public String getBgImage() {
        return bgImage;
    }

    public long getId() {
        return id;
    }

    public long getListOrder() {
        return listOrder;
    }

    public List<SpotModelListBean> getSpotModelList() {
        return spotModelList;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setListOrder(long listOrder) {
        this.listOrder = listOrder;
    }

    public void setSpotModelList(List<SpotModelListBean> spotModelList) {
        this.spotModelList = spotModelList;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }
}
