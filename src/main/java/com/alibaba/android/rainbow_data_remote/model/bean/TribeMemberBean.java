/*
 * Getters substitute a default for a null role or AOI state, so callers never see null from them,
 * while the setters store whatever they are given, null included.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import java.io.Serializable;

/**
 * Extends UserInfo with tribe role and AOI state.
 */
public class TribeMemberBean extends UserInfo implements Serializable {
    //部落角色
    public static final String TRIBE_ROLE_HOST = "host";
    public static final String TRIBE_ROLE_MANAGER = "manager";
    public static final String TRIBE_ROLE_MEMBER = "normal";
    //在AOI中的状态
    public static final String AOI_STATE_IN = "i";
    public static final String AOI_STATE_OUT = "o";

    private String aoiState;

    private String tribeRole;//TribeMemberBean.TRIBE_ROLE_*

    private boolean inMembers;//是否是当前部落成员列表中的一员

    /**
     * A null aoiState reads as AOI_STATE_OUT, so setAoiState(null) followed by getAoiState()
     * yields "o"; any other string, known or not, comes back unchanged.
     */
    public String getAoiState() {
        return aoiState != null ? aoiState : AOI_STATE_OUT;
    }

    /**
     * A null tribeRole reads as TRIBE_ROLE_MEMBER, "normal"; a stored "host" or an unknown value
     * is returned as it is.
     */
    public String getTribeRole() {
        return tribeRole != null ? tribeRole : TRIBE_ROLE_MEMBER;
    }

    public boolean isInMembers() {
        return inMembers;
    }

    public void setAoiState(String aoiState) {
        this.aoiState = aoiState;
    }

    public void setInMembers(boolean inMembers) {
        this.inMembers = inMembers;
    }

    public void setTribeRole(String tribeRole) {
        this.tribeRole = tribeRole;
    }
}
