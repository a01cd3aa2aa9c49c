/*
 * Collects a verification code across four input fields, moving focus forward as each field fills
 * and backward on delete, and once all four are non-empty joins them and asks the hosting
 * LoginNewActivity to verify the code while a spinning progress image shows. A Handler counts down
 * from 60 once a second on the resend label and enables that label only when the count runs out.
 * The activity calls back into obtainVerificationSuccess, verifyPhoneNumberSuccess and
 * verifyPhoneNumberFailed to restart the countdown, stop the spinner, or clear the fields for
 * another try. Every call to the host casts getActivity(), so the fragment must live inside a
 * LoginNewActivity.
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
import com.alibaba.android.luffy.biz.facelink.helper.RegisterStatisticsHelper;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

public class LoginVerificationFragment extends BaseFragment {
    /**
     * Message code for countdown ticks; pending ones are removed before each restart so only one
     * tick chain runs.
     */
    private static final int KEY_TIME_COUNT_DOWN = 0x11;
    /**
     * Starting value of the countdown, also used as the idle marker that isSendCodeAgain treats as
     * "no countdown running".
     */
    private static final int TIME_OUT_MAX_VALUE = 60;
    //计时
    private static final long TIME_COUNT_DELAY = 1000;

    /**
     * Seconds left; values 1 to 59 mean a countdown is running, 60 means expired or just
     * restarted, and 0 is the field default before the first start.
     */
    private int mCurrentTime;
    private EditText mVCodeOne;
    private EditText mVCodeTwo;
    private EditText mVCodeThree;
    private EditText mVCodeFour;
    private TextView mCountDownText;
    private ImageView mProgressView;
    private Animation mAnimation;

    private int mLoginPath;
    private String mPhoneNumber;
    private String mStateCode;


    @Override
    protected int getLayoutID() {
        // The host decides between the white and regular layouts.
        LoginNewActivity loginActivity = (LoginNewActivity) getActivity();
        return loginActivity.getExtraOfWhite() ? R.layout.fg_login_verification_code_white : R.layout.fg_login_verification_code;
    }

    @Override
    protected void init(View view) {
        mVCodeOne = (EditText) view.findViewById(R.id.ed_v_code_one);
        mVCodeTwo = (EditText) view.findViewById(R.id.ed_v_code_two);
        mVCodeThree = (EditText) view.findViewById(R.id.ed_v_code_three);
        mVCodeFour = (EditText) view.findViewById(R.id.ed_v_code_four);
        // Each watcher moves focus on to the next field once its own field becomes non-empty.
        mVCodeOne.addTextChangedListener(mTextOneWatch);
        mVCodeTwo.addTextChangedListener(mTextTwoWatch);
        mVCodeThree.addTextChangedListener(mTextThreeWatch);
        mVCodeFour.addTextChangedListener(mTextFourWatch);
        setKeyListener(mVCodeOne);
        setKeyListener(mVCodeTwo);
        setKeyListener(mVCodeThree);
        setKeyListener(mVCodeFour);

        // Start input at the first field.
        mVCodeOne.setFocusable(true);
        mVCodeOne.setFocusableInTouchMode(true);
        mVCodeOne.requestFocus();

        // Tells the phone screen whether the countdown is idle, via isSendCodeAgain().
        view.findViewById(R.id.iv_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginNewActivity)getActivity()).switchToPhoneFragment(isSendCodeAgain());
            }
        });

        initExtra();
        initCountDown(view);
        initProgressView(view);
        showKeyboard();
    }

    private void initExtra() {
        // Login path defaults to 0 when absent; phone number and state code are null if the
        // arguments lack them.
        mLoginPath = getArguments().getInt("argument_login_path", 0);
        mPhoneNumber = getArguments().getString("argument_login_phone_number");
        mStateCode = getArguments().getString("argument_login_state_code");
    }

    private void initCountDown(View view) {
        mCountDownText = (TextView) view.findViewById(R.id.tv_login_v_code_count_down);
        // Disabled until the handler finishes the countdown and enables it.
        mCountDownText.setEnabled(false);
        mCountDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches log the same event.
                if (mLoginPath == 1) {
                    AnalyticsTracker.onEvent(getContext(), "register_verificationcode_retrieve",null);
                }else {
                    AnalyticsTracker.onEvent(getContext(), "register_verificationcode_retrieve",null);
                }
                ((LoginNewActivity) getActivity()).obtainVerificationCode(mStateCode,mPhoneNumber,true);
            }
        });

        // The first countdown starts as soon as the view is set up.
        startCountDown();
    }

    private void startCountDown() {
        mCurrentTime = TIME_OUT_MAX_VALUE;
        // Dropping queued ticks keeps a restart from running two chains that would each decrement,
        // halving the visible time.
        mHandler.removeMessages(KEY_TIME_COUNT_DOWN);
        // The first tick runs at once and decrements first, so the label shows 59 right away; it
        // then shows 58 one second later, down to 1, and on the next tick the value 1 triggers the
        // reset, so resend opens about 59 seconds after the start.
        mHandler.sendEmptyMessage(KEY_TIME_COUNT_DOWN);
    }

    private void initProgressView(View view) {
        mProgressView = (ImageView) view.findViewById(R.id.iv_login_v_code_progress);
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotation);
    }

    private void startProgressAnimation() {
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.startAnimation(mAnimation);
    }

    private void stopProgressAnimation() {
        mProgressView.setVisibility(View.GONE);
        // Cancelling and clearing both are needed so the hidden view stops holding a running
        // animation.
        mAnimation.cancel();
        mProgressView.clearAnimation();
    }

    private void startLogin(String code) {
        // The spinner stays on until the host calls verifyPhoneNumberSuccess or
        // verifyPhoneNumberFailed.
        startProgressAnimation();
        ((LoginNewActivity) getActivity()).verifyPhoneNumber(code);
    }

    public boolean isSendCodeAgain() {
        // Example: before any start the value is 0, giving true; during a countdown at 30 it gives
        // false; after expiry it is back at 60, giving true.
        return mCurrentTime <= 0 || mCurrentTime >= TIME_OUT_MAX_VALUE;
    }

    /**
     * Restarts the 60-second countdown after the host has sent a new code.
     */
    public void obtainVerificationSuccess() {
        startCountDown();
    }

    public void verifyPhoneNumberSuccess() {
        stopProgressAnimation();
    }

    public void verifyPhoneNumberFailed() {
        stopProgressAnimation();

        // Fields two to four are cleared before field one because clearing field four fires its
        // watcher, which pulls focus to field three; focus is then moved to field one afterwards.
        mVCodeTwo.setText("");
        mVCodeThree.setText("");
        mVCodeFour.setText("");
        mVCodeOne.setText("");
        // checkAuthCodeState made the fields unfocusable, so focusability is restored before
        // requesting focus.
        mVCodeOne.setFocusable(true);
        mVCodeOne.setFocusableInTouchMode(true);
        mVCodeOne.requestFocus();
        showKeyboard();
    }

    /**
     * Created without an explicit Looper, so it handles messages on the thread that built the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEY_TIME_COUNT_DOWN:
                    // Once the activity is gone or finishing no new tick is posted, which ends the
                    // chain.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (mCurrentTime > 1) {
                            mCurrentTime -= 1;
                            mCountDownText.setText(String.format(
                                    getString(R.string.login_auth_code_count_down_text), mCurrentTime));
                            mCountDownText.setTextColor(getResources().getColor(R.color.sticker_blank_text_color));
                            mCountDownText.setEnabled(false);
                            // Each tick schedules the next one a second later.
                            mHandler.sendEmptyMessageDelayed(KEY_TIME_COUNT_DOWN,TIME_COUNT_DELAY);
                        } else {
                            // Resetting to the start value makes isSendCodeAgain report true and
                            // marks the countdown as finished.
                            mCurrentTime = TIME_OUT_MAX_VALUE;
                            mCountDownText.setText(getString(R.string.login_auth_code_count_down_again_text));
                            mCountDownText.setTextColor(getResources().getColor(R.color.main_bar_icon_color));
                            mCountDownText.setEnabled(true);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Handles the delete key so that backspacing walks back through the fields.
     */
    private void setKeyListener(final EditText view) {
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of delete is handled; returning true consumes it, so the
                // field's own deletion does not also run.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // An empty field two clears field one and moves focus there; otherwise field
                    // two's own content is cleared.
                    if (v.getId() == R.id.ed_v_code_two) {
                        if (TextUtils.isEmpty(mVCodeTwo.getText().toString())) {
                            mVCodeOne.setText("");
                            mVCodeOne.setFocusable(true);
                            mVCodeOne.setFocusableInTouchMode(true);
                            mVCodeOne.requestFocus();
                        } else {
                            mVCodeTwo.setText("");
                        }
                    } else if (v.getId() == R.id.ed_v_code_three) {
                        if (TextUtils.isEmpty(mVCodeThree.getText().toString())) {
                            mVCodeTwo.setText("");
                            mVCodeTwo.setFocusable(true);
                            mVCodeTwo.setFocusableInTouchMode(true);
                            mVCodeTwo.requestFocus();
                        } else {
                            mVCodeThree.setText("");
                        }
                    } else if (v.getId() == R.id.ed_v_code_four) {
                        if (TextUtils.isEmpty(mVCodeFour.getText().toString())) {
                            mVCodeThree.setText("");
                            mVCodeThree.setFocusable(true);
                            mVCodeThree.setFocusableInTouchMode(true);
                            mVCodeThree.requestFocus();
                        } else {
                            mVCodeFour.setText("");
                        }
                    } else {
                        mVCodeOne.setText("");
                        mVCodeOne.setFocusable(true);
                        mVCodeOne.setFocusableInTouchMode(true);
                        mVCodeOne.requestFocus();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private TextWatcher mTextOneWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Ignoring empty text keeps the clearing done by the delete handler and by the failure
            // reset from moving focus forward.
            if (!TextUtils.isEmpty(editable)) {
                mVCodeTwo.setFocusable(true);
                mVCodeTwo.setFocusableInTouchMode(true);
                mVCodeTwo.requestFocus();
                // Checked on every entry, since the fields can be filled in any order.
                checkAuthCodeState();
            }
        }
    };
    private TextWatcher mTextTwoWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable)) {
                mVCodeThree.setFocusable(true);
                mVCodeThree.setFocusableInTouchMode(true);
                mVCodeThree.requestFocus();
                checkAuthCodeState();
            }
        }
    };
    private TextWatcher mTextThreeWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(editable)) {
                mVCodeFour.setFocusable(true);
                mVCodeFour.setFocusableInTouchMode(true);
                mVCodeFour.requestFocus();
                checkAuthCodeState();
            }
        }
    };
    private TextWatcher mTextFourWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Unlike the other three watchers, emptying field four moves focus back to field
            // three.
            if (TextUtils.isEmpty(editable)) {
                mVCodeThree.setFocusable(true);
                mVCodeThree.setFocusableInTouchMode(true);
                mVCodeThree.requestFocus();
            } else {
                checkAuthCodeState();
            }
        }
    };

    private void checkAuthCodeState() {
        String oneCode = mVCodeOne.getText().toString();
        String twoCode = mVCodeTwo.getText().toString();
        String threeCode = mVCodeThree.getText().toString();
        String fourCode = mVCodeFour.getText().toString();
        // Verification starts only when all four fields are non-empty; otherwise nothing happens.
        if (!TextUtils.isEmpty(oneCode) && !TextUtils.isEmpty(twoCode)
                && !TextUtils.isEmpty(threeCode) && !TextUtils.isEmpty(fourCode)) {
            hideKeyboard();
            mVCodeOne.clearFocus();
            // Making the fields unfocusable blocks edits while verification is pending;
            // verifyPhoneNumberFailed turns focus back on.
            mVCodeOne.setFocusable(false);
            mVCodeTwo.clearFocus();
            mVCodeTwo.setFocusable(false);
            mVCodeThree.clearFocus();
            mVCodeThree.setFocusable(false);
            mVCodeFour.clearFocus();
            mVCodeFour.setFocusable(false);

            StringBuilder codeSb = new StringBuilder();
            // The parts are joined in field order, e.g. "1","2","3","4" gives "1234".
            codeSb.append(oneCode).append(twoCode).append(threeCode).append(fourCode);
            startLogin(codeSb.toString());
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Field one's window token identifies the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(mVCodeOne.getWindowToken(), 0);
    }

    private void showKeyboard() {
        // Runs 300 ms later on the UI thread; the try/catch covers getActivity() being null if the
        // fragment has been detached by then.
        mVCodeOne.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mVCodeOne, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * Stops the tick chain without resetting mCurrentTime, so isSendCodeAgain keeps reporting
     * whatever value the count stopped at.
     */
    public void clearCountDownMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(KEY_TIME_COUNT_DOWN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //这里加标记,技术统计场景
        if (RegisterStatisticsHelper.getInstance().isRegistering()) {
            RegisterStatisticsHelper.getInstance().updateNameFgOnRegister(getActivity(), "Verify");
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANRegCode");
        }
    }
}
