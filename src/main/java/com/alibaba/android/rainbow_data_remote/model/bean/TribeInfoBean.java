/*
 * Describes one tribe: id, name, topic and picture, open and close times, a duration, an open or
 * closed state, a membership flag, its AOI and city, guest and host lists with their pictures, and
 * a TribePicInfoBean. It is a Serializable bean whose accessors move fields directly; the only
 * work any of them does is boxing between long and Long for nextOpen.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class TribeInfoBean implements Serializable {

    /**
     * setState accepts any string and does not check it against these two codes; an unset state is
     * null, which equals neither.
     */
    public static final String STATE_TRIBE_OPEN = "o";
    public static final String STATE_TRIBE_CLOSE = "c";


    private String tribeId;//部落ID
    private String tribeName;//部落名称
    /**
     * nextOpen is a primitive long while its getter returns Long and its setter takes Long, so
     * getNextOpen boxes a value that is never null, and setNextOpen(null) throws
     * NullPointerException on unboxing.
     */
    private long nextOpen;
    private String topic;//部落话题
    private String pic;
    /**
     * openTime, closeTime and thisOpenTime are boxed Longs that stay null until set; unboxing a
     * null one, for example in arithmetic, throws NullPointerException.
     */
    private Long openTime;//开始时间
    private Long closeTime;//结束时间
    private int duration;//部落持续时长
    private String state;
    private boolean member;
    private Long thisOpenTime;
    private String aoiId;
    private String aoiName;
    private String city;
    /**
     * The guest and host lists hold Long values and are stored and returned as the same reference;
     * each is null until set.
     */
    private List<Long> tribeGuestList;
    private List<Long> tribeHostList;
    private String tribeGuestPic;
    private String tribeHostPic;
    /**
     * tribePicVO is null until set, and getTribePicVO returns the stored TribePicInfoBean itself.
     */
    private TribePicInfoBean tribePicVO;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public Long getCloseTime() {
        return closeTime;
    }

    public int getDuration() {
        return duration;
    }

    public Long getNextOpen() {
        return nextOpen;
    }

    public Long getOpenTime() {
        return openTime;
    }

    public String getPic() {
        return pic;
    }

    public String getState() {
        return state;
    }

    public Long getThisOpenTime() {
        return thisOpenTime;
    }

    public String getTopic() {
        return topic;
    }

    public List<Long> getTribeGuestList() {
        return tribeGuestList;
    }

    public String getTribeGuestPic() {
        return tribeGuestPic;
    }

    public List<Long> getTribeHostList() {
        return tribeHostList;
    }

    public String getTribeHostPic() {
        return tribeHostPic;
    }

    public String getTribeId() {
        return tribeId;
    }

    public String getTribeName() {
        return tribeName;
    }

    public TribePicInfoBean getTribePicVO() {
        return tribePicVO;
    }

    public boolean isMember() {
        return member;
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

    public void setCloseTime(Long closeTime) {
        this.closeTime = closeTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setNextOpen(Long nextOpen) {
        this.nextOpen = nextOpen;
    }

    public void setOpenTime(Long openTime) {
        this.openTime = openTime;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setThisOpenTime(Long thisOpenTime) {
        this.thisOpenTime = thisOpenTime;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTribeGuestList(List<Long> tribeGuestList) {
        this.tribeGuestList = tribeGuestList;
    }

    public void setTribeGuestPic(String tribeGuestPic) {
        this.tribeGuestPic = tribeGuestPic;
    }

    public void setTribeHostList(List<Long> tribeHostList) {
        this.tribeHostList = tribeHostList;
    }

    public void setTribeHostPic(String tribeHostPic) {
        this.tribeHostPic = tribeHostPic;
    }

    public void setTribeId(String tribeId) {
        this.tribeId = tribeId;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public void setTribePicVO(TribePicInfoBean tribePicVO) {
        this.tribePicVO = tribePicVO;
    }

}
