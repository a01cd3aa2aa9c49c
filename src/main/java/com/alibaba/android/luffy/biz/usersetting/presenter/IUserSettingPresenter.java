/*
 * Declares avatar upload and single-field profile updates.
 */
package com.alibaba.android.luffy.biz.usersetting.presenter;

public interface IUserSettingPresenter {

    void ausUploadPic(String localPath, boolean isUploadInfo);

    void uploadUserInfo(String name, String value);

}
