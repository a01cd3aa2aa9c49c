/*
 * Map payload for an area: a marked location together with nearby users and posts, kept as lists
 * of SimpleUserBean and FeedPostBean.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.io.Serializable;
import java.util.List;

/**
 * @description: AOI 地图相关信息
 **/
public class AoiMapInfoBean  implements Serializable {

    // 标记点位
    private double[] loc;

    // 周围的人
    private List<SimpleUserBean> userList;

    // 周围的帖子
    private List<FeedPostBean> postList;

    /**
     * Returns the array itself, not a copy, so writes by the caller change this bean's point.
     */
    public double[] getLoc() {
        return loc;
    }

    public List<FeedPostBean> getPostList() {
        return postList;
    }

    public List<SimpleUserBean> getUserList() {
        return userList;
    }

    /**
     * Stores the caller's array as given; later writes to that array show up here.
     */
    public void setLoc(double[] loc) {
        this.loc = loc;
    }

    public void setPostList(List<FeedPostBean> postList) {
        this.postList = postList;
    }

    public void setUserList(List<SimpleUserBean> userList) {
        this.userList = userList;
    }
}
