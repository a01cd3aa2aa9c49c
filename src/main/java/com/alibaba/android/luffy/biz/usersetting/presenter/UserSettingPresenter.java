/*
 * Uploads a profile picture and updates single profile fields, reporting outcomes to the view
 * through uploadCompleted with the field key, the value and a message. A picture upload goes
 * through AusUtil, and its returned URL either becomes an avatar field update or goes straight to
 * the view. Updates of name and brief first pass a server forbidden-word check, and only a passing
 * check runs the update; other keys go straight to the update call. Network calls run on the
 * RxJava io scheduler and their results are handled on the main thread.
 */
package com.alibaba.android.luffy.biz.usersetting.presenter;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.rainbow_data_remote.api.profile.CheckForbiddenWordApi;
import com.alibaba.android.rainbow_data_remote.api.profile.UserProfileUpdateApi;
import com.alibaba.android.rainbow_data_remote.model.profile.CheckForbiddenWordVO;
import com.alibaba.android.rainbow_data_remote.model.profile.UserProfileUpdateVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

public class UserSettingPresenter implements IUserSettingPresenter {

    /**
     * Should be set before ausUploadPic or uploadUserInfo is called, since their callbacks report
     * to it.
     */
    private IUserSettingView mView;

    public void setView(IUserSettingView view) {
        mView = view;
    }

    @Override
    public void ausUploadPic(final String localPath, final boolean isUploadInfo) {
        // Uploads the local file with a .jpeg suffix; each override below calls the adapter's own
        // handler first.
        AusUtil.getInstance().doUpload(localPath, ".jpeg", 2, new AusUtil.UploadCBAdapter(2) {
            @Override
            public void onProcessUrl(String result) {
                super.onProcessUrl(result);
                // When isUploadInfo is true the URL is saved as the avatar field, and the view
                // hears the outcome from that update instead of from here.
                if (isUploadInfo) {
                    uploadUserInfo("avatar", result);
                } else {
                    mView.uploadCompleted(true, "avatar", result, "OK");
                }
            }

            @Override
            public void onFailure(IUploaderTask task, TaskError reason) {
                super.onFailure(task, reason);
                // Failure reports the local path, not a URL, with the uploader's info text as the
                // message.
                LogUtils.i("uploader", "onFailure " + reason.code + ", " + reason.subcode + ", " + reason.info);
                mView.uploadCompleted(false, "avatar", localPath, reason.info);
            }

            @Override
            public void onSuccess(IUploaderTask uploaderTask, ITaskResult result) {
                // Reports nothing itself; the view is told of a successful upload only from
                // onProcessUrl.
                super.onSuccess(uploaderTask, result);
            }

            @Override
            public void onCancel(IUploaderTask uploaderTask) {
                super.onCancel(uploaderTask);
                LogUtils.i("uploader", "onCancel");
                if (mView != null) {
                    mView.uploadCompleted(false, "avatar", localPath, "cancel");
                }
            }
        });
    }

    @Override
    public void uploadUserInfo(final String key, final String value) {
        // A null or empty key returns without any view callback.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // name and brief are checked for forbidden words before the update
        if (key.equals("name") || key.equals("brief")) {
            // The update runs only from the check's success path; a failed check reports to the
            // view and the update is never sent.
            checkForbiddenWords(key, value, new Runnable() {
                @Override
                public void run() {
                    doUploadUserInfo(key, value);
                }
            });
        } else {
            doUploadUserInfo(key, value);
        }
    }

    private void checkForbiddenWords(final String key, final String value, final Runnable runnableIfOK) {
        Observable.fromCallable(
                new Callable<CheckForbiddenWordVO>() {
                    @Override
                    public CheckForbiddenWordVO call() throws Exception {
                        Map<String, String> params = new HashMap<>();
                        // The value is sent under the name parameter for both the name and the
                        // brief keys.
                        params.put("name", value);
                        return ApiRequestProxy.acquireVO(new CheckForbiddenWordApi(), params, null);
                    }
                }
        )
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<CheckForbiddenWordVO>() {
                            @Override
                            public void call(CheckForbiddenWordVO checkForbiddenWordVO) {
                                // A null response reports failure with an empty message; a
                                // response with either flag false reports its own error message.
                                if (checkForbiddenWordVO == null) {
                                    mView.uploadCompleted(false, key, value, "");
                                } else {
                                    if (checkForbiddenWordVO.isBizSuccess() && checkForbiddenWordVO.isMtopSuccess()) {
                                        if (runnableIfOK != null) {
                                            runnableIfOK.run();
                                        }
                                    } else {
                                        mView.uploadCompleted(false, key, value, checkForbiddenWordVO.getErrorMsg());
                                    }
                                }
                            }
                        }
                );
    }

    private void doUploadUserInfo(final String key, final String value) {
        Observable.fromCallable(new Func0<UserProfileUpdateVO>() {
            @Override
            public UserProfileUpdateVO call() {
                Map<String, String> params = new HashMap<>();
                // Sends a single key and value pair, so each call changes one field.
                params.put(key, value);
                return ApiRequestProxy.acquireVO(new UserProfileUpdateApi(), params, null);
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserProfileUpdateVO>() {
                    @Override
                    public void call(UserProfileUpdateVO userProfileUpdateVO) {
                        // A null or failed response reports false and returns; a successful one
                        // falls through to report true with the response's message.
                        if (userProfileUpdateVO != null && userProfileUpdateVO.isMtopSuccess() && userProfileUpdateVO.isBizSuccess()) {

                        } else {
                            if (mView != null) {
                                mView.uploadCompleted(false, key, value, (userProfileUpdateVO == null ? "" : userProfileUpdateVO.getErrorMsg()));
                                return;
                            }
                        }

                        if (mView != null) {
                            mView.uploadCompleted(true, key, value, userProfileUpdateVO.getErrorMsg());
                        }
                    }
                });
    }

}
