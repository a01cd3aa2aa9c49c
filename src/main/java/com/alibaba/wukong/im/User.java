package com.alibaba.wukong.im;

/**
 * A user's profile as the IM server keeps it.
 */
public interface User {
    long getOpenId();

    String getNickname();

    String getNicknamePinyin();

    String getAvatar();

    String getExtension();
}
