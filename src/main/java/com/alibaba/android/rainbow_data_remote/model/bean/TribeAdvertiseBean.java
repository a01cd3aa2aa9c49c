/*
 * Pairs a picture string with a list of TribeRetrospectBean entries in a Serializable bean; the
 * list is stored and returned as the same reference and is null until set.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class TribeAdvertiseBean implements Serializable {

    private String picUrl;
    private List<TribeRetrospectBean> tribeRetrospectList;

    public String getPicUrl() {
        return picUrl;
    }

    public List<TribeRetrospectBean> getTribeRetrospectList() {
        return tribeRetrospectList;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setTribeRetrospectList(List<TribeRetrospectBean> tribeRetrospectList) {
        this.tribeRetrospectList = tribeRetrospectList;
    }

}
