package com.alibaba.mobileim.channel.cloud.contact;

/**
 * A user's profile as the server gives it: user id, nick and head picture (icon).
 */
public class YWProfileInfo {

    public String userId;
    public String nick;
    public String icon;
}
