/*
 * Holds one user's profile. fromPayload builds it from a server UserModel, UserDao fills it from a
 * database row, and the User getters expose it. Equality depends on openId alone.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.utils.Utils;

import java.io.Serializable;

public class UserImpl implements User ,Serializable{

    public long mOpenId;

    String mNickname;

    String mNicknamePinyin;

    String mAvatar;

    boolean isActive;

    /**
     * Compared with server version numbers to decide whether a local profile is out of date.
     */
    long mVer;

    int mType;

    String mExtension;

    /**
     * Maps the server's profile onto the user; the avatar is decoded from its media id.
     */
    static UserImpl fromPayload(UserModel resp) {
        if (resp == null) {
            return null;
        }

        UserImpl user = new UserImpl();

        user.mOpenId = Utils.longValue(resp.openId);
        user.mNickname = resp.nickname;
        user.mNicknamePinyin = resp.nicknamePinyin;
        user.mAvatar = MessageConverter.decodeMediaId(resp.avatarMediaId);
        user.isActive = Utils.booleanValue(resp.active);
        user.mVer = Utils.intValue(resp.version);
        user.mType = Utils.intValue(resp.type);
        user.mExtension = resp.extension;

        return user;
    }

    public long getOpenId() {
        return mOpenId;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getNicknamePinyin() {
        return mNicknamePinyin;
    }

    public String getAvatar() {
        return mAvatar;
    }
    /**
     * Users are equal when their openIds match, even if nickname, avatar or version differ.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null)
            return false;
        if(!(o instanceof UserImpl))
            return false;
        UserImpl u = (UserImpl) o;
        return u.mOpenId == mOpenId;
    }

    @Override
    public String getExtension() {
        return mExtension;
    }
}
