/*
 * A screen with a code field, a back button and a confirm button. Confirm trims the text, shows a
 * toast if it is empty, and otherwise calls submit, which asks InviteCodePresenter to validate the
 * code. The presenter answers through the InviteCodeView callbacks: success sets RESULT_OK and
 * finishes, and an error shows a toast. Subclasses change which request is sent by overriding
 * submit and reach the presenter through getPresenter.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.login.account.presenter.InviteCodePresenter;
import com.alibaba.android.luffy.modules.account.common.InviteCodeView;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetBean;
import com.alibaba.rainbow.commonui.ToastUtils;

/**
 * Asks for an invite code and validates it; a valid code returns RESULT_OK to the caller.
 */
@Route(path = "/rainbow/account/invite/code")
public class InviteCodeActivity extends BaseActivity implements InviteCodeView {
    private InviteCodePresenter presenter;
    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        presenter = new InviteCodePresenter(this);
        codeText = (EditText) findViewById(R.id.et_invite_code);
        findViewById(R.id.iv_invite_code_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_invite_code_confirm).setOnClickListener(v -> {
            String code = codeText.getText().toString().trim();
            // Because the text was trimmed first, input made only of spaces counts as empty and
            // sends no request.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(this, R.string.invite_code_empty, Toast.LENGTH_SHORT);
                return;
            }
            submit(code);
        });
    }

    protected InviteCodePresenter getPresenter() {
        return presenter;
    }

    protected void submit(String code) {
        presenter.inviteCodeValidate(code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the presenter's pending work is dropped once the screen
        // is gone.
        presenter.cancel();
    }

    @Override
    public void showInviteCodeRequireView(boolean isOpen) {
    }

    @Override
    public void showInviteCodeValidateView(InviterGetBean data) {
        // A result that arrives after finishing has started is ignored, so setResult and finish
        // are not repeated.
        if (isFinishing()) {
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showInviteCodeErrorView(String errorMsg) {
        if (isFinishing()) {
            return;
        }
        // A null or empty server message falls back to the generic invalid-code string.
        ToastUtils.show(this, TextUtils.isEmpty(errorMsg) ? getString(R.string.invite_code_invalid) : errorMsg, Toast.LENGTH_SHORT);
    }
}
