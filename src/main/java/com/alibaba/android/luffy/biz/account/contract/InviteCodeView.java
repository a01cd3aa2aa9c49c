/*
 * Screen callbacks for requiring, accepting or rejecting an invite code.
 */
package com.alibaba.android.luffy.biz.account.contract;

public interface InviteCodeView {
    void showInviteCodeRequireView(boolean isRegister);
    void showInviteCodeValidateView();
    void showInviteCodeErrorView(String reason);
}
