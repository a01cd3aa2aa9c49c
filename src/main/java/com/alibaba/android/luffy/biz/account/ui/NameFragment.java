/*
 * Runs the registration step that collects a nickname of at most ten characters. A text watcher
 * truncates the input on each change, updates the counter and enables Next only for non-empty
 * text. Next sends the name to a forbidden-word API on the io scheduler and handles the reply on
 * the main thread. On success it hides the keyboard, passes the name to RegisterInfoActivity and
 * switches to the constellation step; on failure it toasts the server's message. The name is
 * prefilled from the "argument_register_name" argument, and the keyboard opens 300 ms after setup.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.rainbow_data_remote.api.profile.CheckForbiddenWordApi;
import com.alibaba.android.rainbow_data_remote.model.profile.CheckForbiddenWordVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 输入姓名的Fragment
 * <p>
 */
public class NameFragment extends BaseFragment {

    private final static int MAX_NAME_LENGTH = 10;

    private TextView countView;
    private EditText nameEdit;
    private Button nextButton;
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Truncating here makes limitLength call setText, which re-enters this watcher; on
            // that second pass the length is within the limit, so only the counter is updated.
            limitLength(nameEdit, MAX_NAME_LENGTH);
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fg_register_name;
    }

    @Override
    protected void initView(View view) {
        nextButton = view.findViewById(R.id.btn_register_name_next);
        nextButton.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(getContext(), "register_name_continue", null);
            checkForbiddenWords();
        });

        view.findViewById(R.id.iv_register_back).setOnClickListener(o -> {
            AnalyticsTracker.onEvent(getContext(), "register_name_back", null);
            getActivity().finish();
        });

        countView = view.findViewById(R.id.tv_register_name_count);
        nameEdit = view.findViewById(R.id.ed_register_name);
        nameEdit.addTextChangedListener(nameWatcher);
        // The watcher is attached before setText, so the counter and Next state already match the
        // prefilled name; getArguments() must be non-null here.
        nameEdit.setText(getArguments().getString("argument_register_name"));
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        showKeyboardDelayed();
    }

    public void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RegPathTracker.getInstance().isRegistering()) {
            RegPathTracker.getInstance().updateNameFgOnRegister(getActivity(), "Nick");
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANRegNick");
        }
    }

    /**
     * The name is read inside the callable and sent as the "name" parameter. A null VO is dropped
     * silently, as is any reply that arrives after the activity is gone or finishing. The page
     * advances only when both isBizSuccess and isMtopSuccess hold.
     */
    private void checkForbiddenWords() {
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("name", nameEdit.getText().toString());
            return (CheckForbiddenWordVO) com.alibaba.android.luffy.tools.ApiRequestProxy.acquireVO(new CheckForbiddenWordApi(), params, null);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo == null) {
                        return;
                    }
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (vo.isBizSuccess() && vo.isMtopSuccess()) {
                        goToConstellationPage();
                    } else {
                        ToastUtils.show(getContext(), vo.getErrorMsg(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Example: with 12 characters and the cursor at 12, the text is cut to 10 and the cursor
     * clamped to 10; with the cursor at 3 it stays at 3. The counter always shows the current
     * length and max through the resource format string.
     */
    private void limitLength(EditText editText, int max) {
        Editable editable = editText.getText();
        int len = editable.length();
        if (len > max) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            String newStr = str.substring(0, max);
            editText.setText(newStr);
            editable = editText.getText();
            int newLen = editable.length();
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            Selection.setSelection(editable, selEndIndex);
        }

        countView.setText(String.format(getString(R.string.face_link_comment_count_text), editable.length(), max));
    }

    private void updateNextButton() {
        if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * 延迟300ms显示键盘，
     */
    private void showKeyboardDelayed() {
        nameEdit.postDelayed(() -> {
            // The 300 ms delay can outlive the fragment, so an invalid activity skips the call;
            // errors from the input manager are only printed.
            if (isInvalidActivity()) {
                return;
            }

            try {
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEdit, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 300);
    }

    private void goToConstellationPage() {
        // Does nothing when the activity is invalid. It hides the keyboard before switching pages,
        // and hands over the name only when hosted by RegisterInfoActivity.
        if (isInvalidActivity()) {
            return;
        }
        //隐藏键盘
        hideKeyboard();
        if (getActivity() instanceof RegisterInfoActivity) {
            // 将姓名传给 RegisterInfoActivity，并展示下个页面
            RegisterInfoActivity activity = (RegisterInfoActivity) getActivity();
            activity.updateName(nameEdit.getText().toString());
            activity.switchToConstellationFragment();
        }
    }
}
