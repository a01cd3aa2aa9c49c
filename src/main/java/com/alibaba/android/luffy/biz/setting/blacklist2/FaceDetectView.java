/*
 * Callbacks for FaceDetectPresenter: the result of changing the setting, and its current state.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

public interface FaceDetectView {
    void setFaceDetectSettingView(boolean isDisabled);

    void requestFaceDetectSettingView(boolean isResult);
}
