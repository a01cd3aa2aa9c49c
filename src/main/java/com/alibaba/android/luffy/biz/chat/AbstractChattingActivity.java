/*
 * The list, reply bar, loading view and top widget are built in onCreate, which also registers the
 * message listeners and then starts initConversation. That lookup ends in the subclass's
 * doRefreshMessages, and history results come back through historyCallback to
 * onConversationLoaded, which creates the adapter or refreshes its list. Messages the user sends
 * come from the subclass create hooks and go through onMessageSent; received ones go through
 * onMessageReceived. IM callbacks are posted to the main thread before they touch views. The extra
 * panel holds one reused fragment at a time, and inputMode records which one it is.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.chat.emotion.ChattingPresenter;
import com.alibaba.android.luffy.biz.emotion.CustomEmotion;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionListener;
import com.alibaba.android.luffy.biz.emotion.EmotionContainerFragment;
import com.alibaba.android.luffy.biz.emotion.GifEmotionFragment;
import com.alibaba.android.luffy.biz.emotion.ImageEmotionGridFragment;
import com.alibaba.android.luffy.biz.home.feed.view.AutoChangeSizeDraweeView;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.userhome.ReopenChattingEvent;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.ChattingMediaData;
import com.alibaba.android.luffy.widget.ChattingMediaPagerContainer;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.ImageEmotion;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifBean;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifItemBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserChattingInfoBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationHistoryCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.MessageReceiveListener;
import com.alibaba.android.rainbow_infrastructure.message.callback.MessageSendCallback;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.rainbow.commonui.view.EmotionEditText;

import org.aspectj.lang.JoinPoint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the single and tribe chatting screens: the message list (newest at the bottom), the reply
 * bar with the emotion panel, drafts, the chat background and the media preview. Subclasses say
 * how messages of their conversation are loaded, sent, retried and withdrawn.
 */
public abstract class AbstractChattingActivity extends TopBarActivity implements ChattingPresenter.ChattingView,
        View.OnClickListener, CustomEmotionListener, ImageEmotionGridFragment.OnImageEmotionClickListener,
        GifEmotionFragment.OnGifActionListener {

    private static final String TAG = "AbstractChattingActivity";

    /** Folder prefix for GIF copies made before they are saved as custom emotions. */
    public static final String GIF_CACHE_DIR = RainbowFileUtil.HIDDEN_ROOT_DIR + "gif/";

    /**
     * Values of inputMode. TEXT means no panel is open; each other value names the panel shown
     * last, and onClick compares it against the panel's visibility to decide whether to open or
     * close.
     */
    public static final int INPUT_MODE_TEXT = 0;
    public static final int INPUT_MODE_VOICE = 1;
    public static final int INPUT_MODE_EMOTION = 2;
    public static final int INPUT_MODE_PICTURE = 3;
    public static final int INPUT_MODE_GIF = 4;

    /**
     * Request codes: onActivityResult handles BACKGROUND and EMOTION_EDIT, and FORWARD is passed
     * when the forward editor is opened.
     */
    private static final int REQUEST_CODE_BACKGROUND = 16;
    private static final int REQUEST_CODE_FORWARD = 256;
    private static final int REQUEST_CODE_EMOTION_EDIT = 17;

    /**
     * Both fields are set from the same RBMsgManager.getInstance() call site in onCreate.
     */
    protected RBMsgManager imManager;
    protected RBMsgManager unreadCountManager;
    /**
     * Null until initAdapter runs, either on the first history result or on the first message sent
     * before history arrives.
     */
    protected ChattingAdapter chattingAdapter;
    protected ChattingPresenter chattingPresenter;
    protected RecyclerView chattingList;
    protected EmotionEditText inputEditText;
    protected int inputMode = INPUT_MODE_TEXT;

    private ViewGroup chattingRootView;
    private FrameLayout topWidgetContainer;
    private FrameLayout replyBarContainer;
    private View loadingView;
    private View forwardSelectedButton;
    private View sendButton;
    private View emotionButton;
    private View voiceButton;
    private View pictureButton;
    private View extraPanel;
    private View itemMenu;
    private ChattingMediaPagerContainer mediaPagerContainer;
    /**
     * The list last passed to showMediaDetailView; the pager callbacks index into it by position.
     */
    private ArrayList<MediaData> currentMediaList;
    private View gifPreviewContainer;
    private AutoChangeSizeDraweeView gifPreview;
    /**
     * Url currently shown in the GIF preview, so repeated calls with the same url do nothing.
     */
    private String lastGifUrl;
    private EmotionContainerFragment emotionFragment;
    /**
     * Latest sticker list from a successful load or edit; it is handed to the sticker edit screen.
     */
    private ArrayList<ImageEmotion> imageEmotions = new ArrayList<>();
    private GifEmotionFragment gifFragment;
    /**
     * True while the input is used as a GIF search box instead of a message box.
     */
    private boolean gifSearch;
    private ChattingVoiceFragment voiceFragment;
    private ChattingPictureFragment pictureFragment;
    /**
     * The object returned by getConversation; it stays null if that lookup failed.
     */
    private Object conversationInfo;
    /**
     * While true, scrolling requests no further page; onConversationLoaded, a history error and
     * setLoadMoreFinished clear it.
     */
    private boolean loadingMore;
    /**
     * Once set through setLoadMoreFinished, scrolling to the oldest message no longer requests
     * more.
     */
    private boolean loadMoreFinished;

    /**
     * Single and tribe messages take the same path; onCreate registers this listener with this
     * conversation's id and type.
     */
    private final MessageReceiveListener receiveListener = new MessageReceiveListener() {
        @Override
        public void receiveSingleMsg(IMContact contact, RBMessage message) {
            onMessageReceived(message);
        }

        @Override
        public void receiveTribeMsg(IMTribe tribe, RBMessage message) {
            onMessageReceived(message);
        }
    };

    /**
     * Send results are posted to the main thread, and the adapter null check skips results that
     * arrive before the list exists.
     */
    private final MessageSendCallback sendCallback = new MessageSendCallback() {
        @Override
        public void onSuccess(RBMessage message) {
            runOnUiThread(() -> {
                if (chattingAdapter != null) {
                    chattingAdapter.onSendSuccess(message);
                }
            });
        }

        @Override
        public void onForwardSuccess(List<RBMessage> messages) {
        }

        @Override
        public void onProgress(RBMessage message, int progress) {
            runOnUiThread(() -> {
                if (chattingAdapter != null) {
                    // Progress is written onto the message object itself before the adapter
                    // redraws it.
                    message.setProgress(progress);
                    chattingAdapter.updateProgressIfSelf(message);
                }
            });
        }

        @Override
        public void onError(RBMessage message, int code, String error) {
            runOnUiThread(() -> {
                if (chattingAdapter != null) {
                    chattingAdapter.onSendFailed(message, code, error);
                }
            });
        }
    };

    /**
     * Registered without a conversation id, so results for other conversations also arrive here
     * and are dropped by the id check.
     */
    private final ConversationHistoryCallback historyCallback = new ConversationHistoryCallback() {
        @Override
        public void onProgress(String conversationId, int progress) {
        }

        @Override
        public void onSuccess(String conversationId, List<RBMessage> messages) {
            if (!TextUtils.equals(conversationId, getConversationID())) {
                return;
            }
            // A null result becomes an empty list, so loading still ends and the adapter is still
            // created.
            runOnUiThread(() -> onConversationLoaded(conversationId,
                    messages == null ? new ArrayList<>() : messages));
        }

        @Override
        public void onError(String conversationId, int code, String error) {
            if (!TextUtils.equals(conversationId, getConversationID())) {
                return;
            }
            LogUtils.w(TAG, "load history failed: " + code + ", " + error);
            runOnUiThread(() -> {
                // Clearing loadingMore lets the next scroll to the end try the request again.
                loadingMore = false;
                hideLoading();
            });
        }
    };

    /**
     * The body of the send action: the input text goes out as a text message and the input is
     * cleared.
     */
    public static void aroundBody(AbstractChattingActivity activity, JoinPoint joinPoint) {
        // The join point is not read; onClick passes null.
        activity.sendInputText();
    }

    /**
     * Saves the media shown in the pager to the system gallery.
     */
    public static void downLoadMedia(Activity activity, MediaData mediaData, View container) {
        // Nothing is saved without an activity, a media item and a url.
        if (activity == null || mediaData == null) {
            return;
        }
        String url = mediaData.getMediaUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String name;
        String mime;
        // The file name is the current time in milliseconds with a type suffix; for example, time
        // 123456 gives 123456.mp4 for video, and any type other than video or animated is saved as
        // JPEG.
        if (MediaData.TYPE_VIDEO.equals(mediaData.getType())) {
            name = System.currentTimeMillis() + ".mp4";
            mime = "video/mp4";
        } else if (MediaData.TYPE_ANI.equals(mediaData.getType())) {
            name = System.currentTimeMillis() + ".gif";
            mime = "image/gif";
        } else {
            name = System.currentTimeMillis() + ".jpg";
            mime = "image/jpeg";
        }
        ChattingAdapter.saveMediaToGallery(activity, url, name, mime);
    }

    /**
     * Long press on a shown media: offers to save it.
     */
    public static void showMenuDialog(Activity activity, MediaData mediaData, View container) {
        if (activity == null || mediaData == null) {
            return;
        }
        // A one-item list: choosing the save entry calls downLoadMedia with the same media and
        // container.
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(R.string.save)},
                        (dialog, which) -> downLoadMedia(activity, mediaData, container))
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the GIF cache folder up front; mkdirs simply returns false if the folder already
        // exists.
        new File(GIF_CACHE_DIR).mkdirs();
        imManager = RBMsgManager.getInstance();
        unreadCountManager = RBMsgManager.getInstance();
        chattingPresenter = new ChattingPresenter();
        chattingPresenter.setChattingView(this);

        setContentView(R.layout.activity_chatting);
        chattingRootView = findViewById(R.id.chatting_root);
        topWidgetContainer = findViewById(R.id.chatting_top_widget);
        replyBarContainer = findViewById(R.id.chatting_reply_bar_container);
        loadingView = findViewById(R.id.chatting_loading);
        forwardSelectedButton = findViewById(R.id.chatting_forward_selected);
        forwardSelectedButton.setOnClickListener(this);
        chattingList = findViewById(R.id.chatting_list);
        // With reverseLayout set to true, position 0 is drawn at the bottom, so the adapter keeps
        // the newest message first and its last position is the oldest message, shown at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        chattingList.setLayoutManager(layoutManager);
        chattingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skips while a page is pending, after the last page, or before the adapter
                // exists.
                if (loadingMore || loadMoreFinished || chattingAdapter == null) {
                    return;
                }
                // Reaching the oldest loaded item starts a page request; for example, with 20
                // items, a last visible position of 19 meets 20 - 1 and calls requestMoreMessages.
                if (layoutManager.findLastVisibleItemPosition() >= chattingAdapter.getItemCount() - 1) {
                    loadingMore = true;
                    requestMoreMessages();
                }
            }
        });

        initTopBar();
        initTitle();
        setupTitle();
        // The reply bar must exist before initConversation, because applyDraft writes the draft
        // into inputEditText.
        setReplyBar(createReplyBar());
        refreshChatBackground();

        // Registered before the history load starts; messages that come in before the adapter
        // exists are dropped in onMessageReceived.
        imManager.addReceiveListener(receiveListener, getConversationID(), isTribeChat() ? RBMsgManager.TYPE_TRIBE : RBMsgManager.TYPE_SINGLE);
        imManager.registerSendCallback(getConversationID(), isTribeChat(), sendCallback);
        imManager.addQueryConversationHistroyCallback(historyCallback);
        // Paired with unregister in onDestroy; the subscriber is the onReopenChattingEvent method.
        EventBus.getDefault().register(this);
        initConversation();
    }

    /** A chat is opened again from a user home page: this one makes way for it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReopenChattingEvent(ReopenChattingEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter may not exist yet if history has not loaded.
        if (chattingAdapter != null) {
            chattingAdapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chattingAdapter != null) {
            chattingAdapter.onPause();
        }
        if (inputEditText != null) {
            // The draft is saved on each pause, so text left in the input comes back through
            // applyDraft on the next open.
            saveDraft(inputEditText.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus, receive and history registrations made in onCreate before the
        // adapter is destroyed.
        EventBus.getDefault().unregister(this);
        imManager.removeReceiveListener(receiveListener);
        imManager.removeQueryConversationHistroyCallback(historyCallback);
        if (chattingAdapter != null) {
            chattingAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first, in this order: media pager, item menu, selection
        // mode, extra panel, GIF search. Only after all of these does the activity itself close.
        if (mediaPagerContainer != null && mediaPagerContainer.getVisibility() == View.VISIBLE) {
            hideMediaDetailView(1f);
        } else if (itemMenu != null) {
            hideChattingItemMenu();
        } else if (forwardSelectedButton.getVisibility() == View.VISIBLE) {
            // The forward button is visible only in selection mode, as set by
            // onSelectedModeChanged, so its visibility stands for that mode.
            chattingAdapter.setSelectMode(false);
        } else if (extraPanel != null && extraPanel.getVisibility() == View.VISIBLE) {
            hideExtraPanels();
        } else if (gifSearch) {
            setGifSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The background is changed only for single chats; the picked path is stored for this
        // conversation and then applied.
        if (requestCode == REQUEST_CODE_BACKGROUND && !isTribeChat() && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("extra_change_background_image_uri");
            if (!TextUtils.isEmpty(path)) {
                saveChatBackground(path);
                refreshChatBackground();
            }
        } else if (requestCode == REQUEST_CODE_EMOTION_EDIT && resultCode == RESULT_OK && data != null) {
            // The edit screen returns the whole sticker list, which goes through the same path as
            // a successful load by using code "200".
            onImageEmotionLoaded("200", (ArrayList<ImageEmotion>) data.getSerializableExtra(ImageEmotionEditActivity.EXTRA_EMOTIONS));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chatting_send) {
            // The send button goes through aroundBody with no join point.
            aroundBody(this, null);
        } else if (id == R.id.chatting_emotion_button) {
            // Each panel button toggles: pressing it while its own panel is open closes that
            // panel, and the emotion and voice buttons then bring the keyboard back.
            if (extraPanel.getVisibility() == View.VISIBLE && inputMode == INPUT_MODE_EMOTION) {
                hideExtraPanels();
                showInputKeyboard();
            } else {
                showEmotionPanel();
            }
        } else if (id == R.id.chatting_picture_button) {
            if (extraPanel.getVisibility() == View.VISIBLE && inputMode == INPUT_MODE_PICTURE) {
                hideExtraPanels();
            } else {
                showPicturePanel();
            }
        } else if (id == R.id.chatting_voice_button) {
            if (extraPanel.getVisibility() == View.VISIBLE && inputMode == INPUT_MODE_VOICE) {
                hideExtraPanels();
                showInputKeyboard();
            } else {
                showVoicePanel();
            }
        } else if (id == R.id.chatting_gif_button) {
            if (extraPanel.getVisibility() == View.VISIBLE && inputMode == INPUT_MODE_GIF) {
                hideExtraPanels();
            } else {
                showGifPanel();
            }
        } else if (id == R.id.chatting_input) {
            // Tapping the input closes any open panel so the keyboard can use the space.
            hideExtraPanels();
        } else if (id == R.id.chatting_forward_selected) {
            // The selected messages go to the forward editor.
            forwardMessages(chattingAdapter.getSelectedMessages());
        }
    }

    // ---- hooks for the subclasses

    protected abstract boolean isTribeChat();

    protected abstract String getTribeId();

    protected abstract String getTribeName();

    protected abstract boolean supportsMessageActions();

    /**
     * Called with the current text on each pause and with an empty string after a text message is
     * sent.
     */
    protected abstract void saveDraft(String content);

    /**
     * Called when the list reaches the oldest message; loadingMore stays set until
     * onConversationLoaded, a history error or setLoadMoreFinished clears it.
     */
    protected abstract void requestMoreMessages();

    public abstract void deleteMessage(RBMessage message);

    /**
     * Called once the conversation lookup ends, whether it succeeded or failed.
     */
    public abstract void doRefreshMessages();

    protected abstract String getDraftText();

    /**
     * For initConversation to load anything, this must parse as a long; it also keys the saved
     * background and filters history results.
     */
    public abstract String getConversationID();

    public abstract String getRecentMessages(RBMessage message);

    public abstract String getTargetId();

    /**
     * A positive value is passed to setNewMessageIndex when the adapter is created.
     */
    protected abstract int getInitialLoadCount();

    public abstract void retryMessage(RBMessage message);

    public abstract void withdrawMessage(RBMessage message);

    /**
     * Each create hook returns the message to show; onMessageSent ignores a null result.
     */
    protected abstract RBMessage createTextMessage(String text);

    protected abstract RBMessage createVoiceMessage(String localPath, int duration, int size);

    protected abstract RBMessage createGifMessage(String localPath, String thumbnail, int width, int height, int size);

    protected abstract RBMessage createPictureMessage(String localPath, int width, int height, int size);

    protected abstract RBMessage createUserCardMessage(String targetId, String nickName, String avatar);

    protected abstract RBMessage createVideoMessage(String videoFilePath, String videoThumbPath, int width, int height, int fileSize, int duration);

    /**
     * Shows the divider under the top bar; a subclass that overrides this without calling super
     * drops the divider.
     */
    protected void initTopBar() {
        setTopBarBottomDividerVisible(true);
    }

    protected void initTitle() {
    }

    protected void setupTitle() {
    }

    protected void onEffectSelected(String effectName) {
    }

    protected void onExtraParamChanged(String hint) {
    }

    protected void onInputBeforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /** Called when an '@' is typed into a tribe chat. */
    public void onAtDetected() {
    }

    public boolean onUserInfoLongClicked(RBMessage message) {
        return false;
    }

    /**
     * By default any non-null message is shown; received messages that fail this check are not
     * added.
     */
    public boolean isMessageSupported(RBMessage message) {
        return message != null;
    }

    /**
     * Null keeps the layout's own hint.
     */
    protected CharSequence getInputHint() {
        return null;
    }

    public UserHomePageBean getUserInfoBean() {
        return null;
    }

    public Drawable getUserAvatarWidget(String account) {
        return null;
    }

    public String getUserNameWidget(String account) {
        return null;
    }

    public Object getConversationInfo() {
        return conversationInfo;
    }

    // ---- conversation

    /**
     * Looks up the conversation object (used for drafts and unread counts), then loads the
     * history.
     */
    protected void initConversation() {
        // A conversation id that is not a number is logged, the loading view is hidden, and no
        // history is loaded.
        showLoading();
        long id;
        try {
            id = Long.parseLong(getConversationID());
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "bad conversation id: " + getConversationID());
            hideLoading();
            return;
        }
        // Both outcomes end in doRefreshMessages; only success sets conversationInfo and restores
        // the draft.
        imManager.getConversation(id, isTribeChat(), new ConversationCallback() {
            @Override
            public void getConversationSuccess(Object conversation) {
                runOnUiThread(() -> {
                    conversationInfo = conversation;
                    applyDraft();
                    doRefreshMessages();
                });
            }

            @Override
            public void getConversationFailed(String errorCode, String errorMsg) {
                LogUtils.w(TAG, "get conversation failed: " + errorCode + ", " + errorMsg);
                runOnUiThread(() -> doRefreshMessages());
            }
        });
    }

    protected void applyDraft() {
        String draft = getDraftText();
        // The restored draft goes in with the cursor placed at its end.
        if (!TextUtils.isEmpty(draft) && inputEditText != null) {
            inputEditText.setText(draft);
            inputEditText.setSelection(inputEditText.length());
        }
    }

    /**
     * Both the first load and later pages arrive here: the first creates the adapter, and later
     * ones go to refreshList.
     */
    protected void onConversationLoaded(String conversationID, List<RBMessage> messageList) {
        hideLoading();
        loadingMore = false;
        if (chattingAdapter == null) {
            initAdapter(conversationID, messageList);
        } else {
            chattingAdapter.refreshList(messageList);
        }
        resetUnread();
    }

    protected void initAdapter(String targetId, List<RBMessage> messages) {
        chattingAdapter = new ChattingAdapter(this, messages, chattingList, imManager, isTribeChat());
        // For example, a count of 5 passes 5 to setNewMessageIndex, while 0 or less sets no index.
        int unread = getInitialLoadCount();
        if (unread > 0) {
            chattingAdapter.setNewMessageIndex(unread);
        }
        chattingList.setAdapter(chattingAdapter);
    }

    protected void resetUnread() {
    }

    /**
     * Called by subclasses when the page request ends; passing true also stops later requests.
     */
    public void setLoadMoreFinished(boolean finished) {
        loadMoreFinished = finished;
        loadingMore = false;
    }

    private void onMessageReceived(RBMessage message) {
        if (message == null) {
            return;
        }
        runOnUiThread(() -> {
            if (chattingAdapter != null && isMessageSupported(message)) {
                chattingAdapter.onNewMessage(message);
                // With the reversed layout, position 0 is the newest message, so this scrolls to
                // the bottom.
                chattingList.scrollToPosition(0);
                resetUnread();
            }
        });
    }

    /** Adds a message just sent to the list. */
    protected void onMessageSent(RBMessage message) {
        if (message == null) {
            return;
        }
        // A message sent before history loads creates an empty adapter so that the message still
        // shows.
        if (chattingAdapter == null) {
            initAdapter(getConversationID(), new ArrayList<>());
        }
        chattingAdapter.onNewMessage(message);
        chattingList.scrollToPosition(0);
    }

    private void sendInputText() {
        String text = inputEditText.getText().toString();
        // Text made only of spaces is neither sent nor searched.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // In GIF search the send button runs a search instead, and the text stays in the input.
        if (gifSearch) {
            gifFragment.searchGif(text);
            showGifPanel();
            return;
        }
        onMessageSent(createTextMessage(text));
        // The saved draft is cleared as well, so the sent text does not come back on the next
        // open.
        inputEditText.getText().clear();
        saveDraft("");
    }

    public void forwardMessages(ArrayList<RBMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        PublishRequest.PublishRequestBuilder builder = new PublishRequest.PublishRequestBuilder();
        builder.setSendType(1).setResourceType(11).setForwardChattingMessages(messages);
        RBActivityLauncherUtils.enterSendEditActivity(this, REQUEST_CODE_FORWARD, builder.build());
        // Selection mode ends right after the forward editor is opened.
        if (chattingAdapter != null) {
            chattingAdapter.setSelectMode(false);
        }
    }

    public void onSelectedModeChanged(boolean selectMode) {
        if (replyBarContainer != null) {
            // Selection mode swaps the reply bar for the forward button.
            replyBarContainer.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
        forwardSelectedButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    public void saveToCustomEmotion(String url, String type, int width, int height, String cover, int size, String desc) {
        chattingPresenter.saveToImageEmotion(url, type, width, height, cover, size, desc);
    }

    // ---- reply bar and panels

    protected View createReplyBar() {
        // Inflated against the container for its layout params but not attached; setReplyBar
        // attaches it.
        View bar = LayoutInflater.from(this).inflate(R.layout.chatting_reply_bar, replyBarContainer, false);
        inputEditText = bar.findViewById(R.id.chatting_input);
        sendButton = bar.findViewById(R.id.chatting_send);
        emotionButton = bar.findViewById(R.id.chatting_emotion_button);
        voiceButton = bar.findViewById(R.id.chatting_voice_button);
        pictureButton = bar.findViewById(R.id.chatting_picture_button);
        bar.findViewById(R.id.chatting_gif_button).setOnClickListener(this);
        extraPanel = bar.findViewById(R.id.chatting_extra_panel);
        sendButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        CharSequence hint = getInputHint();
        // Without a hint from the hook, the layout's own hint stays.
        if (hint != null) {
            inputEditText.setHint(hint);
        }
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                onInputBeforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 1 means exactly one character was inserted at start. For example,
                // typing '@' after "hi" gives start 2 and s.charAt(2) == '@'; pasting '@' together
                // with other text does not trigger the hook.
                if (isTribeChat() && count == 1 && s.charAt(start) == '@') {
                    onAtDetected();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return bar;
    }

    public void setReplyBar(View bar) {
        // Clears the container, then detaches the bar from any old parent, since a view can have
        // only one parent; a null bar leaves the container empty.
        replyBarContainer.removeAllViews();
        if (bar != null) {
            if (bar.getParent() instanceof ViewGroup) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            replyBarContainer.addView(bar);
        }
    }

    public void setTopWidget(boolean show, View widget) {
        topWidgetContainer.removeAllViews();
        // The widget is shown only when show is true and a widget is given; otherwise the
        // container is hidden and left empty.
        if (show && widget != null) {
            topWidgetContainer.addView(widget);
            topWidgetContainer.setVisibility(View.VISIBLE);
        } else {
            topWidgetContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The input field itself stays enabled here; only the buttons are disabled and the panels
     * closed.
     */
    public void disableInputControls() {
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }
        if (emotionButton != null) {
            emotionButton.setEnabled(false);
        }
        if (voiceButton != null) {
            voiceButton.setEnabled(false);
        }
        if (pictureButton != null) {
            pictureButton.setEnabled(false);
        }
        hideExtraPanels();
    }

    private void showEmotionPanel() {
        // The keyboard is hidden first so that it and the panel do not share the screen.
        hideSoftInput();
        inputMode = INPUT_MODE_EMOTION;
        // The fragment is created once and reused; the sticker request is sent only on that first
        // creation.
        if (emotionFragment == null) {
            emotionFragment = new EmotionContainerFragment();
            emotionFragment.setEmotionClickListener(this);
            emotionFragment.setImageEmotionClickListener(this);
            chattingPresenter.requestImageEmotions();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chatting_extra_panel, emotionFragment)
                .commitAllowingStateLoss();
        extraPanel.setVisibility(View.VISIBLE);
    }

    /** The GIF panel: hot, recent and searched GIFs; a tapped one is sent as a GIF message. */
    private void showGifPanel() {
        hideSoftInput();
        inputMode = INPUT_MODE_GIF;
        if (gifFragment == null) {
            gifFragment = new GifEmotionFragment();
            gifFragment.setOnGifItemClickListener(this);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chatting_extra_panel, gifFragment)
                .commitAllowingStateLoss();
        extraPanel.setVisibility(View.VISIBLE);
    }

    /** In GIF search the input takes the keyword and the send button searches. */
    private void setGifSearch(boolean search) {
        gifSearch = search;
        // Switching modes clears the input, so old text is not reused as a keyword or as a
        // message.
        inputEditText.getText().clear();
        inputEditText.setHint(search ? getString(R.string.gif_search_hint) : getInputHint());
        // gifFragment exists here: search is turned on only from its own callback, and turned off
        // only after it was on.
        gifFragment.onSearchStateChanged(search ? 1 : 0);
    }

    @Override
    public void onGifItemClicked(ShanMengGifBean gif) {
        // Only the origin rendition is sent, with its file size cast to int.
        ShanMengGifItemBean origin = gif == null ? null : gif.getOrigin();
        if (origin != null) {
            onMessageSent(createGifMessage(origin.getGif(), gif.getName(), origin.getW(), origin.getH(), (int) gif.getFilesize()));
        }
    }

    @Override
    public void onGifSearchClicked() {
        setGifSearch(true);
        showInputKeyboard();
    }

    /** The gallery panel: a picked picture, GIF or short video is sent at once. */
    private void showPicturePanel() {
        hideSoftInput();
        inputMode = INPUT_MODE_PICTURE;
        if (pictureFragment == null) {
            pictureFragment = new ChattingPictureFragment();
            pictureFragment.setPictureSelectedCallback(new ChattingPictureFragment.PictureSelectedListener() {
                @Override
                public void onImageSelected(String imageFilePath, String thumbnailPath, int width, int height, int fileSize, String imageExtension) {
                    runOnUiThread(() -> {
                        // GIFs picked from the gallery go out as GIF messages with their
                        // thumbnail; other images go out as pictures.
                        if ("gif".equalsIgnoreCase(imageExtension)) {
                            onMessageSent(createGifMessage(imageFilePath, thumbnailPath, width, height, fileSize));
                        } else {
                            onMessageSent(createPictureMessage(imageFilePath, width, height, fileSize));
                        }
                    });
                }

                @Override
                public void onShortVideoSelected(String videoPath, String videoImageThumbnail, int duration, int size, int width, int height, boolean ugc) {
                    // The callback gives duration and size before width and height, while
                    // createVideoMessage takes width, height, size and then duration, so the
                    // arguments are reordered here.
                    runOnUiThread(() -> onMessageSent(createVideoMessage(videoPath, videoImageThumbnail, width, height, size, duration)));
                }
            });
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chatting_extra_panel, pictureFragment)
                .commitAllowingStateLoss();
        extraPanel.setVisibility(View.VISIBLE);
    }

    /** The press-to-talk panel: a finished recording is sent as a voice message. */
    private void showVoicePanel() {
        hideSoftInput();
        inputMode = INPUT_MODE_VOICE;
        if (voiceFragment == null) {
            voiceFragment = new ChattingVoiceFragment();
            voiceFragment.setRecordCallback(new ChattingVoiceFragment.RecordCallback2() {
                @Override
                public void onStartRecord() {
                }

                @Override
                public void onRecordFinished(String amrFilePath, int secondLength, int size, String format) {
                    // secondLength is passed as the duration of the voice message.
                    runOnUiThread(() -> onMessageSent(createVoiceMessage(amrFilePath, secondLength, size)));
                }
            });
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chatting_extra_panel, voiceFragment)
                .commitAllowingStateLoss();
        extraPanel.setVisibility(View.VISIBLE);
    }

    public void hideExtraPanels() {
        // inputMode returns to TEXT whenever the panels close, so the next panel button opens its
        // panel instead of closing it.
        inputMode = INPUT_MODE_TEXT;
        if (extraPanel != null) {
            extraPanel.setVisibility(View.GONE);
        }
    }

    public void hideMenuBar() {
        if (replyBarContainer != null) {
            replyBarContainer.setVisibility(View.GONE);
        }
    }

    public void showInputKeyboard() {
        if (inputEditText == null) {
            return;
        }
        // Panels close first so that the keyboard and a panel are never shown together.
        hideExtraPanels();
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onCustomEmotionClicked(CustomEmotion emotion) {
        if (emotion == null || inputEditText == null) {
            return;
        }
        // getSelectionStart returns -1 when there is no selection, and clamping it to 0 inserts at
        // the front.
        int start = Math.max(inputEditText.getSelectionStart(), 0);
        inputEditText.getText().insert(start, emotion.getShowName());
    }

    @Override
    public void onCustomEmotionBackSpace() {
        if (inputEditText != null) {
            EmotionContainerFragment.backspace(inputEditText);
        }
    }

    @Override
    public void onImageEmotionClicked(ImageEmotion emotion) {
        if (emotion == null) {
            return;
        }
        // Tiles are told apart by id and type, in this order: the edit tile, then GIF stickers,
        // and anything else is sent as a still picture.
        if ("-1".equals(emotion.getEmojiId())) {
            // The first tile opens the sticker edit screen.
            RBActivityLauncherUtils.enterImageEmotionEditActivityForResult(this, imageEmotions, REQUEST_CODE_EMOTION_EDIT);
        } else if (ImageEmotion.TYPE_GIF.equals(emotion.getEmojiType())) {
            // Stickers are sent by their remote url rather than a local file.
            onMessageSent(createGifMessage(emotion.getEmojiUrl(), emotion.getCoverAddr(), emotion.getWidth(),
                    emotion.getHeight(), emotion.getSize()));
        } else {
            onMessageSent(createPictureMessage(emotion.getEmojiUrl(), emotion.getWidth(), emotion.getHeight(),
                    emotion.getSize()));
        }
    }

    // ---- views

    public ViewGroup getChattingRootView() {
        return chattingRootView;
    }

    public void hideMessageList() {
        chattingList.setVisibility(View.GONE);
        topWidgetContainer.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void saveChatBackground(String path) {
        UserDataCache.saveOrUpdate(UserDataCache.CHAT_BACKGROUND + getConversationID(), path);
    }

    public void refreshChatBackground() {
        String path = UserDataCache.getValue(UserDataCache.CHAT_BACKGROUND + getConversationID());
        // A saved path whose file no longer exists falls back to no background.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            chattingRootView.setBackground(new BitmapDrawable(getResources(), path));
        } else {
            chattingRootView.setBackground(null);
        }
    }

    /**
     * Shows the message menu (copy, forward, recall, ...) at the given point of the chatting root.
     */
    public void showChattingItemMenu(int x, int y, List<ChattingMenuItem> menuItems) {
        // Only one menu exists at a time; any open one is removed first.
        hideChattingItemMenu();
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setBackgroundResource(R.drawable.chatting_item_menu_bg);
        for (ChattingMenuItem item : menuItems) {
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.chatting_item_menu_text, menu, false);
            tv.setText(item.title);
            tv.setId(item.id);
            // The adapter's menu listener reads the item id from the tag.
            tv.setTag(item.id);
            tv.setOnClickListener(item.listener);
            menu.addView(tv);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row keeps its full width: it is moved left where it would run off the screen.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For example, with a root width of 1080, a menu width of 400 and x of 900, the margin is
        // min(900, 680) = 680; an x of -50 becomes 0.
        lp.leftMargin = Math.max(Math.min(x, chattingRootView.getWidth() - menu.getMeasuredWidth()), 0);
        // A negative y is clamped to the top edge.
        lp.topMargin = Math.max(y, 0);
        chattingRootView.addView(menu, lp);
        // A non-null itemMenu marks an open menu for onBackPressed.
        itemMenu = menu;
    }

    public void hideChattingItemMenu() {
        if (itemMenu != null) {
            chattingRootView.removeView(itemMenu);
            itemMenu = null;
        }
    }

    public void showGifPreview(int x, int y, ShanMengGifBean bean) {
        showGifPreview(x, y, bean == null || bean.getOrigin() == null ? null : bean.getOrigin().getGif());
    }

    public void showGifPreview(int x, int y, ImageEmotion emotion) {
        showGifPreview(x, y, emotion == null ? null : emotion.getEmojiUrl());
    }

    /**
     * Shows the GIF of a long-pressed emotion above the touch point; a null url hides it.
     */
    public void showGifPreview(int x, int y, String url) {
        // An empty url hides the preview and clears lastGifUrl, so the same GIF can show again
        // later.
        if (TextUtils.isEmpty(url)) {
            if (gifPreviewContainer != null) {
                gifPreviewContainer.setVisibility(View.GONE);
                gifPreview.setURL(null);
                lastGifUrl = null;
            }
            return;
        }
        if (url.equals(lastGifUrl)) {
            return;
        }
        lastGifUrl = url;
        if (gifPreview == null) {
            // Created on first use and added to the root content only once.
            gifPreviewContainer = View.inflate(this, R.layout.gif_preview, null);
            gifPreview = gifPreviewContainer.findViewById(R.id.gif_preview_drawee_view);
            gifPreview.setMatchScreen(false);
            getRootContent().addView(gifPreviewContainer);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifPreview.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        float density = getResources().getDisplayMetrics().density;
        // The preview is placed 70dp left of and 200dp above the touch point. For example, density
        // 3 with x 500 and y 900 gives margins of 290 and 300; the margins can go negative.
        params.leftMargin = x - (int) (70 * density);
        params.topMargin = y - (int) (200 * density);
        gifPreviewContainer.setVisibility(View.VISIBLE);
        gifPreview.setLayoutParams(params);
        gifPreview.setURL(url);
    }

    // ---- media preview

    private void ensureMediaPager() {
        // The pager is created once and kept attached to the root content.
        if (mediaPagerContainer != null) {
            return;
        }
        mediaPagerContainer = (ChattingMediaPagerContainer) View.inflate(this, R.layout.chatting_media_pager, null);
        mediaPagerContainer.setMediaActionCallback(new ChattingMediaPagerContainer.MediaActionCallback() {
            @Override
            public void onMore() {
                hideMediaDetailView(1f);
            }

            @Override
            public void onClose(float alpha) {
                hideMediaDetailView(alpha);
            }

            @Override
            public void downLoadMedia(int position) {
                // Position indexes currentMediaList, the list last passed to showMediaDetailView.
                AbstractChattingActivity.downLoadMedia(AbstractChattingActivity.this, currentMediaList.get(position), mediaPagerContainer);
            }

            @Override
            public void onMediaLongClicked(int position) {
                AbstractChattingActivity.showMenuDialog(AbstractChattingActivity.this, currentMediaList.get(position), mediaPagerContainer);
            }
        });
        getRootContent().addView(mediaPagerContainer);
    }

    public void showMediaDetailView(ArrayList<MediaData> mediaList, int left, int top, int width, int height,
                                    int position, boolean single, boolean showMore) {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        ensureMediaPager();
        // Full screen is on while the pager shows; hideMediaDetailView turns it off after the hide
        // animation.
        setFullScreen(true);
        currentMediaList = mediaList;
        mediaPagerContainer.show(mediaList, left, top, width, height, position, single, showMore);
    }

    private void hideMediaDetailView(float alpha) {
        // Callers reach this only once the pager exists.
        mediaPagerContainer.animateHideThenExecute(alpha, () -> setFullScreen(false));
    }

    /** Opens the picked pictures of the picture panel in the media pager. */
    public void showGalleryPreview(List<ChattingMediaData> mediaList, View view, int position) {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        int[] points = new int[2];
        // The tapped view's screen position and size give the pager its starting rectangle; the
        // list is copied into a new ArrayList of MediaData.
        view.getLocationOnScreen(points);
        showMediaDetailView(new ArrayList<>(mediaList), points[0], points[1], view.getWidth(), view.getHeight(),
                position, false, false);
    }

    public void notifyGalleryMediaListChanged() {
        if (mediaPagerContainer != null && mediaPagerContainer.getVisibility() == View.VISIBLE) {
            hideMediaDetailView(1f);
        }
    }

    // ---- presenter results

    @Override
    public void onRelationshipLoaded(boolean isFriend, boolean follow) {
    }

    @Override
    public void onImageEmotionSaved(String errorCode, ImageEmotion newImage) {
        // A saved sticker refreshes the emotion panel, if that panel has been opened.
        if ("200".equals(errorCode) && emotionFragment != null) {
            emotionFragment.refreshEmotions();
        }
    }

    @Override
    public void onImageEmotionLoaded(String errorCode, List<ImageEmotion> images) {
        // Success replaces the cached list with a copy; a failure keeps the old list.
        if ("200".equals(errorCode) && images != null) {
            imageEmotions = new ArrayList<>(images);
        }
        if ("200".equals(errorCode) && emotionFragment != null) {
            emotionFragment.setImageEmotions(images);
        }
    }

    @Override
    public void onUserProfileLoaded(String errorCode, String errorMsg, UserHomePageVO vo) {
    }

    @Override
    public void onUserChattingInfoLoaded(UserChattingInfoBean chattingInfo) {
    }

    @Override
    public void showGagView(boolean isGag, String code, String msg) {
        if (inputEditText == null) {
            return;
        }
        // When isGag is true, the input is disabled and emptied, msg is shown as its hint and the
        // panels close; otherwise the normal hint comes back.
        inputEditText.setEnabled(!isGag);
        if (isGag) {
            inputEditText.setText("");
            inputEditText.setHint(msg);
            hideExtraPanels();
        } else {
            inputEditText.setHint(getInputHint());
        }
    }

    /**
     * One entry of the long-press menu of a message.
     */
    public static class ChattingMenuItem {
        public final String title;
        /**
         * The id becomes both the view id and the tag of the menu text.
         */
        public final int id;
        public final View.OnClickListener listener;

        public ChattingMenuItem(String title, int id, View.OnClickListener listener) {
            this.title = title;
            this.id = id;
            this.listener = listener;
        }
    }
}
