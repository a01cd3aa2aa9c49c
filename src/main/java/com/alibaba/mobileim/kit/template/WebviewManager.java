/*
 * Builds and binds chat-list rows that show template messages inside hybrid web views. Inflated
 * rows are kept in an LRU cache keyed by conversation id, message id and time, so a message's
 * loaded page can be returned without reloading. getView reuses a recycled row or calls
 * createTemplateConvertView, then handleView binds it: parseCommonView loads the template,
 * changeLayoutLeftOrRight places heads, background and the "from" label, and
 * handleMsgContentBottomPadding sets spacing and head merging from the neighbouring messages. Each
 * web view gets a CustomHybridWebViewClient that routes taps to the fragment or to actions, hides
 * the progress view when a page finishes, and scrolls the list so the grown row stays in sight. A
 * coupon request that succeeds marks its list position in couponFlag, which later binds read to
 * decide whether the tips text shows.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.extra.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.RoundedLinearLayout;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMLRUMap;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SubMsgViewManager, which supplies mMsgList, mContext, mUserContext and
 * conversationManager used below. It overrides changeLayoutLeftOrRight and getResources.
 */
public class WebviewManager extends SubMsgViewManager {

    private final static String BLANK_URL = "about:blank";
    private Context context;
    /**
     * Maps a row key (conversation id, message id and time joined as text) to its inflated row,
     * with capacity MAX_VIEWCACHE. clear() sets it to null.
     */
    private IMLRUMap<String, View> viewCache;
    /**
     * Field initialisers run in order, so this takes getCacheSize(), 20, before either constructor
     * builds viewCache and couponFlag with it.
     */
    private int MAX_VIEWCACHE = getCacheSize();
    private final int LOADOK = 1;
    private final int LOADING = 0;
    /**
     * Time of the last touch forwarded as a click in select mode. Later touches within 500 ms of
     * it are swallowed.
     */
    private long lastTouchTime;
    boolean hasCleared;
    private Handler handler;
    private View.OnLongClickListener mContentLongClickListener;
    private View.OnClickListener contentClickListener;
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mOnResendMsgClickListener;
    private static final String TAG = "WebviewManager";
    /**
     * Keyed by list position, not by message. It is set to true when a coupon request for that
     * position succeeds, and handleView reads it to show or hide the tips line.
     */
    private SparseBooleanArray couponFlag;
    /**
     * Replaced by a new GetCouponCallback each time a coupon link is tapped, then handed to the
     * fragment along with the tapped URL.
     */
    private IWxCallback getCouponCallback;
    /**
     * 优惠券处理的协议
     */
    private static final String COUPON_API = "mtop.cb.menu.applyCoupon";

    /**
     * Assigned only by the first constructor, as are selfId, conversation, mDetailAdapter and the
     * click listeners.
     */
    private AspectChattingFragment mFragment;
    private String selfId;
    private YWConversation conversation;
    private ChattingDetailAdapter mDetailAdapter;
    /**
     * Holds one row's views and is stored as the row's tag. getView and the release code use an
     * instanceof check on this type to tell this manager's rows from others.
     */
    static class ViewHolder extends SubMsgViewManager.BaseViewHolder {
        /**
         * Carries two tags. The plain tag is the list position, and the tag under
         * pubplat_list_position is the progress view, which the web view client hides when a page
         * finishes.
         */
        XBHybridWebView content;
        View progress;
        CheckBox mSelectBox;
        TextView unReadCount;
        TextView tips;

    }


    /**
     * Full constructor used for chat rows. It wires the head, resend, long-click and content
     * listeners, the conversation and the detail adapter used for read counts, and sizes both the
     * cache and couponFlag to MAX_VIEWCACHE.
     */
    public WebviewManager(UserContext userContext, AspectChattingFragment mFragment,
                          Context context, List<YWMessage> mMsgList,
                          View.OnLongClickListener mContentLongClickListener,
                          View.OnClickListener mHeadClickListener,
                          View.OnClickListener mOnResendMsgClickListener,
                          View.OnClickListener contentClickListener,
                          YWConversation conversation,
                          ChattingDetailAdapter mDetailAdapter) {
        super(userContext, context, mMsgList);
        this.context = context;
        this.mFragment = mFragment;
        this.mContentLongClickListener = mContentLongClickListener;
        this.contentClickListener = contentClickListener;
        this.mHeadClickListener = mHeadClickListener;
        this.mOnResendMsgClickListener = mOnResendMsgClickListener;
        this.viewCache = new IMLRUMap<String, View>(MAX_VIEWCACHE);
        this.couponFlag = new SparseBooleanArray(MAX_VIEWCACHE);
        this.selfId = userContext.getShortUserId();
        this.conversation=conversation;
        this.mDetailAdapter=mDetailAdapter;
    }

    /**
     * Shorter constructor. It creates a Handler bound to the calling thread's Looper, so that
     * thread must have one. It leaves the fragment, conversation, detail adapter, selfId and most
     * listeners unset.
     */
    public WebviewManager(UserContext mUserContext, Context context,
            List<YWMessage> mMsgList, View.OnLongClickListener mContentLongClickListener) {
        super(mUserContext, context, mMsgList);
        this.context = context;
        this.viewCache = new IMLRUMap<String, View>(MAX_VIEWCACHE);
        this.handler = new Handler();
        this.mContentLongClickListener = mContentLongClickListener;
        this.couponFlag = new SparseBooleanArray(MAX_VIEWCACHE);
    }

    /**
     * Returns the cached row for the message at position if there is one; its web view keeps its
     * loaded page. Otherwise it inflates a fresh row, fills a new ViewHolder and caches the row
     * under the message key. A passed convertView is never reused as the result.
     */
    public View createTemplateConvertView(int position, View convertView) {
        String cache_id = null;

        // 优先从viewcache中获取
        if (null != mMsgList.get(position)) {
            YWMessage item = mMsgList.get(position);
            cache_id = item.getConversationId() + item.getMsgId() + item.getTime() + "";
            if (null != viewCache.get(cache_id)) {
                return viewCache.get(cache_id);
            }
        }
        // When the cache is already full and a recycled row is offered, that row's web view is
        // destroyed before a new row replaces it in the list.
        if(convertView!=null && viewCache.size() >= getCacheSize()){
            if(convertView!=null && (convertView.getTag() instanceof ViewHolder)){//convertView被回收前，释放webview资源
                ViewHolder holder=(ViewHolder) convertView.getTag();
                releaseWebView(holder.content);
            }
        }
        ViewHolder holder = new ViewHolder();
        // Inflating with the application context and no parent gives a detached row. Its root gets
        // layout params only when the list attaches it.
        View view = View.inflate(YWChannel.getApplication(),
                R.layout.aliwx_template_webview_item,
                null);
        view.setFocusable(false);
        holder.msgItemRootLayout = view;
        holder.contentLayout = view.findViewById(R.id.content_layout);
        if (holder.content == null) {
            holder.content = (XBHybridWebView) view.findViewById(R.id.webview);
        }
        holder.tips = (TextView) view.findViewById(R.id.coupon_tips);
        holder.time = (TextView) view.findViewById(R.id.show_time_text);
        holder.leftHead = (WXNetworkImageView) view.findViewById(R.id.left_head);
        holder.rightHead = (WXNetworkImageView) view.findViewById(R.id.right_head);
        holder.sendStatus = view.findViewById(R.id.send_state);
        holder.sendStateProgress = view
                .findViewById(R.id.send_state_progress);
        holder.leftFrom = (TextView) view.findViewById(R.id.left_from);
        holder.rightFrom = (TextView) view.findViewById(R.id.right_from);
        holder.leftName = (TextView) view.findViewById(R.id.left_name);
        holder.mSelectBox = (CheckBox) view
                .findViewById(R.id.menu_more_selected);
        holder.progress = view.findViewById(R.id.plugin_msg_loading);
        holder.senderInfoViewHolder.senderInfoLayout = view.findViewById(R.id.sender_info_layout);
        holder.senderInfoViewHolder.senderNick = (TextView) view.findViewById(R.id.sender_name);
        holder.unReadCount = (TextView) view.findViewById(R.id.msg_unread_count);
        holder.unReadLayout = (LinearLayout) view.findViewById(R.id.msg_unread_layout);

        // Head and resend listeners are attached only when given. With the shorter constructor
        // they are null and the heads take no clicks.
        if (mHeadClickListener != null) {
            holder.leftHead.setOnClickListener(mHeadClickListener);
            holder.rightHead.setOnClickListener(mHeadClickListener);
        }

        if (mOnResendMsgClickListener != null) {
            holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
        }

        // The tag must be set before the row goes into the cache, because the release code finds
        // the web view through it.
        view.setTag(holder);

        // TextUtils.isEmpty treats a null key as empty, so rows for null messages stay out of the
        // cache.
        if (!TextUtils.isEmpty(cache_id)) {
            // Map.put returns any row stored earlier under the same key. That replaced row's web
            // view is destroyed, since nothing else holds the row once it leaves the cache.
            View oldView=viewCache.put(cache_id, view);
            if (oldView != null && (oldView.getTag() instanceof ViewHolder)) {//从viewCache中移除前，释放webview资源
                ViewHolder holder_old=(ViewHolder) oldView.getTag();
                releaseWebView(holder_old.content);
            }
        }

        return view;
    }

    /**
     * Reuses convertView only when it already carries this manager's ViewHolder; that path skips
     * the cache, so the web view reloads for the new position. It binds with select mode off, no
     * selection set and firstPosition 0, and returns null when the result has no ViewHolder tag.
     */
    public View getView(int position, View convertView, ViewGroup parent, ContactHeadParser parser) {
        View result = null;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            result = convertView;
        } else {
            result = createTemplateConvertView(position, convertView);
        }
        Object tag=result.getTag();
        if(tag instanceof ViewHolder){
            handleView(result, position, parser, false, null, 0);
        }else{
            result = null;
        }
        return result;
    }

    /**
     * Fixed at 20. It is the cache capacity, the initial couponFlag size and the threshold for
     * destroying a recycled row's web view.
     */
    private int getCacheSize() {
        return 20;
    }

    /**
     * Binds one row and always returns true. The row's tag must be a ViewHolder. Content, side
     * layout and time are bound only for TemplateMessage items, while padding, head merging and
     * read counts run for any non-null item at the position.
     */
    public boolean handleView(View convertView, final int position, ContactHeadParser parser,
                              boolean isSelectMode, List<YWMessage> selectedSet, int firstPosition) {
        ViewHolder holder = (ViewHolder) (convertView.getTag());
        // Time and tips start hidden on every bind because rows are reused. showMsgTime and the
        // coupon check below turn them back on.
        holder.time.setVisibility(View.GONE);
        holder.tips.setVisibility(View.GONE);
        if (isSelectMode) {
            holder.mSelectBox.setVisibility(View.VISIBLE);
        } else {
            holder.mSelectBox.setVisibility(View.GONE);
        }
        // The position tag lets the shared contentClickListener tell which row's checkbox was
        // clicked.
        holder.mSelectBox.setOnClickListener(contentClickListener);
        holder.mSelectBox.setTag(Integer.valueOf(position));
        if (mMsgList != null && position < mMsgList.size() && holder != null) {
            YWMessage item = mMsgList.get(position);
            if (item != null && item instanceof TemplateMessage) {

                // A null selectedSet leaves the checkbox's checked state as it was on the reused
                // row.
                if (selectedSet != null && selectedSet.contains(item)) {
                    holder.mSelectBox.setChecked(true);
                } else if (selectedSet != null) {
                    holder.mSelectBox.setChecked(false);
                }

                // 一定要放到contentLayout控件上
                holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                // The position tags on the layout and the web view let the shared long-click
                // listener find the message.
                holder.contentLayout.setTag(Integer.valueOf(position));
                holder.content.setOnLongClickListener(mContentLongClickListener);
                holder.content.setTag(Integer.valueOf(position));
                // In select mode the web view gets no touches at all, because the listener returns
                // true. A row click fires at most once per 500 ms: a touch at 1000 ms fires, moves
                // at 1200 and 1400 are dropped, and one at 1600 fires again.
                if (isSelectMode){
                    holder.content.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // 多选状态下，拦截touch事件，后续会在onclick中触发选中与否
                            if (System.currentTimeMillis() - lastTouchTime > 500 && contentClickListener != null){
                                contentClickListener.onClick(v);
                                lastTouchTime = System.currentTimeMillis();
                            }
                            return true;
                        }
                    });
                    holder.contentLayout.setOnClickListener(contentClickListener);
                }
                TemplateMessage m = (TemplateMessage) item;
                String tmp = String.valueOf(m.getTmp());
                int tmpId = m.getTmpid();

                String from = m.getFrom();
                parseCommonView(convertView, tmp, tmpId, position, isSelectMode);
                // Tips show only when a coupon succeeded at this position and the tips view
                // already holds text. Because the flag follows the position, a different message
                // bound to that position later sees the same flag.
                if (couponFlag.get(position)) {
                    if (TextUtils.isEmpty(holder.tips.getText())) {
                        holder.tips.setVisibility(View.GONE);
                    } else {
                        holder.tips.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tips.setVisibility(View.GONE);
                }

                // Without a parser, side placement, the time label and checkbox alignment are all
                // skipped. The row keeps whatever the reused view had.
                if (parser != null) {
                    changeLayoutLeftOrRight(parser, holder, (TemplateMessage) item, selfId, from);
                    showMsgTime(position, holder.time);
                    // The checkbox is aligned vertically with left_head for messages shown on the
                    // right, and with the bubble otherwise. addRule changes the existing params in
                    // place, and setLayoutParams requests a new layout.
                    if (UIUtils.needShowMsgOnRight(conversationManager.
                                    getConversationByConversationId(item.getConversationId()),
                            item, mUserContext.getLongUserId())) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mSelectBox
                                .getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
                        holder.mSelectBox.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mSelectBox
                                .getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
                        holder.mSelectBox.setLayoutParams(layoutParams);
                    }
                }

            }

            // 合并头像，减少item之间的距离
            handleMsgContentBottomPadding(holder, position);
            // When the sender name sits above the left head, the head is pushed down by a
            // dimension. Otherwise its top margin is reset to 0, so a reused row does not keep the
            // offset.
            if (holder.leftName.getVisibility() == View.VISIBLE
                    && holder.leftHead.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.leftHead
                        .getLayoutParams();
                layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
            } else if (holder.leftHead.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.leftHead
                        .getLayoutParams();
                layoutParams.topMargin = 0;
            }

            // Read counts are handled only for messages with an author id. They go through
            // mDetailAdapter, which only the first constructor sets.
            if (!TextUtils.isEmpty(item.getAuthorUserId())){
                handlerReadCountView(item, holder, firstPosition);
            }
        }

        return true;
    }

    /**
     * Wraps this row's unread views in the adapter's SimpleViewHolder so the adapter's
     * read-receipt logic can fill them. loadFromLocal is the negation of the adapter's
     * getLeftValue for the message.
     */
    private void handlerReadCountView(YWMessage item, ViewHolder holder, int firstPosition){
        ChattingDetailAdapter.SimpleViewHolder viewHolder = new ChattingDetailAdapter.SimpleViewHolder();
        viewHolder.unReadCount = holder.unReadCount;
        viewHolder.unReadLayout = holder.unReadLayout;
        boolean loadFromLocal = !mDetailAdapter.getLeftValue(item);
        mDetailAdapter.handleMsgReallyReaded(item, viewHolder, loadFromLocal, firstPosition);
    }

    /**
     * Installs a fresh web view client and H5 callback on every bind, then loads by template id.
     * With 20001, "text" is loaded as a URL; with 20002, "text" is loaded as HTML; other ids load
     * nothing. Returns a non-empty "from", else null. Example: id 20002 with
     * {"text":"<p>hi</p>","from":"x"} loads the HTML and returns "x".
     */
    private String parseCommonView(View convertView, String tmp, int tmpId, int position, boolean isSelectMode) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Shown here and hidden by the client's onPageFinished, so it covers the load started
        // below.
        viewHolder.progress.setVisibility(View.VISIBLE);
        viewHolder.content.setTag(position);
        viewHolder.content.setWebViewClient(new CustomHybridWebViewClient(context,
                convertView,position,isSelectMode));
        // The anonymous callback captures isSelectMode and viewHolder. In select mode a request to
        // open a page becomes a row click instead.
        viewHolder.content.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback() {
            @Override
            public void openH5Page(Context context, String url, boolean needTitle) {
                if (isSelectMode){
                    contentClickListener.onClick(viewHolder.content);
                }else {
                    mFragment.openH5Page(url, needTitle);
                }
            }

            @Override
            public boolean needLogin(Context context, WebView webview) {
                return mFragment.needLogin(webview);
            }
        });

        // Set before any load starts, so onPageFinished can find the progress view through the
        // WebView alone.
        viewHolder.content.setTag(R.id.pubplat_list_position, viewHolder.progress);
        String from = null;
        if (tmpId == 20001) { // 加载链接
            if (tmp != null) {
                try {
                    JSONObject json;
                    json = new JSONObject(tmp);
                    if (json != null) {
                        if (json.has("text")) {
                            String content = json.getString("text");
                            viewHolder.content.loadUrl(content);
                            viewHolder.content.setVisibility(View.VISIBLE);
                        }
                        if (json.has("from")) {
                            from = json.getString("from");
                            if (!TextUtils.isEmpty(from)) {
                                return from;
                            }
                        }
                    }
                } catch (Exception e) {
                    WxLog.e("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        } else if (tmpId == 20002) { // 加载html内容
            if (tmp != null) {
                try {
                    JSONObject json = new JSONObject(tmp);
                    if (json != null) {
                        if (json.has("text")) {
                            String content = json.getString("text");
                            // With a null base URL, WebView uses about:blank as the page origin.
                            // Relative links in the HTML therefore do not resolve against a
                            // server.
                            viewHolder.content.loadDataWithBaseURL(null, content, "text/html", "utf-8",
                                    null);
                        }
                        if (json.has("from")) {
                            from = json.getString("from");
                            if (!TextUtils.isEmpty(from)) {
                                return from;
                            }
                        }
                    }
                } catch (Exception e) {
                    WxLog.e("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Drops every cached row and sets viewCache to null. createTemplateConvertView must not run
     * afterwards. The web views are not destroyed here, so clearWebViewCache has to run first to
     * release them.
     */
    public void clear() {
        if (viewCache != null) {
            viewCache.clear();
        }
        viewCache = null;
    }

    /**
     * Decodes the whole URL, reads its "data" query parameter as JSON, and returns true only when
     * "api" equals COUPON_API. Example: a URL ending in ?data={"api":COUPON_API} gives true. A
     * missing parameter, bad JSON or a malformed percent escape gives false.
     */
    private boolean isCouponAction(String url){
        boolean isCouponAction = false;

        if (!TextUtils.isEmpty(url)) {
            // 如果是优惠券的协议，则获取的成功与否的callback不一样
            try {
                Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
                String params = uri.getQueryParameter("data");
                if (!TextUtils.isEmpty(params)) {
                    JSONObject json = new JSONObject(params);
                    if (json.has("api")) {
                        String api = json.getString("api");
                        if (COUPON_API.equals(api)) {
                            isCouponAction = true;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
            } catch (JSONException e) {
            } catch (IllegalArgumentException e) {}
        }

        return isCouponAction;
    }

    /**
     * 调整聊天界面的位置
     */
    private void reviseListViewPosition(View view, int duration, boolean isLast, int position) {
        if (mFragment instanceof ChattingFragment) {
            final ChattingFragment chattingFragment = (ChattingFragment) mFragment;
            ListView listView = chattingFragment.getMessageListView();
            if (listView != null) {
                final ListView finalListView = listView;
                final View finalView = view;
                final boolean isLastItem = isLast;
                final int finalPos = position;
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 当前是最后一条消息时滚动至最底部
                        int itemCount = finalListView.getAdapter().getCount() - finalListView.getHeaderViewsCount() - finalListView.getFooterViewsCount();
                        WxLog.i(TAG + "@selfhelpmenu", "reviseListViewPosition: listViewItemSize:" + itemCount + "  position:" + finalPos);

                        // Positions 0 and -1 never select. GetCouponCallback passes -1, so it only
                        // corrects the overflow.
                        if (finalPos > 0 && finalPos == itemCount - 1) {
                            finalListView.setSelection(finalListView.getAdapter().getCount() - 1);
                        }
                        View lastView = null;
                        if(isLastItem){
                            // getChildAt indexes visible children and returns null when out of
                            // range. A null here fails the match below, and no scroll happens.
                            lastView = finalListView.getChildAt(itemCount);
                        }else{
                            lastView = finalListView.getChildAt(finalListView.getLastVisiblePosition() - finalListView.getFirstVisiblePosition());
                        }
                        // Scrolls only when the given row is the matched bottom child. Example:
                        // bottom 1300 against list height 1200 scrolls 100 px over 50 ms; an exact
                        // fit scrolls 30 px so the edge is not flush.
                        if (finalView == lastView) {
                            if (finalView != null && finalView.getBottom() > chattingFragment.getListViewHeight()) {
                                WxLog.i(TAG + "@selfhelpmenu", "reviseListViewPosition: view.getBottom():" + finalView.getBottom() + " mListViewHeight:" + chattingFragment.getListViewHeight());
                                finalListView.smoothScrollBy(finalView.getBottom()
                                        - chattingFragment.getListViewHeight(), 50);
                            } else if (finalView != null && finalView.getBottom() == chattingFragment.getListViewHeight()) {
                                finalListView.smoothScrollBy(30, 20);
                            }
                        }

                    }
                }, duration);
            }
        }
    }

    /**
     * A destroyed WebView must not be called again. This is invoked as rows leave the cache or
     * during teardown.
     */
    private void releaseWebView(XBHybridWebView webView){
        if(webView!=null){
            webView.destroy();
        }
    }

    /**
     * 释放viewCache中缓存的webview
     */
    public void clearWebViewCache() {
        if (viewCache != null) {
            for (Map.Entry<String, View> entry : viewCache.entrySet()) {
                View view = entry.getValue();
                if(view!=null && (view.getTag() instanceof ViewHolder)){
                    ViewHolder holder=(ViewHolder) view.getTag();
                    releaseWebView(holder.content);
                }
            }
        }
    }

    /**
     * Places the bubble, heads and send state for one message. A "side" layout gets a head and a
     * pointed bubble on its side. Other layouts get no heads and a full-width background. Only
     * left-side "side" messages keep left true, which puts the "from" label on the left.
     */
    @Override
    public void changeLayoutLeftOrRight(ContactHeadParser parser, BaseViewHolder viewHolder,
            TemplateMessage message, String myShortUserId, String from) {
        boolean left = true;
        String layout = message.getLayout();
        // Compared ignoring case, so "SIDE" counts. Null or empty layouts are non-side.
        boolean isSideLayout = !TextUtils.isEmpty(layout)
                && layout.equalsIgnoreCase("side");
        // Both send-state views start hidden because rows are reused. Only own messages in init or
        // sending state show one below.
        viewHolder.sendStatus.setVisibility(View.GONE);
        viewHolder.sendStateProgress.setVisibility(View.GONE);
        if (UIUtils.needShowMsgOnRight(conversationManager.
                        getConversationByConversationId(message.getConversationId()),
                message, mUserContext.getLongUserId())) {
            if (isSideLayout) {
                // Avatars load one of two ways. With useWxHeadImageLoader, the parser resolves a
                // URL asynchronously and greys the head when enable is false. Otherwise the view
                // shows the default head while it loads getAvatar's URL.
                if (ImageSwitcher.useWxHeadImageLoader) {
                    parser.parse(message.getAuthorUserId(), message.getAuthorAppkey(),true, new ContactHeadParser.ContactHeadParserCallback() {

                        @Override
                        public void onSuccess(String url, boolean enable) {
                            IMImageViewConfig imageViewConfig = new IMImageViewConfig(url);
                            GrayRoundRectFeature.safeSetGayFeature(viewHolder.rightHead, !enable);
                            viewHolder.rightHead.setImageUrl(imageViewConfig);
                        }

                        @Override
                        public void onError(Bitmap bitmap) {
                            viewHolder.rightHead.setImageBitmap(bitmap);
                        }


                    });
                }else {
                    viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.rightHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()),false,parser.isNeedRoundRectHead(), parser.getRoundRectRadius());
                }
                viewHolder.rightHead.setVisibility(View.VISIBLE);
                // These tags give mHeadClickListener the author id, the appkey and the message
                // when the head is tapped.
                viewHolder.rightHead.setTag(R.id.head, message.getAuthorUserId());
                viewHolder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton, message.getAuthorAppkey());
                viewHolder.rightHead.setTag(R.id.chat_main_frame_layout, message);
                // INVISIBLE rather than GONE keeps the left head's space, so the bubble stays
                // between the two head columns set by the rules below.
                viewHolder.leftHead.setVisibility(View.INVISIBLE);
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_r);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
                setUnreadLayoutMargin(viewHolder.unReadLayout);
                // Unless isTBAppid is true, a RoundedLinearLayout bubble is restyled with 5 dp
                // corners and a 1 dp grey stroke. Its padding and background resource are cleared.
                // setWillNotDraw(false) is needed because view groups skip their own drawing by
                // default.
                if (!isTBAppid()){
                    if (viewHolder.contentLayout instanceof RoundedLinearLayout) {
                        RoundedLinearLayout roundedLinearLayout = (RoundedLinearLayout) viewHolder.contentLayout;
                        roundedLinearLayout.setWillNotDraw(false);
                        roundedLinearLayout.setPadding(0,0,0,0);
                        roundedLinearLayout.setRadius(DensityUtil.dip2px(context,5));
                        roundedLinearLayout.setStrokeColor(Color.parseColor("#E6E6E6"));
                        roundedLinearLayout.setBackgroundResource(0);
                        roundedLinearLayout.setStrokeWidth(DensityUtil.dip2px(context,1));
                    }
                }
                left = false;
            } else {
                // Own messages without a side layout show no heads and use a full-width
                // background.
                viewHolder.rightHead.setVisibility(View.GONE);
                viewHolder.leftHead.setVisibility(View.GONE);
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
                if (!isTBAppid()) {
                    if (viewHolder.contentLayout instanceof RoundedLinearLayout) {
                        RoundedLinearLayout roundedLinearLayout = (RoundedLinearLayout) viewHolder.contentLayout;
                        roundedLinearLayout.setWillNotDraw(false);
                        roundedLinearLayout.setPadding(0, 0, 0, 0);
                        roundedLinearLayout.setRadius(DensityUtil.dip2px(context, 5));
                        roundedLinearLayout.setStrokeColor(Color.parseColor("#E6E6E6"));
                        roundedLinearLayout.setBackgroundResource(0);
                        roundedLinearLayout.setStrokeWidth(DensityUtil.dip2px(context, 1));
                    }
                }
                left = false;
            }
            // Init state shows the resend button; sending state shows the spinner.
            if (message.getHasSend() == YWMessageType.SendState.init) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                left = false;
            } else if (message.getHasSend() == YWMessageType.SendState.sending) {
                viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
                left = false;
            }
        } else {
            if (isSideLayout) {
                // Tags are set before the avatar load so a tap works even while the image is
                // loading.
                viewHolder.leftHead.setTag(R.id.head, message.getAuthorUserId());
                viewHolder.leftHead.setTag(R.id.chat_main_frame_layout, message);
                viewHolder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton, message.getAuthorAppkey());
                if (ImageSwitcher.useWxHeadImageLoader) {
                    parser.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {

                        @Override
                        public void onSuccess(String url, boolean enable) {
                            IMImageViewConfig imageViewConfig = new IMImageViewConfig(url);
                            GrayRoundRectFeature.safeSetGayFeature(viewHolder.leftHead, !enable);
                            viewHolder.leftHead.setImageUrl(imageViewConfig);
                        }

                        @Override
                        public void onError(Bitmap bitmap) {
                            viewHolder.leftHead.setImageBitmap(bitmap);
                        }
                    });
                }else {
                    viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.leftHead.setImageUrl(getAvatar(message.getAuthorUserId(), message.getAuthorAppkey()),false, parser.isNeedRoundRectHead(), parser.getRoundRectRadius());
                }

                viewHolder.leftHead.setVisibility(View.VISIBLE);
                viewHolder.rightHead.setVisibility(View.INVISIBLE);
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);

                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
                setUnreadLayoutMargin(viewHolder.unReadLayout);
                // Shows the sender's name above the left bubble through the inherited setLeftName.
                setLeftName(viewHolder.leftName, message, viewHolder.senderInfoViewHolder);
            if (!isTBAppid()){
                    if (viewHolder.contentLayout instanceof RoundedLinearLayout) {
                        RoundedLinearLayout roundedLinearLayout = (RoundedLinearLayout) viewHolder.contentLayout;
                        roundedLinearLayout.setWillNotDraw(false);
                        roundedLinearLayout.setPadding(0, 0, 0, 0);
                        roundedLinearLayout.setRadius(DensityUtil.dip2px(context, 5));
                        roundedLinearLayout.setStrokeColor(Color.parseColor("#E6E6E6"));
                        roundedLinearLayout.setBackgroundResource(0);
                        roundedLinearLayout.setStrokeWidth(DensityUtil.dip2px(context, 1));
                    }
                }
            } else {
                // Non-side incoming messages hide both heads and the name. Clearing left sends any
                // "from" label to the right.
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
                viewHolder.leftHead.setVisibility(View.GONE);
                viewHolder.rightHead.setVisibility(View.GONE);
                viewHolder.leftName.setVisibility(View.GONE);
                if (!isTBAppid()){
                     if (viewHolder.contentLayout instanceof RoundedLinearLayout) {
                         RoundedLinearLayout roundedLinearLayout = (RoundedLinearLayout) viewHolder.contentLayout;
                         roundedLinearLayout.setWillNotDraw(false);
                         roundedLinearLayout.setPadding(0, 0, 0, 0);
                         roundedLinearLayout.setRadius(DensityUtil.dip2px(context, 5));
                         roundedLinearLayout.setStrokeColor(Color.parseColor("#E6E6E6"));
                         roundedLinearLayout.setBackgroundResource(0);
                         roundedLinearLayout.setStrokeWidth(DensityUtil.dip2px(context, 1));
                     }
                }
                left = false;
            }
        }
        // The fragment may override the background for side layouts. 0 or anything at or below -2
        // keeps the default, -1 makes it transparent, and any other value is used as a resource
        // id.
        if (isSideLayout) {
            boolean sendByMe = UIUtils.needShowMsgOnRight(conversationManager.
                            getConversationByConversationId(message.getConversationId()),
                    message, mUserContext.getLongUserId());
            int msgBackgrundResId = mFragment.getMsgBackgroundResId(conversation, message, sendByMe);
            if (msgBackgrundResId != 0 && msgBackgrundResId > -2) {
                if (msgBackgrundResId == -1) {
                    viewHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    viewHolder.contentLayout.setBackgroundResource(msgBackgrundResId);
                }
            }
        }

        // The from argument is placed beside the bubble; changeLayoutLeftOrRight's caller passes
        // the message's getFrom(). A null value hides both labels.
        if (from != null) {
            if (left) {
                viewHolder.leftFrom.setText(from);
                viewHolder.leftFrom.setVisibility(View.VISIBLE);
                viewHolder.rightFrom.setVisibility(View.GONE);
            } else {
                viewHolder.rightFrom.setText(from);
                viewHolder.rightFrom.setVisibility(View.VISIBLE);
                viewHolder.leftFrom.setVisibility(View.GONE);
            }
        } else {
            viewHolder.rightFrom.setVisibility(View.GONE);
            viewHolder.leftFrom.setVisibility(View.GONE);
        }
    }

    /**
     * Builds new params copying only width and height from the old ones, so earlier rules and
     * margins are dropped. The unread badge sits left of the bubble, aligned to its bottom. The -5
     * dp right margin, -10 px at density 2, makes it overlap the bubble.
     */
    private void setUnreadLayoutMargin(View view) {
        if (null != view) {
            RelativeLayout.LayoutParams unreadLayoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
            unreadLayoutParams.setMargins(0, 0, DensityUtil.dip2px(context, -5), 0);
            unreadLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.content_layout);
            unreadLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
            view.setLayoutParams(unreadLayoutParams);
        }
    }



    /**
     * True when IMChannel.sAppId equals 3. In that case the rounded-stroke restyling above is
     * skipped.
     */
    private boolean isTBAppid() {
         return IMChannel.sAppId == 3;
    }


    /**
     * Sets the row's bottom padding from its neighbours and may merge repeated heads. Subtypes -1,
     * -3 and 65360 count as system messages here. A system message as current or next gives the
     * system spacing. Merging needs the global config on and a current message that is neither
     * system nor "center" or "fullscreen".
     */
    private void handleMsgContentBottomPadding(BaseViewHolder holder, int position) {
        YWMessage currentMessage = mMsgList.get(position);
        YWMessage nextMessage = null;
        boolean needMerge = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
        int sysMsgPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
        int msgPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);

        boolean nextNotSystem = true;

        // The last message has no next one, and then only mergeMsgHead sets the padding.
        if (position < mMsgList.size() - 1) {
            nextMessage = mMsgList.get(position + 1);
        }

        if (nextMessage != null) {
            // 后一条是否是系统消息
            boolean nextIsSystem = false;
            boolean currentIsSystem = false;

            if (nextMessage.getSubType() == -1
                    || nextMessage.getSubType() == -3
                    || nextMessage.getSubType() == 65360) {
                nextIsSystem = true;
                nextNotSystem = false;
            }

            if (currentMessage.getSubType() == -1
                    || currentMessage.getSubType() == -3
                    || currentMessage.getSubType() == 65360) {
                currentIsSystem = true;
                needMerge = false;
            }

            if (nextIsSystem || currentIsSystem) {
                holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, sysMsgPadding);
            } else {
                holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, msgPadding);
            }
        }

        if (currentMessage instanceof TemplateMessage){
            TemplateMessage templateMessage = (TemplateMessage) currentMessage;
            if (TextUtils.equals("center", templateMessage.getLayout())){
                needMerge = false; // 居中显示的消息不需要合并
            }
            if (TextUtils.equals("fullscreen", templateMessage.getLayout())){
                needMerge = false; // 全屏显示的消息不需要合并
            }
        }

        if (needMerge) {
            YWMessage preMessage = null;
            if (position > 0) {
                preMessage = mMsgList.get(position - 1);
            }
            // 第一条消息或前一条存在时才合并头像
            if (preMessage != null || position <= 0) {
                mergeMsgHead(holder, preMessage, nextMessage, currentMessage, nextNotSystem);
            }
        }
    }


    /**
     * Shrinks the gap to dimen_8 when the next message has the same author, shows no time and is
     * not system. It hides this message's head and name when the previous message has the same
     * author and this one shows no time. Both messages must be Message instances for the casts.
     */
    private void mergeMsgHead(BaseViewHolder holder, YWMessage preMessage, YWMessage nextMessage,
                              YWMessage currentMessage, boolean nextNotSystem) {
        int msgPadding = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        int smallMsgPadding = getResources().getDimensionPixelSize(R.dimen.dimen_8);

        if (nextMessage == null) {
            holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, msgPadding);
        } else {
            // 并且当且还不是系统消息的时候才可以将间距缩小
            if (TextUtils.isEmpty(((Message) nextMessage).getMessageTimeVisable())
                    && nextMessage.getAuthorId().equals(currentMessage.getAuthorId())
                    && nextNotSystem) {
                holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, smallMsgPadding);
            } else {
                // 否则仍然使用正常的padding
                holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, msgPadding);
            }
        }

        if (preMessage != null) {
            // A system message just before leaves the head and name as changeLayoutLeftOrRight set
            // them.
            if (preMessage.getSubType() == -1
                    || preMessage.getSubType() == -3
                    || preMessage.getSubType() == 65360) {
            } else {
                // Side is judged against the conversation given to the constructor, not one looked
                // up by id as elsewhere.
                if (UIUtils.needShowMsgOnRight(conversation, currentMessage, mUserContext.getLongUserId())) {
                    // The visibilities read here were set moments earlier by
                    // changeLayoutLeftOrRight. Writing them back in the else branch keeps that
                    // layout in place.
                    int orignalRightFromVisiableValue = holder.rightFrom.getVisibility();
                    int orignalRightHeadviabelValue = holder.rightHead.getVisibility();
                    // 与前一条是同一个，则右侧头像和名称不显示
                    if (TextUtils.isEmpty(((Message) currentMessage).getMessageTimeVisable())
                            && preMessage.getAuthorId().equals(currentMessage.getAuthorId())) {
                        holder.rightFrom.setVisibility(View.GONE);
                        // INVISIBLE keeps the head's width, so merged bubbles stay aligned with
                        // the previous one.
                        holder.rightHead.setVisibility(View.INVISIBLE);
                    } else {
                        holder.rightFrom.setVisibility(orignalRightFromVisiableValue);
                        holder.rightHead.setVisibility(orignalRightHeadviabelValue);
                    }
                } else {// 左侧消息
                    int orignalLeftFromVisiableValue = holder.leftName.getVisibility();
                    int orignalLeftHeadviabelValue = holder.leftHead.getVisibility();
                    // 与前一条是同一个，则左侧头像和名称不显示
                    if (TextUtils.isEmpty(((Message) currentMessage).getMessageTimeVisable())
                            && preMessage.getAuthorId().equals(currentMessage.getAuthorId())) {
                        holder.leftName.setVisibility(View.GONE);
                        holder.leftHead.setVisibility(View.INVISIBLE);
                    } else {
                        holder.leftName.setVisibility(orignalLeftFromVisiableValue);
                        holder.leftHead.setVisibility(orignalLeftHeadviabelValue);
                    }
                }
            }
        }
    }

    /**
     * Coupon result handler tied to a row and position. On success it corrects the list scroll and
     * flags the position, and the tips show on that position's next bind. Errors and progress are
     * ignored.
     */
    class GetCouponCallback implements IWxCallback {
        View view;
        int position;

        public GetCouponCallback(View view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onSuccess(Object... result) {
            // Delay 50 ms, isLast false and position -1: the row is compared with the last visible
            // child and nothing is selected.
            reviseListViewPosition(view, 50, false, -1);
            couponFlag.put(position, true);
        }

        @Override
        public void onError(int errCode, String description) {
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /**
     * Created anew on each bind. It carries the row, position and select mode in force when the
     * content was loaded.
     */
    private class CustomHybridWebViewClient extends HybridWebViewClient {
        private View convertView;
        private int position;
        private boolean isSelectMode;
        public CustomHybridWebViewClient(Context context, View convertView, int position, boolean isSelectMode) {
            super(context);
            this.convertView = convertView;
            this.position = position;
            this.isSelectMode = isSelectMode;
        }

        /**
         * Always returns true, so the WebView itself never navigates. In select mode with a
         * listener, a tap becomes a row click. Otherwise coupon links need a network, and the
         * fragment may handle the URL before the fallback action runs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isSelectMode && contentClickListener != null){
                contentClickListener.onClick(view);
            }else{
                boolean isCouponAction = isCouponAction(url);
                // Only coupon links check the network. Without one, a toast shows and the tap
                // stops here.
                if (isCouponAction && !NetworkUtil.isNetworkAvailable(view.getContext())){
                    IMNotificationUtils.getInstance().showToast(R.string.aliyw_common_net_null_setting, view.getContext());
                    return true;
                }
                if (isCouponAction) {
                    getCouponCallback = new GetCouponCallback(convertView,
                            position);
                }
                // 此回调函数在主线程运行
                if (!mFragment.clickTemplateContent(mFragment, url, true, convertView,
                        getCouponCallback)) {
                    // Runs only when the fragment reports it did not handle the URL. The URL then
                    // goes to the action dispatcher with the account's context.
                    ActionUtils.callSingleAction(WebviewManager.this.context, url,  mUserContext.getIMCore()
                            .getWxAccount().getWXContext());
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Hides the row's progress view. When the chatting fragment is still running and its
         * scroll state is 0, it re-checks the row's position 200 ms later as a possible last item,
         * so a taller loaded page is not cut off.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final View progress = (View) view.getTag(R.id.pubplat_list_position);
            progress.setVisibility(View.GONE);
            if (mFragment instanceof ChattingFragment) {
                ChattingFragment ff = (ChattingFragment) mFragment;
                // 此函数有可能在onPause之后调用，这个时候不应该进行UI操作
                if (ff.isRunning() && ff.getScrollState() == 0) {
                    reviseListViewPosition(convertView, 200, true, position);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {

        }

    }

    /**
     * Uses the fragment's resources while it is attached to its activity. Otherwise it falls back
     * to the constructor's context, since a detached fragment cannot supply them.
     */
    @Override
    protected Resources getResources() {
        return mFragment.isAdded() ? mFragment.getResources() : context.getResources();
    }
}
