package com.alibaba.mobileim.contact.callback;

/**
 * Whose profile is asked for (user id, app key, ccode) and where it is shown.
 */
public class YWProfileCallbackParam {

    public enum ProfileType {
        P2pChat, TribeChat
    }

    public String userid;
    public String appkey;
    public String ccode = "";
    public ProfileType flag = ProfileType.P2pChat;
    public String conversationId;
    /** True when the caller waits for the network answer. */
    public boolean isSync;

    public YWProfileCallbackParam(String userid, String appkey) {
        this.userid = userid;
        this.appkey = appkey;
    }

    public YWProfileCallbackParam(String userid, String appkey, ProfileType flag) {
        this(userid, appkey);
        this.flag = flag;
    }
}
