/*
 * Pairs the login requester with the view it reports to. Each extends its registration
 * counterpart, so a login implementation must also supply every registration call.
 */
package com.alibaba.android.luffy.modules.account.common;

import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;

/**
 * Description: LoginContract
 */
public interface LoginContract {
    /**
     * Implementers provide these four login calls plus the four inherited from RegisterRequester.
     */
    interface LoginRequester extends RegisterRequester {
        void doOAuthSendCode(String phone);  //登录流程--发出验证码

        void doLogin(String phone, String code); //登录流程--登录

        void getUserProfile(String uid, boolean enterHomePage); //获取用户信息

        void bindMobile(String mobile, String code);
    }

    interface LoginView extends RegisterView {
        void showAuthCodeView();

        void showHomePage(UserProfileBean data, boolean isABTest);

        void showLoginSuccessView(String mobile, boolean isABTest);

        /**
         * The failure callback passes the error code and the message as separate strings.
         */
        void showLoginFailedView(String errorCode, String errorMsg);

        void bindMobile(boolean success, String msg);
    }
}
