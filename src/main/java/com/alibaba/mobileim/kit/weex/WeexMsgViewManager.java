/*
 * Binds recycled chat-list rows that show a message either as a centered system-style line or as a
 * Weex-rendered card beside an avatar, with the side picked from the author and from fragment
 * hooks. createWeexMsgConvertView inflates a row and stores a WeexMsgViewHolder as its tag.
 * handleWeexMsgView then resets the row, sets the time and unread markers, and fills avatar, name,
 * send state and padding. Last, it renders or refreshes the card through a per-side WXSDKInstance
 * kept in the holder. Rendered heights, display styles and already-seen content codes sit in maps
 * shared by all rows of this manager. Every created Weex instance goes into weexInstances so
 * destroy() can release it.
 */
package com.alibaba.mobileim.kit.weex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.fundamental.widget.wxbubblelayout.WXBubbleLayout;
import com.alibaba.mobileim.gingko.model.message.weex.WeexContent;
import com.alibaba.mobileim.gingko.presenter.contact.IMProfileCacheUtil;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.common.IMProfileUtil;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.kit.video.view.CircularProgressDrawable;
import com.alibaba.mobileim.lib.model.message.AddDynamicMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMConvUtil;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weex消息分发
 */
public class WeexMsgViewManager {

    private static final String TAG = "WeexMsgViewManager";
    private final AspectChattingFragment mFragment;
    private final UserContext userContext;
    private final Context context;
    private final View.OnLongClickListener contentLongClickListener;
    private final View.OnClickListener contentClickListener;
    private final View.OnClickListener headClickListener;
    private final View.OnClickListener reSendmsgClickListener;
    private final View.OnTouchListener contentTouchListener;
    private final ChattingDetailAdapter adapter;
    /**
     * Display width in pixels, read once in the constructor. getRenderWidth subtracts fixed dp
     * margins from it, and because the field is final it does not follow later display changes
     * such as rotation.
     */
    private final int screenWidth;
    /**
     * Stays null when the Weex setup in the constructor throws. Otherwise it supplies in-memory
     * and downloaded templates to both card render paths.
     */
    private WeexTemplateHelper tplHelper = null;
    private View.OnLongClickListener headLongClickListener;
    private LayoutInflater inflater;
    /**
     * The same list object the constructor received, not a copy. Positions passed to
     * handleWeexMsgView index whatever the caller currently holds in it, and neighbours at
     * position ±1 are read for padding decisions.
     */
    private List<YWMessage> list;
    private View.OnTouchListener touchListener;
    private View.OnClickListener msgReGetClickListener;
    private YWConversation mConversation;
    /**
     * Last height Weex reported on render or refresh, keyed by content code. It sizes the loading
     * placeholder during a refresh when the previous card view has no measured height yet.
     */
    private Map<String, Integer> msgCode2HeightMap = new HashMap<>();
    /**
     * The message on which the "new messages" marker was placed. After the fragment's unread count
     * is reset, showMsgTime keeps the marker on whichever row equals this message.
     */
    private YWMessage unreadFirstMsg;
    private IMBitmapCache bitmapCache;
    /**
     * When this is AMPTribe, the left avatar's keyed tag carries the author name instead of the
     * author id.
     */
    private YWConversationType mYWConversationType;

    /**
     * Stores the adapter, fragment, listeners and conversation, then prepares Weex. The module
     * registration and the template helper are created inside a catch of Throwable, so a Weex
     * setup failure is only logged and construction goes on with tplHelper left null. The
     * conversation type is stored separately from the conversation and is only read for the avatar
     * tag choice.
     */
    public WeexMsgViewManager(ChattingDetailAdapter adapter, UserContext userContext, AspectChattingFragment mFragment, Context context,
        List<YWMessage> list, View.OnLongClickListener contentLongClickListener,
        View.OnClickListener headClickListener, View.OnClickListener reSendmsgClickListener,
        View.OnClickListener contentClickListener,View.OnLongClickListener headLongClickListener, View.OnTouchListener touchListener,
        View.OnTouchListener contentTouchListener,View.OnClickListener msgReGetClickListener,YWConversation conversation,YWConversationType ywConversationType) {
        this.adapter = adapter;
           this.userContext = userContext;
        this.list = list;
        this.context = context;
        this.mFragment = mFragment;
        this.contentLongClickListener = contentLongClickListener;
        this.contentClickListener = contentClickListener;
        this.headClickListener = headClickListener;
        this.reSendmsgClickListener = reSendmsgClickListener;
        this.headLongClickListener = headLongClickListener;
        this.touchListener = touchListener;
        this.contentTouchListener = contentTouchListener;
        this.msgReGetClickListener = msgReGetClickListener;
        this.mConversation = conversation;
        this.inflater = LayoutInflater.from(context);
        // The bitmap cache supplies the default head image, which each avatar view uses both as
        // placeholder and as error image.
        this.bitmapCache = IMBitmapCache.getInstance(2);
        try {
            WXSDKEngine.registerModule("msg-wxcard",WeexCardContainerModule.class);
            tplHelper = new WeexTemplateHelper();
            tplHelper.setTimeout(tplHelper.getTimeout());
        } catch (Throwable t) {
            WxLog.d(TAG, "WeexMsgViewManager: " + t);
        }
        // The screen width comes from the default display's size in pixels, the same unit that
        // render widths are computed in.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        this.screenWidth = point.x;
        this.mYWConversationType=ywConversationType;
    }

    /**
     * Inflates one row without a parent, so its list layout params are set later in
     * handleWeexMsgView. Both Weex instances start null, so the first bind of either side takes
     * the full render path. Several holder fields first point at ViewStubs, and each inflate
     * listener replaces the field with the inflated view. Code that later calls
     * IMUITools.inflateViewStubIfNecessary and then touches the field therefore works on the real
     * view. The send and receive state views get their resend and re-get listeners only once
     * inflated, and only when those listeners are non-null.
     */
    public View createWeexMsgConvertView(){
        View convertView = inflater.inflate(R.layout.aliwx_chatting_detail_weexmsg_item, null);
        final WeexMsgViewHolder holder = new WeexMsgViewHolder();
        holder.leftWxInstance=null;
        holder.rightWxInstance=null;
        holder.msgItemRootLayout = convertView.findViewById(R.id.msg_item_root_layout);
        holder.senderInfoLayout = convertView.findViewById(R.id.sender_info_layout);
        holder.senderNick = (TextView) convertView.findViewById(R.id.sender_name);
        //left
        holder.leftView = (RelativeLayout) convertView.findViewById(R.id.left_content_layout);
        // Both content areas share the touch, click and long-click listeners. contentCommonInit
        // and commonContentPretreatment tag each area with the row position and the message, so
        // those shared listeners can tell rows apart.
        holder.leftView.setOnTouchListener(touchListener);
        holder.leftView.setOnClickListener(contentClickListener);
        holder.leftView.setOnLongClickListener(contentLongClickListener);
        // 头像
        holder.leftHead = (WXNetworkImageView) convertView.findViewById(R.id.left_head);
        holder.leftHead.setOnClickListener(headClickListener);
        holder.leftHead.setOnLongClickListener(headLongClickListener);
        // The same default head resource is shown while the avatar loads and again when loading
        // fails.
        holder.leftHead.setDefaultImageResId(bitmapCache.getDefaultHeadImageResId());
        holder.leftHead.setIMErrorImageResId(bitmapCache.getDefaultHeadImageResId());
        // 用户昵称
        holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
        // 用户昵称(right)
        holder.rightName = (TextView) convertView.findViewById(R.id.right_name);
        holder.sysmsgLayout = convertView.findViewById(R.id.sysmsg);
        holder.sysmsgText = (TextView) convertView.findViewById(R.id.sysmsg_text);
        holder.centerCustomMessage = convertView.findViewById(R.id.center_custom_msg);
        ((ViewStub) holder.centerCustomMessage).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {
                // Swaps the holder field from the ViewStub to the inflated view. Without this swap
                // the field would keep pointing at the stub, which leaves the hierarchy once it is
                // inflated.
                holder.centerCustomMessage = inflated;
            }
        });

        holder.rightView = (RelativeLayout) convertView.findViewById(R.id.right_content_layout);
        holder.rightView.setOnTouchListener(touchListener);
        holder.rightView.setOnClickListener(contentClickListener);
        holder.rightView.setOnLongClickListener(contentLongClickListener);
        // 头像
        holder.rightHead = (WXNetworkImageView) convertView.findViewById(R.id.right_head);
        holder.rightHead.setOnClickListener(headClickListener);
        holder.rightHead.setOnLongClickListener(headLongClickListener);
        holder.rightHead.setDefaultImageResId(bitmapCache.getDefaultHeadImageResId());
        holder.rightHead.setIMErrorImageResId(bitmapCache.getDefaultHeadImageResId());
        // 消息发送时间
        holder.time = (TextView) convertView.findViewById(R.id.show_time_text);
        holder.firstNewMsgNotify = (TextView) convertView.findViewById(R.id.first_new_msg_notify);
        // 发送状态
        holder.sendState = convertView.findViewById(R.id.send_state);
        ((ViewStub) holder.sendState).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {
                holder.sendState = inflated;
                // The resend listener can only be attached once this field holds the inflated
                // view; a null listener leaves the view without a click handler.
                if (reSendmsgClickListener != null) {
                    holder.sendState.setOnClickListener(reSendmsgClickListener);
                }
            }
        });

        holder.receiveState = convertView.findViewById(R.id.receive_state);
        ((ViewStub) holder.receiveState).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {
                holder.receiveState = inflated;
                // Same pattern for the receive-state view, which gets the re-get listener once
                // inflated.
                if (msgReGetClickListener != null) {
                    holder.receiveState.setOnClickListener(msgReGetClickListener);
                }
            }
        });
        holder.unReadCount = (TextView) convertView.findViewById(R.id.msg_unread_count);
        holder.unReadLayout = (LinearLayout) convertView.findViewById(R.id.msg_unread_layout);

        holder.centerCustomMsgUnreadCount = (TextView) convertView.findViewById(R.id.center_custom_msg_unread_count);

        holder.rightTime = (TextView) convertView.findViewById(R.id.audio_right_time);
        holder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        ((ViewStub) holder.sendStateProgress).setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {
                holder.sendStateProgress = inflated;
            }
        });
        holder.leftMsgTimeStub = convertView.findViewById(R.id.left_msg_time_layout_stub);
        ((ViewStub) holder.leftMsgTimeStub).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                holder.leftMsgTimeStub = inflated;
            }
        });
        holder.rightMsgTimeStub = convertView.findViewById(R.id.right_msg_time_layout_stub);
        ((ViewStub) holder.rightMsgTimeStub).setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                holder.rightMsgTimeStub = inflated;
            }
        });


        holder.mSelectBox = (CheckBox) convertView.findViewById(R.id.menu_more_selected);

        // The holder is the row tag. handleWeexMsgView checks for it and leaves views whose tag is
        // of another type untouched.
        convertView.setTag(holder);

        // Debug-only log of the left content area's left padding right after inflation.
        if (IMChannel.DEBUG) {
            WxLog.v("WeexMsgViewManager@PicPadding",
                    "return inflateview id paddingLeft = " + holder.leftView.getPaddingLeft());
        }
        return convertView;
    }

    /**
     * Binds a recycled row to the message at a position. The row is reset first, so a position
     * outside the list leaves it with every content area hidden. For an in-range message it sets
     * the time, decides the side and fills content through setVisibility. It then makes the row
     * full width, adjusts the parent content view through fragment hooks and aligns the selection
     * check box to the side used.
     */
    public void handleWeexMsgView(View convertView, int position, int maxVisibileInputWidth, ContactHeadParser contactHeadParser){

        if(convertView.getTag() instanceof WeexMsgViewHolder){
            WeexMsgViewHolder holder = (WeexMsgViewHolder) convertView.getTag();
            // The reset happens before the bounds check, so stale content from the previous bind
            // never survives, even for an out-of-range position.
            prepareSimpleView(position, holder);
            if(list!=null&&position<list.size()){
                YWMessage message = list.get(position);
                // Time and unread marker are handled for every in-range message, including those
                // without an author id.
                showMsgTime(position, holder.firstNewMsgNotify, holder.time);
                String uid = message.getAuthorUserId();

                // Stays false for messages without an author id, which then skip content filling
                // and the side-specific hooks below but still get list params and become visible.
                boolean isLeft = false;
                                //正常消息
                                if (uid != null) {

                                    isLeft = !UIUtils.needShowMsgOnRight(mConversation, message, userContext.getLongUserId());
                                    //用于处理我自己发出去的消息，在那一边展示的
                                    final int iOnLeft = mFragment.getMessageShowAtLeftOrRight(mFragment, message, mConversation,
                                            userContext.getShortUserId());
                                    // The default side comes from UIUtils, and the fragment hook
                                    // then overrides it: 1 forces left, 2 forces right, any other
                                    // value keeps the default. For example, a message UIUtils
                                    // would show on the right gets a hook result of 1 and ends up
                                    // on the left.
                                    if (iOnLeft == 1) {
                                        isLeft = true;
                                    } else if (iOnLeft == 2) {
                                        isLeft = false;
                                    }

                                    // The row helpers take a right-side flag, so the left flag is
                                    // inverted here.
                                    setVisibility(holder, message, !isLeft, position,maxVisibileInputWidth,contactHeadParser);
                                }
                                // Full width and wrap-content height as AbsListView params, needed
                                // because the row was inflated without a parent.
                                convertView.setLayoutParams(new AbsListView.LayoutParams(
                                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                                convertView.setVisibility(View.VISIBLE);

                                if (uid != null) {//跳过前面不需要处理的
                                    // Right-side rows get the fragment's right-parent hook and a
                                    // check box spanning the right content area's height.
                                    // Left-side rows get the left hook and a check box aligned to
                                    // the left avatar instead.
                                    if (!isLeft) {
                                        final RelativeLayout rightParentView = holder.rightView;
                                        mFragment.modifyRightItemParentViewAfterSetValue(message, rightParentView, mFragment, mConversation);

                                        // The alignment rules are added to the check box's
                                        // existing params and set back so the layout picks them
                                        // up.
                                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.mSelectBox.getLayoutParams();
                                        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.right_content_layout);
                                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.right_content_layout);
                                        holder.mSelectBox.setLayoutParams(lp);
                                    } else {
                                        final RelativeLayout leftParentView = holder.leftView;
                                        mFragment.modifyLeftItemParentViewAfterSetValue(message, leftParentView, mFragment, mConversation);

                                        //修改选择
                                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
                                        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
                                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
                                        holder.mSelectBox.setLayoutParams(lp);
                                    }

                                }

                                // On a right-side row whose selection check box is visible, the
                                // unread-count layout is hidden, whatever contentCommonInit or the
                                // fragment hooks left it as.
                                if (!isLeft && holder.mSelectBox.getVisibility() == View.VISIBLE)
                                {
                                    if (holder.unReadLayout != null && holder.unReadLayout.getVisibility() == View.VISIBLE)
                                    {
                                        holder.unReadLayout.setVisibility(View.GONE);
                                    }
                                }

            }
        }
    }

    /**
     * Runs the shared setup, shows only the chosen side, then lets commonContentPretreatment fill
     * avatar, name and send state. When that call reports the message handled (the special
     * subtypes shown as a system line), no Weex card is rendered. Otherwise the card for the
     * chosen side is rendered or refreshed.
     */
    private void setVisibility(WeexMsgViewHolder holder, YWMessage message, boolean isRight, int position,
                                       int maxVisibileInputWidth, ContactHeadParser contactHeadParser) {
        contentCommonInit(holder, message, isRight, position);

        if (isRight) {
            holder.rightView.setVisibility(View.VISIBLE);
            holder.leftView.setVisibility(View.GONE);

        } else {
            holder.leftView.setVisibility(View.VISIBLE);
            holder.rightView.setVisibility(View.GONE);
        }

        boolean isHandled = commonContentPretreatment(holder, message, isRight,
                position, contactHeadParser);
        if(isHandled){
            return;
        }
        if (isRight) {
            setRightWeexView(holder, message);
        } else {
            setLeftWeexView(holder, message);
        }
    }

    /**
     * Renders the card in the left content area in one of three ways, chosen by comparing the
     * parsed content with what this holder last used. The same data only re-shows the existing
     * card, and the same template URL refreshes the instance with new data. Anything else builds a
     * new instance and renders from scratch. The area's child 0 is the loading placeholder and
     * child 1 the Weex root view added in onViewCreated, and every swap below relies on that
     * order.
     */
    private void setLeftWeexView(WeexMsgViewHolder holder, YWMessage message) {
        WeexContent content = JSON.parseObject(message.getContent(), WeexContent.class);
        // Same instance and same data: if the card view exists it is shown and the placeholder
        // hidden. If the first render has not produced a view yet, the placeholder stays and
        // nothing else changes.
        if (holder.leftWxInstance != null
                && TextUtils.equals(content.getData(), holder.oldLeftWxData)) {
            // 情况2：复用场景
            if (holder.leftView.getChildCount() > 1) {
                // 显示已有的child
                holder.leftView.getChildAt(0).setVisibility(View.GONE);
                holder.leftView.getChildAt(1).setVisibility(View.VISIBLE);
                adjustViewParam(holder.leftView.getChildAt(1), content);

            }
        } else if (holder.leftWxInstance != null
                && TextUtils.equals(content.getTplUrl(), holder.oldLeftTpl)) {
            // 情况3：渲染场景，采用Refresh方式
            if (holder.leftView instanceof ViewGroup) {
                // Same template but new data: the placeholder is shown while the refresh runs,
                // sized to the old card's measured height or, when that is zero, to the cached
                // height for this content code. If both are zero or missing, the placeholder keeps
                // its current height. For example, an old card measured 0 with 240 cached for the
                // code makes the placeholder 240 high.
                ViewGroup parent = (ViewGroup) holder.leftView;
                if (parent.getChildCount() > 0) {
                    // 显示已有的child
                    parent.getChildAt(0).setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = parent.getChildAt(0).getLayoutParams();
                    int childHeight = 0;
                    if (parent.getChildCount() > 1) {
                        parent.getChildAt(1).setVisibility(View.GONE);
                        childHeight = parent.getChildAt(1).getMeasuredHeight();
                    }
                    if (childHeight <= 0) {
                        Integer cacheHeightObj = msgCode2HeightMap.get(content.getCode());
                        if (cacheHeightObj != null && cacheHeightObj > 0) {
                            childHeight = cacheHeightObj;
                        }
                    }
                    if (childHeight > 0 && childHeight != params.height) {
                        params.height = childHeight;
                        parent.getChildAt(0).setLayoutParams(params);
                    }
                }
            }

            // Recorded before refreshing, so a rebind with identical data takes the re-show path.
            holder.oldLeftWxData = content.getData();

            // The refresh passes the data map with the MSG$Env entry added. onRefreshSuccess of
            // the listener registered at first render swaps the card back in over the placeholder.
            holder.leftWxInstance.refreshInstance(mergeParams(holder.leftWxInstance, message, content));
            sendActiveEvent(holder.leftWxInstance, message, content);
        } else {
            // 情况4：首次加载，采用Render方式
            holder.leftView.removeAllViews();

            // Full render: all children were just removed, so this new placeholder becomes child 0
            // and the card view added later becomes child 1.
            FrameLayout loadingView = new FrameLayout(context);
            TextView mLoadingTxt = new TextView(context);
            mLoadingTxt.setText(context.getString(R.string.aliwx_loading_text));
            mLoadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            loadingView.setBackgroundColor(context.getResources().getColor(R.color.white));
            loadingView
                    .addView(mLoadingTxt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Placeholder height comes from the optional "height" in the opt JSON. A missing,
            // negative or unparseable value falls back to 80. The value is halved and converted
            // from dp to pixels, so opt {"height":200} gives a 100dp placeholder and no opt gives
            // 40dp.
            int height = -1;
            if (!TextUtils.isEmpty(content.getOpt())) {
                try {
                    JSONObject opt = new JSONObject(content.getOpt());
                    if (opt.has("height")) {
                        height = opt.getInt("height");
                    }
                } catch (JSONException e) {
                    WxLog.e(TAG, "setLeftWeexView: ", e);
                }
            }
            if (height < 0) {
                height = 80;
            }
            holder.leftView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, height / 2)));

            // The old instance is dropped from weexInstances and destroyed before it is replaced,
            // so destroy() does not reach it a second time.
            if (holder.leftWxInstance != null) {
                weexInstances.remove(holder.leftWxInstance);
                holder.leftWxInstance.destroy();
            }
            holder.leftWxInstance = new WXSDKInstance(context);
            weexInstances.add(holder.leftWxInstance);
            // The listener captures this holder and this bind's content. Its callbacks, including
            // those for later refreshes of the same instance, cache heights and fire events under
            // the content code of this first render.
            holder.leftWxInstance.registerRenderListener(new IWXRenderListener() {
                @Override
                public void onViewCreated(WXSDKInstance instance, View view) {
                    // The card view is added hidden as child 1, so the placeholder stays on screen
                    // until render success swaps the two.
                    if (holder.leftView instanceof ViewGroup && view != null) {
                        ViewGroup parent = (ViewGroup) holder.leftView;
                        view.setVisibility(View.INVISIBLE);
                        adjustViewParam(view, content);
                        parent.addView(view);
                    }
                }

                @Override
                public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                    WxLog.d(TAG,
                            "left onRenderSuccess() called with: instance = [" + instance + "], width = ["
                                    + width + "], height = [" + height + "]");
                    // Marks the left instance as rendered, swaps the placeholder for the card,
                    // caches the reported height under the code and fires the refresh event.
                    holder.isLeftCreated = true;
                    if (holder.leftView instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) holder.leftView;
                        if (parent.getChildCount() > 1) {
                            parent.getChildAt(0).setVisibility(View.GONE);
                            parent.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                    msgCode2HeightMap.put(content.getCode(), height);
                    sendActiveEvent(holder.leftWxInstance, message, content);
                }

                @Override
                public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                    WxLog.d(TAG,
                            "left onRefreshSuccess() called with: instance = [" + instance + "], width = ["
                                    + width + "], height = [" + height + "]");
                    // A refresh swaps views only after a first render has succeeded. Before that
                    // the placeholder stays and only the height is cached.
                    if (holder.isLeftCreated && holder.leftView instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) holder.leftView;
                        if (parent.getChildCount() > 0) {
                            parent.getChildAt(0).setVisibility(View.GONE);
                        }
                        if (parent.getChildCount() > 1) {
                            parent.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                    msgCode2HeightMap.put(content.getCode(), height);
                }

                @Override
                public void onException(WXSDKInstance instance, String errCode, String msg) {
                    // Errors are only logged, and the loading placeholder stays visible.
                    WxLog.d(TAG,
                            "left onException() called with: instance = [" + instance + "], errCode = ["
                                    + errCode + "], msg = [" + msg + "]");
                }
            });

            // Data and template URL are recorded before the render starts, so the asynchronous
            // template callback and later binds compare against them.
            holder.oldLeftWxData = content.getData();

            // The merged parameters are serialized once here, because render takes the data as a
            // JSON string.
            final String data = JSON.toJSONString(mergeParams(holder.leftWxInstance, message, content));
            final String tplUrl = content.getTplUrl();
            holder.oldLeftTpl = tplUrl;
            // Snapshots of the instance and its data let the template callback detect that the row
            // was rebound or its instance replaced meanwhile.
            final WXSDKInstance leftInstance = holder.leftWxInstance;
            final String leftWxData = content.getData();
            // A template found in the helper's memory renders at once. Otherwise it is fetched
            // remotely, and the callback renders only if the holder still has this instance with
            // this data and the instance is not destroyed.
            String tpl = tplHelper.getMemTpl(tplUrl);
            if (TextUtils.isEmpty(tpl)) {
                tplHelper.renderRemote(context, tplUrl, false, new WeexTemplateHelper.TaskListener() {
                    @Override
                    public void onFinish(String tpl) {
                        if (leftInstance == holder.leftWxInstance
                                && TextUtils.equals(leftWxData, holder.oldLeftWxData)
                                && !leftInstance.isDestroy()) {
                            leftInstance.render(tplUrl,
                                    tplHelper.getMemTpl(tpl), null, data, getRenderWidth(content),
                                    ViewGroup.LayoutParams.WRAP_CONTENT, WXRenderStrategy.APPEND_ONCE);
                        }
                    }
                });
            } else {
                // On the in-memory template path, an existing container view is given the render
                // width before rendering.
                if (holder.leftWxInstance.getContainerView() != null) {
                    holder.leftWxInstance.getContainerView().setLayoutParams(
                            new ViewGroup.LayoutParams(getRenderWidth(content),
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Renders at the width getRenderWidth picks for the content's style, with a
                // wrap-content height.
                holder.leftWxInstance
                        .render(tplUrl, tpl, null, data, getRenderWidth(content),
                                ViewGroup.LayoutParams.WRAP_CONTENT, WXRenderStrategy.APPEND_ONCE);
            }
        }

    }

    private void adjustViewParam(View view, WeexContent content) {
    }

    /**
     * Right-side counterpart of setLeftWeexView, working on the right content area and the right
     * fields of the holder. The same three cases apply, with child 0 as placeholder and child 1 as
     * card. On the remote-template path it also sets the instance size before rendering.
     */
    private void setRightWeexView(WeexMsgViewHolder holder, YWMessage message) {
        WeexContent content = JSON.parseObject(message.getContent(), WeexContent.class);
        // Same instance and same data: the existing card is re-shown over the placeholder once it
        // has been created.
        if (holder.rightWxInstance != null
                && TextUtils.equals(content.getData(), holder.oldRightWxData)) {
            // 情况2：复用场景
            if (holder.rightView.getChildCount() > 1) {
                // 显示已有的child
                holder.rightView.getChildAt(0).setVisibility(View.GONE);
                holder.rightView.getChildAt(1).setVisibility(View.VISIBLE);
                adjustViewParam(holder.leftView.getChildAt(1), content);
            }
        } else if (holder.rightWxInstance != null
                && TextUtils.equals(content.getTplUrl(), holder.oldRightTpl)) {
            // 情况3：复用场景，采用Refresh方式
            if (holder.rightView instanceof ViewGroup) {
                // Same template but new data: the placeholder is sized like on the left, from the
                // old card's measured height, else from the cached height for the code, else left
                // unchanged.
                ViewGroup parent = (ViewGroup) holder.rightView;
                if (parent.getChildCount() > 0) {
                    // 显示已有的child
                    parent.getChildAt(0).setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = parent.getChildAt(0).getLayoutParams();
                    int childHeight = 0;
                    if (parent.getChildCount() > 1) {
                        parent.getChildAt(1).setVisibility(View.GONE);
                        childHeight = parent.getChildAt(1).getMeasuredHeight();
                    }
                    if (childHeight <= 0) {
                        Integer cacheHeightObj = msgCode2HeightMap.get(content.getCode());
                        if (cacheHeightObj != null && cacheHeightObj > 0) {
                            childHeight = cacheHeightObj;
                        }
                    }
                    if (childHeight > 0 && childHeight != params.height) {
                        params.height = childHeight;
                        parent.getChildAt(0).setLayoutParams(params);
                    }
                }
            }

            // Recorded before refreshing, so a rebind with identical data re-shows instead.
            holder.oldRightWxData = content.getData();

            // Refresh with the merged map. The listener from the first right render swaps views
            // back when it reports success.
            holder.rightWxInstance.refreshInstance(mergeParams(holder.rightWxInstance, message, content));
            sendActiveEvent(holder.rightWxInstance, message, content);
        } else {
            // 情况4：首次加载，采用Render方式
            holder.rightView.removeAllViews();

            // Full render for the right side: the content area was emptied, so this placeholder is
            // child 0.
            FrameLayout loadingView = new FrameLayout(context);
            TextView mLoadingTxt = new TextView(context);
            mLoadingTxt.setText(context.getString(R.string.aliwx_loading_text));
            mLoadingTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            loadingView.setBackgroundColor(context.getResources().getColor(R.color.white));
            loadingView
                    .addView(mLoadingTxt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Height from opt "height", defaulting to 80, then halved and converted from dp. A
            // parse failure is logged without a stack trace and keeps the default.
            int height = -1;
            if (!TextUtils.isEmpty(content.getOpt())) {
                try {
                    JSONObject opt = new JSONObject(content.getOpt());
                    if (opt.has("height")) {
                        height = opt.getInt("height");
                    }
                } catch (JSONException e) {
                    WxLog.d(TAG, "setRightWeexView: " + e);
                }
            }
            if (height < 0) {
                height = 80;
            }
            holder.rightView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, height / 2)));

            // The replaced instance is removed from tracking and destroyed before the new one is
            // created.
            if (holder.rightWxInstance != null) {
                weexInstances.remove(holder.rightWxInstance);
                holder.rightWxInstance.destroy();
            }
            holder.rightWxInstance = new WXSDKInstance(context);
            weexInstances.add(holder.rightWxInstance);
            // Listener callbacks capture this holder and this bind's content, as on the left.
            holder.rightWxInstance.registerRenderListener(new IWXRenderListener() {
                @Override
                public void onViewCreated(WXSDKInstance instance, View view) {
                    // Card view added hidden until render success swaps it in.
                    if (holder.rightView instanceof ViewGroup && view != null) {
                        ViewGroup parent = (ViewGroup) holder.rightView;
                        view.setVisibility(View.INVISIBLE);
                        adjustViewParam(view, content);
                        parent.addView(view);
                    }
                }

                @Override
                public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                    WxLog.d(TAG,
                            "right onRenderSuccess() called with: instance = [" + instance + "], width = ["
                                    + width + "], height = [" + height + "]");
                    // As on the left: mark created, swap views, cache the height and fire the
                    // event.
                    holder.isRightCreated = true;
                    if (holder.rightView instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) holder.rightView;
                        if (parent.getChildCount() > 1) {
                            parent.getChildAt(0).setVisibility(View.GONE);
                            parent.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                    msgCode2HeightMap.put(content.getCode(), height);
                    sendActiveEvent(holder.rightWxInstance, message, content);
                }

                @Override
                public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                    WxLog.d(TAG,
                            "onRightRefreshSuccess() called with: instance = [" + instance + "], width = ["
                                    + width + "], height = [" + height + "]");
                    // Swap only after a first render has succeeded on this side.
                    if (holder.isRightCreated && holder.rightView instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) holder.rightView;
                        if (parent.getChildCount() > 0) {
                            parent.getChildAt(0).setVisibility(View.GONE);
                        }
                        if (parent.getChildCount() > 1) {
                            parent.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                    msgCode2HeightMap.put(content.getCode(), height);
                }

                @Override
                public void onException(WXSDKInstance instance, String errCode, String msg) {
                    WxLog.d(TAG,
                            "right onException() called with: instance = [" + instance + "], errCode = ["
                                    + errCode + "], msg = [" + msg + "]");
                }
            });

            // Recorded before rendering for the staleness checks below and for later binds.
            holder.oldRightWxData = content.getData();

            final String data = JSON.toJSONString(mergeParams(holder.rightWxInstance, message, content));
            final String tplUrl = content.getTplUrl();
            holder.oldRightTpl = tplUrl;
            final WXSDKInstance rightInstance = holder.rightWxInstance;
            final String rightWxData = content.getData();
            // In-memory template renders at once; otherwise it is fetched remotely.
            String tpl = tplHelper.getMemTpl(tplUrl);
            if (TextUtils.isEmpty(tpl)) {
                tplHelper.renderRemote(context, tplUrl, false, new WeexTemplateHelper.TaskListener() {
                    @Override
                    public void onFinish(String tpl) {
                        // Renders only if the holder still has this instance with the same data
                        // and the instance is not destroyed.
                        if (rightInstance == holder.rightWxInstance
                                && TextUtils.equals(rightWxData, holder.oldRightWxData)
                                && !rightInstance.isDestroy()) {
                            // The instance size is set to the render width before rendering on
                            // this path.
                            rightInstance.setSize(getRenderWidth(content), ViewGroup.LayoutParams.WRAP_CONTENT);
                            rightInstance.render(tplUrl,
                                    tplHelper.getMemTpl(tpl), null, data, getRenderWidth(content),
                                    ViewGroup.LayoutParams.WRAP_CONTENT, WXRenderStrategy.APPEND_ONCE);
                        }
                    }
                });
            } else {
                // On the in-memory path, an existing container view gets the render width first.
                if (holder.rightWxInstance.getContainerView() != null) {
                    holder.rightWxInstance.getContainerView().setLayoutParams(
                            new ViewGroup.LayoutParams(getRenderWidth(content),
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                holder.rightWxInstance
                        .render(tplUrl, tpl, null, data, getRenderWidth(content),
                                ViewGroup.LayoutParams.WRAP_CONTENT, WXRenderStrategy.APPEND_ONCE);
            }
        }
    }

    /**
     * Render width in pixels: screen width minus 30dp for the "feed" style, minus 130dp for any
     * other or missing style. On a 1080-pixel display at density 3 that is about 990 pixels for
     * feed and about 690 otherwise.
     */
    private int getRenderWidth(WeexContent content) {
        final String style = getStyle(content);
        return "feed".equals(style) ? screenWidth - DensityUtil.dip2px(context, 30) : screenWidth
                - DensityUtil.dip2px(context, 130);
    }


    /**
     * Style per content code, filled only when opt carries a "style" key.
     */
    private HashMap<String, String> msgCode2StyleMap = new HashMap<>();

    /**
     * Reads the style from the cache or, failing that, from the opt JSON. It returns null when opt
     * is empty, unparseable or has no "style". Such codes are not cached, so their opt is parsed
     * again on each call.
     */
    private String getStyle(WeexContent content) {
        String style = null;
        if (msgCode2StyleMap.containsKey(content.getCode())) {
            style = msgCode2StyleMap.get(content.getCode());
        } else {
            if (!TextUtils.isEmpty(content.getOpt())) {
                try {
                    JSONObject opt = new JSONObject(content.getOpt());
                    if (opt.has("style")) {
                        style = opt.getString("style");
                        msgCode2StyleMap.put(content.getCode(), style);
                    }
                } catch (JSONException e) {
                    WxLog.d(TAG, "getStyle: " + e);
                }
            }
        }
        return style;
    }

    /**
     * Content codes for which this manager has already fired the event.
     */
    private Set<String> mMsgCodeSet = new HashSet<>();

    /**
     * Fires the global "MSG$Event" event on the instance with type "refresh". firstLoad is true
     * only the first time this manager sees a content code, across all rows and both sides. A
     * second card with the same code, or a later refresh of the same card, gets false. Null
     * content sends nothing.
     */
    private void sendActiveEvent(WXSDKInstance wxSDKInstance, YWMessage message, WeexContent content) {
        if (content != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "refresh");
            if (mMsgCodeSet.contains(content.getCode())) {
                data.put("firstLoad", false);
            } else {
                data.put("firstLoad", true);
                mMsgCodeSet.add(content.getCode());
            }
            wxSDKInstance.fireGlobalEventCallback("MSG$Event", data);
        }
    }

    /**
     * Parses the content's data JSON and, only when it is a JSON object, adds a "MSG$Env" entry
     * with the environment map. Empty data, arrays and scalar values yield null, which is then
     * passed on to render or refresh.
     */
    private Map<String, Object> mergeParams(WXSDKInstance wxSDKInstance, YWMessage message, WeexContent content) {
        Map<String, Object> params = null;
        Object data = null;
        if (!TextUtils.isEmpty(content.getData())) {
            data = JSON.parse(content.getData());
        }
        // fastjson returns its object type, which implements Map, for a JSON object. The parsed
        // map is changed in place and returned.
        if (data instanceof Map) {
            params = (Map<String, Object>) data;
            params.put("MSG$Env", getEnvMap(message, content));
        }
        return params;
    }

    /**
     * Environment handed to the card: current user id, version 1, content code, and author id and
     * name under both the "send" and "sender" keys. The content id is added as a string only when
     * it is non-zero.
     */
    private Map<String, Object> getEnvMap(YWMessage message, WeexContent content) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("userId", userContext.getUserIdForAMPSdk());
        map.put("version", 1);
        map.put("code", content.getCode());
        map.put("sendId", message.getAuthorUserId());
        map.put("sendNick", message.getAuthorUserName());
        map.put("senderId", message.getAuthorUserId());
        map.put("senderNick", message.getAuthorUserName());
        if (content.getId() != 0) {
            map.put("id", String.valueOf(content.getId()));
        }
        return map;
    }


    /**
     * 处理消息之间的padding（上下，左右）。主要注意2点：<br/>
     * 1.如果消息之间有系统消息等非普通消息 设置固定padding。<br/>
     * 2.如果消息之间全是普通消息，则根据头像的状态决定是否应该合并头像，合并头像的情况是前一条和后一条都是普通消息，并且在同一侧，并且它们之间没有
     * 时间轴显示（显示时间轴的时候头像也会显示）。
     *
     * @param holder
     * @param position
     */
    private void handleMsgContentBottomPadding(WeexMsgViewHolder holder, int position) {
        YWMessage nextMessage = null;
        YWMessage message = list.get(position);

        boolean mergeMsgHead = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
        // 是否需要复杂处理padding
        boolean complicateHandlePadding = true;
        int systemMsgVMargin = context.getResources().getDimensionPixelSize(
                R.dimen.aliwx_chat_sys_msg_v_margin);
        int msgContentPaddingBottom = context.getResources().getDimensionPixelSize(
                R.dimen.aliwx_chatting_padding_bottom);
        int msgContentPaddingLeft = context.getResources().getDimensionPixelSize(
                R.dimen.aliwx_chatting_padding_left);
        int msgContentPaddingRight = context.getResources().getDimensionPixelSize(
                R.dimen.aliwx_chatting_padding_right);
        // Bottom padding is set here only when a next message exists. It is the smaller system
        // margin if either this or the next message has one of the special subtypes, else the
        // regular chat padding. For the last row the padding comes from mergeMsgHead or stays as
        // before.
        if (position < list.size() - 1) {
            nextMessage = list.get(position + 1);
        }
        if (nextMessage != null) {
            boolean isNextMsgSpec = false;
            boolean isCurrMsgSpec = false;
            // A special next message also turns off the compact same-author padding in
            // mergeMsgHead.
            if (nextMessage.getSubType() == -1 || nextMessage.getSubType() == -3 || nextMessage.getSubType() == 65360) {
                isNextMsgSpec = true;
                complicateHandlePadding = false;
            }
            // A special current message never has its avatar merged.
            if (message.getSubType() == -1 || message.getSubType() == -3 || message.getSubType() == 65360) {
                isCurrMsgSpec = true;
                mergeMsgHead = false;
            }
            if (!isNextMsgSpec && !isCurrMsgSpec) {
                holder.msgItemRootLayout.setPadding(msgContentPaddingLeft, 0, msgContentPaddingRight,
                        msgContentPaddingBottom);
            } else {
                holder.msgItemRootLayout.setPadding(msgContentPaddingLeft, 0, msgContentPaddingRight,
                        systemMsgVMargin);
            }
        }

        // Dynamic and template messages laid out as "center" or "fullscreen" keep their own avatar
        // and spacing.
        if (message instanceof AddDynamicMessage) {
            if (TextUtils.equals("center", ((AddDynamicMessage) message).mTemplate.getLayout())) {
                mergeMsgHead = false;
            }
            if (TextUtils.equals("fullscreen", ((AddDynamicMessage) message).mTemplate.getLayout()))
                mergeMsgHead = false;
        }
        if (message instanceof TemplateMessage) {
            if (TextUtils.equals("center", ((TemplateMessage) message).getLayout())) {
                mergeMsgHead = false;
            }
            if (TextUtils.equals("fullscreen", ((TemplateMessage) message).getLayout()))
                mergeMsgHead = false;
        }

        YWMessage prevMesage = null;
        if (position > 0) {
            prevMesage = list.get(position - 1);
        }
        // Merging runs only when the global setting allows it and none of the checks above turned
        // it off.
        if (mergeMsgHead && ( prevMesage != null || position <= 0)) {
            mergeMsgHead(holder, prevMesage, nextMessage, message, complicateHandlePadding);
        }
    }

    /**
     * Sets bottom padding and avatar visibility for avatar merging. The row gets the smaller
     * dimen_8 padding when the next message has no time label, shares this message's author, and
     * the compact handling is still allowed; otherwise, and on the last row, it gets the regular
     * padding. Then, when the previous message has an ordinary subtype and the same author and
     * this message shows no time label, the name on this message's side is hidden and the avatar
     * made invisible.
     */
    private void mergeMsgHead(WeexMsgViewHolder holder, YWMessage prevMesage, YWMessage nextMessage,
                              YWMessage message, boolean complicateHandlePadding) {
        int msgContentPaddingBottom = context.getResources().getDimensionPixelSize(
                R.dimen.aliwx_chatting_padding_bottom);
        int msgContentPaddingLeft = context.getResources().getDimensionPixelSize(
                R.dimen.aliwx_chatting_padding_left);
        int msgContentPaddingRight = context.getResources().getDimensionPixelSize(
                R.dimen.aliwx_chatting_padding_right);

        int mergeMsgContentPaddingBottom = context.getResources().getDimensionPixelSize(
                R.dimen.dimen_8);
        if (nextMessage == null) {
            holder.msgItemRootLayout.setPadding(msgContentPaddingLeft, 0, msgContentPaddingRight,
                    msgContentPaddingBottom);
        } else {
            // The next message is cast to Message here, so it must be of that type.
            boolean forceHandlePadding = TextUtils.isEmpty(((Message) nextMessage)
                    .getMessageTimeVisable())
                    && (nextMessage.getAuthorId().equals(message.getAuthorId())) && complicateHandlePadding;

            if (!forceHandlePadding) {
                holder.msgItemRootLayout.setPadding(msgContentPaddingLeft, 0, msgContentPaddingRight,
                        msgContentPaddingBottom);
            } else {
                holder.msgItemRootLayout.setPadding(msgContentPaddingLeft, 0, msgContentPaddingRight,
                        mergeMsgContentPaddingBottom);
            }
        }

        if (prevMesage != null && (prevMesage.getSubType() != -1 && prevMesage.getSubType() != -3 && prevMesage.getSubType() != 65360)) {
            // The side comes from UIUtils alone, without the fragment override that
            // handleWeexMsgView applies.
            boolean isMsgOnRight = UIUtils.needShowMsgOnRight(mConversation, message, userContext.getLongUserId());
            if (isMsgOnRight) {
                int originChildVisibility = holder.rightName.getVisibility();
                int originHeadVisibility = holder.rightHead.getVisibility();
                if (TextUtils.isEmpty(((Message) message).getMessageTimeVisable())
                        && prevMesage.getAuthorId().equals(message.getAuthorId())) {
                    holder.rightName.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the avatar's space, so merged content stays
                    // in line with rows that still show their avatar.
                    holder.rightHead.setVisibility(View.INVISIBLE);
                } else {
                    // Restores the visibility read just before the check, which leaves it as
                    // earlier binding steps set it.
                    holder.rightName.setVisibility(originChildVisibility);
                    holder.rightHead.setVisibility(originHeadVisibility);
                }
            } else {
                int originChildVisibility = holder.leftName.getVisibility();
                int originHeadVisibility = holder.leftHead.getVisibility();
                if (TextUtils.isEmpty(((Message) message).getMessageTimeVisable())
                        && prevMesage.getAuthorId().equals(message.getAuthorId())) {
                    holder.leftName.setVisibility(View.GONE);
                    holder.leftHead.setVisibility(View.INVISIBLE);
                } else {
                    holder.leftName.setVisibility(originChildVisibility);
                    holder.leftHead.setVisibility(originHeadVisibility);
                }
            }
        }
    }

    /**
     * 主要设置思路：将两侧的消息都设置好 1.设置左右布局的tag 2.设置左右的发送进度，是否显示状态和发送状态等 3.设置好左右加载的头像和头像点击处理
     *
     * @param holder
     * @param message
     */
    private void contentCommonInit(WeexMsgViewHolder holder, YWMessage message, boolean layoutOnTheRight,
                                   int position) {
        // The send and receive state views carry the message so their click listeners know what to
        // resend or fetch again. Both content areas carry the position.
        if (holder.receiveState != null){
            holder.receiveState.setTag(message);
        }
        holder.rightView.setTag(position);
        holder.sendState.setTag(message);

        holder.leftView.setTag(position);
        // Both avatars carry the position under a resource-id key, next to the other keyed tags
        // set in commonContentPretreatment.
        holder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_V21_Theme_AppCompat_Light, position);
        holder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_V21_Theme_AppCompat_Light, position);
        // Unread counters start hidden on each bind.
        if (holder.unReadLayout != null) {
            holder.unReadLayout.setTag(message);
            // unread count 默认隐藏
            holder.unReadLayout.setVisibility(View.GONE);
        }

        if (holder.centerCustomMsgUnreadCount != null) {
            holder.centerCustomMsgUnreadCount.setTag(message);
            holder.centerCustomMsgUnreadCount.setVisibility(View.GONE);
        }

        // 发送状态
        holder.sendStateProgress.setVisibility(View.GONE);

        // 消息背景
        int msgBackgroundRes = mFragment.getMsgBackgroundResId(mConversation, message, layoutOnTheRight);
        // Background from the fragment hook: -1 makes the chosen side transparent, and a positive
        // value is used as that side's background resource. 0 or anything at or below -2 falls
        // back to the default bubble; for example -5 is treated like 0.
        if (msgBackgroundRes != 0 && msgBackgroundRes > -2) {// -2及以下按0处理
            if (msgBackgroundRes == -1) {
                if (layoutOnTheRight)
                    holder.rightView.setBackgroundColor(0);
                else
                    holder.leftView.setBackgroundColor(0);
            } else {
                if (layoutOnTheRight)
                    holder.rightView.setBackgroundResource(msgBackgroundRes);
                else
                    holder.leftView.setBackgroundResource(msgBackgroundRes);
            }
        } else {

            // Default bubble: each side that is a WXBubbleLayout gets 5dp corners, a 1dp outline
            // in a fixed color and no padding, and both sides lose any background resource.
            if (holder.leftView instanceof WXBubbleLayout) {
                WXBubbleLayout leftBubble = (WXBubbleLayout) holder.leftView;
                // setWillNotDraw(false) makes the layout run its own drawing, which a ViewGroup
                // otherwise skips.
                leftBubble.setWillNotDraw(false);
                leftBubble.setPadding(0, 0, 0, 0);
                leftBubble.setCornersRadius(DensityUtil.dip2px(context, 5));
                leftBubble.setStrokeColor(Color.parseColor("#E6E6E6"));
                leftBubble.setStrokeWidth(DensityUtil.dip2px(context, 1));
            }
            if (holder.rightView instanceof WXBubbleLayout) {
                WXBubbleLayout rightBubble = (WXBubbleLayout) holder.rightView;
                rightBubble.setWillNotDraw(false);
                rightBubble.setPadding(0, 0, 0, 0);
                rightBubble.setCornersRadius(DensityUtil.dip2px(context, 5));
                rightBubble.setStrokeColor(Color.parseColor("#E6E6E6"));
                rightBubble.setStrokeWidth(DensityUtil.dip2px(context, 1));
            }
            holder.leftView.setBackgroundResource(0);
            holder.rightView.setBackgroundResource(0);
        }
    }

    /**
     * Sets the time label and the "new messages" marker for a row. Animating messages hide the
     * time and return at once, leaving the marker as it was. On the first unread row the marker is
     * shown, the fragment's unread count reset to 0 and the message remembered; on other rows the
     * time label is shown or hidden from the message's time text. Last, marker and time are laid
     * out together on the remembered message's row.
     */
    private void showMsgTime(int position, TextView firstnewMsg, TextView sendTime) {
        YWMessage message = list.get(position);
        if (!shouldShowMsgTime(message)) {
            sendTime.setVisibility(View.GONE);
            return;
        }
        int msgVerticalMargin = context.getResources().getDimensionPixelSize(R.dimen.aliwx_chat_msg_time_v_margin);
        // Only ChattingFragment exposes an unread count. With any other fragment it stays 0, so
        // the test below needs a position equal to the list size, which no valid position is.
        int unReadCount = 0;
        if(mFragment instanceof ChattingFragment)
        {
            unReadCount = ((ChattingFragment)mFragment).getUnreadMsgCount();
        }
        // First unread position is list size minus unread count: with 20 messages and 3 unread,
        // position 17. The count is reset to 0 right after, so later binds match nothing here and
        // the marker follows unreadFirstMsg instead.
        if (list.size() - unReadCount == position) {
            if (list.size() > 0) {
                firstnewMsg.setVisibility(View.VISIBLE);
                if(mFragment instanceof ChattingFragment)
                {
                    ((ChattingFragment)mFragment).setUnreadMsgCount(0);
                }

                unreadFirstMsg = list.get(position);

            }
        } else {
            // 处理消息时间展示
            String timeString = "";

            // Cast to Message to read its time text.
            String messageTimeVisible = ((Message) message).getMessageTimeVisable();

            String customTimeStringForArticle = null;
            // The fragment can supply its own time text. Its result wins when non-empty; otherwise
            // the message's own text is used.
            if (!TextUtils.isEmpty(messageTimeVisible)) {
                customTimeStringForArticle = mFragment.getCustomTimeString(mFragment, mConversation,
                        message.getTime(), messageTimeVisible);
            }
            if (!TextUtils.isEmpty(messageTimeVisible) || !TextUtils.isEmpty(customTimeStringForArticle)) {
                String displayTime = "";
                if (!TextUtils.isEmpty(customTimeStringForArticle)) {
                    displayTime = customTimeStringForArticle;
                } else {
                    displayTime = messageTimeVisible;
                }
                timeString = displayTime;
                sendTime.setVisibility(View.VISIBLE);
                sendTime.setText(timeString);
                // The first row gets margins above and below the time, later rows only below.
                if (position == 0) {
                    RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                            sendTime.getLayoutParams());
                    timeParams.topMargin = msgVerticalMargin;
                    timeParams.bottomMargin = msgVerticalMargin;
                    timeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    sendTime.setLayoutParams(timeParams);
                } else {
                    RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                            sendTime.getLayoutParams());
                    timeParams.topMargin = 0;
                    timeParams.bottomMargin = msgVerticalMargin;
                    timeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    sendTime.setLayoutParams(timeParams);
                }
            } else {
                sendTime.setVisibility(View.GONE);
                // With no time text, the first row keeps an invisible zero-height label whose
                // bottom margin still spaces the first message from the top.
                if (position == 0) {
                    sendTime.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                            sendTime.getLayoutParams());
                    timeParams.height = 0;
                    timeParams.bottomMargin = msgVerticalMargin;
                    timeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    sendTime.setLayoutParams(timeParams);
                }
            }
        }
        // Runs for every row, including the one that just set the marker, and hides the marker on
        // all other rows.
        if (list.get(position).equals(unreadFirstMsg)) {
            // 显示"消息未读"
            firstnewMsg.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                    sendTime.getLayoutParams());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    firstnewMsg.getLayoutParams());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            Message impl = (Message) message;
            String messageTimeVisible = impl.getMessageTimeVisable();
            if (!TextUtils.isEmpty(messageTimeVisible)) {
                sendTime.setVisibility(View.VISIBLE);
                String timeString = messageTimeVisible;
                sendTime.setText(timeString);
                // The time label goes below the marker with margins on both sides, and the first
                // row also gets a top margin on the marker.
                l.addRule(RelativeLayout.BELOW, firstnewMsg.getId());
                l.topMargin = msgVerticalMargin;
                l.bottomMargin = msgVerticalMargin;
                if (position == 0) {
                    params.topMargin = msgVerticalMargin;
                }
                sendTime.setLayoutParams(l);
                firstnewMsg.setLayoutParams(params);
            } else {
                // Without time text the label stays invisible with zero height below the marker,
                // and the marker carries the bottom margin instead.
                sendTime.setVisibility(View.INVISIBLE);
                l.addRule(RelativeLayout.BELOW, firstnewMsg.getId());
                l.height = 0;
                params.bottomMargin = msgVerticalMargin;
                if (position == 0) {
                    params.topMargin = msgVerticalMargin;
                }
                sendTime.setLayoutParams(l);
                firstnewMsg.setLayoutParams(params);
            }
        } else {
            firstnewMsg.setVisibility(View.GONE);
        }
    }

    // 如果消息是Message子类，并且此Message还在动画过程中，暂时不显示时间。以消息动画最后状态为标记。
    private boolean shouldShowMsgTime(YWMessage message) {
        // Messages that are not Message instances always show their time; Message instances show
        // it only when not flagged for animation.
        if (!(message instanceof Message)) {
            return true;
        }
        Message msgImp = (Message) message;
        // 正在动画,不显示时间
        return !msgImp.isNeedAnimation();
    }

    /**
     * 简单样式填充
     *
     * @param holder
     */
    private void prepareSimpleView(int position, WeexMsgViewHolder holder) {
        // Every row starts with content areas, time, send state, avatars, names, check box, sender
        // info and system line hidden, and with the top margins of the left avatar and both
        // content areas zeroed. The later steps then turn on only what the current message needs,
        // so nothing from the row's previous message leaks through.
        holder.leftView.setVisibility(View.GONE);
        holder.rightView.setVisibility(View.GONE);

        holder.time.setVisibility(View.GONE);

        holder.sendState.setVisibility(View.GONE);

        holder.leftHead.setVisibility(View.GONE);
        holder.rightHead.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);
        holder.mSelectBox.setVisibility(View.GONE);
        if (holder.senderInfoLayout != null) {
            holder.senderInfoLayout.setVisibility(View.GONE);
        }

        // Top margins are changed in place on the existing params; commonContentPretreatment may
        // raise the left avatar's margin again.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.leftHead.getLayoutParams();
        layoutParams.topMargin = 0;
        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) holder.leftView.getLayoutParams();
        leftLayoutParams.topMargin = 0;
        holder.rightName.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) holder.rightView.getLayoutParams();
        rightLayoutParams.topMargin = 0;
        holder.sysmsgLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏特定View
     *
     * @param view
     */
    public void setGoneSafely(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 处理消息的公共部分。<br/>
     * <br/>
     * 处理方法：目前只处理了系统消息，只有系统消息 返回true停止处理，系统消息会将父container的View全部隐藏。
     *
     * @return 如果消息被此方法处理完毕了，返回true, 否则false。
     */
    private boolean commonContentPretreatment(WeexMsgViewHolder holder, final YWMessage message,
                                              boolean layoutOnTheRight, int position, ContactHeadParser contactHeadParser) {
        boolean isHandled = false;
        // The subtypes -1, -3 and 65360 take the system-line path: the time stubs are hidden, the
        // text is set, padding is handled, and true is returned so no card is rendered. Any other
        // subtype fills avatar, name and send state for its side and returns false.
        if (message.getSubType() == -1 || message.getSubType() == -3 || message.getSubType() == 65360) {

            isHandled = true;// 这种情况下此方法处理至结束
            setGoneSafely(holder.leftMsgTimeStub);
            setGoneSafely(holder.rightMsgTimeStub);
            String sysMsgContent = message.getContent();
            holder.sysmsgText.setGravity(Gravity.LEFT);
            // For subtype 65360 the shown text is rebuilt by IMUtil.getContent instead of taken
            // from the raw content.
            if (message.getSubType() == 65360) {
                sysMsgContent = IMUtil.getContent(message, userContext.getShortUserId(), mConversation.getConversationType());
            }
            // This local String named context shadows the Context field inside this block. The
            // fragment hook decides the outcome: null hides the system line, an empty string shows
            // the original text, any other string replaces it.
            String context = mFragment.getSystemMessageContent(mFragment, mConversation, sysMsgContent);
            if (context != null) {
                String displayText = "";
                if (!TextUtils.isEmpty(context)) {
                    displayText = context;
                } else {
                    displayText = sysMsgContent;
                }

                holder.sysmsgLayout.setVisibility(View.VISIBLE);
                holder.sysmsgText.setText(displayText);
                handleMsgContentBottomPadding(holder, position);
            } else {
                holder.sysmsgLayout.setVisibility(View.GONE);
                handleMsgContentBottomPadding(holder, position);
            }

        } else {
            // Ordinary messages: the receive-state view carries the message for its re-get
            // listener.
            holder.receiveState.setTag(message);
            if (layoutOnTheRight) {
                // 放置标签
                holder.rightView.setTag(com.alibaba.mobileim.R.drawable.abc_ab_share_pack_mtrl_alpha, message);
                holder.rightView.setTag(com.alibaba.mobileim.R.drawable.abc_action_bar_item_background_material, 1);
                holder.rightView.setTag(position);
                holder.sendStateProgress.setVisibility(View.GONE);
                holder.sendState.setVisibility(View.GONE);
                // Only the init, sending and failed states show state views here; other states
                // fall through to the file-download check.
                if (message.getHasSend() == YWMessageType.SendState.init
                        || message.getHasSend() == YWMessageType.SendState.sending
                        || message.getHasSend() == YWMessageType.SendState.failed) {
                    switch (message.getHasSend()) {
                        // Failed and not-yet-sent messages show the resend view, inflated on first
                        // use and tagged with the message.
                        case failed:
                        case init:
                            IMUITools.inflateViewStubIfNecessary(holder.sendState);
                            holder.sendState.setVisibility(View.VISIBLE);
                            // 给每个需要重发的View设置tag
                            holder.sendState.setTag(message);
                            holder.sendStateProgress.setVisibility(View.GONE);
                            break;
                        // A sending message shows the progress view only if the conversation, cast
                        // to Conversation, still reports it as sending and its subtype is neither
                        // 1 nor 4. Otherwise neither state view shows.
                        case sending:
                            YWConversation conversation = mConversation;
                            if (((Conversation) conversation).isSendingMessage(message)) {
                                if (message.getSubType() != 1 && message.getSubType() != 4) {
                                    IMUITools.inflateViewStubIfNecessary(holder.sendStateProgress);
                                    holder.sendStateProgress.setVisibility(View.VISIBLE);
                                }
                                holder.sendState.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } else if ((message.getSubType() == 2
                        || message.getSubType() == 4
                        || message.getSubType() == 1
                        || message.getSubType() == 3) && ((YWFileMessageBody) (message
                        .getMessageBody())).getDownloadState() == YWMessageType.DownloadState.fail) {//上传成功了，但是下载是失败的
                    // Sent messages of subtypes 1 to 4 whose file body reports a failed download
                    // show the resend view. The body is cast to YWFileMessageBody, so those
                    // subtypes must carry one.
                    IMUITools.inflateViewStubIfNecessary(holder.sendState);
                    holder.sendState.setVisibility(View.VISIBLE);
                    // 给每个需要重发的View设置tag
                    holder.sendState.setTag(message);
                    holder.sendStateProgress.setVisibility(View.GONE);
                }
                holder.rightView.setVisibility(View.VISIBLE);
                holder.rightHead.setVisibility(View.VISIBLE);
                // The avatar gets the parser's rounded-corner settings with the gray feature off.
                GrayRoundRectFeature.safeSetGayAndRoundFeature(holder.rightHead, false, contactHeadParser.isNeedRoundRectHead(), contactHeadParser.getRoundRectRadius());
                // With the head image loader flag set, the avatar URL comes asynchronously from
                // the parser. On success the gray feature is set when the image is not the default
                // one and the URL is loaded; on error the returned bitmap becomes placeholder and
                // image and the URL is cleared. Otherwise getAvatar looks the path up at once and
                // may return null.
                if (ImageSwitcher.useWxHeadImageLoader) {
                    contactHeadParser.parse(mConversation.getConversationId(), mConversation.getConversationType(),
                            userContext.getShortUserId(), message.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {
                                @Override
                                public void onSuccess(String url, boolean isDefault) {
                                    GrayRoundRectFeature.safeSetGayFeature(holder.rightHead, !isDefault);
                                    holder.rightHead.postInvalidate();
                                    holder.rightHead.setImageUrl(new IMImageViewConfig(url).setAnimated(false));
                                }

                                @Override
                                public void onError(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        holder.rightHead.setPlaceHoldDrawable(new BitmapDrawable(bitmap));
                                    }
                                    holder.rightHead.setIMImageUrl("");
                                    holder.rightHead.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    // The right avatar always uses the current user's short id.
                    holder.rightHead.setImageUrl(getAvatar(userContext.getShortUserId(), message.getAuthorAppkey(), contactHeadParser), false,
                            contactHeadParser.isNeedRoundRectHead(), contactHeadParser.getRoundRectRadius());
                }

                // Keyed tags give avatar click listeners the user id, app key and message.
                holder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_Light_PopupMenu, userContext.getShortUserId());
                holder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton, message.getAuthorAppkey());
                holder.rightHead.setTag(R.id.chat_main_frame_layout, message);

                // The right name is shown when the fragment's needShowName returns true for the
                // right side and hidden otherwise; the content area's top margin is 0 either way.
                if (mFragment.needShowName(mConversation, true)) {
                    adapter.setShowName(holder.rightName, message);
                    holder.rightName.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightView.getLayoutParams();
                    layoutParams.topMargin = 0;
                } else {
                    if (holder.rightName != null) {
                        holder.rightName.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightView.getLayoutParams();
                        layoutParams.topMargin = 0;
                    }
                }

            } else {
                // The left side tags its content area with the message and side value 0.
                holder.leftView.setTag(com.alibaba.mobileim.R.drawable.abc_ab_share_pack_mtrl_alpha, message);
                holder.leftView.setTag(com.alibaba.mobileim.R.drawable.abc_action_bar_item_background_material, 0);
                // 放置标签
                holder.leftView.setTag(position);
                holder.leftView.setVisibility(View.VISIBLE);
                holder.leftHead.setVisibility(View.VISIBLE);
                holder.sendStateProgress.setVisibility(View.GONE);
                holder.sendState.setVisibility(View.GONE);

                GrayRoundRectFeature.safeSetGayAndRoundFeature(holder.leftHead, false, contactHeadParser.isNeedRoundRectHead(), contactHeadParser.getRoundRectRadius());
                // The left avatar uses the author's id.
                String uid = message.getAuthorUserId();
                if (ImageSwitcher.useWxHeadImageLoader) {
                    contactHeadParser.parse(mConversation.getConversationId(), mConversation.getConversationType(),
                            uid, message.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {
                                @Override
                                public void onSuccess(String url, boolean isDefault) {
                                    GrayRoundRectFeature.safeSetGayFeature(holder.leftHead, !isDefault);
                                    holder.leftHead.postInvalidate();
                                    holder.leftHead.setImageUrl(new IMImageViewConfig(url).setAnimated(false));
                                }

                                @Override
                                public void onError(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        holder.leftHead.setPlaceHoldDrawable(new BitmapDrawable(bitmap));
                                    }
                                    holder.leftHead.setIMImageUrl("");
                                    holder.leftHead.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    holder.leftHead.setImageUrl(getAvatar(uid, message.getAuthorAppkey(), contactHeadParser), false,
                            contactHeadParser.isNeedRoundRectHead(), contactHeadParser.getRoundRectRadius());
                }

                // In AMPTribe conversations the avatar tag carries the author's name instead of
                // the id.
                if (mYWConversationType == YWConversationType.AMPTribe) {
                    holder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_Light_PopupMenu, message.getAuthorUserName());
                } else {
                    holder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_Light_PopupMenu, uid);
                }
                holder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton, message.getAuthorAppkey());
                holder.leftHead.setTag(R.id.chat_main_frame_layout, message);
                // The left name text is filled on every bind, even when it stays hidden.
                adapter.setShowName(holder.leftName, message);

                if (mFragment.needShowName(mConversation, false)
                ) {
                    // With app id 3 in a non-tribe conversation and a sender info layout present,
                    // the name goes into that layout, which is hidden when the display name is
                    // empty. Otherwise the left name is shown and the avatar pushed down by the
                    // head-to-name margin.
                    if (YWChannel.getAppId() == 3 && !IMConvUtil.isTribeConversation(mConversation) && holder.senderInfoLayout != null) {
                        final String displayName = getDisplayName(position);
                        if(TextUtils.isEmpty(displayName)){
                            holder.senderInfoLayout.setVisibility(View.GONE);
                        }else {
                            holder.senderNick.setText(displayName);
                            holder.senderInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.leftName.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.leftHead.getLayoutParams();
                        lp.topMargin = context.getResources().getDimensionPixelSize(
                                R.dimen.aliwx_topMargin_between_head_and_name);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.leftView.getLayoutParams();
                        layoutParams.topMargin = 0;
                    }
                } else {
                    // Without names, only the content area's top margin is reset.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.leftView.getLayoutParams();
                    layoutParams.topMargin = 0;
                }
            }
        }
        return isHandled;
    }
    /**
     * Delegates to UIUtils with the whole list, the position and the current user's long id.
     */
    private String getDisplayName(int position) {
        return UIUtils.getDisplayName(list, position, userContext.getLongUserId());
    }

    /**
     * Looks up custom profile info, mapping Tribe conversations to TribeChat and every other type
     * to P2pChat.
     */
    private IYWContact getCustomProfileContact(YWMessage message) {
        YWProfileCallbackParam.ProfileType profileType = mConversation.getConversationType() == YWConversationType.Tribe
        ? YWProfileCallbackParam.ProfileType.TribeChat
                : YWProfileCallbackParam.ProfileType.P2pChat;
        return IMProfileUtil.getCustomProfileInfo(userContext, message, profileType);
    }

    /**
     * Returns the first non-empty avatar path from the profile lookup, then from the IM core's
     * contact manager. When neither has one, contact2 is registered with the parser for a forced
     * update if it is an IWxContact or a UserInfo, and null is returned. The fragment must be a
     * ChattingFragment for the second lookup.
     */
    public String getAvatar(String userId, String appkey, ContactHeadParser contactHeadParser) {
        String avatarPath = null;
        IYWContact contact = IMUtility.getContactProfileInfo(userContext, userId, appkey);
        if (contact != null) {
            avatarPath = contact.getAvatarPath();
            if (!TextUtils.isEmpty(avatarPath)) {
                return avatarPath;
            }
        }
        IYWContact contact2 = ((ChattingFragment) mFragment).getIMKit().getIMCore().getContactManager().getWXIMContact(userId);
        if (contact2 != null) {
            avatarPath = contact2.getAvatarPath();
            if (!TextUtils.isEmpty(avatarPath)) {
                return avatarPath;
            }
        }
        if (contact2 instanceof IWxContact) {
            contactHeadParser.addForceUpdate((IWxContact) contact2);
        }
        if (contact2 instanceof IMProfileCacheUtil.UserInfo) {
            contactHeadParser.addForceUpdate((IMProfileCacheUtil.UserInfo) contact2);
        }
        return null;
    }

    /**
     * Per-row view references plus the Weex state of each side: the instance, the data and
     * template URL it last used, and whether its first render succeeded.
     */
    static private class WeexMsgViewHolder {
        public TextView name;
        public WXNetworkImageView head;
        public TextView content;
        public TextView time;
        public TextView title;
        public TextView firstNewMsgNotify;
        public View contentLayout;
        public CircularProgressDrawable mProgressDrawable;
        public WXNetworkImageView leftHead;
        public RelativeLayout leftView;
        public RelativeLayout rightView;
        public WXNetworkImageView rightHead;
        public View centerCustomMessage;
        public View sendState;//发送异常
        public View receiveState;//接收异常
        public TextView unReadCount;
        public LinearLayout unReadLayout;
        public TextView centerCustomMsgUnreadCount;
        public TextView leftName;
        public TextView rightName;
        public View sysmsgLayout;
        public TextView sysmsgText;
        public TextView rightTime;
        public View rightMsgTimeStub;
        public View leftMsgTimeStub;
        public View sendStateProgress;
        //更多选择
        public CheckBox mSelectBox;
        public View msgItemRootLayout;
        public View senderInfoLayout;
        public TextView senderNick;
        /**
         * Created on the first render of that side and replaced whenever the template URL changes.
         */
        public WXSDKInstance leftWxInstance;
        public WXSDKInstance rightWxInstance;
        /**
         * Compared with new content data to choose the re-show path over a refresh.
         */
        public String oldLeftWxData;
        public String oldRightWxData;
        /**
         * Compared with the new template URL to choose a refresh over a full render.
         */
        public String oldLeftTpl;
        public String oldRightTpl;
        /**
         * Set on render success and checked by refresh callbacks before they swap views.
         */
        public boolean isLeftCreated = false;
        public boolean isRightCreated = false;
    }

    /**
     * Holds the Weex instances created by the render paths; an instance leaves it only when a
     * holder replaces it.
     */
    public List<WXSDKInstance> weexInstances = new ArrayList<>();

    /**
     * Destroys every tracked instance, including those whose rows are no longer on screen.
     */
    public void destroy() {
        if (weexInstances != null) {
            for (WXSDKInstance weexInstance : weexInstances) {
                weexInstance.destroy();
            }
        }
    }
}
