/*
 * Holds one map label as fastjson fills it through the setters: either an aggregation point or a
 * single landmark, told apart by type. An aggregation point can nest further AoiMapBean entries in
 * aoiList, which forms a tree that callers walk through the getters. The class implements
 * Serializable, so any field added later should be serializable too.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Title: AoiMapBean<p>
 * Description: 地图聚合点
 */
public class AoiMapBean implements Serializable {
    /**
     * 地图标签类型-聚合点
     */
    @JSONField(serialize = false)
    public final static transient String TYPE_AGG = "agg";
    /**
     * 地图标签类型-地标型
     */
    @JSONField(serialize = false)
    public final static transient String TYPE_AOI = "aoi";

    /**
     * 聚合点的 ID
     */
    private String aoiId;
    /**
     * 地图类型 聚合点、地标型
     */
    private String type;
    /**
     * 聚合点的名称
     */
    private String aoiName;
    /**
     * 聚合点的经度位置
     */
    private double lng;
    /**
     * 聚合点的纬度位置
     */
    private double lat;
    /**
     * 聚合点下面的帖子总数量
     */
    private long postCnt;
    /**
     * 聚合点下面的用户总数量
     */
    private long senderCnt;
    /**
     * 聚合点的封面
     */
    private String cover;
    /**
     * 聚合点所处城市
     */
    private String city;

    /**
     * 聚合点下面的具体的 aoi 点
     */
    private List<AoiMapBean> aoiList;

    public String getAoiId() {
        return aoiId;
    }

    /**
     * This is null when the response had no aoiList, so check it before iterating. Each element is
     * itself an AoiMapBean and can nest again.
     */
    public List<AoiMapBean> getAoiList() {
        return aoiList;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Latitude and longitude are plain doubles, so a value missing from the response reads as 0.0
     * rather than null.
     */
    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getPostCnt() {
        return postCnt;
    }

    public long getSenderCnt() {
        return senderCnt;
    }

    /**
     * Compare this against TYPE_AGG or TYPE_AOI. The field is a free string and may hold other
     * values or be null.
     */
    public String getType() {
        return type;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiList(List<AoiMapBean> aoiList) {
        this.aoiList = aoiList;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPostCnt(long postCnt) {
        this.postCnt = postCnt;
    }

    public void setSenderCnt(long senderCnt) {
        this.senderCnt = senderCnt;
    }

    public void setType(String type) {
        this.type = type;
    }
}
