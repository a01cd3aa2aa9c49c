/*
 * Serializable record of one group: its id, name, notice and icon, several int settings, a member
 * count and the master as an IMContact. Each field is set and read on its own through plain
 * accessors. Nothing here checks values or ties memberCount to any member list. A fresh instance
 * has tribeId 0, every int 0, and null strings and master.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import java.io.Serializable;

public class IMTribe implements Serializable {

    /**
     * 群ID
     */
    private long tribeId;

    /**
     * 群名称
     */
    private String tribeName;

    /**
     * 群公告
     */
    private String tribeNotice;

    /**
     * 群图标
     */
    private String tribeIcon;

    /**
     * 类型
     */
    private int tribeType;

    /**
     * 消息设置
     */
    private int msgRecType;

    /**
     * @标识
     */
    private int atFlag;

    /**
     * 群模式
     */
    private int tribeCheckMode;

    /**
     * 角色
     */
    private int tribeRole;

    /**
     * 群成员数
     */
    private int memberCount;

    /**
     * 群主群信息
     */
    private IMContact tribeMaster;

    public int getAtFlag() {
        return atFlag;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMsgRecType() {
        return msgRecType;
    }

    public int getTribeCheckMode() {
        return tribeCheckMode;
    }

    public String getTribeIcon() {
        return tribeIcon;
    }

    public long getTribeId() {
        return tribeId;
    }

    /**
     * Returns the stored IMContact itself rather than a copy, so changes made through it show up
     * in this tribe too.
     */
    public IMContact getTribeMaster() {
        return tribeMaster;
    }

    public String getTribeName() {
        return tribeName;
    }

    public String getTribeNotice() {
        return tribeNotice;
    }

    /**
     * This group-level role is separate from the tribeRole on IMTribeMember, and nothing here
     * keeps the two in step.
     */
    public int getTribeRole() {
        return tribeRole;
    }

    public int getTribeType() {
        return tribeType;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    /**
     * Stores whatever count it is given, with no check against zero or negative values.
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMsgRecType(int msgRecType) {
        this.msgRecType = msgRecType;
    }

    public void setTribeCheckMode(int tribeCheckMode) {
        this.tribeCheckMode = tribeCheckMode;
    }

    public void setTribeIcon(String tribeIcon) {
        this.tribeIcon = tribeIcon;
    }

    public void setTribeId(long tribeId) {
        this.tribeId = tribeId;
    }

    public void setTribeMaster(IMContact tribeMaster) {
        this.tribeMaster = tribeMaster;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public void setTribeNotice(String tribeNotice) {
        this.tribeNotice = tribeNotice;
    }

    public void setTribeRole(int tribeRole) {
        this.tribeRole = tribeRole;
    }

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }
}
