/*
 * Account actions a presenter offers: binding a face image URL, uploading an avatar, and updating
 * the profile.
 */
package com.alibaba.android.luffy.biz.account.contract;

import java.util.List;

public interface BaseAccountPresenter {
    void bindFaceUrl(String fileUrl);
    void uploadAvatar(String imagePath);
    void updateProfile(List<String> params);
}
