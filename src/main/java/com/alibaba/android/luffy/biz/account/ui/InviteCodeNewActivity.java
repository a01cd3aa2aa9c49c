package com.alibaba.android.luffy.biz.account.ui;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetBean;

/**
 * Takes the code of the user who invited this one: the code is checked and its inviter returned
 * to the caller in "extra_inviter_user_info".
 */
@Route(path = "/rainbow/account/invite/code/new")
public class InviteCodeNewActivity extends InviteCodeActivity {

    @Override
    protected void submit(String code) {
        getPresenter().inviteCodeCheck(code);
    }

    @Override
    public void showInviteCodeValidateView(InviterGetBean data) {
        if (isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("extra_inviter_user_info", data);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
