/*
 * Binds the messages of one chat conversation to RecyclerView rows. The message list keeps the
 * newest entry last, and getMessageAt reverses it so that adapter position 0 is the newest
 * message. One extra loading row follows the oldest message until noMoreData is set.
 * getItemViewType maps each message to a view type, and onCreateViewHolder inflates a shared base
 * row with a type-specific layout nested inside it. onBindViewHolder runs bindCommonLayout before
 * the type-specific binder. The holders share adapter state (select mode, the playing audio
 * message, the post score cache and the activity), and the activity performs deletes, forwards,
 * retries and navigation.
 */
package com.alibaba.android.luffy.biz.chat;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionTextView;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.tools.ContactManager;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.UrlUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.luffy.widget.RoundOutlineProvider;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.luffy.widget.dialog.BottomLoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.community.post.ChattingPostScoreBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBAudioMsgBody;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBImgMsgBody;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBVideoMsgBody;
import com.alibaba.android.rainbow_infrastructure.im.bean.TribeEventBean;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactQueryCallback;
import com.alibaba.android.rainbow_infrastructure.player.AudioPlayer;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A raw RecyclerView.Adapter. Every holder that onCreateViewHolder returns extends
 * MessageViewHolder, so onBindViewHolder and findViewHolderAt cast without checking. The activity
 * reports send results, recalls and incoming messages through onSendSuccess, onSendFailed and
 * onNewMessage, and those methods keep the list and the visible rows in step.
 */
public class ChattingAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ChattingAdapter";

    /**
     * Returned by positionOf when no message in the list has the requested msgId.
     */
    private static final int NO_POSITION = -1;

    // View types
    private static final int TYPE_SYSTEM_TEXT = -3;
    /**
     * Most of these constants double as message subtypes. getMessageType returns getSubType()
     * unchanged for everything except remote picture messages, so each value must equal the
     * subtype stored on the message for its row to be chosen.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_GIF = 4;
    private static final int TYPE_RECALL = 6;
    /**
     * Subtype carried by picture messages. getMessageType turns remote ones into TYPE_IMAGE or
     * TYPE_GIF using the URL's format query, so only non-http contents and null messages keep this
     * type. Those rows get a GifMessageHolder bound in preview mode, which shows a placeholder
     * instead of loading the URL.
     */
    private static final int TYPE_IMAGE_MESSAGE = 7;
    private static final int TYPE_ASSISTANT_COMMON = 4501;
    private static final int TYPE_TRIBE_EVENT = 4502;
    private static final int TYPE_POST_SHARE = 4511;
    private static final int TYPE_USER_SHARE = 4512;
    private static final int TYPE_AOI_SHARE = 4513;
    private static final int TYPE_LIVE_SHARE = 4514;
    private static final int TYPE_URL_SHARE = 4515;
    private static final int TYPE_AOI_PARTNER = 4516;
    private static final int TYPE_STORY_SHARE = 4517;
    private static final int TYPE_POST_COLLECTION_SHARE = 4518;
    /**
     * View type of the single extra row at position messages.size(); getItemViewType returns it
     * for any index past the last message.
     */
    private static final int LOADING_VIEW_TYPE = 4101;

    /**
     * Five minutes (5 × 60 × 1000 ms). needsTimeDivider shows a time header when a message is more
     * than this much newer than the older message next to it.
     */
    private static final long TIME_GAP_MS = 300000L;
    private static final String SEND_TIME_KEY = "sendTime";
    private static final String MSG_EXT_TYPE_KEY = "msgExtType";
    private static final String REG_COMMENT_TYPE = "regComment";
    /**
     * Every image, GIF and video bubble is laid out at this width; resizeImageView derives the
     * height from the source aspect ratio and never goes below IMAGE_MIN_HEIGHT.
     */
    private static final float IMAGE_MAX_WIDTH = DisplayUtils.dp2px(160.0F);
    private static final float IMAGE_MIN_HEIGHT = DisplayUtils.dp2px(60.0F);
    /**
     * Audio bubbles grow linearly from this width at MIN_AUDIO_SECONDS to AUDIO_MAX_WIDTH at
     * MAX_AUDIO_SECONDS; durations outside that range are clamped.
     */
    private static final int AUDIO_MIN_WIDTH = DisplayUtils.dp2px(95.0F);
    private static final int AUDIO_MAX_WIDTH = DisplayUtils.dp2px(190.0F);
    private static final int MIN_AUDIO_SECONDS = 1;
    private static final int MAX_AUDIO_SECONDS = 60;
    private static final int UNREAD_DOT_SIZE = DisplayUtils.dp2px(8.0F);
    private static final int PROGRESS_SIZE = DisplayUtils.dp2px(20.0F);
    private static final int BUBBLE_PADDING = DisplayUtils.dp2px(10.0F);
    private static final int MENU_OFFSET = DisplayUtils.dp2px(10.0F);
    private static final int DEFAULT_IMAGE_SIZE = DisplayUtils.dp2px(80.0F);
    private static final int THUMBNAIL_SIZE = DisplayUtils.dp2px(200.0F);
    private static final int AVATAR_SIZE = DisplayUtils.dp2px(40.0F);
    private static final int WEIGHT_MARGIN = DisplayUtils.dp2px(10.0F);
    /**
     * Progress value that marks a message as fully sent. Incoming messages are treated as being at
     * this value, so only the user's own messages can show send progress.
     */
    static final int FULL_PROGRESS = 100;
    /**
     * Upper bound checked by toggleMessageSelection before any selection change; once this many
     * messages are selected, a toggle only shows the limit toast.
     */
    private static final int MAX_SELECTED_MESSAGES = 100;
    /**
     * 1 MiB. Pictures below this size qualify for "save to emotion" (checked through
     * isSmallRemoteImage and the GIF menu).
     */
    private static final int MAX_FILE_BYTES = 1048576;
    /**
     * buildPreviewUrl size tiers: below 100 KiB with height under LARGE_SIDE_PX no preview URL is
     * built, and below 150 KiB only the quality is lowered.
     */
    private static final int SMALL_FILE_BYTES = 102400;
    private static final int MEDIUM_FILE_BYTES = 1024 * 150;
    /**
     * Both sides of a remote picture must be below this many pixels for isSmallRemoteImage; such
     * pictures load at full size instead of a thumbnail.
     */
    private static final int SMALL_IMAGE_PX = 500;
    /**
     * Longest side above which buildPreviewUrl scales a picture down: to this value on Wi-Fi, to
     * MEDIUM_SIDE_PX otherwise, and never narrower than SMALL_SIDE_PX for portrait pictures.
     */
    private static final int LARGE_SIDE_PX = 1280;
    private static final int MEDIUM_SIDE_PX = 800;
    private static final int SMALL_SIDE_PX = 720;
    /**
     * Caps the height-to-width ratio used for bubble sizing. For example, a 500×2000 picture
     * (ratio 4) is laid out as if it were 9:16.
     */
    private static final float IMAGE_MAX_RATIO = 16f / 9;
    /**
     * Used with Linkify in bindTextMessage to mark http, https and ftp URLs inside message text;
     * the match must end on a word character or one of the listed symbols, so trailing punctuation
     * such as a period stays outside the link.
     */
    private static final String URL_REGEX = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?";
    private static final String DOMAIN_REGEX = "^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$";
    // Conversation in which shared posts can be scored
    static final String POST_SCORE_CONVERSATION_ID = "3312721355";

    /**
     * Recall window: getMenus offers "recall" on the user's own messages only while fewer than 24
     * hours have passed since message.getTime().
     */
    private final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;

    private AbstractChattingActivity activity;
    private final LayoutInflater inflater;
    private final AudioPlayer audioPlayer;
    /**
     * Not final because isSelfMessage re-reads it from UserManager while it is still 0.
     */
    private long imPaaSId;
    /**
     * String form of the user id. isSelfMessage compares it with getAuthorUserId() when no
     * imPaaSId is available, and bindCommonLayout uses it to look up the user's name widget.
     */
    private final String currentUid;
    /**
     * Count of unread messages when the chat opened. bindCommonLayout shows the "new messages"
     * divider on position newMessageIndex - 1, and only when the value is at least 10.
     */
    private int newMessageIndex;

    private boolean showNickname;
    /**
     * Set by playAudio when an unread incoming clip is tapped. While it stays true, each completed
     * clip chains to the next unread incoming clip through playNextUnreadAudio.
     */
    private boolean autoPlayNext;
    /**
     * While true, taps on rows toggle selection instead of opening content, and long presses
     * return false so no menu appears; setSelectMode changes it and rebinds every row.
     */
    private boolean selectMode = false;
    /**
     * Once true, getItemCount drops the trailing loading row. It is set by markNoMoreData, or by
     * refreshList when a reload returns the same list.
     */
    private boolean noMoreData;
    /**
     * Message whose clip AudioPlayer is playing, or null. The listener callbacks use it to find
     * the visible AudioMessageHolder whose animation they drive.
     */
    private RBMessage playingMessage;
    private final RecyclerView recyclerView;
    private final RBMsgManager contactManager;
    /**
     * Score data keyed by post id string, filled from getChattingPostScore responses; both share
     * holders read it in bindScoreButton and in their score click listeners.
     */
    HashMap<String, ChattingPostScoreBean> postScores = new HashMap<>();

    /**
     * Ordered oldest first, newest last: onNewMessage appends, and getMessageAt maps adapter
     * position p to index size - 1 - p.
     */
    private ArrayList<RBMessage> messages = new ArrayList<>();

    /**
     * One shared listener for the single AudioPlayer; every play path (playAudio,
     * playNextUnreadAudio, re-binding a playing row) installs it again before or while playing.
     */
    private AudioPlayer.PlayStateListener audioListener = new AudioPlayer.PlayStateListener() {
        // Rewinds the Lottie animation of the row showing playingMessage; it does nothing when
        // that row is off screen, because findViewHolderOf then returns no audio holder.
        private void resetAnimation() {
            MessageViewHolder holder = findViewHolderOf(playingMessage);

            if (holder instanceof AudioMessageHolder) {
                AudioMessageHolder audioHolder = (AudioMessageHolder) holder;

                audioHolder.audioAnimation.pauseAnimation();
                audioHolder.audioAnimation.setProgress(0F);
            }
        }

        @Override
        public void onAutoCompletion() {
            resetAnimation();

            // playingMessage is left set so playNextUnreadAudio can start its search from the clip
            // that just finished.
            if (autoPlayNext) {
                playNextUnreadAudio(playingMessage);
            } else {
                playingMessage = null;
            }
        }

        @Override
        public void onError() {
            resetAnimation();
            playingMessage = null;

            // Uses the application context for the toast; the play error clears playingMessage, so
            // the next tap starts a fresh play.
            ToastUtils.show(activity.getApplicationContext(),
                    R.string.chat_audio_play_error, Toast.LENGTH_SHORT);
        }

        @Override
        public void onPlayStarted() {
            // Starts the looping animation only if the playing row is currently bound; a row bound
            // later resumes it in bindAudioMessage through audioPlayer.isPlaying(url).
            MessageViewHolder holder = findViewHolderOf(playingMessage);

            if (holder instanceof AudioMessageHolder) {
                ((AudioMessageHolder) holder).audioAnimation.playAnimation();
            }
        }

        @Override
        public void onPlayStopped() {
            resetAnimation();
            playingMessage = null;
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the shared base layout, and the type layout is inflated into
        // chat_item_content. That is why MessageViewHolder can find the avatar, time and widget
        // views for all types.
        View container = inflater.inflate(R.layout.chat_message_view_base, parent, false);
        final ViewGroup itemContentView = container.findViewById(R.id.chat_item_content);
        switch (viewType) {
            // System text, recall notices and tribe events share one layout and holder;
            // onBindViewHolder chooses a different binder for each.
            case TYPE_SYSTEM_TEXT:
            case TYPE_RECALL:
            case TYPE_TRIBE_EVENT:
                inflater.inflate(R.layout.chat_custom_system_msg, itemContentView, true);
                return new SystemMessageHolder(container);
            case LOADING_VIEW_TYPE:
                inflater.inflate(R.layout.chat_loading, itemContentView, true);
                return new LoadingHolder(container);
            case TYPE_TEXT:
                inflater.inflate(R.layout.chat_custom_text_msg, itemContentView, true);
                return new TextMessageHolder(container);
            case TYPE_IMAGE:
                inflater.inflate(R.layout.chat_image_item, itemContentView, true);
                return new ImageMessageHolder(container);
            case TYPE_AUDIO:
                inflater.inflate(R.layout.chat_custom_audio, itemContentView, true);
                return new AudioMessageHolder(container);
            case TYPE_VIDEO:
                inflater.inflate(R.layout.chat_video_view, itemContentView, true);
                return new VideoMessageHolder(container);
            // Plain GIFs and local-path picture messages share GifMessageHolder; the previewModel
            // flag passed by onBindViewHolder separates them.
            case TYPE_GIF:
            case TYPE_IMAGE_MESSAGE:
                inflater.inflate(R.layout.chat_gif_item, itemContentView, true);
                return new GifMessageHolder(container);
            case TYPE_ASSISTANT_COMMON:
                inflater.inflate(R.layout.chat_custom_assistant_view, itemContentView, true);
                return new AssistantHolder(container);
            case TYPE_POST_SHARE:
                inflater.inflate(R.layout.chat_custom_post_share_view, itemContentView, true);
                return new PostShareHolder(container);
            case TYPE_USER_SHARE:
                inflater.inflate(R.layout.chat_custom_user_share_view, itemContentView, true);
                return new UserShareHolder(container);
            case TYPE_AOI_SHARE:
                inflater.inflate(R.layout.chat_custom_aoi_share_view, itemContentView, true);
                return new PoiShareHolder(container);
            case TYPE_LIVE_SHARE:
                inflater.inflate(R.layout.chat_custom_live_share_view, itemContentView, true);
                return new LiveShareHolder(container);
            case TYPE_URL_SHARE:
                inflater.inflate(R.layout.chat_custom_url_share_view, itemContentView, true);
                return new UrlShareHolder(container);
            case TYPE_AOI_PARTNER:
                inflater.inflate(R.layout.chat_custom_aoi_partner_view, itemContentView, true);
                return new AoiPartnerHolder(container);
            case TYPE_STORY_SHARE:
                inflater.inflate(R.layout.chat_custom_story_share_view, itemContentView, true);
                return new StoryShareHolder(container);
            // Post collections reuse the AOI share layout but use AoiShareHolder, whose click
            // opens a topic feed instead of an AOI or POI feed.
            case TYPE_POST_COLLECTION_SHARE:
                inflater.inflate(R.layout.chat_custom_aoi_share_view, itemContentView, true);
                return new AoiShareHolder(container);
            // Unrecognised types get an empty content holder that updateUnknownMessage collapses
            // unless isDisplayable accepts the message.
            default:
                inflater.inflate(R.layout.chat_custom_unkown_type, itemContentView, true);
                return new UnknownMessageHolder(container);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Null for the loading row, since getMessageAt returns null past the last message; every
        // binder therefore guards against a null message.
        RBMessage message = getMessageAt(position);

        // Must run first: it sets holder.message, isSelf and position, which the type binders and
        // the holders' click handlers then read.
        bindCommonLayout((MessageViewHolder) viewHolder, position, message);

        switch (getItemViewType(position)) {
            case TYPE_SYSTEM_TEXT:
                bindSystemText((SystemMessageHolder) viewHolder, message);
                break;
            case LOADING_VIEW_TYPE:
                startLoadingAnimation((LoadingHolder) viewHolder);
                break;
            case TYPE_TEXT:
                bindTextMessage((TextMessageHolder) viewHolder, message);
                break;
            case TYPE_IMAGE:
                bindImageMessage((ImageMessageHolder) viewHolder, message);
                break;
            case TYPE_AUDIO:
                bindAudioMessage((AudioMessageHolder) viewHolder, message);
                break;
            case TYPE_VIDEO:
                bindVideoMessage((VideoMessageHolder) viewHolder, message);
                break;
            case TYPE_GIF:
                bindGifMessage((GifMessageHolder) viewHolder, message, false);
                break;
            case TYPE_RECALL:
                bindWithdrawMessage((SystemMessageHolder) viewHolder, message);
                break;
            case TYPE_IMAGE_MESSAGE:
                bindGifMessage((GifMessageHolder) viewHolder, message, true);
                break;
            case TYPE_ASSISTANT_COMMON:
                bindAssistantMessage((AssistantHolder) viewHolder, message);
                break;
            case TYPE_TRIBE_EVENT:
                bindTribeEvent((SystemMessageHolder) viewHolder, message);
                break;
            case TYPE_POST_SHARE:
                bindPostShare((PostShareHolder) viewHolder, message);
                break;
            case TYPE_USER_SHARE:
                bindUserShare((UserShareHolder) viewHolder, message);
                break;
            case TYPE_AOI_SHARE:
                bindPoiShare((PoiShareHolder) viewHolder, message);
                break;
            case TYPE_LIVE_SHARE:
                bindLiveShare((LiveShareHolder) viewHolder, message);
                break;
            case TYPE_URL_SHARE:
                bindUrlShare((UrlShareHolder) viewHolder, message);
                break;
            case TYPE_AOI_PARTNER:
                bindAoiPartnerMessage((AoiPartnerHolder) viewHolder, message);
                break;
            case TYPE_STORY_SHARE:
                bindStoryShare((StoryShareHolder) viewHolder, message);
                break;
            case TYPE_POST_COLLECTION_SHARE:
                bindAoiShare((AoiShareHolder) viewHolder, message);
                break;
            // Only UnknownMessageHolder can reach this branch, because onCreateViewHolder uses it
            // for every type not listed above; the instanceof check keeps the cast safe anyway.
            default: {
                if (viewHolder instanceof UnknownMessageHolder) {
                    updateUnknownMessage((UnknownMessageHolder) viewHolder, message);
                }
            }
        }
    }

    private void updateUnknownMessage(final UnknownMessageHolder msgHolder, RBMessage message) {
        final ViewGroup.LayoutParams layoutParams = msgHolder.itemView.getLayoutParams();
        // Hidden rows get height 0 as well as GONE so they take no space in the list.
        if (!isDisplayable(message)) {
            layoutParams.height = 0;
            msgHolder.itemView.setVisibility(View.GONE);
            msgHolder.itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            msgHolder.itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the bubble background but no content click; the row is hidden unless isDisplayable
     * accepts the message.
     */
    private class UnknownMessageHolder extends MessageViewHolder {

        UnknownMessageHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onContentClick() {
        }

        @Override
        public boolean needBackGround() {
            return true;
        }
    }

    /**
     * The spinner drawable is the loading view's background and is started in onBindViewHolder;
     * isSystemMessage() true makes bindCommonLayout hide avatars and widgets.
     */
    private class LoadingHolder extends MessageViewHolder {
        ProgressDrawable loadingDrawable = new ProgressDrawable();

        LoadingHolder(View itemView) {
            super(itemView);

            View loadingView = itemView.findViewById(R.id.chat_loading_view);
            loadingView.setBackground(loadingDrawable);
        }

        @Override
        public boolean isSystemMessage() {
            return true;
        }
    }

    /**
     * LinkMovementMethod is needed so the ClickableSpans placed on tribe event text respond to
     * taps.
     */
    private class SystemMessageHolder extends MessageViewHolder {
        TextView withdrawText;

        SystemMessageHolder(View itemView) {
            super(itemView);

            withdrawText = itemView.findViewById(R.id.chat_item_withdraw);
            withdrawText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public boolean isSystemMessage() {
            return true;
        }
    }

    /**
     * Own recalls read "you"; for others the sender id fills the format until updateSenderNickname
     * replaces it asynchronously with the nickname.
     */
    private void bindWithdrawMessage(SystemMessageHolder messageHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        String withdrawFormat = activity.getString(R.string.withdraw_message);

        if (messageHolder.isSelf) {
            messageHolder.withdrawText.setText(String.format(withdrawFormat, activity.getString(R.string.you)));
        } else {
            messageHolder.withdrawText.setText(String.format(withdrawFormat, String.valueOf(message.getSenderId())));
            updateSenderNickname(message, messageHolder.withdrawText, withdrawFormat);
        }
    }

    private void startLoadingAnimation(LoadingHolder holder) {
        holder.loadingDrawable.start();
    }

    private class ImageMessageHolder extends MessageViewHolder {
        SimpleDraweeView imageView;
        TextView progressText;
        View largeImageTip;
        /**
         * Last URL handed to Fresco. bindImageMessage skips reloading when the message content
         * resolves to it again.
         */
        public String loadedUrl;

        ImageMessageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.chat_pic_drawee_view);
            progressText = itemView.findViewById(R.id.chat_item_sending_percent);
            largeImageTip = itemView.findViewById(R.id.chat_item_large_pic_tip);
        }

        @Override
        protected void onContentClick() {
            String uid = message.getAuthorUserId();
            String imageUrl = toLocalUrl(message.getContent());
            try {
                // Records a tracking click only when the author id parses as a number and
                // isLanLanAssistant accepts it; a non-numeric id is caught and only logged.
                if (!TextUtils.isEmpty(uid) && UserIdentityUtils.isLanLanAssistant(Long.parseLong(uid)) && !TextUtils.isEmpty(imageUrl)) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("openurl", Uri.encode(imageUrl));
                    AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_real_image_url", properties);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Opens the media viewer over every image and video in the chat, starting at this
            // message; see collectMediaList.
            previewMessageMedia(message, imageView);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onMessageProgress() {
            super.onMessageProgress();
            // While the message is uploading, the image is hidden behind a percentage label with a
            // spinner on top. The spinner is stored as the label's top compound drawable, so a
            // rebind reuses it instead of creating another.
            int progress = isSelf ? message.getProgress() : FULL_PROGRESS;
            Drawable[] progressDrawable = progressText.getCompoundDrawables();
            ProgressDrawable loadingDrawable = (progressDrawable[1] != null && progressDrawable[1] instanceof ProgressDrawable) ?
                    (ProgressDrawable) progressDrawable[1] : null;

            // Shows upload state only when progress is below FULL_PROGRESS, is not -1 (the value
            // onSendFailed sets), and hasSend is neither 2 nor 5; in every other case the label
            // and spinner are removed.
            if (progress != FULL_PROGRESS && message.getHasSend() != 2 && progress != -1 && message.getHasSend() != 5) {
                imageWidget.setVisibility(View.INVISIBLE);

                if (loadingDrawable == null) {
                    loadingDrawable = new ProgressDrawable();
                    loadingDrawable.setBounds(0, 0, PROGRESS_SIZE, PROGRESS_SIZE);
                    progressText.setCompoundDrawables(null, loadingDrawable, null, null);
                    loadingDrawable.start();
                }

                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progress + "%");
            } else {
                if (loadingDrawable != null)
                    loadingDrawable.stop();

                progressText.setCompoundDrawables(null, null, null, null);
                progressText.setVisibility(View.GONE);
            }
        }

        @Override
        public List<AbstractChattingActivity.ChattingMenuItem> getMenus() {
            List<AbstractChattingActivity.ChattingMenuItem> menuItems = super.getMenus();

            // Inserted at index 0 so "save to emotion" appears before the base menu items, and
            // only for remote pictures that pass isSmallRemoteImage.
            if (isSmallRemoteImage(message))
                menuItems.add(0, new AbstractChattingActivity.ChattingMenuItem(
                        activity.getString(R.string.save_to_emotion), MENU_SAVE_EMOTION, menuClickListener));
            return menuItems;
        }

        @Override
        public void onMenuItemClicked(int menuID) {
            super.onMenuItemClicked(menuID);

            switch (menuID) {
                case MENU_SAVE:
                    saveMessageMedia(message);
                    break;
                case MENU_SAVE_EMOTION: {
                    RBImgMsgBody imgMsgBody = (RBImgMsgBody) message.getMessageBody();

                    if (imgMsgBody != null) {
                        // Saves the remote picture as a custom emotion with kind "p"; GIFs use
                        // "g". Nothing is saved when the message has no image body.
                        activity.saveToCustomEmotion(message.getContent(), "p",
                                imgMsgBody.getWidth(), imgMsgBody.getHeight(), message.getPreviewUrl(), imgMsgBody.getFileSize(),
                                activity.getString(R.string.emotion));
                    }

                    break;
                }
            }
        }
    }

    private class GifMessageHolder extends MessageViewHolder {
        SimpleDraweeView gifView;
        TextView progressText;
        /**
         * Remote GIF URL currently loaded, or null in preview mode; the "save to emotion" fallback
         * reads the cache file and size query parameters from it.
         */
        public String loadedGifUrl;

        GifMessageHolder(View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.chat_pic_drawee_view);
            progressText = itemView.findViewById(R.id.chat_item_sending_percent);
        }

        @Override
        protected void onContentClick() {
            // Previews only this one GIF (position 0) instead of collecting every image and video
            // in the chat.
            previewMediaOf(message, gifView, true);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onMessageProgress() {
            super.onMessageProgress();
            int progress = isSelf ? message.getProgress() : FULL_PROGRESS;
            Drawable[] progressDrawable = progressText.getCompoundDrawables();
            ProgressDrawable loadingDrawable = (progressDrawable[1] != null && progressDrawable[1] instanceof ProgressDrawable) ?
                    (ProgressDrawable) progressDrawable[1] : null;

            if (progress != FULL_PROGRESS && message.getHasSend() != 2 && progress != -1 && message.getHasSend() != 5) {
                imageWidget.setVisibility(View.INVISIBLE);

                if (loadingDrawable == null) {
                    loadingDrawable = new ProgressDrawable();
                    loadingDrawable.setBounds(0, 0, PROGRESS_SIZE, PROGRESS_SIZE);
                    progressText.setCompoundDrawables(null, loadingDrawable, null, null);
                    loadingDrawable.start();
                }

                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progress + "%");
            } else {
                if (loadingDrawable != null)
                    loadingDrawable.stop();

                progressText.setCompoundDrawables(null, null, null, null);
                progressText.setVisibility(View.GONE);
            }
        }

        @Override
        public List<AbstractChattingActivity.ChattingMenuItem> getMenus() {
            List<AbstractChattingActivity.ChattingMenuItem> menuItems = super.getMenus();
            RBImgMsgBody imgMsgBody = (RBImgMsgBody) message.getMessageBody();
            File file;
            String url = message.getContent();

            // Local GIFs get no extra items. Remote ones get "save to emotion" when the body's
            // file size, or, without a body, the Fresco cache file, is under MAX_FILE_BYTES.
            if (url == null || !url.startsWith("http"))
                return menuItems;
            else if (imgMsgBody != null) {
                if (imgMsgBody.getFileSize() < MAX_FILE_BYTES) {
                    menuItems.add(0, new AbstractChattingActivity.ChattingMenuItem(
                            activity.getString(R.string.save_to_emotion), MENU_SAVE_EMOTION, menuClickListener));
                }
            } else {
                file = FrescoUtils.getImageFileCache(url);

                if (file != null && file.length() < MAX_FILE_BYTES) {
                    menuItems.add(0, new AbstractChattingActivity.ChattingMenuItem(
                            activity.getString(R.string.save_to_emotion), MENU_SAVE_EMOTION, menuClickListener));
                }
            }

            return menuItems;
        }

        @Override
        public void onMenuItemClicked(int menuID) {
            super.onMenuItemClicked(menuID);

            switch (menuID) {
                case MENU_SAVE: {
                    String filename = AbstractChattingActivity.GIF_CACHE_DIR + System.currentTimeMillis();
                    // Copies the GIF out of Fresco's main file cache when it is there, avoiding a
                    // download; a null result falls back to saveMessageMedia, which downloads the
                    // original.
                    String copiedFile = FrescoUtils.saveImageFromMainFileCache(message.getContent(), filename);

                    if (copiedFile != null) {
                        BottomLoadingDialog dialog;

                        dialog = new BottomLoadingDialog.Builder(activity).Build();
                        dialog.show();
                        FileUtils.saveMediaToSystemGallery(new File(copiedFile), "image/gif");
                        dialog.setText(R.string.saved_gallery);
                        dialog.setProgressVisible(false);
                        dialog.dismiss(1500);
                    } else {
                        saveMessageMedia(message);
                    }

                    break;
                }
                case MENU_SAVE_EMOTION:
                    RBImgMsgBody imgMsgBody = (RBImgMsgBody) message.getMessageBody();
                    File file;

                    if (imgMsgBody != null) {
                        activity.saveToCustomEmotion(message.getContent(), "g",
                                imgMsgBody.getWidth(), imgMsgBody.getHeight(), message.getPreviewUrl(), imgMsgBody.getFileSize(),
                                RBMessage.getGifName(message));
                    } else {
                        // Without a message body, the size comes from the cached file and the
                        // dimensions from the URL's width and height query parameters, with
                        // DEFAULT_IMAGE_SIZE when either is missing or not a number.
                        file = FrescoUtils.getImageFileCache(loadedGifUrl);
                        Uri fileUri = Uri.parse(loadedGifUrl);

                        if (file != null && file.length() < MAX_FILE_BYTES) {
                            int w;
                            int h;
                            try {
                                w = Integer.valueOf(fileUri.getQueryParameter("width"));
                            } catch (Exception e) {
                                w = DEFAULT_IMAGE_SIZE;
                            }
                            try {
                                h = Integer.valueOf(fileUri.getQueryParameter("height"));
                            } catch (Exception e) {
                                h = DEFAULT_IMAGE_SIZE;
                            }
                            activity.saveToCustomEmotion(message.getContent(), "g", w, h, message.getPreviewUrl(),
                                    (int) file.length(), RBMessage.getGifName(message));
                        }
                    }

                    break;
            }
        }
    }

    private class AudioMessageHolder extends MessageViewHolder {
        LottieAnimationView audioAnimation;
        View audioContainer;

        AudioMessageHolder(View itemView) {
            super(itemView);

            audioContainer = itemView.findViewById(R.id.chat_item_audio_container);
            audioAnimation = itemView.findViewById(R.id.chat_item_audio);
            // Loops the sound animation from the start; playback callbacks pause it and rewind it
            // to progress 0.
            audioAnimation.setAnimation("sound.json");
            audioAnimation.setRepeatMode(ValueAnimator.RESTART);
            audioAnimation.setRepeatCount(ValueAnimator.INFINITE);
            // The side text widget shows the clip duration, e.g. 12", set in bindAudioMessage.
            textWidget.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onContentClick() {
            playAudio(this);
        }

        /**
         * Audio messages are excluded from forwarding, so the menu has no "forward" item and
         * select mode shows their selector as INVISIBLE.
         */
        @Override
        public boolean isForwardable() {
            return false;
        }

        @Override
        public boolean needBackGround() {
            return true;
        }
    }

    private class TextMessageHolder extends MessageViewHolder {
        CustomEmotionTextView contentText;
        /**
         * Time of the first tap of a possible double tap; 0 or -1 means no pending tap.
         */
        private long lastTapTime;

        TextMessageHolder(View itemView) {
            super(itemView);

            contentText = itemView.findViewById(R.id.cctm_text);
            contentText.setEmotionSize(CustomEmotionTextView.LARGE_EMOTION_SIZE);
            // The text view consumes its own clicks, so it repeats the select-mode check that
            // MessageViewHolder.onClick does for the content container.
            contentText.setOnClickListener(v -> {
                if (selectMode)
                    toggleSelectState();
                else
                    onContentClick();
            });
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setOnLongClickListener(view -> {
                // Marks the view so the URL span's click that follows the long press is swallowed
                // in AutoLinkSpan.onClick.
                contentText.setTag(R.id.cctm_text, Boolean.TRUE);
                return showPopupMenu();
            });
        }

        // A double tap opens the text preview
        @Override
        protected void onContentClick() {
            // Example with a 300 ms double-tap timeout: taps at 1000 and 1200 open the preview and
            // reset to -1, so a third tap begins a new pair; taps at 1000 and 1500 just move the
            // pending tap to 1500.
            if (lastTapTime > 0) {
                long tapTime = System.currentTimeMillis();

                if (tapTime - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                    openTextPreview();
                    lastTapTime = -1;
                } else {
                    lastTapTime = tapTime;
                }
            } else {
                lastTapTime = System.currentTimeMillis();
            }
        }

        private void openTextPreview() {
            RBActivityLauncherUtils.enterChatTextPreviewActivity(activity, contentText.getText().toString());
        }

        @Override
        public List<AbstractChattingActivity.ChattingMenuItem> getMenus() {
            List<AbstractChattingActivity.ChattingMenuItem> items = super.getMenus();
            // "Copy" goes first; the rest of the menu comes from the base getMenus.
            items.add(0, new AbstractChattingActivity.ChattingMenuItem(
                    activity.getString(R.string.copy), MENU_COPY, menuClickListener));

            return items;
        }

        @Override
        public void onMenuItemClicked(int menuID) {
            super.onMenuItemClicked(menuID);

            switch (menuID) {
                case MENU_COPY: {
                    ClipboardManager cm;

                    cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    if (cm != null) {
                        // Copies the raw message content, not the span-decorated text shown in the
                        // view.
                        ClipData clipData = ClipData.newPlainText(null, message.getContent());

                        cm.setPrimaryClip(clipData);
                        ToastUtils.show(activity.getApplicationContext(),
                                activity.getString(R.string.copy_success), Toast.LENGTH_SHORT);
                    }

                    break;
                }
            }
        }

        @Override
        public boolean needBackGround() {
            return true;
        }
    }

    private class VideoMessageHolder extends MessageViewHolder {
        SimpleDraweeView coverView;
        TextView sizeText;
        TextView durationText;
        View playIcon;
        TextView progressText;
        /**
         * Cover URL last loaded; bindVideoMessage reloads the cover only when the body's cover
         * differs.
         */
        public String loadedCoverUrl;

        VideoMessageHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.chat_item_video_view);
            playIcon = itemView.findViewById(R.id.chat_item_video_play);
            sizeText = itemView.findViewById(R.id.chat_item_video_size);
            durationText = itemView.findViewById(R.id.chat_item_video_duration);
            progressText = itemView.findViewById(R.id.chat_item_sending_percent);
        }

        @Override
        protected void onContentClick() {
            previewMessageMedia(message, coverView);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onMessageProgress() {
            super.onMessageProgress();
            int progress = isSelf ? message.getProgress() : FULL_PROGRESS;
            Drawable[] progressDrawable = progressText.getCompoundDrawables();
            ProgressDrawable loadingDrawable = (progressDrawable[1] != null && progressDrawable[1] instanceof ProgressDrawable) ?
                    (ProgressDrawable) progressDrawable[1] : null;

            // Same upload rule as ImageMessageHolder; the play icon is hidden while the percentage
            // shows and restored afterwards.
            if (progress != FULL_PROGRESS && message.getHasSend() != 2 && progress != -1 && message.getHasSend() != 5) {
                imageWidget.setVisibility(View.INVISIBLE);
                playIcon.setVisibility(View.GONE);

                if (loadingDrawable == null) {
                    loadingDrawable = new ProgressDrawable();
                    loadingDrawable.setBounds(0, 0, PROGRESS_SIZE, PROGRESS_SIZE);
                    progressText.setCompoundDrawables(null, loadingDrawable, null, null);
                    loadingDrawable.start();
                }

                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progress + "%");
            } else {
                if (loadingDrawable != null)
                    loadingDrawable.stop();

                progressText.setCompoundDrawables(null, null, null, null);
                progressText.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onMenuItemClicked(int menuID) {
            super.onMenuItemClicked(menuID);

            switch (menuID) {
                case MENU_SAVE:
                    saveMessageMedia(message);
                    break;
            }
        }
    }

    private class UserShareHolder extends MessageViewHolder {
        final View rootView;
        public final SimpleDraweeView avatarView;
        public final TextView nameText;

        UserShareHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.ll_custom_user_share);
            avatarView = itemView.findViewById(R.id.iv_chat_custom_user_share_avatar);
            nameText = itemView.findViewById(R.id.iv_chat_custom_user_share_name);

            // The uid comes from the message extras at click time, so it always matches the
            // currently bound message.
            rootView.setOnClickListener(v -> {
                String uid = message.getCustomExtinfo("uid");

                if (selectMode) {
                    toggleSelectState();
                } else {
                    openUserHome(uid, "");
                }
            });
            // Returning false in select mode lets the long press go unhandled instead of opening
            // the menu.
            rootView.setOnLongClickListener(v -> {
                if (selectMode)
                    return false;
                else {
                    showPopupMenu();
                    return true;
                }
            });
        }
    }

    class PostShareHolder extends MessageViewHolder {
        /** The adapter that holds the post scores, for the score callbacks. */
        final ChattingAdapter adapter = ChattingAdapter.this;
        String senderId;
        private String postDesc;
        String postId;
        private String reasonText;

        /**
         * Toggles the viewer's score on the post: it removes the score if isScoreSent says it is
         * already sent, otherwise adds it with reasonText. The current bean travels to the
         * callback inside a one-element array.
         */
        private View.OnClickListener scoreClickListener = view -> {
            ChattingPostScoreBean[] bean = {postScores.get(postId)};

            if (isScoreSent(bean[0])) {
                RainbowDataRouter.removeChattingPostScore(postId, new PostScoreRollbackTCallback(this, bean));
            } else {
                RainbowDataRouter.addChattingPostScore(postId, reasonText, new PostScoreIncrementTCallback(this, bean));
            }
        };

        final View rootView;
        public final SimpleDraweeView thumbnailView;
        private final ImageView indicatorView;
        public final TextView descText;
        final ViewGroup authorGroup;
        final SimpleDraweeView authorAvatar;
        final TextView authorName;

        PostShareHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.ll_custom_post_share);
            thumbnailView = itemView.findViewById(R.id.iv_chat_custom_post_share_thumbnail);
            indicatorView = itemView.findViewById(R.id.iv_chat_custom_post_indicator);
            descText = itemView.findViewById(R.id.tv_chat_custom_post_share_desc);
            authorGroup = itemView.findViewById(R.id.ll_chat_custom_post_share_author_group);
            authorAvatar = itemView.findViewById(R.id.ll_chat_custom_post_share_author_avatar);
            authorName = itemView.findViewById(R.id.ll_chat_custom_post_share_author_name);

            rootView.setOnClickListener(v -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    // postId must be a decimal number; Long.parseLong throws on an empty or
                    // non-numeric id.
                    RBActivityLauncherUtils.enterPostDetailActivity(itemView.getContext(), Long.parseLong(postId), 0, false);
                    activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                }
            });
            rootView.setOnLongClickListener(view -> showPopupMenu());
            descText.setOnClickListener(view -> {
                if (selectMode) {
                    toggleSelectState();

                    return;
                }

                // Descriptions that parse into exactly three parts link to a profile ("u") or a
                // mystery man page ("f"); any other description opens the post detail.
                String[] images = UrlUtils.parseImpressionUrl(postDesc);

                if (images != null && images.length == 3) {
                    if ("u".equals(images[0])) {// 跳转用户home页面
                        openUserHome(images[1], "");
                    } else if ("f".equals(images[0])) {// 跳转神秘人详情页
                        RBActivityLauncherUtils.enterMysteryManActivity(itemView.getContext(), images[1]);
                        activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                    }

                    return;
                }

                RBActivityLauncherUtils.enterPostDetailActivity(itemView.getContext(), Long.parseLong(postId), 0);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            });
            authorGroup.setOnClickListener(view -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    if (!TextUtils.isEmpty(senderId)) {
                        openUserHome(senderId, "");
                    }
                }
            });
            authorGroup.setOnLongClickListener(view -> showPopupMenu());
            descText.setOnLongClickListener(view -> showPopupMenu());
        }

        /**
         * Rebuilds the side widget as a score button. Own messages place the count, then the icon
         * with a right margin; others place the icon with a left margin, then the count, mirroring
         * the layout in bindCommonLayout. A missing bean shows "0".
         */
        final void bindScoreButton() {
            boolean isScoreSent;
            ChattingPostScoreBean bean = postScores.get(postId);
            isScoreSent = isScoreSent(bean);

            imageWidget.setImageResource(isScoreSent ? R.drawable.icon_main_feed_like_green : R.drawable.icon_main_feed_like);
            imageWidget.setVisibility(View.VISIBLE);
            weightContainer.removeAllViews();

            if (isSelf) {
                weightContainer.addView(textWidget);
                weightContainer.addView(imageWidget);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageWidget.getLayoutParams();
                params.rightMargin = WEIGHT_MARGIN;
                params.leftMargin = 0;
                params = (LinearLayout.LayoutParams) textWidget.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            } else {
                weightContainer.addView(imageWidget);
                weightContainer.addView(textWidget);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageWidget.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = WEIGHT_MARGIN;
                params = (LinearLayout.LayoutParams) textWidget.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            }

            textWidget.setVisibility(View.VISIBLE);
            textWidget.setText(bean != null ? String.valueOf(bean.getTotalScore()) : "0");
        }

        /**
         * Only in the conversation whose id equals POST_SCORE_CONVERSATION_ID, only once the
         * message is no longer sending, and only with a post id. It wires the score clicks,
         * fetches the score, caches or drops it, and rebinds the button.
         */
        void loadPostScore() {
            int progress = isSelf ? message.getProgress() : FULL_PROGRESS;

            if (POST_SCORE_CONVERSATION_ID.equals(activity.getConversationID())
                    && (progress == FULL_PROGRESS || message.getHasSend() != 1 && message.getHasSend() != 5)
                    && !TextUtils.isEmpty(postId)) {
                imageWidget.setOnClickListener(scoreClickListener);
                weightContainer.setOnClickListener(scoreClickListener);
                RainbowDataRouter.getChattingPostScore(postId, new RainbowDataRouter.LoadCallback<ChattingPostScoreBean>() {
                    @Override
                    public void onApiLoaded(String code, ChattingPostScoreBean result) {
                        if (result == null)
                            return;

                        // Only code "200" keeps the result; any other code removes the cached
                        // entry for that post id before the button is redrawn.
                        if ("200".equals(code))
                            postScores.put(String.valueOf(result.getPostId()), result);
                        else
                            postScores.remove(String.valueOf(result.getPostId()));

                        bindScoreButton();
                    }

                    @Override
                    public void onCacheLoaded(ChattingPostScoreBean result) {

                    }
                });
            }
        }

        /**
         * Also runs on every progress update, so the score button appears once an own share
         * finishes sending.
         */
        @Override
        public void onMessageProgress() {
            super.onMessageProgress();
            this.loadPostScore();
        }
    }

    /**
     * Shows a shared live feed with up to four post covers and carries the same score button logic
     * as PostShareHolder.
     */
    class LiveShareHolder extends MessageViewHolder {
        /** The adapter that holds the post scores, for the score callbacks. */
        final ChattingAdapter adapter = ChattingAdapter.this;
        String msgType;
        public String postId;
        public String senderId;
        public String reasonText;
        String aoiDesc;
        String liveId;

        /**
         * Same add/remove toggle as PostShareHolder, keyed by the live share's postId.
         */
        private View.OnClickListener scoreClickListener = view -> {
            ChattingPostScoreBean[] bean = {postScores.get(postId)};

            if (isScoreSent(bean[0])) {
                RainbowDataRouter.removeChattingPostScore(postId, new PostScoreRollbackCallback(this, bean));
            } else {
                RainbowDataRouter.addChattingPostScore(postId, reasonText, new PostScoreIncrementCallback(this, bean));
            }
        };

        final View rootView;
        ViewGroup postOneGroup;
        ViewGroup postTwoGroup;
        ViewGroup postThreeGroup;
        ViewGroup postFourGroup;
        SimpleDraweeView cover1;
        SimpleDraweeView cover2;
        SimpleDraweeView cover3;
        SimpleDraweeView cover4;
        ImageView indicator1;
        ImageView indicator2;
        ImageView indicator3;
        ImageView indicator4;
        ViewGroup bottomGroup;
        public final TextView titleText;
        final TextView interactsText;
        final ViewGroup authorGroup;
        final SimpleDraweeView authorAvatar;
        final TextView authorName;

        LiveShareHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.ll_custom_live_share);
            postOneGroup = itemView.findViewById(R.id.chat_custom_live_share_post_1);
            postTwoGroup = itemView.findViewById(R.id.chat_custom_live_share_post_2);
            postThreeGroup = itemView.findViewById(R.id.chat_custom_live_share_post_3);
            postFourGroup = itemView.findViewById(R.id.chat_custom_live_share_post_4);
            cover1 = postOneGroup.findViewById(R.id.ifp_drawee);
            cover2 = postTwoGroup.findViewById(R.id.ifp_drawee);
            cover3 = postThreeGroup.findViewById(R.id.ifp_drawee);
            cover4 = postFourGroup.findViewById(R.id.ifp_drawee);
            indicator1 = postOneGroup.findViewById(R.id.ifp_indicator);
            indicator2 = postTwoGroup.findViewById(R.id.ifp_indicator);
            indicator3 = postThreeGroup.findViewById(R.id.ifp_indicator);
            indicator4 = postFourGroup.findViewById(R.id.ifp_indicator);
            bottomGroup = itemView.findViewById(R.id.iv_chat_custom_live_share_thumbnail_bottom_group);
            titleText = itemView.findViewById(R.id.tv_chat_custom_live_share_title);
            interactsText = itemView.findViewById(R.id.tv_chat_custom_live_share_interacts);
            authorGroup = itemView.findViewById(R.id.ll_chat_custom_live_share_author_group);
            authorAvatar = itemView.findViewById(R.id.ll_chat_custom_live_share_author_avatar);
            authorName = itemView.findViewById(R.id.ll_chat_custom_live_share_author_name);

            // Tapping the card, title or interaction count opens the live feed outside select
            // mode.
            rootView.setOnClickListener(v -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    onContentClick();
                }
            });
            rootView.setOnLongClickListener(view -> showPopupMenu());
            titleText.setOnClickListener(view -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    onContentClick();
                }
            });
            interactsText.setOnClickListener(view -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    onContentClick();
                }
            });
            authorGroup.setOnClickListener(view -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    if (!TextUtils.isEmpty(senderId)) {
                        openUserHome(senderId, "");
                    }
                }
            });
            authorGroup.setOnLongClickListener(view -> {
                showPopupMenu();
                return true;
            });
            titleText.setOnLongClickListener(view -> {
                showPopupMenu();
                return true;
            });
        }

        /**
         * Same layout rules as PostShareHolder.bindScoreButton: own messages place the count
         * before the icon, others the icon before the count.
         */
        final void bindScoreButton() {
            boolean isScoreSent;
            ChattingPostScoreBean bean = postScores.get(postId);
            isScoreSent = isScoreSent(bean);

            imageWidget.setImageResource(isScoreSent ? R.drawable.icon_main_feed_like_green : R.drawable.icon_main_feed_like);
            imageWidget.setVisibility(View.VISIBLE);
            weightContainer.removeAllViews();

            if (isSelf) {
                weightContainer.addView(textWidget);
                weightContainer.addView(imageWidget);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageWidget.getLayoutParams();
                params.rightMargin = WEIGHT_MARGIN;
                params.leftMargin = 0;
                params = (LinearLayout.LayoutParams) textWidget.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            } else {
                weightContainer.addView(imageWidget);
                weightContainer.addView(textWidget);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageWidget.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = WEIGHT_MARGIN;
                params = (LinearLayout.LayoutParams) textWidget.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            }

            textWidget.setVisibility(View.VISIBLE);
            textWidget.setText(bean != null ? String.valueOf(bean.getTotalScore()) : "0");
        }

        @Override
        protected void onContentClick() {
            // senderId and liveId must both be numeric; Long.valueOf throws otherwise.
            RBActivityLauncherUtils.enterLiveFeedActivity(Long.valueOf(senderId).longValue(),
                    Long.valueOf(liveId).longValue(), aoiDesc, null);
            activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        }

        /**
         * Same gating as PostShareHolder.loadPostScore: the score conversation, a finished send
         * and a non-empty postId.
         */
        void loadPostScore() {
            int progress = isSelf ? message.getProgress() : FULL_PROGRESS;

            if (POST_SCORE_CONVERSATION_ID.equals(activity.getConversationID())
                    && (progress == FULL_PROGRESS || message.getHasSend() != 1 && message.getHasSend() != 5)
                    && !TextUtils.isEmpty(postId)) {
                imageWidget.setOnClickListener(scoreClickListener);
                weightContainer.setOnClickListener(scoreClickListener);
                RainbowDataRouter.getChattingPostScore(postId, new RainbowDataRouter.LoadCallback<ChattingPostScoreBean>() {
                    @Override
                    public void onApiLoaded(String code, ChattingPostScoreBean result) {
                        if (result == null)
                            return;

                        if ("200".equals(code))
                            postScores.put(String.valueOf(result.getPostId()), result);
                        else
                            postScores.remove(String.valueOf(result.getPostId()));

                        bindScoreButton();
                    }

                    @Override
                    public void onCacheLoaded(ChattingPostScoreBean result) {

                    }
                });
            }
        }

        @Override
        public void onMessageProgress() {
            super.onMessageProgress();
            this.loadPostScore();
        }
    }

    /**
     * Shows a place share; poiName decides whether a tap opens a POI feed or an AOI feed.
     */
    private class PoiShareHolder extends MessageViewHolder {
        String poiId;
        String poiName;
        String aoiId;
        String aoiName;
        String aoiCity;
        View aoiLayout;
        TextView nameText;
        TextView briefText;
        ViewGroup postGroup;
        ViewGroup rightPostGroup;
        ViewGroup postOneGroup;
        ViewGroup postTwoGroup;
        ViewGroup postThreeGroup;
        SimpleDraweeView cover1;
        ImageView postOneIndicator;
        SimpleDraweeView cover2;
        ImageView postTwoIndicator;
        SimpleDraweeView cover3;
        ImageView postThreeIndicator;
        View itemView2;

        PoiShareHolder(View itemView) {
            super(itemView);
            aoiLayout = itemView.findViewById(R.id.ll_custom_aoi_share);
            nameText = itemView.findViewById(R.id.iv_chat_custom_aoi_share_name);
            briefText = itemView.findViewById(R.id.iv_chat_custom_aoi_share_brief);
            postGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_group);
            rightPostGroup = itemView.findViewById(R.id.chat_custom_aoi_share_right_post_group);
            postOneGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_1);
            postTwoGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_2);
            postThreeGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_3);
            cover1 = postOneGroup.findViewById(R.id.ifp_drawee);
            postOneIndicator = postOneGroup.findViewById(R.id.ifp_indicator);
            cover2 = postTwoGroup.findViewById(R.id.ifp_drawee);
            postTwoIndicator = postTwoGroup.findViewById(R.id.ifp_indicator);
            cover3 = postThreeGroup.findViewById(R.id.ifp_drawee);
            postThreeIndicator = postThreeGroup.findViewById(R.id.ifp_indicator);

            itemView2 = itemView;

            // Clipping to a rounded outline needs API 21, so older devices show square cover
            // corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postGroup.setOutlineProvider(new RoundOutlineProvider(20.0F));
                postGroup.setClipToOutline(true);
            }

            aoiLayout.setOnLongClickListener(view -> showPopupMenu());
            aoiLayout.setOnClickListener(view -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    // An empty poiName means the share is a whole AOI; otherwise the POI feed
                    // opens with its parent AOI details.
                    if (TextUtils.isEmpty(poiName)) {
                        RBActivityLauncherUtils.enterAoiFeed(activity, aoiId, aoiName, aoiCity, false);
                    } else {
                        RBActivityLauncherUtils.enterPoiFeed(activity, aoiId, aoiName, aoiCity, poiId, poiName, false);
                    }
                }
            });
        }
    }

    /**
     * Holder for post collection shares; it reuses the AOI share layout and opens a topic feed by
     * aoiId.
     */
    private class AoiShareHolder extends MessageViewHolder {
        String aoiId;
        View aoiLayout;
        TextView nameText;
        TextView briefText;
        ViewGroup postGroup;
        ViewGroup rightPostGroup;
        ViewGroup postOneGroup;
        ViewGroup postTwoGroup;
        ViewGroup postThreeGroup;
        SimpleDraweeView postOneCover;
        ImageView postOneIndicator;
        SimpleDraweeView postTwoCover;
        ImageView postTwoIndicator;
        SimpleDraweeView postThreeCover;
        ImageView postThreeIndicator;
        View itemView2;

        AoiShareHolder(View itemView) {
            super(itemView);
            aoiLayout = itemView.findViewById(R.id.ll_custom_aoi_share);
            nameText = itemView.findViewById(R.id.iv_chat_custom_aoi_share_name);
            briefText = itemView.findViewById(R.id.iv_chat_custom_aoi_share_brief);
            postGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_group);
            rightPostGroup = itemView.findViewById(R.id.chat_custom_aoi_share_right_post_group);
            postOneGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_1);
            postTwoGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_2);
            postThreeGroup = itemView.findViewById(R.id.chat_custom_aoi_share_post_3);
            postOneCover = postOneGroup.findViewById(R.id.ifp_drawee);
            postOneIndicator = postOneGroup.findViewById(R.id.ifp_indicator);
            postTwoCover = postTwoGroup.findViewById(R.id.ifp_drawee);
            postTwoIndicator = postTwoGroup.findViewById(R.id.ifp_indicator);
            postThreeCover = postThreeGroup.findViewById(R.id.ifp_drawee);
            postThreeIndicator = postThreeGroup.findViewById(R.id.ifp_indicator);

            itemView2 = itemView;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postGroup.setOutlineProvider(new RoundOutlineProvider(20.0F));
                postGroup.setClipToOutline(true);
            }

            aoiLayout.setOnLongClickListener(view -> showPopupMenu());
            aoiLayout.setOnClickListener(view -> {
                if (selectMode) {
                    toggleSelectState();
                } else {
                    if (!TextUtils.isEmpty(aoiId)) {
                        RBActivityLauncherUtils.enterTopicFeed(activity, aoiId);
                    }
                }
            });
        }
    }

    private class AoiPartnerHolder extends MessageViewHolder {

        public String aoiName;
        public String uid;
        public String aoiId;

        public final View partnerLayout;
        public final SimpleDraweeView avatarView;
        public final TextView titleText;
        private final ImageView titleArrow;
        public final TextView contentText;
        private final TextView rankText;
        private final ImageView crownView;

        AoiPartnerHolder(View itemView) {
            super(itemView);
            partnerLayout = itemView.findViewById(R.id.ll_custom_aoi_partner);
            // The rounded outline here is applied without an API level check, unlike the POI and
            // AOI share holders.
            partnerLayout.setOutlineProvider(new RoundOutlineProvider(DisplayUtils.dp2px(12.0F)));
            partnerLayout.setClipToOutline(true);
            avatarView = itemView.findViewById(R.id.iap_avatar_1);
            avatarView.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(uid)) {
                    RBActivityLauncherUtils.enterUserHomeActivity(activity, uid);
                }
            });
            titleText = itemView.findViewById(R.id.ccapv_title);
            titleArrow = itemView.findViewById(R.id.ccapv_title_arrow);
            contentText = itemView.findViewById(R.id.ccapv_text_content);
            rankText = itemView.findViewById(R.id.iap_rank);
            crownView = itemView.findViewById(R.id.iap_crown_1);

            // The shared partner layout has name and score views that this card hides.
            itemView.findViewById(R.id.iap_name_1).setVisibility(View.GONE);
            itemView.findViewById(R.id.iap_rank_score_1).setVisibility(View.GONE);
            partnerLayout.setClickable(true);
            partnerLayout.setOnClickListener(view -> onContentClick());
            partnerLayout.setOnLongClickListener(view -> {
                if (selectMode) return false;
                showPopupMenu();
                return true;
            });
        }

        @Override
        protected void onContentClick() {
            if (selectMode) {
                toggleSelectState();
            } else if (!TextUtils.isEmpty(aoiId)) {
                RBActivityLauncherUtils.enterAoiFeed(activity, aoiId);
            }
        }

    }

    /**
     * Shows a web link card; taps open shareUrl in the web view activity.
     */
    private class UrlShareHolder extends MessageViewHolder {

        public String shareUrl;
        public final View urlLayout;
        public final SimpleDraweeView thumbnailView;
        public final TextView titleText;
        public final TextView describeText;

        UrlShareHolder(View itemView) {
            super(itemView);
            urlLayout = itemView.findViewById(R.id.ll_custom_url_share);
            urlLayout.setOutlineProvider(new RoundOutlineProvider(DisplayUtils.dp2px(12.0F)));
            urlLayout.setClipToOutline(true);
            thumbnailView = itemView.findViewById(R.id.chat_custom_url_share_thumbnail);
            titleText = itemView.findViewById(R.id.chat_custom_url_share_title);
            describeText = itemView.findViewById(R.id.chat_custom_url_share_describe);

            urlLayout.setClickable(true);
            urlLayout.setOnClickListener(view -> onContentClick());
            urlLayout.setOnLongClickListener(view -> {
                if (selectMode) return false;

                showPopupMenu();
                return true;
            });
        }

        @Override
        protected void onContentClick() {
            if (selectMode)
                toggleSelectState();
            else {
                // Opens the page before the tracking call, so a non-numeric author id, which is
                // caught and logged, cannot block navigation.
                openWebView(shareUrl);
                String uid = message.getAuthorUserId();
                try {
                    if (!TextUtils.isEmpty(uid) && UserIdentityUtils.isLanLanAssistant(Long.parseLong(uid))) {
                        Map<String, String> properties = new HashMap<>();
                        properties.put("openurl", Uri.encode(shareUrl));
                        AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_real_bubble_url", properties);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the story through enterPostDetailActivity with post id 0 and the parsed storyId.
     */
    private class StoryShareHolder extends MessageViewHolder {
        private long storyId;
        final View rootView;
        private SimpleDraweeView coverView;
        private TextView nameText;
        private TextView infoText;
        private TextView daysText;

        StoryShareHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.chat_share_story_root_view);
            coverView = itemView.findViewById(R.id.chat_share_story_cover);
            nameText = itemView.findViewById(R.id.chat_share_story_name);
            infoText = itemView.findViewById(R.id.chat_share_story_info);
            daysText = itemView.findViewById(R.id.chat_share_story_days);

            rootView.setOnClickListener(v -> {
                if (selectMode)
                    toggleSelectState();
                else
                    RBActivityLauncherUtils.enterPostDetailActivity(
                            itemView.getContext(), 0L, storyId);
            });
            rootView.setOnLongClickListener(v -> showPopupMenu());
        }
    }

    /**
     * Shows an assistant notice; tapping opens the profile of the user whose uId the message
     * carries.
     */
    private class AssistantHolder extends MessageViewHolder {
        public long authorId;
        private final SimpleDraweeView avatarView;
        private final TextView usernameText;
        private final TextView noticeText;

        AssistantHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_assistant_avatar);
            usernameText = itemView.findViewById(R.id.tv_assistant_username);
            noticeText = itemView.findViewById(R.id.tv_assistant_notice);
        }

        @Override
        protected void onContentClick() {
            openUserHome(String.valueOf(authorId), "");
        }

        @Override
        public boolean isForwardable() {
            return false;
        }
    }

    /**
     * Base holder for every row. It owns the common views (avatars, time header, selector, side
     * widgets), routes clicks and long presses by view id, builds the popup menu and shows send
     * progress. Subclasses override the content click, menu and progress hooks.
     */
    private abstract class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Menu ids are stored as view tags on menu entries; menuClickListener reads the tag back
         * and passes it to onMenuItemClicked.
         */
        static final int MENU_DELETE = 1;
        static final int MENU_RECALL = 2;
        static final int MENU_SAVE = 3;
        static final int MENU_COPY = 4;
        static final int MENU_SAVE_EMOTION = 5;
        static final int MENU_FORWARD = 6;
        static final int MENU_SELECT = 7;

        public int position;
        boolean isSelf;
        RBMessage message;

        /**
         * Runs the chosen action first, then hides the floating menu.
         */
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked((Integer) view.getTag());
                activity.hideChattingItemMenu();
            }
        };

        ViewGroup itemContainer;
        SimpleDraweeView leftAvatar;
        ViewGroup leftAvatarGroup;
        ViewGroup rightAvatarGroup;
        SimpleDraweeView rightAvatar;
        ImageView leftAvatarWidget;
        ImageView rightAvatarWidget;
        ImageView selectorView;
        TextView sendTimeView;
        View newMessageDivider;
        View bottomWidget;
        TextView bottomWidgetText;
        LinearLayout contentGroup;
        LinearLayout contentContainer;
        FrameLayout contentView;
        TextView userNameView;
        private final ViewGroup userNameGroup;
        private final SimpleDraweeView userNameWidget;
        ViewGroup weightContainer;
        ImageView imageWidget;
        TextView textWidget;

        /**
         * The holder itself is the click and long-click listener for the container, avatars, name,
         * content and selector; onClick and onLongClick dispatch on the view id.
         */
        MessageViewHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.chat_item);
            itemContainer.setOnClickListener(this);
            leftAvatar = itemView.findViewById(R.id.chat_item_avatar_left);
            leftAvatarGroup = itemView.findViewById(R.id.chat_item_avatar_left_group);
            rightAvatarGroup = itemView.findViewById(R.id.chat_item_avatar_right_group);
            rightAvatar = itemView.findViewById(R.id.chat_item_avatar_right);
            leftAvatarWidget = itemView.findViewById(R.id.chat_item_avatar_left_widget);
            rightAvatarWidget = itemView.findViewById(R.id.chat_item_avatar_right_widget);
            selectorView = itemView.findViewById(R.id.chat_item_selector);
            selectorView.setOnClickListener(this);
            sendTimeView = itemView.findViewById(R.id.chat_item_send_time);
            newMessageDivider = itemView.findViewById(R.id.chat_item_new_message_divider);
            bottomWidget = itemView.findViewById(R.id.chat_item_bottom_widget);
            bottomWidgetText = itemView.findViewById(R.id.chat_item_bottom_widget_text);
            contentGroup = itemView.findViewById(R.id.chat_item_content_group);
            contentContainer = itemView.findViewById(R.id.chat_item_content_container);
            contentView = itemView.findViewById(R.id.chat_item_content);

            userNameView = itemView.findViewById(R.id.chat_item_user_name);
            userNameGroup = itemView.findViewById(R.id.chat_item_user_name_group);
            userNameWidget = itemView.findViewById(R.id.chat_item_user_name_widget);
            weightContainer = itemView.findViewById(R.id.chat_item_weight_container);
            imageWidget = weightContainer.findViewById(R.id.chat_item_image_widget);
            textWidget = weightContainer.findViewById(R.id.chat_item_text_weight);

            contentView.setClickable(true);
            contentView.setOnClickListener(this);
            contentView.setLongClickable(true);
            contentView.setOnLongClickListener(this);
            rightAvatar.setOnClickListener(this);
            leftAvatar.setOnClickListener(this);
            userNameView.setOnClickListener(this);
            rightAvatar.setOnLongClickListener(this);
            leftAvatar.setOnLongClickListener(this);
            userNameView.setOnLongClickListener(this);
        }

        /**
         * Deletion happens only after the user confirms in the dialog.
         */
        private void showDeleteConfirm() {
            new CommonAlertDialog.Builder(activity)
                    .setMessage(R.string.delete_chatting_message_confirm)
                    .setPositiveButton(R.string.sure, view -> deleteMessage())
                    .build()
                    .show();
        }

        /**
         * The activity removes the message first; the local list then drops the same object and
         * every row is rebound.
         */
        private void deleteMessage() {
            activity.deleteMessage(message);
            messages.remove(message);
            notifyDataSetChanged();
        }

        /**
         * In group chats the author id is used as is. In one-to-one chats a missing author id
         * falls back to the user's own uid or the chat target. The recent conversation text from
         * the activity goes along with it.
         */
        private void openSenderProfile() {
            if (activity.isTribeChat())
                openUserHome(message.getAuthorUserId(), activity.getRecentMessages(message));
            else {
                String targetId = message.getAuthorUserId();

                if (TextUtils.isEmpty(targetId)) {
                    if (isSelf)
                        targetId = UserManager.getInstance().getUid();
                    else
                        targetId = activity.getTargetId();
                }

                openUserHome(targetId, activity.getRecentMessages(message));
            }
        }

        /**
         * The selector shows selected only when the message can be forwarded and
         * toggleMessageSelection actually selected it.
         */
        void toggleSelectState() {
            if (isForwardable() && toggleMessageSelection(message))
                selectorView.setSelected(true);
            else
                selectorView.setSelected(false);
        }

        /**
         * No menu in select mode or on system rows; otherwise it returns true, which consumes the
         * long press.
         */
        boolean showPopupMenu() {
            if (selectMode)
                return false;

            if (isSystemMessage())
                return false;

            List<AbstractChattingActivity.ChattingMenuItem> menuItems = getMenus();
            int[] location = new int[2];
            contentView.getLocationInWindow(location);
            // Self rows open the menu MENU_OFFSET left of the bubble, other rows MENU_OFFSET right
            // of its right edge; e.g. a bubble at x = 300 with width 200 and a 20 px offset gives
            // 280 or 520. The y value is shifted by the top bar and status bar heights.
            activity.showChattingItemMenu(location[0] + (isSelf ? -MENU_OFFSET : contentView.getWidth() + MENU_OFFSET),
                    location[1] - activity.getTopBar().getHeight() + DisplayUtils.getStatusBarHeight(), menuItems);

            return true;
        }

        /**
         * Only holders whose needBackGround() returns true get the left or right bubble drawable;
         * the others keep their own layout backgrounds.
         */
        void applyBubbleBackground(boolean self) {
            if (contentView != null && needBackGround()) {
                contentView.setBackground(contentView.getContext().getResources().getDrawable(self ?
                        R.drawable.talk_pop_right_bg : R.drawable.talk_pop_left_bg));
            }
        }

        /**
         * Order: forward (if forwardable), recall (own messages younger than ONE_DAY_MS), select
         * more, delete. Subclasses insert their items at index 0 of this list.
         */
        public List<AbstractChattingActivity.ChattingMenuItem> getMenus() {
            ArrayList<AbstractChattingActivity.ChattingMenuItem> menuItems = new ArrayList<>();

            if (isForwardable())
                menuItems.add(new AbstractChattingActivity.ChattingMenuItem(
                        activity.getString(R.string.chat_menu_forward), MENU_FORWARD, menuClickListener));

            if (isSelf && System.currentTimeMillis() - message.getTime() <= ONE_DAY_MS) {
                menuItems.add(new AbstractChattingActivity.ChattingMenuItem(
                        activity.getString(R.string.chat_menu_recall), MENU_RECALL, menuClickListener));
            }

            menuItems.add(new AbstractChattingActivity.ChattingMenuItem(
                    activity.getString(R.string.chat_menu_select_more), MENU_SELECT, menuClickListener));
            menuItems.add(new AbstractChattingActivity.ChattingMenuItem(
                    activity.getString(R.string.chat_menu_delete), MENU_DELETE, menuClickListener));

            return menuItems;
        }

        // Messages still being sent (or failed) cannot be forwarded
        public boolean isForwardable() {
            // Forwardable once the message is fully sent or hasSend is neither 1 nor 5; system
            // rows never are.
            int progress = isSelf ? message.getProgress() : FULL_PROGRESS;

            return (progress == FULL_PROGRESS || (message.getHasSend() != 1 && message.getHasSend() != 5))
                    && !isSystemMessage();
        }

        /**
         * A tap on the row background outside select mode only hides an open menu; content taps
         * run onContentClick and then hide the menu as well.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.chat_item:
                    if (selectMode)
                        toggleSelectState();
                    else
                        activity.hideChattingItemMenu();
                    break;
                case R.id.chat_item_avatar_left:
                case R.id.chat_item_avatar_right:
                case R.id.chat_item_user_name:
                    if (selectMode)
                        toggleSelectState();
                    else
                        openSenderProfile();
                    break;
                case R.id.chat_item_content:
                    if (selectMode) {
                        toggleSelectState();
                        break;
                    }

                    onContentClick();
                    activity.hideChattingItemMenu();
                    break;
                case R.id.chat_item_selector:
                    toggleSelectState();
                    break;
            }
        }

        /**
         * Returns false in select mode so no menu or user action appears; avatar and name long
         * presses go to the activity.
         */
        @Override
        public boolean onLongClick(View view) {
            if (selectMode)
                return false;

            switch (view.getId()) {
                case R.id.chat_item_avatar_left:
                case R.id.chat_item_avatar_right:
                case R.id.chat_item_user_name:
                    return activity.onUserInfoLongClicked(message);
                case R.id.chat_item_content:
                    return showPopupMenu();
            }

            return false;
        }

        public void onMenuItemClicked(int menuID) {
            switch (menuID) {
                case MENU_DELETE:
                    showDeleteConfirm();
                    break;
                case MENU_RECALL:
                    activity.withdrawMessage(message);
                    break;
                case MENU_FORWARD: {
                    ArrayList<RBMessage> forwardMessages;

                    forwardMessages = new ArrayList<>();
                    forwardMessages.add(message);
                    activity.forwardMessages(forwardMessages);
                    break;
                }
                // Enters select mode with this message already selected, if it can be forwarded.
                case MENU_SELECT: {
                    if (isForwardable())
                        toggleMessageSelection(message);

                    setSelectMode(true);
                    break;
                }
            }
        }

        /**
         * Uses the side imageWidget as the send indicator. While an own message is sending
         * (hasSend 1 or 5 below full progress) it shows a spinner, or the failed icon when
         * progress is -1 or hasSend is 5. Otherwise the widget is cleared and made INVISIBLE.
         */
        public void onMessageProgress() {
            Drawable d = imageWidget.getDrawable();
            ProgressDrawable loadingDrawable = (d instanceof ProgressDrawable) ? (ProgressDrawable) d : null;

            ViewGroup.LayoutParams layoutParams = imageWidget.getLayoutParams();
            layoutParams.width = PROGRESS_SIZE;
            layoutParams.height = PROGRESS_SIZE;
            imageWidget.setLayoutParams(layoutParams);
            int progress = isSelf ? message.getProgress() : FULL_PROGRESS;

            // Incoming messages always count as FULL_PROGRESS, so this branch runs only for the
            // user's own messages.
            if (progress != FULL_PROGRESS && (message.getHasSend() == 1 || message.getHasSend() == 5)) {
                imageWidget.setVisibility(View.VISIBLE);

                if (progress != -1 && message.getHasSend() != 5) {
                    // The spinner is created once and kept as the widget drawable, so repeated
                    // progress updates do not restart it.
                    if (loadingDrawable == null) {
                        loadingDrawable = new ProgressDrawable();
                        imageWidget.setImageDrawable(loadingDrawable);
                        loadingDrawable.start();
                    }
                } else {
                    if (loadingDrawable != null)
                        loadingDrawable.stop();

                    imageWidget.setImageResource(R.drawable.sending_failed);
                    imageWidget.setOnClickListener(view ->
                            new CommonAlertDialog.Builder(activity)
                                    .setMessage(R.string.resend_confirm)
                                    .setPositiveButton(R.string.sure, view1 -> {
                                        // The message is reset to sending with progress 0 and
                                        // redrawn before the activity retries, so the spinner
                                        // replaces the failed icon at once.
                                        message.setHasSend(1);
                                        message.setProgress(0);
                                        onMessageProgress();
                                        activity.retryMessage(message);
                                    }).build().show());
                }

                return;
            }

            // Clearing the click listener keeps a sent message from offering the resend dialog
            // left over from a recycled failed row.
            imageWidget.setOnClickListener(null);

            if (loadingDrawable != null) {
                loadingDrawable.stop();
            }

            imageWidget.setVisibility(View.INVISIBLE);
        }

        protected void onContentClick() {
        }

        public boolean isSystemMessage() {
            return false;
        }

        public boolean needBackGround() {
            return false;
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter until
     * refreshList.
     */
    ChattingAdapter(AbstractChattingActivity activity, List<RBMessage> messages, RecyclerView recyclerView,
                    RBMsgManager contactManager, boolean showNickname) {
        this.activity = activity;
        this.showNickname = showNickname;
        this.messages.addAll(messages);
        inflater = LayoutInflater.from(this.activity);
        audioPlayer = new AudioPlayer(this.activity);
        this.recyclerView = recyclerView;
        this.contactManager = contactManager;
        // May still be 0 at this point; isSelfMessage retries the lookup on each call while it is.
        imPaaSId = UserManager.getInstance().getImPaaSId();
        currentUid = String.valueOf(UserManager.getInstance().getUid());
    }

    /**
     * When a reload returns the same list (same size, same first and last msgId), history is
     * treated as exhausted: the activity's load-more is finished and the loading row disappears. A
     * null list empties the adapter.
     */
    public void refreshList(List<RBMessage> messages) {
        if (!this.noMoreData && this.isSameMessageList(messages)) {
            activity.setLoadMoreFinished(true);
            this.noMoreData = true;
        }

        this.messages.clear();

        if (messages != null) {
            this.messages.addAll(messages);
        }

        notifyDataSetChanged();
    }

    /**
     * Compares only size and the msgIds at both ends. Two empty lists count as the same.
     */
    private boolean isSameMessageList(List<RBMessage> updatedMessages) {
        if (updatedMessages == null) return false;
        if (messages.size() != updatedMessages.size()) return false;

        if (messages.size() > 0) {
            final int lastIndex = messages.size() - 1;

            return messages.get(0).getMsgId() == updatedMessages.get(0).getMsgId() &&
                    messages.get(lastIndex).getMsgId() == updatedMessages.get(lastIndex).getMsgId();
        }

        return true;
    }

    public void onResume() {}
    public void onDestroy() {}

    /**
     * Pauses rather than stops, and only when something is playing.
     */
    public void onPause() {
        if (audioPlayer.isPlaying())
            audioPlayer.pause();
    }

    void setNewMessageIndex(int newMessageIndex) {
        this.newMessageIndex = newMessageIndex;
    }

    /**
     * Leaving select mode clears the selected flag on every message before rebinding, and the
     * activity is told about the new mode.
     */
    void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;

        if (!selectMode)
            for (RBMessage message : messages)
                message.setSelected(false);

        notifyDataSetChanged();
        activity.onSelectedModeChanged(this.selectMode);
    }

    void markNoMoreData() {
        this.noMoreData = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the loading indicator shown after the oldest message.
        return messages.size() + (noMoreData ? 0 : 1);
    }

    @Override
    public int getItemViewType(int i) {
        // Any index at or past the message count is the loading row.
        if (i >= messages.size()) return LOADING_VIEW_TYPE;

        return getMessageType(getMessageAt(i));
    }

    /**
     * Link span for chat text: it draws links in the link color without underline, and a tap opens
     * the URL in the in-app web view. It records a tracking click when the sender id parses as a
     * number and isLanLanAssistant accepts it.
     */
    public class AutoLinkSpan extends URLSpan {
        private final String url;
        private String senderId;

        AutoLinkSpan(String url, String senderId) {
            super(url);
            this.url = url;
            this.senderId = senderId;
        }

        @Override
        public void onClick(View view) {
            // A long press on the text has just shown the menu; swallow this click
            if (view.getTag(R.id.cctm_text) != null) {
                view.setTag(R.id.cctm_text, null);
                return;
            }
            // This one URL opens the feedback screen instead of the web view.
            if ("rnb://feedback".equals(url)) {
                SettingActivity.openFeedbackActivity();
                return;
            }
            openWebView(url);
            try {
                if (!TextUtils.isEmpty(senderId) && UserIdentityUtils.isLanLanAssistant(Long.parseLong(senderId))) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("openurl", Uri.encode(url));
                    AnalyticsTracker.onUTPageClick("Page_LANMessageChat", "chat_real_bubble_url", properties);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            textPaint.setColor(ContextCompat.getColor(activity, R.color.chatting_links_text_color));
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Opens the in-app web view through its ARouter path, with the slide-in transition used for
     * other navigations.
     */
    private void openWebView(String url) {
        ARouter.getInstance().build("/rainbow/activity/webview")
                .withString("web_view_url", url)
                .navigation(activity);
        activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    /**
     * Returns null without an actor or group name. When the current user is the actor the text
     * stays plain; otherwise the actor name becomes a green, tappable link to their profile.
     */
    private CharSequence buildModifyGroupNameText(TribeEventBean event) {
        if (event == null || event.getFromUser() == null || event.getGroupName() == null) {
            return null;
        }

        String text = activity.getString(R.string.tribe_change_name_message);
        final String fromUserName = event.getFromUser().getName();

        if (UserManager.getInstance().getUid().equals(String.valueOf(event.getFromUser().getUid()))) {
            return String.format(text, fromUserName, event.getGroupName());
        }

        text = String.format(text, fromUserName, event.getGroupName());
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openUserHome(String.valueOf(event.getFromUser().getUid()), "");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(ContextCompat.getColor(activity, R.color.common_text_color_green));
                ds.setUnderlineText(false);
            }
        };
        SpannableString creatorSpan = new SpannableString(text);

        // The span covers characters 0 to the actor name's length, so the format string must start
        // with the actor name.
        creatorSpan.setSpan(span, 0, fromUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return creatorSpan;
    }

    /**
     * Text is the actor name, the "created" message and, when the event's ext info is non-empty, a
     * second line holding it.
     */
    private CharSequence buildCreateGroupText(TribeEventBean event) {
        if (event == null || event.getFromUser() == null) {
            return null;
        }

        final String fromUserName = event.getFromUser().getName();
        final String dspName = event.getExtInfo();
        String text = new StringBuilder().append(fromUserName)
                .append(activity.getString(R.string.tribe_create_message))
                .append(TextUtils.isEmpty(dspName) ? "" : "\n" + dspName).toString();

        if (UserManager.getInstance().getUid().equals(String.valueOf(event.getFromUser().getUid()))) {
            return text;
        }

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openUserHome(String.valueOf(event.getFromUser().getUid()), "");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(ContextCompat.getColor(activity, R.color.common_text_color_green));
                ds.setUnderlineText(false);
            }
        };
        SpannableString creatorSpan = new SpannableString(text);

        creatorSpan.setSpan(span, 0, fromUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return creatorSpan;
    }

    /**
     * Builds the invite or removal notice: the actor, or "you", followed by the joined names of
     * the affected users. Every name except the current user's is a tappable green link to that
     * profile.
     */
    private CharSequence buildInviteOrRemoveText(TribeEventBean event, boolean isInvite) {
        if (event == null || event.getFromUser() == null || event.getToUsers() == null) {
            return null;
        }

        String text = activity.getString(
                isInvite ? R.string.tribe_invited_join_message : R.string.tribe_remove_member_message);
        String you = activity.getString(R.string.you);
        String self = event.getFromUser().getName();
        String currentUid = UserManager.getInstance().getUid();
        // The current user is shown as "you" and gets no link, both as actor and as a target.
        boolean isSelf = currentUid != null && currentUid.equals(String.valueOf(event.getFromUser().getUid()));
        ArrayList<EmotionManager.SpanRange> spanRanges = new ArrayList<>();

        if (isSelf) {
            self = you;
        } else {
            spanRanges.add(new EmotionManager.SpanRange(0, self.length(), event.getFromUser()));
        }

        StringBuilder invitedUserNames = new StringBuilder();
        List<UserInfo> users = event.getToUsers();
        int userCount = users.size();
        // Offset of the user list inside the formatted text
        final int textPrefixLength = self.length() + (isInvite ? 4 : 3);

        // Names are joined with "、". Example for an invite by "Ann": the prefix is 3 + 4 = 7, "Bo"
        // spans 7 to 9, and after the separator "Cy" spans 10 to 12. The offsets assume the format
        // places 4 (invite) or 3 (remove) characters after the actor.
        for (int i = 0; i < userCount; i++) {
            UserInfo userInfo = users.get(i);

            if (i != 0) {
                invitedUserNames.append("、");
            }

            boolean isMe = UserManager.getInstance().getUid().equals(String.valueOf(userInfo.getUid()));
            String userName;

            if (isMe) {
                userName = you;
            } else {
                userName = userInfo.getName();
            }

            final int startIndex = invitedUserNames.length() + textPrefixLength;

            invitedUserNames.append(userName);
            int endIndex = userName.length() + startIndex;

            if (!isMe) {
                spanRanges.add(new EmotionManager.SpanRange(startIndex, endIndex, userInfo));
            }
        }

        // Span offsets refer to the formatted string, so they match only if the format places the
        // name list at textPrefixLength.
        SpannableString invitedSpan = new SpannableString(String.format(text, self, invitedUserNames.toString()));

        for (EmotionManager.SpanRange spanRange : spanRanges) {
            final UserInfo user = (UserInfo) spanRange.payload;
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    openUserHome(String.valueOf(user.getUid()), "");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(ContextCompat.getColor(activity, R.color.common_text_color_green));
                    ds.setUnderlineText(false);
                }
            };

            invitedSpan.setSpan(span, spanRange.start, spanRange.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return invitedSpan;
    }

    /**
     * Builds the join or quit notice: the contacts' nicknames joined with "、", then the fixed
     * message. It records each name's range in spanRanges relative to the text start and copies
     * the sender's nickname onto the message when a contact's openId equals the sender id.
     */
    private SpannableString buildText(ArrayList<EmotionManager.SpanRange> spanRanges, List<IMContact> imContacts,
                                      RBMessage message, boolean isJoin) {
        String text = activity.getString(isJoin ? R.string.tribe_join_message : R.string.tribe_quit_message);
        StringBuilder invitedUserNames = new StringBuilder();
        int count = imContacts.size();

        for (int i = 0; i < count; i++) {
            if (i != 0) {
                invitedUserNames.append("、");
            }

            IMContact userInfo = imContacts.get(i);
            String userName = userInfo.getNickName();
            final int startIndex = invitedUserNames.length();

            invitedUserNames.append(userName);

            int endIndex = startIndex + userName.length();

            spanRanges.add(new EmotionManager.SpanRange(startIndex, endIndex, userInfo));

            if (String.valueOf(message.getSenderId()).equals(userInfo.getOpenId()))
                message.setAuthorUserName(userName);
        }

        invitedUserNames.append(text);

        return new SpannableString(invitedUserNames.toString());
    }

    /**
     * Story id and day count are parsed from extras. A bad day count shows 0, and a bad id is only
     * logged, leaving the id from the previous binding.
     */
    private void bindStoryShare(StoryShareHolder messageHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        try {
            messageHolder.storyId = Long.parseLong(message.getCustomExtinfo("storyId"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String storyName = message.getCustomExtinfo("storyName");
        String thumbnail = message.getCustomExtinfo("thumbnail");
        String storyDays = message.getCustomExtinfo("storyDays");
        String storyAuthorNickname = message.getCustomExtinfo("name");
        long storyDaysValue = 0;

        try {
            if (!TextUtils.isEmpty(storyDays)) {
                storyDaysValue = Long.parseLong(storyDays);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With an author nickname the info line reads nickname, "·" and the days text; without one
        // it is just the days text.
        if (TextUtils.isEmpty(storyAuthorNickname)) {
            messageHolder.infoText.setText(String.format(messageHolder.itemView.getContext().getResources().
                    getString(R.string.story_days_detail), storyDaysValue));
        } else {
            messageHolder.infoText.setText(storyAuthorNickname + "·" +
                    String.format(messageHolder.itemView.getContext().getResources().
                            getString(R.string.story_days_detail), storyDaysValue));
        }

        messageHolder.nameText.setText(storyName);
        messageHolder.coverView.setImageURI(thumbnailUrl(thumbnail));
        messageHolder.daysText.setText(String.valueOf(storyDaysValue));
    }

    /**
     * Parses the tribe event JSON in "extVal". It renders create, rename, kick and invite events,
     * and collapses the row (height 0, GONE) when parsing fails, the operation is empty,
     * isDisplayable rejects the message, or a kick was made by someone else.
     */
    private void bindTribeEvent(SystemMessageHolder messageHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = messageHolder.itemView.getLayoutParams();
        String jsonMessage = message.getCustomExtinfo("extVal");
        TribeEventBean tribeEventBean = null;

        try {
            tribeEventBean = JSON.parseObject(jsonMessage, TribeEventBean.class);
        } catch (Exception ex) {
            LogUtils.e(TAG, "parse tribe event error: " + ex);
        }

        boolean hasDisplay;
        String operation;

        // Other non-empty operations keep hasDisplay from isDisplayable but get no new text.
        if (tribeEventBean != null && !TextUtils.isEmpty(operation = tribeEventBean.getOperation())) {
            hasDisplay = isDisplayable(message);

            if (hasDisplay) {
                switch (operation) {
                    case "create":
                        messageHolder.withdrawText.setText(buildCreateGroupText(tribeEventBean));
                        break;
                    case "modifyGroupName":
                        messageHolder.withdrawText.setText(buildModifyGroupNameText(tribeEventBean));
                        break;
                    case "kick": {
                        UserInfo userInfo = tribeEventBean.getFromUser();

                        // Kicks are only shown to the member who removed others
                        hasDisplay = userInfo != null && UserManager.getInstance().getUid().equals(String.valueOf(userInfo.getUid()));

                        if (hasDisplay) {
                            messageHolder.withdrawText.setText(buildInviteOrRemoveText(tribeEventBean, false));
                        }
                        break;
                    }
                    case "invite":
                        messageHolder.withdrawText.setText(buildInviteOrRemoveText(tribeEventBean, true));
                        break;
                    default:
                        break;
                }
            }
        } else {
            hasDisplay = false;
        }

        // Layout params are reset in both branches, so a recycled row that was hidden becomes
        // visible again.
        if (!hasDisplay) {
            layoutParams.height = 0;
            messageHolder.itemView.setVisibility(View.GONE);
            messageHolder.itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            messageHolder.itemView.setVisibility(View.VISIBLE);
            messageHolder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks the sender up through the contact manager. On success it caches the nickname on the
     * message and writes it into the view on the UI thread, formatted with format when one is
     * given; failures leave the text unchanged.
     */
    private void updateSenderNickname(RBMessage message, final TextView textView, final String format) {
        final List<Long> userIds = new ArrayList<>();
        final long senderId = message.getSenderId();

        userIds.add(senderId);
        contactManager.getContact(userIds, new ContactQueryCallback() {
            @Override
            public void queryContactSuccess(List<Long> imUserIds, List<IMContact> imContacts) {
                activity.runOnUiThread(() -> {
                    // The reply is applied only if its first id is the requested sender and a
                    // contact came back.
                    if (imUserIds != null && !imUserIds.isEmpty() && imContacts != null &&
                            !imContacts.isEmpty() && (imUserIds.get(0) == senderId) && textView != null) {
                        String nickName = imContacts.get(0).getNickName();

                        message.setAuthorUserName(nickName);
                        textView.setText(format != null ? String.format(format, imContacts.get(0).getNickName()) : nickName);
                    }
                });
            }

            @Override
            public void queryContactFailed(List<Long> imUserIds, int errorCode, String errMsg) {
            }
        });
    }

    private void bindSystemText(SystemMessageHolder messageHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        messageHolder.withdrawText.setText(message.getContent());
    }

    /**
     * Lays out everything shared by all rows: the time header, the new-message divider, the bottom
     * notice, padding, the selector, avatars, the name row and the side widgets. It ends with the
     * bubble background and onMessageProgress. System rows stop early, after hiding the sender
     * decorations.
     */
    private void bindCommonLayout(MessageViewHolder holder, final int position, RBMessage thisMsg) {
        long now;
        RBMessage nextMsg, preMsg;
        // Positions grow toward older messages, so nextMsg is the older neighbour and preMsg the
        // newer one.
        nextMsg = getMessageAt(position + 1);
        preMsg = getMessageAt(position - 1);
        now = System.currentTimeMillis();

        // Say-hello messages always show a time header and the bottom notice, and their time comes
        // from the "sendTime" extra instead of getTime().
        boolean isSayHello = "sayHello".equals(thisMsg != null ? thisMsg.getMsgExtInfo(MSG_EXT_TYPE_KEY) : "");
        // Example: with 15 new messages, positions 0 to 14 are new and the divider sits on
        // position 14, the oldest new one.
        boolean showNewDivider = newMessageIndex >= 10 && position == newMessageIndex - 1;
        // A header appears when there is no older message or the gap exceeds TIME_GAP_MS; e.g.
        // 10:07 after 10:00 (7 minutes) shows one.
        boolean showTime = isSayHello || thisMsg != null && needsTimeDivider(thisMsg, nextMsg);

        if (showTime) {
            holder.sendTimeView.setVisibility(View.VISIBLE);

            long sendTimeMilli = thisMsg.getTime();

            if (isSayHello) {
                try {
                    // An unparsable "sendTime" keeps the message's own time and is only logged.
                    sendTimeMilli = Long.parseLong(thisMsg.getMsgExtInfo(SEND_TIME_KEY));
                } catch (Exception e) {
                    LogUtils.e(TAG, "parse say hello time error : " + e);
                }
            }

            holder.sendTimeView.setText(formatMessageTime(now, sendTimeMilli));
        } else {
            holder.sendTimeView.setVisibility(View.GONE);
        }

        holder.newMessageDivider.setVisibility(showNewDivider ? View.VISIBLE : View.GONE);
        // The bottom notice shows for say-hello messages or where a run of "regComment" messages
        // meets a newer message of another kind.
        holder.bottomWidget.setVisibility((isSayHello || isCommentBoundary(thisMsg, preMsg))
                ? View.VISIBLE : View.GONE);
        holder.bottomWidgetText.setText(isSayHello ? R.string.say_hello_msg_above : R.string.face_link_message_above);
        holder.position = position;
        holder.message = thisMsg;
        holder.isSelf = isSelfMessage(thisMsg);

        // The weight container is detached and emptied before being re-added on the correct side
        // below, so recycled rows never keep the other orientation.
        holder.contentGroup.removeView(holder.weightContainer);
        holder.weightContainer.removeAllViews();

        // A continued run hides avatar and name: same sender as the older message, no time header,
        // and the older message is not a recall or tribe event.
        boolean continueSender = !showTime && isSameSender(thisMsg, nextMsg) && !isRecallOrTribeEvent(nextMsg);

        // Top padding is dropped inside a run or under a time header; bottom padding is always
        // BUBBLE_PADDING.
        holder.itemContainer.setPadding(0, continueSender || showTime ? 0 : BUBBLE_PADDING, 0, BUBBLE_PADDING);

        // System rows never get the weight container back, so they show no progress or score
        // widgets.
        if (holder.isSystemMessage()) {
            holder.leftAvatar.setVisibility(View.GONE);
            holder.rightAvatar.setVisibility(View.GONE);
            holder.leftAvatarWidget.setVisibility(View.GONE);
            holder.rightAvatarWidget.setVisibility(View.GONE);
            holder.contentContainer.setGravity(Gravity.CENTER);
            holder.contentGroup.setGravity(Gravity.CENTER);
            holder.textWidget.setVisibility(View.GONE);
            holder.imageWidget.setVisibility(View.GONE);
            holder.userNameGroup.setVisibility(View.GONE);
            holder.selectorView.setVisibility(View.GONE);

            return;
        }

        // Outside select mode the selector is GONE; in select mode non-forwardable rows keep its
        // space as INVISIBLE so bubbles stay aligned.
        holder.selectorView.setVisibility(!selectMode ? View.GONE : holder.isForwardable() ? View.VISIBLE : View.INVISIBLE);
        holder.selectorView.setSelected(isMessageSelected(thisMsg));

        bindAvatarWidget(holder, continueSender);

        if (holder.isSelf) {
            holder.rightAvatar.setImageURI(thumbnailAvatarUrl(UserManager.getInstance().getUserAvatar()));
            holder.leftAvatar.setVisibility(View.GONE);

            String widget = activity.getUserNameWidget(currentUid);

            // The user's own name row shows only when nicknames are enabled and the message starts
            // a run.
            if (continueSender || !showNickname) {
                holder.userNameGroup.setVisibility(View.GONE);
            } else {
                holder.userNameGroup.setVisibility(View.VISIBLE);
                holder.userNameView.setText(UserManager.getInstance().getUserName());
                if (TextUtils.isEmpty(widget)) {
                    holder.userNameWidget.setVisibility(View.GONE);
                } else {
                    holder.userNameWidget.setVisibility(View.VISIBLE);
                    holder.userNameWidget.setImageURI(widget);
                }
            }

            holder.rightAvatar.setVisibility(continueSender ? View.INVISIBLE : View.VISIBLE);
            holder.contentGroup.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            holder.contentContainer.setGravity(Gravity.END);
            // The widget container goes before the bubble on own rows and after it on others, and
            // its image and text order is mirrored.
            holder.contentGroup.addView(holder.weightContainer, 0);

            holder.weightContainer.addView(holder.imageWidget);
            holder.weightContainer.addView(holder.textWidget);
        } else {
            holder.userNameView.setText("");

            // In one-to-one chats a missing author id is filled in with the chat target, so later
            // profile taps and widget lookups have an id.
            if (thisMsg != null && !activity.isTribeChat() && TextUtils.isEmpty(thisMsg.getAuthorUserId())) {
                thisMsg.setAuthorUserId(activity.getTargetId());
            }

            final String avatar, userName;
            // The activity's loaded profile takes priority for avatar and name; without it the
            // values come from the contact cache.
            final UserHomePageBean userHomePageBean = activity.getUserInfoBean();

            if (userHomePageBean == null) {
                avatar = ContactManager.getInstance().getUserAvatar(thisMsg);
                userName = ContactManager.getInstance().getUserName(thisMsg);
            } else {
                avatar = userHomePageBean.getUserAvatar();
                userName = userHomePageBean.getUserName();
            }

            if (!TextUtils.isEmpty(avatar)) {
                holder.leftAvatar.setImageURI(thumbnailAvatarUrl(avatar));
            } else {
                holder.leftAvatar.setImageResource(R.drawable.ico_contact_avatar);
            }

            holder.userNameView.setText(userName);
            holder.rightAvatar.setVisibility(View.GONE);
            holder.leftAvatar.setVisibility(continueSender ? View.INVISIBLE : View.VISIBLE);

            String widget = activity.getUserNameWidget(holder.message.getAuthorUserId());
            if (TextUtils.isEmpty(widget)) {
                holder.userNameWidget.setVisibility(View.GONE);
            } else {
                holder.userNameWidget.setVisibility(View.VISIBLE);
                holder.userNameWidget.setImageURI(widget);
            }

            holder.userNameGroup.setVisibility((continueSender || !showNickname) ? View.GONE : View.VISIBLE);
            holder.contentGroup.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            holder.contentContainer.setGravity(Gravity.START);
            holder.contentGroup.addView(holder.weightContainer);
            holder.weightContainer.addView(holder.textWidget);
            holder.weightContainer.addView(holder.imageWidget);
        }

        // onMessageProgress runs after the widget container is rebuilt, because it sizes and fills
        // imageWidget.
        holder.applyBubbleBackground(holder.isSelf);
        holder.onMessageProgress();
    }

    /**
     * Avatar decorations show only on the first row of a run and only when the activity has one
     * for the author; otherwise both sides are hidden.
     */
    private void bindAvatarWidget(MessageViewHolder holder, final boolean continueSender) {
        boolean hasCustomAvatarWidget = false;

        if (!continueSender) {
            Drawable avatarWidget = activity.getUserAvatarWidget(holder.message.getAuthorUserId());

            if (null != avatarWidget) {
                if (holder.isSelf) {
                    holder.rightAvatarWidget.setImageDrawable(avatarWidget);
                    holder.rightAvatarWidget.setVisibility(View.VISIBLE);
                    holder.leftAvatarWidget.setVisibility(View.GONE);
                } else {
                    holder.leftAvatarWidget.setImageDrawable(avatarWidget);
                    holder.leftAvatarWidget.setVisibility(View.VISIBLE);
                    holder.rightAvatarWidget.setVisibility(View.GONE);
                }
                hasCustomAvatarWidget = true;
            }
        }

        if (!hasCustomAvatarWidget) {
            holder.leftAvatarWidget.setVisibility(View.GONE);
            holder.rightAvatarWidget.setVisibility(View.GONE);
        }
    }

    private boolean isRegComment(RBMessage message) {
        return message != null && REG_COMMENT_TYPE.equals(message.getMsgExtInfo(MSG_EXT_TYPE_KEY));
    }

    /**
     * True only for the newest message of a run of "regComment" messages, since preMessage is the
     * newer neighbour.
     */
    private boolean isCommentBoundary(RBMessage thisMessage, RBMessage preMessage) {
        return isRegComment(thisMessage) && !isRegComment(preMessage);
    }

    /**
     * Every profile navigation passes true as the last flag and uses the same slide transition.
     */
    private void openUserHome(String targetId, String messageRecent) {
        RBActivityLauncherUtils.enterUserHomeActivity(activity, targetId, messageRecent, true);
        activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    /**
     * Messages with a non-empty "hyperLinks" extra get spans only on the listed link texts; all
     * other text is auto-linked for URLs and bare domains, and the spans are then replaced with
     * AutoLinkSpan.
     */
    private void bindTextMessage(final TextMessageHolder msgHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        String hyperLinks = message.getMsgExtInfo("hyperLinks");
        String content = message.getContent();

        if (!TextUtils.isEmpty(hyperLinks) && !TextUtils.isEmpty(content)) {
            List<FeedbackLinkBean> linkBeans = JSON.parseObject(hyperLinks,
                    new TypeReference<List<FeedbackLinkBean>>() {
                    });

            if (linkBeans != null && !linkBeans.isEmpty()) {
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);

                for (int i = 0; i < linkBeans.size(); i++) {
                    FeedbackLinkBean bean = linkBeans.get(i);
                    String linkText = bean.getLinkText();
                    // Only the first occurrence of each link text is linked; link texts not found
                    // in the content are skipped.
                    int index = content.indexOf(linkText);

                    if (index >= 0) {
                        AutoLinkSpan span = new AutoLinkSpan(bean.getLinkUrl(), message.getAuthorUserId());
                        spannable.setSpan(span, index,
                                index + linkText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }

                // Returns early so automatic linking does not add further links to a message with
                // explicit ones.
                msgHolder.contentText.setText(spannable);

                return;
            }
        }

        msgHolder.contentText.setText(message.getContent());

        // 添加链接的正则表达式
        Pattern pattern = Pattern.compile(URL_REGEX);
        Linkify.addLinks(msgHolder.contentText, pattern, "http");
        Pattern domainPattern = Pattern.compile(DOMAIN_REGEX);
        Linkify.addLinks(msgHolder.contentText, domainPattern, "http://");
        CharSequence text = msgHolder.contentText.getText();
        // After Linkify the text is normally already Spannable; the copy only covers text without
        // spans.
        Spannable builder = text instanceof Spannable ? (Spannable) text
                : Spannable.Factory.getInstance().newSpannable(text);

        this.applyAutoLinks(builder, message.getAuthorUserId());
    }

    private void applyAutoLinks(Spannable builder, String senderId) {
        int bufferLength = builder.length();
        URLSpan[] urlSpans = builder.getSpans(0, bufferLength, URLSpan.class);

        for (URLSpan span : urlSpans) {
            String url = span.getURL();
            // indexOf finds the first occurrence, so a URL appearing twice gets both spans on its
            // first copy.
            int start = builder.toString().indexOf(url);
            int end = start + url.length();

            if (start == -1) {
                if (url.contains("http://"))
                    url = url.replace("http://", "");
                else if (url.contains("https://"))
                    url = url.replace("https://", "");
                else if (url.contains("rtsp://"))
                    url = url.replace("rtsp://", "");

                start = builder.toString().indexOf(url);
                end = start + url.length();
            }

            if (start != -1) {
                builder.removeSpan(span);
                builder.setSpan(new AutoLinkSpan(span.getURL(), senderId), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Fills the live share card from message extras. The author row shows only with a name; covers
     * come from the post list when it has at least three entries, otherwise from the AOI picture.
     * The title, the interaction count and the score button follow.
     */
    private void bindLiveShare(final LiveShareHolder holder, RBMessage message) {
        if (null == message) {
            return;
        }

        String aoiName = message.getCustomExtinfo("aoiName");
        String aoiCity = message.getCustomExtinfo("aoiCity");
        String aoiPic = message.getCustomExtinfo("aoiPic");
        String avatarName = message.getCustomExtinfo("name");
        String avatarIcon = message.getCustomExtinfo("avatar");
        String commentCount = message.getCustomExtinfo("commentCount");
        String scoreCount = message.getCustomExtinfo("scoreCount");

        holder.liveId = message.getCustomExtinfo("liveId");
        holder.msgType = message.getCustomExtinfo("msgType");
        holder.postId = message.getCustomExtinfo("postId");

        String reason = message.getCustomExtinfo("reason");

        if (!TextUtils.isEmpty(reason)) {
            // Keeps only the text after the first "】", e.g. "【tag】nice" becomes "nice"; without
            // that character the whole reason is kept.
            int start = reason.indexOf("】") + 1;

            holder.reasonText = start > 0 ? reason.substring(start) : reason;
        }

        holder.senderId = message.getCustomExtinfo("senderId");

        String jsonMessage = message.getCustomExtinfo("postList");
        List<ChattingPostBrief> posts = null;

        try {
            posts = JSON.parseObject(jsonMessage, new TypeReference<List<ChattingPostBrief>>() {
            });
        } catch (Exception ex) {
            LogUtils.e(TAG, "failed to parse posts: " + ex.toString());
        }

        if (TextUtils.isEmpty(avatarName)) {
            holder.authorGroup.setVisibility(View.GONE);

            // 只显示帖子图片
            RoundingParams roundingParams = new RoundingParams();
            final float radius = DisplayUtils.dp2px(12.0F);

            // Without an author row only the cover's top corners are rounded, with a 12 dp radius.
            roundingParams.setCornersRadii(radius, radius, 0, 0);

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
                    holder.itemView.getResources()).build();

            hierarchy.setRoundingParams(roundingParams);
            holder.cover1.setHierarchy(hierarchy);
            setPostIndicator(holder.indicator1, "");
        } else {
            holder.authorGroup.setVisibility(View.VISIBLE);
            holder.authorName.setText(avatarName);
            holder.authorAvatar.setImageURI(thumbnailAvatarUrl(avatarIcon));
        }

        // Both counts must parse as integers; any failure clears the text instead of showing
        // partial numbers.
        try {
            holder.interactsText.setText(activity.getString(R.string.feed_live_like_comment_count,
                    Integer.valueOf(scoreCount), Integer.valueOf(commentCount)));
        } catch (Exception ex) {
            LogUtils.e(TAG, "failed to parse live interact count: " + ex.toString());
            holder.interactsText.setText("");
        }

        // Fewer than three posts fall back to the single AOI cover and hide the bottom strip;
        // exactly three hides the fourth slot, and four or more fill all four.
        if (posts == null || posts.size() < 3) {
            holder.cover1.setImageURI(thumbnailUrl(aoiPic));
            setPostIndicator(holder.indicator1, "");
            holder.bottomGroup.setVisibility(View.GONE);
        } else {
            if (posts.size() == 3) {
                holder.postFourGroup.setVisibility(View.GONE);
                holder.bottomGroup.setVisibility(View.VISIBLE);
                holder.cover1.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                // Only the first cover uses the 200 dp thumbnail; the smaller slots use
                // avatar-sized thumbnails.
                holder.cover2.setImageURI(thumbnailAvatarUrl(posts.get(1).getCoverURL()));
                holder.cover3.setImageURI(thumbnailAvatarUrl(posts.get(2).getCoverURL()));
                setPostIndicator(holder.indicator1, posts.get(0).getOtherContentType());
                setPostIndicator(holder.indicator2, posts.get(1).getOtherContentType());
                setPostIndicator(holder.indicator3, posts.get(2).getOtherContentType());
            } else {
                holder.postFourGroup.setVisibility(View.VISIBLE);
                holder.bottomGroup.setVisibility(View.VISIBLE);
                holder.cover1.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                holder.cover2.setImageURI(thumbnailAvatarUrl(posts.get(1).getCoverURL()));
                holder.cover3.setImageURI(thumbnailAvatarUrl(posts.get(2).getCoverURL()));
                holder.cover4.setImageURI(thumbnailAvatarUrl(posts.get(3).getCoverURL()));
                setPostIndicator(holder.indicator1, posts.get(0).getOtherContentType());
                setPostIndicator(holder.indicator2, posts.get(1).getOtherContentType());
                setPostIndicator(holder.indicator3, posts.get(2).getOtherContentType());
                setPostIndicator(holder.indicator4, posts.get(3).getOtherContentType());
            }
        }

        // An empty AOI name shows a generic description and passes an empty description to the
        // live feed.
        if (TextUtils.isEmpty(aoiName)) {
            holder.titleText.setText(holder.itemView.getContext().getString(R.string.add_friend_share_to_third_desc));
            holder.aoiDesc = "";
        } else {
            holder.aoiDesc = StringUtils.combineCityAndAoiName(aoiCity, aoiName);
            holder.titleText.setText(holder.itemView.getContext()
                    .getString(R.string.live_feed_title, avatarName, holder.aoiDesc));
        }

        // Runs after postId has been set from this message's extras.
        holder.loadPostScore();
    }

    private void bindUrlShare(final UrlShareHolder holder, RBMessage message) {
        if (null == message) {
            return;
        }

        String thumbnail = message.getCustomExtinfo("thumbnail");
        String title = message.getCustomExtinfo("title");
        String describe = message.getCustomExtinfo("description");
        String url = message.getCustomExtinfo("url");

        holder.thumbnailView.setImageURI(thumbnail);
        holder.titleText.setText(title);
        holder.describeText.setText(describe);
        holder.shareUrl = url;
    }

    /**
     * Rank "0" gets the loss style (black text, no rank or crown); ranks "1" and "2" get gold and
     * purple badges, and any other rank the third badge.
     */
    private void bindAoiPartnerMessage(final AoiPartnerHolder holder, RBMessage message) {
        if (null == message) {
            return;
        }

        String aoiName = message.getCustomExtinfo("aoiName");
        String description = message.getCustomExtinfo("description");
        String avatar = message.getCustomExtinfo("avatar");
        String rank = message.getCustomExtinfo("rank");

        holder.uid = message.getCustomExtinfo("uid");
        holder.aoiId = message.getCustomExtinfo("aoiId");
        holder.avatarView.setImageURI(avatar);
        holder.titleText.setText(aoiName);
        holder.contentText.setText(description);
        holder.rankText.setText(rank);

        if ("0".equals(rank)) {
            holder.rankText.setVisibility(View.GONE);
            holder.crownView.setVisibility(View.GONE);
            holder.titleText.setTextColor(Color.BLACK);
            holder.contentText.setTextColor(Color.BLACK);
            holder.titleArrow.setColorFilter(Color.BLACK);
            holder.partnerLayout.setBackgroundResource(R.drawable.bg_chat_aoi_partner_loss);
        } else {
            holder.rankText.setVisibility(View.VISIBLE);
            holder.crownView.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(Color.WHITE);
            holder.contentText.setTextColor(Color.WHITE);
            holder.titleArrow.setColorFilter(Color.WHITE);
            holder.partnerLayout.setBackgroundResource(R.drawable.bg_chat_aoi_partner);

            if ("1".equals(rank)) {
                holder.rankText.setBackgroundResource(R.drawable.round_gold_bg);
                holder.crownView.setImageResource(R.drawable.icon_aoi_feed_crown_1);
            } else if ("2".equals(rank)) {
                holder.rankText.setBackgroundResource(R.drawable.round_purple_bg);
                holder.crownView.setImageResource(R.drawable.icon_aoi_feed_crown_2);
            } else {
                holder.rankText.setBackgroundResource(R.drawable.round_cc_bg);
                holder.crownView.setImageResource(R.drawable.icon_aoi_feed_crown_3);
            }
        }

    }

    /**
     * Shows the author's avatar and name. When "imMsg" is empty and a type code is given, the
     * notice text comes from a type-specific format with the name; "@" plus the name is
     * highlighted in the result.
     */
    private void bindAssistantMessage(final AssistantHolder holder, RBMessage message) {
        if (null == message) {
            return;
        }

        String avatar = message.getCustomExtinfo("avatar");
        String name = message.getCustomExtinfo("name");
        String noticeType = message.getCustomExtinfo("type");
        String uid = message.getCustomExtinfo("uId");
        String notice = message.getCustomExtinfo("imMsg");

        holder.avatarView.setImageURI(thumbnailAvatarUrl(avatar));
        holder.usernameText.setText(name);

        // Build the notice from its type when the message carries none
        if (!TextUtils.isEmpty(noticeType) && TextUtils.isEmpty(notice)) {
            int formatRes;

            // Codes "s", "l", "c", "i" and "f" pick their own formats; any other non-empty code
            // uses the invited notice.
            switch (noticeType) {
                case "s":
                    formatRes = R.string.assistant_score_notice_text;
                    break;
                case "l":
                    formatRes = R.string.assistant_label_notice_text;
                    break;
                case "c":
                    formatRes = R.string.assistant_comment_notice_text;
                    break;
                case "i":
                    formatRes = R.string.assistant_invite_notice_text;
                    break;
                case "f":
                    formatRes = R.string.assistant_light_notice_text;
                    break;
                default:
                    formatRes = R.string.assistant_invited_notice_text;
                    break;
            }

            notice = String.format(activity.getString(formatRes), name);
        }

        TextHighlighter highlighter = new TextHighlighter(activity, notice, "@" + name, R.color.main_bar_icon_color)
                .fillColor();

        holder.noticeText.setText(highlighter.getResult());
        // uId must be a decimal number for Long.parseLong; it is the id the content click opens.
        holder.authorId = Long.parseLong(uid);
    }

    /**
     * Fills the post share card. The author row shows only with a name, otherwise the thumbnail's
     * top corners are rounded. The description passes through URLSpanNoUnderline, the content type
     * picks the indicator, and the score button loads last.
     */
    private void bindPostShare(final PostShareHolder holder, RBMessage message) {
        if (null == message) {
            return;
        }

        String name = message.getCustomExtinfo("name");
        String postType = message.getCustomExtinfo("otherContentType");
        String avatarIcon = message.getCustomExtinfo("avatar");
        String thumbnail = message.getCustomExtinfo("thumbnail");

        holder.postDesc = message.getCustomExtinfo("postDesc");
        holder.postId = message.getCustomExtinfo("postId");

        String reason = message.getCustomExtinfo("reason");

        if (!TextUtils.isEmpty(reason)) {
            int start = reason.indexOf("】") + 1;

            holder.reasonText = start > 0 ? reason.substring(start) : reason;
        }

        holder.senderId = message.getCustomExtinfo("senderId");

        if (TextUtils.isEmpty(name)) {
            holder.authorGroup.setVisibility(View.GONE);

            // 只显示帖子图片
            RoundingParams roundingParams = new RoundingParams();
            final float radius = DisplayUtils.dp2px(12.0F);

            roundingParams.setCornersRadii(radius, radius, 0, 0);

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
                    holder.itemView.getResources()).build();

            hierarchy.setRoundingParams(roundingParams);
            holder.thumbnailView.setHierarchy(hierarchy);
        } else {
            holder.authorGroup.setVisibility(View.VISIBLE);
            holder.authorName.setText(name);
            holder.authorAvatar.setImageURI(thumbnailAvatarUrl(avatarIcon));
        }

        holder.thumbnailView.setImageURI(thumbnailUrl(thumbnail));

        if (TextUtils.isEmpty(holder.postDesc)) {
            holder.descText.setText(holder.itemView.getContext().getString(R.string.add_friend_share_to_third_desc));
        } else {
            final CharSequence described = URLSpanNoUnderline.handleComment(holder.postDesc);

            holder.descText.setText(described);
        }

        // "g" and "v" posts show the playable indicator, "m" the multi-post indicator; any other
        // value hides it.
        if ("g".equals(postType) || "v".equals(postType)) {
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.indicatorView.setImageResource(R.drawable.user_playable_post_indicator);
        } else if ("m".equals(postType)) {
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.indicatorView.setImageResource(R.drawable.user_multi_post_indicator);
        } else {
            holder.indicatorView.setVisibility(View.GONE);
        }

        holder.loadPostScore();
    }

    @SuppressLint("SetTextI18n")
    private void bindAoiShare(final AoiShareHolder holder, RBMessage message) {
        if (null == message) {
            return;
        }

        // The topic id is read from the "id" extra; the click handler opens nothing while it is
        // empty.
        holder.aoiId = message.getCustomExtinfo("id");

        String coverUrl = message.getCustomExtinfo("coverUrl");
        String aoiName = message.getCustomExtinfo("name");
        String postCount = message.getCustomExtinfo("postCount");
        String feedCount = message.getCustomExtinfo("senderCount");
        String jsonMessage = message.getCustomExtinfo("postList");
        List<ChattingPostBrief> posts = null;

        try {
            posts = JSON.parseObject(jsonMessage, new TypeReference<List<ChattingPostBrief>>() {
            });
        } catch (Exception ex) {
            LogUtils.e(TAG, "failed to parse posts: " + ex.toString());
        }

        holder.nameText.setText(String.format(activity.getString(R.string.topic_format_text), aoiName));

        // Both counts must parse as integers; otherwise the brief line is cleared.
        try {
            holder.briefText.setText(activity.getString(R.string.feed_head_aoi_info_short, Integer.valueOf(feedCount),
                    Integer.valueOf(postCount)));
        } catch (Exception ex) {
            LogUtils.e(TAG, "failed to parse topic post count: " + ex.toString());
            holder.briefText.setText("");
        }

        // One post hides the right column, two hide the third slot, and three or more fill all
        // three; with no posts the raw cover URL is shown.
        if (posts == null || posts.isEmpty()) {
            holder.postOneCover.setImageURI(coverUrl);
            holder.rightPostGroup.setVisibility(View.GONE);
            setPostIndicator(holder.postOneIndicator, "");
        } else {
            int count = posts.size();

            if (count == 1) {
                holder.rightPostGroup.setVisibility(View.GONE);
                holder.postOneCover.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                setPostIndicator(holder.postOneIndicator, posts.get(0).getOtherContentType());
            } else if (count == 2) {
                holder.postThreeGroup.setVisibility(View.GONE);
                holder.rightPostGroup.setVisibility(View.VISIBLE);
                holder.postOneCover.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                holder.postTwoCover.setImageURI(thumbnailAvatarUrl(posts.get(1).getCoverURL()));
                setPostIndicator(holder.postOneIndicator, posts.get(0).getOtherContentType());
                setPostIndicator(holder.postTwoIndicator, posts.get(1).getOtherContentType());
            } else {
                holder.postThreeGroup.setVisibility(View.VISIBLE);
                holder.rightPostGroup.setVisibility(View.VISIBLE);
                holder.postOneCover.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                holder.postTwoCover.setImageURI(thumbnailAvatarUrl(posts.get(1).getCoverURL()));
                holder.postThreeCover.setImageURI(thumbnailAvatarUrl(posts.get(2).getCoverURL()));
                setPostIndicator(holder.postOneIndicator, posts.get(0).getOtherContentType());
                setPostIndicator(holder.postTwoIndicator, posts.get(1).getOtherContentType());
                setPostIndicator(holder.postThreeIndicator, posts.get(2).getOtherContentType());
            }
        }
    }

    /**
     * Fills a place share: the name combines city and AOI, plus the POI when there is one. The
     * cover and post count switch to the POI's values when poiName is set. Post covers follow the
     * same one, two or three slot rules as bindAoiShare.
     */
    @SuppressLint("SetTextI18n")
    private void bindPoiShare(final PoiShareHolder holder, RBMessage message) {
        if (null == message) {
            return;
        }

        holder.poiId = message.getCustomExtinfo("poiId");
        holder.poiName = message.getCustomExtinfo("poiName");
        holder.aoiId = message.getCustomExtinfo("aoiId");
        holder.aoiName = message.getCustomExtinfo("aoiName");
        holder.aoiCity = message.getCustomExtinfo("aoiCity");

        String aoiPostCount = message.getCustomExtinfo("aoiPostCount");
        String aoiCoverUrl = message.getCustomExtinfo("aoiPic");
        String poiPostCount = message.getCustomExtinfo("poiPostCount");
        String poiCoverUrl = message.getCustomExtinfo("poiPic");
        String jsonMessage = message.getCustomExtinfo("postList");
        String feedCount = message.getCustomExtinfo("senderCount");
        String coverUrl = null;
        List<ChattingPostBrief> posts;

        try {
            posts = JSON.parseObject(jsonMessage, new TypeReference<List<ChattingPostBrief>>() {
            });
        } catch (Exception ex) {
            LogUtils.e(TAG, "failed to parse posts: " + ex.toString());
            posts = null;
        }

        String name;

        if (TextUtils.isEmpty(holder.poiName)) {
            name = StringUtils.combineCityAndAoiName(holder.aoiCity, holder.aoiName);

            if (!TextUtils.isEmpty(aoiCoverUrl))
                coverUrl = thumbnailUrl(aoiCoverUrl);
        } else {
            name = StringUtils.combineCityAoiPoiName(holder.aoiCity, holder.aoiName, holder.poiName);

            if (!TextUtils.isEmpty(poiCoverUrl))
                coverUrl = thumbnailUrl(poiCoverUrl);

            // With a POI the POI's post count replaces the AOI's in both statistics formats.
            aoiPostCount = poiPostCount;
        }

        String statistics;

        // With a sender count the line shows people and posts; without one it shows the post count
        // followed by the fence label.
        if (!TextUtils.isEmpty(feedCount))
            statistics = String.format(activity.getString(R.string.people_post_count), feedCount, aoiPostCount);
        else
            statistics = String.format(activity.getString(R.string.post_count), aoiPostCount) + "·" +
                    activity.getString(R.string.fence);

        holder.nameText.setText(name);
        holder.briefText.setText(statistics);

        if (posts == null || posts.isEmpty()) {
            holder.cover1.setImageURI(coverUrl);
            holder.rightPostGroup.setVisibility(View.GONE);
            setPostIndicator(holder.postOneIndicator, "");
        } else {
            int count = posts.size();

            if (count == 1) {
                holder.rightPostGroup.setVisibility(View.GONE);
                holder.cover1.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                setPostIndicator(holder.postOneIndicator, posts.get(0).getOtherContentType());
            } else if (count == 2) {
                holder.postThreeGroup.setVisibility(View.GONE);
                holder.rightPostGroup.setVisibility(View.VISIBLE);
                holder.cover1.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                holder.cover2.setImageURI(thumbnailAvatarUrl(posts.get(1).getCoverURL()));
                setPostIndicator(holder.postOneIndicator, posts.get(0).getOtherContentType());
                setPostIndicator(holder.postTwoIndicator, posts.get(1).getOtherContentType());
            } else {
                holder.postThreeGroup.setVisibility(View.VISIBLE);
                holder.rightPostGroup.setVisibility(View.VISIBLE);
                holder.cover1.setImageURI(thumbnailUrl(posts.get(0).getCoverURL()));
                holder.cover2.setImageURI(thumbnailAvatarUrl(posts.get(1).getCoverURL()));
                holder.cover3.setImageURI(thumbnailAvatarUrl(posts.get(2).getCoverURL()));
                setPostIndicator(holder.postOneIndicator, posts.get(0).getOtherContentType());
                setPostIndicator(holder.postTwoIndicator, posts.get(1).getOtherContentType());
                setPostIndicator(holder.postThreeIndicator, posts.get(2).getOtherContentType());
            }
        }
    }

    /**
     * In preview mode (a local picture message) only a placeholder is shown and no URL is loaded.
     * Otherwise the GIF loads from its local or remote URL and animates, and the URL is remembered
     * so rebinding the same message is skipped.
     */
    private void bindGifMessage(final GifMessageHolder imgMsgHolder, RBMessage message, boolean previewModel) {
        if (null == message) {
            return;
        }

        String imageUrl = message.getContent();

        // Skip reloading the same image
        if (imgMsgHolder.loadedGifUrl != null && imgMsgHolder.loadedGifUrl.equals(imageUrl))
            return;

        Uri fileuri = Uri.parse(imageUrl);
        RBImgMsgBody imgMsgBody = (RBImgMsgBody) message.getMessageBody();
        // Dimensions come from the body, then from the URL's width and height query, then
        // DEFAULT_IMAGE_SIZE; a 0 from the body counts as missing.
        int imagewidth = imgMsgBody == null ? 0 : imgMsgBody.getWidth();

        if (imagewidth == 0) {
            try {
                imagewidth = Integer.valueOf(fileuri.getQueryParameter("width"));
            } catch (Exception e) {
                imagewidth = DEFAULT_IMAGE_SIZE;
            }
        }

        int imageheight = imgMsgBody == null ? 0 : imgMsgBody.getHeight();

        if (imageheight == 0) {
            try {
                imageheight = Integer.valueOf(fileuri.getQueryParameter("height"));
            } catch (Exception e) {
                imageheight = DEFAULT_IMAGE_SIZE;
            }
        }

        // Sizing happens before the early-return check can fire on later binds, so the bubble
        // keeps the size from the first bind of this URL.
        resizeImageView(imagewidth, imageheight, imgMsgHolder.gifView);

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        builder.setTapToRetryEnabled(true)
                .setOldController(imgMsgHolder.gifView.getController()).setAutoPlayAnimations(true);

        // Preview mode clears the remembered URL, so the next non-preview bind always loads.
        if (previewModel) {
            imgMsgHolder.loadedGifUrl = null;
            imgMsgHolder.gifView.setImageResource(R.drawable.gif_load_bg);
        } else {
            imgMsgHolder.loadedGifUrl = imageUrl;
            builder.setUri(toLocalUrl(imageUrl));
        }

        imgMsgHolder.gifView.setController(builder.build());
    }

    private void bindUserShare(final UserShareHolder msgHolder, final RBMessage message) {
        if (null == message) {
            return;
        }

        String headImageView = message.getCustomExtinfo("avatar");
        String userName = message.getCustomExtinfo("name");

        msgHolder.avatarView.setImageURI(thumbnailAvatarUrl(headImageView));
        msgHolder.nameText.setText(userName);
    }

    /**
     * Sizes the bubble from the picture dimensions, requests a thumbnail when the bubble is
     * narrower than the source, and keeps tall pictures focused on their top edge. A remote
     * picture that is already small loads at full size.
     */
    private void bindImageMessage(final ImageMessageHolder imgMsgHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        String imageUrl = toLocalUrl(message.getContent());

        // Skip reloading the same image
        if (imgMsgHolder.loadedUrl != null && imgMsgHolder.loadedUrl.equals(imageUrl))
            return;

        Uri fileuri = Uri.parse(imageUrl);
        RBImgMsgBody imgMsgBody = (RBImgMsgBody) message.getMessageBody();
        int imagewidth = imgMsgBody == null ? 0 : imgMsgBody.getWidth();

        if (imagewidth == 0) {
            try {
                imagewidth = Integer.valueOf(fileuri.getQueryParameter("width"));
            } catch (Exception e) {
                imagewidth = DEFAULT_IMAGE_SIZE;
            }
        }

        int imageheight = imgMsgBody == null ? 0 : imgMsgBody.getHeight();

        if (imageheight == 0) {
            try {
                imageheight = Integer.valueOf(fileuri.getQueryParameter("height"));
            } catch (Exception e) {
                imageheight = DEFAULT_IMAGE_SIZE;
            }
        }

        resizeImageView(imagewidth, imageheight, imgMsgHolder.imageView);

        String thumbnailUrl = null;
        ViewGroup.LayoutParams layoutParams = imgMsgHolder.imageView.getLayoutParams();
        // A picture more than three times taller than wide, e.g. 400×1600, counts as long: it gets
        // a cropped quality-80 thumbnail and the large-picture tip.
        boolean isLong = ((float) imageheight / (float) imagewidth) > 3;

        // Only remote pictures wider than the laid-out bubble get a thumbnail URL; local files
        // load directly.
        if (layoutParams.width < imagewidth && imageUrl != null && imageUrl.startsWith("http")) {
            if (isLong) {
                thumbnailUrl = OssImageUrlBuilder.getThumbnailUrl(imageUrl, layoutParams.width, layoutParams.height, 80, false, false);
                thumbnailUrl = OssImageUrlBuilder.appendCropUrl(thumbnailUrl, layoutParams.width, layoutParams.height, true);
            } else {
                thumbnailUrl = OssImageUrlBuilder.getThumbnailUrl(imageUrl, layoutParams.width, layoutParams.height, false);
            }
        }

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        builder.setTapToRetryEnabled(true)
                .setOldController(imgMsgHolder.imageView.getController()).setAutoPlayAnimations(true);

        // Small remote pictures skip the thumbnail so the loaded copy matches what "save to
        // emotion" stores.
        if (!TextUtils.isEmpty(thumbnailUrl) && !isSmallRemoteImage(message))
            imageUrl = thumbnailUrl;

        imgMsgHolder.loadedUrl = imageUrl;
        builder.setUri(toLocalUrl(imageUrl));
        imgMsgHolder.imageView.setController(builder.build());

        // Focus point at the horizontal centre of the top edge, so cropped long pictures show
        // their beginning.
        PointF pivotF = new PointF(layoutParams.width / 2f, 0);
        imgMsgHolder.imageView.getHierarchy().setActualImageFocusPoint(pivotF);

        if (isLong)
            imgMsgHolder.largeImageTip.setVisibility(View.VISIBLE);
        else
            imgMsgHolder.largeImageTip.setVisibility(View.GONE);
    }

    /**
     * True for remote pictures with a body whose width and height are both under SMALL_IMAGE_PX
     * and whose file size is under MAX_FILE_BYTES; e.g. 480×320 at 200 KB qualifies, 600×400 does
     * not.
     */
    private boolean isSmallRemoteImage(RBMessage message) {
        RBImgMsgBody imgMsgBody = (RBImgMsgBody) message.getMessageBody();
        String url = message.getContent();

        return url != null && url.startsWith("http") && imgMsgBody != null && imgMsgBody.getWidth() < SMALL_IMAGE_PX &&
                imgMsgBody.getHeight() < SMALL_IMAGE_PX && imgMsgBody.getFileSize() < MAX_FILE_BYTES;
    }

    /**
     * Aligns the sound animation (start for own clips, end for others), sizes the bubble by
     * duration, resumes the animation if this clip is playing, and shows an unread dot on unheard
     * incoming clips.
     */
    @SuppressLint("SetTextI18n")
    private void bindAudioMessage(final AudioMessageHolder audioMsgHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        boolean isSelf = isSelfMessage(message);
        RBAudioMsgBody audioMessage = (RBAudioMsgBody) message.getMessageBody();
        FrameLayout.LayoutParams animationParams = (FrameLayout.LayoutParams) audioMsgHolder.audioAnimation.getLayoutParams();

        if (isSelf) {
            animationParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        } else {
            animationParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }

        audioMsgHolder.audioAnimation.setLayoutParams(animationParams);

        int playTime = audioMessage.getPlayTime();
        ViewGroup.LayoutParams layoutParams = audioMsgHolder.audioContainer.getLayoutParams();

        // The bubble grows linearly with the duration
        if (playTime <= MIN_AUDIO_SECONDS) {
            layoutParams.width = AUDIO_MIN_WIDTH;
        } else if (playTime >= MAX_AUDIO_SECONDS) {
            layoutParams.width = AUDIO_MAX_WIDTH;
        } else {
            int minWidth = AUDIO_MIN_WIDTH;
            // Integer steps per second; e.g. where dp2px(95) is 190 and dp2px(190) is 380, the
            // step is 190 / 59 = 3, so a 30-second clip gets 190 + 3 × 29 = 277 px.
            int step = (AUDIO_MAX_WIDTH - minWidth) / (MAX_AUDIO_SECONDS - MIN_AUDIO_SECONDS);

            layoutParams.width = minWidth + step * (playTime - MIN_AUDIO_SECONDS);
        }

        // A rebound row of the playing clip takes over playingMessage and the listener, so later
        // callbacks animate this row.
        if (audioPlayer.isPlaying(message.getContent())) {
            audioMsgHolder.audioAnimation.playAnimation();
            playingMessage = audioMsgHolder.message;
            audioPlayer.setPlayStateListener(audioListener);
        }

        // The dot replaces the send indicator. Otherwise onMessageProgress runs again, resetting
        // the widget size and visibility that an earlier dot on a recycled row may have changed.
        if (!isSelf && message.isReallyUnRead()) {
            Drawable unreadIcon = activity.getResources().getDrawable(R.drawable.chat_item_unread_dot);

            unreadIcon.setBounds(0, 0, UNREAD_DOT_SIZE, UNREAD_DOT_SIZE);
            audioMsgHolder.imageWidget.setImageDrawable(unreadIcon);
            audioMsgHolder.imageWidget.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams dotParams = audioMsgHolder.imageWidget.getLayoutParams();

            dotParams.height = dotParams.width = UNREAD_DOT_SIZE;
            audioMsgHolder.imageWidget.setLayoutParams(dotParams);
        } else {
            audioMsgHolder.onMessageProgress();
        }

        audioMsgHolder.audioContainer.setLayoutParams(layoutParams);
        audioMsgHolder.textWidget.setText(playTime + "\"");
    }

    /**
     * Tapping the clip that is playing pauses it; tapping another clip pauses the current one and
     * starts the new one. Incoming clips are marked as really read and lose their unread dot
     * before playback.
     */
    private void playAudio(final AudioMessageHolder audioMsgHolder) {
        String url = audioMsgHolder.message.getContent();

        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();

            // Tapping the clip that is playing only pauses it
            if (url.equals(audioPlayer.getCurrentUrl()))
                return;
        }

        // Auto-play continues only when the tapped clip is an unread incoming one.
        autoPlayNext = audioMsgHolder.message.isReallyUnRead() && !audioMsgHolder.isSelf;

        if (!audioMsgHolder.isSelf) {
            contactManager.setMsgReallyReadedState(audioMsgHolder.message);
            audioMsgHolder.imageWidget.setVisibility(View.INVISIBLE);
        }

        playingMessage = audioMsgHolder.message;
        audioPlayer.setPlayStateListener(audioListener);
        audioPlayer.setAudioUrl(toLocalUrl(audioMsgHolder.message.getContent()));
        audioPlayer.play();
    }

    /**
     * Sizes the cover from the body's picture dimensions and reloads it only when the cover URL
     * changes; the size and duration labels are always rewritten.
     */
    private void bindVideoMessage(VideoMessageHolder messageHolder, RBMessage message) {
        if (null == message) {
            return;
        }

        RBVideoMsgBody videoMsgBody = (RBVideoMsgBody) message.getMessageBody();
        String coverImg = videoMsgBody.getCover();

        resizeImageView(videoMsgBody.getPicW(), videoMsgBody.getPicH(), messageHolder.coverView);

        if (TextUtils.isEmpty(messageHolder.loadedCoverUrl) || !messageHolder.loadedCoverUrl.equals(coverImg)) {
            messageHolder.coverView.setImageURI(thumbnailUrl(coverImg));
            messageHolder.loadedCoverUrl = coverImg;
        }

        messageHolder.sizeText.setText(FileUtils.getFormattedFileSize(videoMsgBody.getSize()));
        messageHolder.durationText.setText(TimeUtils.getFormattedDurationTimeInClockFormat(videoMsgBody.getDuration()));
    }

    /**
     * Swaps by object identity and rebinds everything; an old message not in the list, including
     * null, changes nothing.
     */
    private void replaceMessage(RBMessage oldMessage, RBMessage newMessage) {
        int index = messages.indexOf(oldMessage);
        if (index < 0) return;
        messages.set(index, newMessage);
        notifyDataSetChanged();
    }

    /**
     * A recall replaces the stored message that has the same msgId.
     */
    private void onWithdrawSuccess(RBMessage message) {
        LogUtils.i(TAG, "withdraw message success " + message.toString());
        replaceMessage(findMessageByMsgId(message.getMsgId()), message);
    }

    void updateProgressIfSelf(RBMessage message) {
        if (!isSelfMessage(message)) return;

        // Waits until running item animations finish, so the holder found for the message is the
        // settled one.
        recyclerView.getItemAnimator().isRunning(() -> updateSendProgress(message));
    }

    /**
     * Copies the new progress onto the bound holder's message and redraws its indicator; rows off
     * screen are updated on their next bind.
     */
    private void updateSendProgress(RBMessage message) {
        MessageViewHolder viewHolder = findViewHolderOf(message);
        if (viewHolder == null) return;

        viewHolder.message.setProgress(message.getProgress());
        viewHolder.onMessageProgress();
    }

    /**
     * Failed recalls show a toast and change no row; other failures set progress -1, which
     * onMessageProgress draws as the failed icon with resend.
     */
    void onSendFailed(RBMessage message, int errCode, String errMsg) {
        if (message.getSubType() == TYPE_RECALL) {
            ToastUtils.show(RBApplication.getInstance(), "2131625119" + errMsg, Toast.LENGTH_SHORT);
            LogUtils.w(TAG, "withdraw message error " + errCode + ", " + errMsg);
            return;
        }

        message.setProgress(-1);
        updateProgressIfSelf(message);
    }

    /**
     * For normal messages, progress goes to FULL_PROGRESS and the list entry with the same local
     * id but a different msgId takes the server's msgId and raw message. After a recall the whole
     * list is rebound.
     */
    void onSendSuccess(RBMessage message) {
        if (message.getSubType() != TYPE_RECALL) {
            message.setProgress(FULL_PROGRESS);

            // 更新msgId和rawMsg
            for (int i = 0; i < messages.size(); i++) {
                RBMessage m = messages.get(i);

                if (m.getMsgId() != message.getMsgId() && m.getLocalId().equals(message.getLocalId())) {
                    m.setRawMsg(message.getRawMsg());
                    m.setMsgId(message.getMsgId());
                    break;
                }
            }

            updateProgressIfSelf(message);
            return;
        }

        notifyDataSetChanged();
    }

    /**
     * New messages are appended to the end of the list, which is adapter position 0 because
     * positions are reversed. Own messages start at progress 0.
     */
    void onNewMessage(RBMessage message) {
        if (message.getSubType() == TYPE_RECALL) {
            onWithdrawSuccess(message);
        } else {
            messages.add(message);
            message.setProgress(isSelfMessage(message) ? 0 : FULL_PROGRESS);
            notifyItemInserted(0);
        }
    }

    /**
     * Linear scan by msgId; returns null when none matches.
     */
    private RBMessage findMessageByMsgId(long msgId) {
        int tempSize = messages.size();

        for (int i = 0; i < tempSize; i++) {
            RBMessage message = messages.get(i);

            if (messages.get(i).getMsgId() == msgId)
                return message;
        }

        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    List<RBMessage> getMessages() {
        return messages;
    }

    // Adapter positions run from the newest message to the oldest
    private RBMessage getMessageAt(int index) {
        // Example: with 10 messages, position 0 reads index 9 (the newest) and position 9 reads
        // index 0; position 10 (the loading row) and -1 give null.
        int reverseIndex = messages.size() - 1 - index;

        return reverseIndex >= messages.size() || reverseIndex < 0 ? null : messages.get(reverseIndex);
    }

    /**
     * Compares against imPaaSId when it is known; while it is 0, falls back to comparing the
     * current uid with the author id.
     */
    private boolean isSelfMessage(RBMessage message) {
        if (message == null) {
            return false;
        } else {
            if (imPaaSId == 0) {
                imPaaSId = UserManager.getInstance().getImPaaSId();
            }

            if (imPaaSId == 0) {
                return currentUid != null && currentUid.equals(message.getAuthorUserId());
            }

            return imPaaSId == message.getSenderId();
        }
    }

    /**
     * Returns the selected messages in list order.
     */
    ArrayList<RBMessage> getSelectedMessages() {
        ArrayList<RBMessage> selectedList = new ArrayList<>();

        for (RBMessage message : messages) {
            if (message.isSelected())
                selectedList.add(message);
        }

        return selectedList;
    }

    /**
     * Recall notices and tribe events break a sender run in bindCommonLayout.
     */
    private boolean isRecallOrTribeEvent(RBMessage message) {
        return message != null && (message.getSubType() == TYPE_RECALL || message.getSubType() == TYPE_TRIBE_EVENT);
    }

    private void previewMessageMedia(RBMessage message, View view) {
        previewMediaOf(message, view, false);
    }

    /**
     * single previews only this message at index 0; otherwise every image and video in the chat is
     * collected and the viewer opens at this message.
     */
    private void previewMediaOf(RBMessage message, View view, boolean single) {
        int position;
        ArrayList<MediaData> mediaDataArrayList = new ArrayList<>();

        if (single)
            position = addSingleImageMedia(mediaDataArrayList, message);
        else
            position = collectMediaList(mediaDataArrayList, message);

        showMediaPreview(view, single, position, mediaDataArrayList);
    }

    /**
     * Hides the keyboard and panels first, then reads the view's screen position 100 ms later,
     * after the layout has settled, for the viewer's opening animation. Any playing audio is
     * paused.
     */
    private void showMediaPreview(View view, boolean single, int position, ArrayList<MediaData> mediaDataArrayList) {
        if (view == null)
            return;

        activity.hideSoftInput();
        activity.hideExtraPanels();

        view.postDelayed(() -> {
            int[] points = new int[2];

            view.getLocationOnScreen(points);
            activity.showMediaDetailView(mediaDataArrayList, points[0], points[1],
                    view.getWidth(), view.getHeight(), position, single, true);
        }, 100);

        if (audioPlayer.isPlaying())
            audioPlayer.pause();
    }

    private int addSingleImageMedia(ArrayList<MediaData> mediaDataArrayList, RBMessage message) {
        MediaData mediaData = new MediaData();

        mediaData.setMediaUrl(toLocalUrl(message.getContent()));
        mediaData.setType("p");

        mediaDataArrayList.add(mediaData);

        return 0;
    }

    /**
     * Images are named by the URL's "fileId" query or a timestamp ".jpg"; videos and GIFs get
     * timestamp names. Other types have no URL and save nothing.
     */
    private void saveMessageMedia(RBMessage message) {
        if (message == null)
            return;

        int type = getMessageType(message);
        String url = null;
        String name;
        String mime;

        switch (type) {
            case TYPE_IMAGE:
                url = message.getContent();
                name = Uri.parse(url).getQueryParameter("fileId");

                if (name == null)
                    name = System.currentTimeMillis() + ".jpg";

                mime = "image/jpeg";
                break;
            case TYPE_VIDEO:
                url = message.getContent();
                name = System.currentTimeMillis() + ".mp4";
                mime = "video/mp4";
                break;
            case TYPE_GIF:
                url = message.getContent();
                name = System.currentTimeMillis() + ".gif";
                mime = "image/gif";
                break;
            default:
                name = "";
                mime = null;
                break;
        }

        if (TextUtils.isEmpty(url))
            return;

        saveMediaToGallery(this.activity, url, name, mime);
    }

    /**
     * Local files are copied straight into the gallery. Remote media is downloaded into the feed
     * temp folder first, images get an EXIF date of now, and videos get their creation time reset
     * before saving. A dialog reports the result.
     */
    static void saveMediaToGallery(Activity activity, String mediaUrl, String name, String mime) {
        File fileToSave;

        if (TextUtils.isEmpty(mediaUrl))
            return;

        if (!mediaUrl.startsWith("http")) {
            String fileName = mediaUrl.startsWith("file://") ? mediaUrl.substring(7, mediaUrl.length()) : mediaUrl;

            fileToSave = new File(fileName);

            if (!fileToSave.exists())
                return;

            BottomLoadingDialog dialog = new BottomLoadingDialog.Builder(activity).Build();
            dialog.show();
            dialog.setText(R.string.saved_gallery);
            dialog.setProgressVisible(false);
            FileUtils.copyMediaToSystemGallery(fileToSave, mime);
            dialog.dismiss(1500);
            return;
        }

        DownloadRequest.Builder builder = new DownloadRequest.Builder()
                .setFolder(RainbowFileUtil.getFeedTmpPath());

        builder.setUri(mediaUrl);
        builder.setName(name);

        BottomLoadingDialog dialog = new BottomLoadingDialog.Builder(activity).Build();

        dialog.show();
        DownloadManager.getInstance().download(builder.build(), new DownloadCallBack() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected(long total, boolean isRangeSupported) {
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
            }

            // Dialog updates are posted with runOnUiThread, so this callback may run off the main
            // thread.
            @Override
            public void onCompleted(String path) {
                if (mime.startsWith("image/")) {
                    String targetFile = FileUtils.saveMediaToSystemGallery(new File(path), mime);

                    ImageUtil.setExifDate(targetFile, new Date(System.currentTimeMillis()));
                    activity.runOnUiThread(() -> {
                        dialog.setText(R.string.saved_gallery);
                        dialog.setProgressVisible(false);
                        dialog.dismiss(1500);
                    });
                } else {
                    // The video goes to the gallery from the path returned by
                    // resetVideoCreateTime; the success flag is not checked.
                    MediaEditUtils.resetVideoCreateTime(path, System.currentTimeMillis(), (resultPath, success) -> {
                        FileUtils.saveMediaToSystemGallery(new File(resultPath), mime);
                        activity.runOnUiThread(() -> {
                            dialog.setText(R.string.saved_gallery);
                            dialog.setProgressVisible(false);
                            dialog.dismiss(1500);
                        });
                    });
                }
            }

            @Override
            public void onDownloadPaused() {
            }

            // Cancel and failure both end with the "save failed" text in the dialog.
            @Override
            public void onDownloadCanceled() {
                activity.runOnUiThread(() -> {
                    dialog.setText(R.string.saved_gallery_failed);
                    dialog.setProgressVisible(false);
                    dialog.dismiss(1500);
                });
            }

            @Override
            public void onFailed(DownloadException e) {
                activity.runOnUiThread(() -> {
                    dialog.setText(R.string.saved_gallery_failed);
                    dialog.setProgressVisible(false);
                    dialog.dismiss(1500);
                });
            }
        });
    }

    /**
     * Walks from the oldest position to the newest, adding every image and video as MediaData. It
     * returns the index of targetMessage within that list, or 0 if it is not found. The loading
     * row yields null and is skipped.
     */
    private int collectMediaList(ArrayList<MediaData> mediaDataArrayList, RBMessage targetMessage) {
        RBMessage message;
        int preDatePosition = 0;
        int position;

        for (position = getItemCount() - 1; position >= 0; position--) {
            message = getMessageAt(position);

            if (message == null)
                continue;

            int type = getMessageType(message);

            if (type != TYPE_IMAGE && type != TYPE_VIDEO)
                continue;

            // The index is taken before the add, so it equals the target's own index in the list.
            if (message == targetMessage)
                preDatePosition = mediaDataArrayList.size();

            MediaData mediaData = new MediaData();
            String url = toLocalUrl(message.getContent());

            if (url == null)
                url = "";

            mediaData.setMediaUrl(url);

            if (type == TYPE_VIDEO) {
                mediaData.setType("v");

                RBVideoMsgBody videoBody = (RBVideoMsgBody) message.getMessageBody();

                if (videoBody != null) {
                    mediaData.setWidth(videoBody.getPicW());
                    mediaData.setHeight(videoBody.getPicH());
                    mediaData.setCoverUrl(toLocalUrl(videoBody.getCover()));
                    // The body's duration is multiplied by 1000 before it is handed to MediaData.
                    mediaData.setDuration(videoBody.getDuration() * 1000);
                }
            } else {
                RBImgMsgBody imageBody;

                imageBody = (RBImgMsgBody) message.getMessageBody();
                mediaData.setType("p");

                if (imageBody != null) {
                    mediaData.setWidth(imageBody.getWidth());
                    mediaData.setHeight(imageBody.getHeight());

                    int size = imageBody.getFileSize();
                    int width = imageBody.getWidth();
                    int height = imageBody.getHeight();
                    // A preview URL is attached only when buildPreviewUrl returns one; small
                    // pictures are previewed from their original URL.
                    String previewUrl = buildPreviewUrl(message.getContent(), size, width, height);

                    if (!TextUtils.isEmpty(previewUrl)) {
                        mediaData.setPreviewUrl(previewUrl);
                        mediaData.setFileSize(imageBody.getFileSize());
                    }
                }
            }
            mediaDataArrayList.add(mediaData);
        }

        return preDatePosition;
    }

    /**
     * Type 1201 is never shown; all other types depend on the activity's isMessageSupported.
     */
    private boolean isDisplayable(RBMessage message) {
        if (getMessageType(message) == 1201) {
            return false;
        }

        return activity.isMessageSupported(message);
    }

    /**
     * A different year gives the full date format; a different month the month format; the
     * previous day of the month "yesterday" plus the time; another earlier day the month format;
     * the same day only the time.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatMessageTime(long nowTimeMs, long messageTimeMs) {
        Calendar messageCalendar = Calendar.getInstance();
        messageCalendar.setTimeInMillis(messageTimeMs);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowTimeMs);

        if (messageCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            return new SimpleDateFormat(activity.getResources().getString(R.string.chat_full_date_format)).format(new Date(messageTimeMs));
        } else if (messageCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
            return new SimpleDateFormat(activity.getResources().getString(R.string.chat_month_date_format)).format(new Date(messageTimeMs));
        } else if (messageCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
            // Yesterday is found by moving the current date back one day. Example: now the 15th
            // and the message on the 14th shows "yesterday"; a message on the 12th shows the month
            // format.
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            if (calendar.get(Calendar.DAY_OF_MONTH) == messageCalendar.get(Calendar.DAY_OF_MONTH)) {
                return activity.getString(R.string.message_timestamp_yesterday) + (new SimpleDateFormat(activity.getResources()
                        .getString(R.string.chat_simple_format)).format(new Date(messageTimeMs)));
            } else {
                return new SimpleDateFormat(activity.getResources().getString(R.string.chat_month_date_format)).format(new Date(messageTimeMs));
            }
        } else {
            return new SimpleDateFormat(activity.getResources().getString(R.string.chat_simple_format)).format(new Date(messageTimeMs));
        }
    }

    /**
     * otherMessage is the older neighbour; having none always gives a header.
     */
    private boolean needsTimeDivider(RBMessage thisMessage, RBMessage otherMessage) {
        return otherMessage == null || (thisMessage.getTime() - otherMessage.getTime()) > TIME_GAP_MS;
    }

    private boolean isSameSender(RBMessage thisMessage, RBMessage otherMessage) {
        return thisMessage != null && otherMessage != null && thisMessage.getSenderId() == otherMessage.getSenderId();
    }

    /**
     * Collects message briefs around preMessage in chronological order: up to 11 positions older
     * through 11 newer, clamped to the list. Example: index 5 of 100 covers positions 16 down to
     * 0. A message that is not found behaves as index 0.
     */
    public String get20MessagesBriefAround(RBMessage preMessage) {
        if (preMessage == null)
            return getBriefMessages();

        StringBuilder builder = new StringBuilder();
        int index = 0;

        for (int i = 0; i < messages.size(); i++) {
            if (preMessage == getMessageAt(i)) {
                index = i;
                break;
            }
        }

        int start = Math.min(index + 11, messages.size() - 1);
        int end = Math.max(index - 11, 0);

        for (int i = start; i >= end; i--) {
            builder.append(briefOf(getMessageAt(i)));
        }

        return builder.toString();
    }

    /**
     * Up to the 20 newest briefs, newest first.
     */
    String getBriefMessages() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < messages.size() && i < 20; i++) {
            builder.append(briefOf(getMessageAt(i)));
        }

        return builder.toString();
    }

    /**
     * Own messages first get the current user name as author, so every brief reads as
     * name(senderId):content; with a trailing semicolon.
     */
    private String briefOf(RBMessage message) {
        if (null == message) {
            return null;
        }

        if (isSelfMessage(message)) {
            message.setAuthorUserName(UserManager.getInstance().getUserName());
        }

        return message.getAuthorUserName() + '(' + message.getSenderId() + "):" + message.getContent() + ';';
    }

    /**
     * Null when the message is not in the list or its row is not bound on screen.
     */
    private MessageViewHolder findViewHolderOf(RBMessage message) {
        if (message == null)
            return null;

        return findViewHolderAt(positionOf(message));
    }

    private MessageViewHolder findViewHolderAt(int position) {
        return (MessageViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Matches by msgId, not object identity, and converts the list index to an adapter position;
     * e.g. index 2 of 10 is position 7.
     */
    private int positionOf(RBMessage message) {
        if (message == null)
            return NO_POSITION;

        int size = messages.size();

        for (int i = 0; i < size; i++)
            if (messages.get(i).getMsgId() == message.getMsgId())
                return size - i - 1;

        return NO_POSITION;
    }

    /**
     * Returns true only when the message becomes selected. The limit is checked before the current
     * state, so once MAX_SELECTED_MESSAGES are selected any toggle shows the limit toast and
     * returns false.
     */
    private boolean toggleMessageSelection(RBMessage message) {
        if (message == null)
            return false;

        if (getSelectedMessages().size() >= MAX_SELECTED_MESSAGES) {
            ToastUtils.show(RBApplication.getInstance(), R.string.message_select_limits, Toast.LENGTH_SHORT);
            return false;
        }

        if (message.isSelected()) {
            message.setSelected(false);
            return false;
        }

        message.setSelected(true);
        return true;
    }

    private boolean isMessageSelected(RBMessage message) {
        return message != null && message.isSelected();
    }

    // Plays the next unread incoming audio below the given one
    private void playNextUnreadAudio(RBMessage startMessage) {
        // Searches toward position 0, the newer messages, for the first incoming unread audio
        // clip. It plays it, marks it as read and hides its dot; if none is found, or the start
        // message is not in the list, playingMessage is cleared.
        RBMessage message;

        for (int index = positionOf(startMessage) - 1; index >= 0; index--) {
            message = getMessageAt(index);

            if (message != null && !isSelfMessage(message) && message.getSubType() == TYPE_AUDIO && message.isReallyUnRead()) {
                playingMessage = message;
                audioPlayer.setPlayStateListener(audioListener);
                audioPlayer.setAudioUrl(toLocalUrl(message.getContent()));
                audioPlayer.play();
                contactManager.setMsgReallyReadedState(message);

                MessageViewHolder holder = findViewHolderOf(playingMessage);

                if (holder instanceof AudioMessageHolder)
                    holder.imageWidget.setVisibility(View.INVISIBLE);

                return;
            }
        }

        playingMessage = null;
    }

    /**
     * "p" posts hide the indicator, "m" posts show the multi-post icon, and any other value,
     * including "", shows the playable icon.
     */
    private void setPostIndicator(ImageView indicator, String indicatorType) {
        if (indicator == null)
            return;

        if ("p".equals(indicatorType)) {
            indicator.setVisibility(View.GONE);
        } else if ("m".equals(indicatorType)) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(R.drawable.user_multi_post_indicator);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(R.drawable.user_playable_post_indicator);
        }
    }

    /**
     * Width is always IMAGE_MAX_WIDTH and height is width × min(h / w, 16/9), at least
     * IMAGE_MIN_HEIGHT. Example with a 320 px maximum: 1000×500 gives 320×160, and 500×2000 gives
     * 320×568.
     */
    private void resizeImageView(float w, float h, View iv) {
        final float imageRatio = h / w > IMAGE_MAX_RATIO ? IMAGE_MAX_RATIO : h / w;

        w = IMAGE_MAX_WIDTH;
        h = w * imageRatio;
        if (h < IMAGE_MIN_HEIGHT) {
            h = IMAGE_MIN_HEIGHT;
        }

        final ViewGroup.LayoutParams lp = iv.getLayoutParams();

        lp.width = (int) w;
        lp.height = (int) h;
        iv.setLayoutParams(lp);
    }

    /**
     * A null message maps to TYPE_IMAGE_MESSAGE. Remote picture messages become TYPE_GIF when
     * their URL has format=gif and TYPE_IMAGE otherwise; every other message keeps its subtype.
     */
    public static int getMessageType(RBMessage message) {
        if (message == null) {
            return TYPE_IMAGE_MESSAGE;
        }

        if (message.getSubType() == TYPE_IMAGE_MESSAGE) {
            String url = message.getContent();

            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                String format = Uri.parse(url).getQueryParameter("format");

                if (format != null && format.equals("gif")) {
                    return TYPE_GIF;
                } else {
                    return TYPE_IMAGE;
                }
            }
        }

        return message.getSubType();
    }

    static String toLocalUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;

        if (url.startsWith("http") || url.startsWith("file://")) {
            return url;
        }

        return "file://" + url;
    }

    /**
     * Returns null for local or dimensionless pictures and for files under 100 KiB with height
     * under 1280. Files under 150 KiB get only a quality URL (90 on Wi-Fi, 60 otherwise). Larger
     * files are scaled to a bounded square thumbnail.
     */
    private String buildPreviewUrl(String url, int size, int width, int height) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || width == 0 || height == 0) {
            return null;
        }

        if (size < SMALL_FILE_BYTES && height < LARGE_SIDE_PX) {
            return null;
        }

        final boolean wifi = NetworkUtils.isWifi(activity);
        final int quality = wifi ? 90 : 60;

        if (size < MEDIUM_FILE_BYTES && height < LARGE_SIDE_PX) {
            return OssImageUrlBuilder.getQualityUrl(url, quality);
        }

        // Example: a 1500×3000 portrait on Wi-Fi has a longest side of 3000, which is above 1280,
        // so it becomes 1280; scaled to width that is 1500 × 1280 / 3000 = 640, raised to the 720
        // minimum.
        boolean isLandscape = width > height;
        int ajustedWidth = isLandscape ? width : height;
        boolean needAjust = false;

        if (ajustedWidth > LARGE_SIDE_PX) {
            ajustedWidth = wifi ? LARGE_SIDE_PX : MEDIUM_SIDE_PX;
            needAjust = true;
        }

        if (needAjust) {
            if (!isLandscape) {
                ajustedWidth = width * ajustedWidth / height;

                if (ajustedWidth < SMALL_SIDE_PX) {
                    ajustedWidth = SMALL_SIDE_PX;
                }
            }
        } else {
            // Pictures whose longest side is within LARGE_SIDE_PX keep their own width, e.g.
            // 1000×1200 requests 1000.
            ajustedWidth = width;
        }

        return OssImageUrlBuilder.getThumbnailUrl(url, ajustedWidth, ajustedWidth, quality, false, true);
    }

    /**
     * Null stays null; local paths are returned as file URLs, and only remote URLs are converted
     * to a THUMBNAIL_SIZE square thumbnail.
     */
    private String thumbnailUrl(String url) {
        if (url == null) return null;
        url = toLocalUrl(url);
        return url.startsWith("http") ?
                OssImageUrlBuilder.getThumbnailUrl(url, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false) : url;
    }

    /**
     * Always requests an AVATAR_SIZE square thumbnail, whatever the URL's scheme.
     */
    private String thumbnailAvatarUrl(String url) {
        return OssImageUrlBuilder.getThumbnailUrl(url, AVATAR_SIZE, AVATAR_SIZE, false);
    }

    /**
     * A score counts as sent only when the bean reports getSentScore() equal to 1; a missing bean
     * counts as not sent.
     */
    private boolean isScoreSent(ChattingPostScoreBean bean) {
        return bean != null && bean.getSentScore() == 1;
    }
}
