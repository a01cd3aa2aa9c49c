/*
 * Contract for uploading an avatar picture and single profile fields by name and value.
 */
package com.alibaba.android.luffy.biz.usersetting.presenter;

public interface UserInfoUploader {
    /**
     * profileChanged，如果true，上传后更新用户资料，否则只返回Url。
     */
    void ausUploadPic(String path, boolean profileChanged);

    void uploadUserInfo(String field, String value);
}
