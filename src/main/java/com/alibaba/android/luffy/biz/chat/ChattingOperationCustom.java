/*
 * Customizes the chat page of the IM kit: it sorts each message into a custom row type, builds and
 * recycles the row views for those types, and handles taps and long presses on messages.
 * getCustomViewType picks a type from the message's "videoType" extra info and its subtype.
 * getCustomView sends that type to one builder per type, and each builder keeps its widgets in a
 * holder stored as the row's tag so a recycled row can be rebound. The builders send taps to
 * activity launches and long presses to onMessageLongClick, which shows a dialog offering
 * withdraw, copy, delete or save. The animoji rows share mCurrentHolder, so unmuting one animoji
 * mutes the one that was unmuted before it.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.CustomEmotion;
import com.alibaba.android.luffy.biz.home.feed.view.AutoChangeSizeDraweeView;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RedirectHelper;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天页面扩展
 */
public class ChattingOperationCustom extends IMChattingPageOperateion {
    /**
     * Log tag used by the type and view logging below.
     */
    private final static String TAG = ChattingOperationCustom.class.getSimpleName();

    /**
     * Number of custom row types reported to the chat list; TYPE_ANIMOJI through TYPE_TEXT_MESSAGE
     * take the values 0 to 3.
     */
    private final int mTypeCount = 4;//如果自定义类型，注意对应
    private final int TYPE_ANIMOJI = 0;//对应type = 0
    private final int TYPE_LANLAN_ASSISTANTS = 1;//对应type = 1
    private final int TYPE_SHARE_POST = 2;//对应type = 2
    private final int TYPE_TEXT_MESSAGE = 3;//对应 type = 3;
    /**
     * getCustomView sends this type to getGifView.
     */
    private final int TYPE_GIF_MESSAGE = 4;
    /**
     * Value of the "msgType" field in a subtype 0x42 JSON body that marks an assistant notice,
     * shown with getAssistantsView.
     */
    public static final String TYPE_LAN_LAN_ASSISTANT = "r";
    /**
     * Value of the "msgType" field in a subtype 0x42 JSON body that marks a shared post, shown
     * with getSharePostView.
     */
    public static final String TYPE_LAN_LAN_POST_SHARE = "postShare";
    /**
     * The animoji row whose sound was last turned on by its mute button, or null before any. When
     * another row is unmuted, this one is muted first; muting a row by its own button does not
     * clear this field.
     */
    public VideoViewHolder mCurrentHolder = null;
    /**
     * Withdraw window in milliseconds: 2 * 60 * 1000 = 120000. onMessageLongClick offers withdraw
     * only for the user's own messages younger than this.
     */
    private static final int WIHT_DRAW_MESSAGE_INTERVAL = 2 * 60 * 1000;//撤回消息时限 2分钟

    /**
     * Passes the pointcut straight to the parent operation class.
     */
    public ChattingOperationCustom(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getCustomViewTypeCount() {
        return mTypeCount;
    }

    /**
     * Decides the row type in a fixed order. An animoji marker in the extra info wins over any
     * subtype. Otherwise subtype 0 gives a text row, and subtype 0x42 is parsed as JSON. Example:
     * subtype 0x42 with content {"msgType":"postShare"} returns TYPE_SHARE_POST (2). Every other
     * subtype goes to the parent.
     */
    @Override
    public int getCustomViewType(YWMessage message) {
        int subType = message.getSubType();
        int type = TYPE_TEXT_MESSAGE;
        // Logs the "videoType" extra, the subtype and the body content for each message that is
        // classified.
        LogUtils.i(TAG, " type = " + message.getMsgExInfo().get("videoType") + " subType = " + subType + " message = " + message.getMessageBody().getContent());
        WxLog.v("openimExInfo", "msgId = " + message.getMsgId() + " type = " + message.getMsgExInfo().get("videoType") + " subType = " + subType + " message = " + message.getMessageBody().getContent());

        // The extra is cast to String, so the check holds only when "videoType" is exactly
        // "animoji". It then returns TYPE_ANIMOJI whatever the subtype is.
        if (message.getMsgExInfo().get("videoType") != null && ((String) message.getMsgExInfo().get("videoType")).equals("animoji")) {
            return TYPE_ANIMOJI;
        } else {
            switch (subType) {
                case 0:
                    type = TYPE_TEXT_MESSAGE;
                    break;
                // For subtype 0x42 (decimal 66) the body is custom JSON. If the content does not
                // parse, or it has no "msgType" key, the exception is caught and msgType stays
                // null, so control falls through to the parent's type.
                case 0x42:
                    String msgType = null;
                    try {
                        JSONObject scaleRatio = new JSONObject(message.getMessageBody().getContent());
                        msgType = scaleRatio.getString("msgType");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(msgType)) {
                        if (msgType.equals(TYPE_LAN_LAN_ASSISTANT)) {
                            return TYPE_LANLAN_ASSISTANTS;
                        } else if (msgType.equals(TYPE_LAN_LAN_POST_SHARE)) {
                            return TYPE_SHARE_POST;
                        }
                    }
                    // Custom bodies whose msgType is neither "r" nor "postShare" are left for the
                    // parent to classify.
                    return super.getCustomViewType(message);
                default:
                    return super.getCustomViewType(message);
            }
            // Only subtype 0 reaches this return, with type still TYPE_TEXT_MESSAGE; the other
            // subtypes have already returned.
            return type;
        }
    }

    /**
     * Sends each row to the builder that matches the type returned by getCustomViewType; unknown
     * types go to the parent. Each builder casts convertView.getTag() to its own holder class. A
     * non-null convertView must therefore be a row that the same builder made.
     */
    @Override
    public View getCustomView(final Fragment fragment, final YWMessage message, View convertView, int type, YWContactHeadLoadHelper contactHeadLoadHelper) {
        LogUtils.i(TAG, " type = " + type);
        View view;
        switch (type) {
            case TYPE_ANIMOJI:
                view = getAnimojiView(fragment, message, convertView, type, contactHeadLoadHelper);
                break;
            case TYPE_LANLAN_ASSISTANTS:
                view = getAssistantsView(fragment, message, convertView, type, contactHeadLoadHelper);
                break;
            case TYPE_SHARE_POST:
                view = getSharePostView(fragment, message, convertView, type, contactHeadLoadHelper);
                break;
            case TYPE_TEXT_MESSAGE:
                view = getTextMessageView(fragment, message, convertView, type, contactHeadLoadHelper);
                break;
            case TYPE_GIF_MESSAGE:
                view = getGifView(fragment, message, convertView, type, contactHeadLoadHelper);
                break;
            default:
                view = super.getCustomView(fragment, message, convertView, type, contactHeadLoadHelper);
        }
        return view;
    }

    /**
     * Inflates chat_gif_item the first time and keeps the drawee in a GifViewHolder; a recycled
     * row reuses that holder. Every bind then loads the message content as an image URL at its own
     * size, not stretched to the screen.
     */
    private View getGifView(Fragment fragment, YWMessage message, View convertView, int type, YWContactHeadLoadHelper contactHeadLoadHelper) {
        GifViewHolder holder;
        if (null == convertView) {
            holder = new GifViewHolder();

            convertView = View.inflate(fragment.getActivity(), R.layout.chat_gif_item, null);
            holder.itemView = convertView;
            holder.draweeView = (AutoChangeSizeDraweeView) convertView.findViewById(R.id.chat_gif_drawee_view);
            convertView.setTag(holder);
        } else {
            holder = (GifViewHolder) convertView.getTag();
        }
        holder.draweeView.setMatchScreen(false);
        holder.draweeView.setURL(message.getContent());

        return convertView;
    }

    /**
     * Runs the text through CustomEmotion.getEmotionString with true and shows the converted
     * content.
     */
    private View getTextMessageView(Fragment fragment, YWMessage message, View convertView, int type, YWContactHeadLoadHelper contactHeadLoadHelper) {
        TextViewHolder holder;
        if (null == convertView) {
            holder = new TextViewHolder();

            convertView = View.inflate(fragment.getActivity(), R.layout.chat_custom_text_msg, null);
            holder.itemView = convertView;
            holder.textView = (TextView) convertView.findViewById(R.id.cctm_text);
            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }
        CustomEmotion.EmotionString str = CustomEmotion.getEmotionString(message.getContent(), true);
        holder.textView.setText(str.content);
        // A message made only of emotions gets 5dp padding on every side. Other messages set the
        // padding back to 0, because a recycled row may still carry the padding from an earlier
        // emotion-only message.
        if (str.emotionOnly) {
            int padding = ScreenUtils.dp2px(5);
            holder.textView.setPadding(padding, padding, padding, padding);
        } else {
            holder.textView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    /**
     * Builds the shared-post card. Here holder.itemView is the inner ll_custom_post_share layout,
     * not the inflated root. The body JSON is parsed into PostShareMessageBean, and views are
     * bound only when that parse gives a bean.
     */
    private View getSharePostView(final Fragment fragment, final YWMessage message, View convertView, int type, YWContactHeadLoadHelper contactHeadLoadHelper) {
        PostShareViewHolder holder;
        if (null == convertView) {
            holder = new PostShareViewHolder();

            convertView = View.inflate(fragment.getActivity(), R.layout.chat_custom_post_share_view, null);
            holder.itemView = convertView.findViewById(R.id.ll_custom_post_share);
            holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.iv_chat_custom_post_share_thumbnail);
            holder.description = (TextView) convertView.findViewById(R.id.tv_chat_custom_post_share_desc);
            convertView.setTag(holder);
        } else {
            holder = (PostShareViewHolder) convertView.getTag();
        }
        PostShareMessageBean bean = null;
        try {
            bean = JsonParseUtil.parserJsonObject(PostShareMessageBean.class, message.getMessageBody().getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean != null) {
            // Only the top two corners are rounded, with a 12dp radius, so the thumbnail fits the
            // top of the card. A new hierarchy is built and set on every bind.
            RoundingParams params = new RoundingParams();
            float radiusTop = DensityUtil.dip2px(fragment.getContext(), 12);
            params.setCornersRadii(radiusTop, radiusTop, 0, 0);
            GenericDraweeHierarchy hierarchyRight = new GenericDraweeHierarchyBuilder(fragment.getResources()).build();
            hierarchyRight.setRoundingParams(params);
            holder.thumbnail.setHierarchy(hierarchyRight);
            holder.thumbnail.setImageURI(bean.getThumbnail());
            // An empty description shows the stock add_friend_share_to_third_desc text instead.
            if (TextUtils.isEmpty(bean.getPostDesc())) {
                holder.description.setText(fragment.getString(R.string.add_friend_share_to_third_desc));
            } else {
                // handleComment's result is turned into a plain String, so the TextView gets bare
                // text rather than spans.
                holder.description.setText(URLSpanNoUnderline.handleComment(bean.getPostDesc()).toString());
            }
            // Copied into a final local so the click listeners below can use it after this bind
            // returns.
            final long postId = bean.getPostId();
            // Tapping the thumbnail always opens the post detail page for postId, with 0 as the
            // last argument.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RBActivityLauncherUtils.enterPostDetailActivity(fragment.getActivity(), postId, 0);
                }
            });
            final String postDesc = bean.getPostDesc();
            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description may be an impression link. A parse result of exactly three
                    // entries whose first entry is "u" opens that user's home page, and "f" opens
                    // the mystery-man page, each with the second entry. Any other first entry does
                    // nothing. A null or differently sized result opens the post detail instead.
                    String[] impressionInfo = RedirectHelper.parseImpressionUrl(postDesc);
                    if (impressionInfo != null && impressionInfo.length == 3) {
                        if ("u".equals(impressionInfo[0])) {
                            RBActivityLauncherUtils.enterUserHomeActivity(fragment.getActivity(), impressionInfo[1]);
                        } else if ("f".equals(impressionInfo[0])) {
                            RBActivityLauncherUtils.enterMysteryManActivity(fragment.getActivity(), impressionInfo[1]);
                        }
                    } else {
                        RBActivityLauncherUtils.enterPostDetailActivity(fragment.getActivity(), postId, 0);
                    }
                }
            });
            // A long press on the thumbnail or on the description opens the same action dialog as
            // any other message.
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongClick(fragment, message);
                    // Returning true reports the long press as consumed, after the menu has
                    // been opened.
                    return true;
                }
            });
            holder.description.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongClick(fragment, message);
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the assistant notice row: an avatar, a name and a notice sentence, all filled from
     * AssistantMessageBean parsed from the body JSON. Nothing is bound when parsing fails.
     */
    private View getAssistantsView(final Fragment fragment, final YWMessage message, View convertView, int type, YWContactHeadLoadHelper contactHeadLoadHelper) {
        LanLanAssistantsViewHolder holder;
        if (null == convertView) {
            holder = new LanLanAssistantsViewHolder();

            convertView = View.inflate(fragment.getActivity(), R.layout.chat_custom_assistant_view, null);
            holder.itemView = convertView.findViewById(R.id.ll_assistant_root_view);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_assistant_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_assistant_username);
            holder.noticeText = (TextView) convertView.findViewById(R.id.tv_assistant_notice);
            convertView.setTag(holder);
        } else {
            holder = (LanLanAssistantsViewHolder) convertView.getTag();
        }
        AssistantMessageBean bean = null;
        try {
            bean = JsonParseUtil.parserJsonObject(AssistantMessageBean.class, message.getMessageBody().getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean != null) {
            holder.avatar.setImageURI(bean.getAvatar());
            holder.userName.setText(bean.getName());
            // Picks the notice template by the bean's type code: "s" for score, "l" for label, "c"
            // for comment and "i" for invite. Any other code uses the invited template. The bean's
            // name fills the template in each case.
            String notice = bean.getType().equals("s") ? String.format(fragment.getString(R.string.assistant_score_notice_text), bean.getName())
                    : bean.getType().equals("l") ? String.format(fragment.getString(R.string.assistant_label_notice_text), bean.getName()) :
                    bean.getType().equals("c") ? String.format(fragment.getString(R.string.assistant_comment_notice_text), bean.getName()) :
                            bean.getType().equals("i") ? String.format(fragment.getString(R.string.assistant_invite_notice_text), bean.getName()) :
                                    String.format(fragment.getString(R.string.assistant_invited_notice_text), bean.getName());
            // Colors the "@" + name substring of the notice with main_bar_icon_color. Example: for
            // the name N, the text "@N" inside the formatted sentence is highlighted.
            TextHighlighter formatUtil = new TextHighlighter(fragment.getContext(), notice, "@" + bean.getName(), R.color.main_bar_icon_color).fillColor();
            holder.noticeText.setText(formatUtil.getResult());
            // The long uid is changed to a String when the user home page is opened by a tap on
            // the row.
            final long uid = bean.getuId();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RBActivityLauncherUtils.enterUserHomeActivity(fragment.getContext(), String.valueOf(uid));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongClick(fragment, message);
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the animoji video row. Messages whose author equals the logged-in IM user use the
     * right-side layout, and all others use the left-side layout.
     */
    private View getAnimojiView(final Fragment fragment, final YWMessage message, View convertView, int type, YWContactHeadLoadHelper contactHeadLoadHelper) {
        VideoViewHolder holder;
        boolean isSelf = message.getAuthorUserId().equals(OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid()).getIMCore().getLoginUserId());
        // A recycled row is reused only if it was built for the same side. Example: a row made for
        // a received message (isRight false) shown for the user's own message (isSelf true) is
        // thrown away and the right layout is inflated.
        if (null == convertView || ((VideoViewHolder) convertView.getTag()).isRight != isSelf) {
            holder = new VideoViewHolder();
            holder.isRight = isSelf;

            View view;
            if (isSelf) {
                view = View.inflate(fragment.getActivity(), R.layout.chat_custom_animoji_right_view, null);
                holder.videoView = (RBVideoView) view.findViewById(R.id.chat_custom_animoji_video_view_right);
                holder.muteView = (ImageView) view.findViewById(R.id.iv_chat_custom_mute_right);
            } else {
                view = View.inflate(fragment.getActivity(), R.layout.chat_custom_animoji_left_view, null);
                holder.videoView = (RBVideoView) view.findViewById(R.id.chat_custom_animoji_video_view_left);
                holder.muteView = (ImageView) view.findViewById(R.id.iv_chat_custom_mute_left);
            }
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Only video bodies are bound. With any other body the row is returned as it is.
        if (message.getMessageBody() instanceof YWVideoMessageBody) {
            final YWVideoMessageBody messageBody = (YWVideoMessageBody) message.getMessageBody();

            // Sets the player up for a silent inline preview. It starts muted, hides the mute,
            // play and loading overlays, does not resume on network change or mute on detach,
            // prepares again after an error, and shows a white background with a gray loading
            // cover.
            holder.videoView.setMute(true);
            holder.videoView.setMuteVisible(false);
            holder.videoView.setPlayButtonVisible(false);
            holder.videoView.setAutoPlayWhenNetWorkChanged(false);
            holder.videoView.setAutoMuteWhenDetached(false);
            holder.videoView.setRePrepareWhenError(true);
            holder.videoView.setLoadIconVisiable(false);
            holder.videoView.setBackgroundColor(fragment.getResources().getColor(R.color.white));
            holder.videoView.setCoverBackgroundColor(fragment.getResources().getColor(R.color.white));
            holder.videoView.setCoverDefaultImage(R.drawable.ico_loading_gray);

            // Content that does not start with "http" gets only its frame picture and no playback.
            // A remote URL starts playing muted right away, and the holder is marked muted to
            // match.
            if (!messageBody.getContent().startsWith("http") && !messageBody.getContent().startsWith("https")) {
                holder.videoView.setVideoInfo(null, messageBody.getFramePic());
            } else {
                holder.videoView.setVideoInfo(messageBody.getContent(), messageBody.getFramePic());
                holder.videoView.prepare();
                holder.videoView.start();
                holder.isMute = true;

                final VideoViewHolder videoHolder = holder;
                // When a playback ends, the restart is posted to the video view. It turns sound
                // back off, clears the mute icon, turns looping on and starts again from the same
                // URL. So a single run with sound, started by the mute button, goes back to a
                // silent loop when it ends.
                holder.videoView.setOnCompletionListener(new RBVideoView.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        videoHolder.videoView.post(new Runnable() {
                            @Override
                            public void run() {
                                videoHolder.isMute = true;

                                videoHolder.muteView.setActivated(false);
                                videoHolder.videoView.setMute(true);
                                videoHolder.videoView.setLoop(true);
                                videoHolder.videoView.setVideoInfo(messageBody.getContent(), messageBody.getFramePic());
                                videoHolder.videoView.prepare();
                                videoHolder.videoView.start();
                            }
                        });
                    }
                });
            }

            // A double tap does nothing, and a long press opens the action dialog. A single tap
            // opens the preview screen as an animoji video, with the video URL and the frame
            // picture, then sets a right-in, left-out transition.
            holder.videoView.setDoubleClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                }

                @Override
                public void onLongClick(View v) {
                    onMessageLongClick(fragment, message);
                }

                @Override
                public void onSingleClick(View v) {
                    ActivityLauncher.launchActivity(fragment.getContext(), R.string.pathAnimojiPreviewActivity)
                            .start(new Action<Intent>() {
                                @Override
                                public void done(Intent intent) {

                                    intent.putExtra("extra_animoji_preview_is_picture", false);
                                    intent.putExtra("extra_animoji_preview_is_animoji", true);
                                    intent.putExtra("extra_animoji_preview_video_url", messageBody.getContent());
                                    intent.putExtra("extra_animoji_preview_image_url", messageBody.getFramePic());
                                }
                            });
                    fragment.getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                }
            });

            // Every bind starts with the mute icon off; the icon is shown as activated while the
            // row's sound is on.
            holder.muteView.setActivated(false);
            final VideoViewHolder videoHolder = holder;
            holder.muteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning sound on first mutes the row held in mCurrentHolder, so only one
                    // animoji plays aloud from this button. The row then becomes current, and it
                    // is paused and prepared again from the start with looping off. The completion
                    // listener above then sets it back to muted looping. Turning sound off only
                    // mutes the row.
                    if (videoHolder.isMute) {
                        if (mCurrentHolder != null) {
                            mCurrentHolder.isMute = true;
                            mCurrentHolder.videoView.setMute(true);
                            mCurrentHolder.muteView.setActivated(false);
                        }

                        mCurrentHolder = videoHolder;
                        videoHolder.isMute = false;
                        videoHolder.muteView.setActivated(true);
                        videoHolder.videoView.setMute(false);
                        videoHolder.videoView.setLoop(false);
                        videoHolder.videoView.pause();
                        videoHolder.videoView.setVideoInfo(messageBody.getContent(), messageBody.getFramePic());
                        videoHolder.videoView.prepare();
                        videoHolder.videoView.start();
                    } else {
                        videoHolder.isMute = true;
                        videoHolder.muteView.setActivated(false);
                        videoHolder.videoView.setMute(true);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Leaves custom message views to the parent unchanged.
     */
    @Override
    public View getCustomMessageView(Fragment fragment, YWMessage message) {
        return super.getCustomMessageView(fragment, message);
    }

    /**
     * Handles taps by subtype and returns true only when this method opened a screen. Subtype 1
     * opens the preview as a picture, using the content for both the video and image URLs. Subtype
     * 3 opens a plain video preview unless it is an animoji; animoji rows handle taps in their own
     * listener, so false is returned for them. Null messages and all other subtypes return false.
     */
    @Override
    public boolean onMessageClick(Fragment fragment, final YWMessage message) {
        boolean implemented = false;
        if (message != null) {
            int subType = message.getSubType();
            if (subType == 1) {
                ActivityLauncher.launchActivity(fragment.getContext(), R.string.pathAnimojiPreviewActivity)
                        .start(new Action<Intent>() {
                            @Override
                            public void done(Intent intent) {
                                intent.putExtra("extra_animoji_preview_is_picture", true);
                                intent.putExtra("extra_animoji_preview_video_url", message.getContent());
                                intent.putExtra("extra_animoji_preview_image_url", message.getContent());
                            }
                        });
                fragment.getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                implemented = true;
            } else if (subType == 3) {
                if (message.getMsgExInfo().get("videoType") != null && ((String) message.getMsgExInfo().get("videoType")).equals("animoji")) {
                    implemented = false;
                } else {
                    // The body is cast to YWVideoMessageBody here, so the plain video path needs a
                    // subtype 3 message to carry a video body.
                    final YWVideoMessageBody body = (YWVideoMessageBody) message.getMessageBody();
                    ActivityLauncher.launchActivity(fragment.getContext(), R.string.pathAnimojiPreviewActivity)
                            .start(new Action<Intent>() {
                                @Override
                                public void done(Intent intent) {
                                    intent.putExtra("extra_animoji_preview_is_picture", false);
                                    intent.putExtra("extra_animoji_preview_is_animoji", false);
                                    intent.putExtra("extra_animoji_preview_video_url", body.getContent());
                                    intent.putExtra("extra_animoji_preview_image_url", body.getFramePic());
                                }
                            });
                    fragment.getActivity().overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                    implemented = true;
                }
            }
        }
        return implemented;
    }

    /**
     * Builds the action list from the message and shows it in a dialog. Example: the user's own
     * text sent 30 seconds ago gets [withdraw, copy, delete]; a received image gets [delete,
     * save]. Any non-null message returns true once the dialog is shown, and a null message
     * returns false without a dialog.
     */
    @Override
    public boolean onMessageLongClick(final Fragment fragment, final YWMessage message) {
        //当message为null时返回false
        boolean implemented = false;
        final Activity context = fragment.getActivity();
        if (message != null) {
            List<String> items = new ArrayList<>();
            final int messageSubType = message.getSubType();
            long msgTime = message.getTimeInMillisecond();
            // Withdraw needs both conditions: the message is less than 120000 ms old by the device
            // clock, and its author is the logged-in IM user.
            if ((System.currentTimeMillis() - msgTime) < WIHT_DRAW_MESSAGE_INTERVAL
                    && (message.getAuthorUserId().equals(OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid()).getIMCore().getLoginUserId()))) {
                items.add(context.getString(R.string.chatting_operation_withdraw));
            }
            if (messageSubType == 0) {
                items.add(context.getString(R.string.chatting_operation_copy));
                items.add(context.getString(R.string.chatting_operation_delete));
            } else if (messageSubType == 1 || messageSubType == 3) {
                items.add(context.getString(R.string.chatting_operation_delete));
                items.add(context.getString(R.string.chatting_operation_save));
            } else if (messageSubType == 4) {
                items.add(context.getString(R.string.chatting_operation_delete));
                items.add(context.getString(R.string.chatting_operation_save));
            } else {
                items.add(context.getString(R.string.chatting_operation_delete));
            }
            final String[] strArray = new String[items.size()];
            items.toArray(strArray);
            // The conversation is looked up once, before the dialog opens, and then used by the
            // delete item. If it is null, picking delete only shows a failure toast.
            final YWConversation conversation = OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid()).getConversationService().getConversationByConversationId(message.getConversationId());
            new WxAlertDialog.Builder(context)
                    .setItems(strArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen item is found by comparing its label with each string
                            // resource, so the order of the list does not matter. Withdraw casts
                            // the fragment to ChattingFragment and sends a withdraw message built
                            // from this message.
                            if (context.getString(R.string.chatting_operation_withdraw).equals(strArray[which])) {
                                ((ChattingFragment) fragment).sendMessage(YWMessageChannel.createWithdrawMessage(message));
                            } else if (context.getString(R.string.chatting_operation_delete).equals(strArray[which])) {
                                if (conversation != null) {
                                    conversation.getMessageLoader().deleteMessage(message);
                                } else {
                                    ToastUtils.show(context, context.getString(R.string.chatting_operation_delete_failed), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                }

                            } else if (context.getString(R.string.chatting_operation_copy).equals(strArray[which])) {
                                // Copy puts the raw body content on the clipboard, and only when
                                // that content is not empty. NullPointerException and
                                // IllegalStateException from the clipboard are caught, and the
                                // success toast is shown only when setText returns normally.
                                ClipboardManager cmb = (ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
                                String content = message.getMessageBody().getContent();
                                if (!TextUtils.isEmpty(content)) {
                                    try {
                                        cmb.setText(content);
                                        ToastUtils.show(context, context.getString(R.string.chatting_operation_copy_success), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (context.getString(R.string.chatting_operation_save).equals(strArray[which])) {
                                // The file extension comes from the subtype: 1 gives .jpeg, 4
                                // gives .gif, and any other subtype gives .mp4. The current time
                                // in milliseconds goes into the name, as in "openIM_<millis>.mp4".
                                String fileName;
                                if (messageSubType == 1) {
                                    fileName = "openIM_" + System.currentTimeMillis() + ".jpeg";
                                } else if (messageSubType == 4) {
                                    fileName = "openIM_" + System.currentTimeMillis() + ".gif";
                                } else {
                                    fileName = "openIM_" + System.currentTimeMillis() + ".mp4";
                                }
                                // Downloads the body content, taken as a URI, into the chat save
                                // folder given by RbFileUtil under the generated name.
                                final DownloadRequest request = new DownloadRequest.Builder()
                                        .setUri(message.getMessageBody().getContent())
                                        .setName(fileName)
                                        .setFolder(RbFileUtil.getChatSavePath())
                                        .build();
                                DownloadManager.getInstance().download(request, new DownloadCallBack() {
                                    @Override
                                    public void onStarted() {

                                    }

                                    @Override
                                    public void onConnecting() {

                                    }

                                    @Override
                                    public void onConnected(long total, boolean isRangeSupport) {

                                    }

                                    @Override
                                    public void onProgress(long finished, long total, int progress) {

                                    }

                                    @Override
                                    public void onCompleted(String path) {
                                        // Shows the success toast only while the activity exists
                                        // and is not finishing. runOnUiThread puts the toast on
                                        // the main thread, whatever thread the callback comes on.
                                        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                                            fragment.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(context, context.getString(R.string.chatting_operation_save_success), Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onDownloadPaused() {

                                    }

                                    @Override
                                    public void onDownloadCanceled() {

                                    }

                                    @Override
                                    public void onFailed(DownloadException e) {
                                        // The failure toast has the same activity check and is
                                        // also shown through runOnUiThread.
                                        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                                            fragment.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(context, context.getString(R.string.chatting_operation_save_failed), Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // The negative button only dismisses the dialog; nothing is changed.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
            implemented = true;

        }
        return implemented;
    }

    /**
     * Widgets and playback state for one animoji row, stored as the row's tag and also held in
     * mCurrentHolder.
     */
    public class VideoViewHolder {
        RBVideoView videoView;
        ImageView muteView;
        /**
         * True while the row's sound is off. The mute button reads it to decide whether a tap
         * turns sound on or off.
         */
        boolean isMute;
        /**
         * Whether the row used the right-side layout for the user's own messages; getAnimojiView
         * compares it with the message author before reusing the row.
         */
        boolean isRight;
    }

    /**
     * Widgets for an assistant notice row. itemView is the ll_assistant_root_view layout, which
     * takes the tap and long-press listeners.
     */
    public class LanLanAssistantsViewHolder {
        View itemView;
        SimpleDraweeView avatar;
        TextView userName;
        TextView noticeText;
    }

    /**
     * Widgets for a shared-post card. itemView is set, but the listeners sit on the thumbnail and
     * the description.
     */
    public class PostShareViewHolder {
        View itemView;
        SimpleDraweeView thumbnail;
        TextView description;
    }

    /**
     * Widgets for a custom text row, whose padding changes with emotion-only content.
     */
    public class TextViewHolder {
        View itemView;
        TextView textView;
    }

    /**
     * Holds the size-adapting drawee that shows a gif row's image.
     */
    public class GifViewHolder {
        View itemView;
        AutoChangeSizeDraweeView draweeView;
    }

}
