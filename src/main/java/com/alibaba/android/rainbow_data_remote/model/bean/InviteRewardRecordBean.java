/*
 * Holds one invite reward record, with a user's uid, name and avatar, a creation time, a reward
 * type, a count and a state, and prints every field from toString. The three one-letter constants
 * below name the state values, but setState stores any string without checking it.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * <pre>
 *     uid         : 用户uid
 *     name        : 用户昵称
 *     avatar      : 用户头像
 *     gmtCreate   : 订单创建时间
 *     rewardType  : 奖励类型
 *     rewardCount : 奖励金额或数量
 *     state       : 奖励状态
 * </pre>
 */
public class InviteRewardRecordBean implements Serializable {
    private long uid;
    private String name;
    private String avatar;
    /**
     * gmtCreate is a long here rather than a Date, so code that formats it must treat it as a
     * numeric value whose unit this class does not fix.
     */
    private long gmtCreate;
    private String rewardType;
    private long rewardCount;
    private String state;

    public static final String STATE_CASHING_OUT = "s";//奖励提现中
    public static final String STATE_HAS_CASHED_OUT = "f";    //奖励已提现
    public static final String STATE_CAN_CASH_OUT = "p";      //奖励可以提现

    public String getAvatar() {
        return avatar;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getName() {
        return name;
    }

    public long getRewardCount() {
        return rewardCount;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getState() {
        return state;
    }

    public long getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRewardCount(long rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * String fields are quoted and numeric ones are not, so a null name prints as name='null' and
     * uid 0 prints as uid=0.
     */
    @Override
    public String toString() {
        return "InviteRewardRecordBean{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", rewardType='" + rewardType + '\'' +
                ", rewardCount=" + rewardCount +
                ", state='" + state + '\'' +
                '}';
    }
}
