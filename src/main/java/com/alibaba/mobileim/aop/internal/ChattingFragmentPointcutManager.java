/*
 * Routes chat-screen customization hooks to one advice object, on behalf of the Fragment given to
 * the constructor. The PointcutManager base class keeps that fragment as pointcut. Each method
 * calls getAdvices() again, tests the result with instanceof against one advice interface, and on
 * a match forwards its arguments and returns the advice's answer. When the advice is null or does
 * not implement that interface, the method returns a fixed fallback (false, true, null, an empty
 * string, 0, -1, -2, 3, 10 or the list passed in) or does nothing, so the chat screen's built-in
 * behaviour runs. Apart from the inherited pointcut this class keeps no state, and it imposes no
 * order on its calls.
 */
package com.alibaba.mobileim.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomAdvancedChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomAudioModeAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChatSelfHelpMenuAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingActivityResultAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBubbleStyleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCommonTips;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCustomViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingFragmentCommonAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingMessageItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice2;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarOperationAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingSystemTipsLayoutAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTextColorAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTouchEventAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFavorGoodsAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomGoodsFocusAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomImagePreviewTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomLoadAsynTaskAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageSendAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageViewWithoutHeadAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomOpenH5PageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomQianniuChattingUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomSendMessageWhenOpenChattingAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomTemplateMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomUrlViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomerReplyBarSenderMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnBuyGoodsClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnEmailClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnEventAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnNumberClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnUrlClickChattingAdvice;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;

/**
 * 
 * PointcutManager用来根据实际的pointcut找到它所对应的advices，然后调用advices的真正实现。
 * 注：不需要开发者去自己扩展该类！
 * 
 */
public class ChattingFragmentPointcutManager extends PointcutManager<Fragment>{

	/**
	 * Hands the fragment to the base class, where it becomes pointcut. Several hooks below, such
	 * as onUrlClick, getCustomTitleView and needLogin, forward this bound fragment to the advice
	 * instead of a fragment argument.
	 */
	public ChattingFragmentPointcutManager(Fragment pointcut) {
		super(pointcut);
	}

	/**
	 * 点击聊天界面url
	 * @param msg
	 * @param url
	 * @param conversation
	 * @return 返回true则IM内部就不做任何处理
     */
	public boolean onUrlClick(YWMessage msg, String url,YWConversation conversation){
		// Only an OnUrlClickChattingAdvice can claim the click, and it receives the bound fragment
		// as its first argument. Any other advice, or none, gives false, so the IM goes on to
		// handle the link itself.
		Advice advice=getAdvices();
		if(advice instanceof OnUrlClickChattingAdvice){
			return ((OnUrlClickChattingAdvice)advice).onUrlClick(pointcut,msg, url,conversation);
		}
		return false;
	}
	
	/**
	 * 点击聊天界面url,处理插件更新
	 * @param activity
	 * @param message
	 * @param clickedUrl
	 * @return 返回true则IM内部就不做任何处理
     */
	public boolean onUpgradeClick(Fragment activity, YWMessage message,String clickedUrl,YWConversation conversation) {
		// Uses the same OnUrlClickChattingAdvice as onUrlClick, so one implementation answers both
		// hooks. This one forwards the fragment argument it was given, not the bound pointcut.
		Advice advice=getAdvices();
		if(advice instanceof OnUrlClickChattingAdvice){
			return ((OnUrlClickChattingAdvice)advice).onUpgradeClick(activity,message, clickedUrl,conversation);
		}
		return false;
	}
	
	/**
	 * 点击聊天界面电话号码
	 * @param activity
	 * @param clickedMobile
	 * @param mihiView
	 * @return 返回true则IM内部就不做任何处理
     */
	public boolean onNumberClick(Activity activity, String clickedMobile, View mihiView, boolean isReceiving) {
		// isReceiving and the view are passed through unchanged. Without an OnNumberClickAdvice
		// the result is false, and the built-in handling of the number continues.
		Advice advice=getAdvices();
		if(advice instanceof OnNumberClickAdvice){
			return ((OnNumberClickAdvice)advice).onNumberClick(activity, clickedMobile, mihiView, isReceiving);
		}
		return false;
	}
	
	/**
	 * 点击聊天界面邮件
	 * @param activity
	 * @param email
	 * @param mihiView
	 * @return 返回true则IM内部就不做任何处理
     */
	public boolean onEmailClick(Activity activity, String email, View mihiView) {
		// Mirrors onNumberClick for e-mail addresses, with OnEmailClickAdvice as the only
		// interface that can return true.
		Advice advice=getAdvices();
		if(advice instanceof OnEmailClickAdvice){
			return ((OnEmailClickAdvice)advice).onEmailClick(activity, email, mihiView);
		}
		return false;
	}
	
	/**
	 * 自定义title 中的view
	 * @param conversation
	 * @return
     */
	public View getCustomTitleView(YWConversation conversation){
		// The inflater comes from the bound fragment's host activity, so this must run while the
		// fragment is attached. Fragment.getActivity() returns null otherwise and the
		// getSystemService call would throw. Without a CustomChattingTitleAdvice no inflater is
		// fetched and the result is null.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingTitleAdvice){
			LayoutInflater layoutInflater=(LayoutInflater) pointcut.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return ((CustomChattingTitleAdvice)advice).getCustomTitleView(pointcut,pointcut.getActivity(),layoutInflater,conversation);
		}
		return null;
	}
	
	/**
	 * 是否需要隐藏titleView,如果返回值为true,不会调用{@link #getCustomTitleView(YWConversation) }创建titleView
	 * @param activity
	 * @param conversation
	 * @return
     */
	public boolean needHideTitleView(Fragment activity,YWConversation conversation){
		// Reads the same CustomChattingTitleAdvice as getCustomTitleView. The fallback false keeps
		// the title bar.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingTitleAdvice){
			return ((CustomChattingTitleAdvice)advice).needHideTitleView(activity, conversation);
		}
		return false;
	}
	
	//创建自定义titleView，可带入intent
	public View getCustomAdvancedTitleView(YWConversation conversation ,Intent intent){
		// Fetches the inflater the same way, with the same attached-fragment requirement, but
		// tests for CustomAdvancedChattingTitleAdvice. An advice that implements only the basic
		// title interface therefore gets null here, and the Intent is forwarded untouched.
		Advice advice=getAdvices();
		if(advice instanceof CustomAdvancedChattingTitleAdvice){
			LayoutInflater layoutInflater=(LayoutInflater) pointcut.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return ((CustomAdvancedChattingTitleAdvice)advice).getCustomTitleView(pointcut,pointcut.getActivity(),layoutInflater,conversation,intent);
		}
		return null;
	}
	
	
	/**
	 * 替换底部的面板item，如果没有自定义，则列表设置为null
	 * @return List<ReplyBarItem>
	 */
	public List<ReplyBarItem> getCustomReplyBarItemList(YWConversation conversation,List<ReplyBarItem> list){
		// The base list goes to the advice as it is. If the advice type does not match, the caller
		// gets null rather than its own list back, so it has to check for null before using the
		// result.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice){
			return ((CustomChattingReplyBarItemAdvice)advice).getCustomReplyBarItemList(pointcut,conversation,list);
		}
		return null;
	}
	
	/**
	 * Asks the same reply-bar advice for items built from the conversation alone, with no base
	 * list. Returns null when the advice type does not match.
	 */
	public List<ReplyBarItem> getReplyBarItems(YWConversation conversation){
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice){
			return ((CustomChattingReplyBarItemAdvice)advice).getReplybarItems(pointcut,conversation);
		}
		return null;
	}
	
	/**
	 * 是否显示默认的底部面板item，如果否，则不显示，默认为true
	 * @param conversation
	 * @return
	 */
	public boolean showDefaultBarItems(YWConversation conversation){
		// Falls back to true, unlike most boolean hooks here, so the built-in panel items stay
		// visible when no CustomChattingReplyBarItemAdvice is set.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice){
			return ((CustomChattingReplyBarItemAdvice)advice).showDefaultBarItems(conversation);
		}
		return true;
	}
	
	/**
	 * 底部面板单个item的点击事件
	 * @param replyBarItem
	 * @param conversation
	 */
	public void onReplyBarItemClick(ReplyBarItem replyBarItem,YWConversation conversation){
		// A void hook: the advice receives the bound fragment, and a click reaching a non-matching
		// advice is dropped here without effect.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice){
			((CustomChattingReplyBarItemAdvice)advice).onReplyBarItemClick(pointcut,replyBarItem,conversation);
		}
	}
	
	/**
	 * 可以自定义拍照按钮的样式及回调事件
	 * @return
	 */
	public ReplyBarItem getCustomPhotoReplyBarItem(){
		// null means there is no custom photo item. The album getter below follows the same rule.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice){
			return ((CustomChattingReplyBarItemAdvice)advice).getCustomPhotoReplyBarItem();
		}
		return null;
	}
	
	/**
	 * 可以自定义打开相册按钮的样式及回调事件
	 * @return
	 */
	public ReplyBarItem getCustomAlbumReplyBarItem(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice){
			return ((CustomChattingReplyBarItemAdvice)advice).getCustomAlbumReplyBarItem();
		}
		return null;
	}

	 /**
	 * 路由层的模板消息点击事件，如果自己处理则返回true，SDK默认认为不处理
	 *
	 * @param fragment
	 * @param url 需要打开的url
	 * @param isOpenAsDialog 对于未安装手机淘宝的用户，是否用弹窗的形式打开
	 * @param widthOrHeightView 当isOpenAsDialog为true，需要根据内容区域的高或宽偏移来修改区域位置。如果高跟原生浏览器一样，则展示区域正常，如果区域最大宽度跟原生一样，则需要左右裁切，返回值为直接修改窗口区域的view，在浏览器中一般需要去外层的FramLayout的外层的包裹的那个View。
	 * @param callback   为了防止重复打开，必须在真正打开H5页面后调用callback.onProgress(1)参数设为1，路由层会进行防重复点击的处理。
	 * @return true 拦截IM的逻辑，自己处理，false IM继续处理该link
     */
	public boolean clickTemplateContent(final Fragment fragment, final String url,
									final boolean isOpenAsDialog, View widthOrHeightView, IWxCallback callback){

		// Forwards the caller's fragment, view and callback untouched. This class never calls
		// callback.onProgress itself, so the guard against opening a page twice depends on the
		// advice making that call. The fallback false lets the IM open the link.
		Advice advice = getAdvices();
		if(advice instanceof CustomTemplateMessageClickAdvice){
			return ((CustomTemplateMessageClickAdvice)advice).clickTemplateContent(fragment,url,isOpenAsDialog,widthOrHeightView, callback);
		}
		return false;
	}


	/**
	 * 根据URL判断H5页面是否需要登录态，如果跟包含登录态的页面，则需要打开登录态
	 * @param webView
	 * @return 默认为false，表示不需要登录态
     */
	public boolean needLogin(WebView webView){
		// Passes the bound fragment, not a fragment argument, together with the WebView. The
		// fallback false means no login state is prepared.
		Advice advice = getAdvices();
		if(advice instanceof  CustomOpenH5PageAdvice){
			return  ((CustomOpenH5PageAdvice)advice).needLogin(pointcut,webView);
		}
		return  false;
	}

	/**
	 * 可以自定义模板消息点击url事件
	 *
	 * @param url 需要打开的url
	 * @param isOpenAsDialog
     */
	public void openH5Page(final String url,final boolean isOpenAsDialog){
		// If no CustomOpenH5PageAdvice is set, nothing here opens the page; the call simply
		// returns.
		Advice advice = getAdvices();
		if(advice instanceof  CustomOpenH5PageAdvice){
			((CustomOpenH5PageAdvice)advice).openH5Page(pointcut,url,isOpenAsDialog);
		}
	}
	
	/**
	 * 获取消息背景资源ID
	 * @param conversation
	 * @param msg
	 * @param isLeft
	 * @return 如果小于等于0，则不用处理背景，并且需要调用msgItem.getMsgContentView().setBackgroundResource(resId)
	 */
	public int getMsgBackgroundResId(YWConversation conversation,YWMessage msg,boolean isLeft){
		// Without a CustomChattingBubbleStyleAdvice the result is -2. That value is at or below 0,
		// so under the contract above the bubble background is left untouched.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getMsgBackgroundResId(conversation, msg, isLeft);
		}
		return -2;
	}

	/**
	 * The per-type bubble getters fall back to -1 for text, geo and custom messages and to -2 for
	 * image messages. A caller that compares against one exact value only sees that type's own
	 * fallback.
	 */
	public int getLeftTextMsgBackgroundResId(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getLeftTextMsgBackgroundResId();
		}
		return -1;

	}

	/**
	 * The left image bubble falls back to -2, not -1 as the text getter does.
	 */
	public int getLeftImageMsgBackgroundResId(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getLeftImageMsgBackgroundResId();
		}
		return -2;
	}

	/**
	 * The conversation is forwarded so the advice can vary the geo bubble per chat. The fallback
	 * is -1.
	 */
	public int getLeftGeoMsgBackgroundResId(YWConversation conversation){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getLeftGeoMsgBackgroundResId(conversation);
		}
		return -1;
	}

	/**
	 * Same pattern as the geo getter, for custom messages. The fallback is -1.
	 */
	public int getLeftCustomMsgBackgroundResId(YWConversation conversation){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getLeftCustomMsgBackgroundResId(conversation);
		}
		return -1;
	}

	/**
	 * Right-side counterpart of getLeftTextMsgBackgroundResId, with the same -1 fallback.
	 */
	public int getRightTextMsgBackgroundResId(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getRightTextMsgBackgroundResId();
		}
		return -1;
	}

	/**
	 * The right image bubble falls back to -2, matching the left image getter.
	 */
	public int getRightImageMsgBackgroundResId(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getRightImageMsgBackgroundResId();
		}
		return -2;
	}

	/**
	 * Right-side geo bubble. The fallback is -1.
	 */
	public int getRightGeoMsgBackgroundResId(YWConversation conversation){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getRightGeoMsgBackgroundResId(conversation);
		}
		return -1;
	}

	/**
	 * Right-side custom bubble. The fallback is -1.
	 */
	public int getRightCustomMsgBackgroundResId(YWConversation conversation){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getRightCustomMsgBackgroundResId(conversation);
		}
		return -1;
	}

	/**
	 * Image rounding is off unless a bubble-style advice returns true.
	 */
	public boolean needRoundChattingImage(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).needRoundChattingImage();
		}
		return false;
	}

	/**
	 * The fallback -1 is returned as a float. It only makes sense together with
	 * needRoundChattingImage, which is false in the same no-advice case.
	 */
	public float getRoundRadiusDps(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getRoundRadiusDps();
		}
		return -1;
	}

	/**
	 * 自定义地理类型的布局
	 * @param activity
	 * @param message
     * @return
     */
	public View getCustomGeoMessageView(Fragment activity, YWMessage message) {
		// null tells the caller that no custom geo layout is supplied.
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).getCustomGeoMessageView(activity, message);
		}
		return null;
	}
	
	public View getCustomMessageView(Fragment activity,YWMessage message){
		Advice advice = getAdvices();
		// This explicit null check gives the same null that the instanceof test below would give
		// for a null advice, so both paths end the same way.
		if(advice == null){
			return null;
		}
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).getCustomMessageView(activity, message);
		}
		return null;
	}
	
	/**
	 * Void: a click on a custom message reaches the advice only if it implements
	 * CustomMessageAdvice.
	 */
	public void onCustomMessageClick(Fragment activity,YWMessage message){
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageAdvice){
			((CustomMessageAdvice)advice).onCustomMessageClick(activity, message);
		}
	}
	
	/**
	 * Forwards to the advice's onCustomMessageLongClick. The spelling of this method's own name
	 * differs from the advice method it calls.
	 */
	public void onCustomMesageLongClick(Fragment activity,YWMessage message){
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageAdvice){
			((CustomMessageAdvice)advice).onCustomMessageLongClick(activity, message);
		}
	}

	/**
	 * Same CustomMessageAdvice handles geo message clicks. Without it the click is ignored here.
	 */
	public void onGeoMessageClick(Fragment activity, YWMessage message){
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageAdvice){
			((CustomMessageAdvice)advice).onGeoMessageClick(activity, message);
		}
	}

	/**
	 * Calls the advice's no-argument onDestory. This is separate from onDestroy(Fragment,
	 * YWConversation) further down, although both reach CustomFragmentLifeCycleAdvice.
	 */
	public void onFragmentDestory(){
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onDestory();
		}
	}

	/**
	 * Long-press counterpart of onGeoMessageClick, with the same silent fallback.
	 */
	public void onGeoMessageLongClick(Fragment activity, YWMessage message){
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageAdvice){
			((CustomMessageAdvice)advice).onGeoMessageLongClick(activity, message);
		}
	}
	
	/**
	 * 获取快捷回复图标
	 * @param conversation
	 * @return 需要为48dp*48dp
	 */
	public int getFastReplyResId(YWConversation conversation){
		// Tests for CustomChattingReplyBarItemAdvice2, a different interface from
		// CustomChattingReplyBarItemAdvice. An advice that implements only the first one has no
		// effect on the fast reply, record or send-button hooks. The fallback is 0.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice2){
			return ((CustomChattingReplyBarItemAdvice2)advice).getFastReplyResId(conversation);
		}
		return 0;
	}
	
	/**
	 * 处理快捷回复点击事件, 如果返回true,则不会再触发快捷回复点击事件了,如果返回false,依旧会传递到快捷回复点击事件
	 * @param activity
	 * @param conversation
	 * @return
	 */
	public boolean onFastReplyClick(Fragment activity, YWConversation conversation){
		// The fallback false lets the built-in fast reply click go ahead.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice2){
			return ((CustomChattingReplyBarItemAdvice2)advice).onFastReplyClick(activity, conversation);
		}
		return false;
	}
	
	/**
	 * 获取录音图标
	 * @param conversation
	 * @return
	 */
	public int getRecordResId(YWConversation conversation){
		// The record icon falls back to 0, the same as the fast reply icon.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice2){
			return ((CustomChattingReplyBarItemAdvice2)advice).getRecordResId(conversation);
		}
		return 0;
	}
	
	/**
	 * 处理录音点击事件，如果为true,将不会再触发录音点击事件,如果返回false,依旧会传递录音点击事件
	 * @param activity
	 * @param conversation
	 * @return
	 */
	public boolean onRecordItemClick(Fragment activity, YWConversation conversation){
		// Returning true from the advice stops the built-in record click; the fallback false lets
		// it run.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice2){
			return ((CustomChattingReplyBarItemAdvice2)advice).onRecordItemClick(activity, conversation);
		}
		return false;
	}
	
	/**
	 * 发送按钮点击事件回调, 如果返回true, 将不会处理SDK层处理发送按钮事件, 如果返回false,SDK层会发送文本消息
	 * @param fragment
	 * @param conversation
	 * @param text
	 * @return
	 */
	public boolean onSendButtonClick(Fragment fragment, YWConversation conversation, String text){
		// The typed text is passed on unchanged. The fallback false means the SDK sends it as a
		// text message.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarItemAdvice2){
			return ((CustomChattingReplyBarItemAdvice2)advice).onSendButtonClick(fragment, conversation, text);
		}
		return false;
	}
	
	/**
	 * 会话页面的触摸事件
	 * @param fragment
	 * @param ev
	 * @return
	 */
	public boolean onChattingTouchEvent(Fragment fragment, YWConversation conversation, MotionEvent ev){
		// The conversation and the raw MotionEvent go to the advice. The fallback false leaves the
		// event unconsumed by this hook.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingTouchEventAdvice){
			return ((CustomChattingTouchEventAdvice)advice).onChattingTouchEvent(fragment, conversation, ev);
		}
		return false;
	}
	/**
	 * 消息点击事件回调，返回true，不继续执行默认逻辑，返回false则执行默认逻辑
	 * @param activity
	 * @param message
	 * @return
	 */
	public boolean onMessageClick(Fragment activity, YWMessage message){
		// The fallback false runs the default click logic for the message.
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageClickAdvice){
			return ((CustomMessageClickAdvice)advice).onMessageClick(activity, message);
		}
		return false;
	}
	/**
	 * 消息长点击事件回调，返回true，不继续执行默认逻辑，返回false则执行默认逻辑
	 * @param activity
	 * @param message
     * @return
     */
	public boolean onMessageLongClick(Fragment activity, YWMessage message){
		// The fallback false runs the default long-click logic.
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageClickAdvice){
			return ((CustomMessageClickAdvice)advice).onMessageLongClick(activity, message);
		}
		return false;
	}
	
	/**
	 * Nothing is returned, so the advice can only change the menu by editing the passed menuList
	 * in place.
	 */
	public void onMessageLongClickForShowMenu(Fragment activity, YWMessage msg,List<String> menuList){
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageClickAdvice){
			((CustomMessageClickAdvice)advice).onMessageLongClickForShowMenu(activity, msg, menuList);
		}
	}

	public boolean onMessageMenuClick(Fragment activity, YWMessage message,String clickMenu){
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageClickAdvice){
			// Forwards the bound pointcut, not the activity argument, to the advice. The fallback
			// false lets the default menu action run.
			return ((CustomMessageClickAdvice)advice).onMessageMenuClick(pointcut, message, clickMenu);
		}
		return false;
	}
	
	//执行耗时的异步操作
	public void loadAsyncTask(){
		// The advice is called synchronously on the caller's thread. Moving the work off that
		// thread is up to the advice.
		Advice advice = getAdvices();
		if(advice instanceof CustomLoadAsynTaskAdvice){
			((CustomLoadAsynTaskAdvice)advice).loadAsyncTask();
		}
	}
	
	//fragment的初始化回调，在自己的fragment放一些初始化需要的数据
	public void onFragmentInit(Fragment fragment,YWConversation conversation){
		// Passes the fragment argument and the conversation to the lifecycle advice's init.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).init(fragment, conversation);
		}
	}
	
	/**
	 * 返回true，则代表已处理返回键，默认返回false
	 * @return
	 */
	public boolean onBackPressed(Fragment fragment){
		Advice advice = getAdvices();
		// As in getCustomMessageView, the null check gives the same false that instanceof would
		// give for a null advice.
		if(advice == null){
			return false;
		}
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			return ((CustomFragmentLifeCycleAdvice)advice).onBackPressed(fragment);
		}
		return false;
	}
	
	/**
	 * 返回聊天界面的背景
	 * @return
	 */
	public int getChattingBackgroundResId(){
		// 0 signals that no custom background resource is set.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBackgroundAdvice){
			return ((CustomChattingBackgroundAdvice)advice).getChattingBackgroundResId();
		}
		return 0;
	}
	
	/**
	 * 返回聊天界面背景颜色
	 * @return
	 */
	public int getChattingBackgroundColorId(){
		// The colour fallback is also 0, so a caller cannot tell "no advice" from an advice that
		// returns 0.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBackgroundAdvice){
			return ((CustomChattingBackgroundAdvice)advice).getChattingBackgroundColorId();
		}
		return 0;
	}
	
	/**
	 * 在发消息之前做的一些处理
	 * @param conversation
	 * @param message
     */
	public void beforeSendMessage(YWConversation conversation,YWMessage message){
		// Void and synchronous, so whatever the advice does to the message happens before this
		// call returns to the sender.
		Advice advice = getAdvices();
		if(advice instanceof CustomerReplyBarSenderMessageAdvice){
			((CustomerReplyBarSenderMessageAdvice)advice).beforeSendMessage(conversation, message);
		}
	}
	
	/**
	 * 在发消息之后做的一些处理，如增加整体聊天时间。
	 * @param conversation
	 * @param message
     */
	public void afterSendMessage(YWConversation conversation,YWMessage message){
		// Runs the advice's after-send step. Without a CustomerReplyBarSenderMessageAdvice nothing
		// happens.
		Advice advice = getAdvices();
		if(advice instanceof CustomerReplyBarSenderMessageAdvice){
			((CustomerReplyBarSenderMessageAdvice)advice).afterSendMessage(conversation, message);
		}
	}
	/**
	 * 获取聊天界面底部面板id，如果不为0，则使用自定义的面板，反之则使用默认的
	 * @param conversation
	 * @return
	 */
	public int getCustomBottomLayoutId(Fragment activity,YWConversation conversation,Intent intent){
		// Per the contract above, the fallback 0 selects the built-in bottom panel.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingFragmentCommonAdvice){
			return ((CustomChattingFragmentCommonAdvice)advice).getCustomBottomLayoutId(activity, conversation, intent);
		}
		return 0;
	}
	/**
	 * 自定义底部布局加载完成后的回调
	 * @param activity
	 * @param conversation
	 */
	public void onCustomBottomLayoutInflated(Fragment activity,YWConversation conversation,View customBottomLayout){
		// Only useful after getCustomBottomLayoutId returned a non-zero layout. The inflated view
		// is handed on as it is.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingFragmentCommonAdvice){
			((CustomChattingFragmentCommonAdvice)advice).onCustomBottomLayoutInflated(activity, conversation, customBottomLayout);
		}
	}

	/**
	 * onStart生命周期回调
	 */
	public void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter presenter){
		// Forwards the presenter along with the fragment and intent, so the advice can reach the
		// chat detail presenter on start.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onStart(fragment, intent, presenter);
		}
	}
	
	/**
	 * 会话初始化完成后回调
	 * @param bizService
	 */
	public void onInitFinished(IMChattingBizService bizService){
		// Both init callbacks share the same lifecycle advice; each is silent without it.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onInitFinished(bizService);
		}
	}

	/**
	 * 会话初始化开始时回调
	 * @param bizService
     */
	public void onInitStarted(IMChattingBizService bizService){
		// Start-of-init counterpart to onInitFinished.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onInitStarted(bizService);
		}
	}

	/**
	 * 自定义聊天界面的View，注意返回的View会在setContentView前进行添加，不可再进行Add
	 * @param activity
	 * @param intent
	 * @return
     */
	public View getChattingFragmentCustomViewAdvice(Fragment activity, Intent intent){
		// null when no CustomChattingCustomViewAdvice is set. Pair it with
		// isUseChattingCustomViewAdvice, which falls back to false in the same case.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCustomViewAdvice){
			return ((CustomChattingCustomViewAdvice)advice).getChattingFragmentCustomViewAdvice(activity, intent);
		}
		return null;
	}

	/**
	 * 是否需要使用getChattingFragmentCustomViewAdvice接口提供的自定义View，注意，如果返回值为true，则需要按需实现getChattingFragmentCustomViewAdvice接口，否则自定义View可能是空白的
	 * @param activity
	 * @param intent
	 * @return
     */
	public boolean isUseChattingCustomViewAdvice(Fragment activity, Intent intent){
		// The fallback false keeps the built-in chat view.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCustomViewAdvice){
			return ((CustomChattingCustomViewAdvice)advice).isUseChattingCustomViewAdvice(activity, intent);
		}
		return false;
	}
	
	/**
	 * 根据商品链接获取商品信息
	 * @param activity
	 * @param msg
	 * @param url
	 * @param conversation
	 * @return
     */
	public GoodsInfo getGoodsInfoFromUrl(Fragment activity, YWMessage msg,String url, YWConversation conversation){
		// null means no goods information could be derived for the URL.
		Advice advice = getAdvices();
		if(advice instanceof CustomUrlViewAdvice){
			return ((CustomUrlViewAdvice)advice).getGoodsInfoFromUrl(activity, msg,url, conversation);
		}
		return null;
	}

	/**
	 * 自定义商品链接view，返回自定义view（布局文件）
	 * @param activity
	 * @param msg
	 * @param url
	 * @param conversation
	 * @return 默认显示商品详情，类似用户分享商品链接
     */
	public View getCustomUrlView(Fragment activity, YWMessage msg,String url, YWConversation conversation){
		// Shares CustomUrlViewAdvice with getGoodsInfoFromUrl. The fallback null leaves the
		// default goods display.
		Advice advice = getAdvices();
		if(advice instanceof CustomUrlViewAdvice){
			return ((CustomUrlViewAdvice)advice).getCustomUrlView(activity, msg,url, conversation);
		}
		return null;
	}
	/**
	 * 自定义Message具体内容布局，返回自定义view（布局文件）
	 * @param activity
	 * @param msg
	 * @return
     */
	public View getCustomMessageViewWithoutHead(Fragment activity, YWMessage msg,YWConversation conversation){
		// The conversation is forwarded even though the existing doc lists only the fragment and
		// message.
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageViewWithoutHeadAdvice){
			return ((CustomMessageViewWithoutHeadAdvice)advice).getCustomMessageViewWithoutHead(activity, msg, conversation);
		}
		return null;
	}
	
	/**
	 * 返回true，则使用听筒模式播放语音消息
	 * @param fragment
	 * @return
     */
	public boolean useInCallMode(Fragment fragment,YWMessage message){
		// The fallback false keeps the default playback mode for voice messages.
		Advice advice = getAdvices();
		if(advice instanceof CustomAudioModeAdvice){
			return ((CustomAudioModeAdvice)advice).useInCallMode(fragment, message);
		}
		return false;
	}
	/**
	 * 当点击某个按钮后，返回true，则SDK的转发功能不再继续
	 * @param fragment
	 * @param drawable
	 * @param message
	 * @return
     */
	public boolean onImagePreviewTitleButtonClick(Fragment fragment,Drawable drawable,YWMessage message){
		// The fallback false lets the SDK's forward action continue.
		Advice advice = getAdvices();
		if(advice instanceof CustomImagePreviewTitleAdvice){
			return ((CustomImagePreviewTitleAdvice)advice).onImagePreviewTitleButtonClick(fragment, drawable, message);
		}
		return false;
	}
	/**
	 * 图片查看页面动态显示menu
	 * @param menuList
	 * @param contact
	 * @param message
	 * @return
     */
	public List<String> getMenuList(List<String> menuList,IYWContact contact,YWMessage message){
		// Without a CustomImagePreviewTitleAdvice this returns null, not the menuList that was
		// passed in, unlike adjustCustomInputViewPlugins further down.
		Advice advice = getAdvices();
		if(advice instanceof CustomImagePreviewTitleAdvice){
			return ((CustomImagePreviewTitleAdvice)advice).getMenuList(menuList,contact, message);
		}
		return null;
	}
	/**
	 * menu item的点击回调
	 * @param contact
	 * @param message
	 * @param menuItemText
	 * @param yesButtonTitle
     */
	public boolean onItemClick(IYWContact contact,YWMessage message,String menuItemText,String yesButtonTitle){
		// The fallback false reports that the menu item was not handled.
		Advice advice = getAdvices();
		if(advice instanceof CustomImagePreviewTitleAdvice){
			return ((CustomImagePreviewTitleAdvice)advice).onItemClick(contact,message, menuItemText,yesButtonTitle);
		}
		return false;
	}
	
	/**
	 * 配置聊天系统消息布局视图
	 * @param fragment
	 * @param adapter
	 * @param viewHolder
	 * @param message
	 * @param conversation
     */
	public void configureChattingSystemTipsLayout(Fragment fragment, BaseAdapter adapter, YWMessage message, YWConversation conversation, View viewHolder) {
		// Void: the advice may configure the passed view for a system tip. Without
		// CustomChattingSystemTipsLayoutAdvice the view is left as the adapter made it.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingSystemTipsLayoutAdvice){
			((CustomChattingSystemTipsLayoutAdvice)advice).configureChattingSystemTipsLayout(fragment, adapter, message, conversation, viewHolder);
		}
	}
	/**
	 * 点击链接或自定义消息类型‘购买‘时是否打开详情页或进行其他点击操作（如传递链接等），
	 * @return 若返回true，则代表不需要默认行为，若返回false，则代表还需要执行默认行为。
	 */
	public boolean onBuyGoodsClick(Fragment fragment, String auctionId, YWConversation conversation){
		// auctionId is forwarded as a string. The fallback false keeps the default behaviour.
		Advice advice = getAdvices();
		if(advice instanceof OnBuyGoodsClickAdvice){
			return ((OnBuyGoodsClickAdvice)advice).onBuyGoodsClick(fragment, auctionId, conversation);
		}
		return false;
	}
	/**
	 * 线下开场白，打开会话时在输入框中填入文案
	 * @param activity
	 * @return
     */
	public String messageToSendWhenOpenChatting(Fragment activity,YWConversation conversation){
		// Returns the advice's pre-filled text. The fallback null means nothing is filled in.
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).messageToSendWhenOpenChatting(activity,conversation);
		}
		return null;
		
	}
	/**
	 * 打开会话时自动填充消息，该方法优先于上面的messageToSendWhenOpenChatting
	 * @param activity
	 * @return
     */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment activity,YWConversation conversation){
		// Same advice interface as the text variant. The fallback null means no message is
		// pre-filled.
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).ywMessageToSendWhenOpenChatting(activity,conversation);
		}
		return null;
		
	}
	
	/**
	 * 打开会话时发送多条消息
	 * @param activity
	 * @param conversation
	 * @return
     */
	public List<YWMessage> messageToSendWhenOpenChatting(Fragment activity, YWConversation conversation, boolean sendingInterval, long ywMessage){
		// An overload of the text variant that returns a list. The boolean and long arguments are
		// forwarded unchanged, and the fallback is null, not an empty list.
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).messageToSendWhenOpenChatting(activity,conversation,sendingInterval,ywMessage);
		}
		return null;
	}

	/**
	 * A third overload with an extra flag, forwarded unchanged. The fallback is null.
	 */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment activity, YWConversation conversation, boolean flag){
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).ywMessageToSendWhenOpenChatting(activity,conversation,flag);
		}
		return null;
	}

	/**
	 * 获取图片消息，保存时所用的路径
	 * @param fragment
	 * @return
     */
	 public String getImageSavePath(Fragment fragment,YWMessage message){
		// Shares CustomImagePreviewTitleAdvice with the preview menu hooks. null means no custom
		// save path.
		Advice advice = getAdvices();
		if(advice instanceof CustomImagePreviewTitleAdvice){
			return ((CustomImagePreviewTitleAdvice)advice).getImageSavePath(fragment,message);
		}
		return null;
	}

	/**
	 * 当给左消息设值后，修改左消息的内容布局时候可以调用,但是在设置图片消息后，再去修改图片消息在IM中，会有一定的延时，通常修改1s左右吧
	 * @param msg
	 * @param leftParentLayout
	 * @param fragment
	 * @param conversation
	 */
	public void modifyLeftItemParentViewAfterSetValue(YWMessage msg,
		RelativeLayout leftParentLayout, Fragment fragment, YWConversation conversation){
		// Void: the advice edits the left bubble's parent layout in place after values are set.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			((CustomChattingBubbleStyleAdvice)advice).modifyLeftItemParentViewAfterSetValue(msg, leftParentLayout, fragment, conversation);
		}
	}
	/**
	 * 当给右消息设值后，修改右消息的内容布局时候可以调用,但是在设置图片消息后，再去修改图片消息在IM中，会有一定的延时，通常修改1s左右吧
	 * @param msg
	 * @param rightParentLayout
	 * @param fragment
	 * @param conversation
	 */
	public void modifyRightItemParentViewAfterSetValue(YWMessage msg,
		RelativeLayout rightParentLayout, Fragment fragment, YWConversation conversation){
		// Right-side twin of the method above, on the same bubble-style advice.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			((CustomChattingBubbleStyleAdvice)advice).modifyRightItemParentViewAfterSetValue(msg, rightParentLayout, fragment, conversation);
		}
	}

	/**
	 * onActivityCreated生命周期回调
     */
	public void onActivityCreated(Bundle bundle, Fragment fragment, YWConversation conversation){
		// The Bundle is passed as received and may be null, as with any Fragment.onActivityCreated
		// state.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onActivityCreated(bundle, fragment, conversation);
		}
	}

	/**
	 * onResume生命周期回调
	 */
	public void onResume(Fragment fragment, YWConversation conversation){
		// Forwards to the lifecycle advice's onResume with the fragment and conversation.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onResume( fragment, conversation);
		}
	}

	/**
	 * onDestroy生命周期回调
	 */
	public void onDestroy(Fragment fragment, YWConversation conversation){
		// The two-argument destroy hook. It is separate from the no-argument onFragmentDestory
		// above.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onDestroy( fragment, conversation);
		}
	}

	/**
	 * onStop生命周期回调
	 */
	public void onStop(Fragment fragment, YWConversation conversation){
		// Forwards to the lifecycle advice's onStop with the fragment and conversation.
		Advice advice = getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onStop( fragment, conversation);
		}
	}

	/**
	 * onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
     */
	public void onActivityResult(Fragment fragment, YWConversation conversation, int requestCode, int resultCode, Intent data){
		// This void overload goes to CustomFragmentLifeCycleAdvice. The boolean overload further
		// down tests CustomChattingActivityResultAdvice instead, so one result can reach two
		// different advices.
		Advice advice=getAdvices();
		if(advice instanceof CustomFragmentLifeCycleAdvice){
			((CustomFragmentLifeCycleAdvice)advice).onActivityResult(fragment, conversation, requestCode, resultCode, data);
		}
	}

	/**
	 * 一个会话界面，可能展现多种样式的自定义消息，因此该接口意义是分配类型，比如红包消息一种类型，信用卡是另一种类型
	 * @return 自定义样式有多少种
     */
	public int getCustomViewTypeCount(){
		// The fallback 0 reports no extra custom view types.
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).getCustomViewTypeCount();
		}
		return 0;
	}

	/**
	 * 决定某条消息的排版是在左边还是右边，不需要改变该消息的自己人或对方人标识
	 * @param fragment
	 * @param msg
	 * @param conversation
	 * @param userId
	 * @return 
     */
	public int getMessageShowAtLeftOrRight(Fragment fragment, YWMessage msg, YWConversation conversation, String userId) {
		// The fallback 0 is returned without any check of msg or userId.
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).getMessageShowAtLeftOrRight(fragment, msg,conversation,userId);
		}
		return 0;
	}

	/**
	 * 自定义type
	 * @param msg
	 * @return
     */
	public int getCustomViewType(YWMessage msg){
		// The fallback -1 differs from the 0 returned by getCustomViewTypeCount.
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).getCustomViewType(msg);
		}
		return -1;
	}

	/**
	 * 隐藏头像
	 * @param position
	 * @return
     */
	public boolean needHideHead( int position){
		// position is forwarded as an adapter index. The fallback false keeps the avatar.
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).needHideHead(position);
		}
		return false;
	}

	/**
	 * 隐藏名字
	 * @param position
	 * @return
     */
	public boolean needHideName( int position){
		// Same pattern as needHideHead, for the sender name.
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).needHideName(position);
		}
		return false;
	}

	/**
	 * 自定义消息View
	 * @param fragment
	 * @param message
	 * @param convertView
	 * @param position
	 * @return
     */
	public View getCustomView(Fragment fragment, YWMessage message, View convertView, int position, YWContactHeadLoadHelper contactHeadLoadHelper){
		// convertView is forwarded so the advice can reuse it. The fallback null means no custom
		// view is supplied.
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
			return ((CustomMessageAdvice)advice).getCustomView(fragment, message, convertView, position,contactHeadLoadHelper);
		}
		return null;
	}

	/**
	 * 当手机横向显示时，是否需要隐藏ReplyBar
	 *
	 * @return
     */
	@Deprecated
	public boolean needHideChattingReplyBar(){
		// The no-argument, deprecated form calls a different method on
		// CustomChattingReplyBarAdvice than the conversation overload below. Java picks between
		// them by argument count.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).needHideChattingReplyBar();
		}
		return false;
	}

	/**
	 * 默认显示表情按钮
	 * @return
     */
	public boolean needHideFaceView(){
		// The fallback false keeps the emoji button, as the doc says.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).needHideFaceView();
		}
		return false;
	}

	/**
	 * 默认显示更多按钮
	 * @param fragment
	 * @param conversation
	 * @return
     */
	public boolean needHideExpandView(Fragment fragment, YWConversation conversation){
		// The fallback false keeps the expand button.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).needHideExpandView(fragment, conversation);
		}
		return false;
	}

	/**
	 * Same pattern for the voice button. The fallback is false.
	 */
	public boolean needHideVoiceView(){
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).needHideVoiceView();
		}
		return false;
	}




	/**
	 * 对application 开发，如果该应用目标不是IM，比如特卖，路由网站，或者企业购物助手，不需要IM回话界面的ReplayBar只想保留一头像大小的可输入区域
	 * @param conversation
	 * @return 返回true，则ReplyBar只保留可输入区域（不包括表情等），并将该区域对齐到聊天主界面右
     */
	public boolean needHideChattingReplyBar(YWConversation conversation){
		// The conversation-aware overload. The fallback false keeps the full reply bar.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).needHideChattingReplyBar(conversation);
		}
		return false;
	}

	/**
	 * 对application 开发，需要导购类型时不想要ReplayBar，想自己来定义底部栏view，这里就可以通过这个动作去自己定义了
	 * @param conversation
	 * @return view 自定义的view
     */
	public View getCustomReplyBarView(Fragment fragment, YWConversation conversation){
		// The fallback null means no replacement bottom bar view.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getCustomReplyBarView(fragment, conversation);
		}
		return null;
	}

	/**
	 * 获取自定义ReplyBar高度
	 * @return
     */
	public int getCustomChattingReplyBarHeight(){
		// The fallback 0 means no custom height.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getCustomChattingReplyBarHeight();
		}
		return 0;
	}

	/**
	 * 可输入区域高度
	 * @return
     */
	public int getCustomChattingInputEditTextHeight(){
		// The fallback 0 means no custom input height.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getCustomChattingInputEditTextHeight();
		}
		return 0;
	}

	/**
	 * 发送按钮显示时隐藏的view
	 * @return
     */
	public int getGoneViewWhenSendBtnVisible(){
		// Unlike the neighbouring integer hooks, the fallback here is 3, not 0.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getGoneViewWhenSendBtnVisible();
		}
		return 3;
	}


	/**
	 * 调整右侧聊天文字的颜色 
	 * @return 
	 */
	public int getCustomRightTextColorId() {
		// All four colour getters below fall back to 0 without a CustomChattingTextColorAdvice.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingTextColorAdvice){
			return ((CustomChattingTextColorAdvice)advice).getCustomRightTextColorId();
		}
		return 0;
	}
	
	/**
	 * 调整左侧聊天文字的颜色 
	 * @return 
	 */
	public int getCustomLeftTextColorId() {
		// Left-side text colour. The fallback is 0.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingTextColorAdvice){
			return ((CustomChattingTextColorAdvice)advice).getCustomLeftTextColorId();
		}
		return 0;
	}

	/**
	 * 聊天中右侧的链接文字颜色
	 * @return int color color.parseColor("#0080FF")
     */
	public int getCustomRightLinkTextColorId() {
		// The fallback 0 is returned even though the doc above gives a colour example.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingTextColorAdvice){
			return ((CustomChattingTextColorAdvice)advice).getCustomRightLinkTextColorId();
		}
		return 0;
	}
	
	/**
	 *  
	 * 聊天中左侧的链接文字颜色
	 * @return int color color.parseColor("#0080FF")
	 */
	public int getCustomLeftLinkTextColorId() {
		// Left-side link colour. The fallback is 0.
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingTextColorAdvice){
			return ((CustomChattingTextColorAdvice)advice).getCustomLeftLinkTextColorId();
		}
		return 0;
	}

	/**
	 * 进行群聊时，自定义消息中文字颜色对齐
	 * @param conversation
	 * @param isOwnMsg
	 * @param color
	 * @return int color color.parseColor("#000000")
	 */
	public int getCustomTextColor(YWConversation conversation,boolean isOwnMsg,int color){
		// Without the advice the result is 0, not the color argument that was passed in.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingTextColorAdvice) {
			return ((CustomChattingTextColorAdvice) advice).getCustomTextColor(conversation, isOwnMsg, color);
		}
		return 0;
	}

	/**
	 * 发送给黑名单用户的提示
	 * @return
     */
	public String getTipsForSendingMsgToBlackContact(Fragment fragment, YWConversation conversation){
		// The fallback null means no custom blacklist tip.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips) {
			return ((CustomChattingCommonTips) advice).getTipsForSendingMsgToBlackContact(fragment, conversation);
		}
		return null;
	}

	/**
	 * The fallback is null, not orginalTimeString, so a caller wanting the original text must keep
	 * its own copy.
	 */
	public String getCustomTimeString(Fragment fragment, YWConversation conversation, long timstamp, String orginalTimeString){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips) {
			return ((CustomChattingCommonTips) advice).getCustomTimeString(fragment, conversation, timstamp, orginalTimeString);
		}
		return null;
	}

	/**
	 * Falls back to an empty string, unlike the other CustomChattingCommonTips hooks, which return
	 * null.
	 */
	public String getSystemMessageContent(Fragment fragment, YWConversation conversation, String messageContent){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips) {
			return ((CustomChattingCommonTips) advice).getSystemMessageContent(fragment, conversation, messageContent);
		}
		return "";
	}

	/**
	 * 仅对单聊有效。已登录账号和对方账号在双方都离线时的后果：或者提示一个文字连接，或者在自定义一个电子名片卡提醒该信息
	 * 如果为电子名片卡等自定义消息，可以进行包装进yWMessage的setContent方法，也可以采用自定义消息的属性去设置里面参数，后者更优
	 * @param fragment       聊天界面
	 * @param conversation   会话
	 * @param yWMessage      默认的提示语，如果需要发自定义消息，则需要先使用YWMessageFactory.createCustomMessage创建自定义消息，然后在其他字段设置好后，再调用YWConversationCreator的createConversation(true)创建会话（这一步最为关键）调用自定义消息的set方法去设置
	 * @return               返回true，则IM代表没有处理。 返回false，IM代表不予处理
     */
	public boolean onSendMessageOffline(Fragment fragment, YWConversation conversation, YWMessage yWMessage){
		// The fallback false is returned without any advice. The advice itself decides what true
		// and false mean here.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips) {
			return ((CustomChattingCommonTips) advice).onSendMessageOffline(fragment, conversation, yWMessage);
		}
		return false;
	}


	/**
	 * The fallback is true, so double-tap enlarging stays on when no CustomMessageClickAdvice is
	 * set.
	 */
	public boolean enableDoubleClickEnlargeMessageText(Fragment fragment){
		Advice advice = getAdvices();
		if(advice instanceof CustomMessageClickAdvice){
			return ((CustomMessageClickAdvice)advice).enableDoubleClickEnlargeMessageText(fragment);
		}
		return true;
	}

	/**
	 * The fallback 0 means no custom emoji button background.
	 */
	public int getFaceViewBgResId(){
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getFaceViewBgResId();
		}
		return 0;
	}

	/**
	 * 给对应Fragment设置ReplyBar Visibility 可见属性
	 * @param visibility
	 * @see {@value View.GONE}
	 * @see {@value View.VISIBLE}
     */
	public void setChattingReplyBarVisibility(int visibility){
		// visibility is forwarded unchanged to a CustomChattingReplyBarOperationAdvice. Without
		// one the call has no effect.
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingReplyBarOperationAdvice){
			((CustomChattingReplyBarOperationAdvice)advice).setVisibility(visibility);
		}
	}

	/**
	 * 隐藏ReplyBar显示菜单按钮
	 * 可以隐藏底部面板中的显示菜单按钮，若有特殊业务，比如在商品推荐或转让转入时会触发，不用再进行处理
	 */
	public void hideChattingReplyBarShowMenuButton(){
		// Has no effect unless the advice implements CustomChattingReplyBarOperationAdvice.
		Advice advice = getAdvices();
		if(advice instanceof  CustomChattingReplyBarOperationAdvice){
			((CustomChattingReplyBarOperationAdvice)advice).hideReplyBarShowMenuButton();
		}
	}

	/**
	 * 显示ReplyBar显示菜单按钮 具体含义可参见 ｛@see hideChattingReplyBarShowMenuButton()｝
	 */
	public void showChattingReplyBarShowMenuButton(){
		// Counterpart to the hide method, with the same silent fallback.
		Advice advice = getAdvices();
		if(advice instanceof  CustomChattingReplyBarOperationAdvice){
			((CustomChattingReplyBarOperationAdvice)advice).showReplyBarShowMenuButton();
		}
	}

	/**
	 * 初始化ReplyBar
	 * @param fragment
	 * @param layout
     */
	public void initChattingReplyBar(Fragment fragment,View layout,YWConversation conversation){
		// Hands the reply bar layout to the operation advice. Nothing is initialised here
		// otherwise.
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarOperationAdvice){
			((CustomChattingReplyBarOperationAdvice)advice).initReplyBar(fragment,layout,conversation);
		}
	}

	/**
	 * The expand button background getters fall back to 0.
	 */
	public int getExpandViewCheckedBgResId(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getExpandViewCheckedBgResId();
		}
		return 0;
	}

	/**
	 * Unchecked state of the expand button. The fallback is 0.
	 */
	public int getExpandViewUnCheckedBgResId(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getExpandViewUnCheckedBgResId();
		}
		return 0;
	}

	/**
	 * Send button background. The fallback is 0.
	 */
	public int getSendButtonBgId(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getSendButtonBgId();
		}
		return 0;
	}

	/**
	 * Voice button background. The fallback is 0.
	 */
	public int getVoiceViewBgResId(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getVoiceViewBgResId();
		}
		return 0;
	}

	/**
	 * Keyboard button background. The fallback is 0.
	 */
	public int getKeyboardViewBgResId(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).getKeyboardViewBgResId();
		}
		return 0;
	}

	/**
	 * The fallback false keeps text input available.
	 */
	public boolean onlySupportAudio(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).onlySupportAudio();
		}
		return false;
	}

	/**
	 * 自定义绘制录音按钮的图片绘制
	 * @param recordSize 要绘制的录音按钮
     */
	public void onCustomDrawRecordButton(Canvas canvas,RecordButton recordSize){
		// Gives the advice the Canvas and the button to draw on. Without the advice nothing extra
		// is drawn.
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			((CustomChattingReplyBarAdvice)advice).onCustomDrawRecordButton(canvas, recordSize);
		}
	}

	/**
	 * width and height are forwarded unchanged for the advice to size the image.
	 */
	public void onSetAudioContentImage(ImageView audioContentImage,int width, int height){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			((CustomChattingReplyBarAdvice)advice).onSetAudioContentImage(audioContentImage, width, height);
		}
	}

	/**
	 * Falls back to the same customPlugins list that was passed in, so the caller keeps its
	 * plugins when no reply-bar advice is set.
	 */
	public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment , YWConversation conversation , List<YWInputViewPlugin> customPlugins){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).adjustCustomInputViewPlugins(fragment,conversation,customPlugins);
		}
		return customPlugins;
	}

	/**
	 * The boolean overload of onActivityResult. The result list is handed to the advice unchanged,
	 * and the fallback is false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> result){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingActivityResultAdvice){
			return ((CustomChattingActivityResultAdvice)advice).onActivityResult(requestCode, resultCode, data, result);
		}
		return false;
	}

	/**
	 * The fallback false keeps the default bubble image view.
	 */
	public boolean needCustomBubbleImageView(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).needCustomBubbleImageView();
		}
		return false;
	}

	/**
	 * The fallback radius is 10 rather than 0, so some rounding value is always returned.
	 */
	public int getBubbleRoundRadius(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getBubbleRoundRadius();
		}
		return 10;
	}

    /**
     * The fallback false means pressing return does not send the message.
     */
    public boolean sendMsgOnReturnKeyPressed(){
        Advice advice = getAdvices();
        if (advice instanceof CustomMessageSendAdvice){
            return ((CustomMessageSendAdvice)advice).sendMsgOnReturnKeyPressed();
        }
        return false;
    }

	/**
	 * isGroupMsg is forwarded. The fallback false hides the name.
	 */
	public boolean needShowName(YWConversation conversation,boolean isGroupMsg){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingMessageItemAdvice){
			return ((CustomChattingMessageItemAdvice)advice).needShowName(conversation,isGroupMsg);
		}
		return false;
	}

	/**
	 * Reply-bar advice decides. The fallback false keeps the self-help menu.
	 */
	public boolean needHideSelfHelpMenu(Fragment fragment, YWConversation conversation){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).needHideSelfHelpMenu(fragment, conversation);
		}
		return false;
	}

	/**
	 * One of the few boolean hooks that falls back to true.
	 */
	public boolean needAlignReplyBar(){
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice){
			return ((CustomChattingReplyBarAdvice)advice).needAlignReplyBar();
		}
		return true;
	}

	/**
	 * Void: the advice edits the view holder in place. Without a CustomQianniuChattingUIAdvice
	 * nothing changes.
	 */
	public void handleViewHolderForDeviceImageView(ChattingDetailAdapter.SimpleViewHolder holder, YWMessage message,boolean secret,int background) {
		Advice advice = getAdvices();
		if (advice instanceof CustomQianniuChattingUIAdvice){
			((CustomQianniuChattingUIAdvice)advice).handleViewHolderForDeviceImageView(holder, message, secret, background);
		}
	}

	/**
	 * Lives on CustomMessageAdvice. The fallback false leaves resending to the default path.
	 */
	public boolean onResendMessage(Fragment fragment, YWMessage ywMessage, YWConversation conversation) {
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
            return ((CustomMessageAdvice)advice).onResendMessage(fragment,ywMessage,conversation);
        }
        return false;
	}

	public boolean handleMyComputerChatUILeftHead(
			WXNetworkImageView leftPhotoImage, YWMessage ywMessage,
			String userId, YWConversation mConversation, Fragment fragment) {
		// In debug builds, as SysUtil.isDebug() reports, each branch logs whether the advice
		// matched under the same tag. Release builds skip the logging.
		Advice advice=getAdvices();
		if(advice instanceof CustomQianniuChattingUIAdvice){
            if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "handleMyComputerChatUILeftHead success ->> ");
    		}
            return ((CustomQianniuChattingUIAdvice)advice).handleMyComputerChatUILeftHead(leftPhotoImage,ywMessage,userId,mConversation, fragment);
        }else{
        	if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "handleMyComputerChatUILeftHead fail ->> ");
    		}
        }
        return false;
	}

	public boolean handleMyComputerChatUIRightHead(
			WXNetworkImageView rightPhotoImage, YWMessage ywMessage,
			String userId, YWConversation mConversation, Fragment fragment) {
		// Right-avatar twin of the method above, with the same debug logging.
		Advice advice=getAdvices();
		if(advice instanceof CustomQianniuChattingUIAdvice){
            if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "handleMyComputerChatUIRightHead success ->> ");
    		}
            return ((CustomQianniuChattingUIAdvice)advice).handleMyComputerChatUIRightHead(rightPhotoImage,ywMessage,userId,mConversation, fragment);
        }else{
        	if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "handleMyComputerChatUIRightHead fail ->> ");
    		}
        }
        return false;
	}

	public View.OnClickListener getMyComputerChatUILeftHeadClickListener(
			YWMessage ywMessage, String clickedUserId, YWConversation mConversation, Fragment fragment) {
		// Returns the advice's listener, or null on the fail branch, after the same debug logging.
		Advice advice=getAdvices();
		if(advice instanceof CustomQianniuChattingUIAdvice){
			if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "getMyComputerChatUILeftHeadClickListener success ->> ");
    		}
            return ((CustomQianniuChattingUIAdvice)advice).getMyComputerChatUILeftHeadClickListener(ywMessage,clickedUserId,mConversation, fragment);
        }else{
        	if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "getMyComputerChatUILeftHeadClickListener fail ->> ");
    		}
        }
        return null;
	}

	public View.OnClickListener getMyComputerChatUIRightHeadClickListener(
			YWMessage ywMessage, String clickedUserId, YWConversation mConversation, Fragment fragment) {
		// Right-avatar listener, with null as the fallback.
		Advice advice=getAdvices();
		if(advice instanceof CustomQianniuChattingUIAdvice){
			if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "getMyComputerChatUIRightHeadClickListener success ->> ");
    		}
            return ((CustomQianniuChattingUIAdvice)advice).getMyComputerChatUIRightHeadClickListener(ywMessage,clickedUserId,mConversation, fragment);
        }else{
        	if(SysUtil.isDebug()){
            	Log.d("PointcutManager@dv", "getMyComputerChatUIRightHeadClickListener fail ->> ");
    		}
        }
        return null;
	}

	/**
	 * The fallback false disables the favourite goods feature.
	 */
	public boolean isEnableFavorGoods(){
		Advice advice = getAdvices();
		if (advice instanceof CustomFavorGoodsAdvice){
			return ((CustomFavorGoodsAdvice)advice).isEnableFavorGoods();
		}
		return false;
	}

	/**
	 * The item ID plus adapter overload. Its name is spelled differently from the message-list
	 * overload below, and each calls the advice method of the same name.
	 */
	public View getCustomGoodsFoucusView(String itemId,BaseAdapter adapter) {
		Advice advice = getAdvices();
		if (advice instanceof CustomGoodsFocusAdvice){
			return ((CustomGoodsFocusAdvice)advice).getCustomGoodsFoucusView(itemId,adapter);
		}
		return null;
	}

	/**
	 * Passes the whole message list and a position instead of an item ID. The fallback is null.
	 */
	public View getCustomGoodsFocusView(List<YWMessage> msgList, int pos,BaseAdapter adapter) {
		Advice advice = getAdvices();
		if (advice instanceof CustomGoodsFocusAdvice){
			return ((CustomGoodsFocusAdvice)advice).getCustomGoodsFocusView(msgList,pos,adapter);
		}
		return null;
	}

	/**
	 * The fallback false means the custom focus views above are not used.
	 */
	public boolean enableCustomFocusAdvice(){
		Advice advice = getAdvices();
		if (advice instanceof CustomGoodsFocusAdvice){
			return ((CustomGoodsFocusAdvice)advice).enableCustomFocusAdvice();
		}
		return false;
	}

	/**
	 * Void: any fetched goods information is the advice's business. The adapter is passed along.
	 */
	public void startGetGoodsInfo(String itemId,BaseAdapter adapter){
		Advice advice = getAdvices();
		if (advice instanceof CustomGoodsFocusAdvice){
			((CustomGoodsFocusAdvice)advice).startGetGoodsInfo(itemId,adapter);
		}
	}

	/**
	 * The fallback 0 differs from the -1 and -2 of the other bubble getters.
	 */
	public int getTBGoodsItemMsgBackgroundResId(YWConversation conversation,YWMessage message, boolean showAtLeft) {
		Advice advice=getAdvices();
		if(advice instanceof CustomChattingBubbleStyleAdvice){
			return ((CustomChattingBubbleStyleAdvice)advice).getTBGoodsItemMsgBackgroundResId(conversation,message, showAtLeft);
		}
		return 0;

	}

	/**
	 * Event hook on OnEventAdvice. It does nothing without one.
	 */
	public void onAudioStartPlay(Fragment fragment,YWMessage message){
		Advice advice=getAdvices();
		if(advice instanceof OnEventAdvice){
			((OnEventAdvice)advice).onAudioStartPlay(fragment, message);
		}
	}


	/**
	 * The fallback false lets the default long-click action run.
	 */
	public boolean onTimeMsgLongClick(Fragment fragment, IYWContact contact) {
		Advice advice=getAdvices();
		if(advice instanceof CustomMessageAdvice){
            return ((CustomMessageAdvice)advice).onTimeMsgLongClick(fragment,contact);
        }
		return false;
	}

	/**
	 * The fallback null means no custom self-help menu view.
	 */
	public View getCustomSelfHelpMenu(Fragment fragment,YWConversation conversation){
		Advice advice=getAdvices();
		if (advice instanceof CustomChatSelfHelpMenuAdvice){
			return ((CustomChatSelfHelpMenuAdvice) advice).getCustomSelfHelpMenu(fragment, conversation);
		}
		return null;
	}

	/**
	 * Tests CustomChattingReplyBarItemAdvice, not a message advice. The fallback false keeps the
	 * forward button.
	 */
	public boolean hideForwardMsgBtnWhenLongClickMore(){
		Advice advice=getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice){
			return ((CustomChattingReplyBarItemAdvice) advice).hideForwardMsgBtnWhenLongClickMore();
		}
		return false;
	}
}
