package com.alibaba.mobileim.channel.message.profilecard;

/**
 * A profile-card message: the user it shows, with the name and avatar shown.
 */
public interface IProfileCardPackerMessage {

    String getProfileCardUserId();

    String getProfileCardShowName();

    String getProfileCardAvatarUrl();
}
