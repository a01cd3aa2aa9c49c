/*
 * Routes nearly every chat-page hook to one of three ChattingFragmentPointcutManager instances and
 * returns whatever that manager yields. registerAdvice sorts advice by type: UI advice gets its
 * own manager, business-operation advice another, and anything else goes to a default manager that
 * always exists and also stands in for either slot while it is empty. Most hooks pick the UI or
 * operation slot through the two private getters, some always use the default manager, and a few
 * lifecycle hooks notify the default manager first and then the UI one. The device, head and
 * translation hooks read each manager's advice directly, try the preferred slot and then the
 * default, and return false or null when neither advice has the needed type.
 */
package com.alibaba.mobileim.aop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.internal.ChattingFragmentPointcutManager;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomBindChattingOperationAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomBindChattingUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTranslateAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomQianniuChattingUIAdvice;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.List;

import org.json.JSONArray;

/**
 *
 * 聊天页
 *
 */
public abstract class AspectChattingFragment extends IMBaseFragment
		implements Pointcut {
	/**
	 * 默认的advice管理，注册的advice既不是UI相关也不是业务操作相关时使用，同时作为其它两者的后备<br>
	 */
	private final ChattingFragmentPointcutManager pointcutManager = new ChattingFragmentPointcutManager(this);

	/**
	 * 表示UI相关的advice,即通过的{@link com.alibaba.mobileim.aop.custom.IMChattingPageUI}注册的advice<br>
	 */
	private ChattingFragmentPointcutManager uiPointcutManager = null;
	/**
	 * 表示业务操作相关的advice,即通过的{@link com.alibaba.mobileim.aop.custom.IMChattingPageOperateion}注册的advice<br>
	 */
	private ChattingFragmentPointcutManager opPointcutManager = null;
	
	/**
	 * 注册Advice的能力，主要包含：<br>
	 * {@link com.alibaba.mobileim.aop.custom.IMChattingPageUI} <br>
	 * {@link com.alibaba.mobileim.aop.custom.IMChattingPageOperateion} <br>
	 * @param advice 要注册的advice，IMChattingPageUI或IMChattingPageOperateion的具体实现
	 */
	@Override
	public void registerAdvice(Advice advice) {
		// The UI interface is tested first, so an advice that implements both IMChattingPageUI and
		// IMChattingPageOperateion is stored only in the UI slot, and the operation slot keeps
		// whatever it held before.
		if(advice instanceof IMChattingPageUI){
			// A new manager is built on every call and assigned over the field, so registering a
			// second UI advice replaces the earlier manager, and the earlier advice is no longer
			// reached through this class.
			uiPointcutManager = new ChattingFragmentPointcutManager(this);
			uiPointcutManager.registerAdvice(advice);
		}else if (advice instanceof IMChattingPageOperateion){
			// Same replace-on-register rule as the UI slot: each operation advice gets a new
			// manager, and only the latest one is used by getOpPointcutManager.
			opPointcutManager =  new ChattingFragmentPointcutManager(this);
			opPointcutManager.registerAdvice(advice);
		}else{
			// Advice of any other type goes to the default manager created with the fragment.
			// While a typed slot is empty, the getters return this manager, so such advice also
			// answers UI and operation hooks.
			pointcutManager.registerAdvice(advice);
		}
	}
	
	/**
	 * Never returns null, because the default manager is final and built when the fragment is
	 * constructed, so callers dereference the result without checks. Example: with only an
	 * IMChattingPageOperateion registered, getChattingBackgroundResId still reaches the default
	 * manager.
	 */
	private ChattingFragmentPointcutManager getUiPointcutManager(){
		return this.uiPointcutManager==null?this.pointcutManager:this.uiPointcutManager;
	}
	
	/**
	 * Mirror of getUiPointcutManager for the operation slot. The choice is made on every call, so
	 * a hook sees an advice registered after the fragment started.
	 */
	private ChattingFragmentPointcutManager getOpPointcutManager(){
		return this.opPointcutManager==null?this.pointcutManager:this.opPointcutManager;
	}

	
	/**
	 * 消息中的url被点击时回调<br>
	 * 
	 * @param msg
	 * @param url
	 * @param conversation
	 * @return boolean
	 */
	public boolean onUrlClick(YWMessage msg, String url,
			YWConversation conversation) {
		// Link, upgrade, phone-number and e-mail clicks all go to the operation slot, and the
		// manager's boolean is passed back unchanged to the caller that decides whether to
		// continue.
		return getOpPointcutManager().onUrlClick(msg, url, conversation);
	}


	/**
	 * 消息中的升级链接被点击时回调
	 * 
	 * @param msg
	 * @param url
	 * @param conversation
	 * @return boolean
	 */
	public boolean onUpgradeClick(Fragment fragment,YWMessage msg, String url,
			YWConversation conversation) {
		return getOpPointcutManager().onUpgradeClick(fragment, msg, url, conversation);
	}

	/**
	 * 消息中的电话号码被点击时回调
	 * 
	 * @param activity
	 * @param number
	 * @param anchor
	 * @param longClick
	 *            false表示单击,true表示长按
	 */
	public boolean onNumberClick(Activity activity,String number, View anchor, boolean longClick){
		// The longClick flag is forwarded as-is, so one advice method handles both the tap and the
		// long-press cases.
		return getOpPointcutManager().onNumberClick(activity, number, anchor, longClick);
	}

	/**
	 * 消息中的电子邮件地址被点击时回调
	 * 
	 * @param activity
	 * @param email
	 * @param anchor
	 */
	public boolean onEmailClick(Activity activity,String email, View anchor){
		return getOpPointcutManager().onEmailClick(activity, email, anchor);
	}
	
	/**
	 * 通过覆写此方法实现自定义聊天页面标题栏部分。
	 * @param conversation
	 * @return
	 */
	public View getCustomTitleView(YWConversation conversation){
		// Title customisation is a UI hook, so an IMChattingPageUI advice overrides the default
		// manager here.
		return getUiPointcutManager().getCustomTitleView(conversation);
	}

	/**
	 * 判断是否需要隐藏title
	 *
	 * @return
	 */
	public boolean needHideTitleView(Fragment fragment,YWConversation conversation){
		// Read from the same UI slot as getCustomTitleView, so the hide decision and the custom
		// title come from one advice at a given moment.
		return getUiPointcutManager().needHideTitleView(fragment,conversation);
	}

	/**
	 * 
	 * 通过覆写此方法实现自定义带操作菜单的聊天页面标题栏。<br>
	 * 
	 * @param conversation
	 * @return
	 */
	public View getCustomAdvancedTitleView(YWConversation conversation, Intent fragmentArgument) {
		// Unlike the plain title view, this always asks the default manager, so an advice
		// registered through IMChattingPageUI is not consulted for the advanced title.
		return pointcutManager.getCustomAdvancedTitleView(conversation,fragmentArgument);
	}
	
	/**
	 * 通过覆写此方法实现自定义聊天页面自助选项菜单部分。
	 * @param conversation
	 * @return
	 */
	public View getCustomSelfHelpMenu(Fragment fragment,YWConversation conversation){
		// Self-help menu view comes from the UI slot, alongside needHideSelfHelpMenu further down.
		return getUiPointcutManager().getCustomSelfHelpMenu(fragment,conversation);
	}

	/**
	 * 通过覆写此方法实现自定义聊天页面replybar。
	 * @param conversation
	 * @param replyBarOrigin 原有的ReplyBar实体列表
	 * @return 自定义的ReplyBar实体列表
	 * @see ReplyBarItem
	 */
	public List<ReplyBarItem> getReplyBarItems(YWConversation conversation, List<ReplyBarItem> replyBarOrigin) {
		// This overload maps to getCustomReplyBarItemList and hands over the SDK's original item
		// list, so the advice can filter or extend it rather than build one from scratch.
		return getOpPointcutManager().getCustomReplyBarItemList(conversation, replyBarOrigin);
	}
	
	public List<ReplyBarItem> getReplyBarItems(YWConversation conversation) {
		// The overload without the original list maps to a different manager method,
		// getReplyBarItems, so an advice may answer one form and not the other.
		return getOpPointcutManager().getReplyBarItems(conversation);
	}
	
	/**
	 * 返回是否显示缺省replyBar item
	 * @param conversation
	 * @return true 显示缺省item，false不显示
	 */
	public boolean showDefaultBarItems(YWConversation conversation) {
		// Together with the two getReplyBarItems overloads this decides the reply bar contents,
		// and all three read the operation slot.
		return getOpPointcutManager().showDefaultBarItems(conversation);
	}

	
	/**
	 * replybar中自定义项被点击回调
	 * @param replyBarItem
	 * @param conversation
	 */
	public void onReplyBarItemClick(ReplyBarItem replyBarItem, YWConversation conversation) {
		// Click on a custom reply-bar item goes to the same operation slot that supplied the
		// items.
		getOpPointcutManager().onReplyBarItemClick(replyBarItem, conversation);
	}
	
	/**
	 * 自定义拍照按钮
	 * @return
	 */
	public ReplyBarItem getCustomPhotoReplyBarItem() {
		// Photo and album buttons are operation hooks; what a null result means is up to the
		// caller.
		return getOpPointcutManager().getCustomPhotoReplyBarItem();
	}
	
	/**
	 * 自定义相册按钮
	 * @return
	 */
	public ReplyBarItem getCustomAlbumReplyBarItem() {
		return getOpPointcutManager().getCustomAlbumReplyBarItem();
	}
	
	/**
	 * 当用户在消息中点击超链接时打开h5页面，
	 * 其中url表示超链接对应的h5 url，isInvisibleTitleBar表示是否需要沉浸式的h5页面<br>
	 * 
	 * @param url :url点击要打开的URL
	 * @param isInvisibleTitleBar
	 */
	public void openH5Page(String url,boolean isInvisibleTitleBar) {
		// Opening the page is left entirely to the operation slot, and nothing is returned, so the
		// caller cannot tell whether a page was shown.
		getOpPointcutManager().openH5Page(url,isInvisibleTitleBar);
	}

	/**
	 *  透传数据的消息内容被点击时回调，对应的消息为包含透传数据的模板消息。<br>
	 * 
	 * @param fragment 会话页Fragment
	 * @param url 点击要打开的URL
	 * @param fromMe 是否是自己发的消息
	 * @param anchor 被点击的view
	 * @param callback 回调
	 * @return true:应用层处理点击事件；false：按照SDK默认方式继续处理。
	 */
	public boolean clickTemplateContent(Fragment fragment, String url, boolean fromMe, View anchor, IWxCallback callback) {
		// The callback is forwarded untouched; the boolean result decides whether the SDK goes on
		// with its own handling of the template click.
		return getOpPointcutManager().clickTemplateContent(fragment, url, fromMe, anchor, callback);

	}

	/**
	 * 聊天页是否需要登陆
	 * @param view
	 * @return true:当前push的页面需要登陆，
	 * 			false:当前push的页面不需要登陆
	 */
	public boolean needLogin(WebView view){
		// Always asks the default manager; neither typed slot is consulted for the login question.
		return pointcutManager.needLogin(view);
	}
		
	/**
	 * 返回自定义的消息气泡背景资源<br>
	 * 
	 * @param conversation
	 * @param msg 
	 * @param fromSelf msg是左侧，还是右侧
	 * @return 背景文件的id，-1表示使用默认资源
	 */
	public int getMsgBackgroundResId(YWConversation conversation, YWMessage msg,
                                     boolean fromSelf) {
		// The resource id is passed through without mapping, so the -1 sentinel for the default
		// bubble reaches the caller as the manager returned it.
		return getUiPointcutManager().getMsgBackgroundResId(conversation, msg, fromSelf);
	}
	
	/**
	 * 返回商品卡片样式的消息背景<br>
	 * @param conversation 
	 * @param msg
	 * @param fromSelf msg是左侧，还是右侧
	 * @return 商品卡片背景文件的id，-1表示使用默认背景资源
	 */
	public int getTBGoodsItemMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean fromSelf){
		// Goods-card background shares the UI slot and the -1 convention with
		// getMsgBackgroundResId.
		return getUiPointcutManager().getTBGoodsItemMsgBackgroundResId(conversation, msg, fromSelf);
	}
	
	/**
	 * 返回左边文本消息的背景<br>
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getLeftTextMsgBackgroundResId() {
		// The left and right text, image, geo and custom background getters all read the UI slot;
		// only the geo and custom variants receive the conversation, so text and image backgrounds
		// cannot vary per conversation.
		return getUiPointcutManager().getLeftTextMsgBackgroundResId();
	}

	

	/**
	 * 返回左边图像消息的背景
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getLeftImageMsgBackgroundResId() {
		return getUiPointcutManager().getLeftImageMsgBackgroundResId();
	}

	/**
	 * 返回左边Geo消息的背景
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getLeftGeoMsgBackgroundResId(YWConversation conversation) {
		// Conversation is forwarded so the geo bubble can differ between conversations.
		return getUiPointcutManager().getLeftGeoMsgBackgroundResId(conversation);
	}
	
	/**
	 * 返回左边自定义消息的背景
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getLeftCustomMsgBackgroundResId(YWConversation conversation) {
		return getUiPointcutManager().getLeftCustomMsgBackgroundResId(conversation);
	}

	/**
	 * 返回右边文本消息的背景
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getRightTextMsgBackgroundResId() {
		// Right-side counterpart of getLeftTextMsgBackgroundResId, with the same -1 default
		// convention.
		return getUiPointcutManager().getRightTextMsgBackgroundResId();
	}

	/**
	 * 返回右边图像消息的背景
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getRightImageMsgBackgroundResId() {
		return getUiPointcutManager().getRightImageMsgBackgroundResId();
	}

	/**
	 * 返回右边Geo消息的背景
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getRightGeoMsgBackgroundResId(YWConversation conversation) {
		return getUiPointcutManager().getRightGeoMsgBackgroundResId(conversation);
	}

	/**
	 * 返回右边自定义消息的背景
	 * 
	 * @return 图片id，-1表示使用默认背景资源
	 */
	public int getRightCustomMsgBackgroundResId(YWConversation conversation) {
		// Last of the eight side-specific background getters, all answered by the same UI slot.
		return getUiPointcutManager().getRightCustomMsgBackgroundResId(conversation);
	}
	
	/**
	 * 决定聊天图片是否设置为圆角
	 */
	public boolean needRoundChattingImage() {
		// Pairs with getRoundRadiusDps. Both read the UI slot, so they agree as long as no UI
		// advice is registered between the two calls.
		return getUiPointcutManager().needRoundChattingImage();
	}
	
	/**
	 * 如果{@link #needRoundChattingImage()} 返回true，调用此函数获取圆角半径
	 * @return 圆角半径
	 */
	public float getRoundRadiusDps() {
		// Radius in dp as a float; only meaningful when needRoundChattingImage returned true.
		return getUiPointcutManager().getRoundRadiusDps();
	}
	

	/**
	 * 通过覆写此方法实现自定义聊天内的消息。
	 * @param msg
	 * @return
	 */
	public View getCustomMessageView(Fragment fragment,YWMessage msg) {
		// Custom message views, clicks and long clicks all go to the operation slot, so one advice
		// supplies the view and handles its events.
		return getOpPointcutManager().getCustomMessageView(fragment, msg);
	}

	/**
	 * 自定义消息被点击后回调<br>
	 * @param msg
	 */
	public void onCustomMessageClick(Fragment fragment,YWMessage msg) {
		getOpPointcutManager().onCustomMessageClick(fragment, msg);
	}
	

	/**
	 * 自定义消息被长按后回调<br>
	 * @param msg
	 */
	public void onCustomMessageLongClick(Fragment fragment,YWMessage msg) {
		// Forwards to the manager method spelled onCustomMesageLongClick.
		getOpPointcutManager().onCustomMesageLongClick(fragment, msg);
	}
	
	/**
	 * 自定义地理位置消息的view
	 * @param msg
	 * @return
	 */
	public View getCustomGeoMessageView(Fragment fragment,YWMessage msg) {
		// Geo message view and its click and long-click handlers form a group on the operation
		// slot, like the custom message group above.
		return getOpPointcutManager().getCustomGeoMessageView(fragment, msg);
	}
	/**
	 * 地理位置消息被点击后回调
	 * @param msg
	 */
	public void onGeoMessageClick(Fragment fragment,YWMessage msg) {
		getOpPointcutManager().onGeoMessageClick(fragment, msg);
	}

	/**
	 * 地理位置消息被长按后回调
	 * @param msg
	 */
	public void onGeoMessageLongClick(Fragment fragment,YWMessage msg) {
		getOpPointcutManager().onGeoMessageLongClick(fragment, msg);
	}

	/**
	 * 
	 * 在输入框区域添加自定义按钮，可用于触发一些自定义的操作。<br>
	 * 
	 * @return 按钮图标资源id
	 */
	public int getFastReplyResId(YWConversation conversation){
		// Fast-reply, record button, send button and touch hooks always use the default manager
		// and bypass both typed slots.
		return pointcutManager.getFastReplyResId(conversation);
	}

	/**
	 * 
	 * true:表示开发者已处理扩展
	 * false:使用默认的扩展功能
	 * 
	 */
	public boolean onFastReplyClick(Fragment fragment,YWConversation conversation){
		// Returning true tells the caller the fast-reply action is handled and the built-in
		// extension should not run.
		return pointcutManager.onFastReplyClick(fragment,conversation);
	}

	/**
	 * 在下拉面板区域添加自定义按钮<br>
	 * @return 按钮图标图片id
	 */
	public int getRecordResId(YWConversation conversation){
		// Record-panel icon comes from the default manager, and so does the matching click hook
		// below.
		return pointcutManager.getRecordResId(conversation);
	}

	/**
	 * 对添加到下拉面板区域的自定义按钮点击事件进行回调
	 * @param conversation
	 * @return true:表示开发者已处理扩展
	 *         false:使用默认的扩展功能
	 */
	public boolean onRecordItemClick(Fragment fragment,YWConversation conversation){
		// true means the record item click is handled and the built-in extension is skipped.
		return pointcutManager.onRecordItemClick(fragment, conversation);
	}


	/**
	 * 点击发送按钮时回调
	 * @param content 输入框中要发送的文字内容
	 * @return true:表示开发者已处理扩展；false:使用默认的发送方式
	 */
	public boolean onSendButtonClick(Fragment fragment,YWConversation conversation,String content){
		// The text to send is passed unchanged; true stops the default send path.
		return pointcutManager.onSendButtonClick(fragment,conversation,content);
	}

	/**
	 * 聊天页面的触摸事件回调
	 * @param fragment
	 * @param event
	 * @return 是否消费了此事件，true为消费了此事件
	 */
	public boolean onChattingTouchEvent(Fragment fragment,YWConversation conversation, MotionEvent event){
		// The boolean says whether the touch event was consumed, so the fragment can stop
		// dispatching it.
		return pointcutManager.onChattingTouchEvent(fragment,conversation, event);
	}
	
	/** 聊天消息点击事件，return true表示自己已经处理点击事件*/
	public boolean onMessageClick(Fragment fragment,YWMessage msg) {
		// Message click and long click go to the operation slot; true means the advice handled the
		// event.
		return getOpPointcutManager().onMessageClick(fragment, msg);
	}
	/**聊天消息长点击事件，return true表示自己已经处理长点击事件*/
	public boolean onMessageLongClick(Fragment fragment,YWMessage msg) {
		return getOpPointcutManager().onMessageLongClick(fragment, msg);
	}
	/**在聊天页面内消息长按后，自定义弹出的菜单项目
	 * @param msg 当前长按的消息
	 * @param itemList 当前长按后展示出来的菜单项目
	 */
	public void onMessageLongClickForShowMenu(Fragment fragment,YWMessage msg, List<String> itemList){
		// itemList is passed in as given, so the advice adjusts the long-press menu by changing
		// that list; nothing is returned.
		getOpPointcutManager().onMessageLongClickForShowMenu(fragment, msg, itemList);
	}
	
	/**
	 * 聊天消息菜单点击事件，用户对列表菜单选项进行点击
	 * @return return true表示已经处理点击事件
	 */
	public boolean onMessageMenuClick(Fragment fragment,YWMessage msg,String title) {
		// Menu title is the string chosen from the list built above, which identifies which entry
		// was tapped.
		return getOpPointcutManager().onMessageMenuClick(fragment, msg, title);
	}
	
	/**
	 * 异步加载。可以在此处处理一些加载数据的任务。
	 */
	public void loadAsyncTask(){
		// Runs only on the default manager; typed slots get no async-load call here.
		pointcutManager.loadAsyncTask();
	}

	/**
	 * 发送消息前回调，传入的ywMessage为即将要发送的消息
	 * @param conversation
	 * @param ywMessage
	 */
	public void beforeSendMessage(YWConversation conversation,
			YWMessage ywMessage) {
		// Pre-send and post-send hooks use the default manager only; an advice in the operation
		// slot does not see them through these methods.
		pointcutManager.beforeSendMessage(conversation, ywMessage);
	}
	
	/**
	 * 发送消息后回调
	 * @param conversation
	 * @param ywMessage
	 */
	public void afterSendMessage(YWConversation conversation,
			YWMessage ywMessage) {
		// Receives the same message object that beforeSendMessage was given for this send.
		pointcutManager.afterSendMessage(conversation, ywMessage);
		
	}
	
	/**
	 * 初始化Fragment时回调
	 */
	public void initFragment(Fragment fragment, 
			YWConversation conversation) {
		// Default manager is initialised first, then the UI manager; the operation slot gets no
		// init call from this method.
		pointcutManager.onFragmentInit(fragment, conversation);
		// The field is read directly instead of through the getter, which would return the default
		// manager and initialise it a second time; the null check also avoids a
		// NullPointerException when no UI advice is registered.
		if (uiPointcutManager != null) {
			uiPointcutManager.onFragmentInit(fragment, conversation);
		}	
    
	}
	
	/**
	 * false表示自己不处理back事件, true表示已经处理
	 */
	public boolean onBackPressed(Fragment fragment) {
		// Back handling comes from the UI slot; false lets the fragment carry out its normal back
		// behaviour.
		return getUiPointcutManager().onBackPressed(fragment);
	}

	/**
	 * 聊天页背景资源id
	 */
	public int getChattingBackgroundResId() {
		// Background drawable and background colour ids come from the same UI slot.
		return getUiPointcutManager().getChattingBackgroundResId();
	}

	/**
	 * 聊天页背景色ID
	 */
	public int getChattingBackgroundColorId() {
		return getUiPointcutManager().getChattingBackgroundColorId();
	}

	/**
	 * 聊天页销毁之前的回调
	 */
	public void onFragmentDestory() {
		// Teardown here reaches only the default manager, while onDestroy_ below reaches the UI
		// slot, so the two hooks notify different managers.
		pointcutManager.onFragmentDestory();
	}

	/**
	 * 获取自定义底部layout <br> 
	 *  
	 * @return 自定义底部layout的id
	 */
	public int getCustomBottomLayoutId(Fragment fragment, YWConversation conversation, Intent intent) {
		// Custom bottom layout id and its inflation callback both use the default manager, so the
		// manager that chose the layout also receives the inflated view.
		return pointcutManager.getCustomBottomLayoutId(fragment, conversation, intent);
	}
	
	/**
	 * 当inflate自定义底部layout的回调
	 */
	public void onCustomBottomLayoutInflated(Fragment fragment, YWConversation
			conversation, View customView) {
		pointcutManager.onCustomBottomLayoutInflated(fragment, conversation, customView);
	}
	
	/**
	 * onStart回调
	 */
	public void onStart(Fragment fragment, Intent intent,
			ChattingDetailPresenter presenter) {
		// Same order as initFragment: the default manager first, then the UI manager if one was
		// registered; the operation slot is skipped.
		pointcutManager.onStart(fragment, intent, presenter);
		if (uiPointcutManager != null) {
			uiPointcutManager.onStart(fragment, intent, presenter);
		}
	}
	
	/**
	 * 初始化结束
	 */
	public void onInitFinished(IMChattingBizService service) {
		pointcutManager.onInitFinished(service);
		// getUiPointcutManager never returns null, so the first test always passes; the second
		// stops the default manager from getting the same notification twice when no UI advice
		// exists.
		if (getUiPointcutManager() != null && getUiPointcutManager() != pointcutManager) {
			getUiPointcutManager().onInitFinished(service);				
		}		
	}
	/**
	 * 初始化开始
	 */
	public void onInitStarted(IMChattingBizService service) {
		// Init-start mirrors init-finish: the default manager is always notified, and the UI
		// manager only when it is a separate instance.
		pointcutManager.onInitStarted(service);
		if (getUiPointcutManager() != null && getUiPointcutManager() != pointcutManager) {
			getUiPointcutManager().onInitStarted(service);				
		}		
	}
	
	/**
	 * 定制自定义聊天页面
	 * @param fragment
	 * @param intent
     * @return null表示不使用自定义页面
	 */
	public View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent) {
		// null from the UI slot means the SDK's own chat layout is used.
		return getUiPointcutManager().getChattingFragmentCustomViewAdvice(fragment, intent);
	}
	
	public boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent) {
		// Read from the same slot as getChattingFragmentCustomViewAdvice, so the flag and the view
		// come from one advice.
		return getUiPointcutManager().isUseChattingCustomViewAdvice(fragment, intent);
	}

	/**
	 * 如果消息中的link是商品链接，通过此方法获取商品信息。<br>
	 * @param fragment
	 * @param msg
	 * @param conversation
	 * @return null表示不是商品链接
	 */
	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage msg, String url, YWConversation conversation){
		// null from the operation slot means the URL is not treated as a goods link.
		return getOpPointcutManager().getGoodsInfoFromUrl(fragment, msg, url, conversation);
	}
	
	/**
	 * 聊天页内消息为链接时回调。<br>
	 * @param msg
	 * @param url
	 * @param conversation
	 * @return 开发者返回null，表示不处理，使用默认的逻辑<br>
	 */
	public View getCustomUrlView(Fragment fragment, YWMessage msg,
			String url, YWConversation conversation) {
		// A null view keeps the SDK's default rendering of the link message.
		return getOpPointcutManager().getCustomUrlView(fragment, msg, url, conversation);
	}


	
	
	/**
	 * 自定义消息布局中不显示头像的情况。<br>
	 * 
	 * @param fragment 聊天页面Fragment
	 * @param msg 消息内容。
	 * @param conversation 
	 * @return 返回需要显示在聊天内容部分的自定义View<br>
	 */
	public View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage msg,
			YWConversation conversation) {
		// Head-less custom layout is an operation hook, alongside getCustomMessageView.
		return getOpPointcutManager().getCustomMessageViewWithoutHead(fragment, msg, conversation);	
	}
	

	public boolean useInCallMode(Fragment fragment, YWMessage msg) {
		// Operation slot decides whether the message uses in-call mode.
		return getOpPointcutManager().useInCallMode(fragment, msg);

	}

	public boolean onImagePreviewTitleButtonClick(Fragment fragment,
			Drawable drawable, YWMessage msg) {
		// Image preview title button goes to the UI slot, unlike message clicks, which go to the
		// operation slot.
		return getUiPointcutManager().onImagePreviewTitleButtonClick(fragment, drawable, msg);
	}
	
	/**
	 * 返回需要弹出的菜单列表<br>
	 * 
	 * @param menuItems SDK默认的菜单内容
	 * 
	 * @return 返回开发者需要弹出的菜单列表
	 */
	public List<String> getMenuList(List<String> menuItems, IYWContact YWContact, YWMessage msg){
		// The SDK's default items are handed in and the manager's returned list is passed back as
		// the menu to show.
		return getUiPointcutManager().getMenuList(menuItems, YWContact, msg);
	}
	
	/**
	 * 菜单条目被点击时回调
	 * @param IYWContact 当前消息的发送方
	 * @param msg
	 * @param menuTitle: 当前被点击的条目
	 * @return
	 */
	public boolean onItemClick(IYWContact IYWContact, YWMessage msg, String imagePath, String menuTitle){
		// imagePath is forwarded with the contact and message so the advice can act on the image
		// behind the tapped entry.
		return getUiPointcutManager().onItemClick(IYWContact, msg, imagePath, menuTitle);
	}
	
	/**
	 * 配置聊天时系统提示的布局<br>
	 *  
	 * @param fragment 
	 * @param adapter
	 * @param msg 消息体
	 * @param conversation 当前会话
	 * @param chattingTipsTime 时间展示view
	 */
	public void configureChattingSystemTipsLayout(Fragment fragment, BaseAdapter adapter, YWMessage msg,
			YWConversation conversation, View chattingTipsTime) {
		// System-tip layout always uses the default manager, with the adapter passed along for the
		// advice to use.
		pointcutManager.configureChattingSystemTipsLayout(fragment, adapter, msg, conversation, chattingTipsTime);
	}
	
    /**
     * 点击“购买”按钮时回调<br>
     * 若开发者消费了此事件，则此方法return true，并自行处理
     * @param fragment
     * @param itemId
     * @param conversation
     * @return false表示使用默认交易流程
     */
	public boolean onBuyGoodsClick(Fragment fragment, String itemId, YWConversation conversation) {
		// The default manager is asked first and the operation slot only if it returns false. With
		// no operation advice, getOpPointcutManager returns the default manager, so it is asked
		// twice. Example: default returns false, operation slot empty: the default manager is
		// queried again and that second answer is returned.
		return pointcutManager.onBuyGoodsClick(fragment, itemId, conversation)?true:getOpPointcutManager().onBuyGoodsClick(fragment, itemId, conversation);
	}
	
	/**
	 * 在打开聊天窗口时调用，传入预定义内容
	 * @param conversation
	 * @return return null表示不传入预定义内容
	 */
	public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation){
		// Four preset-message hooks all use the operation slot; they differ in returning text, one
		// message or a list, and in the extra flags they forward.
		return getOpPointcutManager().messageToSendWhenOpenChatting(fragment, conversation);
	}

	/**
     * 在打开聊天窗口时调用，传入预定义消息
     * @param fragment
     * @param conversation
     * @return null表示不传入预定义消息
     */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
		return getOpPointcutManager().ywMessageToSendWhenOpenChatting(fragment, conversation);
	}

	/**
	 * 传入预定义消息内容
	 * @param fragment
	 * @param conversation
	 * @param isClearInBackground
	 * @return null，表示不传入预定义消息内容
	 */
	public List<YWMessage> messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isClearInBackground, long preferStartTime){
		// Besides isClearInBackground, this overload also forwards preferStartTime and returns a
		// list, so several preset messages can be supplied.
		return getOpPointcutManager().messageToSendWhenOpenChatting(fragment, conversation, isClearInBackground, preferStartTime);
	}
	
	/**
     * 在打开聊天窗口时调用，传入预定义消息
     * @param fragment
     * @param conversation
     * @param isClearInBackground
     * @return null表示不传入预定义消息
     */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isClearInBackground) {
		// Single-message form with the background-clear flag.
		return getOpPointcutManager().ywMessageToSendWhenOpenChatting(fragment, conversation, isClearInBackground);
	}

	/**
	 * 向黑名单联系人发送消息时的提示<br>
	 * @param conversation 当前会话
	 * @return 返回提示
	 */
	public String getTipsForSendingMsgToBlackContact(Fragment fragment,YWConversation conversation){
		// Blacklist warning text comes from the operation slot.
		return getOpPointcutManager().getTipsForSendingMsgToBlackContact(fragment,conversation);
	}





	/**
	 * 获取自定义的时间格式，自定义聊天页中的时间展示格式<br>
	 * @param conversation
	 * @param time
	 * @param defaultTime
	 * @return null表示使用默认展示时间格式
	 */
	public String getCustomTimeString(Fragment fragment, YWConversation conversation, long time, String defaultTime) {
		// The SDK's default formatted string is passed along, so the advice can return it, change
		// it, or return null to keep the default.
		return getOpPointcutManager().getCustomTimeString(fragment, conversation, time, defaultTime);
	}



	
	/**
	 * 获取系统消息的展示内容<br>
	 * @param conversation
	 * @param msgBody
	 * @return 展示的系统消息内容
	 */
	public String getSystemMessageContent(Fragment fragment, YWConversation conversation, String msgBody) {
		// Raw system message body is forwarded; the display string comes back from the operation
		// slot.
		return getOpPointcutManager().getSystemMessageContent(fragment,conversation, msgBody);
	}



	/**
	 * 离线时发送消息的回调
	 * @param conversation
	 * @param msg
	 * @return boolean
	 */
	public boolean onSendMessageOffline(Fragment fragment, YWConversation conversation, YWMessage msg) {
		// Operation slot decides what happens when a message is sent while offline.
		return getOpPointcutManager().onSendMessageOffline(fragment, conversation, msg);
	}

	/**
	 * 返回保存图片的路径
	 * @param msg 需要保存的消息体
	 * @return
	 */
	public String getImageSavePath(Fragment fragment, YWMessage msg){
		// Image save path is a UI hook, unlike most message-level hooks.
		return getUiPointcutManager().getImageSavePath(fragment, msg);
	}

	/**
	 * 左侧消息节点被加载之后的回调
	 * @param ywMessage 当前消息
	 * @param containerItemParent 消息节点布局
	 * @param conversation 当前会话
	 */
	public void modifyLeftItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout containerItemParent, Fragment fragment, YWConversation conversation){
		// Left and right item-parent hooks run after values are set, so changes to the
		// RelativeLayout apply on top of what the SDK has already bound.
		getUiPointcutManager().modifyLeftItemParentViewAfterSetValue(ywMessage, containerItemParent, fragment, conversation);
	}
	/**
	 * 右侧消息节点被加载之后的回调
	 * @param ywMessage 当前消息
	 * @param containerItemParent 消息节点布局
	 * @param conversation 当前会话
	 */
	public void modifyRightItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout containerItemParent, Fragment fragment, YWConversation conversation){
		getUiPointcutManager().modifyRightItemParentViewAfterSetValue(ywMessage, containerItemParent, fragment, conversation);
	}
	

    /**
     * 设置聊天页replybar的可见性
     */
	public void setChattingReplyBarVisibility(int visibility) {
		// Visibility changes go only to the default manager.
		pointcutManager.setChattingReplyBarVisibility(visibility);
	}
	
	/**
	 * 返回自定义view类型的数量
	 * @return
     */
	public int getCustomViewTypeCount(){
		// View type count and per-message view type are read from the same operation slot, so both
		// come from one advice at any moment.
		return getOpPointcutManager().getCustomViewTypeCount();
	}


	/**
	 * 返回自定消息显示在左边还是右边
	 */
	public int getMessageShowAtLeftOrRight(Fragment fragment, YWMessage YWMessage, YWConversation conversation, String contactId) {
		// Side choice is returned as an int, with the contact id forwarded for the comparison.
		return getOpPointcutManager().getMessageShowAtLeftOrRight(fragment, YWMessage,conversation, contactId);
	}

	/**
	 * 返回消息对应的自定义view的类型
	 * @return
     */
	public int getCustomViewType(YWMessage YWMessage){
		// Per-message custom view type, read from the same slot as getCustomViewTypeCount.
		return getOpPointcutManager().getCustomViewType(YWMessage);
	}

	/**
	 * @param channelType 自定义view的类型
	 * @return true:不显示聊天记录头像
	 */
	public boolean needHideHead(int channelType) {
		// channelType is the custom view type, and the head and name visibility flags are keyed on
		// it.
		return getOpPointcutManager().needHideHead(channelType);
	}

	public boolean needHideName(int channelType) {
		// Name visibility uses the same operation slot and key as needHideHead.
		return getOpPointcutManager().needHideName(channelType);
	}

	public View getCustomView(Fragment fragment, YWMessage YWMessage, View convertView, int customViewType,
                              YWContactHeadLoadHelper contactHeadLoadHelper) {
		// convertView and the head-load helper are handed over, so the advice can reuse a recycled
		// view and load the avatar itself.
		return getOpPointcutManager().getCustomView(fragment, YWMessage, convertView, customViewType, contactHeadLoadHelper);
	}

    /**
     * 聊天页销毁回调
     */
	public  void onDestroy_(Fragment fragment, YWConversation conversation){
		// Destroy, stop, activity-created, resume and activity-result hooks with a trailing
		// underscore go only to the UI slot.
		getUiPointcutManager().onDestroy(fragment, conversation);
	}

	/**
     * stop
	 */
	public void onStop_(Fragment fragment, YWConversation conversation){
		getUiPointcutManager().onStop(fragment, conversation);
	}

	/**
	 * 初始化聊天页下方的replybar
	 */
	public void initChattingReplyBar(Fragment fragment, View replybar, YWConversation conversation) {
		// Reply-bar setup and the menu-button show and hide calls go to the default manager.
		pointcutManager.initChattingReplyBar(fragment, replybar, conversation);
	}

    /**
     * activity被创建
	 */
	public void onActivityCreated_(Bundle savedInstanceState, Fragment fragment,YWConversation conversation){
		// savedInstanceState is forwarded so the UI advice can restore its own state.
		getUiPointcutManager().onActivityCreated(savedInstanceState, fragment, conversation);
	}

    /**
     * activity被恢复
	 */
	public void onResume_(Fragment fragment, YWConversation conversation) {
		// Resume reaches only the UI slot, or the default manager when none is registered.
		getUiPointcutManager().onResume(fragment,conversation);
	}


	/**
	 * 隐藏聊天页下方replybar的菜单按钮
	 */
	public void hideReplyBarShowMenuButton() {
		// Hide and show are separate calls on the default manager, so whoever hides the button
		// must call showReplyBarShowMenuButton to bring it back.
		pointcutManager.hideChattingReplyBarShowMenuButton();
	}

	/**
	 * 显示聊天页下方replybar的菜单按钮
	 */
	public void showReplyBarShowMenuButton() {
		pointcutManager.showChattingReplyBarShowMenuButton();
	}



	/**
	 * onActivityResult回调
	 */
	public void onActivityResult_(Fragment fragment, YWConversation conversation, int requestCode, int resultCode, Intent data){
		// This version goes to the UI slot; onActivityResult further down, with a message list,
		// goes to the operation slot.
		getUiPointcutManager().onActivityResult(fragment, conversation, requestCode, resultCode, data);
	}
	/**
	 *是否隐藏chattingreplybar
	 */
	public boolean needHideChattingReplyBar() {
		// The reply bar, face view, expand view and voice view visibility flags all come from the
		// UI slot.
		return getUiPointcutManager().needHideChattingReplyBar();
	}

	/**
	 * 是否隐藏faceview
	 */
	public boolean needHideFaceView() {
		return getUiPointcutManager().needHideFaceView();
	}

	/**
	 * 是否隐藏expandview
	 */
	public boolean needHideExpandView(Fragment fragment,YWConversation conversation) {
		// Expand view is the only one of these visibility flags that also gets the fragment and
		// conversation.
		return getUiPointcutManager().needHideExpandView(fragment,conversation);
	}

	/**
	 * 是否隐藏语音view
	 */
	public boolean needHideVoiceView() {
		return getUiPointcutManager().needHideVoiceView();
	}

	/**
	 * 指定会话是否隐藏chattingreplybar
	 */
	public boolean needHideChattingReplyBar(YWConversation conversation) {
		// Per-conversation overload of needHideChattingReplyBar; it maps to a different manager
		// method, so an advice can answer one and not the other.
		return getUiPointcutManager().needHideChattingReplyBar(conversation);
	}

	/**
	 * 自定义replybar view
	 */
	public View getCustomReplyBarView(Fragment fragment, YWConversation conversation) {
		// Custom reply bar view, bar height and input height all come from the UI slot.
		return getUiPointcutManager().getCustomReplyBarView(fragment, conversation);
	}

	/**
	 * 自定义 chattingreplybar 高度
	 */
	public int getCustomChattingReplyBarHeight() {
		return getUiPointcutManager().getCustomChattingReplyBarHeight();
	}

	/**
	 * 自定义 inputedittext 输入框高度
	 */
	public int getCustomChattingInputEditTextHeight() {
		return getUiPointcutManager().getCustomChattingInputEditTextHeight();
	}

	/**
	 * 发送按钮可见时需要隐藏的view
	 */
	public int getGoneViewWhenSendBtnVisible() {
		// Returns an int id telling the caller which view to set to gone when the send button
		// appears.
		return getUiPointcutManager().getGoneViewWhenSendBtnVisible();
	}

	/**
	 * The four text colour getters, right and left for plain and link text, all read the UI slot.
	 */
	public int getCustomRightTextColorId() {
		return getUiPointcutManager().getCustomRightTextColorId();
	}

	public int getCustomLeftTextColorId() {
		return getUiPointcutManager().getCustomLeftTextColorId();
	}

	public int getCustomRightLinkTextColorId() {
		return getUiPointcutManager().getCustomRightLinkTextColorId();
	}

	public int getCustomLeftLinkTextColorId() {
		return getUiPointcutManager().getCustomLeftLinkTextColorId();
	}

	/** 自定义聊天内容文字颜色<br>
	 * @param conversation 当前会话
	 * @param isMine 是否是自己发的消息
	 * @param backgroundResId 气泡背景id
	 * @return 文字颜色
	 */
	public int getCustomTextColor(YWConversation conversation, boolean isMine, int backgroundResId) {
		// The bubble background id is passed in, so the text colour can be picked to match the
		// bubble.
		return getUiPointcutManager().getCustomTextColor(conversation, isMine, backgroundResId);
	}

	public boolean enableDoubleClickEnlargeMessageText(Fragment fragment) {
		// Double-tap enlarge is an operation setting rather than UI.
		return getOpPointcutManager().enableDoubleClickEnlargeMessageText(fragment);

	}
	/**
	 * Drawable ids for the reply-bar buttons all come from the UI slot.
	 */
	public int getFaceViewBgResId(){
		return getUiPointcutManager().getFaceViewBgResId();
	}
	public int getExpandViewCheckedBgResId(){
		return getUiPointcutManager().getExpandViewCheckedBgResId();
	}
	public int getExpandViewUnCheckedBgResId(){
		return getUiPointcutManager().getExpandViewUnCheckedBgResId();
	}
	public int getSendButtonBgId(){
		return getUiPointcutManager().getSendButtonBgId();
	}
	public int getVoiceViewBgResId(){
		return getUiPointcutManager().getVoiceViewBgResId();
	}
	public int getKeyboardViewBgResId(){
		return getUiPointcutManager().getKeyboardViewBgResId();
	}

	/**
	 * Audio-only switch from the UI slot.
	 */
	public boolean onlySupportAudio() {
		return getUiPointcutManager().onlySupportAudio();
	}

	public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
		// The advice draws onto the record button's canvas; no result is returned.
		getUiPointcutManager().onCustomDrawRecordButton(canvas, recordButton);

	}

	public void onSetAudioContentImage(ImageView voiceIcon, int voiceResId, int position) {
		// Forwards the icon view, resource id and list position to the UI slot.
		getUiPointcutManager().onSetAudioContentImage(voiceIcon, voiceResId, position);
	}
	public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> plugins ){
		// The SDK's plugin list is handed in, and the returned list replaces it for this
		// conversation.
		return getUiPointcutManager().adjustCustomInputViewPlugins(fragment, conversation, plugins);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> msgs) {
		// The boolean says whether the operation slot consumed the result; msgs is forwarded for
		// it to use.
		return getOpPointcutManager().onActivityResult(requestCode, resultCode, data,msgs);
	}

	/**
	 * Name display, self-help menu hiding, bubble image and bubble radius all read the UI slot.
	 */
	public boolean needShowName(YWConversation conversation, boolean fromSelf) {
		return getUiPointcutManager().needShowName(conversation,fromSelf);
	}

	public boolean needHideSelfHelpMenu(Fragment fragment,YWConversation conversation) {
		return getUiPointcutManager().needHideSelfHelpMenu(fragment,conversation);
	}

	public boolean needCustomBubbleImageView() {
		return getUiPointcutManager().needCustomBubbleImageView();
	}

	public int getBubbleRoundRadius() {
		return getUiPointcutManager().getBubbleRoundRadius();
	}

	public boolean sendMsgOnReturnKeyPressed() {
		// Return-key sending is an operation setting.
		return getOpPointcutManager().sendMsgOnReturnKeyPressed();
	}

	public boolean needAlignReplyBar() {
		// Reply-bar alignment flag from the UI slot.
		return getUiPointcutManager().needAlignReplyBar();
	}

	/**
	 * 将业务行为advice与ui行为advice相互绑定
	 * @param operationAdvice 业务行为Advice
	 * @param uiAdvice        ui行为advice
	 */
	public void bindChattingOperationAndUI(BaseAdvice operationAdvice, BaseAdvice uiAdvice){
		// Each side is checked on its own, so if only one advice is a bindable type, only that one
		// gets a reference to the other. Neither advice is registered by this method.
		if (operationAdvice instanceof CustomBindChattingOperationAdvice){
			((CustomBindChattingOperationAdvice)operationAdvice).setIMChattingOperation(uiAdvice);
		}
		if (uiAdvice instanceof CustomBindChattingUIAdvice){
			((CustomBindChattingUIAdvice)uiAdvice).setIMChattingUI(operationAdvice);
		}
	}

	/**
	 * Resend goes to the operation slot, whose boolean is returned unchanged.
	 */
	public boolean onResendMessage(Fragment fragment, YWMessage msg, YWConversation conversation) {
		return getOpPointcutManager().onResendMessage(fragment, msg, conversation);
	}

	/**
	 * 处理设备图片消息的ViewHolder，UI advice与默认advice都会被调用
	 * @param holder
	 * @param msg
	 * @param isSend
	 * @param position
	 */
	public void handleViewHolderForDeviceImageView(ChattingDetailAdapter.SimpleViewHolder holder, YWMessage msg,
									 boolean isSend, int position){
		// The UI-slot advice is called first; unlike the methods below there is no early return,
		// so the default manager's advice is called as well.
		Advice uiAdvice = getUiPointcutManager().getAdvices();
		if (uiAdvice instanceof CustomQianniuChattingUIAdvice) {
			((CustomQianniuChattingUIAdvice) uiAdvice).handleViewHolderForDeviceImageView(holder, msg, isSend, position);
		}
		// Read from the default field directly, not through a getter.
		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomQianniuChattingUIAdvice) {
			((CustomQianniuChattingUIAdvice) pointcutAdvice).handleViewHolderForDeviceImageView(holder, msg, isSend, position);
		}
	}

	/**
	 * 上传图片并发送设备图片消息
	 * @param imagePath
	 * @param width
	 * @param height
	 * @param angleForClockwise 顺时针旋转角度
	 * @return 没有advice处理时返回false
	 */
	public boolean uploadAndSendDeviceImageMessage(String imagePath, String name,int width, int height, int angleForClockwise, String targetCid, YWEnum.SendImageResolutionType sendImageResolutionType) {
		// The first advice of the right type wins: the UI slot is tried before the default
		// manager, and its return value ends the method.
		Advice uiAdvice = getUiPointcutManager().getAdvices();
		if (uiAdvice instanceof CustomQianniuChattingUIAdvice) {
			return ((CustomQianniuChattingUIAdvice) uiAdvice).uploadAndSendDeviceImageMessage(imagePath, name, width, height, angleForClockwise, targetCid,sendImageResolutionType);
		}
		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomQianniuChattingUIAdvice) {
			return ((CustomQianniuChattingUIAdvice) pointcutAdvice).uploadAndSendDeviceImageMessage(imagePath, name, width, height, angleForClockwise, targetCid,sendImageResolutionType);
		}
		// false tells the caller that no advice of this type handled the upload.
		return false;
	}


	/**
	 * 处理左侧头像，没有advice处理时返回false
	 */
	public boolean handleMyComputerChatUILeftHead(WXNetworkImageView imageView, YWMessage message, String defaultHeadIconUrl, YWConversation conversation, Fragment fragment) {
		// Same first-match order as the upload hook: the UI slot first, then the default manager.
		Advice uiAdvice = getUiPointcutManager().getAdvices();
		if (uiAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) uiAdvice).handleMyComputerChatUILeftHead(imageView, message, defaultHeadIconUrl, conversation, fragment);
		}

		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) pointcutAdvice).handleMyComputerChatUILeftHead(imageView, message, defaultHeadIconUrl, conversation, fragment);
		}
		// false tells the caller to draw the left head itself.
		return false;
	}

	/**
	 * 处理右侧头像，没有advice处理时返回false
	 */
	public boolean handleMyComputerChatUIRightHead(WXNetworkImageView imageView, YWMessage message, String defaultHeadIconUrl, YWConversation conversation, Fragment fragment) {
		// Right-head mirror of the left-head hook, with the same order and fallback.
		Advice uiAdvice = getUiPointcutManager().getAdvices();
		if (uiAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) uiAdvice).handleMyComputerChatUIRightHead(imageView, message, defaultHeadIconUrl, conversation, fragment);
		}

		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) pointcutAdvice).handleMyComputerChatUIRightHead(imageView, message, defaultHeadIconUrl, conversation, fragment);
		}
		return false;
	}

	/**
	 * 左侧头像的点击事件
	 * @param msg 消息体
	 * @param conversation 对话体
	 * @return ClickListener
	 */
	public View.OnClickListener getMyComputerChatUILeftHeadClickListener(YWMessage msg, String extra, YWConversation conversation, Fragment fragment) {
		// Click listener comes from the first advice of the right type; null when neither advice
		// qualifies.
		Advice uiAdvice = getUiPointcutManager().getAdvices();
		if (uiAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) uiAdvice).getMyComputerChatUILeftHeadClickListener(msg, extra, conversation, fragment);
		}

		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) pointcutAdvice).getMyComputerChatUILeftHeadClickListener(msg, extra, conversation, fragment);
		}
		return null;
	}

	/**
	 * 右侧头像的点击事件
	 * @param msg 消息体
	 * @param conversation 对话体
	 * @return ClickListener
	 */
	public View.OnClickListener getMyComputerChatUIRightHeadClickListener(YWMessage msg, String extra, YWConversation conversation, Fragment fragment) {
		// Right-head listener, with the same order and null fallback as the left one.
		Advice uiAdvice = getUiPointcutManager().getAdvices();
		if (uiAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) uiAdvice).getMyComputerChatUIRightHeadClickListener(msg, extra, conversation, fragment);
		}

		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomQianniuChattingUIAdvice)
		{
			return ((CustomQianniuChattingUIAdvice) pointcutAdvice).getMyComputerChatUIRightHeadClickListener(msg, extra, conversation, fragment);
		}
		return null;
	}

	/**
	 * Favourite-goods switch, goods focus views and goods info loading all use the UI slot.
	 */
	public boolean isEnableFavorGoods() {
		return getUiPointcutManager().isEnableFavorGoods();
	}

	/**商品咨询：
	 * 如果该方法返回null，则使用默认的布局
	 * @param productId
	 * @param adapter
	 * @return 自定义的商品view
	 */
	public View getCustomGoodsFoucusView(String productId,BaseAdapter adapter) {
		// The method name keeps the spelling Foucus, and it is a separate entry point from
		// getCustomGoodsFocusView below.
		return getUiPointcutManager().getCustomGoodsFoucusView(productId, adapter);
	}

	/**商品咨询：
	 * 如果该方法返回null，则使用默认的布局
	 * @param msgs
	 * @param msgPosAtMsgs
	 * @param adapter
	 * @return
	 */
	public View getCustomGoodsFocusView(List<YWMessage> msgs,
                                        int msgPosAtMsgs, BaseAdapter adapter) {
		// This overload gets the message list and a position in it instead of a product id.
		return getUiPointcutManager().getCustomGoodsFocusView(msgs, msgPosAtMsgs, adapter);
	}

	public boolean enableCustomFocusAdvice() {
		// Switch that tells the caller whether to use the custom focus views.
		return getUiPointcutManager().enableCustomFocusAdvice();
	}

	/**传入商品id获取商品信息
	 * @param goodsid
	 * @param adapter
	 */
	public void startGetGoodsInfo(String goodsid, BaseAdapter adapter) {
		// No result is returned; the adapter is passed along for the advice to use once the goods
		// info is ready.
		getUiPointcutManager().startGetGoodsInfo(goodsid, adapter);
	}


	/**
	 * 语音消息开始播放时回调
	 * @param fragment
     */
	public void onAudioStartPlay(Fragment fragment, YWMessage ywMessage){
		// Audio start is an operation hook; nothing is returned.
		getOpPointcutManager().onAudioStartPlay(fragment, ywMessage);
	}



	/**
	 * 时间消息被长按时回调
	 * @param fragment
	 * @param contact
     * @return
     */
	public boolean onTimeMsgLongClick(Fragment fragment, IYWContact contact) {
		// Time-message long press goes to the operation slot with the contact.
		return getOpPointcutManager().onTimeMsgLongClick(fragment, contact);
	}

	/**翻译服务:
	 * 开发者使用此接口调用自己的翻译代码
	 * @param needTranslatedMsgList 需要翻译的消息
	 * @param TargetLanguage 目标语言
	 * @param callback 翻译结果回调
	 * @return 有翻译advice处理时返回true，否则返回false
	 */
	public boolean syncDoTranslate(JSONArray needTranslatedMsgList, String TargetLanguage, com.alibaba.wxlib.util.IWxCallback callback){
		// Translation prefers the operation slot, not the UI slot. true is returned as soon as a
		// translate advice receives the call; the translated text arrives only through the
		// callback.
		Advice OpAdvice = getOpPointcutManager().getAdvices();
		if (OpAdvice instanceof CustomChattingTranslateAdvice) {
			((CustomChattingTranslateAdvice) OpAdvice).syncDoTranslate(needTranslatedMsgList, TargetLanguage, callback);
			return true;
		}
		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomChattingTranslateAdvice) {
			((CustomChattingTranslateAdvice) pointcutAdvice).syncDoTranslate(needTranslatedMsgList, TargetLanguage, callback);
			return true;
		}
		// false tells the caller that no translate advice is registered in either slot.
		return false;
	}
	/**翻译服务:
	 * 是否支持单条消息的翻译
	 * @return 支持时返回true
	 */
	public boolean enableSingleMsgTranslate(){
		// Same lookup order as syncDoTranslate, but here the advice's own answer is returned.
		Advice OpAdvice = getOpPointcutManager().getAdvices();
		if (OpAdvice instanceof CustomChattingTranslateAdvice) {
			return ((CustomChattingTranslateAdvice) OpAdvice).enableSingleMsgTranslate();
		}
		Advice pointcutAdvice = this.pointcutManager.getAdvices();
		if (pointcutAdvice instanceof CustomChattingTranslateAdvice) {
			return ((CustomChattingTranslateAdvice) pointcutAdvice).enableSingleMsgTranslate();
		}
		return false;
	}

	/**
	 * 当长按聊天页进行批量选择消息的时候，是否隐藏转发
	 * @return
     */
	public boolean hideForwardMsgBtnWhenLongClickMore(){
		// Forward-button hiding during multi-select comes from the operation slot.
		return getOpPointcutManager().hideForwardMsgBtnWhenLongClickMore();
	}


}
