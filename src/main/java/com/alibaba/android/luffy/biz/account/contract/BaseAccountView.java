/*
 * Callbacks through which an account screen shows results or an error reason.
 */
package com.alibaba.android.luffy.biz.account.contract;

public interface BaseAccountView {
    void showBindFaceUrlView(String faceUrl);
    void showUploadAvatarView(String avatarUrl);
    void showErrorView(String reason);
    void showUpdateProfileView();
}
