/*
 * Collects the nickname during registration, shortening input to 10 characters and enabling Next
 * only while the field is non-empty. Tapping Next sends the name to a forbidden-word API on an IO
 * thread. The result is handled on the main thread, and only a reply that reports both business
 * and transport success hands the name to RegisterInfoActivity and switches to the constellation
 * step. Any other reply shows its error message in a toast.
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
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.facelink.helper.RegisterStatisticsHelper;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.profile.CheckForbiddenWordApi;
import com.alibaba.android.rainbow_data_remote.model.profile.CheckForbiddenWordVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class RegisterNameFragment extends BaseFragment {

    /**
     * The limit that setEditTextMaxLength enforces on every text change.
     */
    private static final int TEXT_INPUT_USERNAME_MAX_LENGTH = 10;
    private EditText mNameText;
    private Button mNextBtn;

    @Override
    protected int getLayoutID() {
        return R.layout.fg_register_name;
    }

    @Override
    protected void init(View parentView) {
        mNextBtn = (Button) parentView.findViewById(R.id.btn_register_name_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.onEvent(getContext(), "register_name_continue", null);
                doCheckForbiddenWord();
            }
        });
        parentView.findViewById(R.id.iv_register_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.onEvent(getContext(), "register_name_back", null);
                // This is the first step, so Back closes the whole activity.
                getActivity().finish();
            }
        });

        mNameText = (EditText) parentView.findViewById(R.id.ed_register_name);
        mNameText.addTextChangedListener(userNameTextChangedListener);
        // The watcher is already attached, so a prefilled name from the arguments is also
        // shortened and updates the button state.
        mNameText.setText(getArguments().getString("argument_register_name"));
        mNameText.setFocusable(true);
        mNameText.setFocusableInTouchMode(true);
        mNameText.requestFocus();
        showKeyboard();
    }

    private void switchToNextView() {
        if (getActivity() != null) {
            // Hides the keyboard before the activity swaps in the next fragment.
            hideKeyboard();
            ((RegisterInfoActivity) getActivity()).updateName(mNameText.getText().toString());
            ((RegisterInfoActivity) getActivity()).switchToConstellationFragment();
        }
    }

    private TextWatcher userNameTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Calling setText inside this method fires the watcher again, but the shortened text
            // is within the limit, so the second call does nothing.
            setEditTextMaxLength(mNameText, TEXT_INPUT_USERNAME_MAX_LENGTH);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkButtonCanClick();
        }
    };

    private void checkButtonCanClick() {
        String name = mNameText.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            mNextBtn.setEnabled(true);
        } else {
            mNextBtn.setEnabled(false);
        }
    }

    private void setEditTextMaxLength(EditText mEdittext, int maxlength) {
        Editable content = mEdittext.getText();
        if (content.length() > maxlength) {
            Toast.makeText(getActivity(), getString(R.string.register_info_max_length_text), Toast.LENGTH_SHORT).show();
            // Remembers the cursor position so it can be restored after setText replaces the
            // content.
            int selEndIndex = Selection.getSelectionEnd(content);
            String str = content.toString();
            str = str.substring(0, maxlength);
            mEdittext.setText(str);
            content = mEdittext.getText();
            int newLen = content.length();
            // Example: typing an 11th character at the end puts the cursor at 11, and after
            // shortening to 10 it is clamped to 10.
            if (selEndIndex > newLen) {
                selEndIndex = content.length();
            }
            Selection.setSelection(content, selEndIndex);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //hide input
        imm.hideSoftInputFromWindow(mNameText.getWindowToken(), 0);
    }


    private void showKeyboard() {
        // Runs 300 ms later on the view's UI thread, and exceptions are caught, including a
        // NullPointerException if the fragment has lost its activity by then.
        mNameText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //show input
                    imm.showSoftInput(mNameText, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * 昵称的禁用词检查
     */
    private void doCheckForbiddenWord() {

        Observable.fromCallable(new Callable<CheckForbiddenWordVO>() {
            @Override
            public CheckForbiddenWordVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("name", mNameText.getText().toString());
                // Sends the current field text as the "name" parameter; the call runs on the IO
                // scheduler.
                return (CheckForbiddenWordVO) ApiRequestProxy.acquireVO(
                        new CheckForbiddenWordApi(),
                        params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CheckForbiddenWordVO>() {
            @Override
            public void call(CheckForbiddenWordVO checkForbiddenWordVO) {
                // Ignores a null reply and any reply that arrives after the activity is gone or
                // finishing.
                if (checkForbiddenWordVO != null && getActivity() != null && !getActivity().isFinishing()) {
                    // Both success flags must hold before the name is accepted.
                    if (checkForbiddenWordVO.isBizSuccess() && checkForbiddenWordVO.isMtopSuccess()) {
                        switchToNextView();
                    } else {
                        Toast.makeText(getContext(), checkForbiddenWordVO.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RegisterStatisticsHelper.getInstance().isRegistering()) {
            RegisterStatisticsHelper.getInstance().updateNameFgOnRegister(getActivity(), "Nick");
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANRegNick");
        }
    }

}
