/*
 * Shows the comments on one referenced face or target, lets the user send public or secret
 * comments and replies, and deletes comments after a long press and confirmation. onCreate reads
 * the target from intent extras, builds the title bar, list, input bar and load-more layout, then
 * asks FaceCommentPresenter for the first page and the secret-comment header. The presenter
 * answers through the FaceCommentView callbacks, which update the adapter, the paging flags and
 * the labelResult counter. When referType is "f" and no referId was given, a send first adds the
 * face to a library and only goes out once showAddFaceView supplies the new id. Back returns
 * labelResult, referId and faceUpdated to the caller.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.facelink.presenter.FaceCommentPresenter;
import com.alibaba.android.luffy.commons.RefreshType;
import com.alibaba.android.luffy.face.adapter.FaceCommentAdapter;
import com.alibaba.android.luffy.facelink.view.FaceCommentView;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.CommonDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SecretCommentBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/face/message/comment")
public class FaceCommentListActivity extends BaseActivity implements FaceCommentView {

    /**
     * Shown as the limit in the counter text; updateCommentCount computes the count itself,
     * weighing ASCII characters as half.
     */
    private static final int COMMENT_MAX_LENGTH = 50;
    private RefreshLayout refreshLayout;
    private RecyclerView commentRecycler;
    private FaceCommentPresenter presenter;
    /**
     * Last page returned by the presenter, whose next cursor drives load-more; it stays null until
     * the first successful response.
     */
    private FaceCommentListBean commentListBean;
    private FaceCommentAdapter commentAdapter;
    /**
     * Comment being replied to; kept only while the edit text still starts with its reply prefix,
     * as checked in sendClickListener and commentWatcher.
     */
    private FaceCommentBean replyTarget;
    /**
     * Set when a page comes back short, empty or failed, and used to stop further load-more; a
     * REFRESH response resets it to false.
     */
    private boolean noMoreData = false;
    private LinearLayout keyboardLayout;
    private EditText commentEdit;
    private ImageView sendButton;
    private TextView countView;
    private TextView secretView;
    /**
     * Current public/secret choice from secretToggleListener; when replying, sendClickListener
     * overwrites it with the reply target's own secret flag.
     */
    private boolean isSecret = false;
    /**
     * Tracks the state already animated to, so repeated text changes don't restart the send-button
     * animation.
     */
    private boolean isSendButtonShown;
    private TextView rightOperationView;
    private String referType;
    private String referId;
    private String remoteFaceUrl;
    private String albumUuid;
    private String originFaceId;
    /**
     * Running total handed back to the caller on back: incremented after each successful send and
     * decremented after each successful delete.
     */
    private int labelResult;
    private int faceLinkType;
    /**
     * Becomes true only when the presenter reports a successful face id update; returned as
     * extra_update_face_result.
     */
    private boolean faceUpdated = false;

    private FaceCommentAdapter.ItemClickListener itemListener = new FaceCommentAdapter.ItemClickListener() {
        @Override
        public void onItemClick(FaceCommentBean commentBean) {

        }

        @Override
        public void onItemLongClick(final FaceCommentBean commentBean, final int position) {
            // Null items and negative positions are ignored; otherwise a confirmation dialog
            // appears, and the outcome arrives later through showCommentDeleteView.
            if (commentBean == null || position < 0) {
                return;
            }
            CommonDialog dialog = new CommonDialog.Builder(FaceCommentListActivity.this)
                    .setPositiveMessage(getString(R.string.delete))
                    .setNegativeMessage(getString(R.string.cancel))
                    .setPositiveListener((dialog1, which) -> {
                        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileComment", "delete_comment");
                        if (presenter != null) {
                            // Deletion is keyed on the comment id plus the current referId; the
                            // bean and position come back in the callback.
                            presenter.deleteCommentItem(commentBean.getCommentId(), referId, commentBean, position);
                        }
                    }).setNegativeListener((dialog12, which) -> {

                    }).setTitle(getString(R.string.comment_list_delete_item_text))
                    .create();
            dialog.show();
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the start of a user drag hides the keyboard; settling and idle states leave it
            // as it is.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                SystemUtils.hideKeyboard(FaceCommentListActivity.this, commentEdit);
            }
        }
    };
    private long requestTime;

    // Rejects a single typed space
    InputFilter spaceFilter = (source, start, end, dest, dstart, dend) -> source.equals(" ") ? "" : null;

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Empty input does nothing. With referType "f" and no referId yet, the face is added
            // to the library instead; showAddFaceView then stores the returned id and clicks this
            // button again, which passes this check and sends.
            if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                return;
            }
            if ("f".equals(referType) && TextUtils.isEmpty(referId)) {
                if (presenter != null) {
                    presenter.addNewFaceToLibrary(remoteFaceUrl, faceLinkType);
                }
                return;
            }
            // Disabled here; commentWatcher enables it again whenever the text is non-empty after
            // a change.
            sendButton.setEnabled(false);
            String commentContent = commentEdit.getText().toString();
            // If the user edited away the reply prefix, the text is sent as a plain comment. The
            // prefix is the message_reply string, the sender name and a space, and text not
            // beginning with exactly that string drops replyTarget.
            if (replyTarget != null && !commentContent.startsWith(buildReplyPrefix(replyTarget))) {
                replyTarget = null;
            }
            if (replyTarget == null) {
                AnalyticsTracker.onEvent(getBaseContext(), "Facescan_reply_send", null);
            } else {
                // A reply inherits the target's secrecy: it is secret only when the target's
                // secret field equals "s", whatever the toggle showed.
                isSecret = "s".equals(replyTarget.getSecret());
                AnalyticsTracker.onEvent(getBaseContext(), "Facescan_message_send", null);
            }
            if (isSecret) {
                AnalyticsTracker.onEvent(getBaseContext(), "facescan_message_send_secret", null);
                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileComment", "add_comment_private");
            } else {
                AnalyticsTracker.onEvent(getBaseContext(), "facescan_message_send_public", null);
                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileComment", "add_comment_public");
            }
            if (presenter != null) {
                presenter.sendComment(commentContent, replyTarget, referType, referId, isSecret);
            }
            // The keyboard hides at once; the text is cleared only after the presenter reports
            // success in showCommentSendView.
            setKeyboardVisible(false);
        }
    };

    /**
     * Returning true consumes every touch on the input bar area, so a tap there only dismisses the
     * keyboard.
     */
    private View.OnTouchListener touchListener = (view, motionEvent) -> {
        setKeyboardVisible(false);
        return true;
    };

    private View.OnClickListener secretToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flips isSecret and updates the icon, label and color together, so the view always
            // matches the flag.
            if (isSecret) {
                isSecret = false;
                setSecretIcon(R.drawable.ico_open);
                secretView.setText(getString(R.string.face_link_comment_open));
                secretView.setTextColor(getResources().getColor(R.color.white));
            } else {
                isSecret = true;
                setSecretIcon(R.drawable.ico_private);
                secretView.setText(getString(R.string.face_link_comment_secret));
                secretView.setTextColor(getResources().getColor(R.color.main_bar_icon_color));
            }
        }
    };

    private TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The counter is refreshed on every change, before the reply check below may clear the
            // text.
            updateCommentCount(commentEdit.getText().toString());
            // Deleting into the reply prefix drops the whole reply
            if (replyTarget != null && editable.toString().length() < buildReplyPrefix(replyTarget).length()) {
                // Clearing removes the whole prefix at once: deleting one character from a
                // ten-character prefix leaves nine, which is below ten, so all text goes and the
                // reply is dropped.
                editable.clear();
                replyTarget = null;
            }
            // Send button visibility and enabled state follow emptiness, so any non-empty text
            // re-enables a button that sendClickListener disabled.
            if (TextUtils.isEmpty(editable.toString())) {
                setSendButtonVisible(false);
                sendButton.setEnabled(false);
            } else {
                setSendButtonVisible(true);
                sendButton.setEnabled(true);
            }
        }
    };

    private void loadSecretComment() {
        // No secret-comment header is requested when an "f" target has no id yet, or when referId
        // is the current user's own uid.
        if (("f".equals(referType) && TextUtils.isEmpty(referId))
                || referId.equals(UserManager.getInstance().getUid())) {
            return;
        }
        if (presenter != null) {
            presenter.getSecretComment(referType, referId);
        }
    }

    private void setSendButtonVisible(boolean visible) {
        // Returns early when the button is already in the requested state.
        if (isSendButtonShown == visible) {
            return;
        }
        isSendButtonShown = visible;
        // Animates a factor between 0 and 1; each frame makes the button a square of factor times
        // dp2px(36), so 0.5 gives half of that on each side, and the parent is re-laid out so the
        // input row resizes.
        float startValue = visible ? 0.0f : 1.0f;
        float endValue = visible ? 1.0f : 0.0f;
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams params = sendButton.getLayoutParams();
            params.height = (int) (value * DisplayUtils.dp2px(36));
            params.width = (int) (value * DisplayUtils.dp2px(36));
            keyboardLayout.requestLayout();
        });
        // When showing, the button must be visible before it grows from zero size; when hiding, it
        // becomes GONE only after shrinking ends.
        if (visible) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    sendButton.setVisibility(View.GONE);
                }
            });
        }
        animator.start();
    }

    private void setKeyboardVisible(boolean isVisible) {
        if (isVisible) {
            commentEdit.requestFocus();
            // The cursor moves to the end so typing continues after any reply prefix.
            commentEdit.setSelection(commentEdit.getText().length());
            SystemUtils.showKeyboard(this, commentEdit);
        } else {
            SystemUtils.hideKeyboard(this, commentEdit);
        }
    }

    /**
     * Returns the message_reply string followed by the sender name and a space, or an empty prefix
     * for a null target. It is used both to check that a reply is intact and to measure its
     * length.
     */
    private String buildReplyPrefix(FaceCommentBean replyTarget) {
        if (replyTarget == null) {
            return "";
        }
        return getResources().getString(R.string.message_reply)
                + replyTarget.getSenderName()
                + " ";
    }

    private void initPresenterAndLoad() {
        presenter = new FaceCommentPresenter(this, this);
        // The first page is fetched only when the type isn't "f" or an id is present; requestTime
        // is captured here and reused by every later load-more.
        if (!"f".equals(referType) || !TextUtils.isEmpty(referId)) {
            requestTime = System.currentTimeMillis();
            // Cursor 0 with REFRESH requests the first page.
            presenter.fetchCommentList(0L, requestTime, referType, referId, RefreshType.REFRESH);
        }
    }

    /**
     * Must run before initView, which hands referId to the adapter, and before
     * initPresenterAndLoad, which uses referType and referId. Missing int extras default to 0.
     */
    private void readIntentExtras() {
        albumUuid = getIntent().getStringExtra("extra_album_uuid");
        originFaceId = getIntent().getStringExtra("extra_album_origin_face_id");
        remoteFaceUrl = getIntent().getStringExtra("extra_remote_face_url");
        referType = getIntent().getStringExtra("extra_add_label_refer_type");
        referId = getIntent().getStringExtra("extra_add_label_refer_id");
        labelResult = getIntent().getIntExtra("extra_add_label_result", 0);
        faceLinkType = getIntent().getIntExtra("extra_face_link_type", 0);


        notifyLabelResultChanged();
    }

    private void bindInputViews() {
        keyboardLayout = findViewById(R.id.keyboard_face_comment);
        keyboardLayout.setOnTouchListener(touchListener);
        commentEdit = findViewById(R.id.ed_face_comment);
        commentEdit.addTextChangedListener(commentWatcher);
        // Sets the space filter as the only input filter on the field.
        commentEdit.setFilters(new InputFilter[]{spaceFilter});
        sendButton = findViewById(R.id.iv_face_comment);
        sendButton.setOnClickListener(sendClickListener);
        countView = findViewById(R.id.tv_face_comment_count);
        secretView = findViewById(R.id.tv_face_comment_secret);
        secretView.setOnClickListener(secretToggleListener);
        // Shows a count of 0 before anything is typed.
        updateCommentCount(commentEdit.getText().toString());
    }

    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout) findViewById(R.id.face_comment_list_refreshLayout);
        // Pull-to-refresh is disabled; only load-more at the bottom is used, and it starts
        // enabled.
        refreshLayout.setLoadmoreFinished(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Before any page has arrived there is no cursor, so the spinner is just stopped.
                if (commentListBean == null) {
                    layout.finishLoadmore();
                    return;
                }
                long nextCursor = commentListBean.getNextCursor();
                if (presenter != null) {
                    // Continues from the server's next cursor but keeps the original requestTime,
                    // so all pages share one timestamp.
                    presenter.fetchCommentList(nextCursor, requestTime, referType, referId, RefreshType.LOAD_MORE);
                }
            }

            @Override
            public void onRefresh(RefreshLayout layout) {

            }
        });
    }

    private void initTitleBar() {
        View headView = findViewById(R.id.face_comment_list_head_layout);
        ImageView backImage = headView.findViewById(R.id.iv_title_back);
        backImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_page_down));
        View backView = headView.findViewById(R.id.fl_title_back_layout);
        backView.setOnClickListener(v -> onBackPressed());
        TextView titleText = headView.findViewById(R.id.tv_title_name);
        titleText.setText(getResources().getString(R.string.label_privacy_message_text));
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setTextColor(getResources().getColor(R.color.white));
        rightOperationView = headView.findViewById(R.id.tv_right_operation);
        rightOperationView.setVisibility(View.GONE);
    }

    private void updateCommentCount(String commentContent) {
        // Empty text shows 0 of the limit, with the 0 highlighted.
        if (TextUtils.isEmpty(commentContent)) {
            String original = String.format(
                    getString(R.string.face_link_comment_count_text),
                    0,
                    Integer.valueOf(COMMENT_MAX_LENGTH));
            TextHighlighter highlighter = new TextHighlighter(this, original, String.valueOf(0), R.color.white).fillColor();
            countView.setText(highlighter.getResult());
            return;
        }
        // ASCII characters count as half a character
        double count = 0;
        // Worked example: "ab中" counts 0.5 + 0.5 + 1 = 2, while a lone "a" gives 0.5, which
        // Math.round turns into 1.
        for (int i = 0; i < commentContent.length(); i++) {
            count = commentContent.charAt(i) < '\u0080' ? count + 0.5 : count + 1;
        }
        String original = String.format(
                getString(R.string.face_link_comment_count_text),
                Math.round(count),
                Integer.valueOf(COMMENT_MAX_LENGTH));
        // The rounded count is highlighted in white within the formatted text.
        TextHighlighter highlighter = new TextHighlighter(this, original, String.valueOf(Math.round(count)), R.color.white).fillColor();
        countView.setText(highlighter.getResult());
    }

    private void setSecretIcon(int id) {
        Drawable drawable = getResources().getDrawable(id);
        // Bounds must be set here, because setCompoundDrawables draws with the drawable's current
        // bounds rather than its intrinsic size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        secretView.setCompoundDrawables(drawable, null, null, null);
    }

    private void initView() {
        commentRecycler = findViewById(R.id.face_comment_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        commentRecycler.setLayoutManager(layoutManager);
        commentRecycler.addOnScrollListener(scrollListener);
        commentAdapter = new FaceCommentAdapter(this);
        commentAdapter.setReferId(referId);
        commentAdapter.setListener(itemListener);
        commentRecycler.setAdapter(commentAdapter);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the running label count, the possibly new referId and the
        // face-update flag, then plays the slide-down exit animation.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_add_label_result", labelResult);
        resultIntent.putExtra("extra_add_label_refer_id", referId);
        resultIntent.putExtra("extra_update_face_result", faceUpdated);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.bottom_to_top_in, R.anim.top_to_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_comment);
        // Order matters: extras are read before the views that use referId, and the presenter
        // exists before loadSecretComment, which skips its request while the presenter is null.
        setBlackStatusBar();
        initTitleBar();
        readIntentExtras();
        initView();
        bindInputViews();
        initRefreshLayout();
        initPresenterAndLoad();
        loadSecretComment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_LANFaceProfileComment");
    }

    @Override
    public void showAddFaceView(String faceId, boolean result) {
        // On failure nothing changes; the send button was left enabled because the "f" path
        // returns before disabling it.
        if (result) {
            this.referId = faceId;
            // The face id is updated only when both album extras were given; the result arrives in
            // showUpdateFaceIdResult.
            if (!TextUtils.isEmpty(albumUuid) && !TextUtils.isEmpty(originFaceId)) {
                presenter.updateFaceId(albumUuid, originFaceId, referId);
            }
            // Re-runs sendClickListener now that referId is set, so the typed comment goes out as
            // a normal send.
            sendButton.performClick();
        }
    }

    @Override
    public void showSecretCommentView(SecretCommentBean bobyBean) {
        // A missing or empty avatar list leaves the header unchanged.
        if (bobyBean == null || bobyBean.getAvatarList() == null || bobyBean.getAvatarList().size() <= 0) {
            return;
        }
        commentAdapter.setHeadData(bobyBean);
    }

    @Override
    public void showCommentListView(FaceCommentListBean bobyBean, RefreshType commentRefreshType, boolean result) {
        if (result) {
            // Stored even when null, so a later load-more sees no cursor and just stops.
            commentListBean = bobyBean;
            if (commentListBean != null && commentListBean.getValues() != null) {
                List<FaceCommentBean> commentBeansList = commentListBean.getValues();
                List<FaceCommentBean> commentBeanList = new ArrayList<>();
                for (FaceCommentBean bean : commentBeansList) {
                    // Only comments whose sender id equals the current user's uid are shown;
                    // others on the page are dropped, but the unfiltered page size still decides
                    // paging below.
                    if (UserManager.getInstance().getUid().equals(String.valueOf(bean.getSenderId()))) {
                        commentBeanList.add(bean);
                    }
                }
                if (commentRefreshType == RefreshType.REFRESH) {
                    // The boolean tells the adapter whether this is a REFRESH response or a
                    // load-more page.
                    commentAdapter.refreshData(commentBeanList, true);
                } else {
                    commentAdapter.refreshData(commentBeanList, false);
                }
                // A page with fewer than 20 raw items counts as the last: 19 items set noMoreData
                // even if the filter kept none of them.
                if (commentListBean.getValues().size() < 20) {
                    noMoreData = true;
                }
            } else {
                noMoreData = true;
            }
        } else {
            noMoreData = true;
        }
        // A refresh always re-enables load-more, so the flags set above take effect only for
        // LOAD_MORE responses.
        if (commentRefreshType == RefreshType.REFRESH) {
            refreshLayout.finishRefresh();
            noMoreData = false;
            refreshLayout.setLoadmoreFinished(false);
        } else {
            refreshLayout.finishLoadmore();
            if (noMoreData) {
                refreshLayout.setLoadmoreFinished(true);
            }
        }
    }

    @Override
    public void showCommentSendView(boolean result) {
        if (result) {
            // Clearing the text fires commentWatcher, which hides and disables the send button.
            commentEdit.setText("");
            labelResult++;
            notifyLabelResultChanged();

            if (presenter != null) {
                requestTime = System.currentTimeMillis();
                // Reloads from the first page with a new requestTime so the new comment appears.
                presenter.fetchCommentList(0L, requestTime, referType, referId, RefreshType.REFRESH);
            }
        } else {
            ToastUtils.show(this, getString(R.string.comment_list_send_failed_text), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showCommentDeleteView(FaceCommentBean bobyBean, int position, boolean result) {
        if (result) {
            // The adapter removes the item by bean, not by position.
            commentAdapter.refreshDataByDelete(bobyBean);
            labelResult--;
            notifyLabelResultChanged();
        } else {
            ToastUtils.show(this, getString(R.string.comment_list_delete_failed_text), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showUpdateFaceIdResult(boolean result) {
        // Overwritten on each report, so the last result wins.
        faceUpdated = result;
    }

    private void notifyLabelResultChanged() {
    }
}
