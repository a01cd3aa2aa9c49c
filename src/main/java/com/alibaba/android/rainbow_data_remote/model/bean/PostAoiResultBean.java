/*
 * Holds one AOI entry with its posts: ids and names, each with an Ext variant, the city, a cover
 * URL, a post count, a viewed sum, the uid of the user tied to it, and creation and modification
 * Dates. All values pass through getters and setters unchanged.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

/*
 * @Description： AOI信息,包含数量
 */
public class PostAoiResultBean implements Serializable {
    private String aoiId;
    private String aoiName;
    /**
     * aoiIdExt and aoiNameExt are separate strings from aoiId and aoiName; nothing here derives
     * one pair from the other or keeps them in step.
     */
    private String aoiIdExt;
    private String aoiNameExt;
    private String city;
    private String coverUrl;//封面
    /**
     * Both counts are ints stored as given, not computed from anything in this class.
     */
    private int postCount;//数量
    private int displayViewedPostSum;//关注量
    private long uid;//标注用户id
    /**
     * The Date setters keep the caller's object, so later changes to it show through the getters.
     */
    private Date gmtCreate;
    private Date gmtModified;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiIdExt() {
        return aoiIdExt;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAoiNameExt() {
        return aoiNameExt;
    }

    public String getCity() {
        return city;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDisplayViewedPostSum() {
        return displayViewedPostSum;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public int getPostCount() {
        return postCount;
    }

    public long getUid() {
        return uid;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiIdExt(String aoiIdExt) {
        this.aoiIdExt = aoiIdExt;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setAoiNameExt(String aoiNameExt) {
        this.aoiNameExt = aoiNameExt;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDisplayViewedPostSum(int displayViewedPostSum) {
        this.displayViewedPostSum = displayViewedPostSum;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
