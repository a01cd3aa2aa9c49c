/*
 * Registration requests: using an invite code, uploading an avatar from a local path, and sending
 * tags and profile updates.
 */
package com.alibaba.android.luffy.modules.account.common;

import java.util.List;

public interface RegisterRequester {
    void inviteCodeUseRequest(String codeName);

    void uploadAvatar(String photoPath); //上传头像

    void followUpRegistry(String tags, String personality);

    void updateProfile(List<String> tagIds, int loginPage);
}
