/*
 * Callbacks for registration results: avatar upload, profile update, and a generic error.
 */
package com.alibaba.android.luffy.modules.account.common;

public interface RegisterView {
    void showUploadAvatarView(String filePath); //成功上传头像

    void showUpdateProfileView(String msg); //成功上传标签

    void showErrorView(String msg);

}
