/*
 * Carries out the login contract's requests (binding a mobile number, login, auth codes, profile
 * fetch and update, avatar upload) and reports the results to a view. Each network method builds a
 * string parameter map and fetches a typed VO through ApiRequestProxy on the io scheduler, then
 * handles it on the main thread. A response counts as good only when it is non-null and both its
 * mtop and biz flags are set. Login is delegated to UserManager and avatar upload to AusUtil, and
 * their callbacks are forwarded to the view. The view is stored as a RegisterView and cast to
 * LoginContract.LoginView for login-only screens, so the object passed in must implement both.
 */
package com.alibaba.android.luffy.login.account.presenter;

import android.content.Context;

import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.modules.account.common.LoginContract;
import com.alibaba.android.luffy.modules.account.common.RegisterView;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.FollowUpRegistryApi;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthCodeSendApi;
import com.alibaba.android.rainbow_data_remote.api.account.RegisterForReplenishApi;
import com.alibaba.android.rainbow_data_remote.api.invite.InviteReportChannelApi;
import com.alibaba.android.rainbow_data_remote.api.profile.GetUserProfileApi;
import com.alibaba.android.rainbow_data_remote.api.setting.SiteUidUpdateApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.FollowUpRegistryVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthCodeSendVO;
import com.alibaba.android.rainbow_data_remote.model.account.RegisterForReplenishVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;
import com.alibaba.android.rainbow_data_remote.model.invite.InviteReportChannelVO;
import com.alibaba.android.rainbow_data_remote.model.profile.GetUserProfileVO;
import com.alibaba.android.rainbow_data_remote.model.setting.SiteUidUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter implements LoginContract.LoginRequester {
    private Context context;
    private RegisterView view;
    private static final String TAG = "LoginPresenter";

    public LoginPresenter(Context context, RegisterView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void bindMobile(String siteUid, String authCode) {
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("site", "mobile");
            params.put("code", authCode);
            params.put("siteUid", siteUid);
            return (SiteUidUpdateVO) ApiRequestProxy.acquireVO(new SiteUidUpdateApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(siteUidUpdateVO -> {
                    // bindResult becomes true only on a full success; on failure the error view is
                    // shown first, and then the LoginView gets false together with the same
                    // siteUid.
                    boolean bindResult = false;

                    if (siteUidUpdateVO == null || !siteUidUpdateVO.isMtopSuccess() || !siteUidUpdateVO.isBizSuccess()) {

                        // A null response shows the error view with a null message, so the view
                        // must handle a missing text.
                        view.showErrorView(siteUidUpdateVO != null ?
                                siteUidUpdateVO.getErrorMsg()
                                : null);
                    } else {
                        bindResult = true;
                    }
                    if (view != null) {
                        ((LoginContract.LoginView) view).bindMobile(bindResult, siteUid);
                    }
                });
    }

    @Override
    public void doLogin(String phoneNumber, String authCode) {
        LogUtils.e(TAG, "doLogin");
        // UserManager does the authentication; its callback passes either the error code and
        // message, or the uid and whether the account was new, straight through to the view.
        UserManager.getInstance().login(context, phoneNumber, authCode, new UserManager
                .LoginCallback() {
            @Override
            public void fail(String errorCode, String errorMessage) {
                ((LoginContract.LoginView) view).showLoginFailedView(errorCode, errorMessage);
            }

            @Override
            public void success(String uid, boolean originIsNewUser) {
                ((LoginContract.LoginView) view).showLoginSuccessView(uid, originIsNewUser);
            }
        });
    }

    @Override
    public void doOAuthSendCode(String mobile) {
        // The mobile number is sent to the OAuth code endpoint; on a full success the view
        // switches to code entry, otherwise it shows the server message or null.
        Observable.just(mobile).map(m -> {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", m);
            return (OAuthCodeSendVO) ApiRequestProxy.acquireVO(new OAuthCodeSendApi(), params,
                    null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oAuthCodeSendVO -> {
                    if (oAuthCodeSendVO == null || !oAuthCodeSendVO.isMtopSuccess() || !oAuthCodeSendVO.isBizSuccess()) {
                        view.showErrorView(oAuthCodeSendVO != null ? oAuthCodeSendVO
                                .getErrorMsg() : null);
                    } else {
                        ((LoginContract.LoginView) view).showAuthCodeView();
                    }
                });
    }

    @Override
    public void followUpRegistry(String faceId, String inviteCode) {
        // The response is received but never inspected, so a failure of this follow-up step never
        // reaches the view.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("faceId", faceId);
            params.put("inviteCode", inviteCode);
            return (FollowUpRegistryVO) ApiRequestProxy.acquireVO(new FollowUpRegistryApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    //忽略不处理，不影响主流程
                });
    }

    @Override
    public void getUserProfile(String userProfileUid, boolean isCurrentUser) {
        // The uid fetched is not checked against the logged-in user; isCurrentUser is just passed
        // on to showHomePage.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("uid", userProfileUid);
            return (GetUserProfileVO) ApiRequestProxy.acquireVO(new GetUserProfileApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getUserProfileVO -> {
                    if (getUserProfileVO != null && getUserProfileVO.isMtopSuccess() && getUserProfileVO.isBizSuccess()) {
                        // The raw result is parsed into a UserProfileBean; if parsing yields null,
                        // no view call is made even though the request succeeded.
                        UserProfileBean uPBean = JsonParseUtil.parserJsonObject(UserProfileBean.class, getUserProfileVO.getResult());
                        if (uPBean != null)
                            ((LoginContract.LoginView) view).showHomePage(uPBean, isCurrentUser);
                    } else {
                        view.showErrorView(getUserProfileVO != null ? getUserProfileVO.getErrorMsg() : null);
                    }
                });
    }

    @Override
    public void inviteCodeUseRequest(String channelId) {
        // The channel id is reported to the server, and the empty subscriber discards the
        // response.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("channelId", channelId);
            return (InviteReportChannelVO) ApiRequestProxy.acquireVO(new InviteReportChannelApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {

                });
    }

    @Override
    public void updateProfile(List<String> infoList, int retry) {
        LogUtils.e(TAG, "updateProfile = " + infoList.toString());
        // A null or empty list returns without any request or view call.
        if (null == infoList || infoList.size() <= 0) {
            return;
        }
        // Fields are read by position: index 0 is avatar, then name, gender, birthday, brief,
        // emotion, labels, faceUrl, and index 8 is faceId, so callers must supply at least nine
        // entries in this order.
        Observable.<RegisterForReplenishVO>fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("avatar", infoList.get(0));
            params.put("name", infoList.get(1));
            params.put("gender", infoList.get(2));
            params.put("birthday", infoList.get(3));
            params.put("brief", infoList.get(4));
            params.put("emotion", infoList.get(5));
            params.put("labels", infoList.get(6));
            String faceUrl = infoList.get(7);
            params.put("faceUrl", faceUrl);
            params.put("faceId", infoList.get(8));
            return (RegisterForReplenishVO) ApiRequestProxy.acquireVO(new RegisterForReplenishApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(registerForReplenishVO -> {
                    // There are three failure paths. A server business error code is shown at
                    // once. Any other failure repeats the request once with retry 1. A second
                    // failure shows its message. For example, a first call with retry 0 that gets
                    // a null response calls updateProfile again with retry 1, and if that also
                    // fails, showErrorView receives null.
                    if (BaseVO.isVOSuccess(registerForReplenishVO)) {
                        view.showUpdateProfileView(registerForReplenishVO.getFaceId());
                    } else if (null != registerForReplenishVO && BaseVO.isServerBizErrorCode(registerForReplenishVO.getErrorCode())) {
                        view.showErrorView(registerForReplenishVO.getErrorMsg());
                    } else if (retry == 0) {
                        updateProfile(infoList, 1);
                    } else {
                        view.showErrorView(registerForReplenishVO != null ? registerForReplenishVO.getErrorMsg() : null);
                    }
                });
    }

    @Override
    public void uploadAvatar(String imgPath) {
        LogUtils.e(TAG, "uploadAvatar = " + imgPath);

        // Develop mode 2 selects upload type 1 and every other mode selects type 2; the same type
        // is given to both doUpload and the callback adapter.
        int mType = RBApplication.getInstance().getDevelopMode() == 2 ? 1 : 2;
        // The image is uploaded with a .jpeg suffix; each override calls the adapter's method
        // first so that its own handling still runs.
        AusUtil.getInstance().doUpload(imgPath, ".jpeg", mType, new AusUtil.UploadCBAdapter(mType) {

            @Override
            public void onFailure(IUploaderTask call, com.uploader.export.TaskError response) {
                // The task error's info text is what the user sees on failure.
                super.onFailure(call, response);
                view.showErrorView(response.info);
            }

            @Override
            public void onProcessUrl(String url) {
                // The URL delivered here is what the view records as the new avatar; onStart and
                // onSuccess below add nothing to the adapter's behaviour.
                super.onProcessUrl(url);
                view.showUploadAvatarView(url);
            }

            @Override
            public void onStart(IUploaderTask call) {
                super.onStart(call);
            }

            @Override
            public void onSuccess(IUploaderTask call, com.uploader.export.ITaskResult response) {
                super.onSuccess(call, response);
            }
        });
    }
}
