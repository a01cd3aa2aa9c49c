/*
 * Serializable bean for one entry in AllStrangerAoiMeetVO's page, filled by fastjson through
 * setters. It mirrors AoiMeetUserBean without distance and gender, and it holds its counts as
 * long.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoimeet;

import java.io.Serializable;
import java.util.List;

public class ClaimableUserBean implements Serializable{

    /**
     * Label list decoded element by element into AoiMeetLabelBean; it is null when absent.
     */
    private List<AoiMeetLabelBean> labelResultList;
    private String avatar;//用户头像链接

    private String name;//用户名
    /**
     * Id of the explored target, read together with referType.
     */
    private String referId;// 被探索的id
    private String referType;//"shop",
    /**
     * The counts are long, so values beyond the int range still fit; an absent count stays 0.
     */
    private long scanTimes;
    private long seenTimes;

    public String getAvatar() {
        return avatar;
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

    public long getScanTimes() {
        return scanTimes;
    }

    public long getSeenTimes() {
        return seenTimes;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public void setScanTimes(long scanTimes) {
        this.scanTimes = scanTimes;
    }

    public void setSeenTimes(long seenTimes) {
        this.seenTimes = seenTimes;
    }
}
