/*
 * Serializable holder for an inviter's profile and an enable flag; its public no-argument
 * constructor and setters let JSON parsing fill it.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;

import java.io.Serializable;

public class InviterGetBean implements Serializable {
    private UserProfileBean inviter;
    private boolean enable;

    public InviterGetBean(){}

    public UserProfileBean getInviter() {
        return inviter;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setInviter(UserProfileBean inviter) {
        this.inviter = inviter;
    }
}
