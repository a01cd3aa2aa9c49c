/*
 * Builds and fills the list-item views that show system-type chat messages.
 * createSystemMsgConvertView inflates one item layout, wires the caller's click, long-click and
 * touch listeners onto it, and stores every child view in a SysMsgViewHolder kept as the view's
 * tag. handleSysMsgView then binds a message from the shared list to a recycled item. It first
 * hides everything via prepareSimpleView, then sets the time and unread marker, picks a left or
 * right side, and lets setVisibility show the system text and adjust padding and avatar merging.
 * Many holder fields start as ViewStubs and are swapped for the inflated view when each stub
 * inflates, so later code may see either.
 */
package com.alibaba.mobileim.kit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.BubbleFeature;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.widget.DigitalProgressWheel;
import com.alibaba.mobileim.kit.chat.widget.FixedViewFlipper;
import com.alibaba.mobileim.kit.video.view.CircularProgressDrawable;
import com.alibaba.mobileim.lib.model.message.AddDynamicMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;

/**
 * 制作和装配系统消息相关的布局
 */
public class SystemMsgViewManager {

    private static final String TAG = "SystemMsgViewManager";
    private LayoutInflater inflater;
    private final Context context;
    /**
     * The caller's message list, stored by reference, so binding reads whatever it holds at bind
     * time; positions passed to handleSysMsgView index into it.
     */
    private List<YWMessage> list;
    private final UserContext userContext;
    private YWConversation mConversation;
    
    /**
     * Head long-click and touch listeners are attached to the avatars and bubble containers in
     * createSystemMsgConvertView.
     */
    private View.OnLongClickListener headLongClickListener;

    private View.OnTouchListener touchListener;
    
    private final View.OnLongClickListener contentLongClickListener;
    private final View.OnClickListener headClickListener;
    private final View.OnClickListener contentClickListener;
    /**
     * Extension hook consulted for side choice, backgrounds, system text, time strings and
     * post-bind layout changes; several paths call it without a null check.
     */
    private final AspectChattingFragment mFragment;

    /**
     * Remembers the message that first got the new-message marker, so the marker is shown again
     * for that message when its row is rebound.
     */
    private YWMessage unreadFirstMsg;
    private final View.OnClickListener reSendmsgClickListener;
    private final View.OnTouchListener contentTouchListener;
    private View.OnClickListener msgReGetClickListener;
    /**
     * Supplies the default and error avatar resource for both head views.
     */
    private IMBitmapCache bitmapCache;

    /**
     * Only stores the arguments and prepares the inflater and bitmap cache; no views are built
     * until createSystemMsgConvertView is called.
     */
    public SystemMsgViewManager(final UserContext userContext, AspectChattingFragment
            fragment, Context context, List<YWMessage> list, View.OnLongClickListener contentLongClickListener,
                           View.OnClickListener headClickListener, View.OnClickListener reSendmsgClickListener,
                           View.OnClickListener contentClickListener, View.OnLongClickListener headLongClickListener,
                           View.OnTouchListener touchListener, View.OnTouchListener contentTouchListener,
                           View.OnClickListener msgReGetClickListener, YWConversation conversation) {
        this.userContext = userContext;
        this.list = list;
        this.context = context;
        mFragment = fragment;
        this.contentLongClickListener = contentLongClickListener;
        this.contentClickListener = contentClickListener;
        this.headClickListener = headClickListener;
        this.reSendmsgClickListener = reSendmsgClickListener;
        this.headLongClickListener = headLongClickListener;
        this.touchListener = touchListener;
        this.contentTouchListener = contentTouchListener;
        this.msgReGetClickListener = msgReGetClickListener;
        this.mConversation = conversation;
        // Inflater tied to the given context, reused for every item created by this manager.
        inflater = LayoutInflater.from(context);
        bitmapCache = IMBitmapCache.getInstance(2);
    }

    /**
     * Creates a fresh item view whose tag is a fully wired SysMsgViewHolder; handleSysMsgView only
     * binds views whose tag is such a holder, so items must come from here.
     */
    public View createSystemMsgConvertView() {
    	// Inflated with a null parent; handleSysMsgView later sets AbsListView layout params on
    	// the root.
    	View view = inflater.inflate(R.layout.aliwx_chatting_detail_sysmsg_item, null);
        SysMsgViewHolder holder = new SysMsgViewHolder();
        
    	// Root whose bottom padding is changed per message in handleMsgContentBottomPadding and
    	// mergeMsgHead.
    	holder.msgItemRootLayout = view.findViewById(R.id.msg_item_root_layout);
        holder.senderInfoLayout = view.findViewById(R.id.sender_info_layout);
        holder.senderNick = (TextView) view.findViewById(R.id.sender_name);
        holder.leftView = (RelativeLayout) view.findViewById(R.id.left_content_layout);
        // Debug-only logging of the left container's starting left padding; it is compared with
        // the value logged before return.
        if (IMChannel.DEBUG) WxLog.v(TAG + "@PicPadding", "findview by id paddingLeft = " + holder.leftView.getPaddingLeft());
        // The left bubble container and the left text both forward touch, click and long-click to
        // the caller's listeners, so a tap reaches the same handler either way.
        holder.leftView.setOnTouchListener(touchListener);
        holder.leftView.setOnClickListener(contentClickListener);
        holder.leftView.setOnLongClickListener(contentLongClickListener);
        
        // Both avatars show the cache's default head image while loading and on error.
        holder.leftHead = (WXNetworkImageView) view.findViewById(R.id.left_head);
        holder.leftHead.setOnClickListener(headClickListener);
        holder.leftHead.setOnLongClickListener(headLongClickListener);
        holder.leftHead.setDefaultImageResId(bitmapCache.getDefaultHeadImageResId());
        holder.leftHead.setIMErrorImageResId(bitmapCache.getDefaultHeadImageResId());
        holder.leftName = (TextView) view.findViewById(R.id.left_name);
        holder.rightName = (TextView) view.findViewById(R.id.right_name);
        holder.leftText = (TextView) view.findViewById(R.id.left_text);
        // The text views get contentTouchListener, while the bubble containers get touchListener.
        holder.leftText.setOnTouchListener(contentTouchListener);
        holder.leftText.setOnClickListener(contentClickListener);
        holder.leftText.setOnLongClickListener(contentLongClickListener);
        // left location
        holder.leftGeo = view.findViewById(R.id.left_geo);
        ((ViewStub) holder.leftGeo).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                // Each stub listener swaps the holder field from the ViewStub to the inflated
                // view, so code that later touches the field acts on the real view.
                holder.leftGeo = inflated;
            }

        });
        // left voice
        holder.leftViewFlipper = (FixedViewFlipper) view.findViewById(R.id.left_audio);
        // Looked up directly, so it is null when the layout lacks the view; prepareSimpleView
        // checks it before use.
        holder.leftAudioNotPlaying = (ImageView) view.findViewById(R.id.left_audio_notplaying);
        // left image
        holder.leftImageView = view.findViewById(R.id.left_image);
        ((ViewStub) holder.leftImageView).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.leftImageView = inflated;
                // The left image gets a bubble shape facing left; the right one gets direction 1.
                BubbleFeature bubbleFeature = new BubbleFeature(context);
                // 0: 气泡朝左
                bubbleFeature.setBubbleDirection(0);
                ((WXNetworkImageView) holder.leftImageView).addFeature(bubbleFeature);

            }

        });

        // Custom-message slots on the left, right and center also start as stubs and are replaced
        // on inflate.
        holder.leftCustomMessage = view.findViewById(R.id.left_custom_msg);
        ((ViewStub) holder.leftCustomMessage).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.leftCustomMessage = inflated;
            }

        });

        // The unread dot for left voice messages is a stub; prepareSimpleView hides it on every
        // bind, which on a ViewStub does not inflate it.
        holder.leftAudiounread = view.findViewById(R.id.audio_unread);
        ((ViewStub) (holder.leftAudiounread)).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.leftAudiounread = inflated;
            }
        });

        // Container of the system text; setVisibility shows it only when there is text to show.
        holder.sysmsgLayout = view.findViewById(R.id.sysmsg);
        // Another stub field swapped on inflate; prepareSimpleView hides it on each bind.
        holder.webviewLayout = view.findViewById(R.id.webview_layout);
        ((ViewStub) (holder.webviewLayout)).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.webviewLayout = inflated;
            }
        });

        // Text view filled with the system message text or the unknown-message string.
        holder.sysmsgText = (TextView) view.findViewById(R.id.sysmsg_text);
        holder.rightAudioNotPlaying = (ImageView) view.findViewById(R.id.right_audio_notplaying);

        holder.centerCustomMessage = view.findViewById(R.id.center_custom_msg);
        ((ViewStub) holder.centerCustomMessage).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.centerCustomMessage = inflated;
            }

        });
        // The right bubble container gets the same three content listeners as the left one.
        holder.rightView = (RelativeLayout) view.findViewById(R.id.right_content_layout);
        holder.rightView.setOnTouchListener(touchListener);
        holder.rightView.setOnClickListener(contentClickListener);
        holder.rightView.setOnLongClickListener(contentLongClickListener);
        
        // Right avatar setup mirrors the left one, including default and error images.
        holder.rightHead = (WXNetworkImageView) view.findViewById(R.id.right_head);
        holder.rightHead.setOnClickListener(headClickListener);
        holder.rightHead.setOnLongClickListener(headLongClickListener);
        holder.rightHead.setDefaultImageResId(bitmapCache.getDefaultHeadImageResId());
        holder.rightHead.setIMErrorImageResId(bitmapCache.getDefaultHeadImageResId());
        holder.rightText = (TextView) view.findViewById(R.id.right_text);
        holder.rightText.setOnTouchListener(contentTouchListener);
        holder.rightText.setOnClickListener(contentClickListener);
        holder.rightText.setOnLongClickListener(contentLongClickListener);
        // Right location view, swapped from stub to inflated view like the left one.
        holder.rightGeo = view.findViewById(R.id.right_geo);
        ((ViewStub) holder.rightGeo).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.rightGeo = inflated;
            }

        });
        // right image
        holder.rightImageView = view.findViewById(R.id.right_image);
        ((ViewStub) holder.rightImageView).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                // On inflate the right image gets a right-facing bubble feature before any
                // progress wheel is linked to it.
                holder.rightImageView = inflated;
                BubbleFeature bubbleFeature = new BubbleFeature(context);
                // 1: 气泡朝右
                bubbleFeature.setBubbleDirection(1);
                ((WXNetworkImageView) holder.rightImageView).addFeature(bubbleFeature);
                // Links the progress wheel to this image only when the wheel stub has already
                // inflated into a DigitalProgressWheel; while it is still a ViewStub the check
                // fails and linking is left to the wheel's own listener.
                if (holder.rightImageProgress instanceof DigitalProgressWheel) {
                    ((DigitalProgressWheel) holder.rightImageProgress)
                            .setBubbleImageViewWeakReference((WXNetworkImageView) holder.rightImageView);
                }
            }

        });
        // Upload progress over the right image; its listener links back to the image when the
        // image already carries a BubbleFeature.
        holder.rightImageProgress = view.findViewById(R.id.right_image_progress);
        ((ViewStub) holder.rightImageProgress).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.rightImageProgress = inflated;
                // findIMFeature returns non-null only once the image's own inflate listener has
                // added the bubble feature.
                if (((WXNetworkImageView) holder.rightImageView).findIMFeature
                        (BubbleFeature.class) != null) {
                    ((DigitalProgressWheel) holder.rightImageProgress)
                            .setBubbleImageViewWeakReference((WXNetworkImageView) holder.rightImageView);
                }
            }
        });

        // Right custom-message slot, swapped on inflate.
        holder.rightCustomMessage = view.findViewById(R.id.right_custom_msg);
        ((ViewStub) holder.rightCustomMessage).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.rightCustomMessage = inflated;
            }

        });
        // Time label and the new-message marker are driven by showMsgTime.
        holder.time = (TextView) view.findViewById(R.id.show_time_text);
        holder.firstNewMsgNotify = (TextView) view.findViewById(R.id.first_new_msg_notify);
        // Send-state indicator; the resend listener is attached on inflate, and only if one was
        // given.
        holder.sendState = view.findViewById(R.id.send_state);
        ((ViewStub) (holder.sendState)).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.sendState = inflated;
                if (reSendmsgClickListener != null) holder.sendState.setOnClickListener(reSendmsgClickListener);
            }
        });

        // Receive-state indicator; the re-fetch listener is attached on inflate, and only if one
        // was given.
        holder.receiveState = view.findViewById(R.id.receive_state);
        ((ViewStub) (holder.receiveState)).setOnInflateListener(new ViewStub.OnInflateListener() {
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.receiveState = inflated;
                if (msgReGetClickListener != null) holder.receiveState.setOnClickListener(msgReGetClickListener);
            }
        });

        // Unread layout and the center unread count are hidden and tagged with the message in
        // contentCommonInit.
        holder.unReadCount = (TextView) view.findViewById(R.id.msg_unread_count);
        holder.unReadLayout = (LinearLayout) view.findViewById(R.id.msg_unread_layout);
        holder.centerCustomMsgUnreadCount = (TextView) view.findViewById(R.id.center_custom_msg_unread_count);
        // Left and right voice layouts are stubs replaced when they inflate.
        holder.leftAudioLayout = view.findViewById(R.id.left_audio_layout);
        ((ViewStub) (holder.leftAudioLayout)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.leftAudioLayout = inflated;
            }
        });

        holder.rightAudioLayout = view.findViewById(R.id.right_audio_layout);
        ((ViewStub) (holder.rightAudioLayout)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.rightAudioLayout = inflated;
            }
        });
        // Looked up through the left voice layout field, which at this point still holds the stub.
        holder.leftTime = (TextView) holder.leftAudioLayout.findViewById(R.id.audio_left_time);
        holder.rightTime = (TextView) view.findViewById(R.id.audio_right_time);
        holder.rightViewFlipper = (FixedViewFlipper) view.findViewById(R.id.right_audio);
        // Image download progress stub, hidden by prepareSimpleView on each bind.
        holder.downLoadImageProgress = view.findViewById(R.id.download_image_progress);
        ((ViewStub) (holder.downLoadImageProgress)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.downLoadImageProgress = inflated;
            }
        });
        // Voice download progress and failure views are looked up directly and may be null.
        holder.downLoadAudioProgerss = (ProgressBar) view.findViewById(R.id.download_audio_progress);
        holder.downLoadAudioFail = (ImageView) view.findViewById(R.id.download_audio_fail);
        holder.downLoadRightAudioProgerss = (ProgressBar) view.findViewById(R.id.download_right_audio_progress);
        holder.downLoadRightAudioFail = (ImageView) view.findViewById(R.id.download_right_audio_fail);
        // Send progress stub, hidden in contentCommonInit on every bind.
        holder.sendStateProgress = view.findViewById(R.id.send_state_progress);
        ((ViewStub) (holder.sendStateProgress)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.sendStateProgress = inflated;
            }
        });

        // Per-message time stubs on each side; setVisibility hides both for system subtypes.
        holder.leftMsgTimeStub = view.findViewById(R.id.left_msg_time_layout_stub);
        ((ViewStub) (holder.leftMsgTimeStub)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.leftMsgTimeStub = inflated;
            }
        });
        holder.rightMsgTimeStub = view.findViewById(R.id.right_msg_time_layout_stub);
        ((ViewStub) (holder.rightMsgTimeStub)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.rightMsgTimeStub = inflated;
            }
        });
        // Multi-select checkbox; handleSysMsgView aligns it with the avatar on the left or the
        // bubble on the right.
        holder.mSelectBox = (CheckBox) view.findViewById(R.id.menu_more_selected);

        // Goods layouts resolve their status and icon children only on inflate, so those four
        // holder fields stay null until then.
        holder.leftGoodsLayout = view.findViewById(R.id.left_goods_favor_stub);
        ((ViewStub) (holder.leftGoodsLayout)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.leftGoodsLayout = inflated;
                holder.leftGoodsStatus = (TextView) holder.leftGoodsLayout.findViewById(R.id.left_goods_favor_status);
                holder.leftGoodsIcon = (ImageView) holder.leftGoodsLayout.findViewById(R.id.left_goods_favor_icon);
            }
        });

        holder.rightGoodsLayout = view.findViewById(R.id.right_goods_favor_stub);
        ((ViewStub) (holder.rightGoodsLayout)).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(final ViewStub stub, final View inflated) {
                holder.rightGoodsLayout = inflated;
                holder.rightGoodsStatus = (TextView) holder.rightGoodsLayout.findViewById(R.id.right_goods_favor_status);
                holder.rightGoodsIcon = (ImageView) holder.rightGoodsLayout.findViewById(R.id.right_goods_favor_icon);
            }
        });
        // Short-video views are wired the same stub-swap way in a separate helper.
        findShortVideoViews(view, holder);
        // The holder travels with the view so handleSysMsgView can reuse it for recycling.
        view.setTag(holder);
        if (IMChannel.DEBUG) WxLog.v(TAG + "@PicPadding", "return inflateview id paddingLeft = " + holder.leftView.getPaddingLeft());
        return view;
    }

    /**
     * Binds the message at position to a recycled item; views not tagged with a SysMsgViewHolder
     * are left untouched. msg_id is forwarded to setVisibility.
     */
    public void handleSysMsgView(View view, int position, int msg_id) {
        if (view.getTag() instanceof SysMsgViewHolder) {
            SysMsgViewHolder holder = (SysMsgViewHolder) view.getTag();
            // Resets all parts to hidden before binding, so nothing from the previous message
            // bound to this view stays visible.
            prepareSimpleView(position, holder);
            // An out-of-range position or null list leaves the item reset and hidden parts
            // untouched, with no layout params or visibility set.
            if (list != null && position < list.size()) {
                YWMessage message = list.get(position);
                // Time and unread marker are handled before the side is chosen, as they sit above
                // both bubbles.
                showMsgTime(position, holder.firstNewMsgNotify, holder.time);

                // Starts as received (left); a null author forces false and skips content binding
                // entirely.
                boolean isMsgRecvice = true;
                String senderId = message.getAuthorUserId();
                if (senderId == null) {
                    isMsgRecvice = false;
                } else {

                    // The default side comes from UIUtils using the long user id; the fragment
                    // hook below can override it with the short id.
                    if (UIUtils.needShowMsgOnRight(mConversation, message, userContext.getLongUserId())) {
                        isMsgRecvice = false;
                    } else {
                        isMsgRecvice = true;
                    }

                    // 1: 左侧显示, 2: 右侧显示, 0: 默认
                    switch (mFragment.getMessageShowAtLeftOrRight(mFragment, message, mConversation, userContext.getShortUserId())) {
                    // Hook result 1 forces left, 2 forces right, and 0 or any other value keeps
                    // the UIUtils choice.
                    case 1:
                        isMsgRecvice = true;
                        break;
                    case 2:
                        isMsgRecvice = false;
                        break;
                    case 0:

                    default:
                        break;
                    }

                    // Passes position as the fourth argument and msg_id as the fifth;
                    // setVisibility uses that fourth value both as the list index and as the
                    // views' tag.
                    setVisibility(holder, message, isMsgRecvice, position, msg_id);
                }

                // AbsListView params are needed because the view was inflated without a parent.
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                view.setVisibility(View.VISIBLE);
                // Post-bind hooks and checkbox alignment run only for messages with an author and
                // a non-null fragment.
                if (senderId != null) {
                    if (mFragment != null) {
                        if (isMsgRecvice) {
                            RelativeLayout leftView = holder.leftView;
                            mFragment.modifyLeftItemParentViewAfterSetValue(message, leftView, mFragment, mConversation);
                            // On the left the checkbox is vertically aligned with the left avatar.
                            RelativeLayout.LayoutParams left = (android.widget.RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
                            left.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
                            left.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
                            holder.mSelectBox.setLayoutParams(left);
                        } else {
                            RelativeLayout rightView = holder.rightView;
                            mFragment.modifyRightItemParentViewAfterSetValue(message, rightView, mFragment, mConversation);
                            // On the right the checkbox is aligned with the right bubble container
                            // rather than the avatar.
                            RelativeLayout.LayoutParams right = (android.widget.RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
                            right.addRule(RelativeLayout.ALIGN_TOP, R.id.right_content_layout);
                            right.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.right_content_layout);
                            holder.mSelectBox.setLayoutParams(right);

                        }
                    }
                }
                // 消除selectBox和未读信息影响
                if ((!isMsgRecvice) && (holder.mSelectBox.getVisibility() == View.VISIBLE)) {
                    // For right-side messages, a visible checkbox hides the unread layout so the
                    // two do not overlap.
                    if (holder.unReadLayout != null && holder.unReadLayout.getVisibility() == View.VISIBLE) {
                        holder.unReadLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * The fourth parameter carries the list position from handleSysMsgView and the fifth is not
     * read here.
     */
    private void setVisibility(SysMsgViewHolder holder, YWMessage message, boolean isMsgRecvice, int msg_id, int i) {

        // Tags, unread state and background are set before the subtype decides what becomes
        // visible.
        contentCommonInit(holder, message, isMsgRecvice, msg_id);

        if (message != null) {

            // Subtypes 0 and 67 show the system text; any other subtype shows the unknown-message
            // string without padding changes.
            switch (message.getSubType()) {
            // The per-message time stubs are hidden for these subtypes, since the time label above
            // the item already shows the time.
            case 0:
            case 67:
                setGoneSafely(holder.leftMsgTimeStub);
                setGoneSafely(holder.rightMsgTimeStub);
                String content = message.getContent();
                holder.sysmsgText.setGravity(Gravity.LEFT);
                // The hook decides the text: null hides the system line, an empty string falls
                // back to the raw content, and any other string replaces it.
                String s = mFragment.getSystemMessageContent(mFragment, mConversation, content);
                if (s == null) {
                    holder.sysmsgLayout.setVisibility(View.GONE);
                } else {
                    // Example: content "x" and hook result "" shows "x"; hook result "y" shows
                    // "y".
                    if (TextUtils.isEmpty(s)) {
                        s = content;
                    }
                    holder.sysmsgLayout.setVisibility(View.VISIBLE);
                    holder.sysmsgText.setText(s);
                }
                // Padding depends on neighbouring messages, so it is read from the list with the
                // position.
                handleMsgContentBottomPadding(holder, msg_id);
                break;

            // The layout is shown without going through the hook, so unknown subtypes always
            // display the fallback string.
            default:
            	holder.sysmsgLayout.setVisibility(View.VISIBLE);
            	holder.sysmsgText.setText(context.getString(R.string.aliwx_unknow_msg));
                break;
            }
        }

    }

    /**
     * Hides a view only when the reference is non-null; a ViewStub given here stays uninflated.
     */
    public void setGoneSafely(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the root's bottom padding from the neighbours of the message at index i and then may
     * merge avatars; i must be a valid index into list.
     */
    private void handleMsgContentBottomPadding(SysMsgViewHolder holder, int i) {
        YWMessage msg = list.get(i);

        YWMessage nextmsg = null;
        boolean isMsgBottomMore = false;
        boolean isSpecialMsg = false;
        // Global merge setting; it is switched off below for special subtypes and for center or
        // fullscreen templates.
        boolean enableMergeMsgHead = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
        boolean enablePadding = true;
        // The smaller system vertical margin is used next to the special subtypes; the other
        // values are the normal chat paddings.
        int vmargin = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
        int bottompadding = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int leftpadding = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int rightpadding = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        // The last message has no next message, so padding here is skipped and mergeMsgHead sets
        // the bottom padding when merging is on.
        if (i < list.size() - 1) {
            nextmsg = list.get(i + 1);
        }
        if (nextmsg != null) {
            // A next message of subtype -1, -3 or 0xff50 switches to the margin padding and marks
            // the run as not continuous for merging.
            if (nextmsg.getSubType() == -1 || nextmsg.getSubType() == -3 || nextmsg.getSubType() == 0xff50) {
                isMsgBottomMore = true;
                enablePadding = false;
            }
            // When the current message is one of those subtypes, avatar merging is turned off for
            // it.
            if (msg.getSubType() == -1 || msg.getSubType() == -3 || msg.getSubType() == 0xff50) {
                enableMergeMsgHead = false;
                isSpecialMsg = true;
            }
            // Example: both neighbours ordinary gives bottom padding
            // aliwx_chatting_padding_bottom; a next message of subtype -3 gives
            // aliwx_chat_sys_msg_v_margin.
            if (!isMsgBottomMore && !isSpecialMsg) {
                holder.msgItemRootLayout.setPadding(leftpadding, 0, rightpadding, bottompadding);
            } else {
                holder.msgItemRootLayout.setPadding(leftpadding, 0, rightpadding, vmargin);
            }
        }

        // Dynamic messages whose template layout is "center" or "fullscreen" never merge avatars.
        if (msg instanceof AddDynamicMessage) {

            if (TextUtils.equals("center", ((AddDynamicMessage) msg).mTemplate.getLayout())) {
                enableMergeMsgHead = false;
            }
            if (TextUtils.equals("fullscreen", ((AddDynamicMessage) msg).mTemplate.getLayout())) {
                enableMergeMsgHead = false;
            }
        }

        // Template messages follow the same rule using their own layout value.
        if (msg instanceof TemplateMessage) {
            if (TextUtils.equals("center", ((TemplateMessage) msg).getLayout())) {
                enableMergeMsgHead = false;
            }
            if (TextUtils.equals("fullscreen", ((TemplateMessage) msg).getLayout())) {
                enableMergeMsgHead = false;
            }
        }

        // The previous message is null for the first position.
        YWMessage premsg = null;
        if (i > 0) {
            premsg = list.get(i - 1);
        }
        // Merging may overwrite the bottom padding chosen above.
        if (enableMergeMsgHead) {

            // True whenever i is 0 or the previous list element is non-null.
            if (premsg != null || i <= 0) {//前一条受消息隐藏的影响,做一次特殊处理
                mergeMsgHead(holder, premsg, nextmsg, msg, enablePadding);
            }
        }

    }

    /**
     * 合并相同联系人的消息头像
     */
    private void mergeMsgHead(SysMsgViewHolder holder, YWMessage premsg, YWMessage nextmsg, YWMessage msg, boolean continuesMsg) {

        // Uses dimen_8 as the tighter bottom padding between merged messages from one author.
        int bottompadding = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int leftpadding = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int rightpadding = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        int iconbottomPadding = context.getResources().getDimensionPixelSize(R.dimen.dimen_8);
        // The last message gets the normal bottom padding.
        if (nextmsg == null) {
            holder.msgItemRootLayout.setPadding(leftpadding, 0, rightpadding, bottompadding);
        } else {
            // Tight padding needs three things: the next message shows no time, has the same
            // author, and the run is continuous. Example: two messages by one author with no time
            // between give dimen_8; a time label or a special next subtype gives the normal
            // padding.
            if ( TextUtils.isEmpty(((Message) nextmsg).getMessageTimeVisable()) && nextmsg.getAuthorId().equals(msg.getAuthorId()) && continuesMsg) {
                // 合并连续两个人的消息
                holder.msgItemRootLayout.setPadding(leftpadding, 0, rightpadding, iconbottomPadding);
            } else {
                holder.msgItemRootLayout.setPadding(leftpadding, 0, rightpadding, bottompadding);
            }
        }

        // Only a previous message can cause the avatar and name to be hidden.
        if (premsg != null) {
        	// A previous message of subtype -1, -3 or 0xff50 leaves avatar and name as they are.
        	if(premsg.getSubType() == -1 || premsg.getSubType() == -3|| premsg.getSubType() == 0xff50){
        		//前一条受消息隐藏的影响，不处理头像合并。否则与前一条受消息隐藏的影响,头像会被错误的隐藏
        	}else{
        		// The side is taken from UIUtils alone here, not from the fragment hook used in
        		// handleSysMsgView.
        		if (UIUtils.needShowMsgOnRight(mConversation, msg, userContext.getLongUserId())) {
        			int rightname = holder.rightName.getVisibility();
        			int righthead = holder.rightHead.getVisibility();
        			// Same author as the previous message and no time label hides the name and
        			// makes the head INVISIBLE, so it still keeps its space and the bubbles stay
        			// aligned.
        			if ( TextUtils.isEmpty(((Message) msg).getMessageTimeVisable()) && premsg.getAuthorId().equals(msg.getAuthorId())) {
        				holder.rightName.setVisibility(View.GONE);
        				holder.rightHead.setVisibility(View.INVISIBLE);
        			} else {
        				// Writes back the values just read, so the visibility stays as it was.
        				holder.rightName.setVisibility(rightname);
        				holder.rightHead.setVisibility(righthead);
        			}
        		} else {
        			int leftname = holder.leftName.getVisibility();
        			int lefthead = holder.leftHead.getVisibility();
        			if ( TextUtils.isEmpty(((Message) msg).getMessageTimeVisable()) && premsg.getAuthorId().equals(msg.getAuthorId())) {
        				holder.leftName.setVisibility(View.GONE);
        				holder.leftHead.setVisibility(View.INVISIBLE);
        			} else {
        				holder.leftName.setVisibility(leftname);
        				holder.leftHead.setVisibility(lefthead);
        			}
        		}
        	}
        }
    }

    // 初始化ViewHolder中的tag、未读状态和消息背景
    private void contentCommonInit(SysMsgViewHolder holder, YWMessage message, boolean isMsgRecvice, int msg_id) {

        // The receive state may be null or still a stub; tagging it with the message lets its
        // click listener find the message.
        if (holder.receiveState != null)
            holder.receiveState.setTag(message);
        // Bubbles, texts and heads carry the id value so shared listeners can tell which row was
        // touched.
        holder.rightView.setTag(msg_id);
        holder.sendState.setTag(message);
        holder.leftView.setTag(msg_id);
        holder.rightText.setTag(msg_id);
        holder.leftText.setTag(msg_id);
        // Avatars use a keyed tag whose key is a style resource id; readers must use the same key.
        holder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_V21_Theme_AppCompat_Light, msg_id);
        holder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_V21_Theme_AppCompat_Light, msg_id);
        // Unread indicators are tagged with the message and hidden on each bind.
        if(holder.unReadLayout != null){
        	holder.unReadLayout.setTag(message);
        	holder.unReadLayout.setVisibility(View.GONE);
        }
        if(holder.centerCustomMsgUnreadCount != null){
        	holder.centerCustomMsgUnreadCount.setTag(message);
        	holder.centerCustomMsgUnreadCount.setVisibility(View.GONE);
        }
        
        // The send progress is hidden on every bind, whether it is still a stub or already
        // inflated.
        holder.sendStateProgress.setVisibility(View.GONE);

        // 受扩展接口控制, 可自定义消息背景
        int resId = mFragment.getMsgBackgroundResId(mConversation, message, !isMsgRecvice);

        // The hook's value picks the background: 0 or anything at most -2 uses the default left
        // and right bubbles, -1 makes the chosen side transparent, any other value is a drawable
        // resource for that side. Example: -5 uses the defaults.
        if (resId != 0 && resId > -2) {
            if (resId == -1) {
                if (isMsgRecvice) {
                    holder.leftView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    holder.rightView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                if (isMsgRecvice) {
                    holder.leftView.setBackgroundResource(resId);
                } else {
                    holder.rightView.setBackgroundResource(resId);
                }
            }

        } else {
            // Both sides get defaults, so a recycled item never keeps a custom background from an
            // earlier message.
            holder.leftView.setBackgroundResource(R.drawable.aliwx_comment_l_bg);
            holder.rightView.setBackgroundResource(R.drawable.aliwx_comment_r_bg);
        }

    }

    /**
     * Sets the time label and new-message marker for the row at position; timeView is hidden, or
     * shown with margins that depend on whether it is the first row.
     */
    private void showMsgTime(int position, TextView unreadNotifyView, TextView timeView) {
        YWMessage msg = list.get(position);
        // The first row gets the margin on top, other rows on the bottom only.
        int topmargin =  0;
        int bottommargin =  context.getResources().getDimensionPixelSize(R.dimen.aliwx_chat_msg_time_v_margin);
        // Rows that need animation show no time label and skip the unread marker logic entirely.
        if (!shouldShowMsgTime(msg)) {
            timeView.setVisibility(View.GONE);
        } else {
        	// The unread count is read only when the fragment is a ChattingFragment; otherwise it
        	// stays 0.
        	int unReadMsgCount = 0; 
        	if(mFragment instanceof ChattingFragment){
        		unReadMsgCount = ((ChattingFragment)mFragment).getUnreadMsgCount();
        	}
            // The first unread row is the one right after the read ones. Example: 10 messages with
            // 3 unread gives position 7; with 0 unread the index equals the size, which no valid
            // position reaches.
            if (list.size()-unReadMsgCount == position) {
                // Guards an empty list, though a matching position already means the list has
                // items.
                if (list.size() > 0) { // 仅在有未读消息边做显示
                    unreadNotifyView.setVisibility(View.VISIBLE);
                    ((ChattingFragment)mFragment).setUnreadMsgCount(0);
                    // The count is cleared once the marker is placed, so later binds find the row
                    // through unreadFirstMsg instead.
                    unreadFirstMsg = list.get(position);
                }
            }else {
                // Time text comes from the message; the fragment hook may replace it only when a
                // time text exists.
                String time_sring = ((Message)msg).getMessageTimeVisable();
                String customDateStr = null;
                // Example: time "10:30" and hook result "" shows "10:30"; a non-empty hook result
                // wins.
                if(!TextUtils.isEmpty(time_sring)){
                	customDateStr = mFragment.getCustomTimeString(mFragment, mConversation, msg.getTime(), time_sring);
                }
                // No text at all hides the label; for the first row it becomes INVISIBLE with
                // height 0 to keep only the bottom margin as top spacing.
                if (TextUtils.isEmpty(time_sring)&&TextUtils.isEmpty(customDateStr)) {
                    timeView.setVisibility(View.GONE);
                    if (position == 0) {
                        timeView.setVisibility(View.INVISIBLE);
                        LayoutParams lp = new LayoutParams(timeView.getLayoutParams());
                        lp.height = 0;
                        lp.bottomMargin = bottommargin;
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        timeView.setLayoutParams(lp);
                    }
                } else {
                	// The custom string is preferred whenever the hook returned a non-empty value.
                	String time = TextUtils.isEmpty(customDateStr) ? time_sring : customDateStr;
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(time);
                    // Each branch builds new params from the current ones so earlier rules and
                    // margins from another row do not carry over.
                    if (position == 0) {
                        LayoutParams lp = new LayoutParams(timeView.getLayoutParams());
                        lp.topMargin = bottommargin;
                        lp.bottomMargin = bottommargin;
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        timeView.setLayoutParams(lp);
                    } else {
                        LayoutParams lp = new LayoutParams(timeView.getLayoutParams());
                        lp.topMargin = topmargin;
                        lp.bottomMargin = bottommargin;
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        timeView.setLayoutParams(lp);
                    }

                }
            }
            // Runs after the branches above, so for the first unread row it also sets the time
            // text that the first branch skipped.
            if (list.get(position).equals(unreadFirstMsg)) {
                unreadNotifyView.setVisibility(View.VISIBLE);
                LayoutParams mark = new LayoutParams(timeView.getLayoutParams());
                LayoutParams unreadBoder = new LayoutParams(unreadNotifyView.getLayoutParams());
                unreadBoder.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mark.addRule(RelativeLayout.CENTER_HORIZONTAL);
                String time_sring = ((Message)msg).getMessageTimeVisable();
                // With a time, the label sits below the marker with margins on both sides, and the
                // marker gets a top margin when it is the first row.
                if (!TextUtils.isEmpty(time_sring)) {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(time_sring);
                    mark.addRule(RelativeLayout.BELOW, unreadNotifyView.getId());
                    mark.topMargin =bottommargin;
                    mark.bottomMargin =  bottommargin;
                    if (position == 0) {
                        unreadBoder.topMargin = bottommargin;
                    }
                    timeView.setLayoutParams(mark);
                    unreadNotifyView.setLayoutParams(
                        unreadBoder);
                } else {
                    // Without a time, the label collapses to height 0 below the marker and the
                    // marker takes the bottom margin itself.
                    timeView.setVisibility(View.INVISIBLE);
                    mark.addRule(RelativeLayout.BELOW, unreadNotifyView.getId());
                    mark.height = 0;
                    unreadBoder.bottomMargin = bottommargin;
                    if (position == 0) {
                        unreadBoder.topMargin = bottommargin;
                    }
                    timeView.setLayoutParams(mark);
                    unreadNotifyView.setLayoutParams(unreadBoder);
                }

            } else {
                // Any other row hides the marker, which recycled views may still show.
                unreadNotifyView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns false only for a Message that needs animation; every other message, including a
     * non-Message, shows its time.
     */
    private boolean shouldShowMsgTime(YWMessage msg) {
        // Starts true so a YWMessage that is not a Message always gets a time check.
        boolean show = true;
        // 需要动画的消息不显示时间
        if (msg instanceof Message) {
            if (((Message) msg).isNeedAnimation()) {
                show = false;
            }
        }
        return show;
    }

    /**
     * 重置列表项中各视图的显示状态
     */

    private void prepareSimpleView(int position, SysMsgViewHolder holder) {

        // Hides every part a previous bind may have shown and zeroes top margins, so each bind
        // starts from the same state.
        holder.leftView.setVisibility(View.GONE);
        holder.rightView.setVisibility(View.GONE);
        holder.time.setVisibility(View.GONE);
        holder.sendState.setVisibility(View.GONE);
        holder.leftHead.setVisibility(View.GONE);
        holder.rightHead.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);
        holder.mSelectBox.setVisibility(View.GONE);

        // The sender info layout is looked up directly and may be absent from the layout.
        if (holder.senderInfoLayout != null) {
            holder.senderInfoLayout.setVisibility(View.GONE);
        }
        ((RelativeLayout.LayoutParams) holder.leftHead.getLayoutParams())
            .topMargin = 0;
        ((RelativeLayout.LayoutParams) holder.leftView.getLayoutParams())
            .topMargin = 0;

        holder.rightName.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) holder.rightView.getLayoutParams())
            .topMargin = 0;
        // Views found directly may be null and are checked; stub-backed fields always hold a view,
        // either the stub or its inflated result.
        if (holder.downLoadAudioProgerss != null) {
            holder.downLoadAudioProgerss.setVisibility(View.GONE);
        }
        if (holder.downLoadRightAudioProgerss != null) {
            holder.downLoadRightAudioProgerss.setVisibility(View.GONE);
        }
        holder.leftAudiounread.setVisibility(View.GONE);
        if (holder.leftAudioNotPlaying != null) {
            holder.leftAudioNotPlaying.setVisibility(View.GONE);
        }
        // System layout starts hidden; setVisibility shows it only when there is text.
        holder.sysmsgLayout.setVisibility(View.GONE);
        holder.webviewLayout.setVisibility(View.GONE);
        if (holder.leftViewFlipper != null) {
            holder.leftViewFlipper.setVisibility(View.GONE);
        }
        // Hiding a ViewStub does not inflate it, so these calls leave uninflated parts uninflated.
        holder.downLoadImageProgress.setVisibility(View.GONE);
        holder.receiveState.setVisibility(View.GONE);
        holder.rightGoodsLayout.setVisibility(View.GONE);
        holder.leftGoodsLayout.setVisibility(View.GONE);

    }
    /**
     * Wires the left and right video stubs so each holder field is replaced by the inflated view
     * when its stub inflates.
     */
    private void findShortVideoViews(View view, SysMsgViewHolder holder) {
        holder.rightVideoPlayBtn = view.findViewById(R.id.right_iv_play_button_stub);
        ((ViewStub) holder.rightVideoPlayBtn).setOnInflateListener(new ViewStub.OnInflateListener() {
            // Same swap as the other stubs; code using these fields after inflate gets the real
            // view.
            public void onInflate(ViewStub stub, View inflated) {
                holder.rightVideoPlayBtn = inflated;
            }
        });

        // Size layout stubs for the right side.
        holder.rightVideoSizeLayout = view.findViewById(R.id.right_iv_size_layout_stub);
        ((ViewStub) holder.rightVideoSizeLayout).setOnInflateListener(new ViewStub.OnInflateListener() {
            public void onInflate(ViewStub stub, View inflated) {
                holder.rightVideoSizeLayout = inflated;
            }
        });

        // Right side has two upload progress stubs, one for the ongoing upload and one for its
        // start.
        holder.rightVideoUploadProgress = view.findViewById(R.id.right_video_upload_progress_stub);
        ((ViewStub) holder.rightVideoUploadProgress).setOnInflateListener(new ViewStub.OnInflateListener() {
            public void onInflate(ViewStub stub, View inflated) {
                holder.rightVideoUploadProgress = inflated;
            }
        });

        // Initial upload progress stub, swapped on inflate like the others.
        holder.rightVideoUploadInitProgress = view.findViewById(R.id.right_video_upload_init_progress_stub);
        ((ViewStub) holder.rightVideoUploadInitProgress).setOnInflateListener(new ViewStub.OnInflateListener() {
            public void onInflate(ViewStub stub, View inflated) {
                holder.rightVideoUploadInitProgress = inflated;
            }
        });

        // left
        holder.leftVideoPlayBtn = view.findViewById(R.id.left_iv_play_button_stub);
        ((ViewStub) holder.leftVideoPlayBtn).setOnInflateListener(new ViewStub.OnInflateListener() {
            // The left side has a download progress stub instead of upload ones.
            public void onInflate(ViewStub stub, View inflated) {
                holder.leftVideoPlayBtn = inflated;
            }
        });

        holder.leftVideoSizeLayout = view.findViewById(R.id.left_iv_size_layout_stub);
        ((ViewStub) holder.leftVideoSizeLayout).setOnInflateListener(new ViewStub.OnInflateListener() {
            public void onInflate(ViewStub stub, View inflated) {
                holder.leftVideoSizeLayout = inflated;
            }
        });

        // Left download progress, swapped on inflate.
        holder.leftVideoDownloadProgress = view.findViewById(R.id.left_video_download_progress_stub);
        ((ViewStub) holder.leftVideoDownloadProgress).setOnInflateListener(new ViewStub.OnInflateListener() {
            public void onInflate(ViewStub stub, View inflated) {
                holder.leftVideoDownloadProgress = inflated;
            }
        });
    }
    /**
     * Holds every child view of one item so binds avoid repeated lookups; one holder belongs to
     * one item view through its tag.
     */
    public static class SysMsgViewHolder {
        /**
         * Root of the item whose padding the bind code changes.
         */
        public View msgItemRootLayout;
        public View senderInfoLayout;
		public TextView senderNick;
        public RelativeLayout leftView;
        public RelativeLayout rightView;
        public TextView time;
        public TextView firstNewMsgNotify;
        public TextView name;
        public TextView title;
        public TextView leftText;
        public TextView rightText;
        /**
         * Fields wired to ViewStubs hold the stub until it inflates and the inflated view
         * afterwards.
         */
        public View leftGeo;
        public View rightGeo;
        public View receiveState;
        public View sendState;
        public ImageView leftAudioNotPlaying;
        public ImageView rightAudioNotPlaying;
        public TextView leftName;
        public TextView rightName;
        /**
         * Avatars carry the message id as a keyed tag set in contentCommonInit.
         */
        public WXNetworkImageView leftHead;
        public WXNetworkImageView rightHead;
        public WXNetworkImageView head;
        /**
         * Right image and its progress wheel link to each other once both have inflated.
         */
        public View rightImageView;
        public View leftImageView;
        public View rightImageProgress;
        /**
         * Unread views may be null when the layout lacks them; bind code checks before use.
         */
        public LinearLayout unReadLayout;
        public TextView unReadCount;
        public ImageView downLoadAudioFail;
        public ImageView downLoadRightAudioFail;
        public View leftAudiounread;
        public View sysmsgLayout;
        public TextView sysmsgText;
        public FixedViewFlipper leftViewFlipper;
        public FixedViewFlipper rightViewFlipper;
        public TextView leftTime;
        public TextView rightTime;
        public TextView content;
        public View contentLayout;
        public View leftAudioLayout;
        public View rightAudioLayout;
        public ProgressBar downLoadAudioProgerss;
        public ProgressBar downLoadRightAudioProgerss;
        public RelativeLayout leftAudioRecordLayout;
        public LinearLayout leftAudioTextLayout;
        public TextView leftAudioText;
        public RelativeLayout rightAudioRecordLayout;
        public LinearLayout rightAudioTextLayout;
        public TextView rightAudioText;
        /**
         * Per-side time stubs, hidden for system subtypes in setVisibility.
         */
        public View leftMsgTimeStub;
        public View rightMsgTimeStub;
        public View leftCustomMessage;
        public View rightCustomMessage;
        public View centerCustomMessage;
        public TextView leftMsgTime;
        public TextView rightMsgTime;
        public View downLoadImageProgress;
        public View webviewLayout;
        public View leftVideoPlayBtn;
        public View rightVideoPlayBtn;
        public View leftVideoDownloadProgress;
        public View rightVideoUploadProgress;
        public View rightVideoUploadInitProgress;
        public View leftVideoSizeLayout;
        public View rightVideoSizeLayout;
        public View leftVideoTime;
        public View rightVideoTime;
        public View leftVideoSize;
        public View rightVideoSize;
        public View sendStateProgress;
        /**
         * Aligned to the left avatar or right bubble in handleSysMsgView, and hidden at the start
         * of every bind.
         */
        public CheckBox mSelectBox;
        public CircularProgressDrawable mProgressDrawable;

        /**
         * The goods layouts fill their status and icon fields only when inflated, so those stay
         * null until then.
         */
        public View leftGoodsLayout;
        public View rightGoodsLayout;
        public TextView leftGoodsStatus;
        public TextView rightGoodsStatus;
        public ImageView leftGoodsIcon;
        public ImageView rightGoodsIcon;
        public TextView centerCustomMsgUnreadCount;
    }
}
