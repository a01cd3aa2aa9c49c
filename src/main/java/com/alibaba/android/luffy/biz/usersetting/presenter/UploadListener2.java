/*
 * Callback reporting whether an upload of one field succeeded, with its value and error.
 */
package com.alibaba.android.luffy.biz.usersetting.presenter;

public interface UploadListener2 {
    void uploadCompleted(boolean success, String type, String url, String errorMsg, String errorCode);
}
