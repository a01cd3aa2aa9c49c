/*
 * Sends profile edits to the server one field at a time and reports each outcome to the
 * UploadListener2 set through setView. Nickname ("name") and signature ("brief") values first pass
 * a forbidden-word check, and the profile update is sent only if that check succeeds; other fields
 * are updated directly. Network calls run on the RxJava io scheduler and results arrive on the
 * Android main thread. Avatar pictures go through AusUtil, and the resulting URL either becomes an
 * "avatar" profile update or is handed straight to the listener.
 */
package com.alibaba.android.luffy.biz.usersetting.presenter;

import android.text.TextUtils;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.rainbow_data_remote.api.profile.CheckForbiddenWordApi;
import com.alibaba.android.rainbow_data_remote.api.profile.UserProfileUpdateApi;
import com.alibaba.android.rainbow_data_remote.model.profile.CheckForbiddenWordVO;
import com.alibaba.android.rainbow_data_remote.model.profile.UserProfileUpdateVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoUploadPresenter implements UserInfoUploader {

    /**
     * Receiver of all results; several paths call it without a null check, so setView has to come
     * before the first upload.
     */
    private UploadListener2 listener;

    /**
     * Calls the forbidden-word API with the value always under the "name" key, whatever the field.
     * A null response fails with an empty message and code. Passing needs both isBizSuccess and
     * isMtopSuccess, after which whenPass runs on the main thread; any other response is reported
     * as a failure with the server's message and code.
     */
    private void checkForbiddenWordThen(final String field, final String value, final Runnable whenPass) {
        Observable.fromCallable(() -> {
            Map<String, String> pars = new HashMap<>(2);
            pars.put("name", value);
            return (CheckForbiddenWordVO) ApiRequestProxy.acquireVO(new CheckForbiddenWordApi(), pars, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo == null) {
                        listener.uploadCompleted(false, field, value, "", "");
                        return;
                    }
                    if (vo.isBizSuccess() && vo.isMtopSuccess()) {
                        if (whenPass != null) {
                            whenPass.run();
                        }
                    } else {
                        listener.uploadCompleted(false, field, value, vo.getErrorMsg(),
                                vo.getErrorCode());
                    }
                });
    }

    /**
     * Sends one field-value pair to the profile update API. A null response or either success flag
     * being false counts as failure, and a null response gets the generic system error text with
     * an empty code. On success the value that was sent is passed back as url.
     */
    private void updateProfileField(final String field, final String value) {
        Observable.fromCallable(() -> {
            Map<String, String> pars = new HashMap<>();
            pars.put(field, value);
            return (UserProfileUpdateVO) ApiRequestProxy.acquireVO(new UserProfileUpdateApi(), pars, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if ((vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) && listener != null) {
                        String errorMsg = vo == null ? RBApplication.getInstance().getResources().getString(R.string.face_link_system_error_text) : vo.getErrorMsg();
                        String errorCode = vo == null ? "" : vo.getErrorCode();
                        listener.uploadCompleted(false, field, value, errorMsg, errorCode);
                    } else if (listener != null) {
                        listener.uploadCompleted(true, field, value, vo.getErrorMsg(), vo.getErrorCode());
                    }
                });
    }


    @Override
    public void ausUploadPic(String path, final boolean profileChanged) {
        final String filePath = path;
        AusUtil.getInstance().doUpload(filePath,
                ".jpeg", 2, new AusUtil.UploadCBAdapter(2) {
                    @Override
                    public void onProcessUrl(final String url) {
                        super.onProcessUrl(url);
                        if (profileChanged) {
                            uploadUserInfo("avatar", url);
                        } else {
                            // 只是返回Url
                            listener.uploadCompleted(true, "avatar", url, "OK", "");
                        }
                    }

                    @Override
                    public void onSuccess(IUploaderTask task, ITaskResult result) {
                        super.onSuccess(task, result);
                    }

                    @Override
                    public void onFailure(IUploaderTask task, TaskError error) {
                        super.onFailure(task, error);
                        LogUtils.i("uploader", "onFailure " + error.code + ", " + error.subcode + ", " + error.info);
                        // Failures report the local file path, not a URL, together with the
                        // uploader's info text.
                        listener.uploadCompleted(false, "avatar", filePath, error.info, "");
                    }

                    @Override
                    public void onCancel(IUploaderTask task) {
                        super.onCancel(task);
                        // A cancel is reported as a failure with the message "cancel".
                        LogUtils.i("uploader", "onCancel");
                        if (listener != null) {
                            listener.uploadCompleted(false,
                                    "avatar",
                                    filePath,
                                    "cancel", "");
                        }
                    }
                });
    }

    public void setView(UploadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void uploadUserInfo(final String field, final String value) {
        // An empty or null field is dropped without any callback.
        if (TextUtils.isEmpty(field)) {
            return;
        }

        // 昵称、签名，先走违禁词接口检查校验，再更新Profile
        if (field.equals("name") || field.equals("brief")) {
                checkForbiddenWordThen(field, value, () -> {
                    updateProfileField(field, value);
                });
        } else {
            // 其他类型，直接更新保存
            updateProfileField(field, value);
        }
    }
}
