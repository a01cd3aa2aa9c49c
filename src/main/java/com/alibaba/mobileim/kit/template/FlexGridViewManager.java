/*
 * Turns chat messages whose template payload is a tree of Box and BoxItem nodes into list rows,
 * with every size and position measured in grid units of GRID_DP dp. handleView is the per-row
 * entry point. It sets the grid unit from the message's width ratio or layout kind, then builds
 * the view tree through getContentLayoutFromMsg and the recursive getContentLayoutFromItems. After
 * that it places heads, background and send state through changeLayoutLeftOrRight and one resolve
 * method, and ends with padding and head merging. GRID_DP is one field shared by all rows, so each
 * row must set it before the build and before the corner radius is derived from it. Built views
 * keep their action URLs in a keyed tag and the message position in the plain tag;
 * TemplateOnClickListener sends taps to HongbaoMediator, the fragment or ActionUtils, and results
 * come back through TemplateMsgCallback.
 */
package com.alibaba.mobileim.kit.template;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.RoundedLinearLayout;
import com.alibaba.mobileim.fundamental.widget.RoundedRelativeLayout;
import com.alibaba.mobileim.fundamental.widget.StyledLine;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.fundamental.widget.onscrollchanged.OnScrollChangedHorizontalScrollView;
import com.alibaba.mobileim.fundamental.widget.onscrollchanged.OnScrollChangedListener;
import com.alibaba.mobileim.fundamental.widget.onscrollchanged.OnScrollChangedScrollView;
import com.alibaba.mobileim.fundamental.widget.wxbubblelayout.WXBubbleArrowDirection;
import com.alibaba.mobileim.fundamental.widget.wxbubblelayout.WXBubbleLayout;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.Box;
import com.alibaba.mobileim.gingko.model.message.template.BoxItem;
import com.alibaba.mobileim.gingko.model.message.template.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoMediator;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row binder for template messages built from a box tree. mContext, mMsgList, mUserContext,
 * getResources, showMsgTime, getAvatar and the dip2px/px2dip conversions used throughout come from
 * SubMsgViewManager, which the constructor feeds with the context and the shared message list.
 */
public class FlexGridViewManager extends SubMsgViewManager {
    private static final String TAG = "FlexGridViewManager";
    /**
     * Floor in dp for the corner radius of framed backgrounds. The arrow bubbles use
     * DEFAULT_RADIUS - 4, so 12 dp, as their floor. Both take the larger of the floor and the
     * radius derived from the template.
     */
    public static final int DEFAULT_RADIUS = 16;
    /**
     * Arrow width of the bubble background in dp. setLeftBubble and setRightBubble also pad the
     * arrow side by this amount, which is why handleView subtracts it from the width available to
     * side layouts when a bubble is expected.
     */
    public static final float BUBBLE_WIDTH_IN_DP = 7;
    /**
     * Sentinel results of getGravityFromJustifyContent and getGravityFromAlignItems. They are
     * negative, so they can never equal a combination of Gravity flags, and callers test for them
     * before any value reaches setGravity. SPACE_BETWEEN and SPACE_AROUND are produced by weighted
     * spacer views in getContentLayoutFromItems, not by gravity.
     */
    public static final int SPACE_BETWEEN = -1;
    public static final int SPACE_AROUND = -2;
    /**
     * Align-items sentinel: children whose cross-axis span is FIT get MATCH_PARENT on that axis
     * instead of a gravity.
     */
    public static final int STRETCH = -3;
    /**
     * Passed as justify, align and orientation to getContentLayoutFromItems when the parent is a
     * fix box. The spacer and alignment code there only acts for flex parents, so these values
     * have no effect.
     */
    public static final int NO_VALUE = -4;
    /**
     * 屏幕的宽 px
     */
    private int W_SCREEN;

    /**
     * 屏幕的宽 dp
     */
    private int W_DP;

    /**
     * 每个格子的高宽
     */
    private float GRID_DP;

    /**
     * 自己的id
     */
    private String selfId;

    private View view;
    /**
     * Listeners owned by the chat list. The head and resend listeners are attached once per
     * inflated row in createConvertView. The long-click listener goes onto the content layout and
     * every built template view. contentClickListener serves the select check box and, in select
     * mode, every template click.
     */
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mReSendmsgClickListener;
    private View.OnLongClickListener mContentLongClickListener;
    private View.OnClickListener contentClickListener;
    /**
     * Host fragment. It supplies the page-name argument, receives template actions through
     * clickTemplateContent, hides the keyboard before HongbaoMediator clicks, and provides the
     * root view and activity those clicks need.
     */
    private AspectChattingFragment mFragment;
    /**
     * Replaced on every bind of a TemplateMessage. Only views created during that bind receive it,
     * so a tree kept through the hash cache holds the listener, message and holder captured when
     * the tree was built.
     */
    private TemplateOnClickListener templateOnClickListener;
    /**
     * Typed as Object and filled inside a catch of Throwable, so it stays null whenever
     * HongbaoMediator cannot be constructed. onClick and onBackPressed both check for null before
     * casting.
     */
    private Object mHongbaoMediator;
    /**
     * Main-looper handler. TemplateMsgCallback posts the tips update through it, so the view is
     * changed on the main thread whatever thread the callback runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Looked up once from the IM core. Every needShowMsgOnRight decision in this class resolves
     * the message's conversation through it.
     */
    private IYWConversationService conversationManager;
    /**
     * Chat presenter. Its conversation supplies the conversation type for head parsing and the
     * conversation id logged on card scrolls.
     */
    private NormalChattingDetailPresenter presenter;

    /**
     * Page name attached to the scroll analytics event and handed to HongbaoMediator on clicks.
     */
    private String extraUtPageName;

    /**
     * Stores the listeners, reads the screen metrics, computes a first grid unit and resolves the
     * page name. The fragment's arguments bundle is read without a null check, so the fragment
     * must have arguments set before this manager is created.
     */
    public FlexGridViewManager(UserContext pUserContext, AspectChattingFragment pFragment,
            Context pContext, List<YWMessage> pMsgList, View.OnLongClickListener pContentLongClickListener,
            View.OnClickListener pHeadClickListener, View.OnClickListener pReSendmsgClickListener,
            View.OnClickListener pcontentClickListener, NormalChattingDetailPresenter pResolveMsgPresenter) {
        super(pUserContext, pContext, pMsgList);
        mContentLongClickListener = pContentLongClickListener;
        mHeadClickListener = pHeadClickListener;
        contentClickListener = pcontentClickListener;
        mReSendmsgClickListener = pReSendmsgClickListener;
        // The screen width is read only here. Rotation or window-size changes after construction
        // do not reach W_SCREEN, W_DP or any grid unit derived from them.
        W_SCREEN = mContext.getResources().getDisplayMetrics().widthPixels;
        W_DP = px2dip(mContext, (float) W_SCREEN);
        // Initial grid unit: the screen width in dp, less 24 dp, split into 12 columns. A 1080 px
        // screen at density 3 is 360 dp, which gives (360 - 24) / 12 = 28 dp per grid unit.
        // handleView overwrites this for template rows before building.
        GRID_DP = (W_DP - 24) / 12.0f;
        selfId = pUserContext.getShortUserId();
        mFragment = pFragment;
        // HongbaoMediator is optional at run time. Any Throwable, including a missing class, is
        // logged and leaves the mediator null.
        try {
            mHongbaoMediator = new HongbaoMediator();
        } catch (Throwable e) {
            WxLog.e(TAG, "no hongbao mediator");
        }
        conversationManager = pUserContext.getIMCore().getConversationService();
        // Page-name fallback order: the fragment's extraUtPageName argument, then a name derived
        // from the attached activity, then the literal Chat when no activity is attached yet.
        extraUtPageName = mFragment.getArguments().getString("extraUtPageName");
        if (extraUtPageName == null && mFragment.getActivity() != null) {
            extraUtPageName = IMUtil.getActivityPageName(mFragment.getActivity());
        } else if (extraUtPageName == null && mFragment.getActivity() == null) {
            extraUtPageName = "Chat";
        }
        presenter = pResolveMsgPresenter;
    }

    /**
     * Inflates one row, looks up every child view once into a FlexGridViewHolder and stores it as
     * the plain tag. getView and handleView recognise rows of this kind by that tag type. Head and
     * resend listeners are attached here, so rebinding a row never registers them again.
     */
    @Override
    public View createConvertView() {
        // Each call inflates a fresh row; the template tree inside content_layout is built later
        // by handleView.
        View convertView = View.inflate(mContext, R.layout.aliwx_template_flex_grid_item, null);
        FlexGridViewHolder viewHolder = new FlexGridViewHolder();
        viewHolder.rootView = convertView;
        viewHolder.time = (TextView) convertView.findViewById(R.id.show_time_text);
        viewHolder.leftHead = (WXNetworkImageView) convertView.findViewById(R.id.left_head);
        viewHolder.rightHead = (WXNetworkImageView) convertView.findViewById(R.id.right_head);
        viewHolder.mSelectBox = (CheckBox) convertView.findViewById(R.id.menu_more_selected);
        // Both heads share one listener. The resolve methods decide which head is visible for a
        // message and put the author id, appkey and message on it as keyed tags for that listener
        // to read.
        if (mHeadClickListener != null) {
            viewHolder.leftHead.setOnClickListener(mHeadClickListener);
            viewHolder.rightHead.setOnClickListener(mHeadClickListener);
        }
        viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
        viewHolder.contentBgOverLay = (WXNetworkImageView) convertView.findViewById(R.id.content_bg_overlay);
        viewHolder.tips = (TextView) convertView.findViewById(R.id.tips);
        viewHolder.sendStatus = convertView.findViewById(R.id.send_state);
        viewHolder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        // The resend listener is bound once. The resolve methods set the message as the plain tag
        // of sendStatus in the failed state, and for side layouts also in the init state.
        if (mReSendmsgClickListener != null) {
            viewHolder.sendStatus.setOnClickListener(mReSendmsgClickListener);
        }
        viewHolder.leftFrom = (TextView) convertView.findViewById(R.id.left_from);
        viewHolder.leftName = (TextView) convertView.findViewById(R.id.left_name);
        viewHolder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);

        // The holder is the plain tag; handleView's instanceof check on it decides whether this
        // manager can bind the row.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Binds one message to a recycled row and returns false only when the row was built by another
     * manager. The steps run in order: reset transient views and the select box, size the grid
     * unit from the message layout, rebuild the template tree when needed, place heads,
     * background, footer, select box and time, and finally adjust padding and head merging.
     * GRID_DP must be set before both the build and changeLayoutLeftOrRight, which reads it for
     * the corner radius.
     */
    @Override
    public boolean handleView(View convertView, int position, ContactHeadParser mHelper, boolean
            isSelectMode, List<YWMessage> mSelectedList) {
        boolean returnFlag = true;
        if (convertView.getTag() instanceof FlexGridViewHolder) {
            FlexGridViewHolder viewHolder = (FlexGridViewHolder) convertView.getTag();
            // The time header and tips start hidden on every bind because the row may have shown
            // them for a previous message. They are turned on again further down only when this
            // message needs them.
            viewHolder.time.setVisibility(View.GONE);
            viewHolder.tips.setVisibility(View.GONE);
            // Select mode shows the check box and hides the per-message time label first. The time
            // block near the end can still show that label again for side layouts that have
            // message times enabled.
            if (isSelectMode) {
                viewHolder.msgTime.setVisibility(View.GONE);
                viewHolder.mSelectBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSelectBox.setVisibility(View.GONE);
            }
            //设置全局点击 用于勾选回调
            viewHolder.mSelectBox.setOnClickListener(contentClickListener);
            // The position in the plain tag lets the shared content listener map a check-box click
            // back to a message.
            viewHolder.mSelectBox.setTag(position);

            // An out-of-range position is not treated as an incompatible row: the method still
            // reports true but binds nothing beyond the select box.
            if (mMsgList == null || position >= mMsgList.size()) {
                return true;
            }

            YWMessage message = mMsgList.get(position);
            BaseTemplateMsg templateMsg = null;
            int tmpId = 0;
            // The checked state changes only when a selection list is supplied. getView passes
            // null, so rows bound from there keep whatever checked state they had.
            if (mSelectedList != null && mSelectedList.contains(message)) {
                viewHolder.mSelectBox.setChecked(true);
            } else if (mSelectedList != null) {
                viewHolder.mSelectBox.setChecked(false);
            }

            // Only TemplateMessage rows get a payload, a template id and a click listener. For any
            // other message tmpId stays 0, so the grid build below is skipped.
            if (message instanceof TemplateMessage) {
                TemplateMessage templateMessage = (TemplateMessage) message;
                templateMsg = templateMessage.getTemplateMsg();
                tmpId = templateMessage.getTmpid();
                //添加点击事件
                templateOnClickListener = new TemplateOnClickListener(templateMessage, viewHolder, isSelectMode);
                // Extra tips are stored on the message, for example by TemplateMsgCallback or a
                // fragment action result, so they show again each time the row is rebound.
                if (!TextUtils.isEmpty(templateMessage.getExtraTips())) {
                    viewHolder.tips.setText(templateMessage.getExtraTips());
                    viewHolder.tips.setVisibility(View.VISIBLE);
                }
            }

            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            // Keyed position tag on the content layout. The plain tag is set separately below, and
            // only when a long-click listener exists.
            viewHolder.contentLayout.setTag(R.id.pubplat_list_position, position);
            // Only template id 20014 with a FlexGridTemplateMsg payload is sized and built here.
            // Every other combination goes straight to the head, background and padding steps with
            // the content tree left as it was.
            if (tmpId == 20014 && templateMsg instanceof FlexGridTemplateMsg) {
                if (message instanceof TemplateMessage) {
                    // Set only when the side layout caps the width; it keeps that fixed width
                    // instead of the MATCH_PARENT reset below.
                    boolean isFullWidth = false;
                    String layout = ((TemplateMessage) message).getLayout();
                    // wd is the message's width ratio. 0 means none, and values above 1 are
                    // ignored in favour of the layout kind.
                    double wd = ((TemplateMessage) message).getWd();
                    // An explicit width ratio in (0, 1] wins over the layout kind. With W_DP = 360
                    // and wd = 0.5, GRID_DP becomes 360 * 0.5 / 12 = 15 dp and the content layout
                    // is fixed at half the screen in pixels, 540 px on a 1080 px screen.
                    if (wd > 0 && wd <= 1) {
                        GRID_DP = (float) (W_DP * wd / 12.0);
                        ViewGroup.LayoutParams p = viewHolder.contentLayout.getLayoutParams();
                        p.width = (int) (W_SCREEN * wd);
                        viewHolder.contentLayout.setLayoutParams(p);
                    } else {
                        // side: the grid unit comes from the width left after both head columns,
                        // the row paddings, the right content margin and, when a bubble arrow is
                        // expected, the arrow width.
                        if (TextUtils.equals(layout, "side")) {
                            boolean needShowMsgOnRight = UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId
                                            (message.getConversationId()), message, mUserContext.getLongUserId());
                            // A bubble width is reserved only when IMChannel.sAppId is 3 and the
                            // background for this side is empty or names the card bubble drawable
                            // for that side.
                            boolean needBubble = false;
                            if (!needShowMsgOnRight && IMChannel.sAppId == 3) {
                                String bgLeft = ((TemplateMessage) message).getBgLeft();
                                if(TextUtils.isEmpty(bgLeft)){
                                    needBubble = true;
                                }else{
                                    if(bgLeft.startsWith("drawable://") && "aliwx_card_bubble_left_bg".equals
                                            (bgLeft.substring(11))){
                                        needBubble = true;
                                    }
                                }
                            } else if (needShowMsgOnRight && IMChannel.sAppId == 3) {
                                String bgRight = ((TemplateMessage) message).getBgRight();
                                if(TextUtils.isEmpty(bgRight)){
                                    needBubble = true;
                                }else{
                                    if(bgRight.startsWith("drawable://") && "aliwx_card_bubble_right_bg".equals
                                            (bgRight.substring(11))){
                                        needBubble = true;
                                    }
                                }
                            }
                            // Arrow width in pixels, or 0 when no arrow is expected.
                            int localBubbleNeedWidth = needBubble ? dip2px(mContext, BUBBLE_WIDTH_IN_DP) : 0;
                            int rightMarign = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_right_content_margin_right);
                            int paddingRight = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
                            int paddingLeft = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
                            int headSize = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_head_size);
                            // Width in pixels available for a side layout. The head size is
                            // counted twice because both head columns keep their space: the
                            // resolve methods make the unused head INVISIBLE, not GONE.
                            int needWidth = W_SCREEN - rightMarign - paddingLeft - paddingRight - headSize * 2 -
                                    localBubbleNeedWidth;
                            // When the width left is more than 0.6267 of the screen, the card is
                            // capped at that ratio. For example, on a 1080 px screen with 400 px
                            // of heads, margins and paddings, needWidth is 680 px, which is above
                            // 676.8 px, so the content becomes 676 px wide and GRID_DP = W_DP *
                            // 0.6267 / 12.
                            if (needWidth > W_SCREEN * 0.6267f) {
                                isFullWidth = true;
                                ((TemplateMessage) message).setWd(0.6267f);
                                GRID_DP = (float) ((W_DP * ((TemplateMessage) message).getWd()) / 12.0);
                                ViewGroup.LayoutParams p = viewHolder.contentLayout.getLayoutParams();
                                p.width = (int) (W_SCREEN * ((TemplateMessage) message).getWd());
                                viewHolder.contentLayout.setLayoutParams(p);
                            } else {
                                // Narrower screens use all of needWidth, converted to dp and split
                                // into 12 columns. They keep a MATCH_PARENT width through the
                                // reset below.
                                GRID_DP = px2dip(mContext, needWidth) / 12.0f;
                            }
                        } else if (TextUtils.equals(layout, "wideside")) {
                            // wideside: the same deductions as side but for only one head column,
                            // and it is never capped by the 0.6267 ratio.
                            boolean needShowMsgOnRight = UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId
                                            (message.getConversationId()), message, mUserContext.getLongUserId());
                            boolean needBubble = false;
                            if (!needShowMsgOnRight && IMChannel.sAppId == 3 && message instanceof TemplateMessage) {
                                String bgLeft = ((TemplateMessage) message).getBgLeft();
                                if(TextUtils.isEmpty(bgLeft)){
                                    needBubble = true;
                                }else{
                                    if(bgLeft.startsWith("drawable://") && "aliwx_card_bubble_left_bg".equals
                                            (bgLeft.substring(11))){
                                        needBubble = true;
                                    }
                                }
                            }
                            if (needShowMsgOnRight && IMChannel.sAppId == 3 && message instanceof TemplateMessage) {
                                String bgRight = ((TemplateMessage) message).getBgRight();
                                if(TextUtils.isEmpty(bgRight)){
                                    needBubble = true;
                                }else{
                                    if(bgRight.startsWith("drawable://") && "aliwx_card_bubble_right_bg".equals
                                            (bgRight.substring(11))){
                                        needBubble = true;
                                    }
                                }
                            }
                            int localBubbleNeedWidth = needBubble ? dip2px(mContext, BUBBLE_WIDTH_IN_DP) : 0;
                            int rightMarign = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_right_content_margin_right);
                            int paddingRight = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
                            int paddingLeft = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
                            int headSize = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_head_size);
                            int needWidth = W_SCREEN - rightMarign - paddingLeft - paddingRight - headSize * 1 -
                                    localBubbleNeedWidth;
                            // Grid unit from the wideside width. There is no width cap, so the
                            // content layout is reset to MATCH_PARENT below.
                            GRID_DP = px2dip(mContext, (float) needWidth) / 12.0f;
                        } else if (TextUtils.equals(layout, "fullscreen")) {
                            // fullscreen uses the whole screen width; the resolve methods also
                            // remove the row's side padding for this layout.
                            GRID_DP = (float) W_DP / 12.0f;

                        } else {
                            // Any other layout, including center and a missing value, uses the
                            // screen width less 32 dp.
                            GRID_DP = (float) (W_DP - 32) / 12.0f;
                        }
                        // Rows are recycled, so a fixed width left by an earlier capped or
                        // ratio-sized message must be cleared whenever this message did not set
                        // one.
                        if (!isFullWidth) {
                            ViewGroup.LayoutParams p = viewHolder.contentLayout.getLayoutParams();
                            p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            viewHolder.contentLayout.setLayoutParams(p);
                        }
                    }
                }
                // The enclosing condition already checked the payload type.
                FlexGridTemplateMsg flexGridMsg = (FlexGridTemplateMsg) templateMsg;
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                // The long-click listener identifies the message through the plain tag, so the
                // position is written only together with that listener.
                if (mContentLongClickListener != null) {
                    viewHolder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                    viewHolder.contentLayout.setTag(position);
                }
                //由于Scrollview复用加载的时候，新的内容还没渲染出来导致ScrollView复用原来的位置，所以这块再优化下
                String md5 = WXUtil.getMD5Value(message.getContent() + message.getMsgId() + message.getTime() + isSelectMode);
                // The built view tree is reused when the hash stored on contentLayout matches this
                // message and select mode. Rebinding the same message keeps the existing children and their scroll
                // positions. The tag is written before the build, so a build that throws is not
                // retried while the same message stays on this holder.
                if (!TextUtils.equals(md5, (String) viewHolder.contentLayout.getTag(R.id.flex_template_cache_id))) {
                    viewHolder.contentLayout.setTag(R.id.flex_template_cache_id, md5);
                    viewHolder.contentLayout.removeAllViews();
                    // Malformed numbers or colour strings in the tree throw out of the builder.
                    // The exception is logged, and any views added before the failure stay in the
                    // content layout.
                    try {
                        getContentLayoutFromMsg(mContext, GRID_DP, viewHolder.contentLayout, flexGridMsg
                                .getView(), position, isSelectMode, templateOnClickListener, mContentLongClickListener,
                                MyOnTouchListener, MyOnScrollChangeListener);
                    } catch (Exception e) {
                        WxLog.e(TAG, "handleView: ");
                    }
                }
            }
            // Head, background, footer and time placement run only for template messages and only
            // when a head parser was supplied.
            if (message instanceof TemplateMessage && mHelper != null) {
                // Runs after the build, so GRID_DP already holds this row's grid unit, which
                // changeLayoutLeftOrRight multiplies by the template radius.
                changeLayoutLeftOrRight(mHelper, viewHolder, (TemplateMessage) message, selfId);
                showMsgTime(position, viewHolder.time);
                // The footer is the template's from text. An empty value hides the footer view
                // left over from a previous bind.
                String footer = null;
                if (templateMsg != null) {
                    footer = templateMsg.getFrom();
                }

                if (!TextUtils.isEmpty(footer)) {
                    viewHolder.leftFrom.setText(footer);
                    viewHolder.leftFrom.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.leftFrom.setVisibility(View.GONE);
                }
                // The check box is aligned vertically with the left head for messages shown on the
                // left, and with the content layout for messages shown on the right.
                if (!UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId
                        (message.getConversationId()), message, mUserContext.getLongUserId())) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mSelectBox
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
                    viewHolder.mSelectBox.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mSelectBox
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
                    viewHolder.mSelectBox.setLayoutParams(layoutParams);
                }
                // The conversation is looked up again for the time setting; a missing conversation
                // hides the time label.
                YWConversation conversation = conversationManager.getConversationByConversationId
                        (message.getConversationId());
                // A clock time is shown only when the conversation enables message times and the
                // layout is side. It sits beside the content on the side away from the head, 6 dp
                // from the content and aligned to its bottom.
                if (conversation != null && conversation.isMessageTimeVisible() &&
                        TextUtils.equals(((TemplateMessage) message).getLayout(), "side")) {
                    viewHolder.msgTime.setVisibility(View.VISIBLE);
                    viewHolder.msgTime.setText(IMUtil.getHourMinFormatTime(message.getTimeInMillisecond()));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.msgTime
                            .getLayoutParams();
                    if (UIUtils.needShowMsgOnRight(conversation, message, mUserContext.getLongUserId())) {
                        params.addRule(RelativeLayout.LEFT_OF, R.id.content_layout);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
                        params.rightMargin = DensityUtil.dip2px(mContext, 6);
                        viewHolder.msgTime.setLayoutParams(params);
                    } else {
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.content_layout);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
                        params.leftMargin = DensityUtil.dip2px(mContext, 6);
                        viewHolder.msgTime.setLayoutParams(params);
                    }
                } else {
                    // Every other case hides the label, so a recycled row does not keep a stale
                    // time.
                    viewHolder.msgTime.setVisibility(View.GONE);
                }
            }
            // Padding and head merging run last because they read and override the visibilities
            // and paddings set by the resolve methods.
            handleMsgContentBottomPadding(viewHolder, position);
            // When the name label is shown above the left head, the head is pushed down by the
            // name gap; otherwise its top margin is reset to 0 for recycled rows.
            if (viewHolder.leftName.getVisibility() == View.VISIBLE && viewHolder.leftHead.getVisibility() == View
                    .VISIBLE) {
                ((RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams()).topMargin = mContext.getResources
                        ().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
            } else if (viewHolder.leftHead.getVisibility() == View.VISIBLE) {
                ((RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams()).topMargin = 0;
            }
        } else {
            //由于Viewholder的变更这里不兼容，将该条消息视为不可显示
            returnFlag = false;
            // Rows whose holder is not a FlexGridViewHolder are reported as not displayable. The
            // arguments are logged to help trace which adapter view type was mixed up.
            WxLog.d(TAG, "handleView() called with: " + "position = [" + position + "], mHelper = [" + mHelper + "], " +
                    "isSelectMode = [" + isSelectMode + "], mSelectedList = [" + mSelectedList + "]");
            // For a SimpleViewHolder tag, the message content and id are logged when the position
            // is valid. Debug builds also throw, so the mismatch surfaces at once.
            if (convertView.getTag() instanceof ChattingDetailAdapter.SimpleViewHolder) {
                if (position >= 0 && position < mMsgList.size()) {
                    WxLog.e(TAG, "Will crash, msgContent:" + mMsgList.get(position).getContent() + ", msgId:" +
                            mMsgList.get(position).getMsgId());
                } else {
                    WxLog.e(TAG, "Will crash, position is invalid:" + position);
                }
                if (SysUtil.isDebug()) {
                    throw new RuntimeException("SimpleViewHolder cannot be cast to cFlexGridViewHolder" +
                            ((ChattingDetailAdapter.SimpleViewHolder) convertView.getTag()).extraInfo);
                }
            }
        }
        // True for every FlexGridViewHolder row, including out-of-range positions; false only for
        // holders of another kind.
        return returnFlag;
    }


    /**
     * Builds the view for the root box of a template into contentLayout. Each span and location is
     * multiplied by unit, the grid unit in dp, and converted to pixels; locations become top and
     * left margins inside the parent RelativeLayout. A fix root becomes a RoundedRelativeLayout
     * whose children are placed by margins. A flex root becomes a RoundedLinearLayout whose
     * direction, justify and align become orientation, gravity and spacers, wrapped in a scroll
     * view when both sizes are fixed.
     */
    public static void getContentLayoutFromMsg(Context context, float unit, final ViewGroup contentLayout,
                                               Box box, final int msgPosition, final boolean isSelectMode, final View.OnClickListener clickListener,
                                               final View.OnLongClickListener longClickListener,
                                               final View.OnTouchListener onTouchListener,
                                               final OnScrollChangedListener scrollChangedListener) {
        // The type test ignores case. A root whose type is neither fix nor flex adds nothing, and
        // a null type throws.
        if (box.getType().equalsIgnoreCase("fix")) {
            RoundedRelativeLayout fixLayout = new RoundedRelativeLayout(context);
            // The two-argument padding helper always returns 0, so a root box never loses width to
            // padding or gains margin from it.
            float paddingTop = getPaddingFromString(unit, box.getPaddingTop());
            float paddingLeft = getPaddingFromString(unit, box.getPaddingLeft());
            float paddingBottom = getPaddingFromString(unit, box.getPaddingDown());
            float paddingRight = getPaddingFromString(unit, box.getPaddingRight());
            // Width and height are always fixed for a fix root; FIT is not handled here. With unit
            // 28 and xSpan 6 the width is dip2px(168). A non-numeric span throws
            // NumberFormatException, which handleView catches.
            int viewW = dip2px(context, unit * Float.parseFloat(box.getxSpan()) - paddingRight - paddingLeft);
            int viewH = dip2px(context, unit * Float.parseFloat(box.getySpan()) - paddingBottom - paddingTop);

            RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW, viewH);
            // Location becomes margin: yLocation 2 with unit 28 gives a 56 dp top margin inside
            // contentLayout.
            rLParams.topMargin = dip2px(context, paddingTop + unit * Float.parseFloat(box.getyLocation()));
            rLParams.leftMargin = dip2px(context, paddingLeft + unit * Float.parseFloat(box.getxLocation()));
            // Background rules: colour and radius give a rounded coloured box, colour alone a 4 dp
            // radius, radius alone a rounded transparent box, and neither leaves the layout's
            // default.
            if (!TextUtils.isEmpty(box.getBgColor()) && !TextUtils.isEmpty(box.getRadius())) {
                fixLayout.setRadius(dip2px(context, unit * Float.parseFloat(box.getRadius())));
                fixLayout.setBackgroundColor(Color.parseColor(box.getBgColor()));
            } else if (!TextUtils.isEmpty(box.getBgColor())) {
                fixLayout.setRadius(dip2px(context, 4));
                fixLayout.setBackgroundColor(Color.parseColor(box.getBgColor()));
            } else if (!TextUtils.isEmpty(box.getRadius())) {
                fixLayout.setRadius(dip2px(context, unit * Float.parseFloat(box.getRadius())));
                fixLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // The box is clickable only with at least one non-empty action URL. The URLs go into
            // the keyed action tag and the message position into the plain tag; the click listener
            // reads the two separately.
            List<String> actions = getAllActions(box.getAction());
            if (actions != null && actions.size() > 0) {
                setTag(fixLayout, actions);
                fixLayout.setOnClickListener(clickListener);
                fixLayout.setTag(msgPosition);
            }

            // In select mode every box forwards clicks, even without actions, so a tap anywhere on
            // the card reaches TemplateOnClickListener's select branch.
            if (isSelectMode) {
                fixLayout.setOnClickListener(clickListener);
                fixLayout.setTag(msgPosition);
            }

            // Long click is wired on every box, so a long press anywhere on the card reaches the
            // same listener as the content layout.
            if (longClickListener != null) {
                fixLayout.setOnLongClickListener(longClickListener);
                fixLayout.setTag(msgPosition);
            }

            // Fix children get NO_VALUE for justify, align and orientation, and inherit this box's
            // actions.
            if (box.getChildrenItem() != null && box.getChildrenItem().size() > 0) {
                getContentLayoutFromItems(context, unit, fixLayout, rLParams, box.getChildrenItem(),
                        NO_VALUE, NO_VALUE, NO_VALUE, "fix", box.getAction(), msgPosition,
                        isSelectMode, clickListener, longClickListener, onTouchListener, scrollChangedListener);
            }
            // The fix root is added directly, without a scroll wrapper.
            contentLayout.addView(fixLayout, rLParams);
        } else if (box.getType().equalsIgnoreCase("flex")) {
            // Flex root: a LinearLayout. With no flexDirection, or an unknown one, the orientation
            // stays at LinearLayout's default, horizontal.
            RoundedLinearLayout flexLayout = new RoundedLinearLayout(context);
            float paddingTop = getPaddingFromString(unit, box.getPaddingTop());
            float paddingLeft = getPaddingFromString(unit, box.getPaddingLeft());
            float paddingBottom = getPaddingFromString(unit, box.getPaddingDown());
            float paddingRight = getPaddingFromString(unit, box.getPaddingRight());
            if (!TextUtils.isEmpty(box.getFlexDirection()) && box.getFlexDirection().equalsIgnoreCase
                    ("row")) {
                flexLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else if (!TextUtils.isEmpty(box.getFlexDirection()) && box.getFlexDirection().equalsIgnoreCase
                    ("column")) {
                flexLayout.setOrientation(LinearLayout.VERTICAL);
            }

            int viewW;
            int viewH;
            // FIT on one axis makes that axis WRAP_CONTENT. xSpan is tested first; with both spans
            // FIT, the height branch parses the literal FIT and throws NumberFormatException.
            if (box.getxSpan().equalsIgnoreCase("FIT")) {
                viewH = dip2px(context, unit * Float.parseFloat(box.getySpan()) - paddingBottom - paddingTop);
                viewW = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (box.getySpan().equalsIgnoreCase("FIT")) {
                viewW = dip2px(context, unit * Float.parseFloat(box.getxSpan()) - paddingRight - paddingLeft);
                viewH = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                viewW = dip2px(context, unit * Float.parseFloat(box.getxSpan()) - paddingRight - paddingLeft);
                viewH = dip2px(context, unit * Float.parseFloat(box.getySpan()) - paddingBottom - paddingTop);
            }

            OnScrollChangedScrollView scrollView = null;
            OnScrollChangedHorizontalScrollView hScrollView = null;
            FrameLayout efScrollView = null;
            // Only a box with both sizes positive gets a scroll wrapper along its orientation, so
            // content larger than the box can scroll. WRAP_CONTENT is negative, so a FIT box is
            // never wrapped. Both listeners attach to the wrapper, so the touch and scroll
            // listeners share its touch-state tag.
            if (viewW > 0 && viewH > 0) {
                if (flexLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                    hScrollView = new OnScrollChangedHorizontalScrollView(context);
                    hScrollView.setHorizontalScrollBarEnabled(false);
                    hScrollView.setOnScrollChangedListener(scrollChangedListener);
                    hScrollView.setOnTouchListener(onTouchListener);
                    efScrollView = hScrollView;
                } else if (flexLayout.getOrientation() == LinearLayout.VERTICAL) {
                    scrollView = new OnScrollChangedScrollView(context);
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.setOnScrollChangedListener(scrollChangedListener);
                    scrollView.setOnTouchListener(onTouchListener);
                    efScrollView = scrollView;
                }
            }

            // These layout params go to the scroll wrapper when one exists, otherwise to the flex
            // layout itself.
            RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW, viewH);
            rLParams.topMargin = dip2px(context, paddingTop + unit * Float.parseFloat(box.getyLocation()));
            rLParams.leftMargin = dip2px(context, paddingLeft + unit * Float.parseFloat(box.getxLocation()));
            // Root actions come from this box alone; children combine their own with these.
            List<String> actions = getAllActions(box.getAction());
            if (actions != null && actions.size() > 0) {
                setTag(flexLayout, actions);
                flexLayout.setOnClickListener(clickListener);
                flexLayout.setTag(msgPosition);
            }
            if (isSelectMode) {
                flexLayout.setOnClickListener(clickListener);
                flexLayout.setTag(msgPosition);
            }
            if (longClickListener != null) {
                flexLayout.setOnLongClickListener(longClickListener);
                flexLayout.setTag(msgPosition);
            }

            // Justify maps to main-axis gravity and align to cross-axis gravity for the chosen
            // orientation.
            int justifyNeedGravity = getGravityFromJustifyContent(box.getJustifyContent(), flexLayout.getOrientation
                    ());
            int alignNeedGravity = getGravityFromAlignItems(box.getAlignItems(), flexLayout.getOrientation());
            // The spacing sentinels cannot be gravity, so with them only a real align value is
            // applied and the spacers do the distribution. Otherwise justify and align are OR-ed:
            // a row with justify ct and align fe gets CENTER_HORIZONTAL | BOTTOM. STRETCH is left
            // out because it is handled per child.
            if (justifyNeedGravity == SPACE_BETWEEN || justifyNeedGravity == SPACE_AROUND) {
                if (alignNeedGravity != STRETCH) {
                    flexLayout.setGravity(alignNeedGravity);
                }
            } else {
                if (alignNeedGravity != STRETCH) {
                    flexLayout.setGravity(justifyNeedGravity | alignNeedGravity);
                } else {
                    flexLayout.setGravity(justifyNeedGravity);
                }
            }
            // The same background rules as the fix root, including the 4 dp radius for a colour
            // without a radius.
            if (!TextUtils.isEmpty(box.getBgColor()) && !TextUtils.isEmpty(box.getRadius())) {
                flexLayout.setRadius(dip2px(context, unit * Float.parseFloat(box.getRadius())));
                flexLayout.setBackgroundColor(Color.parseColor(box.getBgColor()));
            } else if (!TextUtils.isEmpty(box.getBgColor())) {
                flexLayout.setRadius(dip2px(context, 4));
                flexLayout.setBackgroundColor(Color.parseColor(box.getBgColor()));
            } else if (!TextUtils.isEmpty(box.getRadius())) {
                flexLayout.setRadius(dip2px(context, unit * Float.parseFloat(box.getRadius())));
                flexLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // Children receive this box's gravity results and orientation, so they can add spacers
            // and resolve STRETCH and per-item alignment.
            if (box.getChildrenItem() != null && box.getChildrenItem().size() > 0) {
                getContentLayoutFromItems(context, unit, flexLayout, rLParams, box.getChildrenItem(),
                        justifyNeedGravity, alignNeedGravity, flexLayout.getOrientation(), "flex",
                        box.getAction(), msgPosition, isSelectMode, clickListener, longClickListener, onTouchListener,
                        scrollChangedListener);
            }
            // Inside the scroll wrapper, the flex layout wraps its content along the scroll axis
            // and matches the wrapper on the other axis, so it can grow past the box and be
            // scrolled.
            if (efScrollView != null) {
                ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (flexLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                    lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (flexLayout.getOrientation() == LinearLayout.VERTICAL) {
                    lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                efScrollView.addView(flexLayout, lParams);
                contentLayout.addView(efScrollView, rLParams);
            } else {
                contentLayout.addView(flexLayout, rLParams);
            }
        }
    }


    /**
     * Recursively builds the children of one box into the ViewGroup box. parentType decides the
     * LayoutParams: LinearLayout params with margins and gravity for flex parents, RelativeLayout
     * params with margins for fix parents. params is the parent's own layout params, which labels
     * use to bound their line count. lbl, btn, line and img become leaves; fix and flex recurse.
     * Unknown types add no view, though spacers are still added around them under a spacing
     * justify.
     */
    private static void getContentLayoutFromItems(Context context, float unit, ViewGroup box, ViewGroup.LayoutParams
            params, ArrayList<Box> boxs, int justifyGravity, int alignItemGravity, int orientation, String
                                                          parentType, String[] parentAction, final int msgPosition,
                                                  final boolean isSelectMode, final View.OnClickListener clickListener,
                                                  final View
                                                          .OnLongClickListener longClickListener,
                                                  final View.OnTouchListener onTouchListener, final OnScrollChangedListener
                                                          scrollChangedListener) {
        // Under a spacing justify in a flex parent, each child is bracketed by spacer views; see
        // the trailing-spacer step after the type branches.
        for (int i = 0; i < boxs.size(); i++) {
            // space-around: a weight-1 spacer goes before every child; together with the one added
            // after every child below, this gives the distribution.
            if ((justifyGravity == SPACE_AROUND) && parentType.equalsIgnoreCase("flex")) {
                View view = new View(context);
                // The spacer has zero size on the main axis and weight 1, so the free space is
                // shared equally among all spacers.
                if (orientation == LinearLayout.HORIZONTAL) {
                    LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams
                            .MATCH_PARENT);
                    gap.weight = 1;
                    box.addView(view, gap);
                } else if (orientation == LinearLayout.VERTICAL) {
                    LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                            .MATCH_PARENT, 0);
                    gap.weight = 1;
                    box.addView(view, gap);
                }
            }
            // lbl: a text label. The cast requires the model to hold a BoxItem for this type.
            if (boxs.get(i).getType().equalsIgnoreCase("lbl")) {
                BoxItem labelItem = (BoxItem) boxs.get(i);
                // Padding for labels, buttons and lines always comes out 0 through the
                // two-argument helper. Images and nested boxes pass false and keep their padding.
                float paddingTop = getPaddingFromString(unit, labelItem
                        .getPaddingTop());
                float paddingLeft = getPaddingFromString(unit, labelItem
                        .getPaddingLeft());
                float paddingBottom = getPaddingFromString(unit, labelItem
                        .getPaddingDown());
                float paddingRight = getPaddingFromString(unit, labelItem
                        .getPaddingRight());
                int viewW;
                int viewH;
                // FIT on the x axis gives a WRAP_CONTENT width; otherwise each size is span times
                // unit in dp, converted to pixels.
                if (labelItem.getxSpan().equalsIgnoreCase(
                        "FIT")) {
                    viewW = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewH = dip2px(context, unit
                            * Float.parseFloat(labelItem.getySpan())
                            - paddingBottom - paddingTop);
                } else if (labelItem.getySpan().equalsIgnoreCase(
                        "FIT")) {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(labelItem.getxSpan())
                            - paddingRight - paddingLeft);
                    viewH = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(labelItem.getxSpan())
                            - paddingRight - paddingLeft);
                    viewH = dip2px(context, unit
                            * Float.parseFloat(labelItem.getySpan())
                            - paddingBottom - paddingTop);
                }
                // An EllipsizingTextView, so the maxLines and END ellipsis set below can cut long
                // text.
                EllipsizingTextView textView = new EllipsizingTextView(context);
                textView.setIncludeFontPadding(false);
                // Text is left-aligned and vertically centred inside its box.
                textView.setGravity(Gravity.LEFT | Gravity.CENTER);
                if (!TextUtils.isEmpty(labelItem.getColor())) {
                    textView.setTextColor(Color.parseColor(labelItem.getColor()));
                }
                // textFontSize is in grid units and is set as pixels: 0.5 with unit 28 gives
                // dip2px(14).
                if (!TextUtils.isEmpty(labelItem.getTextFontSize())) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(context, unit
                            * Float.parseFloat(labelItem.getTextFontSize())));
                }
                // A size keyword is applied after textFontSize and in sp, so it wins when both are
                // present; see getTextRealSize for the mapping.
                if (!TextUtils.isEmpty(labelItem.getTextSize())) {
                    textView.setTextSize(getTextRealSize(labelItem.getTextSize()));
                }
                String content = labelItem.getContent();
                // Decorations are matched with contains, so one string can combine them: ul bold
                // gives underlined bold text. The flags are OR-ed into the paint's existing flags
                // instead of replacing them.
                if (!TextUtils.isEmpty(labelItem.getTextDecoration())
                        && labelItem.getTextDecoration().contains("ul")) {
                    TextPaint tp = textView.getPaint();
                    tp.setFlags(tp.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                if (!TextUtils.isEmpty(labelItem.getTextDecoration())
                        && labelItem.getTextDecoration().contains("lt")) {
                    TextPaint tp = textView.getPaint();
                    tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                if (!TextUtils.isEmpty(labelItem.getTextDecoration())
                        && labelItem.getTextDecoration().contains("bold")) {
                    TextPaint tp = textView.getPaint();
                    tp.setFakeBoldText(true);
                }

                textView.setText(content);
                // The line count is the box height divided by the font's line height, at least 1.
                // A 130 px box with a 53 px line height gets 130 / 53 = 2 lines, and the second
                // ends in an ellipsis.
                if (viewW > 0 && viewH > 0) {
                    int maxLines = Math.max(1, (int) Math.floor(viewH / getFontHeight(textView.getTextSize())));
                    textView.setMaxLines(maxLines);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                } else if (viewW > 0 && viewH == -2 && params != null && params.height > 0) {
                    int maxLines = Math.max(1, (int) Math.floor(params.height / getFontHeight(textView.getTextSize())));
                    textView.setMaxLines(maxLines);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
                // Leaf actions are this item's URLs followed by the parent's, so a leaf inside an
                // actionable box is clickable even without an action of its own.
                List<String> actions = getAllActions(labelItem.getAction(), parentAction);
                if (actions != null && actions.size() > 0) {
                    setTag(textView, actions);
                    // Clicks go to the template listener, which reads the action tag from the
                    // tapped view itself.
                    textView.setOnClickListener(clickListener);
                    textView.setTag(msgPosition);
                }

                if (isSelectMode) {
                    textView.setOnClickListener(clickListener);
                    textView.setTag(msgPosition);
                }

                if (longClickListener != null) {
                    textView.setOnLongClickListener(longClickListener);
                    textView.setTag(msgPosition);
                }

                // params.gravity
                if (parentType.equalsIgnoreCase("flex")) {
                    // Flex parent: the margins carry location plus padding on the top and left,
                    // and padding alone on the bottom and right.
                    LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(labelItem.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(labelItem.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    // A per-item align overrides the parent's align-items on the cross axis: fs
                    // start, fe end, ct centre. st stretches the cross axis only when that axis is
                    // FIT. Unknown values change nothing.
                    if (!TextUtils.isEmpty(labelItem.getAlign())) {
                        if (labelItem.getAlign().equalsIgnoreCase("fs")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.LEFT;
                            }
                        } else if (labelItem.getAlign().equalsIgnoreCase(
                                "fe")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.RIGHT;
                            }
                        } else if (labelItem.getAlign().equalsIgnoreCase(
                                "ct")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (labelItem.getAlign().equalsIgnoreCase(
                                "st")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (labelItem.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (labelItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        // Without an item align, a STRETCH parent makes a FIT cross axis fill the
                        // parent. Other parent align values already act through the parent's
                        // gravity.
                        if (alignItemGravity == STRETCH) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (labelItem.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (labelItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }
                    box.addView(textView, rLParams);
                } else if (parentType.equalsIgnoreCase("fix")) {
                    // Fix parent: the same margins on RelativeLayout params; align and stretch do
                    // not apply.
                    RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(labelItem.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(labelItem.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    box.addView(textView, rLParams);
                }

            } else if (boxs.get(i).getType()
                    .equalsIgnoreCase("btn")) {
                // btn: a centred text view styled by FlexGridUiUtils.
                BoxItem buttonItem = (BoxItem) boxs.get(i);
                float paddingTop = getPaddingFromString(unit, buttonItem
                        .getPaddingTop());
                float paddingLeft = getPaddingFromString(unit, buttonItem
                        .getPaddingLeft());
                float paddingBottom = getPaddingFromString(unit, buttonItem
                        .getPaddingDown());
                float paddingRight = getPaddingFromString(unit, buttonItem
                        .getPaddingRight());
                int viewW;
                int viewH;
                //默认是button,1:2的比例
                if (TextUtils.isEmpty(buttonItem.getxLocation())) {
                    // The defaults are written into the BoxItem itself, so the model keeps them
                    // after this build.
                    buttonItem.setxLocation("0");
                }
                if (TextUtils.isEmpty(buttonItem.getyLocation())) {
                    buttonItem.setyLocation("0");
                }
                // An empty or 0 span becomes 2 grid units wide and 1 high. FIT is left unchanged
                // and handled below.
                if (TextUtils.isEmpty(buttonItem.getxSpan()) || buttonItem.getxSpan().equalsIgnoreCase("0")) {
                    buttonItem.setxSpan("2");
                }
                if (TextUtils.isEmpty(buttonItem.getySpan()) || buttonItem.getySpan().equalsIgnoreCase("0")) {
                    buttonItem.setySpan("1");
                }
                if (buttonItem.getxSpan().equalsIgnoreCase(
                        "FIT")) {
                    viewW = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewH = dip2px(context, unit
                            * Float.parseFloat(buttonItem.getySpan())
                            - paddingBottom - paddingTop);
                } else if (buttonItem.getySpan().equalsIgnoreCase(
                        "FIT")) {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(buttonItem.getxSpan())
                            - paddingRight - paddingLeft);
                    viewH = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(buttonItem.getxSpan())
                            - paddingRight - paddingLeft);
                    viewH = dip2px(context, unit
                            * Float.parseFloat(buttonItem.getySpan())
                            - paddingBottom - paddingTop);
                }

                // Buttons are plain TextViews; their look comes only from the style string.
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                // FlexGridUiUtils interprets the style string and is also given the result of
                // IMChannel.isTBAppid().
                if (!TextUtils.isEmpty(buttonItem.getButtonStyle())) {
                    FlexGridUiUtils.setButtonStyle(context, button, buttonItem.getButtonStyle(),
                            IMChannel.isTBAppid());
                }
                if (buttonItem.getContent() != null) {
                    button.setText(buttonItem.getContent());
                }
                // A keyword size in sp, or 14 sp when none is given, the same as getTextRealSize's
                // default.
                if (!TextUtils.isEmpty(buttonItem.getTextSize())) {
                    button.setTextSize(getTextRealSize(buttonItem.getTextSize()));
                } else {
                    button.setTextSize(14);
                }
                // Buttons combine their own actions with the parent's, as labels do.
                List<String> actions = getAllActions(buttonItem.getAction(), parentAction);
                if (actions != null && actions.size() > 0) {
                    setTag(button, actions);
                    button.setOnClickListener(clickListener);
                    button.setTag(msgPosition);
                }

                if (isSelectMode) {
                    button.setOnClickListener(clickListener);
                    button.setTag(msgPosition);
                }

                if (longClickListener != null) {
                    button.setOnLongClickListener(longClickListener);
                    button.setTag(msgPosition);
                }

                // Flex parent handling is the same as for labels: margins, per-item align, then
                // inherited STRETCH.
                if (parentType.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(buttonItem.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(buttonItem.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    // params.gravity
                    if (!TextUtils.isEmpty(buttonItem.getAlign())) {
                        if (buttonItem.getAlign().equalsIgnoreCase(
                                "fs")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.LEFT;
                            }
                        } else if (buttonItem.getAlign().equalsIgnoreCase(
                                "fe")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.RIGHT;
                            }
                        } else if (buttonItem.getAlign().equalsIgnoreCase(
                                "ct")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (buttonItem.getAlign().equalsIgnoreCase(
                                "st")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (buttonItem.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (buttonItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        if (alignItemGravity == STRETCH) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (buttonItem.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (buttonItem.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }
                    box.addView(button, rLParams);
                } else if (parentType.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(buttonItem.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(buttonItem.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    box.addView(button, rLParams);
                }
            } else if (boxs.get(i).getType()
                    .equalsIgnoreCase("line")) {
                // The size stays 0 by 0 unless the line is exactly vertical or horizontal, so a
                // diagonal line is added with no size.
                int viewW = 0;
                int viewH = 0;

                BoxItem lineItem = (BoxItem) boxs.get(i);
                float paddingTop = getPaddingFromString(unit, lineItem
                        .getPaddingTop());
                float paddingLeft = getPaddingFromString(unit, lineItem
                        .getPaddingLeft());
                float paddingBottom = getPaddingFromString(unit, lineItem
                        .getPaddingDown());
                float paddingRight = getPaddingFromString(unit, lineItem
                        .getPaddingRight());

                StyledLine line = new StyledLine(context);
                if (Float.parseFloat(lineItem.getxLocationEnd())
                        - Float.parseFloat(lineItem.getxLocation()) == 0) {
                    line.setOrientation(StyledLine.VERTICAL);
                    viewW = 2;
                    viewH = Math.max(0, (dip2px(context, unit
                            * (Float.parseFloat(lineItem.getyLocationEnd()) - Float
                            .parseFloat(lineItem.getyLocation())) - paddingTop - paddingBottom)));
                } else if (Float.parseFloat(lineItem.getyLocationEnd())
                        - Float.parseFloat(lineItem.getyLocation()) == 0) {
                    line.setOrientation(2);
                    viewW = Math.max(0, (dip2px(context, unit
                            * (Float.parseFloat(lineItem.getxLocationEnd()) - Float
                            .parseFloat(lineItem.getxLocation())) - paddingLeft - paddingRight)));
                    viewH = 2;
                }
                // The colour string goes through Color.parseColor, which throws on a malformed
                // value.
                if (!TextUtils.isEmpty(lineItem.getColor())) {
                    line.setColor(Color.parseColor(lineItem.getColor()));
                }
                // Style stock passes style 4. Style dot passes style 3 and then forces #999999,
                // replacing any colour set above.
                if (!TextUtils.isEmpty(lineItem.getLineStyle())) {
                    if (lineItem.getLineStyle().equalsIgnoreCase("stock")) {
                        line.setStyle(4);
                    } else if (lineItem.getLineStyle().equalsIgnoreCase("dot")) {
                        line.setStyle(3);
                        line.setColor(Color.parseColor("#999999"));
                    }
                }
                // Lines take the same margins as other leaves; lines in flex parents get no align
                // or stretch handling.
                if (parentType.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(viewW
                            , viewH);
                    rLParams.topMargin = dip2px(context, paddingTop + unit
                            * Float.parseFloat(lineItem.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft + unit
                            * Float.parseFloat(lineItem.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    box.addView(line, rLParams);
                } else if (parentType.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop + unit
                            * Float.parseFloat(lineItem.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft + unit
                            * Float.parseFloat(lineItem.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    box.addView(line, rLParams);
                }
            } else if (boxs.get(i).getType().equalsIgnoreCase("img")) {
                // img: a rounded network image view. Unlike labels, buttons and lines, its padding
                // is counted.
                BoxItem imgBox = (BoxItem) boxs.get(i);
                // Padding is in grid units, with an optional em suffix: 0.5em with unit 28 is 14
                // dp, taken off the image size and added to its margin.
                float paddingTop = getPaddingFromString(unit, imgBox.getPaddingTop(), false);
                float paddingLeft = getPaddingFromString(unit, imgBox.getPaddingLeft(), false);
                float paddingBottom = getPaddingFromString(unit, imgBox.getPaddingDown(), false);
                float paddingRight = getPaddingFromString(unit, imgBox.getPaddingRight(), false);

                int viewW;
                int viewH;
                // FIT handling is the same as for labels, with the image padding included.
                if (imgBox.getxSpan().equalsIgnoreCase("FIT")) {
                    viewW = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewH = dip2px(context, unit
                            * Float.parseFloat(imgBox.getySpan()) - paddingBottom - paddingTop);
                } else if (imgBox.getySpan().equalsIgnoreCase("FIT")) {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(imgBox.getxSpan()) - paddingRight - paddingLeft);
                    viewH = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(imgBox.getxSpan()) - paddingRight - paddingLeft);
                    viewH = dip2px(context, unit
                            * Float.parseFloat(imgBox.getySpan()) - paddingBottom - paddingTop);
                }

                // RoundedImageView is passed to setImageView as a WXNetworkImageView, so it takes
                // local drawables and remote URLs alike.
                RoundedImageView contentBg = new RoundedImageView(context);
                // The background colour shows behind transparent or not-yet-loaded images.
                if (!TextUtils.isEmpty(imgBox.getBgColor())) {
                    contentBg.setBackgroundColor(Color.parseColor(imgBox.getBgColor()));
                }
                // The radius is in grid units; with no radius the corners are explicitly square.
                if (!TextUtils.isEmpty(imgBox.getRadius())) {
                    contentBg.setCornerRadius(dip2px(context, unit
                            * Float.parseFloat(imgBox.getRadius())));
                } else {
                    contentBg.setCornerRadius(0);
                }
                // Render keywords: fill stretches, al crops to fill, at fits inside, ct centres
                // without scaling. Any other value keeps the view's default scale type.
                if (!TextUtils.isEmpty(imgBox.getImageRender())) {
                    if (imgBox.getImageRender().equalsIgnoreCase("fill")) {
                        contentBg.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else if (imgBox.getImageRender().equalsIgnoreCase("al")) {
                        contentBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else if (imgBox.getImageRender().equalsIgnoreCase("at")) {
                        contentBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else if (imgBox.getImageRender().equalsIgnoreCase("ct")) {
                        contentBg.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
                // Image taps carry the image's actions followed by the parent's.
                List<String> actions = getAllActions(imgBox.getAction(), parentAction);
                if (actions != null && actions.size() > 0) {
                    setTag(contentBg, actions);
                    contentBg.setOnClickListener(clickListener);
                    contentBg.setTag(msgPosition);
                }
                if (isSelectMode) {
                    contentBg.setOnClickListener(clickListener);
                    contentBg.setTag(msgPosition);
                }
                if (longClickListener != null) {
                    contentBg.setOnLongClickListener(longClickListener);
                    contentBg.setTag(msgPosition);
                }
                if (parentType.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(imgBox.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(imgBox.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    // params.gravity
                    if (!TextUtils.isEmpty(imgBox.getAlign())) {
                        if (imgBox.getAlign().equalsIgnoreCase("fs")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.LEFT;
                            }
                        } else if (imgBox.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.RIGHT;
                            }
                        } else if (imgBox.getAlign().equalsIgnoreCase("ct")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (imgBox.getAlign().equalsIgnoreCase("st")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (imgBox.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (imgBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        if (alignItemGravity == STRETCH) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (imgBox.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (imgBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }
                    box.addView(contentBg, rLParams);
                    // Image loading starts only after the view is in the hierarchy, and only when
                    // a URL or a local drawable name is present.
                    if (!TextUtils.isEmpty(imgBox.getContent())
                            || !TextUtils.isEmpty(imgBox.getLocalImg())) {
                        setImageView(context, contentBg, imgBox.getContent(), imgBox.getLocalImg());
                    }
                } else if (parentType.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(imgBox.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(imgBox.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    box.addView(contentBg, rLParams);
                    if (!TextUtils.isEmpty(imgBox.getContent())
                            || !TextUtils.isEmpty(imgBox.getLocalImg())) {
                        setImageView(context, contentBg, imgBox.getContent(), imgBox.getLocalImg());
                    }
                }
            } else if (boxs.get(i).getType().equalsIgnoreCase("fix")) {
                // Nested fix box: a RoundedRelativeLayout whose children are placed by margins.
                Box fixBox = boxs.get(i);
                float paddingTop = getPaddingFromString(unit, fixBox.getPaddingTop(), false);
                float paddingLeft = getPaddingFromString(unit, fixBox.getPaddingLeft(), false);
                float paddingBottom = getPaddingFromString(unit, fixBox.getPaddingDown(), false);
                float paddingRight = getPaddingFromString(unit, fixBox.getPaddingRight(), false);

                int viewW;
                int viewH;
                // Sizes are computed as for images; FIT gives WRAP_CONTENT.
                if (fixBox.getxSpan().equalsIgnoreCase("FIT")) {
                    viewW = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewH = dip2px(context, unit
                            * Float.parseFloat(fixBox.getySpan()) - paddingBottom - paddingTop);
                } else if (fixBox.getySpan().equalsIgnoreCase("FIT")) {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(fixBox.getxSpan()) - paddingRight - paddingLeft);
                    viewH = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(fixBox.getxSpan()) - paddingRight - paddingLeft);
                    viewH = dip2px(context, unit
                            * Float.parseFloat(fixBox.getySpan()) - paddingBottom - paddingTop);
                }

                RoundedRelativeLayout contentView = new RoundedRelativeLayout(context);
                // Unlike the root, a colour without a radius gets no default 4 dp rounding here.
                if (!TextUtils.isEmpty(fixBox.getBgColor()) && !TextUtils.isEmpty(fixBox.getRadius())) {
                    contentView.setRadius(dip2px(context, unit * Float.parseFloat(fixBox.getRadius())));
                    contentView.setBackgroundColor(Color.parseColor(fixBox.getBgColor()));
                } else if (!TextUtils.isEmpty(fixBox.getBgColor())) {
                    contentView.setBackgroundColor(Color.parseColor(fixBox.getBgColor()));
                } else if (!TextUtils.isEmpty(fixBox.getRadius())) {
                    contentView.setRadius(dip2px(context, unit * Float.parseFloat(fixBox.getRadius())));
                    contentView.setBackgroundColor(Color.TRANSPARENT);
                }
                // The nested box is clickable with its own actions followed by its parent's.
                List<String> actions = getAllActions(fixBox.getAction(), parentAction);
                if (actions != null && actions.size() > 0) {
                    setTag(contentView, actions);
                    contentView.setOnClickListener(clickListener);
                    contentView.setTag(msgPosition);
                }
                if (isSelectMode) {
                    contentView.setOnClickListener(clickListener);
                    contentView.setTag(msgPosition);
                }
                if (longClickListener != null) {
                    contentView.setOnLongClickListener(longClickListener);
                    contentView.setTag(msgPosition);
                }
                if (parentType.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(fixBox.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(fixBox.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    // params.gravity
                    if (!TextUtils.isEmpty(fixBox.getAlign())) {
                        if (fixBox.getAlign().equalsIgnoreCase("fs")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.LEFT;
                            }
                        } else if (fixBox.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.RIGHT;
                            }
                        } else if (fixBox.getAlign().equalsIgnoreCase("ct")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (fixBox.getAlign().equalsIgnoreCase("st")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (fixBox.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (fixBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        if (alignItemGravity == STRETCH) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (fixBox.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (fixBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }
                    // Children inherit this box's actions when it has any, otherwise the actions
                    // passed down from above, so the nearest ancestor with actions supplies them.
                    if (fixBox.getChildrenItem() != null && fixBox.getChildrenItem().size() > 0) {
                        if (fixBox.getAction() == null) {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, fixBox.getChildrenItem(),
                                    NO_VALUE, NO_VALUE, NO_VALUE, "fix", parentAction, msgPosition,
                                    isSelectMode, clickListener, longClickListener, onTouchListener,
                                    scrollChangedListener);
                        } else {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, fixBox.getChildrenItem(),
                                    NO_VALUE, NO_VALUE, NO_VALUE, "fix", fixBox.getAction(),
                                    msgPosition, isSelectMode, clickListener, longClickListener,
                                    onTouchListener, scrollChangedListener);
                        }
                    }
                    // Added with LinearLayout params because the parent is flex.
                    box.addView(contentView, rLParams);
                } else if (parentType.equalsIgnoreCase("fix")) {
                    RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(fixBox.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(fixBox.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    // The RelativeLayout params are set on the view before its children are built,
                    // and passed again to addView.
                    contentView.setLayoutParams(rLParams);
                    if (fixBox.getChildrenItem() != null && fixBox.getChildrenItem().size() > 0) {
                        if (fixBox.getAction() == null) {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, fixBox.getChildrenItem(),
                                    NO_VALUE, NO_VALUE, NO_VALUE, "fix", parentAction, msgPosition,
                                    isSelectMode, clickListener, longClickListener, onTouchListener,
                                    scrollChangedListener);
                        } else {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, fixBox.getChildrenItem(),
                                    NO_VALUE, NO_VALUE, NO_VALUE, "fix", fixBox.getAction(),
                                    msgPosition, isSelectMode, clickListener, longClickListener,
                                    onTouchListener, scrollChangedListener);
                        }
                    }
                    box.addView(contentView, rLParams);
                }
            } else if (boxs.get(i).getType().equalsIgnoreCase("flex")) {
                // Nested flex box: built like the root, but padding counts and flexDirection is
                // read without a null check, so a missing direction throws.
                Box flexBox = boxs.get(i);
                float paddingTop = getPaddingFromString(unit, flexBox.getPaddingTop(), false);
                float paddingLeft = getPaddingFromString(unit, flexBox.getPaddingLeft(), false);
                float paddingBottom = getPaddingFromString(unit, flexBox.getPaddingDown(), false);
                float paddingRight = getPaddingFromString(unit, flexBox.getPaddingRight(), false);

                int viewW;
                int viewH;
                if (flexBox.getxSpan().equalsIgnoreCase("FIT")) {
                    viewH = dip2px(context, unit
                            * Float.parseFloat(flexBox.getySpan()) - paddingBottom - paddingTop);
                    viewW = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (flexBox.getySpan().equalsIgnoreCase("FIT")) {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(flexBox.getxSpan()) - paddingRight - paddingLeft);
                    viewH = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    viewW = dip2px(context, unit
                            * Float.parseFloat(flexBox.getxSpan()) - paddingRight - paddingLeft);
                    viewH = dip2px(context, unit
                            * Float.parseFloat(flexBox.getySpan()) - paddingBottom - paddingTop);
                }

                RoundedLinearLayout contentView = new RoundedLinearLayout(context);
                if (flexBox.getFlexDirection().equalsIgnoreCase("row")) {
                    contentView.setOrientation(LinearLayout.HORIZONTAL);
                } else if (flexBox.getFlexDirection().equalsIgnoreCase("column")) {
                    contentView.setOrientation(LinearLayout.VERTICAL);
                }
                OnScrollChangedScrollView scrollView = null;
                OnScrollChangedHorizontalScrollView hScrollView = null;
                FrameLayout efScrollView = null;
                // The same scroll-wrapping rule as the root: both sizes fixed and positive.
                if (viewW > 0 && viewH > 0) {
                    if (contentView.getOrientation() == LinearLayout.HORIZONTAL) {
                        hScrollView = new OnScrollChangedHorizontalScrollView(context);
                        hScrollView.setHorizontalScrollBarEnabled(false);
                        hScrollView.setOnScrollChangedListener(scrollChangedListener);
                        hScrollView.setOnTouchListener(onTouchListener);
                        efScrollView = hScrollView;
                    } else if (contentView.getOrientation() == LinearLayout.VERTICAL) {
                        scrollView = new OnScrollChangedScrollView(context);
                        scrollView.setVerticalScrollBarEnabled(false);
                        scrollView.setOnScrollChangedListener(scrollChangedListener);
                        scrollView.setOnTouchListener(onTouchListener);
                        efScrollView = scrollView;
                    }
                }
                // The same gravity and spacer rules as the root flex box.
                int justifyNeedGravity = getGravityFromJustifyContent(flexBox.getJustifyContent(), contentView
                        .getOrientation());
                int alignNeedGravity = getGravityFromAlignItems(flexBox.getAlignItems(), contentView.getOrientation());
                if (justifyNeedGravity == SPACE_BETWEEN || justifyNeedGravity == SPACE_AROUND) {
                    if (alignNeedGravity != STRETCH) {
                        contentView.setGravity(alignNeedGravity);
                    }
                } else {
                    if (alignNeedGravity != STRETCH) {
                        contentView.setGravity(justifyNeedGravity | alignNeedGravity);
                    } else {
                        contentView.setGravity(justifyNeedGravity);
                    }
                }
                // A colour-only background gets no default rounding, as for nested fix boxes.
                if (!TextUtils.isEmpty(flexBox.getBgColor()) && !TextUtils.isEmpty(flexBox.getRadius())) {
                    contentView.setRadius(dip2px(context, unit * Float.parseFloat(flexBox.getRadius())));
                    contentView.setBackgroundColor(Color.parseColor(flexBox.getBgColor()));
                } else if (!TextUtils.isEmpty(flexBox.getBgColor())) {
                    contentView.setBackgroundColor(Color.parseColor(flexBox.getBgColor()));
                } else if (!TextUtils.isEmpty(flexBox.getRadius())) {
                    contentView.setRadius(dip2px(context, unit * Float.parseFloat(flexBox.getRadius())));
                    contentView.setBackgroundColor(Color.TRANSPARENT);
                }
                List<String> actions = getAllActions(flexBox.getAction(), parentAction);
                if (actions != null && actions.size() > 0) {
                    setTag(contentView, actions);
                    contentView.setOnClickListener(clickListener);
                    contentView.setTag(msgPosition);
                }
                if (isSelectMode) {
                    contentView.setOnClickListener(clickListener);
                    contentView.setTag(msgPosition);
                }
                if (longClickListener != null) {
                    contentView.setOnLongClickListener(longClickListener);
                    contentView.setTag(msgPosition);
                }
                // Per-item align and stretch are judged against the parent's orientation, not this
                // box's.
                if (parentType.equalsIgnoreCase("flex")) {
                    LinearLayout.LayoutParams rLParams = new LinearLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(flexBox.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(flexBox.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    // params.gravity
                    if (!TextUtils.isEmpty(flexBox.getAlign())) {
                        if (flexBox.getAlign().equalsIgnoreCase("fs")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.TOP;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.LEFT;
                            }
                        } else if (flexBox.getAlign().equalsIgnoreCase("fe")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.BOTTOM;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.RIGHT;
                            }
                        } else if (flexBox.getAlign().equalsIgnoreCase("ct")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                rLParams.gravity = Gravity.CENTER_VERTICAL;
                            } else if (orientation == LinearLayout.VERTICAL) {
                                rLParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                        } else if (flexBox.getAlign().equalsIgnoreCase("st")) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (flexBox.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (flexBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    } else {
                        if (alignItemGravity == STRETCH) {
                            if (orientation == LinearLayout.HORIZONTAL) {
                                if (flexBox.getySpan().equalsIgnoreCase("FIT")) {
                                    rLParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            } else if (orientation == LinearLayout.VERTICAL) {
                                if (flexBox.getxSpan().equalsIgnoreCase("FIT")) {
                                    rLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                }
                            }
                        }
                    }
                    // Children inherit actions as for nested fix boxes, and receive this box's own
                    // gravity results and orientation.
                    if (flexBox.getChildrenItem() != null && flexBox.getChildrenItem().size() > 0) {
                        if (flexBox.getAction() == null) {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, flexBox.getChildrenItem(),
                                    justifyNeedGravity, alignNeedGravity, contentView.getOrientation(),
                                    "flex", parentAction, msgPosition, isSelectMode,
                                    clickListener, longClickListener, onTouchListener, scrollChangedListener);
                        } else {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, flexBox.getChildrenItem(),
                                    justifyNeedGravity, alignNeedGravity, contentView.getOrientation(),
                                    "flex", flexBox.getAction(), msgPosition, isSelectMode,
                                    clickListener, longClickListener, onTouchListener, scrollChangedListener);
                        }
                    }
                    // When a scroll wrapper exists it takes the item's layout params, and the flex
                    // layout fills it on the cross axis.
                    if (efScrollView != null) {
                        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        if (contentView.getOrientation() == LinearLayout.HORIZONTAL) {
                            lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else if (contentView.getOrientation() == LinearLayout.VERTICAL) {
                            lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        efScrollView.addView(contentView, lParams);
                        box.addView(efScrollView, rLParams);
                    } else {
                        box.addView(contentView, rLParams);
                    }
                } else if (parentType.equalsIgnoreCase("fix")) {
                    // Fix parent: the same build with RelativeLayout params; the wrapper or the
                    // flex layout is placed by margins.
                    RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(viewW,
                            viewH);
                    rLParams.topMargin = dip2px(context, paddingTop
                            + unit * Float.parseFloat(flexBox.getyLocation()));
                    rLParams.leftMargin = dip2px(context, paddingLeft
                            + unit * Float.parseFloat(flexBox.getxLocation()));
                    rLParams.bottomMargin = dip2px(context, paddingBottom);
                    rLParams.rightMargin = dip2px(context, paddingRight);
                    if (flexBox.getChildrenItem() != null && flexBox.getChildrenItem().size() > 0) {
                        if (flexBox.getAction() == null) {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, flexBox.getChildrenItem(),
                                    justifyNeedGravity, alignNeedGravity, contentView.getOrientation(),
                                    "flex", parentAction, msgPosition, isSelectMode,
                                    clickListener, longClickListener, onTouchListener, scrollChangedListener);
                        } else {
                            getContentLayoutFromItems(context, unit, contentView, rLParams, flexBox.getChildrenItem(),
                                    justifyNeedGravity, alignNeedGravity, contentView.getOrientation(),
                                    "flex", flexBox.getAction(), msgPosition, isSelectMode,
                                    clickListener, longClickListener, onTouchListener, scrollChangedListener);
                        }
                    }
                    if (efScrollView != null) {
                        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        if (contentView.getOrientation() == LinearLayout.HORIZONTAL) {
                            lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else if (contentView.getOrientation() == LinearLayout.VERTICAL) {
                            lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        efScrollView.addView(contentView, lParams);
                        box.addView(efScrollView, rLParams);
                    } else {
                        box.addView(contentView, rLParams);
                    }
                }
            }

            // Trailing spacer: space-around adds one after every child, space-between after every
            // child except the last. Three children under space-between give c1 gap c2 gap c3.
            // Under space-around they give gap c1 gap gap c2 gap gap c3 gap, so inner gaps get
            // twice the weight of the edge gaps.
            if ((justifyGravity == SPACE_AROUND || justifyGravity == SPACE_BETWEEN) && parentType.equalsIgnoreCase("flex")) {
                if (i != boxs.size() - 1 || !(justifyGravity == SPACE_BETWEEN)) {
                    View view = new View(context);
                    if (orientation == LinearLayout.HORIZONTAL) {
                        LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams
                                .MATCH_PARENT);
                        gap.weight = 1;
                        box.addView(view, gap);
                    } else if (orientation == LinearLayout.VERTICAL) {
                        LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                                .MATCH_PARENT, 0);
                        gap.weight = 1;
                        box.addView(view, gap);
                    }
                }
            }
        }
    }

    /**
     * Maps a justify-content keyword to main-axis gravity: fs start, fe end, ct centre, each
     * depending on the orientation. sa and sb return the spacing sentinels whatever the
     * orientation. Empty or unknown values, and fs, fe or ct with an orientation that is neither
     * horizontal nor vertical, give 0.
     */
    private static int getGravityFromJustifyContent(String value, int orientation) {
        // 0 means no gravity; OR-ing it with an align value leaves that value unchanged.
        int justifyNeedGravity = 0;
        if (!TextUtils.isEmpty(value)) {
            if (value.equalsIgnoreCase("fs")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    justifyNeedGravity = Gravity.LEFT;
                } else if (orientation == LinearLayout.VERTICAL) {
                    justifyNeedGravity = Gravity.TOP;
                }
            } else if (value.equalsIgnoreCase(
                    "fe")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    justifyNeedGravity = Gravity.RIGHT;
                } else if (orientation == LinearLayout.VERTICAL) {
                    justifyNeedGravity = Gravity.BOTTOM;
                }
            } else if (value.equalsIgnoreCase(
                    "ct")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    justifyNeedGravity = Gravity.CENTER_HORIZONTAL;
                } else if (orientation == LinearLayout.VERTICAL) {
                    justifyNeedGravity = Gravity.CENTER_VERTICAL;
                }
            } else if (value.equalsIgnoreCase(
                    "sa")) {
                justifyNeedGravity = SPACE_AROUND;
            } else if (value.equalsIgnoreCase(
                    "sb")) {
                justifyNeedGravity = SPACE_BETWEEN;
            }
        }
        return justifyNeedGravity;
    }

    /**
     * Maps align-items to cross-axis gravity. In a row, fs is TOP, fe BOTTOM and ct
     * CENTER_VERTICAL; in a column, LEFT, RIGHT and CENTER_HORIZONTAL. st returns STRETCH, and
     * anything else 0.
     */
    private static int getGravityFromAlignItems(String value, int orientation) {
        int alignItemsNeedGravity = 0;
        if (!TextUtils.isEmpty(value)) {
            if (value.equalsIgnoreCase("fs")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    alignItemsNeedGravity = Gravity.TOP;
                } else if (orientation == LinearLayout.VERTICAL) {
                    alignItemsNeedGravity = Gravity.LEFT;
                }
            } else if (value.equalsIgnoreCase(
                    "fe")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    alignItemsNeedGravity = Gravity.BOTTOM;
                } else if (orientation == LinearLayout.VERTICAL) {
                    alignItemsNeedGravity = Gravity.RIGHT;
                }
            } else if (value.equalsIgnoreCase(
                    "ct")) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    alignItemsNeedGravity = Gravity.CENTER_VERTICAL;
                } else if (orientation == LinearLayout.VERTICAL) {
                    alignItemsNeedGravity = Gravity.CENTER_HORIZONTAL;
                }
            } else if (value.equalsIgnoreCase(
                    "st")) {
                alignItemsNeedGravity = STRETCH;
            }
        }
        return alignItemsNeedGravity;
    }

    /**
     * Every call through this overload returns 0, whatever the string. The value is still parsed,
     * so a non-numeric padding throws even though the result is discarded.
     */
    private static float getPaddingFromString(float unit, String value) {
        return getPaddingFromString(unit, value, true);
    }

    // 解析后若 ignorePadding 为 true 则返回 0，否则返回按 unit 缩放后的值
    private static float getPaddingFromString(float unit, String value, boolean ignorePadding) {
        // Null or empty strings give 0 in either mode.
        float paddingValue = 0;
        int isUnit = -1;
        if (!TextUtils.isEmpty(value)) {
            // An em suffix is stripped before parsing. With unit 28, both 1.5em and 1.5 give 42 dp
            // when padding is kept.
            isUnit = value.lastIndexOf("em");
            if (isUnit != -1) {
                paddingValue = Float.parseFloat(value.substring(0, isUnit));
            } else {
                paddingValue = Float.parseFloat(value);
            }
        }
        if (ignorePadding) {
            return 0;
        } else {
            return paddingValue * unit;
        }
    }

    /**
     * Works out which side the message is shown on and its layout kind, then delegates to one
     * resolve method that sets heads, background, paddings, anchors and send state. Before
     * dispatching it derives the corner radius from the template. It also resets state that every
     * resolve method expects to start hidden: the name, send status and progress views, and the
     * bubble's arrow.
     */
    private void changeLayoutLeftOrRight(ContactHeadParser mHelper, FlexGridViewHolder viewHolder, final
    TemplateMessage message, String selfId) {
        // -1 means no template radius; the resolve methods take the larger of their floor and this
        // value, so the floor applies.
        int radius = -1;
        try {
            if (message.getTemplateMsg() instanceof FlexGridTemplateMsg) {
                FlexGridTemplateMsg templateMsg = (FlexGridTemplateMsg) message.getTemplateMsg();
                // Template radius in grid units, using the GRID_DP left by handleView: radius 0.5
                // with GRID_DP 28 is dip2px(14).
                radius = dip2px(mContext, GRID_DP * Float.parseFloat(templateMsg.getView().getRadius()));
            }
            // A positive radius gets 5 dp more, so the example becomes 19 dp in pixels. Frames and
            // bubbles then use max(floor, radius).
            if (radius > 0) {
                radius = radius + dip2px(mContext, 5);
            }
        } catch (Exception e) {
            // A missing or non-numeric radius, which makes parseFloat throw, falls back to -1.
            WxLog.d(TAG, "changeLayoutLeftOrRight: " + e);
            radius = -1;
        }
        // Layout kind, side backgrounds and width ratio are read from the message; for side
        // layouts the ratio may be the cap stored during handleView.
        String layout = message.getLayout();
        String backGroundRight = message.getBgRight();
        String backGroundLeft = message.getBgLeft();
        String backGroundCenter = message.getBgCenter();
        double wd = message.getWd();
        // For app ids other than 3, the bubble is reset to a plain container with no arrow,
        // corners or stroke. For app id 3 only the arrow is hidden, and the other bubble settings
        // are left for setLeftBubble or setRightBubble to overwrite.
        if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
            WXBubbleLayout bubble = (WXBubbleLayout) viewHolder.contentLayout;
            bubble.setWillNotDraw(false);
            bubble.setHasArrow(false);
            bubble.setCornersRadius(0);
            bubble.setStrokeColor(0);
            bubble.setStrokeWidth(0);
        } else if (isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
            ((WXBubbleLayout) viewHolder.contentLayout).setHasArrow(false);
        }
        // Hidden here, so each resolve method only has to turn on what its case needs.
        viewHolder.leftName.setVisibility(View.GONE);
        viewHolder.sendStatus.setVisibility(View.GONE);
        viewHolder.sendStateProgress.setVisibility(View.GONE);
        // The side is decided first, then the layout kind. Any layout other than side, fullscreen
        // or wideside, including null, is treated as center.
        if (UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(message
                .getConversationId()), message, mUserContext.getLongUserId())) {
            if (TextUtils.equals(layout, "side")) {
                resolveRightSideView(mHelper, viewHolder, message, radius, backGroundRight, wd);
            } else if (TextUtils.equals(layout, "fullscreen")) {
                resolveRightFullScreenView(viewHolder, message, wd);
            } else if (TextUtils.equals(layout, "wideside")) {
                resolveRightWideSideView(mHelper, viewHolder, message, radius, backGroundRight, wd);
            } else {
                resolveRightCenterView(viewHolder, message, radius, backGroundCenter, wd);
            }
        } else {
            if (TextUtils.equals(layout, "side")) {
                resolveLeftSideView(mHelper, viewHolder, message, radius, backGroundLeft, wd);
            } else if (TextUtils.equals(layout, "fullscreen")) {
                resolveLeftFullScreenView(viewHolder, wd);
            } else if (TextUtils.equals(layout, "wideside")) {
                resolveLeftWideSideView(mHelper, viewHolder, message, radius, backGroundLeft, wd);
            } else {
                resolveLeftCenterView(viewHolder, radius, backGroundCenter, wd);
            }
        }
    }

    /**
     * Center layout for a message on the left: no heads, standard row paddings, and both head
     * anchors pointed away. A center background is drawn as an image URL in the overlay. Without
     * one, app ids other than 3 get a 1 dp #E6E6E6 frame with corners of at least DEFAULT_RADIUS.
     */
    private void resolveLeftCenterView(FlexGridViewHolder viewHolder, int radius, String backGroundCenter,
                                       double wd) {
        viewHolder.leftHead.setVisibility(View.GONE);
        viewHolder.rightHead.setVisibility(View.GONE);
        // Any non-null center background is treated as an image URL for the overlay. The content
        // layout is made transparent so the overlay shows.
        if (backGroundCenter != null) {
            viewHolder.contentLayout.setBackgroundDrawable(null);
            viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.contentBgOverLay.setEnable(true);
            viewHolder.contentBgOverLay.setVisibility(View.VISIBLE);
            viewHolder.contentBgOverLay.setIMImageUrl(backGroundCenter); //恢复
        } else {
            // Without a URL the overlay is hidden, so a recycled row does not keep a previous
            // message's background image.
            viewHolder.contentBgOverLay.setVisibility(View.GONE);
            viewHolder.contentLayout.setBackgroundDrawable(null);
            if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                layout.setWillNotDraw(false);
                layout.setPadding(0, 0, 0, 0);
                layout.setHasArrow(false);
                // Corner radius is the larger of 16 dp and the template radius; that is 19 dp in
                // the radius example of changeLayoutLeftOrRight.
                layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                layout.setBackgroundResource(0);    // to clear backgroud
                layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                .getLayoutParams();
        int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
        int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
        int topPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_topMargin_between_head_and_name);
        // Standard chat paddings; handleMsgContentBottomPadding later replaces top and bottom for
        // most rows.
        viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        layoutParams.leftMargin = 0;
        // Both horizontal anchors are set to -1 instead of a head id, so neither head bounds the
        // content.
        layoutParams.addRule(RelativeLayout.LEFT_OF, -1);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
    }

    /**
     * Fullscreen on the left: no heads, no background or overlay, and no side padding on the row,
     * so the content can span it.
     */
    private void resolveLeftFullScreenView(FlexGridViewHolder viewHolder, double wd) {
        viewHolder.leftHead.setVisibility(View.GONE);
        viewHolder.rightHead.setVisibility(View.GONE);
        viewHolder.contentBgOverLay.setVisibility(View.GONE);
        viewHolder.contentLayout.setBackgroundDrawable(null);
        viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                .getLayoutParams();
        int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
        int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
        int topPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_topMargin_between_head_and_name);
        // The first call supplies the standard paddings; the second keeps top and bottom from it
        // and zeroes left and right.
        viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;
        viewHolder.rootView.setPadding(0,topPadding,0,bottomPadding);
        // With wd 0 the content spans between the two head anchors. With a width ratio it is
        // anchored only after the left head, so the fixed width set in handleView applies.
        if (wd == 0) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            layoutParams.addRule(RelativeLayout.LEFT_OF, -1);
        }
    }

    /**
     * Side layout on the left. It loads the author's head on the left, keeps the right head's
     * space with INVISIBLE, and lets setLeftName decide whether the name shows. The background
     * comes from backGroundLeft, and the content is indented by the left content margin after the
     * left head.
     */
    private void resolveLeftSideView(ContactHeadParser mHelper, FlexGridViewHolder viewHolder, TemplateMessage
            message, int radius, String backGroundLeft, double wd) {
        // Keyed tags on the head give the shared head click listener the author id, appkey and
        // message of the row currently bound.
        viewHolder.leftHead.setTag(R.id.head, message.getAuthorUserId());
        viewHolder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton,
                message.getAuthorAppkey());
        viewHolder.leftHead.setTag(R.id.chat_main_frame_layout, message);

        // With the parser-based loader, the head URL arrives through the callback; otherwise
        // getAvatar supplies it directly.
        if (ImageSwitcher.useWxHeadImageLoader) {
            // This parse passes the conversation id and the presenter's conversation type along
            // with the author.
            mHelper.parse(message.getConversationId(), presenter.getConversation().getConversationType(),
                    message.getAuthorUserId(), message.getAuthorAppkey(), true, new ContactHeadParser
                    .ContactHeadParserCallback() {
                @Override
                public void onSuccess(String imgUrl, boolean originUrl) {
                    viewHolder.leftHead.setDefaultImageResId(R.drawable.aliwx_head_default);
                    viewHolder.leftHead.setIMErrorImageResId(R.drawable.aliwx_head_default);
                    IMImageViewConfig imageViewConfig = new IMImageViewConfig(imgUrl);
                    // The feature call is told whether the URL is not the original head, and gets
                    // the parser's rounding settings.
                    GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.leftHead, !originUrl,
                            mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
                    viewHolder.leftHead.setImageUrl(imageViewConfig);
                }

                @Override
                public void onError(Bitmap defaultBitmap) {
                    // On error the default bitmap, when given, becomes the placeholder; the URL is
                    // set empty before that bitmap is shown.
                    if (defaultBitmap != null) {
                        viewHolder.leftHead.setPlaceHoldDrawable(new BitmapDrawable(defaultBitmap));
                    }
                    viewHolder.leftHead.setIMImageUrl("");
                    viewHolder.leftHead.setImageBitmap(defaultBitmap);
                }
            });
        } else {
            // Default and error head images come from IMBitmapCache.
            viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2)
                    .getDefaultHeadImageResId());
            viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2)
                    .getDefaultHeadImageResId());
            viewHolder.leftHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()), false,
                    mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
            GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.leftHead, false, mHelper.isNeedRoundRectHead(),
                    mHelper.getRoundRectRadius());
        }
        viewHolder.leftHead.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the right head's width, so both head columns stay reserved, matching the
        // width computed in handleView.
        viewHolder.rightHead.setVisibility(View.INVISIBLE);
        //显示出name
        setLeftName(viewHolder.leftName, message);
        if (backGroundLeft != null) {
            if (backGroundLeft.startsWith("drawable://")) {
                String res_key = backGroundLeft.substring(11);
                if ("aliwx_card_bubble_left_bg".equals(res_key)) {
                    setLeftBubble(viewHolder, radius);
                } else {
                    // A drawable name that cannot be resolved is ignored, and the previous
                    // background stays.
                    try {
                        viewHolder.contentLayout.setBackgroundResource(ResourceUtil.getDrawableIdByName(mContext,
                                res_key));
                    } catch (Exception e) {

                    }
                }
                viewHolder.contentBgOverLay.setVisibility(View.GONE);
            } else {
                // A URL background leaves the content layout transparent and loads the image into
                // the overlay view.
                viewHolder.contentLayout.setBackgroundDrawable(null);
                viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.contentBgOverLay.setEnable(true);
                viewHolder.contentBgOverLay.setVisibility(View.VISIBLE);
                viewHolder.contentBgOverLay.setIMImageUrl(backGroundLeft); //恢复
            }
        } else {
            viewHolder.contentBgOverLay.setVisibility(View.GONE);
            viewHolder.contentLayout.setBackgroundDrawable(null);
            // With no background, app id 3 gets the white arrow bubble and other ids the 1 dp
            // frame. The two blocks test opposite app-id conditions, so only one of them acts.
            setLeftBubble(viewHolder, radius);
            if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                layout.setWillNotDraw(false);
                layout.setHasArrow(false);
                layout.setPadding(0, 0, 0, 0);
                layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                layout.setBackgroundResource(0);    // to clear backgroud
                layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                .getLayoutParams();
        // Standard chat paddings; handleMsgContentBottomPadding later replaces top and bottom for
        // most rows.
        int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
        int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
        int topPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_topMargin_between_head_and_name);
        viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        // The left content margin separates the card from the head. The right margin is cleared
        // because a right-side bind may have set it on this recycled row.
        layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen
                .aliwx_chatting_left_content_margin_left);
        layoutParams.rightMargin = 0;
        // With wd 0 the content fills between both heads. With a width ratio only the left anchor
        // stays, so the width fixed in handleView is kept.
        if (wd == 0) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            layoutParams.addRule(RelativeLayout.LEFT_OF, -1);
        }
    }

    /**
     * Wideside on the left: the same head, name and background handling as resolveLeftSideView. It
     * differs in the parse call and in always anchoring the content only after the left head, so
     * the content may reach the row's right edge.
     */
    private void resolveLeftWideSideView(ContactHeadParser mHelper, FlexGridViewHolder viewHolder, TemplateMessage
            message, int radius, String backGroundLeft, double wd) {
        viewHolder.leftHead.setTag(R.id.head, message.getAuthorUserId());
        viewHolder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton,
                message.getAuthorAppkey());
        viewHolder.leftHead.setTag(R.id.chat_main_frame_layout, message);

        if (ImageSwitcher.useWxHeadImageLoader) {
            // This parse call leaves out the conversation id and type that the side layout passes.
            mHelper.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true, new ContactHeadParser
                    .ContactHeadParserCallback() {
                @Override
                public void onSuccess(String imgUrl, boolean originUrl) {
                    viewHolder.leftHead.setDefaultImageResId(R.drawable.aliwx_head_default);
                    viewHolder.leftHead.setIMErrorImageResId(R.drawable.aliwx_head_default);
                    IMImageViewConfig imageViewConfig = new IMImageViewConfig(imgUrl);
                    GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.leftHead, !originUrl,
                            mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
                    viewHolder.leftHead.setImageUrl(imageViewConfig);
                }

                @Override
                public void onError(Bitmap defaultBitmap) {
                    if (defaultBitmap != null) {
                        viewHolder.leftHead.setPlaceHoldDrawable(new BitmapDrawable(defaultBitmap));
                    }
                    viewHolder.leftHead.setIMImageUrl("");
                    viewHolder.leftHead.setImageBitmap(defaultBitmap);
                }
            });
        } else {
            viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2)
                    .getDefaultHeadImageResId());
            viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2)
                    .getDefaultHeadImageResId());
            viewHolder.leftHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()), false,
                    mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
            GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.leftHead, false, mHelper.isNeedRoundRectHead(),
                    mHelper.getRoundRectRadius());
        }
        viewHolder.leftHead.setVisibility(View.VISIBLE);
        viewHolder.rightHead.setVisibility(View.INVISIBLE);
        //显示出name
        setLeftName(viewHolder.leftName, message);
        // Background selection is the same as in resolveLeftSideView.
        if (backGroundLeft != null) {
            if (backGroundLeft.startsWith("drawable://")) {
                String res_key = backGroundLeft.substring(11);
                if ("aliwx_card_bubble_left_bg".equals(res_key)) {
                    setLeftBubble(viewHolder, radius);
                } else {
                    try {
                        viewHolder.contentLayout.setBackgroundResource(ResourceUtil.getDrawableIdByName(mContext,
                                res_key));
                    } catch (Exception e) {

                    }
                }
                viewHolder.contentBgOverLay.setVisibility(View.GONE);
            } else {
                viewHolder.contentLayout.setBackgroundDrawable(null);
                viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.contentBgOverLay.setEnable(true);
                viewHolder.contentBgOverLay.setVisibility(View.VISIBLE);
                viewHolder.contentBgOverLay.setIMImageUrl(backGroundLeft); //恢复
            }
        } else {
            viewHolder.contentBgOverLay.setVisibility(View.GONE);
            viewHolder.contentLayout.setBackgroundDrawable(null);
            setLeftBubble(viewHolder, radius);
            if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                layout.setWillNotDraw(false);
                layout.setHasArrow(false);
                layout.setPadding(0, 0, 0, 0);
                layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                layout.setBackgroundResource(0);    // to clear backgroud
                layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                .getLayoutParams();
        int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
        int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
        int topPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_topMargin_between_head_and_name);
        viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen
                .aliwx_chatting_left_content_margin_left);
        layoutParams.rightMargin = 0;
        // Both branches anchor the content only after the left head; handleView sized wideside for
        // one head column.
        if (wd == 0) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            layoutParams.addRule(RelativeLayout.LEFT_OF, -1);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            layoutParams.addRule(RelativeLayout.LEFT_OF, -1);
        }
    }

    /**
     * Center layout for a message on the right. It hides the right head, uses a center URL overlay
     * or the frame background, clears the right margin and anchors, and shows the send state.
     */
    private void resolveRightCenterView(FlexGridViewHolder viewHolder, TemplateMessage message, int radius,
                                        String backGroundCenter, double wd) {
        viewHolder.rightHead.setVisibility(View.GONE);
        if (backGroundCenter != null) {
            viewHolder.contentLayout.setBackgroundDrawable(null);
            viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.contentBgOverLay.setEnable(true);
            viewHolder.contentBgOverLay.setVisibility(View.VISIBLE);
            viewHolder.contentBgOverLay.setIMImageUrl(backGroundCenter); //恢复
        } else {
            viewHolder.contentBgOverLay.setVisibility(View.GONE);
            viewHolder.contentLayout.setBackgroundDrawable(null);
            // Without a center URL, app ids other than 3 get the frame; for app id 3 only the
            // arrow reset from changeLayoutLeftOrRight applies.
            if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                layout.setWillNotDraw(false);
                layout.setHasArrow(false);
                layout.setPadding(0, 0, 0, 0);
                layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                layout.setBackgroundResource(0);    // to clear backgroud
                layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                .getLayoutParams();
        int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
        int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
        int topPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_topMargin_between_head_and_name);
        viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        // The right margin and both head anchors are cleared.
        layoutParams.rightMargin = 0;
        layoutParams.addRule(RelativeLayout.LEFT_OF, -1);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
        // Send state: init shows the status icon, sending shows the progress view, and failed
        // shows the status icon with the message as its plain tag for the resend listener. Both
        // views were hidden in changeLayoutLeftOrRight.
        if (message.getHasSend() == YWMessageType.SendState.init) {
            viewHolder.sendStatus.setVisibility(View.VISIBLE);
        } else if (message.getHasSend() == YWMessageType.SendState.sending) {
            viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
        } else if (message.getHasSend() == YWMessageType.SendState.failed) {
            viewHolder.sendStatus.setVisibility(View.VISIBLE);
            viewHolder.sendStatus.setTag(message);
        }
    }

    /**
     * Fullscreen on the right: both heads hidden, no background, no side padding on the row. The
     * width ratio decides the anchors.
     */
    private void resolveRightFullScreenView(FlexGridViewHolder viewHolder, TemplateMessage message, double wd) {
        viewHolder.rightHead.setVisibility(View.GONE);
        viewHolder.contentBgOverLay.setVisibility(View.GONE);
        viewHolder.contentLayout.setBackgroundDrawable(null);
        viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.leftHead.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                .getLayoutParams();
        int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
        int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
        int topPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_topMargin_between_head_and_name);
        viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;
        viewHolder.rootView.setPadding(0,topPadding,0,bottomPadding);
        // With wd 0 the content spans between the heads. With a ratio it is anchored before the
        // right head, so it lines up on the right.
        if (wd == 0) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
        }
        if (message.getHasSend() == YWMessageType.SendState.init) {
            viewHolder.sendStatus.setVisibility(View.VISIBLE);
        } else if (message.getHasSend() == YWMessageType.SendState.sending) {
            viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
        } else if (message.getHasSend() == YWMessageType.SendState.failed) {
            viewHolder.sendStatus.setVisibility(View.VISIBLE);
            viewHolder.sendStatus.setTag(message);
        }
    }

    /**
     * Side layout on the right. It loads the author's head on the right, keeps the left head's
     * space and sets the send state. It then picks the background from backGroundRight and anchors
     * the content before the right head with the right content margin.
     */
    private void resolveRightSideView(ContactHeadParser mHelper, FlexGridViewHolder viewHolder, TemplateMessage
            message, int radius, String backGroundRight, double wd) {
        {
            if (ImageSwitcher.useWxHeadImageLoader) {
                // The head is parsed without the conversation id and type, as in the left wideside
                // layout.
                mHelper.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true, new ContactHeadParser
                        .ContactHeadParserCallback() {
                    @Override
                    public void onSuccess(String imgUrl, boolean originUrl) {
                        viewHolder.rightHead.setDefaultImageResId(R.drawable.aliwx_head_default);
                        viewHolder.rightHead.setIMErrorImageResId(R.drawable.aliwx_head_default);
                        IMImageViewConfig imageViewConfig = new IMImageViewConfig(imgUrl);
                        GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.rightHead, !originUrl,
                                mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
                        viewHolder.rightHead.setImageUrl(imageViewConfig);
                    }

                    @Override
                    public void onError(Bitmap defaultBitmap) {
                        if (defaultBitmap != null) {
                            viewHolder.rightHead.setPlaceHoldDrawable(new BitmapDrawable(defaultBitmap));
                        }
                        viewHolder.rightHead.setIMImageUrl("");
                        viewHolder.rightHead.setImageBitmap(defaultBitmap);
                    }
                });
            } else {
                viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2)
                        .getDefaultHeadImageResId());
                viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2)
                        .getDefaultHeadImageResId());
                // Head URL from getAvatar, as in the left side layout.
                viewHolder.rightHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()),
                        false, mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
                GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.rightHead, false,
                        mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
            }
            // The head tags are written after loading starts; the listener reads them only at
            // click time.
            viewHolder.rightHead.setVisibility(View.VISIBLE);
            viewHolder.rightHead.setTag(R.id.head, message.getAuthorUserId());
            viewHolder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton,
                    message.getAuthorAppkey());
            viewHolder.rightHead.setTag(R.id.chat_main_frame_layout, message);
            viewHolder.leftHead.setVisibility(View.INVISIBLE);
            if (message.getHasSend() == YWMessageType.SendState.init) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                viewHolder.sendStatus.setTag(message);
            } else if (message.getHasSend() == YWMessageType.SendState.sending) {
                viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == YWMessageType.SendState.failed) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                viewHolder.sendStatus.setTag(message);
            }
            // backGroundRight kinds: the two aliwx_hongbao bubble names are applied directly, the
            // card bubble name uses setRightBubble, and other names are looked up. Any
            // non-drawable string is an overlay URL, and null gives the bubble or the frame.
            if (backGroundRight != null) {
                if (backGroundRight.startsWith("drawable://")) {
                    String res_key = backGroundRight.substring(11);
                    // The two aliwx_hongbao bubble names map straight to their compiled drawables,
                    // without a lookup by name.
                    if ("aliwx_hongbao_bubble_left_bg".equals(res_key)) {//红包左右变换
                        viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_hongbao_bubble_left_bg);
                    } else if ("aliwx_hongbao_bubble_right_bg".equals(res_key)) {
                        viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_hongbao_bubble_right_bg);
                    } else if ("aliwx_card_bubble_right_bg".equals(res_key)) {
                        setRightBubble(viewHolder, radius);
                    } else {
                        try {
                            viewHolder.contentLayout.setBackgroundResource(ResourceUtil.getDrawableIdByName
                                    (mContext, res_key));
                        } catch (Exception e) {
                        }
                    }
                    viewHolder.contentBgOverLay.setVisibility(View.GONE);
                } else {
                    viewHolder.contentLayout.setBackgroundDrawable(null);
                    viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.contentBgOverLay.setEnable(true);
                    viewHolder.contentBgOverLay.setVisibility(View.VISIBLE);
                    viewHolder.contentBgOverLay.setIMImageUrl(backGroundRight); //恢复
                    // With a URL background, app ids other than 3 also get the 1 dp frame around
                    // the overlay.
                    if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                        WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                        layout.setWillNotDraw(false);
                        layout.setHasArrow(false);
                        layout.setPadding(0, 0, 0, 0);
                        layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                        layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                        layout.setBackgroundResource(0);    // to clear backgroud
                        layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
                    }
                }
            } else {
                viewHolder.contentBgOverLay.setVisibility(View.GONE);
                viewHolder.contentLayout.setBackgroundDrawable(null);
                // setRightBubble acts only for app id 3, and the frame block only for other ids.
                setRightBubble(viewHolder, radius);
                if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                    WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                    layout.setWillNotDraw(false);
                    layout.setHasArrow(false);
                    layout.setPadding(0, 0, 0, 0);
                    layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                    layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                    layout.setBackgroundResource(0);    // to clear backgroud
                    layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
                }
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                    .getLayoutParams();
            int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
            int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
            int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
            int topPadding = (int) mContext.getResources().getDimension(R.dimen
                    .aliwx_topMargin_between_head_and_name);
            viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            // The right content margin keeps the card off the head; a left margin from a left-side
            // bind is cleared.
            layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen
                    .aliwx_chatting_right_content_margin_right);
            layoutParams.leftMargin = 0;
            // With wd 0 the content fills between both heads. With a ratio only the right-head
            // anchor remains, so the fixed width sits against the right head.
            if (wd == 0) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
            } else {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
            }
            if (message.getHasSend() == YWMessageType.SendState.init) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == YWMessageType.SendState.sending) {
                viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == YWMessageType.SendState.failed) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                viewHolder.sendStatus.setTag(message);
            }
        }
    }

    /**
     * Wideside on the right: the same as resolveRightSideView, except that the head parse includes
     * the conversation id and type and the content is always anchored only before the right head.
     */
    private void resolveRightWideSideView(ContactHeadParser mHelper, FlexGridViewHolder viewHolder, TemplateMessage
            message, int radius, String backGroundRight, double wd) {
        {
            if (ImageSwitcher.useWxHeadImageLoader) {
                mHelper.parse(message.getConversationId(), presenter.getConversation().getConversationType(),
                        message.getAuthorUserId(), message.getAuthorAppkey(), true, new
                        ContactHeadParser.ContactHeadParserCallback() {
                    @Override
                    public void onSuccess(String imgUrl, boolean originUrl) {
                        viewHolder.rightHead.setDefaultImageResId(R.drawable.aliwx_head_default);
                        viewHolder.rightHead.setIMErrorImageResId(R.drawable.aliwx_head_default);
                        IMImageViewConfig imageViewConfig = new IMImageViewConfig(imgUrl);
                        GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.rightHead, !originUrl,
                                mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
                        viewHolder.rightHead.setImageUrl(imageViewConfig);
                    }

                    @Override
                    public void onError(Bitmap defaultBitmap) {
                        if (defaultBitmap != null) {
                            viewHolder.rightHead.setPlaceHoldDrawable(new BitmapDrawable(defaultBitmap));
                        }
                        viewHolder.rightHead.setIMImageUrl("");
                        viewHolder.rightHead.setImageBitmap(defaultBitmap);
                    }
                });
            } else {
                viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2)
                        .getDefaultHeadImageResId());
                viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2)
                        .getDefaultHeadImageResId());
                viewHolder.rightHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()),
                        false, mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
                GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.rightHead, false,
                        mHelper.isNeedRoundRectHead(), mHelper.getRoundRectRadius());
            }
            viewHolder.rightHead.setVisibility(View.VISIBLE);
            viewHolder.rightHead.setTag(R.id.head, message.getAuthorUserId());
            viewHolder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton,
                    message.getAuthorAppkey());
            viewHolder.rightHead.setTag(R.id.chat_main_frame_layout, message);
            viewHolder.leftHead.setVisibility(View.INVISIBLE);
            if (message.getHasSend() == YWMessageType.SendState.init) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                viewHolder.sendStatus.setTag(message);
            } else if (message.getHasSend() == YWMessageType.SendState.sending) {
                viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == YWMessageType.SendState.failed) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                viewHolder.sendStatus.setTag(message);
            }
            // Background selection is the same as in resolveRightSideView.
            if (backGroundRight != null) {
                if (backGroundRight.startsWith("drawable://")) {
                    String res_key = backGroundRight.substring(11);
                    if ("aliwx_hongbao_bubble_left_bg".equals(res_key)) {//红包左右变换
                        viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_hongbao_bubble_left_bg);
                    } else if ("aliwx_hongbao_bubble_right_bg".equals(res_key)) {
                        viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_hongbao_bubble_right_bg);
                    } else if ("aliwx_card_bubble_right_bg".equals(res_key)) {
                        setRightBubble(viewHolder, radius);
                    } else {
                        try {
                            viewHolder.contentLayout.setBackgroundResource(ResourceUtil.getDrawableIdByName
                                    (mContext, res_key));
                        } catch (Exception e) {
                        }
                    }
                    viewHolder.contentBgOverLay.setVisibility(View.GONE);
                } else {
                    viewHolder.contentLayout.setBackgroundDrawable(null);
                    viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.contentBgOverLay.setEnable(true);
                    viewHolder.contentBgOverLay.setVisibility(View.VISIBLE);
                    viewHolder.contentBgOverLay.setIMImageUrl(backGroundRight); //恢复
                    if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                        WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                        layout.setWillNotDraw(false);
                        layout.setHasArrow(false);
                        layout.setPadding(0, 0, 0, 0);
                        layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                        layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                        layout.setBackgroundResource(0);    // to clear backgroud
                        layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
                    }
                }
            } else {
                viewHolder.contentBgOverLay.setVisibility(View.GONE);
                viewHolder.contentLayout.setBackgroundDrawable(null);
                setRightBubble(viewHolder, radius);
                if (!isTBAppid() && viewHolder.contentLayout instanceof WXBubbleLayout) {
                    WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
                    layout.setWillNotDraw(false);
                    layout.setHasArrow(false);
                    layout.setPadding(0, 0, 0, 0);
                    layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS), radius));
                    layout.setStrokeColor(Color.parseColor("#E6E6E6"));
                    layout.setBackgroundResource(0);    // to clear backgroud
                    layout.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
                }
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout
                    .getLayoutParams();
            int leftPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_left);
            int rightPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_right);
            int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.aliwx_chatting_padding_bottom);
            int topPadding = (int) mContext.getResources().getDimension(R.dimen
                    .aliwx_topMargin_between_head_and_name);
            viewHolder.rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen
                    .aliwx_chatting_right_content_margin_right);
            layoutParams.leftMargin = 0;
            // Both branches leave only the right-head anchor.
            if (wd == 0) {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
            } else {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
            }
            if (message.getHasSend() == YWMessageType.SendState.init) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == YWMessageType.SendState.sending) {
                viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
            } else if (message.getHasSend() == YWMessageType.SendState.failed) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                viewHolder.sendStatus.setTag(message);
            }
        }
    }

    /**
     * Turns the content layout into a white, left-pointing bubble, for app id 3 only. Corners are
     * at least 12 dp, and the arrow is 13 dp tall and 7 dp wide at position 15 dp. The left
     * padding equals the arrow width so content clears the arrow; handleView reserved that width
     * when it computed the grid unit.
     */
    private void setLeftBubble(FlexGridViewHolder viewHolder, int radius) {
        if (viewHolder.contentLayout instanceof WXBubbleLayout && IMChannel.sAppId == 3) {
            WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
            layout.setHasArrow(true);
            layout.setArrowDirection(WXBubbleArrowDirection.LEFT);
            layout.setBubbleColor(Color.WHITE);
            layout.setStrokeWidth(0);
            layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS - 4), radius));
            layout.setArrowHeight(DensityUtil.dip2px(mContext, 13));
            layout.setArrowWidth(DensityUtil.dip2px(mContext, BUBBLE_WIDTH_IN_DP));
            layout.setArrowPosition(DensityUtil.dip2px(mContext, 15));
            layout.setPadding(DensityUtil.dip2px(mContext, BUBBLE_WIDTH_IN_DP), 0, 0, 0);
        }
    }

    /**
     * Right-pointing counterpart of setLeftBubble, with the padding on the right. The isTBAppid
     * check is the same test as sAppId == 3.
     */
    private void setRightBubble(FlexGridViewHolder viewHolder, int radius) {
        if (viewHolder.contentLayout instanceof WXBubbleLayout && isTBAppid()) {
            WXBubbleLayout layout = (WXBubbleLayout) viewHolder.contentLayout;
            layout.setHasArrow(true);
            layout.setArrowDirection(WXBubbleArrowDirection.RIGHT);
            layout.setBubbleColor(Color.WHITE);
            layout.setStrokeWidth(0);
            layout.setCornersRadius(Math.max(DensityUtil.dip2px(mContext, DEFAULT_RADIUS - 4), radius));
            layout.setArrowHeight(DensityUtil.dip2px(mContext, 13));
            layout.setArrowWidth(DensityUtil.dip2px(mContext, BUBBLE_WIDTH_IN_DP));
            layout.setArrowPosition(DensityUtil.dip2px(mContext, 15));
            layout.setPadding(0, 0, DensityUtil.dip2px(mContext, BUBBLE_WIDTH_IN_DP), 0);
        }
    }

    /**
     * Binds a row outside the adapter's select flow: select mode off and no selection list.
     * Returns null for an out-of-range position or a missing message list.
     */
    public View getView(int position, View convertView, ViewGroup parent, ContactHeadParser mHelper) {
        View view;
        // A view built by another manager is not rebound here; a fresh row is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof FlexGridViewHolder)) {
            view = createConvertView();
        } else {
            view = convertView;
        }
        FlexGridViewHolder templateView = (FlexGridViewHolder) view.getTag();

        if (templateView != null && mMsgList != null && position >= 0 && position < mMsgList.size()) {
            handleView(view, position, mHelper, false, null);
            return view;
        }
        return null;
    }

    /**
     * 根据字符设置字号大小
     * 若没有设置字号，则显示的标准字体
     */
    public static float getTextRealSize(String strTextSize) {
        // Keyword sizes in sp: xl 18, l 16, s 12, xs 10. m, empty and unknown keywords keep 14,
        // because the m branch assigns nothing.
        float textSize = 14;
        if (!TextUtils.isEmpty(strTextSize)) {
            if (strTextSize.equalsIgnoreCase("xl")) {
                textSize = 18;
            } else if (strTextSize.equalsIgnoreCase("l")) {
                textSize = 16;
            } else if (strTextSize.equalsIgnoreCase("m")) {
            } else if (strTextSize.equalsIgnoreCase("s")) {
                textSize = 12;
            } else if (strTextSize.equalsIgnoreCase("xs")) {
                textSize = 10;
            }
        }
        return textSize;
    }

    /**
     * Actions live under their own key, so the plain tag stays free for the message position.
     */
    private static void setTag(View view, List<String> actions) {
        view.setTag(R.id.template_item_action, actions);
    }

    /**
     * Flattens several URL arrays into one list in argument order, skipping null arrays and empty
     * strings: (['a'], ['', 'b']) gives [a, b]. Always returns a list, possibly empty, never null.
     */
    private static List<String> getAllActions(String[]... actions) {
        List<String> actionList = new ArrayList<>();
        if (actions != null) {
            for (String[] strAction : actions) {
                if (strAction != null && strAction.length > 0) {
                    for (String url : strAction) {
                        if (!TextUtils.isEmpty(url)) {
                            actionList.add(url);
                        }
                    }
                }
            }
        }
        return actionList;
    }

    /**
     * Reads name=value pairs after the first ? of a URL-like string into a map; a later duplicate
     * name replaces an earlier one. For x?hongbaoId=7&note=hi&hongbaoType=1 the map is
     * {hongbaoId=7, note=hi, hongbaoType=1}. No percent-decoding is done.
     */
    private Map<String, String> parseQueryString(String actionExtraParam) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(actionExtraParam)) {
            // Only the text after the first ? is parsed; a string without ? gives an empty map.
            final int i = actionExtraParam.indexOf('?');
            if (i >= 0) {
                String queryString = actionExtraParam.substring(i + 1);
                final StringTokenizer paramSegments = new StringTokenizer(
                        queryString, "&");
                String segment;
                while (paramSegments.hasMoreTokens()) {
                    segment = paramSegments.nextToken();
                    // Segments without = are skipped. A segment like a= has no second token, so
                    // nextToken throws and the exception is logged; a=b=c keeps only b.
                    if (segment.contains("=")) {
                        final StringTokenizer tokens = new StringTokenizer(
                                segment, "=");
                        String name;
                        String value;
                        try {
                            if (tokens.hasMoreTokens()) {
                                name = tokens.nextToken();
                                value = tokens.nextToken();
                                params.put(name, value);
                            }
                        } catch (NoSuchElementException nse) {
                            WxLog.e(TAG, "url = " + actionExtraParam + "  " + nse.getMessage(), nse);
                        } catch (IllegalArgumentException ae) {
                            WxLog.e(TAG, "url = " + actionExtraParam + "  " + ae.getMessage(), ae);
                        }
                    }
                }
            }
        }
        return params;
    }


    /**
     * Chooses between a local drawable and a remote image. A local name that resolves to a
     * positive id wins. The name aliwx_hongbao_icon is a special case: for app id 3 the local icon
     * is only the default and error image while a fixed remote icon loads. Otherwise the URL loads
     * with a grey placeholder and animation off, and gets an http: prefix when URLUtil rejects it,
     * so a scheme-relative //path form gains a scheme.
     */
    private static void setImageView(Context context, WXNetworkImageView imageView, String url, String localImageName) {
        int drawableId = 0;
        // A failed lookup is treated like a missing name.
        if (!TextUtils.isEmpty(localImageName)) {
            try {
                drawableId = ResourceUtil.getDrawableIdByName(context, localImageName);
            } catch (Exception e) {
                drawableId = 0;
            }
        }
        if (drawableId > 0) {
            if ("aliwx_hongbao_icon".equals(localImageName)) {
                if (IMChannel.getAppId() == 3) {
                    imageView.setDefaultImageResId(R.drawable.aliwx_hongbao_icon);
                    imageView.setIMErrorImageResId(R.drawable.aliwx_hongbao_icon);
                    imageView.setIMImageUrl("http://img.cdn.example/hongbao/icon.png");
                } else {
                    imageView.setImageResource(R.drawable.aliwx_hongbao_icon);
                }
            } else {
                imageView.setImageResource(drawableId);
            }
        } else {
            imageView.setDefaultImageResId(R.drawable.aliwx_wq_common_grey_btn_bg);
            imageView.setIMErrorImageResId(R.drawable.aliwx_wq_common_grey_btn_bg);
            if (!URLUtil.isValidUrl(url)) {
                url = "http:" + url;
            }
            IMImageViewConfig imageViewConfig = new IMImageViewConfig(url);
            imageViewConfig.setAnimated(false);
            imageView.setImageUrl(imageViewConfig);
        }
    }

    /**
     * 获取控件的字体高度TextView的font height
     */
    public static int getFontHeight(float fontSize) {
        // Line height for a text size in pixels: from the font's top to its descent, rounded up,
        // plus 2 px. If top is -40 and descent is 10.5, the result is ceil(50.5) + 2 = 53.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * 左侧消息name需要显示，不ellipsize
     */
    protected void setLeftName(TextView leftName, YWMessage message) {
        // Shows the author name above left messages in three cases: the author id differs from its
        // AccountUtils.getMainAccouintId result, the contact is a seller, or the conversation id
        // starts with tribe. It never hides the label; changeLayoutLeftOrRight hides it before
        // each bind.
        boolean needShowName = false;
        final String fromId = message.getAuthorUserId();
        if (!TextUtils.equals(AccountUtils.getMainAccouintId(fromId), fromId)) {
            needShowName = true;
        }

        if (!needShowName) {
            // A new YWContactManagerImpl is created for each lookup of the contact's seller flag.
            YWContactManagerImpl impl = new YWContactManagerImpl();
            if (impl != null) {
                IWxContact wximContact = (IWxContact) impl.getWXIMContact(fromId);
                if (wximContact != null && wximContact.isSeller()) {
                    needShowName = true;
                }
            }
        }
        String conversationId = message.getConversationId();
        // getConversationId must be non-null here.
        if (needShowName || conversationId.startsWith("tribe")) {
            // Width is capped at 500 px.
            leftName.setMaxWidth(500);
            leftName.setVisibility(View.VISIBLE);
            // The message's own author name is preferred; otherwise YWDnickUtil supplies one for
            // the author id.
            if (!TextUtils.isEmpty(message.getAuthorUserName())) {
                leftName.setText(message.getAuthorUserName());
            } else {
                leftName.setText(YWDnickUtil.getDnickIfCan(mUserContext.getLongUserId(), fromId));
            }
        }
    }

    /**
     * Reports at most one card-scroll analytics event per released gesture. The touch listener
     * marks the scroll view with 0 on finger up. The first forward scroll after that, with x or y
     * increasing, logs the event and marks the view 1 until the next finger up. Scrolling back, or
     * scrolling before any touch, reports nothing.
     */
    OnScrollChangedListener MyOnScrollChangeListener = new OnScrollChangedListener() {
        @Override
        public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
            // The reference comparison matches because the stored 0 was autoboxed through
            // Integer.valueOf, which returns the cached instance for small values.
            if (scrollView.getTag(R.id.template_item_touch_state) == Integer.valueOf(0)) {
                if (l - oldl > 0 || t - oldt > 0) {
                    WxLog.d(TAG, "onScrollChanged: ");
                    UTWrapper.controlClick(extraUtPageName, "卡片滑动量",
                            presenter.getConversation().getConversationId(), null);
                    scrollView.setTag(R.id.template_item_touch_state, 1);
                }
            }
        }
    };

    /**
     * Sets the touch-state tag read by MyOnScrollChangeListener and returns false, so the scroll
     * view still handles the touch itself.
     */
    View.OnTouchListener MyOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setTag(R.id.template_item_touch_state, 0);
            }
            return false;
        }
    };

    /**
     * 模板内容的点击处理
     */
    class TemplateOnClickListener implements View.OnClickListener {
        /**
         * Message and holder captured when this listener was created in handleView; action results
         * update this message and this holder's tips.
         */
        public TemplateMessage templateMessage;
        private boolean isSelectMode = false;
        private FlexGridViewHolder viewHolder;

        TemplateOnClickListener(TemplateMessage templateTextMessage, FlexGridViewHolder viewHolder,
                                boolean isSelectMode) {
            templateMessage = templateTextMessage;
            this.viewHolder = viewHolder;
            this.isSelectMode = isSelectMode;
        }

        /**
         * Handles a tap on any built template view. Outside select mode, and after the click
         * throttle, each action URL is first checked for a HongbaoMediator query in its
         * ActionExtraParam and then offered to the fragment. The first action either one handles
         * ends the click. If none is handled, the whole list goes to ActionUtils with a
         * TemplateMsgCallback.
         */
        @Override
        public void onClick(View v) {
            // Select mode forwards before the throttle, so quick selection taps are not dropped.
            if (isSelectMode && contentClickListener != null) {
                contentClickListener.onClick(v);
                return;
            }
            // Throttle keyed on the action tag id; a rejected click is dropped, not queued.
            if (!IMClickManager.getInstance().isClickable700ms(R.id.template_item_action)) {
                return;
            }

            // Only a non-empty URL list under the action key leads to any handling.
            Object o = v.getTag(R.id.template_item_action);

            if (o != null && o instanceof List) {

                List<String> actions = (List<String>) o;
                if (actions == null || actions.isEmpty()) {
                    return;
                }
                for (String action : actions) {
                    if (action != null) {
                        try {
                            Uri uri = Uri.parse(action);
                            if (uri != null) {
                                // The HongbaoMediator check looks at the ActionExtraParam query
                                // value, which must start with one of the two query prefixes.
                                String actionExtraParam = uri.getQueryParameter("ActionExtraParam");
                                if (!TextUtils.isEmpty(actionExtraParam) && (actionExtraParam.startsWith
                                        ("wangwang://hongbao/query")
                                        || actionExtraParam.startsWith("wangx://hongbao/query"))) {
                                    // The keyboard is hidden only when the host is a
                                    // ChattingFragment.
                                    if (mFragment instanceof ChattingFragment) {
                                        ((ChattingFragment) mFragment).hidKeyBoard();
                                    }
                                    // The extra param is itself URL-like; its query gives the id,
                                    // note, type and optional subtype.
                                    Map<String, String> params = parseQueryString(actionExtraParam);
                                    String hongbaoId = params.get("hongbaoId");
                                    String bizNote = params.get("note");
                                    // A missing or non-numeric hongbaoType throws; the catch below
                                    // prints it and abandons the whole click.
                                    int hongbaoType = Integer.parseInt(params.get("hongbaoType"));
                                    String subtype = params.get("hongbaoSubType");
                                    // The subtype defaults to 0 and also stays 0 for the text null
                                    // or an unparsable value.
                                    int hongbaoSubType = 0;
                                    if (!TextUtils.isEmpty(subtype) && !"null".equals(subtype)) {
                                        try {
                                            hongbaoSubType = Integer.parseInt(subtype);
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Without a mediator this action falls through to the fragment
                                    // like any other action.
                                    if (mHongbaoMediator != null) {
                                        ((HongbaoMediator) mHongbaoMediator).handleHongbaoClick(
                                                (ViewGroup) mFragment.getView(), this.templateMessage.getAuthorId(),
                                                hongbaoId, bizNote, hongbaoType, hongbaoSubType, mFragment
                                                        .getActivity(), mUserContext, extraUtPageName);
                                        // The mediator handled the click, so neither later actions
                                        // nor ActionUtils run.
                                        return;
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // Any failure while inspecting an action ends the click without trying
                            // later actions or ActionUtils.
                            t.printStackTrace();
                            return;
                        }
                    }
                    // The fragment gets each action in turn; a true result stops the click here.
                    if (mFragment.clickTemplateContent(mFragment, action, true, viewHolder.rootView, new
                            IWxCallback() {
                                @Override
                                public void onSuccess(Object... result) {
                                    // Only a single String result is stored as extra tips; the
                                    // tips show when the row is next bound.
                                    if (result != null && result.length == 1 && result[0] instanceof String) {
                                        templateMessage.setExtraTips((String) result[0]);
                                    }
                                }

                                @Override
                                public void onError(int code, String info) {
                                }

                                @Override
                                public void onProgress(int progress) {
                                }
                            })) {
                        //交给 Fragment去处理Listener
                        return;
                    }
                }

                // 没有被 Fragment 处理的动作统一交给 ActionUtils 执行
                ActionUtils.callActions(mContext, actions,
                        mUserContext.getIMCore().getWxAccount().getWXContext(),
                        new TemplateMsgCallback(templateMessage, viewHolder));
            }
        }
    }

    /**
     * 该类用来处理点击动作后的回调逻辑
     */
    private class TemplateMsgCallback implements IActionCallback {

        /**
         * Holder captured at build time; the tips update goes to it.
         */
        private final FlexGridViewHolder viewHolder;
        private TemplateMessage templateMessage;

        public TemplateMsgCallback(TemplateMessage templateMessage, FlexGridViewHolder
                viewHolder) {
            this.templateMessage = templateMessage;
            this.viewHolder = viewHolder;
        }

        /**
         * Map results are ignored; only intent results have an effect.
         */
        @Override
        public void onSuccess(Map<String, Object> map) {

        }

        /**
         * An intent carrying result is read as JSON whose module string becomes the tips text; it
         * is stored on the message and shown on this holder through the main handler. Any other
         * intent is started as an activity, with a toast when no activity handles it.
         */
        @Override
        public void onSuccessResultIntent(int requestCode, Intent data) {
            if (data.hasExtra("result")) {
                final String result = data.getStringExtra("result");
                //从json中获取具体的数据
                try {
                    // optString returns an empty string for a missing module, so in that case the
                    // tips become visible with empty text.
                    JSONObject jsonObject = new JSONObject(result);
                    final String module = jsonObject.optString("module");
                    if (templateMessage != null) {
                        templateMessage.setExtraTips(module);
                    }
                    // Posted to the main looper, so the view update runs on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.tips.setText(module);
                            viewHolder.tips.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (JSONException e) {
                    WxLog.w(TAG, "onSuccessResultIntent: ");
                }

            } else {
                // The intent is started from mContext, the context given to this manager.
                try {
                    mContext.startActivity(data);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    IMNotificationUtils.getInstance().showToast(R.string.aliyw_chat_click_not_support,
                            IMChannel.getApplication());
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorString) {
            // Any action error shows the same unsupported-click toast.
            IMNotificationUtils.getInstance().showToast(R.string.aliyw_chat_click_not_support,
                    IMChannel.getApplication());
        }
    }

    /**
     * 返回键优先处理的是红包
     */
    public boolean onBackPressed() {
        // Gives HongbaoMediator the first chance at the back key; false lets the caller handle it
        // normally.
        if (mHongbaoMediator != null) {
            return ((HongbaoMediator) mHongbaoMediator).onBackPressed();
        } else {
            return false;
        }
    }

    /**
     * 根据前后消息调整底部间距，并决定是否合并头像
     */
    private void handleMsgContentBottomPadding(FlexGridViewHolder holder, int position) {
        // Sets the row's bottom padding from its neighbours and, when merging is on, hands off to
        // mergeMsgHead. Subtypes -1, -3 and 65360 are grouped as Sys messages: a row next to one
        // of them uses the aliwx_chat_sys_msg_v_margin spacing, and merging is switched off or
        // limited.
        YWMessage currentMsg = mMsgList.get(position);
        YWMessage nextMsg = null;

        // Merging starts from the global SDK setting and is switched off below for Sys, center and
        // fullscreen rows.
        boolean needMerge = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();

        // Passed to mergeMsgHead as canMerge: false only when a next message exists and is Sys.
        boolean nextMsgIsOtherTag = true;
        // Spacing used next to Sys messages.
        int defaultBottomPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
        // 底部padding
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        // The last row skips the neighbour padding step; only the fullscreen and merge steps below
        // can change its padding.
        if (position < mMsgList.size() - 1) {
            nextMsg = mMsgList.get(position + 1);
        }
        boolean nextMsgIsSys = false;
        boolean currentMsgIsSys = false;
        if (nextMsg != null) {
            if (nextMsg.getSubType() == -1
                    || nextMsg.getSubType() == -3
                    || nextMsg.getSubType() == 65360) {
                nextMsgIsSys = true;
                nextMsgIsOtherTag = false;
            }
            // A Sys current row gets the Sys spacing and never merges, but this check runs only
            // when a next message exists.
            if (currentMsg.getSubType() == -1
                    || currentMsg.getSubType() == -3
                    || currentMsg.getSubType() == 65360) {
                currentMsgIsSys = true;
                needMerge = false;
            }

            // When a next message exists, the top padding is set to 0, replacing the resolve
            // method's top padding.
            if (nextMsgIsSys || currentMsgIsSys) {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, defaultBottomPadding);
            } else {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, bottomPadding);
            }
        } else {
            nextMsgIsOtherTag = true;
        }

        if (currentMsg instanceof TemplateMessage) {
            //处于center布局,不合并头像
            if (TextUtils.equals("center", ((TemplateMessage) currentMsg).getLayout())) {
                // center rows never merge heads.
                needMerge = false;
            }
            //处于full布局,左右不需要padding
            else if (TextUtils.equals("fullscreen", ((TemplateMessage) currentMsg)
                    .getLayout())) {
                // fullscreen rows never merge and lose their side padding, keeping the top and
                // bottom values just set.
                needMerge = false;
                holder.rootView.setPadding(0, holder.rootView.getPaddingTop(), 0, holder.rootView.getPaddingBottom());
            }
        }

        if (needMerge) {
            YWMessage preMsg = null;
            if (position > 0) {
                preMsg = mMsgList.get(position - 1);
            }
            // Position 0 merges with no previous message; later positions need the previous entry,
            // which mergeMsgHead uses to hide a repeated head.
            if (preMsg != null || position <= 0) {
                mergeMsgHead(holder, preMsg, nextMsg, currentMsg, nextMsgIsOtherTag);
            }
        }
    }

    /**
     * 与相邻消息合并头像和名字，并调整底部间距
     */
    private void mergeMsgHead(FlexGridViewHolder holder, YWMessage preMsg, YWMessage nextMsg, YWMessage currentMsg,
                              boolean canMerge) {
        // Bottom padding is small (dimen_8) only when the next message exists, has the same
        // author, carries no time value and canMerge is true; otherwise it is the normal chat
        // padding. Three messages in a row from one author, none with a time value, give the small
        // padding on the first two.
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        int smallPadding = getResources().getDimensionPixelSize(R.dimen.dimen_8);
        if (nextMsg == null) {
            holder.rootView.setPadding(leftPadding, 0, rightPadding, defaultPadding);
        } else {
            // The casts require the next and current messages to be Message instances; a non-empty
            // getMessageTimeVisable value blocks merging.
            if (!TextUtils.isEmpty(((Message) nextMsg).getMessageTimeVisable())
                    || !nextMsg.getAuthorId().equals(currentMsg.getAuthorId()) || !canMerge) {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, defaultPadding);
            } else {
                holder.rootView.setPadding(leftPadding, 0, rightPadding, smallPadding);
            }
        }
        // Hiding a head needs a previous message that is not Sys; the previous message's own row
        // is not touched here.
        if (preMsg != null && preMsg.getSubType() != -1 && preMsg.getSubType() != -3
                && preMsg.getSubType() != 65360) {
            if (!UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId
                    (currentMsg.getConversationId()), currentMsg, mUserContext.getLongUserId())) {
                // Left side: if this message has a time value or the previous author differs, the
                // visibilities chosen by the resolve step are kept. Otherwise the name is removed
                // and the head made INVISIBLE, so the content keeps its indent next to the head
                // column.
                int nameVisibility = holder.leftName.getVisibility();
                int headVisibility = holder.leftHead.getVisibility();
                if (!TextUtils.isEmpty(((Message) currentMsg).getMessageTimeVisable()) || !preMsg.getAuthorId().equals
                        (currentMsg.getAuthorId())) {
                    holder.leftName.setVisibility(nameVisibility);
                    holder.leftHead.setVisibility(headVisibility);
                } else {
                    holder.leftName.setVisibility(View.GONE);
                    holder.leftHead.setVisibility(View.INVISIBLE);
                }

            } else {
                // The right side has no name, so only the right head is hidden, again with
                // INVISIBLE to keep its space.
                int headVisibility = holder.rightHead.getVisibility();
                if (!TextUtils.isEmpty(((Message) currentMsg).getMessageTimeVisable()) || !preMsg.getAuthorId().equals(currentMsg
                        .getAuthorId())) {
                    holder.rightHead.setVisibility(headVisibility);
                } else {
                    holder.rightHead.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The same test as the inline IMChannel.sAppId == 3 checks; it chooses between the arrow
     * bubble and the framed background.
     */
    private boolean isTBAppid() {
        return IMChannel.sAppId == 3;
    }

    /**
     * View references for one inflated row, kept as the row's plain tag so rebinding skips
     * findViewById.
     */
    private class FlexGridViewHolder {

        /**
         * The inflated row; the resolve methods and the padding helpers set its padding on every
         * bind.
         */
        public View rootView;

        /**
         * Select check box; its plain tag is the bound position.
         */
        public CheckBox mSelectBox;
        //主体布局
        protected RelativeLayout contentLayout;
        //主体布局背景叠加图片，可换肤
        protected WXNetworkImageView contentBgOverLay;
        //左头像
        protected WXNetworkImageView leftHead;
        //右头像
        protected WXNetworkImageView rightHead;
        //正上方时间显示
        protected TextView time;

        /**
         * Tips text: the message's extra tips, also set from action results through
         * TemplateMsgCallback.
         */
        private TextView tips;
        //状态显示(右边发送状态)
        public View sendStatus;
        //状态圈圈的
        public View sendStateProgress;

        //左上方显示的名字
        private TextView leftFrom;
        //消息左名字
        protected TextView leftName;
        //消息时间
        private TextView msgTime;
    }

}
