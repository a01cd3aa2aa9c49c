/*
 * Collects a phone number and area code and hands them to the host LoginActivity to request a
 * verification code. initViews wires the views first, then runs readArguments and initTitle, which
 * rely on those views and on loginPath in that order. A TextWatcher regroups digits as "xxx xxxx
 * xxxx" and refreshes the next button. A tap on the button disables it and starts a spinner, and
 * the activity reports back through obtainVerificationFailed or obtainVerificationSuccess. The
 * area code comes from a country picker started for result, and eight quick taps on a group icon
 * open a development dialog.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.biz.setting.AboutActivity;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

public class LoginPhoneFragment extends BaseFragment {

    private static final int REQUEST_CODE_STATE_CODE = 16;
    private EditText phoneInput;
    private TextView stateCodeText;
    private Button nextButton;
    private ImageView progressIcon;
    private Animation rotateAnimation;
    /**
     * Entry path from arguments (default 8); it picks the title, whether the regulations links
     * show, and which analytics page onResume reports.
     */
    private int loginPath;
    /**
     * Passed unchanged to LoginActivity.obtainVerificationCode on each next-button tap; true when
     * the argument is absent.
     */
    private boolean sendCodeAgain;
    private LinearLayout regulationsLayout;

    /**
     * Enabled when the field is non-empty and either holds exactly 11 characters once spaces are
     * removed or the area code is anything but "+86". For "+86", "138 1234 567" (10 digits) stays
     * disabled while "138 1234 5678" enables it.
     */
    private void updateNextButtonState() {
        String phoneNumber = phoneInput.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)
                && (phoneNumber.replace(" ", "").length() == 11 || !"+86".equals(stateCodeText.getText().toString()))) {
            nextButton.setEnabled(true);
            nextButton.setActivated(true);
        } else {
            nextButton.setEnabled(false);
            nextButton.setActivated(false);
        }
    }

    /**
     * onTextChanged calls phoneInput.setText, which re-enters this watcher; the second pass builds
     * text equal to what is already there, so it stops.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field needs no regrouping; afterTextChanged still runs, shrinks the font
            // and disables the button.
            if (s == null || s.length() == 0) {
                return;
            }

            // Reformat the number as "xxx xxxx xxxx" and keep the cursor in place
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Spaces are dropped except at indexes 3 and 8, where an existing separator is
                // kept, and a space is inserted before the last character when the builder reaches
                // length 4 or 9 without one. Example: "1381" builds "138", then the fourth digit
                // makes length 4 and a space goes in at index 3, giving "138 1".
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    stringBuilder.append(s.charAt(i));
                    if ((stringBuilder.length() == 4 || stringBuilder.length() == 9)
                            && stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                        stringBuilder.insert(stringBuilder.length() - 1, ' ');
                    }
                }
            }

            if (!stringBuilder.toString().equals(s.toString())) {
                // The cursor starts one past the edit point. If the new text has a separator
                // there, typing (before == 0) skips one further and deleting lands on the edit
                // point; otherwise a one-character delete lands on the edit point and an
                // 11-character paste lands at 13, the end of "138 1234 5678".
                if (stringBuilder.toString().length() > start) {
                    int _start = start + 1;
                    if (stringBuilder.charAt(start) == ' ') {
                        if (before == 0) {
                            _start = _start + 1;
                        } else {
                            _start = _start - 1;
                        }
                    } else {
                        if (before == 1) {
                            _start = _start - 1;
                        } else {
                            if (count == 11) {
                                _start = 13;
                            }
                        }
                    }
                    phoneInput.setText(stringBuilder.toString());
                    phoneInput.setSelection(_start);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputString = s.toString().trim();
            if (inputString.length() == 0) {
                phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            } else {
                phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            }
            // Runs after programmatic setText as well as typing, so default or cleared numbers
            // also update the button.
            updateNextButtonState();
        }
    };

    private int clickCountLimit = 8;
    /**
     * Sliding window of the last clickCountLimit tap times, oldest at index 0.
     */
    long[] clickTimestamps = new long[clickCountLimit];

    /**
     * 监听到隐藏按钮的点击
     */
    private void onSecretClick() {

        // Shifts every timestamp one slot left and stores the new tap last, so index 0 holds the
        // tap eight taps back; if it is within 3000 ms, eight taps fell inside three seconds. A
        // fresh array then requires another eight taps.
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
        long curTimestamp = SystemClock.uptimeMillis();
        clickTimestamps[clickTimestamps.length - 1] = curTimestamp;
        long threeSecondAgo = curTimestamp - 3000;
        if (clickTimestamps[0] >= threeSecondAgo) {
            AboutActivity.showDevelopmentDialog(getActivity());
            clickTimestamps = new long[clickCountLimit];
        }
    }

    private View.OnClickListener regulationsClickListener = v -> {

        switch (v.getId()) {
            case R.id.tv_login_phone_user_privacy:
                ARouter.getInstance().build("/rainbow/activity/webview")
                        .withString("web_view_url", "https://static.example/h5/app/about/privacy.html").navigation(getActivity());
                break;
            case R.id.tv_login_phone_user_regulations:
                ARouter.getInstance().build("/rainbow/activity/webview")
                        .withString("web_view_url", "https://static.example/h5/app/about/profile.html").navigation(getActivity());
                break;
            default:
                break;
        }
    };

    @Override
    protected void initViews(View view) {
        phoneInput = view.findViewById(R.id.ed_login_phone_number);
        phoneInput.addTextChangedListener(phoneTextWatcher);
        setupInputFilter();

        stateCodeText = view.findViewById(R.id.tv_login_phone_state_code);
        view.findViewById(R.id.ll_login_phone_state_code).setOnClickListener(v -> {
            RBActivityLauncherUtils.startForResultWith(this,
                    ARouter.getInstance().build("/rainbow/account/country").withBoolean("isWhite", false),
                    REQUEST_CODE_STATE_CODE);
        });

        progressIcon = view.findViewById(R.id.iv_login_phone_progress);
        nextButton = view.findViewById(R.id.btn_login_phone_jump);
        nextButton.setOnClickListener(v -> {

            if (!AppStateManager.getInstance().isOnline()) {
                ToastUtils.show(getActivity(), getResources().getString(R.string.no_network_hint), Toast.LENGTH_SHORT);
                return;
            }

            // Disabling the button and swapping its label for the spinner blocks a second request
            // until the activity calls back.
            nextButton.setEnabled(false);
            nextButton.setActivated(false);
            nextButton.setText("");
            showProgress();

            String areaCode = stateCodeText.getText().toString();
            String phoneNumber = phoneInput.getText().toString();

            // The host must be a LoginActivity or the cast fails; the number is sent as displayed,
            // separators included.
            LoginActivity activity = (LoginActivity) getActivity();
            activity.obtainVerificationCode(areaCode, phoneNumber, sendCodeAgain);
        });

        view.findViewById(R.id.iv_login_back).setOnClickListener(v -> {
            // With no signed-in user id, the face-scene route is opened before this activity
            // finishes.
            if (TextUtils.isEmpty(UserManager.getInstance().getUid())) {
                ARouter.getInstance().build("/rainbow/account/face/scene").navigation(getActivity());
            }
            hideKeyboard();
            getActivity().finish();
        });

        regulationsLayout = view.findViewById(R.id.ll_login_phone_regulations_layout);
        view.findViewById(R.id.tv_login_phone_user_regulations).setOnClickListener(regulationsClickListener);
        view.findViewById(R.id.tv_login_phone_user_privacy).setOnClickListener(regulationsClickListener);

        // Must follow the findViewById calls above: readArguments writes into phoneInput and
        // stateCodeText, and initTitle reads loginPath and toggles regulationsLayout.
        initProgress(view);
        readArguments();

        initTitle(view);

        showKeyboardDelayed();
        view.findViewById(R.id.iv_login_group).setOnClickListener(v -> onSecretClick());
    }

    @Override
    protected int getLayoutId() {
        return ((LoginActivity) getActivity()).getExtraOfWhite() ? R.layout.fg_login_phone_number_white :
                R.layout.fg_login_phone_number;
    }

    private void initProgress(View view) {
        progressIcon = view.findViewById(R.id.iv_login_phone_progress);
        // rotateAnimation must be loaded before showProgress or resetNextButton run, since both
        // use it.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_rotation);
    }

    private void readArguments() {
        // A default number goes through the phone watcher, so it is shown already grouped.
        loginPath = getArguments().getInt("argument_login_path", 8);
        sendCodeAgain = getArguments().getBoolean("argument_login_send_code_again", true);
        String defaultPhoneNumber = getArguments().getString("argument_login_phone_number");
        String defaultCode = getArguments().getString("argument_login_state_code");
        if (!TextUtils.isEmpty(defaultPhoneNumber)) {
            phoneInput.setText(defaultPhoneNumber);
            phoneInput.setFocusable(true);
            phoneInput.setFocusableInTouchMode(true);
            phoneInput.requestFocus();
        }
        if (!TextUtils.isEmpty(defaultCode)) {
            stateCodeText.setText(defaultCode);
        }
    }

    private void initTitle(View view) {
        TextView title = view.findViewById(R.id.tv_login_phone_title);
        TextView subTitle = view.findViewById(R.id.tv_login_phone_sub_title);
        // Path 8 shows the login title with its subtitle; any other path shows the phone-number
        // title and keeps the subtitle's space with INVISIBLE. Only path 5 hides the regulations
        // links.
        if (loginPath == 8) {
            title.setText(getResources().getString(R.string.login_title_login_text));
            subTitle.setVisibility(View.VISIBLE);
        } else {
            title.setText(getResources().getString(R.string.login_phone_number_title_text));
            subTitle.setVisibility(View.INVISIBLE);
        }

        if (loginPath == 5) {
            regulationsLayout.setVisibility(View.GONE);
        } else {
            regulationsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupInputFilter() {
        // Rejects only an insertion that is exactly one space; the watcher's grouped text is
        // longer than " " and passes.
        InputFilter spaceInputFilter = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        };

        // 13 characters fit 11 digits plus the two separators of "xxx xxxx xxxx".
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(13);
        phoneInput.setFilters(new InputFilter[]{spaceInputFilter, lengthFilter});
    }

    private void showKeyboardDelayed() {
        // The keyboard is requested 300 ms after setup; any exception in the call is only printed.
        phoneInput.postDelayed(() -> {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneInput, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 300);
    }

    /**
     * Clearing the text fires the watcher, which disables the button after the label and spinner
     * are reset.
     */
    public void clearPhoneTextView() {
        resetNextButton();
        phoneInput.setText("");
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_STATE_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String stateCode = data.getStringExtra("extra_login_choose_state_code");
                stateCodeText.setText(stateCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores the label, stops the spinner and re-enables the button so the user can retry.
     */
    public void obtainVerificationFailed() {
        resetNextButton();
        nextButton.setEnabled(true);
        nextButton.setActivated(true);
    }

    public void obtainVerificationSuccess() {
        resetNextButton();
        nextButton.setEnabled(true);
        nextButton.setActivated(true);
        LoginActivity activity = (LoginActivity) getActivity();
        activity.switchToVerificationFragment();
    }

    private void showProgress() {
        progressIcon.setVisibility(View.VISIBLE);
        progressIcon.startAnimation(rotateAnimation);
    }

    private void resetNextButton() {
        nextButton.setText(getResources().getString(R.string.register_avatar_button_next_text));
        progressIcon.setVisibility(View.GONE);
        rotateAnimation.cancel();
        progressIcon.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paths 1 and 4 report the mobile login page and path 5 reports nothing. Other paths
        // report to the registration tracker while registering, otherwise as the mobile
        // registration page.
        switch (loginPath) {
            case 1:
            case 4:
                AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANMobileLogin");
                break;
            case 5:
                break;
            default:
                if (RegPathTracker.getInstance().isRegistering()) {
                    RegPathTracker.getInstance().updateNameFgOnRegister(getActivity(), "Mobile");
                } else {
                    AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANRegMobile");
                }
                break;
        }
    }
}
