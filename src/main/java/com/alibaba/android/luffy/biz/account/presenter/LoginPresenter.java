/*
 * Implements the login contract by running each remote call through ApiRequestProxy.acquireVO on
 * an io thread and handling the returned VO on the main thread. Success means a non-null VO with
 * both mtop and business success. Otherwise showErrorView gets the VO's message, or null when the
 * VO itself is null. doLogin hands the work to UserManager and uploadAvatar hands it to AusUtil,
 * each mapping their callbacks onto the view. Several paths cast mView to LoginContract.View, so
 * they need a view that implements it. Returned subscriptions are discarded, so no request here
 * can be cancelled.
 */
package com.alibaba.android.luffy.biz.account.presenter;

import android.content.Context;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.account.contract.BaseAccountView;
import com.alibaba.android.luffy.biz.account.contract.LoginContract;
import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeUseApi;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthCodeSendApi;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthIsRegisterApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.CopyMsgFaceToUserApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserFaceBindApi;
import com.alibaba.android.rainbow_data_remote.api.profile.GetUserProfileApi;
import com.alibaba.android.rainbow_data_remote.api.profile.UserProfileUpdateApi;
import com.alibaba.android.rainbow_data_remote.api.setting.SiteUidUpdateApi;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeUseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthCodeSendVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthIsRegisterVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CopyMsgFaceToUserVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceBindVO;
import com.alibaba.android.rainbow_data_remote.model.profile.GetUserProfileVO;
import com.alibaba.android.rainbow_data_remote.model.profile.UserProfileUpdateVO;
import com.alibaba.android.rainbow_data_remote.model.setting.SiteUidUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginPresenter implements LoginContract.Presenter {

    private Context mContext;
    /**
     * Typed as BaseAccountView, yet login-specific callbacks cast it to LoginContract.View. That
     * cast throws ClassCastException if the view passed in does not implement that interface.
     */
    private BaseAccountView mView;

    private static final String TAG = LoginPresenter.class.getSimpleName();

    public LoginPresenter(Context context, BaseAccountView view) {
        this.mContext = context;
        this.mView = view;
    }

    /**
     * Asks the server to send a verification code to the number under the key "mobile". On success
     * the view switches to its code-entry state.
     */
    @Override
    public void doOAuthSendCode(String phoneNumber) {
        rx.Observable.just(phoneNumber)
                .map(new Func1<String, OAuthCodeSendVO>() {
                    @Override
                    public OAuthCodeSendVO call(String phoneNumber) {
                        Map<String, String> mtopData = new HashMap<String, String>();
                        mtopData.put("mobile", phoneNumber);
                        return (OAuthCodeSendVO) ApiRequestProxy.acquireVO(new OAuthCodeSendApi(), mtopData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OAuthCodeSendVO>() {
                    @Override
                    public void call(OAuthCodeSendVO oAuthCodeSendVO) {
                        if (oAuthCodeSendVO != null && oAuthCodeSendVO.isMtopSuccess() && oAuthCodeSendVO.isBizSuccess()) {
                            ((LoginContract.View) mView).showAuthCodeView();
                        } else {
                            // A null VO still reaches showErrorView, with a null message, so the
                            // view must accept null text.
                            mView.showErrorView(oAuthCodeSendVO != null ? oAuthCodeSendVO.getErrorMsg() : null);
                        }
                    }
                });
    }

    /**
     * Login itself runs inside UserManager, and this method only maps its success and fail
     * callbacks onto the view. UserManager, not this class, decides which thread those callbacks
     * run on.
     */
    @Override
    public void doLogin(String phoneNumber, String authCode) {
        LogUtils.e(TAG, "doLogin phoneNumber= " + phoneNumber);
        UserManager.getInstance().login(mContext, phoneNumber, authCode, new UserManager.LoginCallback() {

            @Override
            public void success(String facdId, boolean isNew) {
                ((LoginContract.View) mView).showLoginSuccessView(facdId, isNew);
            }

            @Override
            public void fail(String error, String message) {
                ((LoginContract.View) mView).showLoginFailedView(error, message);
            }
        });
    }

    /**
     * Binds an uploaded face image URL to the account, sent under the key "faceUrl".
     */
    @Override
    public void bindFaceUrl(final String facdUrl) {
        rx.Observable.just(facdUrl)
                .map(new Func1<String, UserFaceBindVO>() {
                    @Override
                    public UserFaceBindVO call(String facdUrl) {
                        Map<String, String> mtopData = new HashMap<String, String>();
                        mtopData.put("faceUrl", facdUrl);
                        return (UserFaceBindVO) ApiRequestProxy.acquireVO(new UserFaceBindApi(), mtopData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserFaceBindVO>() {
                    @Override
                    public void call(UserFaceBindVO userFaceBindVO) {
                        // The face id is stored in UserManager before the view is told, so
                        // anything the view triggers already sees the new id.
                        if (userFaceBindVO != null && userFaceBindVO.isMtopSuccess() && userFaceBindVO.isBizSuccess()) {
                            String faceId = userFaceBindVO.getFaceId();
                            UserManager.getInstance().setFaceId(faceId);
                            mView.showBindFaceUrlView(faceId);
                        } else {
                            mView.showErrorView(userFaceBindVO != null ? userFaceBindVO.getErrorMsg() : null);
                        }
                    }
                });
    }

    /**
     * Callers must pass at least seven entries in fixed order: avatar, name, gender, birthday,
     * brief, emotion and labels. The guard below only rejects null or empty lists.
     */
    @Override
    public void updateProfile(final List<String> tags) {
        LogUtils.e(TAG, "updateProfile = " + tags);
        // A null or empty list returns at once, so no request is sent and no view callback
        // follows.
        if(tags == null || tags.size() <= 0) return;
        // fromCallable defers building the map to the io thread. The tags list is therefore read
        // there, and changing it after this call can change what is sent.
        rx.Observable.fromCallable(new Func0<UserProfileUpdateVO>() {
            @Override
            public UserProfileUpdateVO call() {
                Map<String, String> mtopData = new HashMap<String, String>();
                // For example, tags [url, Ann, f, ...] become avatar=url, name=Ann, gender=f and
                // so on. Each value is sent as given.
                mtopData.put("avatar", tags.get(0));
                mtopData.put("name", tags.get(1));
                mtopData.put("gender", tags.get(2));
                mtopData.put("birthday", tags.get(3));
                mtopData.put("brief", tags.get(4));
                mtopData.put("emotion", tags.get(5));
                mtopData.put("labels", tags.get(6));
                return (UserProfileUpdateVO) ApiRequestProxy.acquireVO(new UserProfileUpdateApi(), mtopData, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserProfileUpdateVO>() {

                    @Override
                    public void call(UserProfileUpdateVO updateVO) {
                        if (updateVO != null && updateVO.isMtopSuccess() && updateVO.isBizSuccess()) {
                            mView.showUpdateProfileView();
                        } else {
                            mView.showErrorView(updateVO != null ? updateVO.getErrorMsg() : null);
                        }
                    }
                });
    }

    /**
     * Uploads a local image through AusUtil with a ".jpeg" suffix. Only a failure and the
     * processed URL reach the view, and the start and success overrides just call the adapter.
     */
    @Override
    public void uploadAvatar(String path) {
        LogUtils.e(TAG, "uploadAvatar = " + path);
        // upload environment follows the develop mode
        int envBiz = RBApplication.getInstance().getDevelopMode() == 2 ? 1 : 2;
        AusUtil.getInstance().doUpload(path, ".jpeg", envBiz, new AusUtil.UploadCBAdapter(envBiz) {
            @Override
            public void onStart(IUploaderTask task) {
                super.onStart(task);
            }

            @Override
            public void onFailure(IUploaderTask task, com.uploader.export.TaskError error) {
                super.onFailure(task, error);
                // The adapter's own failure handling runs first, then the view receives the
                // error's info text.
                mView.showErrorView(error.info);
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult result) {
                super.onSuccess(task, result);
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                // The view gets the avatar URL from onProcessUrl, not from onSuccess, so it
                // updates only once the adapter hands over a URL.
                mView.showUploadAvatarView(url);
            }
        });
    }

    /**
     * Sends the face id under the key "faceId" and ignores the result, so the view hears nothing
     * on success or failure.
     */
    @Override
    public void copyMsgFaceToUser(String faceId) {
        rx.Observable.just(faceId)
                .map(new Func1<String, CopyMsgFaceToUserVO>() {
                    @Override
                    public CopyMsgFaceToUserVO call(String faceId) {
                        Map<String, String> mtopData = new HashMap<>();
                        mtopData.put("faceId", faceId);
                        return (CopyMsgFaceToUserVO) ApiRequestProxy.acquireVO(new CopyMsgFaceToUserApi(), mtopData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CopyMsgFaceToUserVO>() {
                    @Override
                    public void call(CopyMsgFaceToUserVO copyMsgFaceToUserVO) {

                    }
                });
    }

    @Override
    public void getUserProfile(final String uid) {
        // Fetches the profile for the given uid and parses the result JSON into a UserProfileBean.
        rx.Observable.fromCallable(new Callable<GetUserProfileVO>() {
            @Override
            public GetUserProfileVO call() throws Exception {
                Map<String, String> mtopData = new HashMap<String, String>();
                mtopData.put("uid", uid);
                return (GetUserProfileVO) ApiRequestProxy.acquireVO(new GetUserProfileApi(), mtopData, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetUserProfileVO>() {
                    @Override
                    public void call(GetUserProfileVO profileVO) {
                        if (profileVO != null && profileVO.isMtopSuccess() && profileVO.isBizSuccess()) {
                            UserProfileBean bean = JsonParseUtil.parserJsonObject(UserProfileBean.class, profileVO.getResult());
                            // If parsing yields null, the flow ends with neither the home page nor
                            // an error view.
                            if (bean != null) {
                                ((LoginContract.View) mView).showHomePage(bean);
                            }
                        } else {
                            mView.showErrorView(profileVO != null ? profileVO.getErrorMsg() : null);
                        }
                    }
                });
    }

    /**
     * Sends the number as the account's siteUid, with the verification code and the site fixed to
     * "mobile".
     */
    @Override
    public void bindMobile(final String phoneNumber, final String code) {
        rx.Observable.fromCallable(new Callable<SiteUidUpdateVO>() {
            @Override
            public SiteUidUpdateVO call() throws Exception {
                Map<String, String> mtopData = new HashMap<String, String>();
                mtopData.put("site", "mobile");
                mtopData.put("code", code);
                mtopData.put("siteUid", phoneNumber);
                return (SiteUidUpdateVO) ApiRequestProxy.acquireVO(new SiteUidUpdateApi(), mtopData, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SiteUidUpdateVO>() {
                    @Override
                    public void call(SiteUidUpdateVO siteUidUpdateVO) {
                        // The flag starts false and only becomes true on full success. The view's
                        // bindMobile always receives an explicit outcome.
                        boolean success = false;
                        if (siteUidUpdateVO != null && siteUidUpdateVO.isMtopSuccess() && siteUidUpdateVO.isBizSuccess()) {
                            success = true;
                        } else {
                            mView.showErrorView(siteUidUpdateVO != null ? siteUidUpdateVO.getErrorMsg() : null);
                        }

                        // This runs after the error branch too, so a failure produces two calls:
                        // showErrorView, then bindMobile(false, phoneNumber).
                        if (mView != null) {
                            ((LoginContract.View) mView).bindMobile(success, phoneNumber);
                        }
                    }
                });
    }

    /**
     * Asks whether the number is already registered, using the same "mobile" key as
     * doOAuthSendCode.
     */
    @Override
    public void isMobileRegister(final String phoneNumber) {
        rx.Observable.just(phoneNumber)
                .map(new Func1<String, OAuthIsRegisterVO>() {
                    @Override
                    public OAuthIsRegisterVO call(String phoneNumber) {
                        Map<String, String> mtopData = new HashMap<String, String>();
                        mtopData.put("mobile", phoneNumber);
                        return (OAuthIsRegisterVO) ApiRequestProxy.acquireVO(new OAuthIsRegisterApi(), mtopData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OAuthIsRegisterVO>() {
                    @Override
                    public void call(OAuthIsRegisterVO isRegisterVO) {
                        if (isRegisterVO != null && isRegisterVO.isMtopSuccess() && isRegisterVO.isBizSuccess()) {
                            // The view gets the flag only on success. On failure it gets
                            // showErrorView and no flag at all.
                            boolean hasRegister = isRegisterVO.isRegister();
                            ((LoginContract.View) mView).showIsMobileRegisterView(hasRegister);
                        } else {
                            mView.showErrorView(isRegisterVO != null ? isRegisterVO.getErrorMsg() : null);
                        }
                    }
                });
    }

    /**
     * Sends the code under the key "code" and ignores the result, so neither success nor failure
     * reaches the view.
     */
    public void inviteCodeUseRequest(final String code) {
        rx.Observable.just(code)
                .map(new Func1<String, InvitationCodeUseVO>() {
                    @Override
                    public InvitationCodeUseVO call(String code) {
                        Map<String, String> mtopData = new HashMap<String, String>();
                        mtopData.put("code", code);
                        return (InvitationCodeUseVO) ApiRequestProxy.acquireVO(new InvitationCodeUseApi(), mtopData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InvitationCodeUseVO>() {
                    @Override
                    public void call(InvitationCodeUseVO invitationCodeUseVO) {

                    }
                });
    }
}
