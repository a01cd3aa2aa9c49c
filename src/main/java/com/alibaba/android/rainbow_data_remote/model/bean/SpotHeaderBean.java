/*
 * Bundles one spot's data: checked-in and marked flags, an address split from country down to
 * township, POI and AOI ids and names, an owner UserInfo with a speech text, user and banner
 * counts, a banner PostModel list, distance, post and sender counts, a cost and a coordinate
 * array. It is a Serializable bean; every accessor reads or writes one field, and no value is
 * derived from another.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

public class SpotHeaderBean implements Serializable {

    /**
     * checkedin and marked are read through isCheckedin and isMarked, the boolean getter form, and
     * both start false.
     */
    private boolean checkedin;
    private boolean marked;
    /**
     * The address parts are independent strings; any of them can be null, and none is derived from
     * the POI or AOI fields.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String township;
    private String poiId;
    private String aoiId;
    private String poiName;
    private String aoiName;
    private UserInfo owner;
    private String ownerSpeech;
    /**
     * checkinUserCount and markedUserCount are ints here but longs in SpotModelListBean, so
     * copying from that class into this one needs a cast and can overflow.
     */
    private int checkinUserCount;
    private int markedUserCount;
    /**
     * userInfo holds UserInfo objects, while SpotModelListBean's userInfo holds UserProfileBean,
     * so the two lists cannot be assigned to each other.
     */
    private List<UserInfo> userInfo;
    /**
     * The banner video and image counts are stored apart from bannerPostList and are not computed
     * from it, so they may disagree with its size.
     */
    private int bannerVideoCount;
    private int bannerImageCount;
    private List<PostModel> bannerPostList;
    /**
     * distance is an int here and a long in SpotModelListBean; postCount is a long while
     * senderCount stays an int.
     */
    private int distance;
    private long postCount;
    private int senderCount;
    private float cost;
    /**
     * loc uses the C-style array declaration, which is the same type as double[]; its length and
     * element order are not checked here, and getLoc returns the stored array itself, so writes
     * through it change this bean.
     */
    private double loc[];


    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public int getBannerImageCount() {
        return bannerImageCount;
    }

    public List<PostModel> getBannerPostList() {
        return bannerPostList;
    }

    public int getBannerVideoCount() {
        return bannerVideoCount;
    }

    public int getCheckinUserCount() {
        return checkinUserCount;
    }

    public String getCity() {
        return city;
    }

    public float getCost() {
        return cost;
    }

    public String getCountry() {
        return country;
    }

    public int getDistance() {
        return distance;
    }

    public String getDistrict() {
        return district;
    }

    public double[] getLoc() {
        return loc;
    }

    public int getMarkedUserCount() {
        return markedUserCount;
    }

    public UserInfo getOwner() {
        return owner;
    }

    public String getOwnerSpeech() {
        return ownerSpeech;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public long getPostCount() {
        return postCount;
    }

    public String getProvince() {
        return province;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public String getTownship() {
        return township;
    }

    public List<UserInfo> getUserInfo() {
        return userInfo;
    }

    public boolean isCheckedin() {
        return checkedin;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setBannerImageCount(int bannerImageCount) {
        this.bannerImageCount = bannerImageCount;
    }

    public void setBannerPostList(List<PostModel> bannerPostList) {
        this.bannerPostList = bannerPostList;
    }

    public void setBannerVideoCount(int bannerVideoCount) {
        this.bannerVideoCount = bannerVideoCount;
    }

    public void setCheckedin(boolean checkedin) {
        this.checkedin = checkedin;
    }

    public void setCheckinUserCount(int checkinUserCount) {
        this.checkinUserCount = checkinUserCount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLoc(double[] loc) {
        this.loc = loc;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setMarkedUserCount(int markedUserCount) {
        this.markedUserCount = markedUserCount;
    }

    public void setOwner(UserInfo owner) {
        this.owner = owner;
    }

    public void setOwnerSpeech(String ownerSpeech) {
        this.ownerSpeech = ownerSpeech;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public void setUserInfo(List<UserInfo> userInfo) {
        this.userInfo = userInfo;
    }
}
