/*
 * A screen where the user types one label for a face or user, marks it public or private, and then
 * either hands the text back to the caller or saves it through HotLabelPresenter. onCreate reads
 * the intent extras first, because the input hint, the save branch and the suggestion request all
 * depend on them. It then builds the header and input views, opens the keyboard and asks the
 * presenter for suggested labels. The text watcher enables the confirm button, and the confirm
 * button either finishes with a result or starts a presenter call. The presenter callbacks below
 * finish the flow.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.facelink.presenter.HotLabelPresenter;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.facelink.view.FaceLabelView;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.HotLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.view.UserLabelLayout;

import java.util.List;

/**
 * Registered as an ARouter route. It implements both view interfaces so that the one
 * HotLabelPresenter created in onCreate can report label saves and suggestion lists back to this
 * screen.
 */
@Route(path = "/rainbow/face/add/label")
public class AddLabelActivity extends BaseActivity implements FaceLabelView,
        HotLabelPresenter.HotLabelView {

    private EditText labelInput;
    private ImageView clearButton;
    private TextView countText;
    /**
     * Its activated state means "public", and it starts activated; the same flag is sent as the
     * last addLabel argument and returned as the identity extra.
     */
    private ImageView identityToggle;
    private TextView statusText;
    private TextView confirmText;
    /**
     * Works on trimmed text, so input made only of whitespace counts as empty: the counter shows 0
     * and confirm stays disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCharCount(s.toString().trim());
            if (TextUtils.isEmpty(s.toString().trim())) {
                confirmText.setTextColor(getResources().getColor(R.color.white_alpha_30_color));
                confirmText.setEnabled(false);
                // Hidden by alpha only, so the view still takes clicks; a click there just clears
                // text that is already empty.
                clearButton.setAlpha(0f);
            } else {
                confirmText.setTextColor(getResources().getColor(R.color.main_bar_icon_color));
                // Uses confirm's enabled flag as a record of the previous state, so the 300 ms
                // fade runs only on the empty-to-non-empty change and not on every keystroke.
                if (!confirmText.isEnabled())
                    AnimationHelper.alphaAnimation(clearButton, 0f, 0.6f, 300);
                confirmText.setEnabled(true);
            }
        }
    };

    /**
     * Drops an inserted chunk only when it is exactly one space; returning null keeps other input
     * unchanged. Typing "a b" gives "ab", but a pasted "a b" keeps its space.
     */
    InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
        if (source.equals(" "))
            return "";

        return null;
    };
    private UserLabelLayout hotLabelLayout;
    /**
     * Filled by onHotLabelsLoaded; the suggestion click listener looks entries up here by
     * position, and it stays null until the list arrives.
     */
    private List<HotLabelBean> hotLabels;
    /**
     * Set in readIntentExtras. referType is compared with "u" in the confirm and notify paths, and
     * "f" is used when labelling a face that was just added.
     */
    private String referId;
    private String referType;
    private String referScene;
    private String referGender;
    private String referUrl;
    private String postId;
    /**
     * When false, confirm makes no network call and only returns the text to the caller.
     */
    private boolean syncToServer;
    private HotLabelPresenter presenter;
    private LoadingDialog loadingDialog;
    /**
     * Both flags default to true when the extra is absent and only choose the input hint.
     */
    private boolean isLighted;
    private boolean hasInviteFace;
    private View hotLabelTitle;

    /**
     * Uses the trimmed text. After the length check, a "u" type and a non-empty referId both call
     * addLabel with the same arguments. Only a non-"u" type with an empty referId first adds a
     * face from referUrl; its label is then saved in showAddFaceOperateView.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(labelInput.getText().toString().trim()))
                return;
            AnalyticsTracker.onEvent(getBaseContext(), "Facescan_add_impression_save", null);
            // The limit argument of 10 is passed to TextHighlighter, which decides how the text is
            // measured against it.
            if (!TextHighlighter.isLabelCountAvailable(labelInput.getText().toString().trim(), 10)) {
                ToastUtils.show(AddLabelActivity.this,
                        getString(R.string.edit_text_count_exceeds_limit),
                        Toast.LENGTH_SHORT);
                return;
            }
            if (syncToServer) {
                LabelResultListBean data = new LabelResultListBean();
                data.setLabel(labelInput.getText().toString().trim());
                if ("u".equals(referType)) {
                    presenter.addLabel(0, referType, referId, data, true, identityToggle.isActivated());
                } else if (TextUtils.isEmpty(referId)) {
                    presenter.addNewFaceToLibrary(referUrl);
                } else {
                    presenter.addLabel(0, referType, referId, data, true, identityToggle.isActivated());
                }
            } else {
                // finishWithResult reads labelInput, so the field must be cleared only after it
                // runs.
                finishWithResult();
                labelInput.setText("");
            }
        }
    };

    /**
     * Skipped when referId equals the current user's uid. Because of String.valueOf, a null
     * referId is compared as the string "null" instead of throwing.
     */
    private void notifyLabelChange(boolean isPrivacy) {
        if (UserManager.getInstance().getUid().equals(String.valueOf(referId))) {
            return;
        }

        // A "u" target with a postId gets a notification tied to that post; every other case uses
        // the general notice, whose third argument is the inverse of isPrivacy.
        if (!TextUtils.isEmpty(postId) && "u".equals(referType)) {
            presenter.notifyPostLabel(referId, isPrivacy, postId);
        } else {
            presenter.notifyLabel(referId, isPrivacy, !isPrivacy);
        }
    }

    /**
     * Must run before initView: the text watcher added there writes to confirmText, which is
     * assigned here. Confirm starts disabled and dimmed until text is entered.
     */
    private void initTitleBar() {
        View headView = findViewById(R.id.add_label_head_layout);
        ImageView leftIv = headView.findViewById(R.id.iv_title_back);
        leftIv.setImageDrawable(getResources().getDrawable(R.drawable.ico_page_down));
        TextView titleTv = headView.findViewById(R.id.tv_title_name);

        SpannableString ss = new SpannableString(getResources()
                .getString(R.string.face_link_add_label_text));
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag means the 18 is in dip, not pixels; both spans cover the whole title
        // string.
        ss.setSpan(new AbsoluteSizeSpan(18, true), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleTv.setTextColor(getResources().getColor(R.color.white));
        titleTv.setText(ss);
        // The back arrow goes through onBackPressed, so it gets the same cancel handling and exit
        // animation as the hardware back key.
        headView.findViewById(R.id.fl_title_back_layout).setOnClickListener(view -> onBackPressed());


        confirmText = headView.findViewById(R.id.tv_right_operation);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setEnabled(false);
        confirmText.setText(getResources().getString(R.string.label_confirm));
        confirmText.setTextColor(getResources().getColor(R.color.white_alpha_30_color));
        confirmText.setOnClickListener(confirmClickListener);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        syncToServer = intent.getBooleanExtra("extra_face_link_refer_sync_server", false);
        referId = intent.getStringExtra("extra_add_label_refer_id");
        referType = intent.getStringExtra("extra_add_label_refer_type");
        referScene = intent.getStringExtra("extra_face_link_refer_scene");
        referGender = intent.getStringExtra("extra_face_link_refer_gender");
        referUrl = intent.getStringExtra("extra_face_link_refer_url");
        postId = intent.getStringExtra("extra_face_link_post_id");
        isLighted = intent.getBooleanExtra("extra_face_link_is_lighted", true);
        hasInviteFace = intent.getBooleanExtra("extra_face_link_has_invite_face", true);
    }

    /**
     * Counts ASCII characters as half and other characters as one, then rounds. For example, "ab"
     * gives 1.0, shown as 1; "abc" gives 1.5, which Math.round turns into 2; "ab" plus one CJK
     * character gives 2.0, shown as 2.
     */
    private void updateCharCount(String text) {
        if (TextUtils.isEmpty(text)) {
            countText.setText(String.format(getResources().getString(R.string.face_link_add_label_count_text), String.valueOf(0)));
            return;
        }
        double byteCount = 0d;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < 128) {
                byteCount += 0.5d; // ASCII characters count as half a character
            } else {
                byteCount += 1d;
            }
        }
        countText.setText(String.format(getResources().getString(R.string.face_link_add_label_count_text), String.valueOf(Math.round(byteCount))));
    }

    /**
     * Both the local path and the server-success path end here. It returns the trimmed label and
     * the public/private flag.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("extra_add_label_result", labelInput.getText().toString().trim());
        result.putExtra("extra_add_label_result_identity", identityToggle.isActivated());
        setResult(RESULT_OK, result);
        finish();
        // Called after finish so the screen leaves with the slide-down animation that matches how
        // it opened.
        overridePendingTransition(R.anim.bottom_to_top_in, R.anim.top_to_bottom_out);
    }

    /**
     * The request is posted on labelInput 300 ms later instead of during onCreate; any exception
     * is printed and otherwise ignored.
     */
    private void showKeyboardDelayed() {
        labelInput.postDelayed(() -> {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(labelInput, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 300);
    }

    private void initView() {
        labelInput = findViewById(R.id.ed_add_label);
        clearButton = findViewById(R.id.iv_add_label_delete);
        clearButton.setAlpha(0f);
        identityToggle = findViewById(R.id.iv_add_label_identity);
        identityToggle.setActivated(true);
        // statusText is assigned a few lines below, before any click can run this lambda. Each tap
        // flips the flag and its tip text.
        identityToggle.setOnClickListener(v -> {
            if (identityToggle.isActivated()) {
                identityToggle.setActivated(false);
                statusText.setText(getResources().getString(R.string.label_operation_privacy_tip));
            } else {
                identityToggle.setActivated(true);
                statusText.setText(getResources().getString(R.string.label_operation_open_tip));
            }
        });
        statusText = findViewById(R.id.tv_add_label_status);
        statusText.setText(getResources().getString(R.string.label_operation_open_tip));
        countText = findViewById(R.id.tv_add_label_text_count);
        countText.setText(String.format(getResources().getString(R.string.face_link_add_label_count_text), String.valueOf(0)));
        clearButton.setOnClickListener(v -> labelInput.setText(""));
        // isLighted wins first; only an unlit target falls back to the invite-permission hints.
        if (isLighted) {
            labelInput.setHint(R.string.face_link_add_label_text);
        } else if (hasInviteFace) {
            labelInput.setHint(R.string.face_link_add_not_light_has_permission);
        } else {
            labelInput.setHint(R.string.face_link_add_not_light_not_permission);
        }
        labelInput.addTextChangedListener(textWatcher);
        labelInput.setFilters(new InputFilter[]{inputFilter});

        hotLabelTitle = findViewById(R.id.hot_label_title);
        hotLabelLayout = findViewById(R.id.hot_label_layout);
        hotLabelLayout.setShowCount(false);
        hotLabelLayout.setTextColor(Color.WHITE, Color.WHITE);
        hotLabelLayout.setTextSize(14);
        hotLabelLayout.disableMinWidth();
        hotLabelLayout.setTextHeight(DisplayUtils.dp2px(36));
        hotLabelLayout.setLabelClickable(true);
        // Each label view carries its index as an Integer tag, and the bounds check skips stale or
        // missing data. Setting the text fires the watcher, which enables confirm; the cursor then
        // moves to the end.
        hotLabelLayout.setLabelClickListener(v -> {
            int position = (Integer) v.getTag();
            if (position >= 0 && hotLabels != null && !hotLabels.isEmpty() && position < hotLabels.size()) {
                String content = hotLabels.get(position).getContent();
                labelInput.setText(content);
                labelInput.setSelection(content.length());
            }
        }, null);
        hotLabelLayout.setTextStyleBold(false);
        hotLabelLayout.setTextBackground(R.drawable.round_gray_border, R.drawable.round_gray_border);
    }

    /**
     * Reports a cancelled result and plays the same exit animation as finishWithResult.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.bottom_to_top_in, R.anim.top_to_bottom_out);
    }

    /**
     * The order matters: extras, then views, then the presenter request that uses the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_label);
        setBlackStatusBar();
        readIntentExtras();
        initTitleBar();
        initView();
        loadingDialog = new LoadingDialog.Builder(this).Build();

        showKeyboardDelayed();

        presenter = new HotLabelPresenter(this);
        // Suggestions are requested only when both scene and gender were passed; otherwise the
        // title and the list are hidden.
        if (!TextUtils.isEmpty(referScene) && !TextUtils.isEmpty(referGender)) {
            presenter.requestHotLabels(referScene, referGender);
        } else {
            hotLabelTitle.setVisibility(View.GONE);
            hotLabelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the page name is set again when the user returns to this
        // screen.
        AnalyticsTracker.updatePageName(this, "Page_LANFaceProfileAddTag");
    }

    /**
     * Called after addNewFaceToLibrary. On success it labels the new face as type "f" with faceUrl
     * as its id, reading the input again at that moment. A successful addLabel later shows a
     * second success toast through showAddLabelView.
     */
    @Override
    public void showAddFaceOperateView(String faceUrl, boolean isSucceed) {
        if (isSucceed) {
            LabelResultListBean data = new LabelResultListBean();
            data.setLabel(labelInput.getText().toString().trim());
            presenter.addLabel(0, "f", faceUrl, data, true, identityToggle.isActivated());
            ToastUtils.show(RBApplication.getInstance(), R.string.save_to_emotion_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(RBApplication.getInstance(), R.string.save_to_emotion_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * This and the other empty FaceLabelView callbacks have no effect on this screen.
     */
    @Override
    public void showSendScoreOperateView(boolean isSucceed) {
    }

    /**
     * On failure the screen stays open with the text intact, so confirm can be tapped again. On
     * success it sends the notice, then closes with the result.
     */
    @Override
    public void showAddLabelView(boolean isSucceed, AddLabelBean addLabelBean, LabelResultListBean data, int dataType, boolean isAdd, boolean isPrivacy) {
        if (isSucceed) {
            ToastUtils.show(RBApplication.getInstance(), R.string.save_to_emotion_success, Toast.LENGTH_SHORT);
            notifyLabelChange(isPrivacy);
            finishWithResult();
        } else {
            ToastUtils.show(RBApplication.getInstance(), R.string.save_to_emotion_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showDeleteOneLabelsView(boolean isSucceed, LabelResultListBean addLabelBean, int dataType) {

    }

    @Override
    public void showRelationshipView(boolean b, boolean isTrue) {

    }

    @Override
    public void showSearchStarResultView(FaceSearchStarBean result) {

    }

    @Override
    public void showOtherGetLabelsView(FaceLinkOtherLabelBean result) {

    }

    @Override
    public void showAddFriendOperateView(boolean isSucceed) {

    }

    @Override
    public void showDeleteLabelView(boolean isSucceed, LabelResultListBean data, int position) {

    }

    @Override
    public void showUpdateFaceIdResult(boolean isSucceed) {

    }

    @Override
    public void showFaceIsLighted(boolean isFriend, boolean isLighted) {

    }

    @Override
    public void showCheckLabelBlackedView(boolean isBlacked) {

    }

    /**
     * Stores the list for click lookups by index and passes it to the layout when the layout
     * exists.
     */
    @Override
    public void onHotLabelsLoaded(List<HotLabelBean> datas) {
        this.hotLabels = datas;
        if (hotLabelLayout != null) {
            hotLabelLayout.updateHotLabelDatas(hotLabels);
        }
    }
}
