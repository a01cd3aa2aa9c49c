package com.alibaba.mobileim.channel.cloud.contact;

/**
 * A user's profile as the server gives it: user id, nick and head picture (icon).
 */
public class YWProfileInfo {

    public String userId;
    public String nick;
    public String icon;
    public String appkey;

    public YWProfileInfo() {
    }

    public YWProfileInfo(String userId, String appkey) {
        this.userId = userId;
        this.appkey = appkey;
    }

    /** Takes the nick and the head picture of the fetched profile. */
    public void updateValue(YWProfileInfo profile) {
        nick = profile.nick;
        icon = profile.icon;
    }
}
