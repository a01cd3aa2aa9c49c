/*
 * Lets the user edit their profile intro. The current text arrives as the
 * extra_recommend_edit_texts intent extra and prefills the field, and a badge shows its length
 * over 140. The Save button in the top bar leaves without uploading when the text equals the
 * original. Otherwise it sends key brief through UserInfoUploadPresenter, with no emptiness or
 * symbol check, so an emptied intro is uploaded too. A successful upload closes the screen with
 * RESULT_OK and a sign extra, and failures may toast. Every exit passes through onBackPressed,
 * which picks the result from saved.
 */
package com.alibaba.android.luffy.biz.usersetting;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.usersetting.presenter.UploadListener2;
import com.alibaba.android.luffy.biz.usersetting.presenter.UserInfoUploadPresenter;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

/**
 * 用户修改描述页面.
 */
@Route(path = "/rainbow/user/edit/sign")
public class EditSignActivity extends TopBarActivity {

    private EditText editText;
    private TextView countBadge;
    private TextView saveButton;
    private UserInfoUploadPresenter presenter;
    /**
     * Starts as "" but becomes null when the intent lacks the extra; null never equals the field
     * text, so any save then uploads.
     */
    private String originalSign;
    private boolean saved = false;

    /**
     * Appended to a length, so a 12-character intro shows 12/140.
     */
    private final String countSuffix = "/140";

    @Override
    public void onBackClicked(View v) {
        // Reset so a toolbar back always finishes with RESULT_CANCELED.
        saved = false;
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        setContentView(R.layout.activity_edit_sign);
        initView();
        presenter = new UserInfoUploadPresenter();
        presenter.setView(uploadCallback);
    }

    private void setupToolbar() {
        setTitle(R.string.intro);
        View[] btns = createSaveButton();
        addMenuItem(btns);
    }

    private View[] createSaveButton() {
        saveButton = new TextView(this);
        saveButton.setText(R.string.save);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ColorStateList colors = ContextCompat.getColorStateList(this, R.color.selector_edit_user_info_ok_color);
        saveButton.setTextColor(colors);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dp2px(20);
        saveButton.getPaint().setFakeBoldText(true);
        saveButton.setLayoutParams(params);
        saveButton.setOnClickListener(saveClickListener);
        return new View[]{saveButton};
    }

    private void initView() {
        countBadge = (TextView) findViewById(R.id.aes_badge);
        Intent intent = getIntent();
        editText = (EditText) findViewById(R.id.aes_edit);
        originalSign = "";
        // With no intent the badge is left untouched until the first edit.
        if (intent != null) {
            originalSign = intent.getStringExtra("extra_recommend_edit_texts");
            if (!TextUtils.isEmpty(originalSign)) {
                editText.setText(originalSign);
                editText.setSelection(originalSign.length());
                countBadge.setText(originalSign.length() + countSuffix);
            } else {
                countBadge.setText("0" + countSuffix);
            }
        }


        // Added after the prefill, so only later edits update the badge.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countBadge.setText(s.length() + countSuffix);
            }
        });
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == saveButton) {
                // Unchanged text leaves without an upload and, because saved is false, with
                // RESULT_CANCELED.
                if (editText.getText().toString().equals(originalSign)) {
                    onBackPressed();
                    return;
                }
                presenter.uploadUserInfo("brief", editText.getText().toString());
            }
        }
    };

    private UploadListener2 uploadCallback = new UploadListener2() {

        @Override
        public void uploadCompleted(boolean success, String key, String value, String msg, String errorCode) {
            // Set before onBackPressed so finishWithResult reports the outcome.
            saved = success;
            if (success) {
                onBackPressed();
            } else if (TextUtils.isEmpty(errorCode) || !BaseVO.isServerBizErrorCode(errorCode)) {
                ToastUtils.show(EditSignActivity.this, msg, Toast.LENGTH_LONG);
            }
        }
    };

    private void finishWithResult() {
        if (saved) {
            Intent intent = new Intent();
            intent.putExtra("sign", editText.getText().toString());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        finish();
    }
}
