/*
 * Contact extended with a per-group nick and role; the copy constructor lifts the four contact
 * fields from an existing IMContact.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import androidx.annotation.NonNull;

public class IMTribeMember extends IMContact {
    /**
     * 群内昵称
     */
    private String tribeNick;
    /**
     * 群内角色
     */
    private int tribeRole;

    public IMTribeMember() {
    }

    /**
     * Copies only the four inherited fields, leaving tribeNick null and tribeRole 0; a null
     * argument throws NullPointerException at the first getter call.
     */
    public IMTribeMember(@NonNull IMContact imContact) {
        setAvatarPath(imContact.getAvatarPath());
        setUserId(imContact.getUserId());
        setNickName(imContact.getNickName());
        setOpenId(imContact.getOpenId());
    }

    public String getTribeNick() {
        return tribeNick;
    }

    public int getTribeRole() {
        return tribeRole;
    }

    public void setTribeNick(String tribeNick) {
        this.tribeNick = tribeNick;
    }

    public void setTribeRole(int tribeRole) {
        this.tribeRole = tribeRole;
    }
}
