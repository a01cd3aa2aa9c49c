/*
 * Plain serializable holder for an avatar string and a disclose flag, read and written only
 * through its getters and setters.
 */
package com.alibaba.android.luffy.biz.account.model;

import java.io.Serializable;

public class AvatarStatusBean  implements Serializable {
    private String avatar;
    private boolean disclose;

    public String getAvatar() {
        return avatar;
    }

    public boolean isDisclose() {
        return disclose;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisclose(boolean disclose) {
        this.disclose = disclose;
    }
}
