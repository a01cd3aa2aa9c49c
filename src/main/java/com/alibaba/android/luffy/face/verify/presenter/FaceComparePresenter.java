/*
 * Wraps an image upload and two face-check endpoints for a FaceCompareView. uploadLocalUrl uploads
 * a local file and reports the resulting URL via onUploadResult. faceCompareByFaceId and
 * faceCompareForRegister send an avatar URL with image size, run the request on the io scheduler
 * and deliver compareResult on the Android main thread. The registration check retries once on
 * non-business failures, then calls showRegisterDegradeView. setView must be called before any
 * request, since every callback uses the view field.
 */
package com.alibaba.android.luffy.face.verify.presenter;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.usersetting.presenter.UserInfoUploadPresenter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.rainbow_data_remote.api.facelink.CheckAvatarForRegisterApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UpdateWithCheckApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CheckAvatarForRegisterVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UpdateWithCheckVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FaceComparePresenter extends UserInfoUploadPresenter {
    /**
     * Kept in addition to the superclass copy set in setView. All results are dispatched through
     * this field.
     */
    private FaceCompareView view;

    //基于faceid现在
    public void faceCompareByFaceId(final String avatar, final int width, final int height){
        // Sends the same URL as both avatar and avatarBig, with the dimensions as strings. Success
        // needs both business and mtop success. A null response becomes code "-1" plus the
        // localized system-error text.
        Observable.fromCallable(new Callable<UpdateWithCheckVO>() {
            @Override
            public UpdateWithCheckVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("avatar", avatar);
                params.put("avatarBig", avatar);
                params.put("width", String.valueOf(width));
                params.put("height", String.valueOf(height));
                return (UpdateWithCheckVO) ApiRequestProxy.acquireVO(new UpdateWithCheckApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UpdateWithCheckVO>() {
            @Override
            public void call(UpdateWithCheckVO vo) {
                if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                    view.compareResult(true,vo.getErrorCode(),vo.getErrorMsg());
                } else {
                    String errorCode = vo == null ? "-1" : vo.getErrorCode();
                    String errorMsg = vo == null ? RBApplication.getInstance().getResources().getString(R.string.face_link_system_error_text): vo.getErrorMsg();
                    view.compareResult(false, errorCode, errorMsg);
                }
            }
        });
    }

    //注册阶段的头像验证
    public void faceCompareForRegister(final String regImage , final String avatar ,final int width ,final int height,final int retryCount){
        // Builds the registration check from the registration image, the avatar URL and the
        // original size, using the keys origWidth and origHeight.
        Observable.fromCallable(new Callable<CheckAvatarForRegisterVO>() {
            @Override
            public CheckAvatarForRegisterVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("regImage", regImage);
                params.put("avatar", avatar);
                params.put("origWidth", String.valueOf(width));
                params.put("origHeight", String.valueOf(height));
                return (CheckAvatarForRegisterVO) ApiRequestProxy.acquireVO(new CheckAvatarForRegisterApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CheckAvatarForRegisterVO>() {
            @Override
            public void call(CheckAvatarForRegisterVO vo) {
                if (BaseVO.isVOSuccess(vo)) {
                    view.compareResult(true, vo.getErrorCode(), vo.getErrorMsg());
                } else {
                    //需要进行重试 降级
                    if(vo == null || !BaseVO.isServerBizErrorCode(vo.getErrorCode())){
                        if(retryCount == 0){
                            LogUtils.error("FaceComparePresenter","faceCompareForRegister retry");
                            faceCompareForRegister(regImage,avatar,width,height,1);
                        }else{
                            view.showRegisterDegradeView();
                        }
                    }else{
                        view.compareResult(false,vo.getErrorCode(),vo.getErrorMsg());
                    }
                }
            }
        });

    }

    /**
     * Gives the view to both the superclass and this class, so upload-listener and compare
     * callbacks reach the same object.
     */
    public void setView(FaceCompareView view) {
        super.setView(view);
        this.view = view;
    }

    //去服务器验证头像 先上传不然验证接口的一个参数需要url地址
    public void uploadLocalUrl(final String path) {
        // Success is reported from onProcessUrl with the processed URL. onSuccess only defers to
        // the adapter.
        com.alibaba.android.luffy.tools.AusUtil.getInstance().doUpload(path, ".jpeg", 2, new com.alibaba.android.luffy.tools.AusUtil.UploadCBAdapter(2) {
            @Override
            public void onProcessUrl(String urlPath) {
                super.onProcessUrl(urlPath);
                view.onUploadResult(true, urlPath);
            }

            @Override
            public void onSuccess(IUploaderTask call, ITaskResult response) {
                super.onSuccess(call, response);
            }

            @Override
            public void onCancel(IUploaderTask call) {
                super.onCancel(call);
                LogUtils.error("qin", "onCancel");
                if (view != null) {
                    view.onUploadResult(false, path);
                }
            }

            @Override
            public void onFailure(IUploaderTask call, TaskError response) {
                // Logs the task error's code, subcode and info before reporting the failure.
                super.onFailure(call, response);
                LogUtils.error("qin", "onFailure " + response.code + ", " + response.subcode + ", " + response.info);
                view.onUploadResult(false, path);
            }
        });
    }
}
