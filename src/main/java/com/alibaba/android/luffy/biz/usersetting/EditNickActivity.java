/*
 * Lets the user change their nickname. The current name arrives as the extra_recommend_edit_texts
 * intent extra and prefills the field, a counter shows its length against 10, and a Save text
 * button in the top bar starts the upload. Saving rejects empty text and text containing any
 * forbiddenSymbols entry, and leaves without uploading when the text is unchanged. Otherwise it
 * sends key name through UserInfoUploadPresenter. A successful upload stores the new name in
 * UserManager, posts a NickUpdateEvent and closes the screen. Every exit goes through
 * onBackPressed, which returns RESULT_OK with a nick extra only after a successful save.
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
import com.alibaba.android.luffy.biz.home.feed.event.NickUpdateEvent;
import com.alibaba.android.luffy.biz.usersetting.presenter.UploadListener2;
import com.alibaba.android.luffy.biz.usersetting.presenter.UserInfoUploadPresenter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户修改昵称页面.
 */
@Route(path = "/rainbow/user/edit/nick")
public class EditNickActivity extends TopBarActivity {

    private EditText editText;
    private TextView countText;
    private TextView saveButton;
    /**
     * Null when the intent or the extra is missing; then the unchanged check on save never
     * matches.
     */
    private String originalNick;
    private UserInfoUploadPresenter presenter;
    /**
     * Written only by the upload callback and the toolbar back button; finishWithResult reads it
     * to choose the result.
     */
    private boolean saved = false;

    @Override
    public void onBackClicked(View v) {
        // Cleared so leaving by the toolbar back button reports RESULT_CANCELED.
        saved = false;
        onBackPressed();
    }

    /**
     * Empty and without a super call, so nothing is written to outState, including the views' own
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which sets a listener on saveButton and whose text watcher
        // enables it; saveButton is created here.
        setupToolbar();
        setContentView(R.layout.activity_edit_nick);
        initView();
        presenter = new UserInfoUploadPresenter();
        // Upload results come back through uploadCallback below.
        presenter.setView(uploadCallback);
    }

    private void setupToolbar() {
        setTitle(R.string.nickname);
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
        editText = (EditText) findViewById(R.id.aen_edit);
        Intent intent = getIntent();
        originalNick = null;
        if (intent != null) {
            originalNick = intent.getStringExtra("extra_recommend_edit_texts");
            if (!TextUtils.isEmpty(originalNick)) {
                editText.setText(originalNick);
                int size = editText.length();
                // Puts the cursor after the last character.
                editText.setSelection(size);
            }
        }
        saveButton.setOnClickListener(saveClickListener);
        // Added after the prefill above, so setting the initial text does not fire it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only while the field has text.
                saveButton.setEnabled(!TextUtils.isEmpty(s));
                // countText is assigned only below, but this runs on later edits, by which time it
                // is set. Example: typing a fifth character shows 5 against 10.
                countText.setText(String.format(getString(R.string.face_link_comment_count_text), s.length(), 10));
            }
        });
        countText = (TextView) findViewById(R.id.tv_edit_name_count);
        // The initial count is taken from the extra because the watcher missed the prefill; it is
        // 0 when there is no extra.
        countText.setText(String.format(getString(R.string.face_link_comment_count_text), originalNick == null ? 0 : originalNick.length(), 10));
    }

    /**
     * Checks run in order. Empty text gets a toast, a forbidden symbol opens the dialog with the
     * default message, and unchanged text leaves with RESULT_CANCELED. Only then is the upload
     * sent.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == saveButton) {
                Editable s = editText.getText();
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.show(EditNickActivity.this, R.string.content_null, Toast.LENGTH_SHORT);
                } else if (containsForbiddenSymbol(s.toString())) {
                    showError(null);
                } else {
                    if (editText.getText().toString().equals(originalNick)) {
                        onBackPressed();
                        return;
                    }
                    presenter.uploadUserInfo("name", s.toString());
                }
            }
        }
    };

    private UploadListener2 uploadCallback = new UploadListener2() {

        @Override
        public void uploadCompleted(boolean success, String key, String value, String msg, String errorCode) {
            // Set before onBackPressed so finishWithResult sees the outcome.
            saved = success;
            if (success) {
                UserManager.getInstance().setUserName(value);
                EventBus.getDefault().post(new NickUpdateEvent());
                onBackPressed();
            } else if ("20080".equals(errorCode)) {
                showError(msg);
            } else if (TextUtils.isEmpty(errorCode) || !BaseVO.isServerBizErrorCode(errorCode)) {
                ToastUtils.show(EditNickActivity.this, msg, Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * An empty or null msg falls back to the forbidden_words text, which is what the symbol check
     * relies on.
     */
    private void showError(String msg) {
        CommonAlertDialog d = (CommonAlertDialog) new CommonAlertDialog.Builder(EditNickActivity.this)
                .setMessage(TextUtils.isEmpty(msg) ? getString(R.string.forbidden_words) : msg)
                .setNegativeButton(R.string.sure, null)
                .build();
        d.show();
    }

    private void finishWithResult() {
        if (saved) {
            Intent intent = new Intent();
            // The extra carries the field's current text.
            intent.putExtra("nick", editText.getText().toString());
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

    public static final String[] forbiddenSymbols = {
            "…", "“", "”", "‘", "’", "—", "…", "\"", "\"", "/", "<", ">",
            "http://", "≠", "∠", "‰", "⊥", "∫", "∮", "∝", "∞", "≮", "≯", "≈", "≡", "≠", "≤", "≥", "≦", "≧",
            "≌", "∽", "∷", "∧", "∨", "∏",
            "∪", "∩", "∈", "∵", "∴", "√", "∑", "∥", "‖"
    };

    private boolean containsForbiddenSymbol(String s) {
        // Example: "a<b" returns true on reaching "<"; an empty string returns false at once.
        if (TextUtils.isEmpty(s)) return false;
        for (String f : forbiddenSymbols) {
            if (s.contains(f)) {
                return true;
            }
        }
        return false;
    }
}
