/*
 * Composes a text greeting for the user whose uid comes from the "uid" intent extra and sends it
 * through SayHelloApi off the main thread. On success the activity finishes with RESULT_OK. On
 * failure it shows a toast and stays open; back, the back button and system back all finish with
 * RESULT_CANCELED. An emoji panel hosting EmotionContainerFragment switches with the soft keyboard
 * through KPSwitchConflictUtil, and KeyboardUtil's listener is attached in initEmojiPanel and
 * detached in onDestroy. A footer counter shows the current length against the max length found on
 * the edit text's LengthFilter.
 */
package com.alibaba.android.luffy.biz.friends;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.emotion.CustomEmotion;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionListener;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionTextView;
import com.alibaba.android.luffy.biz.emotion.EmotionContainerFragment;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.chat.SayHelloApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KPSwitchConflictUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KeyboardUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.widget.KPSwitchPanelFrameLayout;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.view.EmotionEditText;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/friend/sayhello")
public class SayHelloActivity extends BaseActivity {

    /**
     * 目标用户 uid
     */
    private String targetUid;

    private EmotionEditText contentEditText;
    /**
     * Created with the field, before onCreate. KeyboardUtil calls it with the keyboard's
     * visibility, and it passes that on to updateEmojiButton.
     */
    private KeyboardUtil.OnKeyboardShowingListener keyboardStatusListener = isVisible -> updateEmojiButton(isVisible);
    private KPSwitchPanelFrameLayout emojiPanel;
    private ImageView backButton;
    private TextView sendButton;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private ImageView emojiButton;
    private EmotionContainerFragment emotionFragment;
    private TextView wordCountText;
    /**
     * Stays 0 unless initEmojiPanel finds a LengthFilter, in which case the counter reads "n/0".
     */
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty uid finishes before setContentView, and the return keeps initView
        // from running without views.
        if (!readTargetUid()) {
            finish();
            return;
        }

        setWhiteStatusBar();
        setContentView(R.layout.activity_say_hello);

        initView();
    }

    // 读取页面参数
    private boolean readTargetUid() {
        targetUid = getIntent().getStringExtra("uid");
        return !TextUtils.isEmpty(targetUid);
    }

    private void sendSayHello(final String content) {
        // The request is made on an io thread and the result is handled on the main thread.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("targetUid", targetUid);
            params.put("type", "text");
            params.put("content", content);
            return (BoolDataVO) ApiRequestProxy.acquireVO(new SayHelloApi(), params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Only a successful response closes the screen; on failure the typed text
                    // stays, so the user can send again.
                    if (BaseVO.isVOSuccess(vo)) {
                        finishWithResult(true);
                    } else {
                        ToastUtils.show(RBApplication.getInstance(), R.string.say_hello_send_failed, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void sendCurrentText() {
        Editable text = contentEditText.getText();
        // A null Editable is sent as an empty string.
        sendSayHello(null == text ? "" : text.toString());
    }

    private void showKeyboardDelayed() {
        // Posted through the edit text to run 200 ms later, and skipped if the activity was
        // destroyed in between.
        contentEditText.postDelayed(() -> {
            if (SystemUtils.isActivityDestroyed(SayHelloActivity.this)) return;
            SystemUtils.showKeyboard(SayHelloActivity.this, contentEditText);
        }, 200);
    }

    private void updateEmojiButton(boolean isVisible) {
        ViewGroup.LayoutParams layoutParams = emojiButton.getLayoutParams();

        // The button is 50dp tall while the keyboard or the emoji panel is visible and collapses
        // to 0 when neither is. Its icon shows emoji while the keyboard is up and the keyboard
        // icon otherwise.
        if (isVisible || emojiPanel.getVisibility() == View.VISIBLE) {
            layoutParams.height = DisplayUtils.dp2px(50);
        } else {
            layoutParams.height = 0;
        }
        emojiButton.setLayoutParams(layoutParams);

        emojiButton.setImageResource(isVisible ? R.drawable.icon_post_detail_emoji : R.drawable.icon_post_detail_keyboard);
    }

    private void initView() {
        initTitleBar();
        initEmojiPanel();
        // initEmojiPanel must run first, because it sets maxLength; for example, a LengthFilter of
        // 140 makes this read "0/140".
        wordCountText = findViewById(R.id.ash_footer);
        wordCountText.setText("0/" + maxLength);
    }

    private void finishWithResult(boolean success) {
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * 初始化表情/键盘 面板
     */
    private void initEmojiPanel() {
        contentEditText = findViewById(R.id.ash_edittext);
        contentEditText.addTextChangedListener(textWatcher);
        InputFilter[] filters = contentEditText.getFilters();
        // Uses the first LengthFilter found; other filters are skipped.
        for (int i = 0; i < filters.length; i++) {
            InputFilter filter = filters[i];
            if (filter != null && filter instanceof InputFilter.LengthFilter) {
                maxLength = ((InputFilter.LengthFilter) filter).getMax();
                break;
            }
        }

        emojiPanel = findViewById(R.id.ash_emoji_zone);
        emojiButton = findViewById(R.id.ash_emoji_bt);
        emotionFragment = new EmotionContainerFragment();
        emotionFragment.setVerticalSpacing(DisplayUtils.dp2px(25));
        emotionFragment.setShowIndicator(false);

        emotionFragment.setEmotionClickListener(new CustomEmotionListener() {
            @Override
            public void onCustomEmotionClicked(CustomEmotion customEmotion) {
                contentEditText.appendEmotion(customEmotion.getShowName(), CustomEmotion.getSizedEmotion(customEmotion, CustomEmotionTextView.DEFAULT_EMOTION_SIZE));
            }

            @Override
            public void onCustomEmotionBackSpace() {
                EmotionContainerFragment.backspace(contentEditText);
            }
        });
        // Places the emoji fragment into the panel container; commitAllowingStateLoss commits even
        // if the state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.ash_emoji_zone, emotionFragment).commitAllowingStateLoss();

        // 挂载键盘状态变化监听
        keyboardListener = KeyboardUtil.attach(this, emojiPanel, keyboardStatusListener);
        // Links the panel, the emoji button and the edit text so that tapping the button switches
        // between the panel and the keyboard.
        KPSwitchConflictUtil.attach(emojiPanel, emojiButton, contentEditText, null);
        // Starts in the keyboard-visible layout to match the keyboard opened just after.
        updateEmojiButton(true);
        showKeyboardDelayed();
    }

    private void initTitleBar() {
        backButton = findViewById(R.id.ash_back);
        sendButton = findViewById(R.id.ash_send);
        sendButton.setOnClickListener(v -> sendCurrentText());
        // The back button finishes with RESULT_CANCELED, the same result as system back.
        backButton.setOnClickListener(v -> finishWithResult(false));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so the layout listener does not outlive the activity.
        KeyboardUtil.detach(this, keyboardListener);
        super.onDestroy();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                int length = 0;
                if (null != s) {
                    length = s.length();
                }
                // Counts the characters in the Editable, showing 0 for null, against maxLength;
                // any exception is printed and the counter is left as it was.
                wordCountText.setText(length + "/" + maxLength);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
