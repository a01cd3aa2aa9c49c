/*
 * Callbacks for showing invite-code state: whether codes are required, a validated inviter, or an
 * error message.
 */
package com.alibaba.android.luffy.modules.account.common;

import com.alibaba.android.rainbow_data_remote.model.account.InviterGetBean;

public interface InviteCodeView {
    void showInviteCodeRequireView(boolean isOpen);

    void showInviteCodeValidateView(InviterGetBean data);

    void showInviteCodeErrorView(String errorMsg);
}
