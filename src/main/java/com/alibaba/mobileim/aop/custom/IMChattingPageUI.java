/*
 * Supplies the chatting-page UI advice: look-and-feel, goods-focus and fragment lifecycle hooks,
 * most of which answer with fixed values and ignore their arguments. needShowName is the exception
 * that computes a result, deciding from the sender side and the conversation type. The bitmap and
 * input-plugin hooks hand back the very object they receive. The class mirrors
 * IMChattingPageOperateion: each keeps a reference to the other through a casting setter, and
 * getIMChattingOperation stays null until setIMChattingOperation runs.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomBindChattingOperationAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChatSelfHelpMenuAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBubbleStyleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCustomViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingMessageItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTextColorAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFavorGoodsAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomGoodsFocusAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomImagePreviewTitleAdvice;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

import java.util.List;

/**
 * The lifecycle hooks (init, onStart, onActivityCreated, onResume, onStop and both destroy
 * variants) all have empty bodies, so this advice keeps no per-fragment or per-conversation state.
 */
public class IMChattingPageUI extends BaseAdvice implements
        CustomBindChattingOperationAdvice<IMChattingPageOperateion>,
        CustomChatSelfHelpMenuAdvice, CustomChattingBackgroundAdvice, CustomChattingBubbleStyleAdvice, CustomChattingCustomViewAdvice,
        CustomChattingDefaultHeadAdvice, CustomChattingMessageItemAdvice, CustomChattingReplyBarAdvice, CustomChattingTextColorAdvice, CustomChattingTitleAdvice,
        CustomFavorGoodsAdvice, CustomFragmentLifeCycleAdvice, CustomGoodsFocusAdvice, CustomImagePreviewTitleAdvice {

    /**
     * Companion operation advice. It is null until setIMChattingOperation stores a value, and that
     * setter is the only place in this class that writes it.
     */
    private IMChattingPageOperateion mIMChattingPageOperateion;

    /**
     * Passes the pointcut on to BaseAdvice and adds no setup, so the companion reference starts
     * out null.
     */
    public IMChattingPageUI(Pointcut pc) {
        super(pc);
    }

    @Override
    public void init(Fragment fragment, YWConversation conversation) {

    }

    @Override
    public View getCustomTitleView(Fragment fragment, Context context,
                                   LayoutInflater inflater, YWConversation conversation) {


        return null;
    }

    @Override
    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    @Override
    public void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter chattingPresenter) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment, YWConversation conversation) {

    }

    @Override
    public void onDestroy(Fragment fragment, YWConversation conversation) {

    }

    /**
     * The no-argument variant, kept alongside onDestroy(fragment, conversation). Both do nothing.
     */
    @Override
    public void onDestory() {
    }

    @Override
    public void onResume(Fragment fragment, YWConversation conversation) {

    }

    @Override
    public void onStop(Fragment fragment, YWConversation conversation) {

    }

    @Override
    public String getImageSavePath(Fragment fragment, YWMessage imMessage) {

        return null;
    }

    /**
     * The supplied menuItems list is not returned; the result is null whatever the contact or
     * message.
     */
    @Override
    public List<String> getMenuList(List<String> menuItems, IYWContact contact, YWMessage msg) {

        return null;
    }

    /**
     * Answers false for every menu item and action type, without reading contact or msg.
     */
    @Override
    public boolean onItemClick(IYWContact contact, YWMessage msg, String menuItem, String actionMsgType) {

        return false;
    }


    @Override
    public boolean onBackPressed(Fragment fragment) {

        return false;
    }

    @Override
    public void onActivityResult(Fragment fragment, YWConversation conversation, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onImagePreviewTitleButtonClick(Fragment fragment,
                                                  Drawable drawable, YWMessage ywMessage) {

        return false;
    }

    /**
     * 0 is never a valid Android resource id, and every resource-id getter in this class uses it
     * for every input.
     */
    @Override
    public int getDefaultHeadImageResId() {

        return 0;
    }

    @Override
    public void modifyLeftItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation) {

    }

    @Override
    public void modifyRightItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation) {

    }

    @Override
    public boolean isNeedRoundRectHead() {

        return false;
    }

    @Override
    public int getRoundRectRadius() {

        return 0;
    }

    /**
     * The deprecated no-argument form and the per-conversation overload below both give false, so
     * either route yields the same answer.
     */
    @Override
    @Deprecated
    public boolean needHideChattingReplyBar() {

        return false;
    }
    @Override
    public int getChattingBackgroundResId() {

        return 0;
    }

    @Override
    public int getChattingBackgroundColorId() {
        return 0;
    }

    @Override
    public int getDefaultTribeHeadImageResId() {

        return 0;
    }

    /**
     * fromSelf is ignored, so the sender's and the other party's bubbles get the same 0.
     */
    @Override
    public int getMsgBackgroundResId(YWConversation conversation,
                                     YWMessage msg, boolean fromSelf) {
        return 0;
    }

    @Override
    public int getTBGoodsItemMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean fromSelf) {
        return 0;
    }

    @Override
    public boolean needRoundChattingImage() {
        return false;
    }

    @Override
    public IMChattingPageOperateion getIMChattingOperation() {
        return mIMChattingPageOperateion;
    }

    @Override
    public void setIMChattingOperation(BaseAdvice op) {
        // The cast throws ClassCastException for any other BaseAdvice subtype. A null op passes
        // the cast and clears the reference.
        this.mIMChattingPageOperateion = (IMChattingPageOperateion) op;
    }

    @Override
    public View getCustomReplyBarView(Fragment fragment, YWConversation conversation) {

        return null;
    }

    @Override
    public boolean needHideChattingReplyBar(YWConversation conversation) {

        return false;
    }

    @Override
    public int getCustomChattingReplyBarHeight() {
        return 0;
    }

    @Override
    public int getCustomChattingInputEditTextHeight() {

        return 0;
    }

    @Override
    public boolean needCustomBubbleImageView() {
        return false;
    }

    /**
     * Returns 0 as a float, separate from getRoundRectRadius, which is also 0, and
     * getBubbleRoundRadius, which is 10; nothing here ties the three together.
     */
    @Override
    public float getRoundRadiusDps() {
        return 0;
    }

    /**
     * Hands back the caller's own Bitmap instance rather than a copy; a null input comes back as
     * null.
     */
    @Override
    public Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap) {

        return bitmap;
    }

    @Override
    public Bitmap processBitmapOfRightImageMsg(Bitmap bitmap) {

        return bitmap;
    }

    @Override
    public int getCustomRightTextColorId() {
        return 0;
    }

    @Override
    public int getCustomLeftTextColorId() {
        return 0;
    }

    @Override
    public boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent) {

        return false;
    }

    @Override
    public View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent) {

        return null;
    }

    @Override
    public boolean isEnableFavorGoods() {
        return false;
    }


    @Override
    public int getFaceViewBgResId() {
        return 0;
    }

    @Override
    public int getExpandViewCheckedBgResId() {
        return 0;
    }

    @Override
    public int getExpandViewUnCheckedBgResId() {
        return 0;
    }

    @Override
    public int getDefaultRoomHeadImageResId() {
        return 0;
    }

    @Override
    public int getSendButtonBgId() {
        return 0;
    }

    /**
     * A constant 3 that depends on no argument or state.
     */
    @Override
    public int getGoneViewWhenSendBtnVisible() {
        return 3;
    }

    @Override
    public int getVoiceViewBgResId() {
        return 0;
    }

    @Override
    public int getKeyboardViewBgResId() {
        return 0;
    }
    @Override
    public boolean onlySupportAudio() {
        return false;
    }

    @Override
    public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {

    }

    @Override
    public void onSetAudioContentImage(ImageView view, int status, int amp) {

    }

    /**
     * Returns the same list object it receives, not a copy, so the caller keeps using its default
     * plugins as they are; a null list comes back as null.
     */
    @Override
    public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> defaultInputViewPlugins) {
        return defaultInputViewPlugins;
    }

    /**
     * One of the few boolean hooks here that answers true, and it has no inputs to vary on.
     */
    @Override
    public boolean needAlignReplyBar() {
        return true;
    }

    @Override
    public int getLeftTextMsgBackgroundResId() {
        return 0;
    }

    @Override
    public int getLeftImageMsgBackgroundResId() {
        return 0;
    }

    /**
     * The left and right geo and custom background getters take a conversation but never read it,
     * so every conversation gets 0.
     */
    @Override
    public int getLeftGeoMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    @Override
    public int getLeftCustomMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    @Override
    public int getRightTextMsgBackgroundResId() {
        return 0;
    }

    @Override
    public int getRightImageMsgBackgroundResId() {
        return 0;
    }

    @Override
    public int getRightGeoMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    @Override
    public int getRightCustomMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    /**
     * Both deprecated hide hooks answer false unconditionally.
     */
    @Override
    @Deprecated
    public boolean needHideFaceView() {
        return false;
    }

    @Override
    @Deprecated
    public boolean needHideVoiceView() {
        return false;
    }

    /**
     * onInitStarted and onInitFinished receive the service but store nothing from it.
     */
    @Override
    public void onInitStarted(IMChattingBizService imChattingBizService) {

    }

    @Override
    public void onInitFinished(IMChattingBizService imChattingBizService) {

    }

    /**
     * Unlike the other radius getters, which return 0, this one returns a fixed 10.
     */
    @Override
    public int getBubbleRoundRadius(){
        return 10;
    }

    @Override
    public int getCustomRightLinkTextColorId() {
        return 0;
    }

    @Override
    public int getCustomLeftLinkTextColorId() {
        return 0;
    }

    @Override
    public int getCustomTextColor(YWConversation conversation, boolean fromSelf, int msgType) {
        return 0;
    }

    @Override
    public boolean needShowName(YWConversation conversation, boolean fromSelf) {
        // A name is shown only for messages from others in SHOP or Tribe conversations. Example:
        // fromSelf false with a Tribe conversation gives true; fromSelf false with any other type
        // gives false; fromSelf true gives false without reading conversation, so a null
        // conversation only throws NullPointerException when fromSelf is false.
        return !fromSelf && (conversation.getConversationType() == YWConversationType.SHOP || conversation.getConversationType() == YWConversationType.Tribe);
    }

    @Override
    public boolean needHideSelfHelpMenu(Fragment fragment, YWConversation ywConversation) {
        return false;
    }

    @Override
    public boolean needHideExpandView(Fragment fragment, YWConversation ywConversation) {
        return false;
    }

    /**
     * With custom focus disabled, the two focus-view getters below also return null and
     * startGetGoodsInfo does nothing, so no goods information is fetched.
     */
    @Override
    public boolean enableCustomFocusAdvice() {
        return false;
    }

    @Override
    public View getCustomGoodsFocusView(List<YWMessage> visibleItemMsgList, int position, BaseAdapter chattingListAdapter) {
        return null;
    }

    @Override
    public void startGetGoodsInfo(String goodsUrl, BaseAdapter chattingListAdapter) {

    }

    @Override
    public View getCustomGoodsFoucusView(String goodsUrl, BaseAdapter chattingListAdapter) {
        return null;
    }

    /**
     * Returns null for every conversation, matching needHideSelfHelpMenu answering false.
     */
    @Override
    public View getCustomSelfHelpMenu(Fragment fragment, YWConversation ywConversation) {
        return null;
    }
}
