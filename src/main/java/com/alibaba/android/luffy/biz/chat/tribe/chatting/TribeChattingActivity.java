package com.alibaba.android.luffy.biz.chat.tribe.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.chat.AbstractChattingActivity;
import com.alibaba.android.luffy.biz.chat.tribe.TribeMemberManager;
import com.alibaba.android.luffy.biz.chat.tribe.refresh.TribeChattingMembersRefreshEvent;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.biz.sendedit.SendEditFragment;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeQueryCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeEventListener;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribeMember;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.im.bean.TribeMemberForAt;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.view.EmotionEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/chat/tribe/chatting")
public class TribeChattingActivity extends AbstractChattingActivity implements View.OnKeyListener, EmotionEditText.SelectionChangedListener {

    /**
     * Held weakly so this static field does not keep a finished activity alive. getCurrent returns
     * null once it is cleared or collected.
     */
    private static WeakReference<TribeChattingActivity> sCurrentInstance;
    protected long tribeId;
    protected String tribeName;
    protected Handler handler;

    /**
     * This request code is used when opening member selection in onAtDetected and is matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_AT_MEMBER = 16;


    /**
     * Offsets of inserted mentions in the input text, with a TribeMemberForAt as each payload.
     * They must be kept in step with every edit.
     */
    private ArrayList<EmotionManager.SpanRange> atMentionSpans = new ArrayList<>();
    private boolean isTribeInitPending, isAtPending;
    private String tribeIconUrl;
    private TribeEventListener tribeListener = new TribeEventListener() {
        @Override
        public void onTribeInfoUpdated(IMTribe tribe) {
            if (tribe == null) {
                return;
            }
            tribeName = tribe.getTribeName();
            setTitle(tribeName);
        }

        @Override
        public void onInvite(IMTribe tribe, IMTribeMember member) {
            // do nothing
        }

        @Override
        public boolean onUserRemoved(IMTribe tribe, IMTribeMember member) {
            // The dialog can't be cancelled, so the only way out is confirming, which finishes the
            // activity.
            new AlertDialog.Builder(TribeChattingActivity.this)
                    .setMessage(R.string.toast_tribe_kickoff)
                    .setPositiveButton(R.string.toast_tribe_sure, (dialogInterface, i) -> finish())
                    .setCancelable(false).show();
            return true;
        }

        @Override
        public boolean onUserQuit(IMTribe tribe, IMTribeMember member) {
            return true;
        }

        @Override
        public void onUserJoin(IMTribe tribe, IMTribeMember member) {
            // do nothing
        }

        @Override
        public boolean onTribeDestroyed(IMTribe tribe) {
            return true;
        }

        @Override
        public void onTribeManagerChanged(IMTribe tribe, IMTribeMember member) {
            // do nothing
        }

        @Override
        public void onTribeRoleChanged(IMTribe tribe, IMTribeMember member) {
            // do nothing
        }
    };


    private void insertAtMember(String atMemberId, String atMemberName) {
        // Each uid can be mentioned at most once. A repeated pick is ignored and nothing is
        // inserted.
        for (EmotionManager.SpanRange spanRange : atMentionSpans) {
            TribeMemberForAt memberForAt = (TribeMemberForAt) spanRange.payload;
            if (memberForAt.getUid().equals(atMemberId)) {
                // uid exist
                return;
            }
        }
        String atString = "@" + atMemberName + " ";
        TribeMemberForAt tribeMemberForAt = new TribeMemberForAt(atMemberId, atMemberName);
        int selectionStart = inputEditText.getSelectionStart();
        inputEditText.getText().insert(selectionStart, atString);
        int length = atString.length();
        // The range covers the '@', the name and the trailing space. For example, "@Bob " inserted
        // at cursor 4 is stored as 4..9.
        atMentionSpans.add(new EmotionManager.SpanRange(selectionStart, selectionStart + length, tribeMemberForAt));
        showInputKeyboard();
    }

    /**
     * Deletes the image span ending at the given position, or a single character if there is none.
     */
    private void deleteAtSpanOrChar(int start) {
        Editable editable = inputEditText.getEditableText();
        ImageSpan[] spans = editable.getSpans(0, start, ImageSpan.class);
        int len = 1;

        // Only an ImageSpan ending exactly at the cursor counts. A span of length 1 also falls
        // through to the single-character path.
        if (spans != null && spans.length != 0) {
            for (int i = 0; i < spans.length; i++) {
                int spanEnd = editable.getSpanEnd(spans[i]);
                if (spanEnd == start) {
                    len = spanEnd - inputEditText.getEditableText().getSpanStart(spans[i]);
                    break;
                }
            }
        }

        if (len == 1) {
            // Calling onKeyDown directly on the view does not pass through the OnKeyListener, so
            // this simulated delete does not re-enter onKey.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
        } else {
            // The start is clamped at 0 so a span reaching the beginning of the text never gives a
            // negative offset.
            inputEditText.getText().delete(Math.max(start - len, 0), start);
        }
    }

    private void handleAtSelectResult(Intent data) {
        if (data == null) {
            return;
        }
        String result = data.getStringExtra("extra_userId");
        String userName = data.getStringExtra("extra_userName");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // One character, or the image span, before the cursor is removed before the full mention
        // text is inserted.
        deleteAtSpanOrChar(inputEditText.getSelectionStart());
        // This fixed id means "all members". It is shown with the localized label, and
        // createTextMessage checks for the same id.
        if (result.equals("extra_userId_at_all")) {
            insertAtMember(result, getString(R.string.all_members));
        } else {
            insertAtMember(result, userName);
        }
    }

    private void loadTribeFromIntent() {
        Intent intent = getIntent();
        // Falls back to 0 when the intent carries no tribe id.
        tribeId = intent.getLongExtra("openim_target_tribe_id", 0L);
        tribeName = intent.getStringExtra("openim_target_tribe_name");
        TribeMemberManager.getInstance().fetchTribeMembersFromServer(shouldFetchAllMembers(), String.valueOf(tribeId), new TribeChattingMembersRefreshEvent());
    }

    private boolean isSelfUser(String userId) {
        // A null id is never treated as the current user.
        if (userId == null) {
            return false;
        }
        return userId.equals(imManager.getUserID());
    }

    public static TribeChattingActivity getCurrent() {
        return sCurrentInstance == null ? null : sCurrentInstance.get();
    }

    @Override
    protected void saveDraft(String newContent) {
        // Empty content clears the stored draft instead of saving an empty one.
        if (TextUtils.isEmpty(newContent)) {
            imManager.clearTribeDraft(tribeId);
        } else {
            imManager.saveTribeDraft(tribeId, newContent, System.currentTimeMillis());
        }
    }

    @Override
    protected void onInputBeforeTextChanged(CharSequence arg0, int start, int count, int after) {
        // reset at span range.
        int inputEnd = start + count;
        // Shift only the mentions that start at or after the end of the replaced text, by the net
        // length change. For example, replacing 2 chars at offset 3 with 5 chars gives inputEnd 5
        // and diff +3, so a mention at 10..16 moves to 13..19. A mention starting before inputEnd
        // is left unchanged, even if the edit overlaps it.
        int diff = after - count;
        for (int i = 0; i < atMentionSpans.size(); i++) {
            EmotionManager.SpanRange spanRange = atMentionSpans.get(i);
            if (spanRange.start >= inputEnd) {
                spanRange.start += diff;
                spanRange.end = spanRange.end + diff;
            }
        }
    }

    @Override
    protected void requestMoreMessages() {
        imManager.loadMoreTribeHistory();
    }

    @Override
    protected void resetUnread() {
        super.resetUnread();
        imManager.markTribeAllReaded(tribeId);
    }

    @Override
    protected String getTribeName() {
        if (RBMsgManager.getInstance().isOfficalTribe(tribeId)) {
            return "res://" + getPackageName() + "/" + Integer.toString(R.drawable.icon_msg_tribe_longzhang);
        } else if (RBMsgManager.getInstance().isLanLanFansTribe(tribeId)) {
            return "res://" + getPackageName() + "/" + Integer.toString(R.drawable.icon_msg_tribe_lan_fans);
        } else {
            return tribeIconUrl;
        }
    }

    @Override
    public void deleteMessage(RBMessage i) {
        imManager.deleteTribeMessage(i);
    }

    @Override
    public void doRefreshMessages() {
        int unReadCount = getInitialLoadCount();
        // At least 80 messages are requested, or the unread count when it is larger. For example,
        // 120 unread loads 120.
        imManager.queryTribeHistory(tribeId, Math.max(unReadCount, 80));
    }

    @Override
    protected String getTribeId() {
        return tribeName;
    }

    @Override
    protected String getDraftText() {
        return imManager.getTribeDraftContent(getConversationInfo());
    }

    @Override
    protected void applyDraft() {
        super.applyDraft();
        // The listener registered here is removed in onDestroy.
        imManager.addTribeListener(tribeListener);
        imManager.getTribe(tribeId, new TribeQueryCallback() {
            @Override
            public void queryTribeFailed(long tribeId, int errorCode, String msg) {
                LogUtils.w("ChattingActivity", "query tribe failed: , error code, " + msg);
            }

            @Override
            public void queryTribeMembersFailed(long tribeId, int errorCode, String msg) {
                LogUtils.w("ChattingActivity", "query tribe member failed: , error code, " + msg);
            }

            @Override
            public void queryTribeMembersSuccess(long tribeId, List<IMTribeMember> members) {
                // do nothing.
            }

            @Override
            public void queryTribeSuccess(long tribeId, IMTribe tribe) {
                tribeName = tribe.getTribeName();
                tribeIconUrl = tribe.getTribeIcon();
                // The callback may arrive off the main thread, so only the title update is posted
                // to the UI thread.
                runOnUiThread(() -> setTitle(tribeName));
            }
        });
    }

    @Override
    public String getConversationID() {
        return String.valueOf(tribeId);
    }

    @Override
    public String getRecentMessages(RBMessage vo) {
        return chattingAdapter.get20MessagesBriefAround(vo);
    }

    @Override
    public String getTargetId() {
        return getConversationID();
    }

    @Override
    protected int getInitialLoadCount() {
        return imManager.getTribeUnreadCount(getConversationInfo());
    }

    @Override
    public boolean isMessageSupported(RBMessage messageVO) {
        return super.isMessageSupported(messageVO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AT_MEMBER && resultCode == Activity.RESULT_OK) {
            handleAtSelectResult(data);
        }
    }

    @Override
    public void onAtDetected() {
        RBActivityLauncherUtils.enterTribeMemberOperationActivity(this, 0, shouldFetchAllMembers(), String.valueOf(tribeId), REQUEST_CODE_AT_MEMBER);
    }

    @Override
    public void onBackPressed() {
        // All tribe messages are marked read before the activity goes back.
        imManager.markTribeAllReaded(tribeId);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.chat_menu_tribe_setting:
                RBActivityLauncherUtils.enterTribeUserManageActivity(this, shouldFetchAllMembers(), tribeId, tribeName);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate, so tribeId and tribeName are already set for
        // any base-class code that runs during creation.
        loadTribeFromIntent();
        // Made before super.onCreate, whose initConversation may already post on it.
        handler = new Handler();
        super.onCreate(savedInstanceState);
        initTitle();
        inputEditText.setOnKeyListener(this);
        inputEditText.setOnSelectionChangedListener(this);
        sCurrentInstance = new WeakReference<>(this);
    }

    @Override
    public List<TopBarActivity.MenuItem2> onCreateMenus() {
        List<TopBarActivity.MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new TopBarActivity.MenuItem2(0, 1, R.drawable.icon_tribe_setting, Color.BLACK));
        return menuItems;
    }

    @Override
    protected void onDestroy() {
        // The static reference is dropped first, so getCurrent returns null from here on.
        if (sCurrentInstance != null) {
            sCurrentInstance.clear();
            sCurrentInstance = null;
        }
        imManager.removeTribeListener(tribeListener);
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v == inputEditText && keyCode == KeyEvent.KEYCODE_DEL) {
            // ACTION_DOWN is consumed without doing anything so the default delete never runs. The
            // work happens once, on ACTION_UP.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            int selectionStart = inputEditText.getSelectionStart();
            int selectionEnd = inputEditText.getSelectionEnd();

            if (selectionStart == selectionEnd) {
                // no selection: delete the whole @ span under the cursor, or one char.
                EmotionManager.SpanRange spanRange = null;
                for (int i = 0; i < atMentionSpans.size(); i++) {
                    spanRange = atMentionSpans.get(i);
                    // The cursor counts as inside a mention when it is after the first char and up
                    // to the end, including just past the trailing space. A cursor exactly at the
                    // start is not inside.
                    if (selectionStart > spanRange.start && selectionStart <= spanRange.end) {
                        break;
                    }
                    spanRange = null;
                }

                if (spanRange != null) {
                    // delete whole span.
                    inputEditText.getText().delete(spanRange.start, spanRange.end);
                    atMentionSpans.remove(spanRange);
                } else {
                    deleteAtSpanOrChar(selectionStart);
                }
                return true;
            }

            // Only mentions lying wholly inside the selection are forgotten. The i-- keeps the
            // index on the element that slid into the removed slot. Mentions the selection only
            // partly covers stay in the list.
            for (int i = 0; i < atMentionSpans.size(); i++) {
                EmotionManager.SpanRange spanRange = atMentionSpans.get(i);
                if (selectionStart <= spanRange.start && selectionEnd >= spanRange.end) {
                    // delete whole span.
                    atMentionSpans.remove(i);
                    i--;
                }
            }

            inputEditText.getText().delete(selectionStart, selectionEnd);
            return true;
        }
        return false;
    }

    @Override
    public void onMenuItemClicked(int id) {
        RBActivityLauncherUtils.enterTribeUserManageActivity(this, shouldFetchAllMembers(), tribeId, tribeName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is raised only when the input already holds text, after a 200 ms delay.
        if (!TextUtils.isEmpty(inputEditText.getText())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputKeyboard();
                }
            }, 200);
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        try {
            int inputLen = inputEditText.length();
            for (EmotionManager.SpanRange spanRange : atMentionSpans) {
                // This keeps the selection from starting or ending inside a mention: a boundary
                // that falls inside is pushed out to the mention's end. Only the first mention hit
                // is adjusted.
                if (selStart > spanRange.start && selStart < spanRange.end) {
                    // Clamping to the text length keeps setSelection from getting an offset past
                    // the end.
                    inputEditText.setSelection(spanRange.end, Math.min(Math.max(spanRange.end, selEnd), inputLen));
                    break;
                }

                if (selEnd > spanRange.start && selEnd < spanRange.end) {
                    inputEditText.setSelection(Math.min(selStart, spanRange.end), Math.min(spanRange.end, inputLen));
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e("ChattingActivity", "reset selection failed, e: " + e);
        }
    }

    @Override
    public void onUserProfileLoaded(String userID, String userName, UserHomePageVO vo) {
        // do nothing
    }

    @Override
    public boolean onUserInfoLongClicked(RBMessage i) {
        // A long-press only inserts a mention when the author has a name and is not the current
        // user.
        if (TextUtils.isEmpty(i.getAuthorUserName())) {
            LogUtils.w("ChattingActivity", "onUserInfoLongClicked not response, no author name.");
            return false;
        }

        if (isSelfUser(i.getAuthorUserId())) {
            return false;
        }

        insertAtMember(String.valueOf(i.getSenderId()), i.getAuthorUserName());
        return true;
    }

    @Override
    protected boolean supportsMessageActions() {
        return true;
    }

    @Override
    protected RBMessage createVoiceMessage(String recordFilePath, int recordTime, int totalSize) {
        return imManager.sendTribeAudioMsg(tribeId, recordFilePath, recordTime, totalSize);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle(tribeName);
    }

    @Override
    protected boolean isTribeChat() {
        return true;
    }

    @Override
    public void retryMessage(RBMessage retry) {
        imManager.retryTribeMessage(retry);
    }

    @Override
    protected RBMessage createVideoMessage(String videoFilePath, String coverFilePath, int width, int height, int duration, int size) {
        return imManager.sendTribeVideoMsg(tribeId, videoFilePath, coverFilePath, width, height, duration, size * 1000);
    }

    @Override
    protected RBMessage createPictureMessage(String pictureFilePath, int width, int height, int size) {
        return imManager.sendTribeImgMsg(tribeId, pictureFilePath, width, height, size);
    }

    @Override
    protected RBMessage createGifMessage(String localPath, String url, int width, int height, int size) {
        return imManager.sendTribeGifMsg(tribeId, localPath, url, width, height, size);
    }

    @Override
    protected RBMessage createTextMessage(String content) {
        if (atMentionSpans == null || atMentionSpans.isEmpty()) {
            return imManager.sendTribeTextMsg(tribeId, content);
        }

        List<TribeMemberForAt> atList = new ArrayList<>();
        boolean atAll = false;
        for (int i = 0; i < atMentionSpans.size(); i++) {
            EmotionManager.SpanRange spanRange = atMentionSpans.get(i);
            TribeMemberForAt memberForAt = (TribeMemberForAt) spanRange.payload;
            atList.add(memberForAt);
            // Once "all members" is found the loop stops, and an at-all message is sent instead of
            // the member list.
            if (memberForAt.getUid().equals("extra_userId_at_all")) {
                atAll = true;
                break;
            }
        }

        // The mention ranges are cleared before sending so the next message starts with none. Text
        // without mentions goes out as a plain text message.
        atMentionSpans.clear();
        if (atAll) {
            // The members at contains @All
            return imManager.sendTribeAtAllMsg(tribeId, content);
        }
        return imManager.sendTribeAtMsg(tribeId, content, atList);
    }

    @Override
    protected RBMessage createUserCardMessage(String userId, String headUrl, String userName) {
        return imManager.sendTribeShareMsg(tribeId, SendEditFragment.createUserForwardMsg(userId, headUrl, userName));
    }

    @Override
    public void withdrawMessage(RBMessage retract) {
        imManager.withdrawTribeMessage(retract);
    }

    protected boolean shouldFetchAllMembers() {
        return false;
    }
}
