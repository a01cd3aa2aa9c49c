/*
 * Builds and binds chat-list rows for dynamic card messages, using either an H5 web-view layout or
 * a flex-grid layout, and fetches card content from the server when a message needs it.
 * tryReplaceTemplate picks which create method builds a fresh row; the create methods return a new
 * view or null and may start a fetch, and the handle methods bind a message to an existing row,
 * returning false when they cannot. getCardContext moves the message status to an in-flight value
 * and sends the request. ReqDynamicMessageCallback then posts its result to the main thread,
 * updates the status, template and loadTemplateFromNetSuccess, and refreshes the adapter. The
 * isLastParsed flag is set by that callback and consumed by the handle methods to schedule one
 * delayed scroll.
 */
package com.alibaba.mobileim.kit.dynamiccard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.common.AsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.kit.template.SenderInfoViewHolder;
import com.alibaba.mobileim.kit.template.SubMsgViewManager;
import com.alibaba.mobileim.lib.model.message.AddDynamicMessage;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCardViewManager extends SubMsgViewManager {

    public static final String TAG = "DynamicCardViewManager";

    /**
     * Bound to the main looper, so the network callback's updates to messages, the adapter and
     * isLastParsed run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private AspectChattingFragment mFragment;
    private OnLongClickListener mContentLongClickListener;
    private OnClickListener mHeadClickListener;
    private OnClickListener contentClickListener;
    private OnClickListener mOnResendMsgClickListener;

    /**
     * Used both to build flex-grid and placeholder rows and, through ReqDynamicMessageCallback, to
     * inflate templates from fetched content.
     */
    private FlexGridViewInflater inflater;
    private H5ViewInflater h5ViewInflater;
    private AsyncBaseAdapter adapter;
    private ListView listView;
    private NormalChattingDetailPresenter presenter;
    private String selfId;


    public DynamicCardViewManager(UserContext mUserContext,
                                  AspectChattingFragment mFragment,
                                  Context mContext, List<YWMessage> mMsgList,
                                  OnLongClickListener mContentLongClickListener,
                                  OnClickListener mHeadClickListener,
                                  OnClickListener mOnResendMsgClickListener,
                                  OnClickListener contentClickListener,
                                  NormalChattingDetailPresenter presenter, AsyncBaseAdapter adapter, ListView listView,
                                  YWConversation conversation, ChattingDetailAdapter chattingAdapter) {
        super(mUserContext, mContext, mMsgList);
        this.mFragment = mFragment;
        this.mContentLongClickListener = mContentLongClickListener;
        this.mHeadClickListener = mHeadClickListener;
        this.contentClickListener = contentClickListener;
        this.mOnResendMsgClickListener = mOnResendMsgClickListener;
        selfId = mUserContext.getShortUserId();
        this.presenter = presenter;

        // Both inflaters share the same message list and click listeners, so rows from either
        // layout react to the same handlers.
        inflater = new FlexGridViewInflater(mUserContext, mFragment,
                mContext, mMsgList, mContentLongClickListener,
                mHeadClickListener, mOnResendMsgClickListener, contentClickListener,
                presenter);
        h5ViewInflater = new H5ViewInflater(mUserContext, mFragment,
                mContext, mMsgList, mContentLongClickListener,
                mHeadClickListener, mOnResendMsgClickListener, contentClickListener,
                conversation, chattingAdapter);
        this.adapter = adapter;
        this.listView = listView;
    }

    /**
     * Returns the row to use at position. A row whose tag is an EmptyViewHolder is always rebuilt
     * as a flex-grid row. Otherwise a new row is built only while needUpdateUI is true, and the
     * create methods clear that flag. convertView must be non-null, and the result can be null
     * when a create method refuses to build.
     */
    public View tryReplaceTemplate(View convertView, int position) {
        if (convertView.getTag() instanceof EmptyViewHolder) {
            convertView = createFlexGridDynamicCardView(position);
        } else {
            // Unlike the create methods, this cast does not check the message type, so the item at
            // position must be an AddDynamicMessage.
            AddDynamicMessage msg = (AddDynamicMessage) mMsgList.get(position);
            if (msg.needUpdateUI) {
                if (msg.mTemplate == null) {
                    convertView = createFlexGridDynamicCardView(position);
                } else {
                    // Template ids 20002 and 20001 choose the H5 layout and any other id chooses
                    // flex grid. For example, tmpid 20001 leads to createH5DynamicCardView, while
                    // a null template falls back to flex grid.
                    if (msg.mTemplate.getTmpid() == 20002 || msg.mTemplate.getTmpid() == 20001) {
                        convertView = createH5DynamicCardView(position);
                    } else {
                        convertView = createFlexGridDynamicCardView(position);
                    }

                }
            }
        }
        return convertView;
    }

    /**
     * 绘制默认模板视图
     *
     * @param position
     * @return
     */
    public View createEmptyDynamicCardView(int position) {
        // Stays null when the message is missing, not an AddDynamicMessage, or has status 3, so
        // callers must handle a null row.
        View convertView = null;
        YWMessage message = mMsgList.get(position);
        if(message!=null && message instanceof AddDynamicMessage) {
            AddDynamicMessage addDynamicMessage = (AddDynamicMessage)message;
            if(addDynamicMessage.getStatus()==3) {
                WxLog.i(TAG, "createEmptyDynamicCardView 渲染默认模板错误,status="+addDynamicMessage.getStatus());
            }else {
                WxLog.i(TAG, "createEmptyDynamicCardView 渲染默认模板,status="+addDynamicMessage.getStatus());
                EmptyViewHolder emptyViewHolder = new EmptyViewHolder();
                convertView = inflater.createConvertView(emptyViewHolder);
            }
        }else {
            WxLog.i(TAG, "createEmptyDynamicCardView 渲染默认模板错误,message is null");
        }
        return convertView;
    }

    public boolean handleEmptyDynamicCardView(View convertView, final int position, ContactHeadParser contactHeadParser,
                                              boolean showTime, List<YWMessage> unReadMessages) {
        // The template is re-inflated from the current templateContent on every bind and stored on
        // the message, so handle methods that check mTemplate later find it set.
        final AddDynamicMessage addDynamicMessage = (AddDynamicMessage) mMsgList.get(position);
        addDynamicMessage.mTemplate = inflater.inflate(addDynamicMessage.templateContent, addDynamicMessage);
        boolean isUnRead = unReadMessages.contains(addDynamicMessage);
        // Retry handler: it marks the load as successful before refreshing, so the rebind passes
        // true to handleView, then starts a fetch. getCardContext skips the fetch if status is
        // already 2 or 4.
        OnClickListener onReloadClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                addDynamicMessage.loadTemplateFromNetSuccess = true;
                adapter.notifyDataSetChangedWithAsyncLoad();
                getCardContext(addDynamicMessage);
            }
        };
        WxLog.i(TAG, "handleEmptyDynamicCardView 渲染默认模板,status="+addDynamicMessage.getStatus());
        inflater.handleView(convertView, addDynamicMessage.mTemplate, position, contactHeadParser, showTime, isUnRead, addDynamicMessage.loadTemplateFromNetSuccess, onReloadClickListener);

        // Only statuses 0 and 1 start a fetch, and only while the last load did not fail. After
        // onError clears the flag, rebinding alone never refetches; the retry listener must set it
        // again.
        if (addDynamicMessage.loadTemplateFromNetSuccess && (addDynamicMessage.getStatus() == 0
                || addDynamicMessage.getStatus() == 1)) {
            getCardContext(addDynamicMessage);
        }
        // Always reports success, even when the template could not be inflated.
        return true;
    }

    /**
     * 绘制H5动态卡片视图
     *
     * @param position
     * @return
     */
    public View createH5DynamicCardView(int position) {
        View convertView = null;
        // A per-user config switch turns H5 cards off; the null result then reaches
        // tryReplaceTemplate's caller.
        if(ConfigUtils.disableDynamicH5CardMessage(mUserContext.getLongUserId())) {
            return convertView;
        }

        YWMessage message = mMsgList.get(position);
        if (message != null && message instanceof AddDynamicMessage) {
            final AddDynamicMessage addDynamicMessage = (AddDynamicMessage) message;
            if (TextUtils.isEmpty(addDynamicMessage.getTemplateContent())) {
                WxLog.i(TAG, "createH5DynamicCardView 渲染错误,message empty content,status="+addDynamicMessage.getStatus());
            } else {
                WxLog.i(TAG, "createH5DynamicCardView 渲染模板,status="+addDynamicMessage.getStatus());
                if (addDynamicMessage.loadTemplateFromNetSuccess && (addDynamicMessage.getStatus() == 0
                        || addDynamicMessage.getStatus() == 1)) {
                    getCardContext(addDynamicMessage);
                }
                // Clearing needUpdateUI stops tryReplaceTemplate from rebuilding this row on later
                // binds until something sets the flag again.
                addDynamicMessage.setNeedUpdateUI(false);
                convertView = h5ViewInflater.createTemplateConvertView(position, null);
            }
        }else {
            WxLog.i(TAG, "createH5DynamicCardView 渲染错误,message is null");
        }
        return convertView;
    }

    /**
     * Returns false when H5 cards are disabled, the row is null, the item is not an
     * AddDynamicMessage, or the content or parsed template is missing. The caller can then fall
     * back to another layout.
     */
    public boolean handleH5DynamicCardView(View convertView, int position, ContactHeadParser contactHeadParser,
                                           boolean showTime, List<YWMessage> unReadMessages, int size) {
        // Checked again here because a row built before the switch changed may still be recycled.
        if(ConfigUtils.disableDynamicH5CardMessage(mUserContext.getLongUserId())) {
            return false;
        }
        if (convertView == null) {
            return false;
        } else {
            YWMessage message = mMsgList.get(position);
            if (message != null && message instanceof AddDynamicMessage) {
                AddDynamicMessage addDynamicMessage = (AddDynamicMessage) message;
                if (TextUtils.isEmpty(addDynamicMessage.getTemplateContent())
                        || addDynamicMessage.mTemplate == null) {
                    WxLog.i(TAG, "handleH5DynamicCardView 渲染错误,message empty content,status="+addDynamicMessage.getStatus());
                    return false;
                } else {
                    WxLog.i(TAG, "handleH5DynamicCardView 渲染模板,status="+addDynamicMessage.getStatus());
                    h5ViewInflater.handleView(convertView, position, contactHeadParser, showTime, unReadMessages, size);
                    // The flag is cleared before posting, so a single parse of the last message
                    // yields exactly one scroll, 250 ms later, even if the row is bound several
                    // times.
                    if(isLastParsed) {// 最后一条消息模板加载完成后，延迟滚动列表
                        isLastParsed = false;
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                presenter.scollListToPosition();
                            }
                        },250);
                    }
                }
            }else {
                WxLog.i(TAG, "handleH5DynamicCardView 渲染错误,message is null");
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors createH5DynamicCardView without the config switch. It returns null for a missing or
     * non-dynamic message or empty content, and may start a fetch before building the row.
     */
    public View createFlexGridDynamicCardView(int position) {
        View convertView = null;
        YWMessage message = mMsgList.get(position);
        if (message != null && message instanceof AddDynamicMessage) {
            final AddDynamicMessage addDynamicMessage = (AddDynamicMessage) message;
            if (TextUtils.isEmpty(addDynamicMessage.getTemplateContent())) {
                WxLog.i(TAG, "createFlexGridDynamicCardView 渲染错误,message empty content,status=" + addDynamicMessage.getStatus());
            } else {
                WxLog.i(TAG, "createFlexGridDynamicCardView 渲染模板,status=" + addDynamicMessage.getStatus());
                if (addDynamicMessage.loadTemplateFromNetSuccess && (addDynamicMessage.getStatus() == 0
                        || addDynamicMessage.getStatus() == 1)) {
                    getCardContext(addDynamicMessage);
                }
                addDynamicMessage.setNeedUpdateUI(false);
                FlexGridViewHolder flexGridViewHolder = new FlexGridViewHolder();
                convertView = inflater.createConvertView(flexGridViewHolder);
            }
        }else {
            WxLog.i(TAG, "createFlexGridDynamicCardView 渲染错误,message is null");
        }
        return convertView;
    }

    /**
     * Binds a flex-grid row. It needs both templateContent and an inflated mTemplate; otherwise it
     * returns false. The retry listener here behaves exactly like the one in
     * handleEmptyDynamicCardView.
     */
    public boolean handleFlexGridDynamicCardView(View convertView, final int position, ContactHeadParser contactHeadParser,
                                                 boolean showTime, List<YWMessage> unReadMessages) {
        if (convertView == null) return false;
        YWMessage message = mMsgList.get(position);
        if (message != null && message instanceof AddDynamicMessage) {
            final AddDynamicMessage addDynamicMessage = (AddDynamicMessage) message;
            if (TextUtils.isEmpty(addDynamicMessage.getTemplateContent()) || addDynamicMessage.mTemplate == null) {
                WxLog.i(TAG, "handleFlexGridDynamicCardView 渲染错误,message empty content,status="+addDynamicMessage.getStatus());
                return false;
            } else {
                WxLog.i(TAG, "handleFlexGridDynamicCardView 渲染模板,status="+addDynamicMessage.getStatus());
                // Unread state is decided by identity or equality against the caller's unread
                // list, not by a field on the message.
                boolean isUnRead = unReadMessages.contains(addDynamicMessage);
                OnClickListener onReloadClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addDynamicMessage.loadTemplateFromNetSuccess = true;
                        adapter.notifyDataSetChangedWithAsyncLoad();
                        getCardContext(addDynamicMessage);
                    }
                };
                inflater.handleView(convertView, addDynamicMessage.mTemplate, position, contactHeadParser, showTime, isUnRead, addDynamicMessage.loadTemplateFromNetSuccess, onReloadClickListener);
                if(isLastParsed) {// 最后一条消息模板加载完成后，延迟滚动列表
                    isLastParsed = false;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.scollListToPosition();
                        }
                    },250);
                }
            }
        }else {
            WxLog.i(TAG, "handleFlexGridDynamicCardView 渲染错误,message is null");
            return false;
        }
        return true;
    }

    /**
     * Set by the success callback only when the just-parsed message is last in the list and the
     * list's last visible position equals the adapter count. It is read and cleared by both handle
     * methods.
     */
    private boolean isLastParsed = false;

    /**
     * Statuses 4 and 2 mark a request in flight, so repeated binds of the same row send at most
     * one request. Status 0 becomes 4 and any other status becomes 2. For example, 0 becomes 4,
     * and the callback later sets 3 on success or returns it to 0 on failure. The business type
     * and uuid identify the card; 10 is passed through unchanged.
     */
    private void getCardContext(final AddDynamicMessage addDynamicMessage) {
        // 状态 4 和 2 表示请求进行中
        if(addDynamicMessage.getStatus() != 4 && addDynamicMessage.getStatus() != 2) {
            if(addDynamicMessage.getStatus() == 0) {
                addDynamicMessage.setStatus(4);
            }else {
                addDynamicMessage.setStatus(2);
            }

            WxLog.i(TAG, "开始请求模板msg id="+addDynamicMessage.getMsgId()+",bizUuid="+addDynamicMessage.getBizUuid()+",bizType="+addDynamicMessage.getBizType());
            SocketChannel.getInstance().reqDynamicCardContent(
                    mUserContext.getIMCore().getWxAccount().getWXContext(),
                    addDynamicMessage.getBizType(),
                    addDynamicMessage.getBizUuid(), 10, new ReqDynamicMessageCallback(addDynamicMessage, inflater));
        }
    }


    /**
     * Holds the message it was created for, so results are applied to that message object even if
     * the list has been refreshed in between.
     */
    private class ReqDynamicMessageCallback implements IWxCallback {
        AddDynamicMessage addDynamicMessage;
        FlexGridViewInflater inflater;

        public ReqDynamicMessageCallback(AddDynamicMessage addDynamicMessage, FlexGridViewInflater inflater) {
            this.addDynamicMessage = addDynamicMessage;
            this.inflater = inflater;
        }

        @Override
        public void onSuccess(Object... result) {
            // Expects the first result to be a CascRspSiteApp whose response data is a JSON
            // object. Any other shape is reported to onError with code 0.
            if (result != null && result[0] instanceof CascRspSiteApp) {
                final CascRspSiteApp cascRspSiteApp = (CascRspSiteApp) result[0];
                try {
                    JSONObject object = new JSONObject(cascRspSiteApp.getRspData());
                    WxLog.i(TAG, "object="+object);
                    // A body without retCode calls neither success nor onError, so the status
                    // stays at 2 or 4. retCode 0 hands content to success, and any other code goes
                    // to onError with its errMsg.
                    if (object.has("retCode")) {
                        int code = object.getInt("retCode");
                        // errMsg may be absent; info is then an empty string.
                        String info = object.optString("errMsg");
                        if (code == 0) {
                            String content = object.getString("content");
                            success(content);
                        } else {
                            onError(code, info);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON parse failure, including a missing content field when retCode is 0,
                    // is reported as code 0 with the exception text.
                    onError(0, e.toString());
                }
            } else{
                onError(0, "result is null");
            }
        }

        /**
         * Runs on the main thread. Empty content still counts as a successful load: status returns
         * from 4 to 0 or from 2 to 1, so a later create or handle call refetches, and no adapter
         * refresh is issued in that branch. Non-empty content is stored, inflated into mTemplate,
         * and marked with status 3 before the adapter is refreshed.
         */
        private void success(final String content) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDynamicMessage.loadTemplateFromNetSuccess = true;
                    if (TextUtils.isEmpty(content)) {
                        WxLog.i(TAG, "ReqDynamicMessageCallback succes but content is empty");
                        if (addDynamicMessage.getStatus() == 4) {
                            addDynamicMessage.setStatus(0);
                        } else {
                            addDynamicMessage.setStatus(1);
                        }
                    }else {
                        addDynamicMessage.setTemplateContent(content);
                        addDynamicMessage.mTemplate = inflater.inflate(addDynamicMessage.templateContent, addDynamicMessage);
                        // Status 3 stops the create methods from fetching again, and
                        // createEmptyDynamicCardView then declines to build a placeholder.
                        addDynamicMessage.setStatus(3);
                        addDynamicMessage.updateTemplate(mContext, mUserContext.getLongUserId());
                        adapter.notifyDataSetChangedWithAsyncLoad();
                        // Worked case: with 10 messages, this message at index 9, and
                        // getLastVisiblePosition() equal to getCount(), the flag is set and the
                        // next bind scrolls the list.
                        if (mMsgList.size()-1 == mMsgList.indexOf(addDynamicMessage) && listView.getLastVisiblePosition() == adapter.getCount()) {
                            isLastParsed = true;
                        }
                    }
                }
            });
        }


        @Override
        public void onProgress(int progress) {

        }

        /**
         * Applied 600 ms later on the main thread. It clears loadTemplateFromNetSuccess, reverts
         * status 4 to 0 and any other status to 1, and refreshes the adapter. Because the flag is
         * now false, rebinding does not refetch; only a retry listener restarts the request.
         */
        @Override
        public void onError(final int code, final String info) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addDynamicMessage.loadTemplateFromNetSuccess = false;
                    WxLog.i(TAG, "ReqDynamicMessageCallback fail,code="+code+",info="+info);
                    if (addDynamicMessage.getStatus() == 4) {
                        addDynamicMessage.setStatus(0);
                    } else {
                        addDynamicMessage.setStatus(1);
                    }
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }, 600);
        }
    }

    /**
     * Marker holder: tryReplaceTemplate treats a row whose tag is this type as a placeholder to
     * replace with a flex-grid row.
     */
    public static class EmptyViewHolder extends FlexGridViewInflater.AbstractFlexGridViewHolder {

    }

    /**
     * Distinguishes real flex-grid rows from placeholders, which share the same base holder type.
     */
    public static class FlexGridViewHolder extends FlexGridViewInflater.AbstractFlexGridViewHolder {

    }

    /**
     * Holds the widgets of an H5 card row. senderInfoViewHolder is created with the holder, so it
     * is never null when a row is bound.
     */
    public static class H5ViewHolder extends FlexGridViewInflater.AbstractFlexGridViewHolder {
        public View contentLayout;
        public WXNetworkImageView leftHead;
        public TextView leftName;
        public TextView leftFrom;
        public WXNetworkImageView rightHead;
        public TextView rightFrom;
        public TextView unReadCount;
        public XBHybridWebView content;
        public CheckBox mSelectBox;
        public SenderInfoViewHolder senderInfoViewHolder = new SenderInfoViewHolder();
        public TextView time;
        public LinearLayout unReadLayout;
        public View msgItemRootLayout;
        public View progress;
        public View sendStatus;
        public View sendStateProgress;
        public TextView tips;
    }
}
