/*
 * Collects a four-digit verification code in four single-character boxes and sends it to the host
 * LoginActivity for checking. Box watchers move focus forward as digits arrive and a delete-key
 * listener moves it back. checkAllFilled runs whenever a box gains text; once all four hold text
 * it locks the boxes and submits the joined digits. A Handler drives a 60-second resend countdown,
 * which the activity restarts through obtainVerificationSuccess, and check results arrive through
 * verifyPhoneNumberFailed or verifyPhoneNumberSuccess.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

public class LoginVerificationCodeFragment extends BaseFragment {

    private static final long COUNT_DOWN_INTERVAL_MS = 1 * 1000;
    private static final int COUNT_DOWN_SECONDS = 60;
    /**
     * What-value of every countdown tick, so removeMessages can cancel pending ticks.
     */
    private static final int COUNT_DOWN_MESSAGE = 17;

    private TextView countDownView;
    private EditText codeOne;
    private EditText codeTwo;
    private EditText codeThree;
    private EditText codeFour;

    /**
     * Ticks left; 0 until startCountDown first runs, and back to COUNT_DOWN_SECONDS when a
     * countdown ends.
     */
    private int countDownSeconds;

    private String stateCode;
    private String phoneNumber;
    private ImageView progressIcon;
    private Animation rotateAnimation;

    private void hideProgress() {
        progressIcon.setVisibility(View.GONE);
        rotateAnimation.cancel();
        progressIcon.clearAnimation();
    }

    /**
     * Boxes one to three each move focus to the next box when they gain text, then check for
     * completion; when emptied they do nothing, leaving backward moves to bindDeleteKey.
     */
    private TextWatcher codeOneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                codeTwo.setFocusable(true);
                codeTwo.setFocusableInTouchMode(true);
                codeTwo.requestFocus();
                checkAllFilled();
            }
        }
    };

    private TextWatcher codeTwoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                codeThree.setFocusable(true);
                codeThree.setFocusableInTouchMode(true);
                codeThree.requestFocus();
                checkAllFilled();
            }
        }
    };

    private TextWatcher codeThreeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                codeFour.setFocusable(true);
                codeFour.setFocusableInTouchMode(true);
                codeFour.requestFocus();
                checkAllFilled();
            }
        }
    };

    private TextWatcher codeFourWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Box four is the only one that reacts to being emptied, sending focus back to box
            // three.
            if (TextUtils.isEmpty(s)) {
                codeThree.setFocusable(true);
                codeThree.setFocusableInTouchMode(true);
                codeThree.requestFocus();
            } else {
                checkAllFilled();
            }
        }
    };

    /**
     * Hides the keyboard and makes each box unfocusable so none takes input while the code is
     * checked. It then submits the digits in box order, e.g. "1","2","3","4" gives "1234".
     */
    private void checkAllFilled() {
        String one = codeOne.getText().toString();
        String two = codeTwo.getText().toString();
        String three = codeThree.getText().toString();
        String four = codeFour.getText().toString();
        if (!TextUtils.isEmpty(one) && !TextUtils.isEmpty(two)
                && !TextUtils.isEmpty(three) && !TextUtils.isEmpty(four)) {

            hideKeyboard();

            codeOne.clearFocus();
            codeOne.setFocusable(false);

            codeTwo.clearFocus();
            codeTwo.setFocusable(false);

            codeThree.clearFocus();
            codeThree.setFocusable(false);

            codeFour.clearFocus();
            codeFour.setFocusable(false);
            verifyCode(one + two + three + four);
        }
    }

    @Override
    protected void initViews(View view) {
        codeOne = view.findViewById(R.id.ed_v_code_one);
        codeTwo = view.findViewById(R.id.ed_v_code_two);
        codeThree = view.findViewById(R.id.ed_v_code_three);
        codeFour = view.findViewById(R.id.ed_v_code_four);

        codeOne.addTextChangedListener(codeOneWatcher);
        codeTwo.addTextChangedListener(codeTwoWatcher);
        codeThree.addTextChangedListener(codeThreeWatcher);
        codeFour.addTextChangedListener(codeFourWatcher);

        bindDeleteKey(codeOne);
        bindDeleteKey(codeTwo);
        bindDeleteKey(codeThree);
        bindDeleteKey(codeFour);

        codeOne.setFocusable(true);
        codeOne.setFocusableInTouchMode(true);
        codeOne.requestFocus();

        view.findViewById(R.id.iv_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.switchToPhoneFragment(isSendCodeAgain());
            }
        });

        // Must run before initCountDown and initPhoneHint, which both use stateCode and
        // phoneNumber.
        readArguments();

        initCountDown(view);
        initPhoneHint(view);

        initProgress(view);

        showKeyboardDelayed();
    }

    private void initCountDown(View view) {
        countDownView = view.findViewById(R.id.tv_login_v_code_count_down);
        // The resend link is enabled only when a countdown ends. A tap requests a new code with
        // sending again set to true, and the activity then restarts the countdown via
        // obtainVerificationSuccess.
        countDownView.setEnabled(false);
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.obtainVerificationCode(stateCode, phoneNumber, true);
            }
        });
        startCountDown();
    }

    private void initPhoneHint(View view) {
        TextView phoneHint = view.findViewById(R.id.tv_login_v_code_phone);
        // Area code, a space, then the number as received, e.g. "+86" and "13812345678" give "+86
        // 13812345678".
        String phoneHintStr = stateCode + " " + phoneNumber;
        phoneHint.setText(String.format(getString(R.string.login_verification_code_phone_text),
                phoneHintStr));
    }

    private void readArguments() {
        phoneNumber = getArguments().getString("argument_login_phone_number");
        stateCode = getArguments().getString("argument_login_state_code");
    }

    /**
     * Consumes each delete key-down (returns true) so the box's own deletion does not also run. In
     * boxes two to four, delete in an empty box clears the previous box and focuses it; in a
     * filled box it clears that box. Box one clears itself and keeps focus. Example: boxes
     * "1","2","" with focus on three, delete clears box two and focuses it. Other keys return
     * false.
     */
    private void bindDeleteKey(EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.ed_v_code_two) {
                        if (TextUtils.isEmpty(codeTwo.getText().toString())) {
                            codeOne.setText("");
                            codeOne.setFocusable(true);
                            codeOne.setFocusableInTouchMode(true);
                            codeOne.requestFocus();
                        } else {
                            codeTwo.setText("");
                        }
                    } else if (v.getId() == R.id.ed_v_code_three) {
                        if (TextUtils.isEmpty(codeThree.getText().toString())) {
                            codeTwo.setText("");
                            codeTwo.setFocusable(true);
                            codeTwo.setFocusableInTouchMode(true);
                            codeTwo.requestFocus();
                        } else {
                            codeThree.setText("");
                        }
                    } else if (v.getId() == R.id.ed_v_code_four) {
                        if (TextUtils.isEmpty(codeFour.getText().toString())) {
                            codeThree.setText("");
                            codeThree.setFocusable(true);
                            codeThree.setFocusableInTouchMode(true);
                            codeThree.requestFocus();
                        } else {
                            codeFour.setText("");
                        }
                    } else {
                        codeOne.setText("");
                        codeOne.setFocusable(true);
                        codeOne.setFocusableInTouchMode(true);
                        codeOne.requestFocus();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void showKeyboardDelayed() {
        codeOne.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(codeOne, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    @Override
    protected int getLayoutId() {
        return ((LoginActivity) getActivity()).getExtraOfWhite() ? R.layout
                .fg_login_verification_code_white :
                R.layout.fg_login_verification_code;
    }

    /**
     * Resets to 60 and drops any pending tick so two countdowns never overlap. The first tick is
     * sent at once and already shows 59.
     */
    private void startCountDown() {
        countDownSeconds = COUNT_DOWN_SECONDS;
        countDownHandler.removeMessages(COUNT_DOWN_MESSAGE);
        countDownHandler.sendEmptyMessage(COUNT_DOWN_MESSAGE);
    }

    // Ticks once per second until the resend option becomes available again
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks while isInvalidActivity reports true are dropped without scheduling another,
            // which ends the countdown.
            if (isInvalidActivity()) {
                return;
            }
            if (msg.what == COUNT_DOWN_MESSAGE) {
                // Each tick above 1 decrements, shows the seconds left in the inactive colour and
                // schedules the next one a second later, so the display runs 59 down to 1. The
                // tick that finds 1 resets to 60, shows the resend text in the active colour and
                // enables the link, scheduling nothing further.
                if (countDownSeconds > 1) {
                    countDownSeconds--;
                    countDownView.setText(String.format(getString(R.string.login_auth_code_count_down_text),
                            countDownSeconds));
                    countDownView.setTextColor(getResources().getColor(R.color.sticker_blank_text_color));
                    countDownView.setEnabled(false);
                    countDownHandler.sendEmptyMessageDelayed(COUNT_DOWN_MESSAGE, COUNT_DOWN_INTERVAL_MS);
                } else {
                    countDownSeconds = COUNT_DOWN_SECONDS;
                    countDownView.setText(getString(R.string.login_auth_code_count_down_again_text));
                    countDownView.setTextColor(getResources().getColor(R.color.main_bar_icon_color));
                    countDownView.setEnabled(true);
                }
            }
        }
    };

    /**
     * onDestroyView calls this so no queued tick runs against the destroyed view.
     */
    public void clearCountDownMessage() {
        if (countDownHandler != null) {
            countDownHandler.removeMessages(COUNT_DOWN_MESSAGE);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeOne.getWindowToken(), 0);
    }

    /**
     * Box four is cleared before box one because emptying it makes its watcher focus box three.
     * Box one is cleared last and made focusable again, undoing checkAllFilled's lock, before it
     * takes focus and the keyboard reopens.
     */
    public void verifyPhoneNumberFailed() {
        hideProgress();

        codeTwo.setText("");
        codeThree.setText("");
        codeFour.setText("");
        codeOne.setText("");

        codeOne.setFocusable(true);
        codeOne.setFocusableInTouchMode(true);
        codeOne.requestFocus();
        showKeyboardDelayed();
    }

    public void verifyPhoneNumberSuccess() {
        hideProgress();
    }

    /**
     * Values 1 to 59 mean a countdown is in progress and give false; 0 before the first start and
     * 60 after one ends give true.
     */
    public boolean isSendCodeAgain() {
        return countDownSeconds <= 0 || countDownSeconds >= COUNT_DOWN_SECONDS;
    }

    public void obtainVerificationSuccess() {
        startCountDown();
    }

    /**
     * Shows the spinner before handing the code to the activity; verifyPhoneNumberFailed or
     * verifyPhoneNumberSuccess hides it.
     */
    private void verifyCode(String verificationCode) {
        showProgress();
        ((LoginActivity) getActivity()).verifyPhoneNumber(verificationCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCountDownMessage();
    }

    private void showProgress() {
        progressIcon.setVisibility(View.VISIBLE);
        progressIcon.startAnimation(rotateAnimation);
    }

    private void initProgress(View view) {
        progressIcon = view.findViewById(R.id.iv_login_v_code_progress);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_rotation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the verify step to the registration tracker while registering, otherwise the
        // code page to analytics.
        if (RegPathTracker.getInstance().isRegistering()) {
            RegPathTracker.getInstance().updateNameFgOnRegister(getActivity(), "Verify");
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANRegCode");
        }
    }
}
