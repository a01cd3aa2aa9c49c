/*
 * Serializable set of custom push fields: a type string and a route, plus ids and names for posts,
 * comments, senders, live streams, tribes, AOIs, POIs, cities, topics and pictures. The accessors
 * only read and write the fields. The long ids default to 0 when never set, so an absent id cannot
 * be told apart from 0. The String fields default to null.
 */
package com.alibaba.android.luffy.push.model;

import java.io.Serializable;

/**
 * 推送消息数据结构
 */
public class PushExtras implements Serializable {
    private String type;// 类型
    private String routeURL;// 跳转路由链接
    /**
     * The live stream id is a String, while the id of the user who sent it, liveSenderId, is a
     * long.
     */
    private String liveId;//直播的ID
    /**
     * A long with no sentinel of its own, so 0 also stands for a post id that was never set.
     */
    private long postId;
    private String pic;//图片
    private String city;//城市
    private String topic;//话题
    private String aoiName;//aoi名字
    private String aoiId;//aoiid
    private String poiName;//poi的名称
    private String poiId;//poiid
    /**
     * A String id, unlike the numeric sender, comment and post ids in this class.
     */
    private String tribeId; // 部落Id
    private long senderUid;// 给你发消息的人的id
    private long commentId;// 有人回复你的帖子时，那张卡片的id
    private long liveSenderId; // 给你发直播的人的id

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getLiveId() {
        return liveId;
    }

    public long getLiveSenderId() {
        return liveSenderId;
    }

    public String getPic() {
        return pic;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public long getPostId() {
        return postId;
    }

    public String getRouteURL() {
        return routeURL;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public String getTopic() {
        return topic;
    }

    public String getTribeId() {
        return tribeId;
    }

    public String getType() {
        return type;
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

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveSenderId(long liveSenderId) {
        this.liveSenderId = liveSenderId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setRouteURL(String routeURL) {
        this.routeURL = routeURL;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTribeId(String tribeId) {
        this.tribeId = tribeId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
