/*
 * Runs a one-to-one chat screen on top of AbstractChattingActivity and keeps the reply bar and a
 * top "add friend" bar in step with the friendship state. onCreate reads the intent extras and,
 * once a target user id is known, loadChattingData asks chattingPresenter for chatting info and
 * the user profile. The onUserChattingInfoLoaded and onUserProfileLoaded callbacks set the shared
 * flags isFriend, receiveFriendRequest, friendRequestSent and accountCancelled. updateInputState
 * and updateAddFriendBar then rebuild the UI from those flags. Sending, drafts, history and read
 * state all go to imManager, keyed by impaasId as a string.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity.MenuItem2;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.home.feed.event.FriendAddedState;
import com.alibaba.android.luffy.biz.sendedit.SendEditFragment;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.UserChattingInfoBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactQueryCallback;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserEffectBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/chat/single")
public class P2PChattingActivity extends AbstractChattingActivity implements SayHelloPresenter.SayHelloView {

    private static final String TAG = "ChattingActivity";

    private String cachedTargetName;
    private String targetName;
    private String targetId;
    private String targetAvatarPath;
    private boolean followed;
    private boolean receiveFriendRequest;
    private boolean friendRequestSent;
    //用户是否注销
    private boolean accountCancelled;
    /**
     * Starts true, so the reply bar is shown until the first chatting info arrives and says
     * otherwise.
     */
    private boolean isFriend = true;

    private TextView addFriendButton;
    private TextView addFriendAdviseText;
    private ViewGroup addFriendGroup;
    /**
     * Conversation key for every imManager call; it is -1 when the intent lacks the extra, and
     * onCreate then finishes.
     */
    private long impaasId;
    private SayHelloPresenter friendPresenter;
    /**
     * The full reply bar made by the base class, kept so updateInputState can put it back after it
     * was hidden for a non-friend.
     */
    private View baseView;

    private UserHomePageBean userHomePageBean;

    private boolean isLanAssistant;


    /**
     * A friendship push only triggers a re-fetch of chatting info; the UI changes later, in
     * onUserChattingInfoLoaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFriendshipEvent(FriendshipPushEvent event) {
        if(chattingPresenter != null) {
            chattingPresenter.getUserChattingInfo(targetId);
        }
    }

    @Override
    protected boolean isTribeChat() {
        return false;
    }

    @Override
    protected String getTribeId() {
        return targetName;
    }

    @Override
    protected String getTribeName() {
        return targetAvatarPath;
    }

    private void addFriend() {
        // The callback ignores results for any uid other than this chat's target. On success the
        // request counts as sent, and the two users become friends at once only if the target had
        // already sent a request to us.
        SocialActions.addFriend(Long.parseLong(targetId), targetName, (uid, succeeded, reason, flag) -> {
            if (targetId.equals(String.valueOf(uid))) {
                if (!succeeded) {
                    ToastUtils.show(getApplicationContext(), R.string.no_network_error, Toast.LENGTH_SHORT);
                } else {
                    followed = true;
                    friendRequestSent = true;
                    if(receiveFriendRequest) {
                        isFriend = true;
                    }
                    updateAddFriendBar();
                    updateInputState();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendAddedState state) {
        // Reuses the push handler, which ignores its event argument, so both events lead to the
        // same re-fetch.
        onUpdateFriendshipEvent(null);
    }

    private void showReportDialog(String reportedUid, String extraInfo) {
        new ReportDialog.ReportDialogBuilder(this).addButtonContents(ReportDialog.REASON_CODES.keySet(), (isSuccess, index, reason) -> {
            // The success toast appears only when the report result index is exactly "200"; any
            // other result is silent.
            if (isSuccess && !TextUtils.isEmpty(index) && index.equals("200")) {
                ToastUtils.show(P2PChattingActivity.this, R.string.report_succeed, Toast.LENGTH_SHORT);
            }
        }).setReportContent(reportedUid, "IM", null, reportedUid, extraInfo).build().show();
    }

    private void showChatOptionsDialog() {
        new ChattingOperateDialog.ChattingOperateDialogBuilder(this).setUid(getConversationID()).setHomePageListener(((dialog, which) -> {
            if (!TextUtils.isEmpty(targetId)) {
                String lastIdx = getRecentMessages(null);
                RBActivityLauncherUtils.enterUserHomeActivity(P2PChattingActivity.this, targetId, lastIdx);
            }
        })).setBackgroundListener((dialog, which) -> {
            // Opens the photo picker with request code 16; the result is handled by the base
            // class's onActivityResult.
            ARouter.getInstance().build("/rainbow/face/photo/show").navigation(P2PChattingActivity.this, 16);
        }).setRecoverBackgroundListener((dialog, which) -> {
            // An empty value resets the stored background before the view is refreshed.
            saveChatBackground("");
            refreshChatBackground();
        }).setDeleteMessageListener((dialog, which) -> {
            // Deletes the whole history for this conversation, then empties the adapter and marks
            // it as having no more data, so scrolling up does not load again.
            imManager.deleteContactAllMessage(String.valueOf(impaasId));
            chattingAdapter.refreshList(new ArrayList<>());
            chattingAdapter.markNoMoreData();

            setLoadMoreFinished(true);
            // Lets the list shrink back to wrap its now empty content.
            ViewGroup.LayoutParams lp = chattingList.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            chattingList.setLayoutParams(lp);
        }).setReportListener((dialog, which) -> {
            String lastIdx = getRecentMessages(null);
            showReportDialog(targetId, lastIdx);
        }).Builder().show();
    }

    @Override
    protected boolean supportsMessageActions() {
        return false;
    }

    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            targetId = intent.getStringExtra("openim_target_uid_extra");
            // Checks for the assistant account only when a uid is present, because Long.parseLong
            // would throw on an empty string.
            isLanAssistant = !TextUtils.isEmpty(targetId) && UserIdentityUtils.isLanLanAssistant(Long.parseLong(targetId));
            targetName = intent.getStringExtra("openim_target_name_extra");
            impaasId = intent.getLongExtra("impaas_id_extra", -1);
        }
    }

    private void loadChattingData() {
        // The presenter must exist before the add-friend dialog can send a request.
        friendPresenter = new SayHelloPresenter(this);
        setupTitle();

        refreshChatBackground();

        // Both requests need a non-empty targetId, so this runs only after onCreate has one,
        // either from the intent or from the contact lookup.
        chattingPresenter.getUserChattingInfo(targetId);
        chattingPresenter.requestUserProfile(targetId);
    }

    private void acceptFriendRequest() {
        // Works like addFriend, but it accepts the target's pending request and passes impaasId.
        // On success isFriend is set only when a received request was recorded.
        SocialActions.receiveFriend(Long.parseLong(targetId), targetName, (uid, succeeded, reason, flag) -> {
            if (targetId.equals(String.valueOf(uid))) {
                if (!succeeded) {
                    ToastUtils.show(getApplicationContext(), R.string.no_network_error, Toast.LENGTH_SHORT);
                } else {
                    followed = true;
                    if(receiveFriendRequest) {
                        isFriend = true;
                    }
                    updateAddFriendBar();
                    updateInputState();
                }
            }
        }, impaasId);
    }

    /**
     * The disabled style also strips the button's compound drawables and padding, and the enabled
     * branch does not restore them.
     */
    private void setAddFriendButtonState(boolean isEnabled) {
        if(isEnabled) {
            addFriendGroup.setBackgroundResource(R.drawable.button_background_enabled);
            addFriendButton.setTextColor(ContextCompat.getColor(this, R.color.common_text_color));
        } else {
            addFriendGroup.setBackgroundResource(R.drawable.add_friend_bg_grey);
            addFriendButton.setTextColor(ContextCompat.getColor(this, R.color.rb_text_color_disabled));
            addFriendButton.setCompoundDrawablePadding(0);
            addFriendButton.setCompoundDrawables(null, null, null, null);
        }
    }

    private void showAddFriendDialog() {
        new AppUpdateDialog.AppUpdateDialogBuilder(this).setMessage(getString(R.string.chatting_add_friend_message_text)).setPositiveMessage(getString(R.string.chatting_add_friend_send_text)).setPositiveListener((appUpdateDialog, which) -> {
            friendPresenter.addFriendRequest(targetId);
            appUpdateDialog.dismiss();
        }).setNegativeListener((appUpdateDialog, which) -> appUpdateDialog.dismiss()).create().show();
    }

    /**
     * Branches are checked in order: assistant account, then a received request, then a request we
     * already sent, then the default add-friend prompt. The "sent" branch sets no click listener,
     * so the freshly inflated button does nothing.
     */
    private void bindAddFriendBar(View view) {
        addFriendButton = view.findViewById(R.id.chatting_add_friend);
        addFriendAdviseText = view.findViewById(R.id.chatting_add_friend_advise);
        addFriendGroup = view.findViewById(R.id.chatting_add_friend_group);

        if (isLanAssistant) {
            addFriendButton.setText(R.string.advise_us);
            addFriendAdviseText.setText(R.string.advise_us_hint);
            setAddFriendButtonState(true);
            addFriendButton.setOnClickListener((v) -> {
                SettingActivity.openFeedbackActivity();
            });
        } else if (receiveFriendRequest) {
            addFriendButton.setText(R.string.accept);
            addFriendAdviseText.setText(R.string.chatting_receive_friend_advise);
            addFriendButton.setOnClickListener((v) -> acceptFriendRequest());
            setAddFriendButtonState(true);
        } else if(friendRequestSent) {
            addFriendButton.setText(R.string.friend_request_has_accessing_text);
            addFriendAdviseText.setText(R.string.friend_request_waiting_accept);
            setAddFriendButtonState(false);
        } else {
            addFriendButton.setText(R.string.feed_add_friend);
            addFriendAdviseText.setText(R.string.chatting_accept_friend_advise);
            addFriendButton.setOnClickListener((v) -> addFriend());
            setAddFriendButtonState(true);
        }
    }

    /**
     * Shows or hides the reply bar according to isFriend. A cancelled account then overrides that
     * and disables the input in either case.
     */
    private void updateInputState() {
        if(isFriend) {
            setReplyBar(baseView);
        } else {
            setReplyBar(null);
        }

        if (accountCancelled) {
            inputEditText.setHint(R.string.cancellation_hint);
            inputEditText.setEnabled(false);
            disableInputControls();
        }
    }

    /**
     * Inflates a new bar each time it is called, so the current flags are applied to fresh views.
     * setTopWidget(false, null) removes the bar once the users are friends.
     */
    private void updateAddFriendBar() {
        if(!isFriend) {
            View view = LayoutInflater.from(this).inflate(R.layout.chatting_add_friend_bar, getRootContent(), false);
            bindAddFriendBar(view);
            setTopWidget(true, view);
        } else {
            setTopWidget(false, null);
        }
    }

    @Override
    protected View createReplyBar() {
        // The base bar is always built and stored in baseView, even when it is hidden here, so it
        // can be shown again later.
        View barView = super.createReplyBar();
        baseView = barView;

        if(friendRequestSent || !isFriend) {
            barView = null;
        }
        return barView;
    }

    @Override
    protected void saveDraft(String content) {
        // Empty content clears the stored draft instead of saving an empty one.
        if(!TextUtils.isEmpty(content)) {
            imManager.saveDraft(Long.toString(impaasId), content, System.currentTimeMillis());
        } else {
            imManager.clearDraft(Long.toString(impaasId));
        }
    }

    @Override
    protected void requestMoreMessages() {
        LogUtils.w(TAG, "doLoadMoreMessages");
        imManager.loadMoreConversationHistroy();
    }

    @Override
    protected void resetUnread() {
        super.resetUnread();

        // Also clears unread state in imManager, in addition to the base class's own reset.
        imManager.markAllReaded(getConversationID());
    }

    @Override
    public void deleteMessage(RBMessage rbMessage) {
        imManager.deleteMessage(rbMessage);
    }

    @Override
    public void doRefreshMessages() {
        // The history request size is at least 80. For example, 5 unread gives 0 from
        // getInitialLoadCount and a request for 80, while 120 unread gives a request for 120.
        int count = getInitialLoadCount();
        LogUtils.w(TAG, "doRefreshMessages, unread = " + count);
        imManager.queryConversationHistory(Long.toString(impaasId), Math.max(count, 80));
    }

    @Override
    protected void initAdapter(String targetId, List<RBMessage> messages) {
        super.initAdapter(targetId, messages);

        List<Long> idList = new ArrayList<>();
        idList.add(impaasId);

        // Looks up the contact to refresh the title and avatar path. Failure is only logged, and
        // the title keeps the name from the intent.
        imManager.getContact(idList, new ContactQueryCallback() {
            @Override
            public void queryContactFailed(List<Long> list, int errorCode, String errorInfo) {
                LogUtils.e(TAG, "query contact failed:" + errorCode + ", " + errorInfo);
            }

            @Override
            public void queryContactSuccess(List<Long> list, List<IMContact> contactList) {
                // The callback may arrive off the main thread, so the title update is posted to
                // the UI thread.
                runOnUiThread(() -> {
                    if (contactList != null && contactList.size() > 0) {
                        targetName = contactList.get(0).getNickName();
                        targetAvatarPath = contactList.get(0).getAvatarPath();
                        setTitle(targetName);
                    }
                });
            }
        });
    }

    @Override
    protected String getDraftText() {
        return imManager.getDraftContent(getConversationInfo());
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
        if (!TextUtils.isEmpty(targetName)) {
            setTitle(targetName);
        }
    }

    @Override
    public String getConversationID() {
        return Long.toString(impaasId);
    }

    @Override
    public String getRecentMessages(RBMessage message) {
        // Returns "" before the adapter exists; the message argument is not used.
        return chattingAdapter == null ? "" : chattingAdapter.getBriefMessages();
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public UserHomePageBean getUserInfoBean() {
        // Prefers the profile from onUserProfileLoaded and falls back to the base class's bean
        // until it arrives.
        return userHomePageBean != null ? userHomePageBean : super.getUserInfoBean();
    }

    @Override
    protected void onEffectSelected(String effectName) {
        LogUtils.i(TAG, "saveEffectName effect " + effectName);

        if(TextUtils.isEmpty(effectName))
            return;

        //update Realm dB
        Realm realm = RealmManager.getInstance().getRealm();
        // Stops without saving when no Realm instance is available.
        if(realm == null)
            return;

        UserEffectBean userEffect = new UserEffectBean();
        userEffect.setEffectName(effectName);
        userEffect.setUserId(targetId);


        //use Realm to save effect
        long beginTime = System.currentTimeMillis();

        realm.beginTransaction();
        // Inserts or updates the effect name stored for the target user, then closes this Realm
        // instance once the commit is done.
        realm.copyToRealmOrUpdate(userEffect);
        realm.commitTransaction();

        LogUtils.i(TAG, "time " + (System.currentTimeMillis() - beginTime));

        realm.close();
    }

    @Override
    protected void onExtraParamChanged(String hint) {

    }

    @Override
    protected int getInitialLoadCount() {
        int count = imManager.getConversationUnreadCount(getConversationInfo());
        // Fewer than 10 unread counts as 0, for example 7 gives 0 while 12 gives 12.
        return count < 10 ? 0 : count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 25:
                // Request code 25 with RESULT_OK marks the request as sent and rebuilds the top
                // bar. The reply bar is not touched.
                if (resultCode == Activity.RESULT_OK) {
                    friendRequestSent = true;
                    updateAddFriendBar();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the conversation read before the base class handles the back press.
        imManager.markAllReaded(Long.toString(impaasId));
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so isLanAssistant is known for the analytics
        // event and the ids are set before base setup runs.
        parseIntentExtras();
        if (isLanAssistant) {
            AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_list_real");
        }
        super.onCreate(savedInstanceState);
        String uid = UserManager.getInstance().getUid();
        // Finishes when no one is logged in, when the target is the current user, or when impaasId
        // is missing (-1).
        if (TextUtils.isEmpty(uid) || uid.equals(targetId) || impaasId < 0) {
            LogUtils.e(TAG, "trying to enter p2p chatting activity without open id or id is self...");
            finish();
        } else {
            // Without a target uid, the uid is resolved from the conversation contact.
            // loadChattingData then waits until the lookup succeeds, and an empty result or a
            // failure finishes the screen.
            if (TextUtils.isEmpty(targetId)) {
                LogUtils.e(TAG, "trying to enter p2p chatting activity without user id ...");
                List<Long> idList = new ArrayList<>();
                idList.add(impaasId);
                imManager.getContact(idList, new ContactQueryCallback() {
                    @Override
                    public void queryContactFailed(List<Long> users, int errorCode, String errorInfo) {
                        runOnUiThread(()-> {
                            LogUtils.e(TAG, "parse uid error : " + errorInfo);
                            targetId = "";
                            P2PChattingActivity.this.finish();
                        });
                    }

                    @Override
                    public void queryContactSuccess(List<Long> users, List<IMContact> contactList) {
                        runOnUiThread(() -> {
                            if(contactList != null && !contactList.isEmpty()) {
                                targetId = contactList.get(0).getUserId();
                                P2PChattingActivity.this.loadChattingData();
                            } else {
                                targetId = "";
                                P2PChattingActivity.this.finish();
                            }
                        });
                    }
                });
            } else {
                loadChattingData();
            }
        }
    }

    @Override
    public List<MenuItem2> onCreateMenus() {
        List<MenuItem2> items = new ArrayList<>();
        // A single "more" item with id 1, which is why onMenuItemClicked ignores its argument.
        items.add(new MenuItem2(Menu.NONE, 1, R.drawable.icon_main_feed_op_more));
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMenuItemClicked(int item) {
        showChatOptionsDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onUserChattingInfoLoaded(UserChattingInfoBean bean) {
        if (bean == null) return;
        // The local shadows the field, so the comparison below can detect a change. The input bar
        // is rebuilt only when the friend status changes, but the top bar is rebuilt on every
        // load.
        boolean isFriend = bean.isFriend();
        followed = bean.isFollow();
        receiveFriendRequest = bean.isReceiveFriend();
        friendRequestSent = bean.isRequestFriend();

        if(this.isFriend != isFriend) {
            this.isFriend = isFriend;
            updateInputState();
        }
        updateAddFriendBar();
    }

    @Override
    public void onUserProfileLoaded(String status, String msg, UserHomePageVO userHomePageVO) {
        // Status "20060" sets accountCancelled, and updateInputState below then disables input.
        if ("20060".equals(status)) {
            accountCancelled = true;
        }
        if (userHomePageVO != null) {
            userHomePageBean = userHomePageVO.getHomePageBean();
            // Redraws messages so they can use the newly loaded profile from getUserInfoBean.
            if (chattingAdapter != null) {
                chattingAdapter.notifyDataSetChanged();
            }
        }

        updateInputState();
    }

    @Override
    protected RBMessage createVoiceMessage(String localPath, int size, int duration) {
        return imManager.sendAudioMsg(Long.toString(impaasId), localPath, size, duration);
    }

    @Override
    public void retryMessage(RBMessage rbMessage) {
        imManager.retryMessage(rbMessage);
    }

    @Override
    public void showAddFriendView(boolean succeed, String resCode) {
        if (succeed) {
            // A call can succeed with a code other than "200", and those codes show the denied
            // message instead.
            if (resCode.equals("200")) {
                ToastUtils.show(getApplicationContext(), getString(R.string.chatting_add_friend_send_success_text), Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(getApplicationContext(), getString(R.string.opreation_dinied_alert), Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtils.show(getApplicationContext(), getString(R.string.chatting_add_friend_send_fail_text), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void showGagView(boolean show, String gagType, String errorText) {
        // After the base class applies the gag state, both bars are rebuilt so the friendship
        // rules apply again.
        super.showGagView(show, gagType, errorText);
        updateInputState();
        updateAddFriendBar();
    }

    @Override
    public void showSendSayHelloView(boolean succeed) {
        if (!succeed) {
            ToastUtils.show(getApplicationContext(), getString(R.string.chatting_animoji_send_fail_text), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected RBMessage createGifMessage(String localPath, String thumbnail, int width, int height, int size) {
        return imManager.sendGifMsg(Long.toString(impaasId), localPath, thumbnail, width, height, size);
    }

    @Override
    protected RBMessage createPictureMessage(String localPath, int width, int height, int size) {
        return imManager.sendImgMsg(Long.toString(impaasId), localPath, width, height, size);
    }

    @Override
    protected RBMessage createUserCardMessage(String targetId, String nickName, String avatar) {
        return imManager.sendShareMsg(getConversationID(), SendEditFragment.createUserForwardMsg(targetId, nickName, avatar));
    }

    @Override
    protected RBMessage createTextMessage(String text) {
        return imManager.sendTextMsg(Long.toString(impaasId), text);
    }

    @Override
    public void withdrawMessage(RBMessage rbMessage) {
        imManager.withdrawMessage(rbMessage);
    }

    @Override
    protected RBMessage createVideoMessage(String videoFilePath, String videoThumbPath, int width, int height, int fileSize, int duration) {
        // The duration is multiplied by 1000 before sending, so 15 becomes 15000.
        return imManager.sendVideoMsg(Long.toString(impaasId), videoFilePath, videoThumbPath, width, height, fileSize, duration * 1000);
    }
}
