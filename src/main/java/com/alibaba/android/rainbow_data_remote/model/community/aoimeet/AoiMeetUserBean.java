/*
 * Serializable bean for one AOI-meet entry, which fastjson fills through its setters when
 * AoiMeetSeeAllAoiMeetByPageVO decodes a page. It holds display data, a label list, the distance,
 * the explored target's id and type, and scan and seen counts.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoimeet;

import java.io.Serializable;
import java.util.List;

public class AoiMeetUserBean implements Serializable{

    /**
     * Labels decoded element by element into AoiMeetLabelBean objects; the list stays null when
     * the reply omits it.
     */
    private List<AoiMeetLabelBean> labelResultList;
    private String avatar;//用户头像链接
    private int distance;// 距离
    private String gender;

    private String name;//用户名
    /**
     * Read together with referType to identify what was explored; the inline note gives "shop" as
     * one type value.
     */
    private String referId;// 被探索的id
    private String referType;//"shop",
    /**
     * The scan and seen counts are int here, while ClaimableUserBean keeps them as long.
     */
    private int scanTimes;
    private int seenTimes;

    public String getAvatar() {
        return avatar;
    }

    public int getDistance() {
        return distance;
    }

    public String getGender() {
        return gender;
    }

    public List<AoiMeetLabelBean> getLabelResultList() {
        return labelResultList;
    }

    public String getName() {
        return name;
    }

    public String getReferId() {
        return referId;
    }

    public String getReferType() {
        return referType;
    }

    public int getScanTimes() {
        return scanTimes;
    }

    public int getSeenTimes() {
        return seenTimes;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLabelResultList(List<AoiMeetLabelBean> labelResultList) {
        this.labelResultList = labelResultList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public void setReferType(String referType) {
        this.referType = referType;
    }

    public void setScanTimes(int scanTimes) {
        this.scanTimes = scanTimes;
    }

    public void setSeenTimes(int seenTimes) {
        this.seenTimes = seenTimes;
    }
}
