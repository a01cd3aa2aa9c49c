/*
 * Holds one entry of TribeAdvertiseBean's retrospect list as a Serializable bean: a picture
 * string, content text, a jump target and an int order.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class TribeRetrospectBean implements Serializable {

    private String picUrl;
    private String content;
    private String jumpUrl;
    /**
     * retrospectOrder reads 0 until set and is only stored; this class does no sorting, so the
     * list keeps whatever order its holder gives it.
     */
    private int retrospectOrder;

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getRetrospectOrder() {
        return retrospectOrder;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setRetrospectOrder(int retrospectOrder) {
        this.retrospectOrder = retrospectOrder;
    }
}
