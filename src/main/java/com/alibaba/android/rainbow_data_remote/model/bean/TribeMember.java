/*
 * Holds one tribe member's profile, a long uid plus name, dob, avatar, gender, pinyin name, brief
 * and tribe role strings, in a Serializable bean with direct accessors.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class TribeMember implements Serializable {

    private long uid;
    private String name;
    /**
     * dob is kept as a plain string; no date parsing or format check happens here.
     */
    private String dob;
    private String avatar;
    private String gender;
    private String namePinyin;
    private String brief;
    /**
     * getTribeRole returns null when no role was set, unlike TribeMemberBean, whose getter falls
     * back to TRIBE_ROLE_MEMBER; the string is not checked against those role constants.
     */
    private String tribeRole;

    public String getAvatar() {
        return avatar;
    }

    public String getBrief() {
        return brief;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public String getTribeRole() {
        return tribeRole;
    }

    public long getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public void setTribeRole(String tribeRole) {
        this.tribeRole = tribeRole;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
