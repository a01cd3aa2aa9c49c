/*
 * Drives a one-to-one or tribe chat screen on top of ChattingDetailPresenter. It keeps the title
 * showing the peer or tribe name, and swaps it for a typing or speaking hint while the peer's
 * input status says so. It sends the local user's own input status no more than once per 30-second
 * window, and resends failed or stalled messages after a login or reconnect. It also handles taps
 * on messages (multi-select, audio playback, merged-forward viewing) and hands image and video
 * sends to a worker thread. Listeners are added in onResume and loadInfo and removed in onPause,
 * onDestroy and turnBack.
 */
package com.alibaba.mobileim.kit.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.ampsdk.AmpTribePluginKitFactoryMgr;
import com.alibaba.mobileim.ampsdk.IXAmpXTribePluginKitFactory;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.contact.IShoppingGuide;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.view.IListView;
import com.alibaba.mobileim.kit.chat.view.INormalChattingDetailView;
import com.alibaba.mobileim.kit.chat.widget.PicAndVideoSendThread;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.lib.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.ui.WxViewMergedForwardMsgActivity;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.mobileim.xplugin.tribe.TribePluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginKitFactory;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.List;

public class NormalChattingDetailPresenter extends ChattingDetailPresenter {
    private static final String TAG = "NormalChattingDetailPresenter";

    /**
     * Fetched lazily from the IM core the first time getShowName resolves a non-tribe
     * conversation, then reused.
     */
    private IContactManager contactManager;
    private INormalChattingDetailView view;
    private IChattingReply mReply;
    private boolean mNeedRoundChattingImage;
    private float mRoundRadiusPixels;

    /**
     * These flags record which input status was last sent to the peer, so repeated keystrokes do
     * not resend it; the timers below or stopPrepareMsg clear them.
     */
    private boolean textInputStatus;
    private boolean picInputStatus;
    private boolean audioInputStatus;
    /**
     * Milliseconds before a sent text or audio status is forgotten, after which the next keystroke
     * sends the status again.
     */
    private static final int clearInputStatusInterval = 30000;
    /**
     * True while the title shows a peer input hint; set in showInputStatus and cleared when
     * stopShowInputStatus restores the name.
     */
    private boolean isShowInputStatusMsg = false;

    public NormalChattingDetailPresenter(Activity context, Fragment fragment,
                                         Bundle bundle, View titleView, INormalChattingDetailView view,
                                         IChattingReply reply, boolean needRoundChattingImage, float roundRadiusPixels, BaseAdvice baseAdvice,BaseAdvice baseAdviceUI,
                                         BaseAdvice baseAdviceForward,
                                         String pageName, String aliasKey) {
        // The view goes to the base class too, but it is also kept here with its narrower
        // INormalChattingDetailView type for title, unread and audio calls.
        super(context, fragment, bundle, titleView, view, baseAdvice, baseAdviceUI, baseAdviceForward, pageName, aliasKey);
        this.view = view;
        mReply = reply;
        mNeedRoundChattingImage = needRoundChattingImage;
        mRoundRadiusPixels = roundRadiusPixels;
    }

    @Override
    public void onResume() {
        // Unlike loadInfo, this assumes mConversation is non-null and is a Conversation, because
        // it casts it to reach the account.
        super.onResume();
        setRoomChattingTitle();
        Account account = ((Conversation) mConversation).mWxAccount;
        if (account != null) {
            // Registered here and removed in onPause, so failed messages are resent on login or
            // reconnect only while the screen is in the foreground.
            account.addLoginCallback(loginCallback);
            account.addLoginStateListener(connectionListener);
        }
    }

    @Override
    public boolean initView() {
        // If the base view setup fails, the title and animation are left untouched and the failure
        // is passed up.
        if (!super.initView()) {
            return false;
        }
        view.cancelAnimation();
        setRoomChattingTitle();
        return true;
    }

    @Override
    public List<YWMessage> loadInfo(IListView view) {
        if (mConversation != null) {
            mConversation.getMessageLoader().addMessageListener(mListener);
        }
        int unReadCount = 0;
        if (mConversationManager != null) {
            mConversationManager.addConversationListener(mManagerListener);
            // The badge counts unread messages in other conversations, e.g. 12 unread in total
            // with 5 in this chat shows 7. mConversation is dereferenced here whenever the manager
            // exists.
            unReadCount = mConversationManager.getAllUnreadCount() - mConversation.getUnreadCount();
        }
        this.view.setUnReadCount(unReadCount);
        return super.loadInfo(view);
    }

    public void setMsgList(List<YWMessage> chattingDetaiList) {
        // Replaces the list that sendFailedMessages and onItemClick read, so later resends and
        // taps use this list.
        this.chattingDetaiList = chattingDetaiList;
    }

    public List<YWMessage> loadContextForMsg(YWMessage startMsg, int beforeCount, int afterCount, IWxCallback callback) {
        // Delegates to the message loader: it returns messages around startMsg (beforeCount older,
        // afterCount newer) and reports through callback.
        return mConversation.getMessageLoader().loadMsgContext(startMsg, beforeCount, afterCount, callback);
    }

    private IWxCallback loginCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            // A successful login may leave messages that failed while offline, so they are resent
            // at once.
            sendFailedMessages();
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, String info) {
        }
    };

    private IYWConnectionListener connectionListener = new IYWConnectionListener() {

        @Override
        public void onReConnected() {
            // Only reconnection triggers a resend; the reconnecting and disconnect states are
            // ignored.
            sendFailedMessages();
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onDisconnect(int errorCode, String errorMessage) {

        }
    };
    private IYWConversationListener mManagerListener = new IYWConversationListener() {
        @Override
        public void onItemUpdated() {
            int unReadCount = 0;
            if (mConversationManager != null) {
                // Recomputed on every conversation change so the badge tracks other chats in real
                // time, using the same total-minus-own formula as loadInfo.
                unReadCount = mConversationManager.getAllUnreadCount() - mConversation.getUnreadCount();
            }
            view.setUnReadCount(unReadCount);
        }
    };

    private IYWMessageListener mListener = new IYWMessageListener() {
        @Override
        public void onItemComing() {
        }

        @Override
        public void onInputStatus(byte status) {
            // Statuses that arrive while the activity is closing are dropped, so the view is not
            // touched.
            if (context.isFinishing()) {
                return;
            }
            WxLog.d(TAG, "onInputStatus" + status);
            // Maps the peer's status byte to a hint type: 0 restores the name, 1 shows typing
            // (type 0), 2 shows speaking (type 2) and 4 gives type 1. showInputStatus sets no text
            // for type 1, so the title stays but the flag is set. Any other byte is ignored.
            switch (status) {
                case 0:
                    stopShowInputStatus();
                    break;
                case 1:
                    showInputStatus(0, conversationId);
                    break;
                case 2:
                    showInputStatus(2, conversationId);
                    break;
                case 4:
                    showInputStatus(1, conversationId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemUpdated() {
        }
    };

    private void showInputStatus(final int msgType, String conversationId) {
        // Posted to the handler so the view changes run on the handler's thread rather than the
        // listener's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (msgType) {
                    case 0:
                        view.setConversationName(context.getResources().getString(R.string.aliyw_chat_sender_inputing));
                        break;
                    case 2:
                        view.setConversationName(context.getResources().getString(R.string.aliyw_chat_sender_speaking));
                        break;
                    default:
                        break;
                }
                if (!isShowInputStatusMsg) {
                    isShowInputStatusMsg = true;
                }
            }
        });
    }

    private void stopShowInputStatus() {
        // The handler may be absent. In that case the hint is never cleared, and the title keeps
        // its last text.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setRoomChattingTitle();
                    isShowInputStatusMsg = false;
                }
            });
        }
    }

    /**
     * Fires 30 seconds after a text status is sent, so the next keystroke sends inputText again.
     */
    private Runnable clearTextInputStatus = new Runnable() {
        @Override
        public void run() {
            textInputStatus = false;
        }
    };
    /**
     * The audio counterpart of clearTextInputStatus. It only resets the flag; it sends nothing to
     * the peer.
     */
    private Runnable clearAudioInputStatus = new Runnable() {
        @Override
        public void run() {
            audioInputStatus = false;

        }
    };

    public void setRoomChattingTitle() {
        // Used for the normal title and to restore it after a peer input hint ends.
        String showName = getShowName();
        view.setConversationName(showName);
    }

    /**
     * Resolves the title in priority order and caches most results in the inherited
     * conversationName. A null conversation gives "". Tribe and AMP tribe use the tribe name. An
     * HJ tribe uses the tribe name when a tribe exists and otherwise keeps the previous name.
     * Other types start from the user id and then try, in turn, a nickname on app id 1, a shopping
     * guide remark name, the profile show name and the IM contact show name.
     */
    public String getShowName() {
        String showName;
        if (mConversation == null) {
            showName = "";
        } else {
            if (mConversation.getConversationType() == YWConversationType.Tribe || mConversation.getConversationType() == YWConversationType.AMPTribe) {
                conversationName = ((YWTribeConversationBody) (mConversation
                        .getConversationBody())).getTribe().getTribeName();
            } else if (mConversation.getConversationType() == YWConversationType.HJTribe) {
                YWTribe tribe = ((YWTribeConversationBody) (mConversation
                        .getConversationBody())).getTribe();
                if (tribe != null) {
                    conversationName = tribe.getTribeName();
                }
            } else {
                IYWContact contact = ((YWP2PConversationBody) (mConversation
                        .getConversationBody())).getContact();
                // This local conversationId is the contact's user id and shadows the inherited
                // conversationId field within this branch.
                String conversationId = contact.getUserId();
                String appKey = contact.getAppKey();
                conversationName = conversationId;
                YWConversationType type = mConversation.getConversationType();
                // On app id 1, for P2P or SHOP chats whose id passes the CnAliChn check, the
                // nickname is returned at once. This skips the shopping guide, profile and
                // feedback overrides, and does not update conversationName.
                if (YWChannel.getAppId() == 1
                        && (type == YWConversationType.P2P || type == YWConversationType.SHOP)
                        && AccountUtils.isCnAliChnUserId(mConversation.getConversationId())) {
                    return YWDnickUtil.getDnickIfCan(mUserContext.getIMCore().getLongLoginUserId(), contact);
                }

                IYWContact contact_ = IMUtility
                        .getContactProfileInfo(mUserContext, conversationId, appKey);
                if (contactManager == null)
                    contactManager = mUserContext.getIMCore()
                            .getWXContactManager();
                // A shopping guide's remark name wins over profile data. If no guide object comes
                // back, lookup falls through to the profile.
                if (contactManager.isShoppingGuide(conversationId)) {
                    IShoppingGuide shoppingGuide = contactManager
                            .getShoppingGuide(conversationId);
                    if (shoppingGuide != null) {
                        return shoppingGuide.getRemarkName();
                    }
                }
                if (contact_ != null
                        && !TextUtils.isEmpty(contact_.getShowName())) {
                    conversationName = contact_.getShowName();
                    return conversationName;
                }
                // Second fallback: the IM contact manager's entry, used only when the profile has
                // no non-empty show name. If neither has one, the user id stays.
                IYWContact contact2 = mUserContext.getIMCore()
                        .getContactManager().getWXIMContact(conversationId);
                if (contact2 != null
                        && !TextUtils.isEmpty(contact2.getShowName())) {
                    conversationName = contact2.getShowName();
                }
            }
            // Paths that reach here can have their title overridden. When the stored feedback
            // account id equals this conversation id and a non-empty service name is stored, that
            // name is shown instead.
            String feedbackAC = IMPrefsTools.getStringPrefs(
                    IMChannel.getApplication(), "FeedbackAccount", "");
            if (!TextUtils.isEmpty(feedbackAC) && feedbackAC.equals(mConversation.getConversationId())) {
                String serviceName = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FeedbackAccountName", "");
                if (!TextUtils.isEmpty(serviceName)) {
                    return serviceName;
                }
            }
            showName = conversationName;
        }
        return showName;
    }

    /**
     * Sends the local user's input status unless this is the user's own computer conversation.
     * Input type 0 is text and 2 is audio; type 1 sends nothing. For example, typing at t=0 sends
     * inputText, further keystrokes send nothing until t=30s, and then the next keystroke sends it
     * again. Switching to audio sends inputAudio at once, because its flag was false.
     */
    public void onPrepareMsg(int inputType) {


        if (!isMyComputerConv()) {
            switch (inputType) {
                case 0:
                    if (!textInputStatus) {
                        textInputStatus = true;
                        picInputStatus = false;
                        audioInputStatus = false;

                        ((IConversation) this.mConversation)
                                .sendInputStatus(WXType.WXInpuState.inputText);
                        // Removing first keeps a single pending clear timer, restarted from this
                        // send.
                        handler.removeCallbacks(clearTextInputStatus);
                        handler.postDelayed(clearTextInputStatus,
                                clearInputStatusInterval);
                    }
                    break;
                case 1:
                    // no input status is sent for pictures
                    break;
                case 2:
                    if (!audioInputStatus) {
                        audioInputStatus = true;
                        picInputStatus = false;
                        textInputStatus = false;

                        ((IConversation) this.mConversation)
                                .sendInputStatus(WXType.WXInpuState.inputAudio);
                        handler.removeCallbacks(clearAudioInputStatus);
                        handler.postDelayed(clearAudioInputStatus,
                                clearInputStatusInterval);
                    }
                    break;
            }
            WxLog.v(TAG, "onPrepareMsg" + inputType);
        }
    }

    public void stopPrepareMsg(int inputType) {
        // Sends inputStop only if some status was sent and not yet cleared. The inputType argument
        // is not used.
        if (!isMyComputerConv() && (textInputStatus || picInputStatus || audioInputStatus)) {
            textInputStatus = picInputStatus = audioInputStatus = false;
            ((IConversation) this.mConversation)
                    .sendInputStatus(WXType.WXInpuState.inputStop);
        }
    }

    /**
     * Opens a member picker with request code 99, so the result comes back to the activity's
     * onActivityResult. Regular tribes use the tribe plugin's activity with tribe id, type and
     * user context extras. AMP tribes derive the tribe id from the conversation id prefix. Other
     * conversation types do nothing.
     */
    public void onSelectPeople() {
        if (mConversation.getConversationType() == YWConversationType.Tribe) {
            IXTribePluginKitFactory pluginFactory = TribePluginKitFactoryMgr.getInstance().getPluginFactory();
            if (pluginFactory != null) {
                Intent intent = pluginFactory.createTribeKit().getSelectTribeMemberActivity(context);
                YWTribe tribe = ((YWTribeConversationBody) (mConversation
                        .getConversationBody())).getTribe();
                intent.putExtra("tribeId", tribe.getTribeId());
                intent.putExtra("member_select", true);
                intent.putExtra("tribeorgroup", tribe.getTribeType().type);
                intent.putExtra("user_context", mUserContext);
                context.startActivityForResult(intent, 99);
            } else if (SysUtil.isDebug()) {
                throw new IllegalStateException(TribePluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
            }
        } else if (mConversation.getConversationType() == YWConversationType.AMPTribe) {
            IXAmpXTribePluginKitFactory ampTribeFactory = AmpTribePluginKitFactoryMgr.getInstance().getAmpTribeFactory();
            if (ampTribeFactory != null) {
                String tribeId = ConversationConstPrefix.getTribeID(mConversation.getConversationId());
                Intent intent = ampTribeFactory.createAmpTribeKit().getTbSelectTribeMemberIntent(mUserContext, tribeId);
                context.startActivityForResult(intent, 99);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mConversationManager != null) {
            mConversationManager.removeConversationListener(mManagerListener);
        }
        // Listeners and pending clear timers are removed so none of them fire into a destroyed
        // screen.
        if (mConversation != null && mConversation.getMessageLoader() != null) {
            mConversation.getMessageLoader().removeMessageListener(mListener);
        }

        if (handler != null) {
            handler.removeCallbacks(clearTextInputStatus);
            handler.removeCallbacks(clearAudioInputStatus);
        }
    }

    public void onItemLongClick(int position, View v) {
        // The dialog gets the show name resolved freshly at the moment of the long press.
        super.showOnItemLongClickDialog(position, getShowName(), v);
    }

    /**
     * 释放资源
     */
    public void turnBack() {
        // Only the unread badge listener is removed here. The message listener and the account
        // listeners stay registered.
        if (mConversationManager != null) {
            mConversationManager.removeConversationListener(mManagerListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The badge listener is removed while paused as well as on destroy.
        if (mConversationManager != null) {
            mConversationManager.removeConversationListener(mManagerListener);
        }
        Account account = ((Conversation) mConversation).mWxAccount;
        if (account != null) {
            account.removeLoginCallback(loginCallback);
            account.removeLoginStateListener(connectionListener);
        }
    }


    @Override
    public void onItemClick(int position, View v) {
        // Out-of-range positions are logged and ignored, so a stale position after a list change
        // cannot throw.
        if (position >= 0 && position < chattingDetaiList.size()) {
            YWMessage msg = chattingDetaiList.get(position);
            if (msg == null) {
                WxLog.e("@audioplay", "return because msg wrong ");
            } else {
                // In select mode a tap only toggles the message's selection. Audio is not played,
                // and merged-forward messages are not opened.
                if (adapter instanceof ChattingDetailAdapter && ((ChattingDetailAdapter) adapter).isSelectMode()) {
                    if (((ChattingDetailAdapter) adapter).getSelectedList().contains(msg)) {
                        ((ChattingDetailAdapter) adapter).getSelectedList().remove(msg);
                    } else {
                        // The selection is capped at 30 messages: with 29 selected a tap adds the
                        // 30th, and with 30 selected a tap shows a toast instead.
                        if (((ChattingDetailAdapter) adapter).getSelectedList().size() < 30) {
                            ((ChattingDetailAdapter) adapter).getSelectedList().add(msg);
                        } else {
                            IMNotificationUtils.getInstance().showToast(R.string.aliwx_max_select_msg_count, mFragment.getActivity());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // sub type 2 is audio
                    if (msg.getSubType() == 2) {
                        WxLog.e("@audioplay", "return because it isSelectMode ");
                    }
                } else {
                    if (msg.getSubType() == 2) {
                        WxLog.e("@audioplay", "playAudio called");
                        // The parent of the tapped view is passed so the audio UI can be updated
                        // on the whole row.
                        view.playAudio(msg, (View) v.getParent(), position);
                    } else if (msg.getMessageBody().isMergedForwardMsg()) {
                        UTWrapper.controlClick(mPageName, "ClickMergeTransferMsg");
                        Intent intent = mUserContext.getIMKit().getChattingActivityIntent(msg.getMessageBody().getSummary());
                        intent.setClass(context, WxViewMergedForwardMsgActivity.class);
                        // A new Message is built from the content with sub type 0, and the viewer
                        // activity parses this message rather than the original.
                        Message fakeMessage = new Message();
                        fakeMessage.setSubType(0);
                        fakeMessage.setContent(msg.getContent());

                        intent.putExtra("merged_forward_msg", fakeMessage);
                        context.startActivity(intent);
                    } else {
                        super.onItemClick(position, v);
                    }
                }
            }
        } else {
            WxLog.e("@audioplay", "return because position wrong ");
        }
    }

    public YWConversation getConversation() {
        return mConversation;
    }

    /**
     * Defaults to true. Here it is only stored and exposed, for other code to read.
     */
    private boolean bShowGoodsBuyButton = true;

    public boolean isShowGoodsBuyButton() {
        return bShowGoodsBuyButton;
    }

    public void setShowGoodsBuyButton(boolean bShowGoodsBuyButton) {
        this.bShowGoodsBuyButton = bShowGoodsBuyButton;
    }

    public void sendMultiImageMsg(ArrayList<String> urlList, boolean isOriginal, final YWEnum.MessageShowType showType) {
        // Convenience overload that sends with an empty local message type.
        sendMultiImageMsg(urlList, isOriginal, showType, "");
    }

    /**
     * Does nothing for a null or empty list. Otherwise preparation runs on the shared thread pool,
     * and each prepared message goes back through mReply.sendMessage. The isOriginal flag is
     * passed straight to setNeedCompress, and the own-computer flag and both advice hooks travel
     * with the task.
     */
    public void sendMultiImageMsg(ArrayList<String> urlList, boolean isOriginal, final YWEnum.MessageShowType showType, String localMessageFromType) {
        if (urlList != null && !urlList.isEmpty()) {
            WXThreadPoolMgr.getInstance().execute(new PicAndVideoSendThread(urlList, context, new PicAndVideoSendThread.MessageSender() {
                @Override
                public void sendPicMessage(YWMessage message) {
                    mReply.sendMessage(message);
                }
            }, this)
                    .setLocalMessageFromType(localMessageFromType)
                    .setNeedCompress(isOriginal)
                    .setIsMyComputerConv(mIsMyComputerConv)
                    .setAdvice(baseAdvice)
                    .setAdviceUI(baseAdviceUI));
        }
    }

    /**
     * Sends the given image and video files.
     * @param urlList
     * @param isOriginal
     */
    public void sendMultiImageAndVideoMsg(ArrayList<String> urlList, boolean isOriginal) {
        // Same flow as sendMultiImageMsg but with no local message type set. Preparation of the
        // files is left to the thread class.
        if (urlList != null && !urlList.isEmpty()) {
            WXThreadPoolMgr.getInstance().execute(new PicAndVideoSendThread(urlList, context, new PicAndVideoSendThread.MessageSender() {
                @Override
                public void sendPicMessage(YWMessage message) {
                    mReply.sendMessage(message);
                }
            }, this)
                    .setNeedCompress(isOriginal)
                    .setIsMyComputerConv(mIsMyComputerConv)
                    .setAdvice(baseAdvice)
                    .setAdviceUI(baseAdviceUI));
        }
    }

    public void sendMessage(YWMessage message){
        // Routes the message through the reply component, the same sink used for image and video
        // messages.
        mReply.sendMessage(message);
    }

    public boolean needNewFuncNotify() {

        // Short video in tribe chats counts only when this preference is true; it defaults to
        // false.
        boolean isTribeNotify = IMPrefsTools.getBooleanPrefs(context, "EnableTribeSendShortVideo", false);

        boolean isSupportSDK = (IMChannel.getAppId() == 2
                || IMChannel.getAppId() == 1);


        // True only for app id 1 or 2 with a P2P or SHOP conversation, or a Tribe conversation
        // when the tribe preference is on. For example, app id 2 with a Tribe chat and the
        // preference off gives false.
        return isSupportSDK && (getConversation() != null && ((getConversation().getConversationType().getValue() == YWConversationType.P2P.getValue())
                || (getConversation().getConversationType().getValue() == YWConversationType.SHOP.getValue())
                || (getConversation().getConversationType().getValue() == YWConversationType.Tribe.getValue() && isTribeNotify)));
    }

    /**
     * Resends messages that failed, and messages still marked sending whose time is more than 120
     * seconds behind server time. Server time is in milliseconds and message time in seconds. For
     * example, server time 1,000,200,000 ms becomes 1,000,200 s; a message stamped 1,000,050 is
     * 150 s old and is resent. The account is only dereferenced for messages marked sending,
     * because the failed check short-circuits first.
     */
    private void sendFailedMessages() {
        if (chattingDetaiList != null && chattingDetaiList.size() > 0) {
            Account account = ((Conversation) mConversation).mWxAccount;
            for (YWMessage msg : chattingDetaiList) {
                // resend failed messages and messages stuck in sending for more than 120 seconds
                if (msg.getHasSend() == YWMessageType.SendState.failed
                        || (msg.getHasSend() == YWMessageType.SendState.sending &&
                        account.getServerTime() / 1000 - msg.getTime() > 120)) {
                    sendMsg(msg);
                }

            }

        }
    }
}
