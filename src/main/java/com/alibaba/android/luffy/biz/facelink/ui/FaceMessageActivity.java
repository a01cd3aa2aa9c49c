/*
 * Shows the user's face-label message list and lets them reply to, delete or report entries.
 * onCreate reads the entry mode, wires the title bar, list and input bar, then calls autoRefresh,
 * whose refresh listener asks the presenter for the list. The presenter answers through
 * showFaceLabelMsgView, which flattens each "l" message and its reply items into one list for the
 * adapter. Adapter callbacks fill the shared fields id, msgId and receiverId, which the send
 * button and the delete dialog later pass to the presenter, and a successful send or delete
 * triggers another refresh.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkMessage;
import com.alibaba.android.luffy.biz.facelink.presenter.FaceLabelMsgPresenter;
import com.alibaba.android.luffy.face.adapter.FaceMessageAdapter;
import com.alibaba.android.luffy.face.FaceMessageRemindManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceMessageListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelMsgItemBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/face/new/message")
public class FaceMessageActivity extends BaseActivity implements FaceMessageAdapter.FaceMessageListener, FaceLabelMsgPresenter.FaceLabelMsgView {

    /**
     * Upper bound passed to TextHighlighter.isLabelCountAvailable before sending; how the text is
     * counted is decided there.
     */
    private static final int MAX_LABEL_LENGTH = 50;
    /**
     * Values of the "extra_face_message_from_where" extra. FROM_DEFAULT gives a back arrow and a
     * sideways exit animation, and any other value gives the page-down icon and a vertical exit.
     * FROM_REPLY is turned into FROM_PAGE_DOWN after its automatic reply has opened once.
     */
    public static final int FROM_DEFAULT = 0;
    public static final int FROM_PAGE_DOWN = 1;
    public static final int FROM_REPLY = 2;

    private SmartRefreshLayout refreshLayout;
    private LinearLayout keyboardLayout;
    private RecyclerView recyclerView;
    private EditText replyEditText;
    private TextView sendLabelView;
    private ImageView identityIcon;

    private FaceMessageAdapter adapter;
    private FaceLabelMsgPresenter presenter;

    /**
     * id is the label message id sent with replies and deletes, and msgId is the reply item id
     * sent with deletes. Each reply or delete click overwrites them, so they always hold the most
     * recently clicked item.
     */
    private long id, msgId;
    private String receiverId;
    /**
     * Copied from the message only when the current user sent the label. sendClickListener
     * combines it with the identity toggle to decide whether the reply is anonymous.
     */
    private boolean labelDisclose;
    private boolean anonymous;
    private int fromWhere;
    /**
     * Activated means the user chose to reply without showing their identity. The icon is only
     * visible for labels the user sent that are not disclosed.
     */
    private View.OnClickListener identityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (identityIcon.isActivated()) {
                identityIcon.setActivated(false);
            } else {
                identityIcon.setActivated(true);
            }
        }
    };
    /**
     * Focus and a cursor at the end come before showing the keyboard, so the keyboard targets this
     * field and typing appends to any existing text.
     */
    private void toggleKeyboard(boolean show) {
        if (show) {
            replyEditText.requestFocus();
            replyEditText.setSelection(replyEditText.getText().length());
            SystemUtils.showKeyboard(this, replyEditText);
        } else {
            SystemUtils.hideKeyboard(this, replyEditText);
        }
    }
    /**
     * Checks run in order: an empty text shows a toast, then an over-limit text shows another, and
     * either one stops the send. Send stays disabled until showFaceLabelSendView re-enables it, so
     * repeated taps cannot start a second request while one is in flight.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(replyEditText.getText().toString())) {
                ToastUtils.show(FaceMessageActivity.this,
                        getString(R.string.label_reply_not_empty), Toast.LENGTH_SHORT);
                return;
            }
            if (!TextHighlighter.isLabelCountAvailable(replyEditText.getText().toString(), MAX_LABEL_LENGTH)) {
                ToastUtils.show(FaceMessageActivity.this, getString(R.string.edit_text_count_exceeds_limit), Toast.LENGTH_SHORT);
                return;
            }

            sendLabelView.setEnabled(false);
            // Anonymous only when the label is not disclosed and the toggle is on. For example, a
            // disclosed label gives false even if the icon was left activated.
            if (!labelDisclose && identityIcon.isActivated()) {
                anonymous = true;
            } else {
                anonymous = false;
            }
            if (presenter != null) {
                presenter.addFaceLabelMsg(id, receiverId, replyEditText.getText().toString(), anonymous);
            }
            toggleKeyboard(false);
        }
    };

    /**
     * The dialog offers the keys of ReportDialog.REASON_CODES. A toast appears only when the
     * callback reports state true with code "200", and every other outcome stays silent.
     */
    private void reportMessage(String label, String content) {
        new ReportDialog.ReportDialogBuilder(this)
                .addButtonContents(ReportDialog.REASON_CODES.keySet(), (state, code, desc) -> {
                    if (state && !TextUtils.isEmpty(code) && code.equals("200")) {
                        ToastUtils.show(FaceMessageActivity.this, R.string.report_succeed, Toast.LENGTH_SHORT);
                    }
                }).setReportContent(label, "IM", null, label, content)
                .build().show();
    }

    private void loadLabelMessages() {
        if (presenter != null) {
            presenter.getFaceLabelMsgList();
        }
    }
    private void initTitleBar() {
        findViewById(R.id.fl_title_back_layout).setOnClickListener(v -> onBackPressed());
        ImageView ivBack = findViewById(R.id.iv_face_message_back);
        // Back icon follows the entry mode read just before, in onCreate.
        if (fromWhere == FROM_DEFAULT) {
            ivBack.setBackgroundResource(R.drawable.ico_back_white);
        } else {
            ivBack.setBackgroundResource(R.drawable.ico_page_down);
        }
        ImageView ivFaceSelf = findViewById(R.id.tv_right_operation);
        // Reads the same extra as readFromWhere. Because this runs in onCreate before fromWhere
        // can change, the self-face entrance is shown only for FROM_DEFAULT entries.
        int showEntranceSelf = getIntent().getIntExtra("extra_face_message_from_where", FROM_DEFAULT);
        if (showEntranceSelf == FROM_DEFAULT) {
            ivFaceSelf.setVisibility(View.VISIBLE);
        } else {
            ivFaceSelf.setVisibility(View.GONE);
        }
        ivFaceSelf.setOnClickListener(v -> RBActivityLauncherUtils.enterFaceSelfActivity(FaceMessageActivity.this, true, 1, 100));
    }
    private void readFromWhere() {
        fromWhere = getIntent().getIntExtra("extra_face_message_from_where", FROM_DEFAULT);
    }

    private void initInputViews() {
        keyboardLayout = findViewById(R.id.keyboard_face_message);
        replyEditText = findViewById(R.id.ed_face_message);
        identityIcon = findViewById(R.id.iv_add_label_identity);
        sendLabelView = findViewById(R.id.iv_face_send_label_comment);
        sendLabelView.setActivated(false);
        sendLabelView.setOnClickListener(sendClickListener);
        identityIcon.setOnClickListener(identityClickListener);

        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    sendLabelView.setActivated(false);
                } else {
                    sendLabelView.setActivated(true);
                }
            }
        });
    }
    /**
     * A null list binds as an empty one, because toModelList returns an empty list for it. The
     * unread counts are cleared on every bind, including failed loads.
     */
    private void bindMessageList(List<FaceMessageListBean> msgList) {
        // 清除未读消息数
        FaceMessageRemindManager.getInstance().clearFaceMessageRemindCount();
        FaceMessageRemindManager.getInstance().setFaceMessageRemindCombineCount(0);
        // 转换数据
        adapter.refreshList(toModelList(msgList));
        refreshLayout.finishRefresh();

        // 展示回标签页面
        if (fromWhere == FROM_REPLY) {
            // Switched before the extra is read, so later refreshes after a send or delete do not
            // reopen the reply bar. The back icon and exit animation still treat the screen as a
            // non-default entry.
            fromWhere = FROM_PAGE_DOWN;
            Intent intent = getIntent();
            LabelResultListBean labelModel = (LabelResultListBean) intent.getSerializableExtra("extra_face_message_reply_label");
            if (labelModel != null) {
                FaceLinkMessage model = new FaceLinkMessage();
                model.setLabel(labelModel.getLabel());
                model.setLabelDisclose(labelModel.isDisClose());
                model.setLabelSenderId(labelModel.getFirstUid());
                model.setLabelSenderName(labelModel.getFirstUserName());
                model.setLabelSenderAvatar(labelModel.getAvatar());
                // id is the label id (getFirstLabelId); onReplyItemClick copies it into the id
                // field sent with the reply.
                model.setId(labelModel.getFirstLabelId());
                onReplyItemClick(model);
            }
        }

    }
    /**
     * For a top-level message the sender also fills the label-sender fields, and disclose also
     * fills labelDisclose. This lets onReplyItemClick treat the message's own sender as the
     * label's sender.
     */
    private FaceLinkMessage toModel(FaceMessageListBean source) {
        FaceLinkMessage result = new FaceLinkMessage();
        result.setId(source.getId());
        result.setLabel(source.getContent());
        result.setSenderId(source.getSenderId());
        result.setSenderName(source.getSenderName());
        result.setSenderAvatar(source.getSenderAvatar());
        result.setLabelSenderId(source.getSenderId());
        result.setLabelSenderName(source.getSenderName());
        result.setLabelSenderAvatar(source.getSenderAvatar());
        result.setFaceMsgType(source.getFaceMsgType());
        result.setLabelType(source.getLabelType());
        result.setContent(source.getContent());
        result.setGmtCreate(source.getGmtCreate());
        result.setRead(source.isRead());
        result.setDisclose(source.isDisclose());
        result.setLabelDisclose(source.isDisclose());
        result.setReceiveId(source.getReceiverId());
        result.setReceiverName(source.getReceiverName());
        result.setReceiverAvatar(source.getReceiverAvatar());
        return result;
    }
    /**
     * A null or empty source yields an empty list. For example, one "l" message with two label
     * items, followed by one other message, gives four entries: the label, two "l_r" replies, then
     * the other message. Each reply takes the parent's id, so replying to or deleting it targets
     * the parent label. Its msgId comes from the child, and its label, label-sender and receiver
     * fields come from the parent.
     */
    private List<FaceLinkMessage> toModelList(List<FaceMessageListBean> source) {
        List<FaceLinkMessage> result = new ArrayList<>();
        if (source == null || source.size() == 0) {
            return result;
        }
        for (FaceMessageListBean item : source) {
            if ("l".equals(item.getFaceMsgType())) {
                result.add(toModel(item));
                List<LabelMsgItemBean> items = item.getLabelItems();
                if (items != null && items.size() > 0) {
                    for (LabelMsgItemBean childItem : items) {
                        FaceLinkMessage message = new FaceLinkMessage();
                        message.setId(item.getId());
                        message.setMsgId(childItem.getId());
                        message.setSenderId(childItem.getSenderId());
                        message.setSenderName(childItem.getSenderName());
                        message.setSenderAvatar(childItem.getSenderAvatar());
                        message.setFaceMsgType("l_r");
                        message.setLabelType(item.getLabelType());
                        message.setContent(childItem.getContent());
                        message.setGmtCreate(childItem.getGmtCreate());
                        message.setRead(childItem.isRead());
                        message.setDisclose(childItem.isDisclose());
                        message.setLabel(item.getContent());
                        message.setLabelDisclose(item.isDisclose());
                        message.setLabelSenderId(item.getSenderId());
                        message.setLabelSenderName(item.getSenderName());
                        message.setLabelSenderAvatar(item.getSenderAvatar());
                        message.setReceiveId(item.getReceiverId());
                        message.setReceiverName(item.getReceiverName());
                        message.setReceiverAvatar(item.getReceiverAvatar());
                        result.add(message);
                    }
                }
            } else {
                result.add(toModel(item));
            }
        }
        return result;
    }
    private void initView() {
        refreshLayout = findViewById(R.id.face_message_swipe_refresh);
        // Refresh and load-more both reload the whole list. Load-more is switched off just below,
        // so only pull-to-refresh and autoRefresh reach this listener.
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadLabelMessages();
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadLabelMessages();
            }
        });
        refreshLayout.setEnableLoadmore(false);

        recyclerView = findViewById(R.id.face_message_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FaceMessageAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Created last. The null checks in loadLabelMessages and the send listener cover calls
        // that come before this point.
        presenter = new FaceLabelMsgPresenter(this);
    }
    /**
     * The transition is overridden right after super finishes the activity, so the exit animation
     * matches the entry mode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromWhere == FROM_DEFAULT) {
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        } else {
            overridePendingTransition(R.anim.bottom_to_top_in, R.anim.top_to_bottom_out);
        }
    }

    /**
     * readFromWhere must run before initTitleBar, because the title icons depend on fromWhere.
     * autoRefresh runs last, so the adapter, presenter and input views exist when the list
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_message);
        setBlackStatusBar();
        readFromWhere();
        initTitleBar();
        initView();
        initInputViews();
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDeleteItemClick(FaceLinkMessage message, int position) {
        if (null == message) {
            return;
        }
        // The dialog's delete action reads these fields when it is tapped, not when it was built.
        id = message.getId();
        msgId = message.getMsgId();
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.label_item_delete_text))
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(R.string.delete, (dialogInterface, i) -> presenter.deleteFaceLabelMsg(id, msgId))
                .create()
                .show();
    }

    @Override
    public void onReplyItemClick(FaceLinkMessage message) {
        if (null == message) {
            return;
        }
        id = message.getId();
        // If the current user sent the label, the reply goes to the label's receiver, and the
        // identity toggle is offered only when the label is not disclosed. Otherwise the reply
        // goes to the label sender and no toggle is shown. The hint shows a name when the label is
        // disclosed, and the label text when it is not.
        if (UserManager.getInstance().getUid().equals(String.valueOf(message.getLabelSenderId()))) {
            receiverId = String.valueOf(message.getReceiveId());
            labelDisclose = message.isLabelDisclose();
            if (message.isLabelDisclose()) {
                identityIcon.setVisibility(View.GONE);
                replyEditText.setHint(String.format(getResources().getString(R.string.label_reply_open_hint),
                        message.getReceiverName()));
            } else {
                identityIcon.setVisibility(View.VISIBLE);
                identityIcon.setActivated(false);
                replyEditText.setHint(String.format(getResources().getString(R.string.label_reply_open_label_hint),
                        message.getLabel()));
            }
        } else {
            if (message.isLabelDisclose()) {
                replyEditText.setHint(String.format(getResources().getString(R.string.label_reply_open_hint),
                        message.getLabelSenderName()));
            } else {
                replyEditText.setHint(String.format(getResources().getString(R.string.label_reply_open_label_hint),
                        message.getLabel()));
            }
            receiverId = String.valueOf(message.getLabelSenderId());
            identityIcon.setVisibility(View.GONE);
            identityIcon.setActivated(false);
        }
        // Reset here and recomputed from labelDisclose and the toggle when send is pressed.
        anonymous = false;
        keyboardLayout.setVisibility(View.VISIBLE);
        toggleKeyboard(true);
    }

    @Override
    public void onReportItemClick(FaceLinkMessage message) {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.report_the_guy))
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                    // The sender id is passed as the label argument, together with the message
                    // content.
                    reportMessage(String.valueOf(message.getSenderId()), message.getContent());
                }).create().show();
    }

    @Override
    public void showFaceLabelDeleteView(boolean isServerFinish) {
        // A failed delete leaves the list unchanged.
        if (isServerFinish) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void showFaceLabelMsgView(boolean isServerFinish, List<FaceMessageListBean> data) {
        // On failure the list is cleared to empty, the unread counts are still reset, and any
        // FROM_REPLY reply bar still opens.
        if (isServerFinish) {
            bindMessageList(data);
        } else {
            bindMessageList(null);
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showFaceLabelSendView(boolean isServerFinish) {
        // Re-enabling send, clearing the text and hiding the bar happen whatever the outcome. Only
        // a successful send reloads the list.
        sendLabelView.setEnabled(true);
        replyEditText.setText("");
        keyboardLayout.setVisibility(View.GONE);
        if (isServerFinish) {
            refreshLayout.autoRefresh();
        }
    }
}
