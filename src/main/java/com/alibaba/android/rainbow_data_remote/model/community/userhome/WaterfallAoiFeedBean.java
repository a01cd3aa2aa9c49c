/*
 * Groups the posts of one place under a city, id, name and formatted address. It keeps two
 * parallel lists: the FeedPostBean wrappers from the server and the PostModel each of them holds.
 * setPostModelList derives the second list from the first, so parsing or copying through that
 * setter keeps them aligned index by index.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaterfallAoiFeedBean implements Serializable {
    private String city;
    private String aoiId;
    private String aoiName;

    private String formattedAddress;
    private List<FeedPostBean> postModelList;

    /**
     * 是否在UI上展示title, 逻辑扩展字段, 服务器并不给
     */
    private boolean showTitle = true;

    /**
     * 与 postModelList一一对应
     */
    private List<PostModel> postList;

    /**
     * Shallow copy: the new object shares this postModelList instance but gets a freshly built
     * postList from it. showTitle starts at its default true rather than this object's value.
     */
    public WaterfallAoiFeedBean copy() {
        WaterfallAoiFeedBean newObj = new WaterfallAoiFeedBean();
        newObj.setAoiId(this.aoiId);
        newObj.setAoiName(this.aoiName);
        newObj.setCity(this.city);
        newObj.setFormattedAddress(this.formattedAddress);
        newObj.setPostModelList(this.postModelList);
        return newObj;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public List<FeedPostBean> getPostModelList() {
        return postModelList;
    }

    public List<PostModel> getPostlList() {
        return postList;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setPostModelList(List<FeedPostBean> postModelList) {
        this.postModelList = postModelList;
        // A null argument skips the rebuild, so postList keeps whatever it held before.
        if (postModelList != null) {
            this.postList = new ArrayList<>();
            for (FeedPostBean feedPostModel : postModelList) {
                // Adds one entry per wrapper, in the same order. For example, three FeedPostBeans
                // give a three-element postList whose index 1 holds the second wrapper's post. A
                // null element throws NullPointerException here.
                this.postList.add(feedPostModel.getPost());
            }
        }
    }

    /**
     * Bypasses the derivation in setPostModelList, so the pairing noted on the field then depends
     * on the caller.
     */
    public void setPostlList(List<PostModel> postList) {
        this.postList = postList;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public String toString() {
        return "WaterfallAoiFeedBean{" +
                "postWaterfallResultList=" + postModelList +
                ", city='" + city + '\'' +
                ", aoiId='" + aoiId + '\'' +
                ", aoiName='" + aoiName + '\'' +
                '}';
    }
}
