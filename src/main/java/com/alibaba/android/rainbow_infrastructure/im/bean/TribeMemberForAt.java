package com.alibaba.android.rainbow_infrastructure.im.bean;

import java.io.Serializable;

/**
 * A tribe member mentioned ("@") in a message: the user id and the name shown.
 */
public class TribeMemberForAt implements Serializable {
    private final String uid;
    private final String nick;

    public TribeMemberForAt(String uid, String nick) {
        this.uid = uid;
        this.nick = nick;
    }

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }
}
