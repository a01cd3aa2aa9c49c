/*
 * Runs one chat screen. It resolves or creates the conversation from the launch Bundle, loads and
 * refreshes its message list, and turns clicks and long presses into actions such as viewing
 * images, resending, withdrawing, copying, translating and deleting. The host builds the
 * presenter, then calls initView, setAdapter and loadInfo, then onResume, onPause and onDestroy,
 * because the listeners added during loading are only removed in onDestroy. Sends go through the
 * static sendMsg, whose SendMessageResult callback sends upload progress and results as local
 * broadcasts and moves cached thumbnails from the preview path to the uploaded URL. For some
 * service contacts, initView also asks the HTTP channel for a redirect account and retargets the
 * P2P conversation to it.
 */
package com.alibaba.mobileim.kit.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSecurityMessageSender;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.IChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.kit.chat.view.IListView;
import com.alibaba.mobileim.kit.chat.widget.translate.TranslateManager;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.lib.model.message.IMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoManager;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.custommsg.DeviceMsg;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgKProcesser;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgPProcesser;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.mobileim.xplugin.filetransfer.FileTransferPluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.FileTransferPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferKit;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginCoreFactory;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginKitFactory;
import com.alibaba.mobileim.xplugin.tribe.TribePluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingDetailPresenter;
import com.alibaba.mobileim.xplugin.videochat.VideoChatPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.videochat.interfacex.IXVideoChatPluginKitFactory;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天窗口会话的主要逻辑类
 * 
 * 
 */
public abstract class ChattingDetailPresenter {
	private static final String TAG = "ChattingDetailPresenter";

	/**
	 * Assigned by setAdapter and used to refresh the list from almost every callback. Some paths
	 * check it for null, but onItemComing, MyPresenterResult.onSuccess and resendMsgInternal call
	 * it directly, so setAdapter has to run before messages start loading.
	 */
	protected IChattingDetailAdapter	adapter;

	protected List<YWMessage>			atMessageList;
	/**
	 * Holds the list returned by the conversation's message loader. loadInfo hands this same
	 * reference to the caller, and MyPresenterResult.onSuccess removes entries from it in place,
	 * so the caller's list and this field stay one object.
	 */
	protected List<YWMessage>			chattingDetaiList;	// 聊天记录
	/**
	 * When greater than zero, initConversation loads with a fixed count of 100 anchored on this
	 * time, and with scrolling turned off, instead of the usual onceReadSize page. It only takes
	 * effect if set before loadInfo.
	 */
	protected long						loadSpecificMsgTime;
	protected YWConversation			mConversation;
	protected YWConversationManager		mConversationManager;
	protected boolean					hasNewMsgCome;
	protected String					conversationName;
	protected YWCloudManager			mCloudManager;

	/**
	 * When true, showOnItemLongClickDialog strips the delete, resend, more, reload, receive-again,
	 * add-expression, withdraw and convert-text entries from the menu.
	 */
	protected boolean					isViewMergedForwardMsg;

	protected Fragment					mFragment;
	private final AspectChattingFragment		mAspectChattingFragment;
	protected Activity					context;
	protected IListView					mListView;
	protected View						parentView;
	protected Bundle					bundle;
	/**
	 * Page size read in initView from the integer resource aliwx_once_read_msg_size.
	 * initConversation and the no-argument loadMoreMsg use it.
	 */
	private int							onceReadSize;
	protected UserContext				mUserContext;
	protected String					mPageName;
	/**
	 * Read from EXTRA_MYCOMPUTER in the constructor. It turns on device-message handling for
	 * subtype 66 in onItemClick and is passed on to the image viewer and the file and video
	 * handlers.
	 */
	protected boolean					mIsMyComputerConv;							// 是否是我的电脑的会话标志

	/**
	 * Bound to the main looper, so callbacks that may arrive on other threads post their list and
	 * dialog work here.
	 */
	protected Handler					handler					= new Handler(Looper.getMainLooper());

	/**
	 * Empty until initView succeeds, reset to empty on each failure path, and finally replaced by
	 * the conversation's own id. onResume and initConversation publish it as the top conversation
	 * id.
	 */
	protected volatile String			conversationId				= "";
	private IChattingDetailView		view;
	private EServiceContact				mEserviceContact;
	public static final String			EXTRA_CVSID					= "conversationId";
	public static final String			EXTRA_CVS_TYPE				= "conversationType";
	public static final String			EXTRA_USERID				= "extraUserId";
	public static final String			EXTRA_GROUPID				= "extraGroupId";
	public static final String			EXTRA_RECEIVERID			= "receiverId";
	public static final String			EXTRA_MYCOMPUTER			= "extraMyComputer";
	public static final String			EXTRA_LONG_USERID			= "extraLongUserId";
	/**
	 * Static, so at most one info dialog exists across all presenters. The dialog's dismiss
	 * listener clears it together with alertInfoActivity.
	 */
	private static AlertDialog				alertInfoDialog;
	/**
	 * The owning activity is kept only through a weak reference, so the static field does not keep
	 * a finished activity alive. showInfoDialog compares it to decide whether the dialog can be
	 * reused.
	 */
	private static WeakReference<Activity>	alertInfoActivity;
	private AlertDialog					mPwdDialog;
	public static final String 			EXTRA_APPKEY 				= "extraAppKey";
	public static final String 			EXTRA_TEMP_INTO_CONVERSATIONLIST 			= "EXTRA_TEMP_INTO_CONVERSATIONLIST";
	/**
	 * Read from EXTRA_TEMP_INTO_CONVERSATIONLIST. When true, initView asks the manager to update
	 * the conversation's position in the conversation list.
	 */
	private boolean tempIntoConvList;
	public static final String			EXTRA_TRIBEID				= "extraTribeId";
	public static final String			EXTRA_ESERVICE_CONTACT 		= "eservicecontact";
	public static final String			EXTRA_CHANGE_TO_MAINACCOUNT  = "extra_change_to_mainaccount";
	/** 打开会话后，显示艾特消息**/
	public static final String			EXTRA_AT_MSG  		= "atMsgId";
	/** 打开会话后，显示指定最大时间消息**/
	public static final String			EXTRA_LOAD_SPECIFIC_MSG_TIME = "extra_load_msg";

	public static final String			EXTRA_OPEN_CHAT_FROM		= "openChatFrom";
	public static final String			CHAT_FROM_NOTIFICATION		= "chatFromNotification";
	public static final String 			ASYNC_REANDER_FRAGMENT      = "async_render_fragment";
	
	public static final String			EXTRA_MSG_RECEIVE_TYPE      = "msgRecType";
	
	public static final String          CURRENT_LONG_USERID			= "currentLongUserId";
	
	public static final int 			MAX_ONCE_READ_MSG_SIZE = 99;

	public static final int				AUTO_CLOUD_MESSAGE_REQUEST = 71;
	
	//音视频通话相关
	public static final String			EXTRA_VIDEO_CHAT_UID        = "VideoChatRoomUID";
	public static final String			EXTRA_VIDEO_CHAT_ROOM_ID    = "VideoChatRoomId";
	public static final String			EXTRA_VIDEO_CHAT_NICK	    = "VideoChatNick";
	public static final String			EXTRA_VIDEO_CHAT_AvatarUrl  = "VideoChatAvatarUrl";
	public static final String			EXTRA_VIDEO_CHAT_Introduction  = "VideoChatintroduction";
	public static final String			EXTRA_VIDEO_CHAT_Title  	= "VideoChatTitle";

	public static final String			CURRENT_UPLOAD_MSGID          = "upload_msg_id";
	public static final String			CURRENT_UPLOAD_PROGRESS       = "upload_progress";
	public static final String			CURRENT_UPLOAD_PROGRESS_ACTION= "com.alibaba.mobileim.progress";
	public static final String			UPLOAD_PROGRESS_RESULT_ACTION= "com.alibaba.mobileim.upload.result";
	public static final String			UPDATE_CUSTOM_EXPRESSION_ACTION = "updateCustomExpressionAction";
    public static final String			UPDATE_OTHER_EXPRESSION_ACTION = "updateOtherExpressionAction";
	public static final String			CURRENT_UPLOAD_URL            = "upload_url";
	public static final String			PRE_UPLOAD_URL            	  = "pre_upload_url";
	public static final String	        UPLOAD_RESULT 				  = "upload_result";
	public static final String			UPLOAD_VIDEO_PROGRESS_RESULT_ACTION= "com.alibaba.mobileim.wx.uploadvideo.progress";
	public static final String			UPLOAD_VIDEO_STATUS            = "upload_video_status";
	public static final String			UPLOAD_VIDEO_STATUS_DOING       = "doing";
	public static final String			UPLOAD_VIDEO_STATUS_SUCCSESS       = "success";
	public static final String			UPLOAD_VIDEO_STATUS_FAIL       = "fail";
	/**
	 * Code handed with INFO_UPLOAD_FAIL to Conversation.failSendMsg when an upload of a frame
	 * picture or video fails.
	 */
	public static final int             CODE_UPLOAD_FAIL              = 33;
	public static final String          INFO_UPLOAD_FAIL              = "upload framePic or video failed";
	
	/**
	 * Set to false by onLoadMsg and to true by MyPresenterResult.onSuccess. If the first load
	 * finishes before the posted runnable runs, the list never shows its loading state.
	 */
	private boolean						msgLoad;
	/**
	 * Starts true. When a new item arrives, onItemComing scrolls to the end if this is true and
	 * calls onInvisibleItemComing otherwise. The view keeps it current through setLastVisible.
	 */
	private boolean						isLastVisible		 	= true;

	private final String					longUserId;						// 当前账号对应的LongUserId
	/**
	 * Set to true in initView whenever the lookup found nothing and the create branch ran, even if
	 * creation also returned null.
	 */
	private boolean						mIsConversationFistCreated;					// 是否为第一次创建会话

	/**
	 * Withdraw window in the same unit as message.getTime() after serverTime/1000. It is static,
	 * so it is shared by every presenter and by the static sendMsg, and the last constructor to
	 * run sets it. A stored 0 becomes 120.
	 */
	private static int					mWithdrawTimeGap;
	private final YWIMKit					imkit;
	private IContactManager				mContactManager;								// 联系人操作接口
	private NetWorkState					mNetWork;										// 网络操作接口


	/**
	 * Makes sure the auth-check prompt appears once per batch. Only resendCheckcodeMsgs and
	 * resetCheckcodeFlag clear it.
	 */
	private boolean						checkCodeFlag			= false;				// 是否需要弹出验证码的标识
	/**
	 * Ids of messages that needed an auth check, collected until resendCheckcodeMsgs resends the
	 * ones still in the list, or resetCheckcodeFlag discards them.
	 */
	protected List<Long>					checkCodeList		= new ArrayList<Long>();

	/**
	 * Set by setTradeFocusMsg. showTradeFocusMessage sends a focus message for it after a load,
	 * and resetTradeFocusMsg clears it.
	 */
	private String						tradeFocusItemId;
	private int							tradeFocusMsgType;
	/**
	 * The last trade focus message built by showTradeFocusMessage. getTradeFocusMsgToSend compares
	 * it with the newest sent subtype 9 entry.
	 */
	private Message						mTradeFocusMsg			= null;

	protected final BaseAdvice				baseAdvice;
	protected final BaseAdvice				baseAdviceUI;
	protected final BaseAdvice				baseAdviceOperation;
	
	/**
	 * Captured in initConversation before markReaded clears the count, so it still reflects the
	 * unread state at entry.
	 */
	private int                             mUnreadMsgCountWhenInit;					// 初始化聊天窗口时未读消息数

	private boolean						integratedTribeModule	= false; // 是否集成了Tribe模块
	/**
	 * Created from the tribe plugin factory when one is registered. Every use is guarded by a null
	 * check.
	 */
	private IXTribeChattingDetailPresenter	mXTribeChattingDetailPresenterImpl;				// 接入了群模块这个类的实现必不为空，否则为空



	/**
	 * 消息列表变化监听
	 */
	private IYWMessageListener				mModelListener			= new IYWMessageListener() {

		// Runs when a message arrives. It skips the refresh if the newest entry is a tribe member
		// nick update. Otherwise it redraws and either follows the new item or tells the list an
		// unseen item arrived.
		@Override
		public void onItemComing() {
			// 最新消息为更新群成员昵称的消息时不刷新
			if (chattingDetaiList != null && chattingDetaiList.size() > 0) {
				// Only the last entry is checked. A nick update that is not the newest message
				// does not suppress the refresh.
				int count = chattingDetaiList.size();
				YWMessage lastMessage = chattingDetaiList.get(count - 1);
				if (lastMessage != null) {
					IMsg message = (IMsg) lastMessage;
					WxLog.d(TAG, "@MESSAGE@RECEIVE", "msgId = " + message.getMsgId() + ", msgType = "
							+ message.getSubType());
					if (message.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()) {
						return;
					}
				}
			}
			
			adapter.notifyDataSetChangedWithAsyncLoad();
			if (isLastVisible) {
				// Scrolling to the list size, one past the last index, puts the newest message at
				// the bottom.
				mListView.scollListToPosition(chattingDetaiList.size());
			} else {
				mListView.onInvisibleItemComing();
			}
		}

		@Override
		public void onInputStatus(byte status) {
		}

		// Redraws when a message already in the list changes. Unlike onItemComing it does not
		// scroll and it tolerates a null adapter.
		@Override
		public void onItemUpdated() {
			if (adapter != null)
				adapter.notifyDataSetChangedWithAsyncLoad();
		}
	};

	/**
	 * 消息发送验证码监听
	 */
	private IYWSecurityListener				mSecurityListener		= new IYWSecurityListener() {

		// Every message that needs an auth check is queued, but the view is asked for a code only
		// for the first one until the flag is cleared. For example, three ids arriving in a row
		// produce one prompt and a queue of three.
		@Override
		public void onNeedAuthCheck(long msgId, String cvsId, String sessionId) {
			WxLog.d(TAG, "onNeedAuthCheck msgId:" + msgId);
			checkCodeList.add(msgId);
			if(!checkCodeFlag){
				// The prompt is posted to the main-looper handler, so the view call runs on the UI
				// thread whatever thread reports the check.
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.onNeedAuthCheck(msgId, cvsId, sessionId);
					}
				});
				checkCodeFlag = true;
			}
		}

	};

	/**
	 * Shared by the first load and by both loadMoreMsg variants. Its preSize, recorded in
	 * onProgress, is compared in onSuccess, so the two calls must belong to the same load.
	 */
	protected MyPresenterResult mPresenterResult = new MyPresenterResult();

	/**
	 * 会话置顶结果回调，失败时提示
	 */
	protected IWxCallback setTopResult = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
		}

		@Override
		public void onProgress(int progress) {
		}

		// Only a failure is reported to the user, as a toast. Success and progress of setting the
		// conversation on top are silent.
		@Override
		public void onError(int code, String info) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_conversation_top_fail_tip, context);
		}
	};
	
	public boolean isViewMergedForwardMsg() {
		return isViewMergedForwardMsg;
	}

	public void setViewMergedForwardMsg(boolean isViewMergedForwardMsg) {
		this.isViewMergedForwardMsg = isViewMergedForwardMsg;
	}

	/**
	 * Must be called before loadInfo, because initConversation reads it once when choosing how to
	 * load.
	 */
	public void setLoadSpecificMsgTime(long loadSpecificMsgTime) {
		this.loadSpecificMsgTime = loadSpecificMsgTime;
	}

	public int getUnreadMsgCountWhenInit() {
		return mUnreadMsgCountWhenInit;
	}
	
	/**
	 * 子类的onDestroy中需要调用此方法
	 */
	public void onDestroy() {
		// Undoes what initConversation and setAdapter registered: the message listener, the
		// security listener and the time-visibility listener. The tribe presenter is destroyed
		// inside the loader check, so it is skipped when the loader is null.
		if (null != mConversation) {
			if (mConversation.getMessageLoader() != null) {
				mConversation.getMessageLoader().removeMessageListener(mModelListener);
				if (mXTribeChattingDetailPresenterImpl != null)
					mXTribeChattingDetailPresenterImpl.onDestroy();
			}
			if (mConversation.getMessageSender() != null)
				((YWSecurityMessageSender) mConversation.getMessageSender()).removeSecurityListener(mSecurityListener);
			((Conversation) mConversation).setMessageTimeVisibilityChangeListener(null);
		}
	}
	
	/**
	 * 子类中的onPause实现中，需要调用此方法
	 */
	public void onPause() {
		// Clears the top conversation id, so this conversation is no longer marked as the one on
		// screen while paused. onResume sets it again.
		imkit.setTopConversationId("");
		int count = 0;
		if (mConversation != null)
			count = mConversation.getUnreadCount();
		// markReaded is called only when there is something unread.
		if (count > 0) {
			mConversationManager.markReaded(mConversation);

		}
		// Clears the static guard that onItemClick sets, so a short video can be opened again
		// after returning to the screen.
		ShortVideoKitProcesser.mHasClickedIMVideo = false;
	}

	/**
	 * 子类中的onResume实现中，需要调用此方法
	 */
	public void onResume() {
		// Puts this conversation's id back as the top conversation. It relies on initView having
		// already set conversationId.
		imkit.setTopConversationId(conversationId);
	}

	/**
	 * The Bundle must carry a UserContext under "user_context", or a WXRuntimeException is thrown.
	 * The fragment is cast to AspectChattingFragment, so it must be that type. This constructor
	 * does not resolve the conversation, which is left to initView.
	 */
	public ChattingDetailPresenter(Activity context, Fragment fragment, Bundle bundle, View parentView,
			IChattingDetailView view, final BaseAdvice baseAdvice,
			final BaseAdvice baseAdviceUI, final BaseAdvice baseAdviceOperation,
			String longUserId, String pageName) {
		this.context = context;
		mFragment = fragment;
		mAspectChattingFragment = (AspectChattingFragment) mFragment;
		this.parentView = parentView;
		this.bundle = bundle;
		// The tribe presenter exists only when the tribe plugin factory is registered. Otherwise
		// the field stays null and integratedTribeModule stays false.
		if(TribePluginKitFactoryMgr.getInstance().getPluginFactory() != null){
			mXTribeChattingDetailPresenterImpl = TribePluginKitFactoryMgr.getInstance().getPluginFactory().createTribeChattingDetailPresenter();
		} else {
			mXTribeChattingDetailPresenterImpl = null;
			integratedTribeModule = false;
		}
		mUserContext = bundle.getParcelable("user_context");
		if (mUserContext == null) {
			throw new WXRuntimeException("mUserContext is null");
		}
		this.view = view;
		mPageName = pageName;
		mIsConversationFistCreated = false;
		mIsMyComputerConv = bundle.getBoolean(EXTRA_MYCOMPUTER, false);
		this.baseAdvice = baseAdvice;
		this.baseAdviceUI = baseAdviceUI;
		this.baseAdviceOperation = baseAdviceOperation;

		this.longUserId = longUserId;
		// The kit instance is looked up by the short user id and appkey of the UserContext from
		// the Bundle.
		imkit = YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
		
		// Reads the "RevokeMessageTime" preference. A 0 means no value was set, and then 120 is
		// used. With 120, the first-withdraw tip in sendMsg shows 120 / 60 = 2.
		mWithdrawTimeGap = mUserContext.getIMCore().getWxAccount().getInternalConfig().getCommonIntPrefs(context, "RevokeMessageTime");
		if (mWithdrawTimeGap == 0) {
			mWithdrawTimeGap = 120;
		}
	}

	/**
	 * 初始化当前界面相关信息，如果初始化出错会直接调用finish退出
	 * 
	 * @return 初始化是否成功
	 */
	public boolean initView() {
		// Resolves the conversation from the Bundle. It returns false, finishing the activity on
		// some paths, when nothing can be resolved, and true after the optional redirect request
		// has started.
		int conversationType = bundle.getInt(EXTRA_CVS_TYPE);// 根据cvstype值是否为单聊、群组等不同类型的标识，进行不同的加载会话信息策略的判断
		conversationId = bundle.getString(EXTRA_CVSID);// 单聊情况下为目标人组合ID，群聊用tribeId.
		userId = bundle.getString(EXTRA_USERID);
		tempIntoConvList = bundle.getBoolean(EXTRA_TEMP_INTO_CONVERSATIONLIST, false);
		mEserviceContact = (EServiceContact) bundle.getSerializable(EXTRA_ESERVICE_CONTACT);
		String appKey = bundle.getString(EXTRA_APPKEY);

		// 单聊时两者必有其一
		if ((conversationType == YWConversationType.P2P.getValue()|| conversationType == YWConversationType.SHOP.getValue())
				&& TextUtils.isEmpty(conversationId)
				&& TextUtils.isEmpty(userId)) {
			// A P2P or SHOP chat with neither a conversation id nor a user id cannot be resolved,
			// so the activity finishes before any manager is touched.
			conversationId = "";
			context.finish();
			return false;
		}
		
		mNetWork = YWChannel.getInstance().getNetWorkState();
		mConversationManager = imkit.getAccount().getConversationManager();
		long tribeId = bundle.getLong(EXTRA_TRIBEID);
		// Lookup order: tribe types use tribeId. Otherwise a conversation id wins, and an unknown
		// id creates a custom P2P conversation. Then a user id is tried with its appkey, then with
		// the service contact, then alone.
		if (mConversationManager != null) {
			if (conversationType == YWConversationType.Tribe.getValue()
					|| conversationType == YWConversationType.AMPTribe.getValue()) {
				mConversation = mConversationManager.getConversation(tribeId);
			} else {
				if (!TextUtils.isEmpty(conversationId)) {
					mConversation = mConversationManager.getConversationById(conversationId);
					if(mConversation == null)
						mConversation = mConversationManager.getConversationCreater().createCustomConversation(conversationId, YWConversationType.P2P);
				} else if(!TextUtils.isEmpty(userId)){
					// An appkey means the user belongs to another app, so the lookup is scoped to
					// that appkey.
					if(!TextUtils.isEmpty(appKey)) {// 带appKey参数打开单聊会话
						mConversation = mConversationManager.getConversationByUserId(userId, appKey);
					}
					else if(mEserviceContact != null){
						mConversation = mConversationManager.getConversationCreater().createConversation(mEserviceContact);
					} else {
						mConversation = mConversationManager.getConversationByUserId(userId);
					}
				}
			}
		}

		// These managers are fetched even when lookup failed. Later menu and resend paths depend
		// on them.
		mCloudManager = imkit.getAccount().getCloudMessageManager();
		mContactManager = imkit.getIMCore().getWxAccount().getContactManager();

		// onceReadSize is read here rather than in the constructor, so it is ready before
		// initConversation needs it.
		onceReadSize = context.getResources().getInteger(R.integer.aliwx_once_read_msg_size);
		// Lookup found nothing, so a conversation is created for the requested type. A P2P or SHOP
		// request with only a conversation id already got one from createCustomConversation above.
		if (mConversation == null) {
			if (conversationType == YWConversationType.Tribe.getValue()) {
				mConversation = mConversationManager.getConversationCreater().createTribeConversation(tribeId);
			} else if (conversationType == YWConversationType.AMPTribe.getValue()) {
				mConversation = mConversationManager.getConversationCreater().createAMPChildTribeConversation(
						conversationId);
			} else if(conversationType == YWConversationType.HJTribe.getValue()){
				// Custom HJTribe conversations are keyed as "tribe" plus the numeric id. For
				// example, tribeId 123 gives "tribe123".
				mConversation = mConversationManager.getConversationCreater().createCustomConversation("tribe" + tribeId, YWConversationType.HJTribe);
			}else {
				if(!TextUtils.isEmpty(userId)){
					if(!TextUtils.isEmpty(appKey)){
						IYWContact yWIMContact = YWContactFactory.createAPPContact(userId, appKey);
						mConversation = mConversationManager.getConversationCreater().createConversationIfNotExist(yWIMContact);
					} else if(mEserviceContact != null){
						mConversation = mConversationManager.getConversationCreater().createConversation(mEserviceContact);
					} else {
						mConversation = mConversationManager.getConversationCreater().createConversationIfNotExist(userId);
					}
				}
			}
			mIsConversationFistCreated = true;
		}
		// If even creation produced nothing, initView returns false without finishing the
		// activity.
		if(null == mConversation) {
			WxLog.e(TAG,"initView mConversation is null");
			return false;
		}
		// The conversation list position is updated only when the opener asked for it.
		if(tempIntoConvList){
			mConversationManager.updateConversationPositionInCvsList(mConversation);
		}
		
		// The tribe presenter receives the resolved conversation and the shared main handler
		// before handleMySelfInfo can use them.
		if (null != mXTribeChattingDetailPresenterImpl)
			mXTribeChattingDetailPresenterImpl.init(context, mConversation, mConversationManager,
					imkit, handler);		

		if (conversationType == YWConversationType.Tribe.getValue() ||
				(conversationType == YWConversationType.HJTribe.getValue() && mConversation != null)) {
			if (null != mXTribeChattingDetailPresenterImpl)
				mXTribeChattingDetailPresenterImpl.handleMySelfInfo(conversationType, tribeId);
		}
		if (mConversation == null) {
			conversationId = "";
			context.finish();
			return false;
		}
		
		// The id passed in may differ from the resolved conversation's id. From here on the
		// canonical id is used.
		conversationId = mConversation.getConversationId();
		//凤流
		if((mEserviceContact != null && mEserviceContact.isNeedByPass(mContactManager)) || IMChannel.DEBUG){
			String fenliuSwitch = ConfigManager.getConfig(this.longUserId, "im_common", "enable_new_dispatch");
			if("1".equalsIgnoreCase(fenliuSwitch)){
				asyncNewFengLiu(mEserviceContact);
			} else {
				asyncFengLiu(mEserviceContact);
			}
		}
		return true;
	}

	/*
	 * 显示 WxAlertDialog.Builder 输入参数 title 提示标题 message 提示内容 Activity acivity
	 */
	public static void showInfoDialog(final String title, final String message, final Activity acivity) {
		// One static dialog is built with that call's title and activity. Later calls from the same
		// activity, while it is not dismissed, replace only the message and show the same dialog.
		if (acivity != null && !acivity.isFinishing()) {
			if (alertInfoDialog == null || alertInfoActivity == null || alertInfoActivity.get() != acivity) {
				WxAlertDialog.Builder alertDialogBuilder = null;
				int commonconfirm = R.string.aliyw_common_confirm;
				alertDialogBuilder = new WxAlertDialog.Builder(acivity, 1009,null,null);
				alertInfoDialog = alertDialogBuilder.setTitle(title).setMessage(message)
						.setPositiveButton(commonconfirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create();
				// A weak reference lets a later call check whether it comes from the same activity
				// without keeping that activity alive.
				alertInfoActivity = new WeakReference<Activity>(acivity);
				alertInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only the dialog still stored in the static field clears the statics. An
						// older dialog that is dismissed late cannot wipe a newer one.
						if (dialog == alertInfoDialog) {
							alertInfoDialog = null;
							alertInfoActivity = null;
						}
					}
				});
			} else {
				alertInfoDialog.setMessage(message);
			}
			alertInfoDialog.show();
		}
	}

	/**
	 * 初始化会话相关信息
	 */
	protected void initConversation() {
		// Order matters here. The unread count is saved before markReaded runs, the listeners are
		// added before loading so onDestroy can remove them, and the top conversation id is set
		// whether or not a conversation exists.
		int count = 0;
		if (null != mConversation) {
			count = mConversation.getUnreadCount();
			mUnreadMsgCountWhenInit = count;
			mConversation.getMessageLoader().addMessageListener(mModelListener);
			((YWSecurityMessageSender) mConversation.getMessageSender()).addSecurityListener(mSecurityListener);
			int readSize = onceReadSize;
			if(loadSpecificMsgTime > 0){
				// A separate callback with scrolling off is used for the anchored load, so the
				// shared mPresenterResult and its scroll setting are left unchanged.
				MyPresenterResult result = new MyPresenterResult();
				result.setScroll(false);
				chattingDetaiList = mConversation.getMessageLoader().loadMessage(100, loadSpecificMsgTime, false, result);
			}else{
				chattingDetaiList = mConversation.getMessageLoader().loadMessage(readSize,mPresenterResult);
			}
		}
		imkit.setTopConversationId(conversationId);
		// Marks the conversation read and cancels its notifications only if it had unread messages
		// when the screen opened.
		if(count > 0){
			mConversationManager.markReaded(mConversation);
			//批量清除该会话产生的对应通知栏消息
			IMPushNotificationHandler.getInstance(mUserContext).cancelNotification();
		}
	}

	/**
	 * mListView must be set first, because onLoadMsg's posted runnable and the load callbacks call
	 * it. The returned list is the same object the presenter keeps updating.
	 */
	public List<YWMessage> loadInfo(IListView listView) {
		mListView = listView;
		initConversation();
		onLoadMsg();
		return chattingDetaiList;
	}

	/**
	 * 重新发送需要输入验证码的消息
	 */
	public void resendCheckcodeMsgs() {
		// Each queued id is matched against the messages loaded now, and every match is resent.
		// Ids with no loaded message are dropped when the queue is cleared below.
		for (long msgId : checkCodeList) {
			WxLog.d(TAG, "resendCheckcodeMsgs：" + msgId);
			for(YWMessage msg : chattingDetaiList){
				if(msg.getMsgId() == msgId)
					resendMsgInternal(msg);
			}
		}
		checkCodeList.clear();
		// Clearing the flag lets the next auth-check request show a prompt again.
		checkCodeFlag = false;
	}
	
	/**
	 * Drops the queued auth checks without resending them, then redraws.
	 */
	public void resetCheckcodeFlag() {
		WxLog.d(TAG, "resetCheckcodeFlag");
		checkCodeFlag = false;
		checkCodeList.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only flag reaches the cloud manager, with a null callback. isForceSync does not affect the
	 * call.
	 */
	public void setSyncCloudState(boolean flag, boolean isForceSync) {
		mCloudManager.setCloudState(flag, null);
	}

	/**
	 * 消息尚未加载完成时，通知列表进入加载状态
	 */
	protected void onLoadMsg() {
		// The loading state is shown on the next main-loop turn, and only if no load result has
		// set msgLoad in the meantime.
		msgLoad = false;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(!msgLoad){
					mListView.onLoadMsg();
				}						
			}
		});
		
	}

	/**
	 * 点击消息事件的事件转发
	 * 
	 * @param position
	 * @param view
	 */
	public void onItemClick(int position, View view) {
		// Clicks outside the loaded range or on null entries are ignored. Otherwise the action
		// depends on the message subtype.
		if (position >= 0 && position < chattingDetaiList.size()) {
			YWMessage msg = chattingDetaiList.get(position);
			if (msg != null) {
				switch (msg.getSubType()) {
				case 1:	// 图片
				case 4:	// 动图
					onImageMessageClick(view, msg, false);

					break;

				case 8:	// 地理位置
					// The location click is handed to the aspect fragment hook, which may be
					// absent.
					AspectChattingFragment manager = getmAspectChattingFragment();
					if (manager != null) {
						manager.onGeoMessageClick(mFragment, msg);
					}

					break;

				case 66:	// 自定义消息

					YWMessageBody body = msg.getMessageBody();
					// Only a custom body flagged as an internal voice chat starts a call. Other
					// custom bodies fall through to the device-message check.
					if (body instanceof YWCustomMessageBody && ((YWCustomMessageBody) body).isInternalVoiceChatMsg()) {
						// The channel id is built as a random number, an underscore and the
						// current millisecond time. For example, 12345 and 999 give "12345_999".
						String channelID = "" + Math.abs(new Random().nextInt()) + "_" + System.currentTimeMillis();
						// The avatar comes from the contact whose short id is taken from the
						// conversation id. Without that contact the avatar extra is left out.
						IYWContact contact = imkit.getContactService().getWXIMContact(AccountUtils.getShortSnick(msg.getConversationId()));
						IXVideoChatPluginKitFactory pluginFactory = VideoChatPluginKitFactoryMgr.getInstance().getPluginFactory();
						if(pluginFactory != null){
							Intent intent = pluginFactory.createVideoChatKit().getVoiceChatActivityy(context);
							intent.putExtra("EXTRA_CALLING_TYPE", 256);// 呼叫类型
							intent.putExtra("EXTRA_CHANNEL_ID", channelID);// 呼叫Id
							intent.putExtra("EXTRA_OPEN_TYPE", 2);// 0 主呼 1
																		// 被呼通话 2 被呼邀请
																		// 3
																		// 主呼邀请
							intent.putExtra(EXTRA_VIDEO_CHAT_NICK, imkit.getIMCore().getShowName());
							if(contact != null)
								intent.putExtra(EXTRA_VIDEO_CHAT_AvatarUrl, contact.getAvatarPath());
							intent.putExtra("EXTRA_TARGET_ID", msg.getConversationId());// 被邀请Id
							intent.putExtra("user_context", imkit.getUserContext());

							context.startActivity(intent);							
						}
						// Returns even when no video chat plugin is registered, so a voice chat
						// message never reaches the device-message branch.
						return;
					}

					// Device messages are handled only in the my-computer conversation.
					// unpackDeviceMessage throws JSONException for content it cannot parse.
					if (mIsMyComputerConv) {
						if (DeviceMsgPProcesser.isQianniuDeviceMsg(msg)) {
							try {
								DeviceMsg deviceMessage = DeviceMsgPProcesser.unpackDeviceMessage(msg);

								if (SysUtil.isDebug()) {
									WxLog.d("ChattingDetailPresenter@dv", "is device custom msg");
								}
								if (deviceMessage.getType() == 2){	// 确定跳转到图片查看页面
									// Rewrites the message as an image built from the device
									// message, then opens it with deviceImg set, so the viewer
									// gets need_device_img true.
									DeviceMsgKProcesser.createDeviceImageMessage(deviceMessage, (Message) msg);
									onImageMessageClick(view, msg, true);
								}
							} catch (JSONException ex) {
								if (SysUtil.isDebug()) {
									WxLog.d("ChattingDetailPresenter@dv", "not device custom msg");
								}
							}
						}
					}

					break;
				//文件助手
				case 113:
					// File transfer clicks need both the plugin factory and a kit. If either is
					// missing the click does nothing, and the message is not marked as read.
					IXFileTransferPluginKitFactory pluginFactory = FileTransferPluginKitFactoryMgr.getInstance().getPluginFactory();
					if (pluginFactory != null) {
						IXFileTransferKit kit = pluginFactory.createFileTransferKit();
						if (kit != null) {
							kit.onClickFileTransferItem(msg, this.view, mFragment, mIsMyComputerConv, longUserId, mUserContext, mConversation, false, conversationId);
							if (adapter != null && adapter instanceof ChattingDetailAdapter) {
								((ChattingDetailAdapter) adapter).setReadllyReaded(msg);
							}
						}
					}
					break;

				case 3:	// 短视频
					// The static flag stops a second tap from opening the video twice. onPause
					// clears it.
					if (!ShortVideoKitProcesser.mHasClickedIMVideo) {
						ShortVideoKitProcesser.mHasClickedIMVideo = true;
						ShortVideoKitProcesser.onClickShortVideoItem(msg, this.view, mFragment, mIsMyComputerConv, longUserId, mUserContext, mConversation, false, conversationId);
						if (adapter != null && adapter instanceof ChattingDetailAdapter) {
							((ChattingDetailAdapter) adapter).setReadllyReaded(msg);
						}
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Asks for read-storage permission first. On success it looks for a gif stub in the row, the
	 * right one first and then the left one if the right is absent or hidden, and opens the image
	 * viewer only when a stub exists. For example, a hidden right stub with no left stub opens
	 * nothing.
	 */
	private void onImageMessageClick(final View view, final YWMessage imageMsg, final boolean deviceImg) {
		WxLog.d(TAG, "onItemClick, msgContent = " + imageMsg.getContent());
		
		RequestPermissionUtil.requestReadSdCardPermission(mFragment, new com.alibaba.wxlib.util.IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// 如果点击的是动态的图片
				View rightGifStub = view.findViewById(R.id.right_gif_stub);
				if (rightGifStub == null || rightGifStub.getVisibility() == View.GONE) {
					rightGifStub = view.findViewById(R.id.left_gif_stub);
				}

				if (rightGifStub != null) {// 如果点击的是动态的图片
					Intent intent = new Intent(context, ShowImageActivity.class);
					intent.putExtra("fragmentType", "multiImageViewer");
					intent.putExtra("extraMyComputer", mIsMyComputerConv);
					intent.putExtra("extraLongUserId", longUserId);
					intent.putExtra("user_context", mUserContext);
					// The viewer gets the conversation's own id if it has one, otherwise the
					// field. If both are empty, only an error is logged and the extra is left out.
					if (!TextUtils.isEmpty(mConversation.getConversationId())) {
						intent.putExtra("conversation_id", mConversation.getConversationId());
					} else if (!TextUtils.isEmpty(conversationId)) {
						intent.putExtra("conversation_id", conversationId);
					} else {
						WxLog.e(TAG, "onItemClick: conversationId == null ");
					}
					if (deviceImg) {
						intent.putExtra("need_device_img", true);
					} else {
						intent.putExtra("need_device_img", false);
					}
					intent.putExtra("current_message", imageMsg);
					// SINGLE_TOP keeps a viewer already on top from being stacked again.
					intent.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP));
					context.startActivity(intent);
				}
			}

			@Override
			public void onError(int errCode, String info) {
			}

			@Override
			public void onProgress(int progress) {
			}
		});
		
	}
	
	/**
	 * 加载更多聊天记录
	 */
	public void loadMoreMsg() {
		// Tells the list that older messages are loading, then asks for the next onceReadSize page
		// through the shared callback.
		if (mListView != null) {
			mListView.onloadMoreMsg();
		}
		if (null != mConversation) {
			mConversation.getMessageLoader().loadMoreMessage(onceReadSize,mPresenterResult);
		}
	}
	
	/**
	 * 加载更多聊天记录
	 */
	public void loadMoreMsg(final int readSize) {
		// The same as loadMoreMsg, but the caller chooses the page size.
		if (mListView != null) {
			mListView.onloadMoreMsg();
		}
		if (null != mConversation) {
			mConversation.getMessageLoader().loadMoreMessage(readSize,mPresenterResult);
		}
	}

	/**
	 * Only the concrete Conversation type can report the end of history. Any other type reports
	 * that more may exist.
	 */
	public boolean isNoMoreMessage() {
		return (mConversation instanceof Conversation) ? ((Conversation) mConversation).isNoMoreMessage() : false;
	}

	/**
	 * 长按事件
	 * 
	 * @param position
	 * @param str
	 */
	protected void showOnItemLongClickDialog(int position, final String str, View v) {
		// Builds the menu as display strings, and the click handler matches those strings back to
		// actions. Two actions with the same label text would therefore share one branch.
		if (position >= 0 && position < chattingDetaiList.size()) {
			YWMessage msg = chattingDetaiList.get(position);
			if (msg != null) {
				final List<String> list = new ArrayList<String>();
				// Subtype 0 gets copy, and may get translate or back-translate when the aspect
				// allows single-message translation. Status 18 adds translate and status 19 adds
				// back-translate.
				if (msg.getSubType() == 0) {
					list.add(context.getResources().getString(R.string.aliyw_common_copy));
					if (mAspectChattingFragment.enableSingleMsgTranslate()) {
						if (TranslateManager.getInstance().getShowTranslateEntranceStatus(msg, adapter).status == 18) {
							list.add(context.getResources().getString(R.string.aliwx_translate));
						} else if (TranslateManager.getInstance().getShowTranslateEntranceStatus(msg, adapter).status == 19) {
							list.add(context.getResources().getString(R.string.aliwx_back_translate));
						}
					}
				}
				IXExpressionPkgPluginKitFactory pluginFactory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
				// Adding an image as a custom expression is offered only when the expression
				// plugin exists and custom expressions are enabled globally.
				if (pluginFactory != null && YWAPI.getYWSDKGlobalConfig().enableCustomExpression() && (msg.getSubType() == 1 
						|| msg.getSubType() == 4)) {
					list.add(context.getResources().getString(R.string.aliwx_add_custom_expression));
				}
				//语音转文本操作
				if (YWAPI.getYWSDKGlobalConfig().enableRecognizeAudio2Text(mUserContext) && msg.getSubType() == 2) {
				    YWAudioMessageBody audioBody = (YWAudioMessageBody)msg.getMessageBody();
				    String audioText = audioBody.getAudioText();
				    if (!TextUtils.isEmpty(audioText)) {
				        if (!YWAPI.getYWSDKGlobalConfig().enableAutoRecognizeAudio2Text()) {
        				    if (!audioBody.getShowText()) {
        				        list.add(context.getResources().getString(R.string.aliwx_convert_text));
        				    }
				        }
				    }
				}
				// Images get copy only after a successful download and only when the original file
				// exists locally. Its name is the MD5 file name of the original URL under the
				// storage path.
				if(msg.getSubType() == 1 || msg.getSubType() == 4 ){
					YWImageMessageBody messageBody = (YWImageMessageBody) msg.getMessageBody();
					if(messageBody.getDownloadState() != null  && messageBody.getDownloadState() == YWMessageType.DownloadState.success){
						boolean fileExist;
						if(msg.getSubType() == 4){
							String oriFileLoc = StorageConstant.getFilePath()+File.separator+ WXUtil.getMD5FileName(messageBody.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE));
							fileExist = (new File(oriFileLoc)).exists();
						}else{
							String fileName = StorageConstant.getFilePath()+File.separator+WXUtil.getMD5FileName(messageBody.getOriContent());
                            fileExist = (new File(fileName)).exists();
						}
						if(fileExist){
							list.add(context.getResources().getString(R.string.aliyw_common_copy));
						}
					}
				}
				
				// The static gap can be 0 if no presenter constructor has run since the class
				// loaded, so the preference is read again here.
				if (mWithdrawTimeGap == 0)
					mWithdrawTimeGap = mUserContext.getIMCore().getWxAccount().getInternalConfig().getCommonIntPrefs(context, "RevokeMessageTime");
				if (isSupportWithdrawMessage(msg)) {
					list.add(context.getResources().getString(R.string.aliwx_with_draw));
				}
				// Resend is offered for the user's own messages still in the init send state.
				if (msg.getHasSend() == YWMessageType.SendState.init && TextUtils.equals(imkit.getIMCore().getLoginUserId(), msg.getAuthorUserId())) {
					list.add(context.getResources().getString(R.string.aliyw_chat_resend));
				}
				// The label shows the opposite of the current time visibility, so the same branch
				// in the click handler can toggle it.
				if (mConversation.isMessageTimeVisible()) {
					list.add(context.getString(R.string.aliyw_chat_hide_msg_time));
				} else {
					list.add(context.getString(R.string.aliyw_chat_show_msg_time));
				}
				list.add(context.getResources().getString(R.string.aliwx_del_message));

				// Subtypes 1 and 2 are read as file bodies. A failed download of someone else's
				// message also offers resend, which the handler sends through resendMsgInternal.
				if (msg.getSubType() == 1 || msg.getSubType() == 2) {
					YWFileMessageBody fileMessage = (YWFileMessageBody) msg.getMessageBody();
					if (fileMessage.getDownloadState() == YWMessageType.DownloadState.fail) {
						if (!TextUtils.equals(imkit.getIMCore().getLoginUserId(), msg.getAuthorUserId())){
							list.add(context.getResources().getString(R.string.aliyw_chat_resend));
						}
					}
				}
				list.add(context.getResources().getString(R.string.aliyw_common_more));
				
				/**
				 * 如果本条消息是合并转发的对话框，则都不显示
				 */
				if(isViewMergedForwardMsg()){
					list.remove(context.getResources().getString(R.string.aliwx_del_message));
					list.remove(context.getResources().getString(R.string.aliyw_chat_resend));
					list.remove(context.getResources().getString(R.string.aliyw_common_more));
					list.remove(context.getResources().getString(R.string.aliwx_receiver_again));
					list.remove(context.getResources().getString(R.string.aliyw_common_reload));
					list.remove(context.getResources().getString(R.string.aliwx_add_custom_expression));
					list.remove(context.getResources().getString(R.string.aliwx_with_draw));
					list.remove(context.getResources().getString(R.string.aliwx_convert_text));
				}

				final YWMessage message = msg;
				// The aspect hook can add, drop or reorder entries before they are fixed into the
				// array shown by the dialog.
				mAspectChattingFragment.onMessageLongClickForShowMenu(mAspectChattingFragment, msg, list);
				final String[] params = new String[list.size()];
				list.toArray(params);
				WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context, 1004,mConversation, msg);
				builder.setTitle(str).setItems(params, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The aspect hook sees every choice first. If it returns true, none of the
						// built-in actions run for that label.
						if (which < params.length) {
							if (mAspectChattingFragment.onMessageMenuClick(mAspectChattingFragment, message, params[which])) {
								WxLog.d(TAG,"onMessageMenuClick return true");
							} else if (context.getResources().getString(R.string.aliwx_del_message).equals(params[which])) {
								mConversation.getMessageLoader().deleteMessage(message);							
							} else if (context.getResources().getString(R.string.aliwx_with_draw).equals(params[which])) {
								// Withdrawing sends a new withdraw message built from the original
								// through the static sendMsg, so it gets the same result handling
								// as any other send.
								sendMsg(YWMessageChannel.createWithdrawMessage(message), mUserContext, adapter, mConversation, context);
							} else if (context.getResources().getString(R.string.aliyw_chat_resend).equals(params[which])) {
								resendMsgInternal(message);
								UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Resend");
							} else if (context.getResources().getString(R.string.aliyw_common_copy).equals(params[which])) {
								UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Message_Copy");
								ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

								// The body content is copied by default. Subtype 1 copies the
								// original content and subtype 4 copies the original-resolution
								// content.
								String content = message.getMessageBody().getContent();
								switch (message.getSubType()) {
								case 1:
									content = ((YWImageMessageBody)message.getMessageBody()).getOriContent();
									break;
								case 4:
									content = ((YWImageMessageBody)message.getMessageBody()).getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
									break;
								}

								if (!TextUtils.isEmpty(content)) {
									if (message.getSubType() == 1 || message.getSubType() == 4) {
										// A path already under the storage directory is copied as
										// it is. Otherwise the cached-file path is rebuilt from
										// the MD5 file name and copied whether or not that file
										// exists.
										if (content.startsWith(StorageConstant.getFilePath())) {
											cmb.setText(content);
										} else {
	                                        String fileName = WXUtil.getMD5FileName(content);
											// 本地图片文件
											String fileAbsolutePath = StorageConstant.getFilePath() + File.separator + fileName;

											if ((new File(fileAbsolutePath)).exists()) {// 图片已经在本地缓存中
												cmb.setText(fileAbsolutePath);
											} else {
												// 图片没有在本地缓存
	                                            try {
	                                                cmb.setText(fileAbsolutePath);
	                                            } catch (NullPointerException e) {
	                                                e.printStackTrace();
	                                            } catch (IllegalStateException e) {
	                                                e.printStackTrace();
	                                            }
											}
										}
									} else {
	                                    try {
	                                        cmb.setText(content);
	                                    } catch (NullPointerException e) {
	                                        e.printStackTrace();
	                                    } catch (IllegalStateException e) {
	                                        e.printStackTrace();
	                                    }
									}
								}
							} else if(context.getResources().getString(R.string.aliwx_receiver_again).equals(params[which]) || context.getResources().getString(R.string.aliyw_common_reload).equals(params[which])) {
								// Resetting the download state to init makes the async adapter
								// load fetch the image or audio again.
								if (message.getSubType() == 1) {
									((YWImageMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
								} else if (message.getSubType() == 2) {
									((YWAudioMessageBody) message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
								}
								adapter.notifyDataSetChangedWithAsyncLoad();
							} else if (context.getString(R.string.aliyw_chat_hide_msg_time).equals(params[which])|| context.getString(R.string.aliyw_chat_show_msg_time).equals(params[which])) {
								// Flips visibility on the conversation. The adapter is not
								// refreshed here, which relies on the time-visibility listener set
								// in setAdapter.
								mConversation.setMessageTimeVisible(!mConversation.isMessageTimeVisible());								
								if (context.getString(R.string.aliyw_chat_show_msg_time).equals(params[which])) {
									UTWrapper.controlClick(mPageName, "Message_ViewTime");
								}
							} else if (context.getResources().getString(R.string.aliyw_common_more).equals(params[which])) {
								// "More" enters multi-select with this message selected. The
								// multi-select needs the concrete ChattingDetailAdapter, so any
								// other adapter only logs an error.
								if (adapter == null || !(adapter instanceof ChattingDetailAdapter)) {
									WxLog.e(TAG, "onClick: unsupported adapter ");
									return;
								}
								UTWrapper.controlClick(mPageName, "SelectTribesTransfer");
								ChattingDetailAdapter dadapter = (ChattingDetailAdapter) adapter;
								dadapter.getSelectedList().add(message);
								dadapter.setSelectMode(true);
								// Hiding the time triggers a refresh through the visibility
								// listener. When the time is already hidden, the adapter is
								// refreshed directly.
								if(mConversation.isMessageTimeVisible()){
									mConversation.setMessageTimeVisible(false);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else if (context.getResources().getString(R.string.aliwx_add_custom_expression).equals(params[which])) {
								saveCustomExpression(message);
							} else if (context.getResources().getString(R.string.aliwx_convert_text).equals(params[which])) {
							    // The show-text flag is saved to the database, so the recognised
							    // text stays visible the next time the message loads.
							    YWAudioMessageBody body = (YWAudioMessageBody)message.getMessageBody();
							    body.setShowText(true);
								((Conversation) mConversation).updateToDB((Message) message);
								adapter.notifyDataSetChanged();
							} else if (context.getResources().getString(R.string.aliwx_translate).equals(params[which])) {
								List<YWMessage> list = new ArrayList<YWMessage>();
								list.add(message);
								adapter.doTranslate(list);
							} else if (context.getResources().getString(R.string.aliwx_back_translate).equals(params[which])) {
								List<YWMessage> list = new ArrayList<YWMessage>();
								list.add(message);
								adapter.doBackTranslate(list);
							}
						}
					}
				}).setNegativeButton(context.getResources().getString(R.string.aliyw_common_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Image bodies over 2097152, which is 2 × 1024 × 1024, are rejected with a toast before the
	 * plugin is asked. On success a local broadcast tells expression views to reload.
	 */
	public void saveCustomExpression(YWMessage message) {
		if(((YWImageMessageBody) message.getMessageBody()).getFileSize()>2097152){
    		IMNotificationUtils.getInstance().showToast(context.getString(R.string.aliwx_expression_size_info), context);
    		return;
    	}
		IXExpressionPkgPluginKitFactory pluginFactory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
		if (pluginFactory != null) {
			UTWrapper.controlClick("", "Expression_AddToExpression");
			pluginFactory.createExpressionPkgKit().saveCustomExpressions(context, 
				imkit.getIMCore().getWxAccount(), message, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					IMNotificationUtils.getInstance().showToast(context, context.getString(R.string.aliwx_expressio_added));
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE_CUSTOM_EXPRESSION_ACTION));	
				}

				@Override
				public void onError(int code, String info) {
					IMNotificationUtils.getInstance().showToast(context, info);
				}

				@Override
				public void onProgress(int progress) {					
				}
			});
		} else {
			IMNotificationUtils.getInstance().showToast(context, context.getString(R.string.aliwx_add_failed));
		}
	}
	
	/**
	 * Withdraw needs all of these: the feature enabled for the user, the message sent, a subtype
	 * other than 65 or 227, an age within the gap, and a non-AMPTribe conversation. For example,
	 * with gap 120 and server time 1,000,000 ms, which is 1000, a message at time 880 qualifies
	 * (1000 − 880 = 120) and one at 879 does not.
	 */
	private boolean isSupportWithdrawMessage(YWMessage message) {
		int subType = message.getSubType();
		return YWAPI.getYWSDKGlobalConfig().enableWithdrawMessage(mUserContext.getLongUserId())
				&& message.getHasSend() == YWMessageType.SendState.sended
				&& subType != 65
				&& subType != 227
				&& imkit.getIMCore().getServerTime() / 1000 - message.getTime() <= mWithdrawTimeGap
				&& mConversation.getConversationType()!=YWConversationType.AMPTribe;
	}

	/**
	 * 清空聊天记录
	 */
	public void initClearMsgDialog() {
		// The dialog cannot be cancelled with back. Only the confirm button deletes every message
		// of the conversation through its loader.
		String info = context.getString(R.string.aliwx_confirm_clear_msg);
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context, 1008,null,null);
		builder.setMessage(info).setCancelable(false)
				.setPositiveButton(R.string.aliyw_common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null != mConversation) {
							mConversation.getMessageLoader().deleteAllMessage();							
						}
					}
				}).setNegativeButton(R.string.aliyw_common_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * 失败消息重新获取，重置下载状态后刷新UI
	 * 
	 * @param msg
	 */
	public void regetMsg(final YWMessage msg) {
		// Confirm resets the download state of image, audio or video subtypes to init and redraws,
		// which restarts the download. Other subtypes are only redrawn.
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context, 1006,null,null);
		builder.setTitle(R.string.aliwx_receiver_again).setCancelable(false)
				.setNegativeButton(R.string.aliyw_common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton(R.string.aliyw_common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (msg.getSubType() == 1) {
							((YWImageMessageBody) msg.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
						} else if (msg.getSubType() == 2) {
							((YWAudioMessageBody) msg.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
						} else if (msg.getSubType() == 3) {
							((YWVideoMessageBody) msg.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
						}
						adapter.notifyDataSetChangedWithAsyncLoad();
					}
				});

		AlertDialog alertDia = builder.create();

		// Not shown if the activity is already finishing.
		if (!context.isFinishing() && !alertDia.isShowing())
			alertDia.show();

	}

	/**
	 * 重发弹出框
	 * 
	 * @param msg
	 */
	public void resendMsg(final YWMessage msg) {
		// The title follows the first matching state: unsent or failed sends first, then failed
		// downloads of subtypes 1, 2 and 3, then sending, then sent. The confirm handler checks in
		// the same order.
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context, 1005,null,null);
		if (msg != null && (msg.getHasSend() == YWMessageType.SendState.init || msg.getHasSend() == YWMessageType.SendState.failed)) {
			builder.setTitle(R.string.aliyw_chat_resend_msg);
		} else if (msg.getSubType() == 1
				&& ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
			builder.setTitle(R.string.aliwx_re_sync_msg);
		} else if (msg.getSubType() == 2
				&& ((YWAudioMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
			builder.setTitle(R.string.aliwx_re_sync_msg);
		} else if (msg.getSubType() == 3
				&& ((YWVideoMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
			builder.setTitle(R.string.aliwx_re_sync_msg);
		} else if (msg.getHasSend() == YWMessageType.SendState.sending) {
			builder.setTitle(R.string.aliwx_re_sync_msg_ing);
		} else if (msg.getHasSend() == YWMessageType.SendState.sended) {
			builder.setTitle(R.string.aliwx_re_sync_msg_finish);
		}
		builder.setCancelable(false).setNegativeButton(R.string.aliyw_common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton(R.string.aliyw_common_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only failed or unsent messages are resent. A failed download is just reset to
				// init so the adapter downloads it again, and the sending and sent states do
				// nothing on confirm.
				if (msg != null && (msg.getHasSend() == YWMessageType.SendState.failed || msg.getHasSend() == YWMessageType.SendState.init)) {
					resendMsgInternal(msg);
				} else if (msg.getSubType() == 1
						&& ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
					((YWImageMessageBody) msg.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
					adapter.notifyDataSetChangedWithAsyncLoad();

				} else if (msg.getSubType() == 2
						&& ((YWAudioMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
					((YWAudioMessageBody) msg.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
					adapter.notifyDataSetChangedWithAsyncLoad();
				} else if (msg.getSubType() == 3
						&& ((YWVideoMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
					((YWVideoMessageBody) msg.getMessageBody()).setHasDownload(YWMessageType.DownloadState.init);
					adapter.notifyDataSetChangedWithAsyncLoad();
				}
			}
		});
		AlertDialog dialog = builder.create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Static so SendMessageResult can send a local tip without a presenter. Each send gets its own
	 * result callback that holds the adapter, conversation and activity weakly.
	 */
	public static void sendMsg(YWMessage msg, UserContext userContext, IChattingDetailAdapter adapter, YWConversation mConversation, Activity activity) {
		if(msg != null && msg.getMessageBody() != null){
			WxLog.i(TAG, "@MESSAGE@SEND", "开始发送消息：msgId = " + msg.getMsgId() + ", msgType = " + msg.getSubType());
		}
		
		mConversation.getMessageSender().sendMessage(msg, 120,
				getSendMessageResult(msg, userContext, adapter, mConversation, activity));
		// 首次撤回消息时提示撤回功能说明
		if (msg.getSubType() == 65360 && FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.WITHDRAW_MESSAGE)) {
			// The withdraw explanation is shown once after installation. The minutes come from the
			// static gap, for example 120 / 60 = 2.
			showInfoDialog(YWChannel.getApplication().getString(R.string.function_declaration),
					String.format(YWChannel.getApplication().getString(R.string.aliyw_chat_withdraw_function_tip), mWithdrawTimeGap / 60), activity);
		}
	}

	public void sendMsg(YWMessage msg) {
		sendMsg(msg, mUserContext, adapter, mConversation ,context);
	}

	/**
	 * Resends through the conversation rather than the sender, with the same kind of result
	 * callback as a first send.
	 */
	public void reSendMessage(YWMessage msg) {
		mConversation.reSendMsg(msg, 120, getSendMessageResult(msg, mUserContext, adapter, mConversation, context));
	}

	/**
	 * preViewContent is the video frame picture for subtype 3 and the body content for every other
	 * subtype. The branches for 1, 4 and the default build the same thing.
	 */
	private static SendMessageResult getSendMessageResult(YWMessage msg, UserContext userContext, IChattingDetailAdapter adapter, YWConversation mConversation,
			Activity activity) {
		if (msg.getSubType() == 1) {
			return new SendMessageResult(msg.getMessageBody().getContent(), msg, userContext, adapter, mConversation, activity);
		} else if (msg.getSubType() == 3) {
			return new SendMessageResult(((YWVideoMessageBody) msg.getMessageBody()).getFramePic(), msg, userContext, adapter, mConversation, activity);
		}else if (msg.getSubType() == 4){
			return new SendMessageResult(msg.getMessageBody().getContent(), msg, userContext, adapter, mConversation,activity);
		} else {
			return new SendMessageResult(msg.getMessageBody().getContent(), msg, userContext, adapter, mConversation,activity);
		}
	}

	/**
	 * Hands a prepared message to the concrete Conversation to finish sending. Every callback,
	 * including each progress step, redraws the list.
	 */
	public void reallySendMsg(final YWMessage msg) {
		Conversation mTrueConversation = (Conversation) mConversation;
		mTrueConversation.reallySendMessage(msg, new IWxCallback() {

			public void onSuccess(Object... result) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int code, String info) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onProgress(int progress) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Marks the message failed with CODE_UPLOAD_FAIL and INFO_UPLOAD_FAIL. Only the error callback
	 * redraws.
	 */
	public void failSendMsg(final YWMessage msg) {
		Conversation mTrueConversation = (Conversation) mConversation;
		mTrueConversation.failSendMsg(msg, new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
			}

			@Override
			public void onError(int code, String info) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onProgress(int progress) {
			}
		}, CODE_UPLOAD_FAIL, INFO_UPLOAD_FAIL);
	}

	public void sendGoodsUrlMessage(String url) {
		sendMsg(YWMessageChannel.createTextMessage(url), mUserContext, adapter, mConversation, context);
	}

	/**
	 * 重发消息，网络不可用或未登录时仅提示
	 * 
	 * @param msg
	 */
	public void resendMsgInternal(final YWMessage msg) {
		// With no network or no successful login, only a toast is shown and the message state is
		// left unchanged.
		if (mNetWork.isNetWorkNull()) {
			IMNotificationUtils.getInstance().showToast(R.string.aliyw_common_net_null_setting, context);
			return;
		}
		if (imkit.getAccount().getLoginState() != WXLoginState.success) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_server_unconnected, context);
			return;
		}
		// A subtype 66 message with no extension info gets "cstmMsgTrans" set from its body's
		// transparent flag before it is sent again.
		if (msg instanceof Message) {
			Message message = (Message) msg;
			// 自定义消息缺少扩展信息时补上透传标识
			if (message.getSubType() == 66 && (message.getMsgExInfo() == null || message.getMsgExInfo().size() == 0)) {
				YWMessageBody body = message.getMessageBody();
				if (body instanceof YWCustomMessageBody) {
					message.setMsgExInfo("cstmMsgTrans", String.valueOf(((YWCustomMessageBody) body).getTransparentFlag()));
				}
			}
		}
		adapter.notifyDataSetChanged();
		// A subtype 65 TemplateMessage with a non-empty "hongbao_id" extra goes through
		// HongbaoManager instead of the normal resend path.
		boolean isHongbaoMsg = msg.getSubType() == 65 && msg instanceof TemplateMessage
				&& !TextUtils.isEmpty(((TemplateMessage) msg).getExtraValue("hongbao_id"));
		if (!isHongbaoMsg) {
			// The aspect hook may take over the resend. Returning true skips all built-in resend
			// handling.
			if (mAspectChattingFragment.onResendMessage(mFragment, msg, mConversation)) {
				return;
			}
			// For a local "STVideo" message, if both the picture and the resource already start
			// with "http", only the send step remains. Otherwise both are uploaded again from
			// their current values.
			if (msg.getSubType() == 3 && ((Message) msg).getLocalMessageFromType() != null
					&& ((Message) msg).getLocalMessageFromType().equals("STVideo")) {
				// 短视频的封面和视频都已上传时直接发送，否则重新上传
				if (((Message) msg).getPic().startsWith("http") && ((Message) msg).getResource().startsWith("http")) {
					reallySendMsg(msg);
				} else {
					ShortVideoKitProcesser.startReUploadVideo(msg.getMsgId(), ((Message) msg).getPic(), ((Message) msg).getResource());
				}
			} else {
				reSendMessage(msg);
			}
		} else {
			try {
				IWxCallback hongbaoCallback = new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						// The success callback may arrive off the UI thread, so the message is
						// marked sent, saved and redrawn through the main handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Message message = (Message) msg;
								message.setHasSend(YWMessageType.SendState.sended);
								if (mConversation instanceof Conversation) {
									((Conversation) mConversation).updateToDB(message);
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
					}

					@Override
					public void onError(int code, String info) {
					}

					@Override
					public void onProgress(int progress) {
					}
				};
				if (imkit != null && imkit.getIMCore() != null && imkit.getIMCore().getWxAccount() != null) {
					HongbaoManager.getInstance().resendHongbaoMsg(imkit.getIMCore().getWxAccount(), msg, hongbaoCallback);
				}
			} catch (Throwable e) {
				WxLog.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Callback for one send. The adapter, conversation and activity are held weakly so a pending
	 * send does not keep the screen alive. Its parts read the message's current picture URL to
	 * drive broadcasts and cache moves.
	 */
	protected static class SendMessageResult implements IWxCallback {
		private String						preViewContent;
		private WeakReference<IChattingDetailAdapter>	adapterReference;
		private WeakReference<Activity>		activityReference;
		private YWMessage					mMessage;
		private YWImageMessageBody			mImageMessage = null;
		private WeakReference<YWConversation>			conversationReference;
		private UserContext					mUserContext;

		protected SendMessageResult(String preViewContent, YWMessage message, UserContext userContext, IChattingDetailAdapter adapter,
				YWConversation conversation, Activity activity) {
			this.preViewContent = preViewContent;
			this.mMessage = message;
			// Only image bodies keep a reference for the original-image tag. Video and other
			// bodies leave it null.
			if(mMessage.getMessageBody() instanceof YWImageMessageBody){
				mImageMessage = ((YWImageMessageBody)mMessage.getMessageBody());
			}else if(mMessage.getMessageBody() instanceof YWVideoMessageBody)
				mImageMessage = null;

			mUserContext = userContext;
			adapterReference = new WeakReference<IChattingDetailAdapter>(adapter);
			conversationReference = new WeakReference<YWConversation>(conversation);
			activityReference = new WeakReference<Activity>(activity);
		}

		/**
		 * Read again at every callback, so it gives the message's content at that moment, which
		 * can differ from the preViewContent captured when the send started. Subtypes other than
		 * 1, 3 and 4 return null, which turns off the upload broadcasts.
		 */
		private String getPicUrl() {
			if (mMessage != null) {
				if (mMessage.getSubType() == 1) {
					return mMessage.getContent();
				} else if (mMessage.getSubType() == 3) {
					return ((YWVideoMessageBody) mMessage.getMessageBody()).getFramePic();
				}else if(mMessage.getSubType() == 4){
					return mMessage.getContent();
				}
			}
			return null;
		}

		public void updateBitmapCache() {
			ChattingDetailPresenter.updateBitmapCache(preViewContent, getPicUrl());
		}
		
		/**
		 * Marks that an original-resolution file exists for the sent image. It does nothing for
		 * non-image messages.
		 */
		private void generateHasOriginalImageTag() {
			if(mImageMessage != null){
				OriginalImageRelatedProcesser.generateTagHasOriginalImageFile(mImageMessage.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE));
			}
		}

		public void onSuccess(Object... result) {
			WxLog.d(TAG, "@MESSAGE@SEND", "send message success");
			if (mMessage != null) {
				WxLog.d(TAG, "@MESSAGE@SEND", "msgId = " + mMessage.getMsgId());
			}
			// 撤回文件传输消息成功后，删除消息附带的文件
			if (mMessage != null && mMessage.getSubType() == 65360
					&& ((Message) mMessage).getOriginalMsgType() == 113) {
				String memTempString = ((Message) mMessage).getMemTempString();
				if (!TextUtils.isEmpty(memTempString)) {
					final FileTransferMsg fileTransferMsg = new FileTransferMsg();
					if (fileTransferMsg.unpackData(memTempString) == 0) {
						IXFileTransferPluginCoreFactory pluginFactory = FileTransferPluginCoreFactoryMgr.getInstance().getPluginFactory();
						if (pluginFactory != null) {
							pluginFactory.createFileTransferCore().deleteFile(
								mUserContext.getIMCore().getWxAccount().getWXContext(), 
								fileTransferMsg.getNodeId(), 
								fileTransferMsg.getParentId(), 
								fileTransferMsg.getNodeName(), 
								fileTransferMsg.getNodeSize(), 
								fileTransferMsg.getNodeType(), 
								fileTransferMsg.getMd5(), new IWxCallback() {
								@Override
								public void onSuccess(Object... result) {
									WxLog.d(TAG, "@MESSAGE@SEND", "delete file success, nodeName = " + fileTransferMsg.getNodeName());
								}

								@Override
								public void onError(int code, String info) {
									WxLog.d(TAG, "@MESSAGE@SEND", "delete file error, code = " + code + ", info = " + info);
								}

								@Override
								public void onProgress(int progress) {
								}
							});
						} else if (SysUtil.isDebug()) {
							throw new RuntimeException(FileTransferPluginCoreFactoryMgr.getInstance().getPluginNotFoundHint());
						}
					}
				}
			}

			// Subtype 67 gets no image upload result broadcast even when it has a picture URL.
			if (getPicUrl() != null && mMessage.getSubType() != 67) {
				Intent intent = new Intent(UPLOAD_PROGRESS_RESULT_ACTION);
				intent.putExtra(PRE_UPLOAD_URL, preViewContent);
				intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
				intent.putExtra(UPLOAD_RESULT, true);
				intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
				LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
			}
			// Copies the preview bitmap to the final URL key before the adapter refresh below
			// redraws the row.
			updateBitmapCache();
			generateHasOriginalImageTag();
			if(adapterReference != null ){
				IChattingDetailAdapter adapter = adapterReference.get();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			// Video uploads also broadcast success keyed by the local video path in
			// preViewContent, so listeners can match the progress they showed.
			if (getPicUrl() != null && mMessage.getSubType() == 3) {
				Intent intent = new Intent(UPLOAD_VIDEO_PROGRESS_RESULT_ACTION);
				intent.putExtra(CURRENT_UPLOAD_URL, preViewContent);// videopath
				intent.putExtra(UPLOAD_VIDEO_STATUS, UPLOAD_VIDEO_STATUS_SUCCSESS);// doing,
																				// fail,
																				// success
				intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
				LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
			}
		}

		public void onError(int code, String info) {
			if (code == -4) {
				WxLog.i(TAG, "@MESSAGE@SEND", "发送消息失败,未能连接到服务器，请确认网络是否正常, msgId = " + mMessage.getMsgId());
			} else {
				WxLog.i(TAG, "@MESSAGE@SEND", "发送消息失败,错误码： " + code + ", 错误信息：" + info + ", msgId = " + mMessage.getMsgId());
			}
			// Code 1003 with a message shows it in the shared info dialog. If the activity has
			// been collected, showInfoDialog gets null and shows nothing.
			if (code == 1003 && !TextUtils.isEmpty(info)) {
				showInfoDialog(YWChannel.getApplication().getString(R.string.aliwx_prompt), info, activityReference.get());
			}
			if (getPicUrl() != null) {
				if (mMessage.getSubType() == 3) {
					Intent intent = new Intent(UPLOAD_VIDEO_PROGRESS_RESULT_ACTION);
					intent.putExtra(CURRENT_UPLOAD_URL, preViewContent);// videopath
					intent.putExtra(UPLOAD_VIDEO_STATUS, UPLOAD_VIDEO_STATUS_FAIL);// doing,
																					// fail,
																					// success
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent(UPLOAD_PROGRESS_RESULT_ACTION);
					intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
					intent.putExtra(UPLOAD_RESULT, false);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				}
				// Code 206 with a message adds a local system tip through sendMsg. This happens
				// only for sends that have a picture URL, and the weak references may already be
				// null.
				if (code == 206 && !TextUtils.isEmpty(info)) {
	                YWMessage tipMessage = YWMessageChannel.createLocalSystemMessage(info);
	                if (tipMessage != null && adapterReference != null && conversationReference != null && activityReference != null) {
	                    ChattingDetailPresenter.sendMsg(tipMessage, mUserContext, adapterReference.get(), conversationReference.get(), activityReference.get());
	                }
				}
			}
			if(adapterReference != null ){
				IChattingDetailAdapter adapter = adapterReference.get();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Moves the cached bitmap only once the picture URL differs from the preview and is
		 * non-empty. Each progress value is then broadcast, keyed by the local path for videos and
		 * by both URLs for images.
		 */
		public void onProgress(int value) {
			if (getPicUrl() != null && !getPicUrl().equals(preViewContent) && !TextUtils.isEmpty(getPicUrl())) {
				updateBitmapCache();
			}
			if (getPicUrl() != null) {
				if (mMessage.getSubType() == 3) {
					Intent intent = new Intent(UPLOAD_VIDEO_PROGRESS_RESULT_ACTION);
					intent.putExtra(CURRENT_UPLOAD_URL, preViewContent);// videopath
					intent.putExtra(UPLOAD_VIDEO_STATUS, UPLOAD_VIDEO_STATUS_DOING);// doing,
																					// fail,
																					// success
					intent.putExtra(CURRENT_UPLOAD_PROGRESS, value);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent(CURRENT_UPLOAD_PROGRESS_ACTION);
					intent.putExtra(PRE_UPLOAD_URL, preViewContent);
					intent.putExtra(CURRENT_UPLOAD_URL, getPicUrl());
					intent.putExtra(CURRENT_UPLOAD_PROGRESS, value);
					intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
					LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * 每次发送消息queue的时候，应该将该消息的缩略图在cache中更新过来
	 * @param oldUrl
	 * @param newUrl
	 */
	public static void updateBitmapCache(String oldUrl, String newUrl) {
		IMBitmapCache cache;
		Bitmap bitmap;
		if (newUrl != null) {
			/*
			 *  1. 更新发送右侧图像cache
			 *  2. 更新发送左侧图像cache
			 */
			cache = IMBitmapCache.getInstance(2);
			if (cache != null) {
				bitmap = cache.get(oldUrl);
				if (bitmap != null) {
					cache.save(newUrl, bitmap);
					WxLog.d(TAG, "@MESSAGE@SEND", "get bitmapCache after" + newUrl);
				}
			}
			// All five conditions must hold: both URLs present, different, the old one not http
			// and the new one http.
			if (!TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(newUrl) && !oldUrl.equals(newUrl) && !oldUrl.startsWith("http") && newUrl.startsWith("http")) {
				IMImageCache imageCache = IMImageCache.findOrCreateCache(YWChannel.getApplication(), StorageConstant.getFilePath());
				if (imageCache != null) {
					bitmap = imageCache.getBitmap(oldUrl);
					if (bitmap != null) {
						imageCache.putBitmap(newUrl, bitmap);
						if(IMChannel.DEBUG){
							WxLog.d("ChattingDetailPresenter@OriginalPic", " [leftRightTheSame] picSendThreadCached thumbnail pic update before! url = " + oldUrl);
						}
						if(IMChannel.DEBUG){
							WxLog.d("ChattingDetailPresenter@OriginalPic", " [leftRightTheSame] picSendThreadCached thumbnail pic update after! url = " + newUrl);
						}
					} else {
						// 在imageCache中更新右侧图片，原图处理逻辑中给图片加上"r"的表示符
						String urlWithR = new StringBuilder().append(oldUrl).append("r").toString();
						Bitmap rBitmap = imageCache.getBitmap(urlWithR);
						if (rBitmap != null) {
							urlWithR = new StringBuilder().append(newUrl).append("r").toString();
							imageCache.putBitmap(urlWithR, rBitmap);
							if(IMChannel.DEBUG){
								WxLog.d("ChattingDetailPresenter@OriginalPic", " [right] picSendThreadCached thumbnail pic update before! url = " + oldUrl + "r");
							}
							if(IMChannel.DEBUG){
								WxLog.d("ChattingDetailPresenter@OriginalPic", " [right] picSendThreadCached thumbnail pic update after! url = " + newUrl + "r");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The time-visibility listener is registered only for the concrete adapter. The cast requires
	 * mConversation to be a Conversation, so initView must have succeeded first.
	 */
	public void setAdapter(IChattingDetailAdapter adapter) {
		this.adapter = adapter;
		if(adapter instanceof ChattingDetailAdapter) {
			((Conversation)mConversation).setMessageTimeVisibilityChangeListener((ChattingDetailAdapter)adapter);
		}
	}
	
	public void setLastVisible(boolean isLastVisible) {
		this.isLastVisible = isLastVisible;
	}

	public void onSetConversationTop() {
		if (null != mConversation) {
			mConversationManager.setTopConversation(mConversation);
		}
	}
	
	/**
	 * Scrolls to the end only while the user is already at the bottom.
	 */
	public void scollListToPosition() {
		if (isLastVisible) {
			mListView.scollListToPosition(chattingDetaiList.size());
		}
	}


	public void setTradeFocusMsg(String itemId, int msgType) {
		tradeFocusItemId = itemId;
		tradeFocusMsgType = msgType;
	}

	public void resetTradeFocusMsg() {
		tradeFocusItemId = "";
		tradeFocusMsgType = 0;
	}

	/**
	 * Returns the pending focus message unless it is subtype 56, the list is empty, or the newest
	 * sent subtype 9 entry already has the same content. Only that newest subtype 9 entry is
	 * compared; older ones are not checked.
	 */
	private IMessage getTradeFocusMsgToSend() {

		IMessage msg = null;
		if (mTradeFocusMsg != null) {
			if (mTradeFocusMsg.getSubType() == 56) {
				return null;
			} else {
				if (chattingDetaiList.size() > 0) {
					for (int i = chattingDetaiList.size() - 1; i >= 0; --i) {
						YWMessage dbMsg = chattingDetaiList.get(i);
						if (dbMsg.getSubType() == 9 && dbMsg.getHasSend() == YWMessageType.SendState.sended) {
							if (dbMsg.getMessageBody().getContent().equals(mTradeFocusMsg.getContent())) {
								return null;
							}
							break;
						}
					}
					return mTradeFocusMsg;
				}
			}
		}
		return msg;
	}

	
	
	/**
	 * With no messages yet, always sends a focus message for the pending item. Otherwise it sends
	 * one when the aspect allows custom focus or the newest message is not the same item and type.
	 * On success the chat scrolls to the bottom.
	 */
	private void showTradeFocusMessage() {
		if (!TextUtils.isEmpty(tradeFocusItemId)) {
			YWMessage lastMsg = mConversation.getLastestMessage();
			if (lastMsg == null) {
				mTradeFocusMsg = YWMessageChannel.createTradeFocusMessage(tradeFocusItemId, imkit.getIMCore().getLongLoginUserId(), conversationId,
						tradeFocusMsgType, imkit.getAccount().getServerTime() / 1000);
				if (mConversation != null) {
					mConversation.getMessageSender().sendMessage(mTradeFocusMsg, 120, new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							((ChattingFragment) mFragment).scrollToBottom(true);
						}

						@Override
						public void onError(int code, String info) {
						}

						@Override
						public void onProgress(int progress) {
						}
					});
				}

				// The item is cleared right after sending, so the delayed call that follows each
				// later load does not send it again.
				resetTradeFocusMsg();
			} else if (mAspectChattingFragment.enableCustomFocusAdvice() || !(lastMsg.getSubType() == tradeFocusMsgType
					&& lastMsg.getMessageBody().getContent().equals(tradeFocusItemId))) {
				mTradeFocusMsg = YWMessageChannel.createTradeFocusMessage(tradeFocusItemId, imkit.getIMCore().getLoginUserId(), conversationId,
						tradeFocusMsgType, imkit.getAccount().getServerTime() / 1000);
				resetTradeFocusMsg();
				if (mConversation != null) {
					mConversation.getMessageSender().sendMessage(mTradeFocusMsg, 120, new IWxCallback() {

						@Override
						public void onSuccess(Object... result) {
							((ChattingFragment) mFragment).scrollToBottom(true);
						}

						@Override
						public void onError(int code, String info) {
						}

						@Override
						public void onProgress(int progress) {
						}

					});
				}
			}
		}
	}	
	
	
	public boolean getIsConversationFirstCreated() {
		return mIsConversationFistCreated;
	}
	/**
	 * 当前是否位于聊天页面的最下方
	 * @return
	 */
	public boolean isLastVisible(){
		return isLastVisible;
	}
	/**
	 * 是否为我的电脑会话
	 * @return
	 */
	public boolean isMyComputerConv() {
		return mIsMyComputerConv;
	}    

	public AspectChattingFragment getmAspectChattingFragment() {
		return mAspectChattingFragment;
	}

	public void setScroll(boolean scroll) {
		if (mPresenterResult != null) {
			mPresenterResult.setScroll(scroll);
		}
	}
	
	/**
	 * Callback for every load through the shared instance. onProgress records the size before
	 * loading and can switch to the cloud view. onSuccess filters the list, redraws, places the
	 * scroll and schedules deferred work.
	 */
	private class MyPresenterResult implements IWxCallback{
		private boolean isShowCloudView = false;
		private int preSize=0;
		public boolean bScroll=true;
		public void setScroll(boolean bScroll){
			this.bScroll=bScroll;
		}
		public void onSuccess(Object... result) {
			if (mListView != null) {
				//过滤更新群成员昵称的消息
				Iterator<YWMessage> iter = chattingDetaiList.iterator();
				while (iter.hasNext()) {
					YWMessage msg = iter.next();
					if (msg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()) {
						iter.remove();
					}
				}
				
				// If nothing new arrived, auto scroll is turned back on. Otherwise it is turned
				// off so the user's position is kept.
				if(preSize==chattingDetaiList.size()){
					mListView.setListAutoScroll(true);
				}else{
					mListView.setListAutoScroll(false);
				}
				msgLoad = true;
				if(isShowCloudView) {
					mListView.hideCloudView();
					isShowCloudView = false;
				}
				adapter.notifyDataSetChanged();
				if(bScroll){
					// Positions the list by the number of entries just added. For example, 20
					// entries before and 35 after give position 15.
					mListView.setListToPosition(chattingDetaiList.size()-preSize);
				}
				// Deferred by 100 ms so the async adapter loading and the trade focus send run
				// after the redraw above.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						adapter.loadAsyncTask();
						showTradeFocusMessage();	
					}
				}, 100);
				mListView.finishLoadMsg();
			}
			
		}

		@Override
		public void onError(int code, String info) {
			// 调试模式下错误码5直接抛出
			if(!context.isFinishing() && code == 5 && IMChannel.DEBUG)
				throw new WXRuntimeException("can't be call");
			if (mListView != null ) {
				if(isShowCloudView) {
					mListView.hideCloudView();
					isShowCloudView = false;
				}
				mListView.finishLoadMsg();
			}
		}

		@Override
		public void onProgress(int progress) {
			if (chattingDetaiList != null) {
				// Saves the size before the load finishes, which onSuccess compares against.
				preSize=chattingDetaiList.size();
			}
			// Progress 50 switches the list from the loading state to the cloud view. onSuccess or
			// onError hides it again.
			if(progress == 50) {
				mListView.finishLoadMsg();
				mListView.showCloudView();
				isShowCloudView = true;
			}
		}
	}

    /**
     * Public and set from EXTRA_USERID in initView. It is used for lookup and creation when no
     * conversation id is given.
     */
    public String userId;
    
    /**
     * Copies the contact's parameters and removes "toId" so it is not sent. The target id is
     * converted differently depending on whether the logged-in account passes isAliGroupAccount.
     * The result arrives in handleFenliuResult.
     */
    private void asyncFengLiu(final EServiceContact contact) {
        if (contact == null || contact.getEserviceParam() == null) {
            return;
        }
        if (contact.getEserviceParam().isEmpty()) {
            WxLog.d(TAG, "getEserviceParam is empty");
            return;
        }
        Map param = new HashMap<>(contact.getEserviceParam());
        
        // 当前登录用户的淘宝UserId
        String longUserId = mUserContext.getLongUserId();
        // 拿到toId并去掉toId，避免发给服务器！
        String toId = (String) param.remove("toId");
        String toLongId = null;
        if (AccountUtils.isAliGroupAccount(longUserId)) {   //自己是淘宝用户
            String fullUserId = AccountInfoTools.getPrefix(imkit.getUserContext().getAppkey()) + toId;
            toLongId = AccountUtils.hupanIdToTbId(fullUserId);
        } else {    //自己是非淘宝用户
            //传入的ToId是淘宝UserId，直接加cnTaobao前缀
            toLongId = AccountUtils.addCnTaobaoPrefix(toId);
        }
        
        IWxCallback fliuListener = new IWxCallback() {
            
            @Override
            public void onSuccess(Object... result) {
                try {
                    handleFenliuResult((String) result[0]);
                } catch (Exception e) {
                    WxLog.e(TAG, "handleFenliuResult e=" + e.getMessage());
                    if (IMChannel.DEBUG) {
						throw e; //只在调试模式下throw
					}
                }
                
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                WxLog.e(TAG, "asyncRedirectChildAccountForLongUserId code=" + code + " info=" + info);
                
            }
        };
        HttpChannel.getInstance().asyncRedirectChildAccountForLongUserId(
                longUserId, toLongId, param, fliuListener);
    }
    
    /**
     * Retargets only P2P conversations and only when a non-empty account is returned while a
     * service contact is set. The account is converted before it becomes the target id.
     */
    private void handleFenliuResult(String account) {
        WxLog.d(TAG, "handleFenliuResult account=" + account + " mEserviceContact=" + mEserviceContact);
        if (TextUtils.isEmpty(account) || mEserviceContact == null) {
            return;
        }
        //格式Hupan 需要其他转换 暂无前缀(非灰度hupan的用户)
        if (!(mConversation instanceof P2PConversation)) {
            return;
        }
        P2PConversation p2pConversation = (P2PConversation) mConversation;
        if (TextUtils.isEmpty(account)) {
            return;
        }
        
        //转换会话id
        account = AccountUtils.tbIdToHupanId(account);
        p2pConversation.setTargetId(account);
    }

	/**
	 * Counter used only by the debug branch of asyncNewFengLiu, to rotate through its test
	 * parameters.
	 */
	static int testValue = 0;

    /**
     * In debug builds with no contact, a contact is built from the conversation id and gets one
     * parameter on each call: the counter mod 3 picks itemId, shopId or orderId, with values
     * chosen by environment. The counter rises before the switch, so the first call gets shopId (1
     * % 3).
     */
    private void asyncNewFengLiu(EServiceContact contact) {
        if (contact == null) {
            if(IMChannel.DEBUG){
                contact = new EServiceContact(AccountUtils.getShortSnick(conversationId), AccountUtils.getPrefixFromUserId(conversationId));
                testValue++;
                WXType.WXEnvType  envType = IMChannel.getEnvType();
                switch (testValue%3){
                    case 0:
                        if(envType == WXType.WXEnvType.daily || envType == WXType.WXEnvType.test){
                            contact.getEserviceParam().put("itemId","2000100631944");
                        }else{
                            contact.getEserviceParam().put("itemId","43660997838");
                        }
                        break;
                    case 1:
                        if(envType == WXType.WXEnvType.daily || envType == WXType.WXEnvType.test){
                            contact.getEserviceParam().put("shopId","45379710");
                        }else{
                            contact.getEserviceParam().put("shopId","58498313");
                        }
                        break;
                    case 2:
                        if(envType == WXType.WXEnvType.daily || envType == WXType.WXEnvType.test){
                            contact.getEserviceParam().put("orderId","192390961309180");
                        }else{
                            contact.getEserviceParam().put("orderId","22532442632267106");
                        }
                        break;
                    default:
                        contact.getEserviceParam().put("itemId","2000100631944");
                        break;
                }

            }
        }
        if (contact == null || contact.getEserviceParam() == null) {
            return;
        }
        if (contact.getEserviceParam().isEmpty()) {
            WxLog.d(TAG, "getEserviceParam is empty");
            return;
        }
        Map param = new HashMap<>(contact.getEserviceParam());
        
        // 当前登录用户的淘宝UserId
        String longUserId = mUserContext.getLongUserId();
        // Unlike the older request, the caller's own id is converted here before it is sent.
        longUserId = AccountUtils.hupanIdToTbId(longUserId);
        // 拿到toId并去掉toId，避免发给服务器！
        String appkey = contact.getAppkey();
        String toId = (String) param.remove("toId");
        String fullUserId = null;
        // The target prefix comes from the contact's appkey when it has one, otherwise from the
        // logged-in kit's appkey.
        if(!TextUtils.isEmpty(appkey)) {
            fullUserId = AccountInfoTools.getPrefix(appkey) + toId;
        } else {
            fullUserId = AccountInfoTools.getPrefix(imkit.getUserContext().getAppkey()) + toId;
        }
        String toLongId = AccountUtils.hupanIdToTbId(fullUserId);
            /*导购账号，不分流*/
       if(AccountUtils.isAliGroupAccount(toLongId) && mContactManager.isShoppingGuide(AccountUtils.getShortUserID(toLongId))){
           WxLog.d(TAG, "导购，不参与分流：" + toLongId);
           return;
       }

        IWxCallback fliuListener = new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                try {
                    handleNewFenliuResult((String) result[0]);
                } catch (Exception e) {
                    WxLog.e(TAG, "handleFenliuResult e=" + e.getMessage());
                    if (IMChannel.DEBUG) {
                        throw e; //只在调试模式下throw
                    }
                }

            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                WxLog.e(TAG, "asyncRedirectChildAccountForLongUserId code=" + code + " info=" + info);

            }
        };
        HttpChannel.getInstance().asyncNewRedirectChildAccount(
                longUserId, toLongId, param, fliuListener);
    }

    /**
     * Outside debug, an empty result or a missing service contact stops here. The result is JSON,
     * and only its "dispatchedNick" is used. A parse failure or a missing nick leaves the
     * conversation untouched, and a non-P2P conversation is never changed.
     */
    private void handleNewFenliuResult(String account) {
        WxLog.i(TAG, "handleFenliuResult param=" + account + " mEserviceContact=" + mEserviceContact);
        if ((TextUtils.isEmpty(account) || mEserviceContact == null) && !IMChannel.DEBUG) {
            return;
        }

        String dispatchedNick = null;
        try {
            JSONObject jsonObject = new JSONObject(account);
            dispatchedNick = jsonObject.optString("dispatchedNick");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //格式Hupan 需要其他转换 暂无前缀(非灰度hupan的用户)
        if (!(mConversation instanceof P2PConversation)) {
            return;
        }
        P2PConversation p2pConversation = (P2PConversation) mConversation;
        if (TextUtils.isEmpty(dispatchedNick)) {
            return;
        }

        //转换会话id
        p2pConversation.setTargetId(AccountUtils.tbIdToHupanId(dispatchedNick));
        // The raw JSON result is stored on the conversation together with the new target.
        p2pConversation.setFengliuData(account);
    }
}
