/*
 * Supplies a chatting-page operation advice in which every hook answers with a fixed value and
 * reads none of its arguments. One object stands in for all the listed pointcut interfaces at
 * once. Its only state is a reference to the companion IMChattingPageUI, written by
 * setIMChattingUI and read back by getIMChattingUI, so each of the two advice objects can reach
 * the other. The getter yields null until that setter has run, so the binding has to happen before
 * anything relies on the companion.
 */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomAudioModeAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomBindChattingUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingActivityResultAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCommonTips;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice2;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageViewWithoutHeadAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomOpenH5PageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomSendMessageWhenOpenChattingAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomTemplateMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomUrlViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnBuyGoodsClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnEmailClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnEventAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnNumberClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnUrlClickChattingAdvice;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.List;

/**
 * Each interface below is satisfied with a constant: false, null, 0, -1, an empty string, or true
 * for showDefaultBarItems and enableDoubleClickEnlargeMessageText. Only setIMChattingUI reads its
 * parameter, so every other hook accepts any argument, including null, without dereferencing it.
 */
public class IMChattingPageOperateion extends BaseAdvice implements
        CustomAudioModeAdvice, CustomBindChattingUIAdvice<IMChattingPageUI>,
        CustomChattingActivityResultAdvice, CustomChattingCommonTips, CustomChattingReplyBarItemAdvice2, CustomChattingReplyBarItemAdvice,
        CustomMessageAdvice, CustomMessageClickAdvice,
        CustomMessageViewWithoutHeadAdvice, CustomOpenH5PageAdvice, CustomSendMessageWhenOpenChattingAdvice, CustomTemplateMessageClickAdvice,
        CustomUrlViewAdvice, OnBuyGoodsClickAdvice, OnEmailClickAdvice, OnEventAdvice, OnNumberClickAdvice, OnUrlClickChattingAdvice {

    /**
     * Companion UI advice. It is null from construction until setIMChattingUI stores a value, and
     * that setter is the only place in this class that writes it.
     */
    private IMChattingPageUI mIMChattingPageUI;

    /**
     * Passes the pointcut on to BaseAdvice and does no setup of its own, which is why the
     * companion reference starts out null.
     */
    public IMChattingPageOperateion(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getCustomViewTypeCount() {

        return 0;
    }

    /**
     * With getCustomViewTypeCount reporting zero types, no index in 0..count-1 exists, and -1 lies
     * outside that range for every message, so the two answers stay consistent with each other.
     */
    @Override
    public int getCustomViewType(YWMessage message) {

        return -1;
    }

    @Override
    public View getCustomView(Fragment fragment, YWMessage message, View convertView,
                              int pos, YWContactHeadLoadHelper contactHeadLoadHelper) {

        return null;
    }

    /**
     * The same false comes back for every viewType, including the -1 produced above.
     */
    @Override
    public boolean needHideHead(int viewType) {

        return false;
    }

    @Override
    public boolean needHideName(int viewType) {

        return false;
    }

    /**
     * All four arguments are ignored; the result does not depend on the message or its content.
     */
    @Override
    public boolean onUpgradeClick(Fragment fragment,
                                  YWMessage message,
                                  String content,
                                  YWConversation conversation) {
        return false;
    }

    @Override
    public boolean onUrlClick(Fragment fragment, YWMessage ywMessage,
                              String urlContent, YWConversation conversation) {
        return false;
    }

    @Override
    public View getCustomUrlView(Fragment fragment, YWMessage ywMessage,
                                 String urlContent, YWConversation conversation) {

        return null;
    }

    @Override
    public boolean clickTemplateContent(Fragment fragment, String content, boolean fromSelf, View contentview, IWxCallback iwxcallback) {
        return false;
    }

    @Override
    public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage ywMessage,
                                         String urlContent, YWConversation conversation) {

        return null;
    }

    /**
     * First of four overloads about what to send when a chat opens. All four return null. They
     * differ only in return shape (String, YWMessage or a list) and in whether the emptiness flag
     * and timestamp are passed, and none of them looks at those extras.
     */
    @Override
    public String messageToSendWhenOpenChatting(Fragment fragment,
                                                YWConversation conversation) {

        return null;
    }

    @Override
    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment,
                                                     YWConversation conversation) {

        return null;
    }

    @Override
    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment,
                                                     YWConversation conversation, boolean isConversationEmpty) {

        return null;
    }

    @Override
    public List<YWMessage> messageToSendWhenOpenChatting(Fragment fragment,
                                                         YWConversation conversation, boolean isConversationEmpty, long timestamp) {

        return null;
    }

    @Override
    public boolean onTimeMsgLongClick(Fragment fragment, IYWContact ywContact) {
        return false;
    }

    /**
     * Gives back an empty string instead of echoing messageContent, so the incoming text is not
     * passed through.
     */
    @Override
    public String getSystemMessageContent(Fragment fragment, YWConversation ywConversation, String messageContent) {
        return "";
    }

    @Override
    public boolean onSendMessageOffline(Fragment fragment, YWConversation ywConversation, YWMessage ywMessage) {
        return false;
    }

    /**
     * Both the photo and album reply-bar hooks return null, independent of any state.
     */
    @Override
    public ReplyBarItem getCustomPhotoReplyBarItem() {

        return null;
    }

    @Override
    public ReplyBarItem getCustomAlbumReplyBarItem() {

        return null;
    }

    @Override
    public View getCustomGeoMessageView(Fragment fragment, YWMessage message) {

        return null;
    }

    @Override
    public View getCustomMessageView(Fragment fragment, YWMessage message) {

        return null;
    }

    /**
     * The click and long-click hooks for custom and geo messages all have empty bodies, so the
     * message argument is neither read nor changed.
     */
    @Override
    public void onCustomMessageClick(Fragment fragment, YWMessage message) {

    }

    @Override
    public void onCustomMessageLongClick(Fragment fragment, YWMessage message) {

    }

    @Override
    public void onGeoMessageClick(Fragment fragment, YWMessage message) {

    }

    @Override
    public void onGeoMessageLongClick(Fragment fragment, YWMessage message) {

    }

    @Override
    public View getCustomMessageViewWithoutHead(Fragment fragment,
                                                YWMessage message, YWConversation conversation) {

        return null;
    }

    @Override
    public String getTipsForSendingMsgToBlackContact(Fragment fragment, YWConversation ywConversation) {
        return "";
    }

    @Override
    public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /**
     * The incoming replyBarItems list is neither returned nor modified; the result is null
     * whatever the list holds.
     */
    @Override
    public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation,
                                                        List<ReplyBarItem> replyBarItems) {
        return null;
    }

    @Override
    public void onReplyBarItemClick(Fragment fragment, ReplyBarItem replyBarItem, YWConversation conversation) {

    }

    /**
     * One of the two hooks in this class that answer true, and the answer is the same for every
     * conversation.
     */
    @Override
    public boolean showDefaultBarItems(YWConversation conversation) {
        return true;
    }

    @Override
    public boolean hideForwardMsgBtnWhenLongClickMore() {

        return false;
    }

    @Override
    public void openH5Page(Fragment fragment, String url,
                           boolean isTaoWebViewUri) {

    }

    @Override
    public boolean needLogin(Fragment fragment, WebView webView) {

        return false;
    }

    @Override
    public IMChattingPageUI getIMChattingUI() {
        return this.mIMChattingPageUI;
    }

    /**
     * The cast throws ClassCastException when bt is any other BaseAdvice subtype. A null bt passes
     * the cast and clears the companion reference.
     */
    @Override
    public void setIMChattingUI(BaseAdvice bt) {
        this.mIMChattingPageUI = (IMChattingPageUI) bt;
    }

    @Override
    public int getMessageShowAtLeftOrRight(Fragment fragment,
                                           YWMessage message, YWConversation conversation, String currentUserId) {

        return 0;
    }

    @Override
    public String getCustomTimeString(Fragment fragment, YWConversation conversation, long timestamp, String timeString) {
        return "";
    }

    @Override
    public boolean onResendMessage(Fragment fragment, YWMessage ywMessage, YWConversation ywConversation) {
        return false;
    }

    @Override
    public boolean onSendButtonClick(Fragment fragment, YWConversation ywConversation, String text) {
        return false;
    }

    @Override
    public boolean useInCallMode(Fragment fragment, YWMessage ywMessage) {
        return false;
    }

    @Override
    public boolean onBuyGoodsClick(Fragment fragment, String goodsId, YWConversation conversation) {
        return false;
    }

    /**
     * Returns false for every requestCode and resultCode, and leaves the ywMessages list
     * untouched.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> ywMessages) {
        return false;
    }

    /**
     * Gives the same false for taps and long presses alike, since isLongClick is not consulted.
     */
    @Override
    public boolean onNumberClick(Activity activity, String number, View parent, boolean isLongClick) {
        return false;
    }

    @Override
    public boolean onEmailClick(Activity activity, String number, View parent) {
        return false;
    }

    /**
     * The fast-reply and record hooks return 0 as a resource id and false on click, and none
     * depends on the conversation.
     */
    @Override
    public int getFastReplyResId(YWConversation conversation) {
        return 0;
    }

    @Override
    public boolean onFastReplyClick(Fragment fragment, YWConversation ywConversation) {
        return false;
    }

    @Override
    public int getRecordResId(YWConversation ywConversation) {
        return 0;
    }

    @Override
    public boolean onRecordItemClick(Fragment fragment, YWConversation ywConversation) {
        return false;
    }

    @Override
    public boolean onMessageClick(Fragment fragment, YWMessage ywMessage) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Fragment fragment, YWMessage ywMessage) {
        return false;
    }

    /**
     * The second hook here that answers true, whatever fragment is passed.
     */
    @Override
    public boolean enableDoubleClickEnlargeMessageText(Fragment fragment) {
        return true;
    }

    /**
     * The menu list passed in is left exactly as received, because the body adds and removes
     * nothing.
     */
    @Override
    public void onMessageLongClickForShowMenu(Fragment fragment, YWMessage ywMessage, List<String> list) {

    }

    @Override
    public boolean onMessageMenuClick(Fragment fragment, YWMessage ywMessage, String clickMenu) {
        return false;
    }

    @Override
    public void onAudioStartPlay(Fragment fragment, YWMessage ywMessage) {

    }
}
