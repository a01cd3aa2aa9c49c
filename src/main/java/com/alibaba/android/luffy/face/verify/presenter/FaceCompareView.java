/*
 * Callbacks a face-compare presenter calls: comparison outcome, upload outcome and registration
 * degrade, extending UploadListener2.
 */
package com.alibaba.android.luffy.face.verify.presenter;

import com.alibaba.android.luffy.biz.usersetting.presenter.UploadListener2;

public interface FaceCompareView extends UploadListener2{
    //验证结果
    public void compareResult(boolean result , String code , String msg);
    //上传结果
    public void onUploadResult(boolean result , String path);
    //注册阶段降级
    public void showRegisterDegradeView();
}
