package com.alibaba.mobileim.xplugin.tribe;

/**
 * A member @-mentioned in a tribe message: the member's user id and nick in the tribe.
 */
public class TribeAtMember {

    private String userId;
    private String tribeNick;

    public String getUserId() {
        return userId;
    }

    public String getTribeNick() {
        return tribeNick;
    }
}
