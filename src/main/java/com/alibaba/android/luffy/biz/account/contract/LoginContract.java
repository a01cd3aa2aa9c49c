/*
 * Pairs the login screen's callbacks with the presenter calls that produce them. Both sides extend
 * the base account contracts.
 */
package com.alibaba.android.luffy.biz.account.contract;

import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;

public interface LoginContract {

    /**
     * Shows the steps of login: auth code sent, mobile binding, success or failure, whether a
     * number is registered, and the home page with a fetched profile.
     */
    interface View extends BaseAccountView {
        void showAuthCodeView();

        void bindMobile(boolean isBind, String msg);

        void showLoginSuccessView(String mobile, boolean isNewUser);

        void showLoginFailedView(String imgPath, String content);

        void showIsMobileRegisterView(boolean isRegister);

        void showHomePage(UserProfileBean userProfileBean);
    }


    /**
     * Checks registration, sends a code, binds a mobile number, logs in with tokens, copies a face
     * and fetches a profile.
     */
    interface Presenter extends BaseAccountPresenter {
        void isMobileRegister(String mobile);

        void doOAuthSendCode(String mobile);

        void bindMobile(String phoneNumberWithState, String authCode);

        void doLogin(String accessToken, String oAToken);

        void copyMsgFaceToUser(String type);

        void getUserProfile(String uidOrMobile);
    }
}
