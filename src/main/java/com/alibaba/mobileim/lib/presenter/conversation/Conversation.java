package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IOfflineMsg;
import com.alibaba.mobileim.channel.message.MsgFeatureUtil;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.HandlerInstance;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationDraft;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.conversation.YWMessageSender;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSecurityMessageSender;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.message.YWSystemMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.message.IMessagePresenter;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.mobileim.lib.presenter.message.MessageLoader;
import com.alibaba.mobileim.lib.presenter.message.MessagePresenter;
import com.alibaba.mobileim.lib.presenter.message.MsgPacker;
import com.alibaba.mobileim.monitor.msgstruturedlog.MsgStructuredLogUtil;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.IMSyncRunInMainThread;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgPProcesser;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.mobileim.utils.YWSearchUtil;
import com.alibaba.mobileim.xplugin.support.CreatorUtil;
import com.alibaba.mobileim.xplugin.support.IXDeviceInfoHelper;
import com.alibaba.mobileim.xplugin.tribe.ITribeMsg;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;
import com.alibaba.openim.core.R;
import com.alibaba.util.MessageShowTypeProtocolProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.UIHandler;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends YWConversation implements ISearchable<String>, IAMPFeature,
		IConversation,Comparable<Conversation> {
	/*支持钉钉的会话的监听广播
	 */
	public static final String DINGDONG_EVENT = "com.alibaba.openim.dingdong.EVENT";
	
	public static final String MSG_EXT_INFO_USER = "user";
	public static final String MSG_EXT_INFO_TRIBE = "tribe";
	public static final String MSG_EXT_INFO = "nickname";
	public static final String SPELL_SPLIT = "\r";

	private static final String TAG = "Conversation";

	protected MessageList mMessageList;

	protected CopyOnWriteArraySet<IYWMessageListener> mConversationListeners = new CopyOnWriteArraySet<IYWMessageListener>();
	private Set<IYWSecurityListener> mSercurityListener = new HashSet<IYWSecurityListener>();

	protected ConversationModel mConversationModel;
	protected IConversation.IConversationListListener mConversationListListener;
	protected Context mContext;

	protected IMessagePresenter mMessagePresenter = new MessagePresenter();
	public Account mWxAccount;
	protected IContactManager mContactManager;
	protected static Handler handler = UIHandler.handler;

	private static long sLastSetTopTime = System.currentTimeMillis();
	private static final Collator collator = Collator.getInstance();
	protected transient String[] shortNames;
	private String[] nameSpells;
	private boolean isFirstCharEnglish;
	private boolean isFirstCharChinese;
	private String firstChar = "";

	protected EServiceContact eServiceContact = null;// 当前会话的联系人
	protected static final String ES_FLAG_KEY = "es_flag";// msg消息中是否停靠模式的键值
	protected static final String ES_GROPU_KEY = "es_groupid";// msg消息中的通道组id的键值
	private boolean isTemp;
	private String mFengliuData;
	
    protected IMessagePresenter.IMessageListener mListener = new IMessagePresenter.IMessageListener() {

        @Override
        public boolean onItemUpdated() {
            return false;
        }

        @Override
        public boolean onItemComing() {
            for (IYWMessageListener listener : mConversationListeners) {
                WxLog.d(TAG, "@MESSAGE@RECEIVE", "onItemComing, notify UI, listener = " + listener);
                listener.onItemComing();
            }
            return mConversationListeners.size() > 0;
        }

        @Override
        public boolean onItemChanged() {
            for (IYWMessageListener listener : mConversationListeners) {
                WxLog.d(TAG, "@MESSAGE", "onItemChanged, notify UI, listener = " + listener);

                listener.onItemUpdated();
            }
            return mConversationListeners.size() > 0;
        }
    };

	private Set<YWMessage> mSendingMessageSet = Collections.synchronizedSet(new HashSet<YWMessage>());
	protected Conversation(Account account,IConversationListListener conversationListener, ConversationModel model,Context con) {
		this.mConversationModel = model;
		mConversationListListener = conversationListener;
		mContactManager = account.getContactManager();
		mContext = con;
		mWxAccount = account;
		mMessageList = new MessageList(mContext, account,mConversationModel.getConversationId(),getConversationType());
		mMessageList.addListener(mListener);
	}
	
	/**
	 * 获取消息声明周期的监听器
	 */
	protected IYWMessageLifeCycleListener getMessageLifeCycleListener() {
		return mWxAccount.getConversationManager().getMessageLifeCycleListener();
	}
	
	public boolean isSendingMessage(YWMessage message){
		return mSendingMessageSet.contains(message);
	}
	
	public boolean sendingMessageFinished(YWMessage message){
		return mSendingMessageSet.remove(message);
	}
	
	@Override
	public boolean getIsAmpRemind() {
		throw new RuntimeException("should not get remindType not in ampConversation");
	}
	
	@Override
	public void setIsAmpRemind(boolean remind) {
		throw new RuntimeException("should not set remindType not in ampConversation");
	}

	public MessageList getMessageList() {
		return mMessageList;
	}

	public String getParentConversationId() {
		return "";
	}

	public boolean isParentConversation() {
		return true;
	}

	public String getLatestContent() {
		return mConversationModel.getContent();
	}

	public String[] getContactLids() {
		return mConversationModel.getContactLids();
	}

	public int getUnreadCount() {
		return mConversationModel.getUnreadCount()
				+ mConversationModel.getLocalUnreadCount();
	}

	public String getConversationId() {
		return mConversationModel.getConversationId();
	}

	public String getConversationName() {
		return mConversationModel.getConversationName();
	}

	public long getLatestTime() {
		return mConversationModel.getLatestTime();
	}

	public long getLatestTimeInMillisecond() {
		return mConversationModel.getLatestTime() * 1000;
	}

	public long getLatestOperationTime() {
		return mConversationModel.getLatestOpTime();
	}

	public void setLatestOperationTime(long latestOpTime) {
		mConversationModel.setLatestOpTime(latestOpTime);
	}

	public YWConversationType getConversationType() {
		return mConversationModel.getConversationType();
	}
	
	public void setConversationType(YWConversationType serverType){
		mConversationModel.setConversationType(serverType);
	}

	protected void markAllRead(boolean isUserRead) {
		boolean needUpdateDB = false;
		if (mConversationModel.getUnreadCount() > 0
				|| mConversationModel.getLocalUnreadCount() > 0) {
			mConversationModel.setUnReadCount(0);
			if (!isUserRead) {
				mConversationModel.setLocalUnreadCount(0);
			}
			needUpdateDB = true;
		}
		if (needUpdateDB) {
			updateToDB();
		}
		mMessageList.markAllRead();
	}

	public void updateToDB() {
		DataBaseUtils.updateValue(mContext,
				ConversationsConstract.Conversations.CONTENT_URI,
				mWxAccount.getLid(), "conversationId=?",
				new String[] { mConversationModel.getConversationId() },
				mConversationModel.getContentValues());
	}

	protected void insertToDB() {
		DataBaseUtils.replaceValue(mContext,
				ConversationsConstract.Conversations.CONTENT_URI,
				mWxAccount.getLid(), mConversationModel.getContentValues());
	}

	protected void insertOrUpdateToDB() {
		DataBaseUtils.insertOrUpdateValue(mContext,
				ConversationsConstract.Conversations.CONTENT_URI,
				mWxAccount.getLid(), mConversationModel.getContentValues(),
				"conversationId=?",
				new String[] { mConversationModel.getConversationId() });
	}

	protected void deleteFromDB() {
		// delete conversationlist
		DataBaseUtils.deleteValue(mContext,
				ConversationsConstract.Conversations.CONTENT_URI,
				mWxAccount.getLid(),
				"conversationId=?",
				new String[] { mConversationModel.getConversationId() });

		// delete relatedmessages
		DataBaseUtils.deleteValue(
				mContext,
				Constract.AtMessageRelated.CONTENT_URI,
				mWxAccount.getLid(),
				"conversationId=?",
				new String[] { mConversationModel.getConversationId() });
	}

	public void loadMoreMessage(int count, IWxCallback callback) {
		mMessageList.loadMoreMessage(count, callback);
	}

	public boolean isNoMoreMessage() {
		return mMessageList.isNoMoreMessage();
	}

	public boolean isTop() {
		return mConversationModel.getSetTopTime() > 0;
	}

	public void setTop(boolean top) {
		if (top) {
			long time = System.currentTimeMillis() / 1000;
			if (time <= sLastSetTopTime) {
				time = sLastSetTopTime + 1;
			}
			sLastSetTopTime = time;
			mConversationModel.setSetTopTime(time);
		} else {
			mConversationModel.setSetTopTime(0);
		}
	}

	public ConversationModel getConversationModel() {
		return mConversationModel;
	}

	protected void updateConversation() {
		mConversationListListener.onSelfAdded(this);
	}

	protected void initMessage(final YWMessage message) {
		if(message instanceof Message){
			Message IMMessage = (Message)message;
			if (TextUtils.isEmpty(IMMessage.getAuthorId())) {
				IMMessage
.setAuthorId(AccountUtils.tbIdToHupanId(mWxAccount.getLid()));
				IYWContact contact = mWxAccount.getYwAccount().getContactManager().getContactProfileInfo(mWxAccount.getSid(), mWxAccount.getAppkey());
				if (contact != null) {
					IMMessage.setAuthorName(contact.getShowName());
				}
				if (TextUtils.isEmpty(IMMessage.getAuthorName())) {
					IMMessage.setAuthorName(mWxAccount.getShowName());
				}
			} else {
				mConversationModel.setLocalUnreadCount(mConversationModel
						.getLocalUnreadCount() + IMMessage.getLocalMessageUnreadCount());
			}

			if (IMMessage.getTime() <= 0) {
				IMMessage.setTime(mWxAccount.getServerTime() / 1000);
			}
			IMMessage.setConversationId(mConversationModel.getConversationId());

			IMMessage.setHasDownload(YWMessageType.DownloadState.success);
			if (!IMMessage.getIsLocal()) {
				IMMessage.setHasSend(YWMessageType.SendState.sending);
			}

			/**
			 * 扩展信息"es_flag"表示这个消息是否是停靠模式消息
			 * 
			 */
			if (eServiceContact != null) {
				if (!eServiceContact.isNeedByPass(mContactManager)
						|| eServiceContact.getGroupId() > 0) {
					WxLog.d(TAG, "@MESSAGE@SEND", "eServiceContact ="+eServiceContact.toString());
					if (eServiceContact.isNeedByPass(mContactManager)) {
						IMMessage.addMsgExInfo(ES_FLAG_KEY, String.valueOf(1));
					} else {
						IMMessage.addMsgExInfo(ES_FLAG_KEY, String.valueOf(0));
					}
					if (eServiceContact.getGroupId() > 0)
						IMMessage.addMsgExInfo(ES_GROPU_KEY, String.valueOf(eServiceContact.getGroupId()));
				}
			}

			if (!IMMessage.getIsLocal() && !TextUtils.isEmpty(mFengliuData) && eServiceContact != null) {
				JSONObject fengliuJson = null;
				String bizId = null;
				try {
					fengliuJson = new JSONObject(mFengliuData);
					bizId = fengliuJson.optString("itemId");
					if (TextUtils.isEmpty(bizId)) {
						bizId = null;
					}
					String orderId = fengliuJson.optString("orderId");
					if (!TextUtils.isEmpty(orderId)) {
						bizId = orderId;
					}
					String shopId = fengliuJson.optString("shopId");
					if (!TextUtils.isEmpty(shopId)) {
						bizId = shopId;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(bizId)) {
					try {
						String dispatchedNick = fengliuJson.optString("dispatchedNick");
						long expired = fengliuJson.optLong("expired");
						if (!TextUtils.isEmpty(dispatchedNick) && expired > 0) {
							String mainAccountId = AccountUtils.getMainAccouintId(dispatchedNick);
							long serverTime = mWxAccount.getServerTime();
							SharedPreferences preferences = IMPrefsTools.getPreferences(IMChannel.getApplication(),
									"BY_PASS_PREFS");
							String lastEnterInfo = preferences.getString(mainAccountId, "");
							// 同一分流账号只有在业务id变化或超过有效期时才重新附带进店信息
							boolean needPut = false;
							if (!TextUtils.isEmpty(lastEnterInfo)) {
								String[] parts = lastEnterInfo.split("_");
								if (parts != null && parts.length == 2) {
									String lastBizId = parts[0];
									long lastTime = Long.parseLong(parts[1]);
									needPut = !bizId.equals(lastBizId) || serverTime - lastTime > expired * 1000
											|| IMChannel.DEBUG;
								}
							} else {
								needPut = true;
							}
							if (needPut) {
								IMMessage.setMsgExInfo("enter_shop_info", mFengliuData);
								mFengliuData = null;
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString(mainAccountId, bizId + "_" + serverTime);
								editor.commit();
								WxLog.d(TAG, "@MESSAGE@SEND", "put enter_shop_info:" + mFengliuData);
							}
						}
					} catch (Throwable e) {
						WxLog.e(TAG, e.getMessage(), e);
					}
				}
			}

			String feedbackAccount = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FeedbackAccount", "");
			if (!TextUtils.isEmpty(feedbackAccount) && feedbackAccount.equals(IMMessage.getConversationId())) {
				Map<String, String> infoMap = IMMessage.getMsgExInfo();
				JSONObject jObj = new JSONObject();
				try {
					jObj.put("msg_id", IMMessage.getMsgId());
					jObj.put("msg_type", IMMessage.getSubType());
					jObj.put("message", IMMessage.getContent());
					jObj.put("send_time", IMMessage.getTime());
					jObj.put("send_id", IMMessage.getAuthorId());
					if (infoMap != null && infoMap.get("parent_id") != null) {
						jObj.put("parent_id", infoMap.get("parent_id"));
						infoMap.remove("parent_id");
					}
					if (deviceInfoHelper != null) {
						Map<String, String> deviceInfo = deviceInfoHelper.getDeviceInfo(IMChannel.getApplication());
						String fbCustomInfo = IMPrefsTools.getStringPrefs(IMChannel.getApplication(),
								"FbCustomInfo");
						if (!TextUtils.isEmpty(fbCustomInfo)) {
							try {
								JSONObject customJObj = new JSONObject(fbCustomInfo);
								deviceInfo.put("feedback_message_attri", customJObj.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (deviceInfo != null && deviceInfo.size() > 0) {
							for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
								jObj.put(entry.getKey(), entry.getValue());
							}
						}
					}
					jObj.put("os", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				IMMessage.addMsgExInfo("feedback_info", jObj.toString());
			}
			WxLog.d(TAG, "@MESSAGE@SEND",
					"init message, msgId = " + IMMessage.getMsgId() + ", authorId =" + IMMessage.getAuthorId() + ", time=" + IMMessage.getTime() + ", conversationId=" + IMMessage.getConversationId());

		}
	}



	public void checkMsgUpdateStatusFromDB(final YWMessage message) {
		String selection = new String(
				"messageId=? and sendId=? and conversationId=?");
		String userID = mWxAccount.getLid();
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(
					YWChannel.getApplication(), Constract.Messages.CONTENT_URI,
					userID, null, selection,
					new String[] { String.valueOf(message.getMsgId()),
							message.getAuthorId(), message.getConversationId() },
					"time asc, _id asc  limit 1");
			if (cursor != null && cursor.moveToFirst()) {
				Message msg = new Message(cursor);
				((Message) message).setPreviewUrl(msg.getImagePreUrl());
				
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public void updateToDB(Message message) {
		if(!IMMessageUtil.isTransParentMessage(message)){
			WxLog.d(TAG, "@MESSAGE@SEND", "updateToDB, msgId = " + message.getMsgId());
			DataBaseUtils.updateValue(mContext,
					Constract.Messages.CONTENT_URI, mWxAccount.getLid(),
					"messageId=? and sendId=? and conversationId=?",
					new String[] { String.valueOf(message.getMsgId()),
							message.getAuthorId(), message.getConversationId() },
					message.getContentValues());
		}
	}
	
	/**
	 * 更新消息的msgReallyReadFlag状态
	 */
	public void updateMsgReallyReadFlagToDB(Message message) {
		DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI,
				mWxAccount.getLid(),
				"messageId=?" 
				+ " and "
				+ "conversationId=?" ,
				new String[] { String.valueOf(message.getMsgId()),
						message.getConversationId() }, message.getMsgReallyFlagContentValue());
	}

	protected boolean onPushMessage(List<IMsg> msgs, long latestTime,
			int isAmpMsg, boolean isLastPushMsg) {
		return onPushMessage(msgs, latestTime, -1, isAmpMsg, isLastPushMsg);
	}

	public boolean onPushMessage(List<IMsg> msgs, long latestTime,
			int serverUnreadCount, int isAmpMsg, boolean isLastPushMsg) {
	    boolean result = false;
		if (msgs != null && msgs.size() > 0) {
			WxLog.d(TAG, "@MESSAGE@RECEIVE", "timeStamp = " + latestTime);
			int needNotify = msgs.size();
			result = mMessageList.onPushMessage(getConversationId(), msgs);
			if (result) {
				WxLog.d(TAG, "@MESSAGE@RECEIVE", "onPushMessage: "+msgs.toString());

		        Iterator<IMsg> iterator = msgs.iterator();
		        while(iterator.hasNext()){
		            IMsg msg = iterator.next();
		            showAudio2TextHint(msg);
		            
	                if (!IMMessageUtil.isNotify(msg, latestTime, mWxAccount
	                        .getLid())) {
	                    needNotify--;
	                    if (msg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()) {
	                        iterator.remove();
	                    }
	                    WxLog.d(TAG, "@MESSAGE@RECEIVE", "msgId = " + msg.getMsgId() + ", onPushMessage Not counting unread, msgTime = " + msg.getTime());
	                }
	                if(msg.getSecurityTips() != null && msg.getSecurityTips().size() > 0){
	                    needNotify -= msg.getSecurityTips().size();
	                    WxLog.d(TAG, "@MESSAGE@RECEIVE", "msgId = " + msg.getMsgId() + ", onPushMessage msg has SecurityTips");
	                }
		            
		        }
				
				if(msgs != null && msgs.size() > 0){
					if(msgs.get(0) instanceof IOfflineMsg){
						IOfflineMsg offlineMsg = (IOfflineMsg)msgs.get(0);
						if(offlineMsg.isOffline()){
							WxLog.d(TAG, "@MESSAGE@RECEIVE", "msgId = " + offlineMsg.getMsgId() + ", is offline msg");
							return true;
						}
					}
				}

				WxLog.d(TAG, "@MESSAGE@RECEIVE", "unReadCount = " + serverUnreadCount + " size = " + needNotify + " conversaionModel.unreadCount = " + mConversationModel.getUnreadCount());
				if (serverUnreadCount < 0) {
				    mConversationModel.setUnReadCount(needNotify
							+ mConversationModel.getUnreadCount());
				} else {
					mConversationModel.setUnReadCount(serverUnreadCount);
				}
			}
		}
		return result;
	}

	private void showAudio2TextHint(IMsg msg) {
        Message imMsg = mMessageList.unpackMsg(msg);
        showAudio2TextHint(imMsg);
	}

	private void showAudio2TextHint(Message imMsg) {

        if(YWAPI.getYWSDKGlobalConfig().enableRecognizeAudio2Text(mWxAccount.getUserContext())){
            boolean autoRecognizeAudio2Text = YWAPI.getYWSDKGlobalConfig().enableAutoRecognizeAudio2Text();
            if(imMsg.getSubType() == 2 && (IMChannel.getAppId() == 2 || IMChannel.getAppId() == 1) &&
                    !TextUtils.isEmpty(((YWAudioMessageBody)imMsg.getMessageBody()).getAudioText())){
                if (autoRecognizeAudio2Text && FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.AUDIO2TEXT_ON)) {
                    final YWMessage message = YWMessageChannel.createLocalSystemMessage(mContext.getString(R.string.close_audio_to_text));
                    ((Message)message).setTime(imMsg.getTime());
                    this.sendMessage(message,10,new IWxCallback(){
                        public void onSuccess(Object... result) {
                            sendScrollToBottomBroadcast();
                        }
                        public void onError(int errCode, String description) {
                        }
                        public void onProgress(int progress) {
                        }
                    });
                }else if (!autoRecognizeAudio2Text && FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.AUDIO2TEXT_OFF)) {
                    final YWMessage message = YWMessageChannel.createLocalSystemMessage(mContext.getString(R.string.long_click_to_transfer_audio_to_text));
                    ((Message)message).setTime(imMsg.getTime());
                    this.sendMessage(message,10,new IWxCallback(){
                        public void onSuccess(Object... result) {
                            sendScrollToBottomBroadcast();
                        }
                        public void onError(int errCode, String description) {
                        }
                        public void onProgress(int progress) {
                        }
                    });
                }
            }
        }
    }

    private void sendScrollToBottomBroadcast() {
        Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
        intent.putExtra("cvsId", getConversationId());
        intent.putExtra("ignoreInterval", true);
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
    }

    protected boolean onPushContactSysMessage(List<SystemMessage> msgs)
    {
        if (IMChannel.DEBUG)
        {
            WxLog.d(TAG, "onPushSysMessage, unreadCount = " + mConversationModel.getUnreadCount());
        }
        return mMessageList.onPushContactSysMessage(getConversationId(), msgs, mConversationModel.getUnreadCount());
    }
    
	public boolean onPushSysMessage(List<SystemMessage> msgs, int serverUnreadCount, boolean isLastPush) {
		if (IMChannel.DEBUG)
		{
			WxLog.d(TAG, "onPushSysMessage, unreadCount = " + mConversationModel.getUnreadCount());
		}
		boolean ret = mMessageList.onPushSysMessage(getConversationId(), msgs, mConversationModel.getUnreadCount());
		if(ret){
			mConversationModel.setUnReadCount(mConversationModel.getUnreadCount() + msgs.size());
		}
		
		updateSysConversation(msgs.get(msgs.size() - 1), msgs.size(), isLastPush, serverUnreadCount, mConversationModel.getUnreadCount());
		return true;
	}

    public IMsg updateConversation(int serverUnreadCount, boolean isLastPush, int isAmpMsg, int realTime) {
        IMsg lastMsg = (IMsg) mMessageList.getLastestMsg();
        if(lastMsg != null){
            if(lastMsg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()){
                lastMsg = null;
            }else{
                long lastUpdateTime = 0;
                YWIMCore imCore = YWAPI.createIMCore(mWxAccount.getSid(), mWxAccount.getAppkey());
                lastUpdateTime = mConversationModel.getLatestTime();
                long lastMsgTime = lastMsg.getTime();
                WxLog.e("hj", "latestTime " + lastUpdateTime + " messageTime "+lastMsgTime);

                boolean isLastMsgRecall = MsgFeatureUtil.isNoLastRct(lastMsg);
                if(lastMsgTime >= lastUpdateTime && !isLastMsgRecall) {
                    mConversationModel.setContent(IMUtil.getContent((YWMessage) lastMsg, mWxAccount.getSid(), mConversationModel
                            .getConversationType(), imCore));
                    mConversationModel.setLastestMessage((YWMessage) lastMsg);
                    mConversationModel.setMessageTime(lastMsgTime);
                    mConversationModel.setLatestAuthorId(lastMsg.getAuthorId());
                    mConversationModel.setLatestAuthorName(lastMsg.getAuthorName());
                    if (getConversationType() == YWConversationType.Tribe || getConversationType() == YWConversationType.AMPTribe) {
                        ITribeMsg tribeMessage = (ITribeMsg) lastMsg;
                        YWMessage ywMessage = getLatestUnreadAtMsg();
                        if((ywMessage == null || (ywMessage.getAtFlag() == 2) || (tribeMessage.getAtFlag() == 1))
                                && tribeMessage.getAtFlag() > 0 && !tribeMessage.isAtMsgHasRead() && !lastMsg.getAuthorId().equals(mWxAccount.getLid())){
                            ((ITribeConversation)this).setLatestUnreadAtMessage((YWMessage) lastMsg);
                            ((ITribeConversation)this).setLatestUnreadAtMsgId(lastMsg.getMsgId());
                            ((ITribeConversation)this).setHasUnreadAtMsg(true);
                        }

                    }
                }
                WxLog.d(TAG, "bNotify:" + (isLastPush && serverUnreadCount > 0) + "needNotify:" + mConversationListeners.size());
                LogHelper.d("im@msgrecv", "[MsgRecv-updateConversation]bNotify:" + (isLastPush && serverUnreadCount > 0) + "needNotify:" + mConversationListeners.size());
            }

        }
		return lastMsg;
	}
	
	/**
     * 更新联系人系统消息会话
     */
    protected IMsg updateContactSysConversation(int serverUnreadCount, boolean isLastPush, int isAmpMsg, int realTime,
            Message msg) {
        if (msg != null) {
            long lastUpdateTime = mConversationModel.getLatestTime();
            long msgTime = msg.getTime();

            if (msgTime >= lastUpdateTime) {
                if (TextUtils.equals(getConversationId(), "sysfrdreq")) {
                    if (msg instanceof YWSystemMessage) {
                        String content = msg.getContent();
                        String nick = AccountUtils.getShortSnick(msg.getAuthorId());
                        if (!TextUtils.isEmpty(content)) {
                            mConversationModel.setContent(nick
                                    + mContext.getString(R.string.aliyw_contact_ask_to_add_yout_as_friend)
                                    + ":"
                                    + content);
                        } else {
                            mConversationModel.setContent(nick
                                    + mContext
                                            .getString(R.string.aliyw_contact_ask_to_add_yout_as_friend));
                        }

                    }
                } else if (TextUtils.equals(getConversationId(), "sysTribe")) {
                    mConversationModel.setContent(IMUtil.getContent(msg,
                            mWxAccount.getSid(), getConversationType()));
                } else {
                    mConversationModel.setContent(IMUtil.getContent(msg,
                            mWxAccount.getSid(), mConversationModel
                                    .getConversationType()));
                }

                mConversationModel.setLastestMessage(msg);
                mConversationModel.setMessageTime(msgTime);
                mConversationModel.setLatestAuthorId(msg.getAuthorId());
                mConversationModel.setLatestAuthorName(msg.getAuthorName());

            }

        }
        WxLog.d(TAG, "bNotify:" + (isLastPush && serverUnreadCount > 0) + "needNotify:" + mConversationListeners.size());
        LogHelper.d("im@msgrecv", "[MsgRecv-updateConversation]bNotify:" + (isLastPush && serverUnreadCount > 0) + "needNotify:" + mConversationListeners.size());
        return msg;
    }

	protected IMsg updateSysConversation(YWSystemMessage msg,
			int serverUnreadCount, boolean isLastPush, int isAmpMsg, int realTime) {
		if (msg != null) {
			long lastUpdateTime = 0;
			long lastMsgTime = msg.getTime();
			lastUpdateTime = mConversationModel.getLatestTime();
			if (lastMsgTime >= lastUpdateTime) {

				if (TextUtils.equals(getConversationId(), "sysfrdreq")) {
					if (msg instanceof YWSystemMessage) {
						String content = msg.getContent();
						String nick = YWDnickUtil.getDnickIfCan(mWxAccount.getLid(), msg.getAuthorId());
						if(!TextUtils.isEmpty(content)){
							mConversationModel.setContent(
									nick + mContext.getString(R.string.aliyw_contact_ask_to_add_yout_as_friend) + ":" +
											content);
						}else{
							mConversationModel.setContent(nick +
									mContext.getString(R.string.aliyw_contact_ask_to_add_yout_as_friend)
							);
						}

					}
				}else if (TextUtils.equals(getConversationId(), "sysTribe")) {
					mConversationModel.setContent(IMUtil.getContent(msg,
							mWxAccount.getSid(), getConversationType()));
				} else {
					mConversationModel.setContent(IMUtil.getContent(msg,
							mWxAccount.getSid(), mConversationModel
									.getConversationType()));
				}

				mConversationModel.setLastestMessage(msg);
				mConversationModel.setMessageTime(lastMsgTime);
                mConversationModel.setLatestAuthorId(msg.getAuthorId());
                mConversationModel.setLatestAuthorName(msg.getAuthorName());

			}

		}
        WxLog.d(TAG, "bNotify:" + (isLastPush && serverUnreadCount > 0) + "needNotify:" + mConversationListeners.size());
        LogHelper.d("im@msgrecv", "[MsgRecv-updateConversation]bNotify:" + (isLastPush && serverUnreadCount > 0) + "needNotify:" + mConversationListeners.size());
        return msg;
	}

	public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

	public void setSyncState(boolean state, IWxCallback callback) {
		mMessageList.setSyncState(state, callback);
	}

	public void cancelLoadMessage(String method, Object param,
			IWxCallback callback) {
		mMessageList.cancelLoadMessage(method, param, callback);
	}

	public long getMsgReadTimeStamp() {
		return mConversationModel.getMsgReadTimeStamp();
	}

	public void setMsgReadTimeStamp(long newTs) {
		mConversationModel.setMsgReadTimeStamp(newTs);
		updateToDB();
	}

	public Message insertMessage(final long localTime) {
		return mMessageList.insertMessage(localTime, true);
	}

	public Message insertMessageWithContent(long localTime,
			List<String> messages, int role, int amount) {
		return mMessageList.insertMessage(localTime, messages, true, role, amount);
	}
	
	public void onNeedAuthCheck(final long msgId, final String cvsId, final String uuid){
		WxLog.d(TAG, "cvsId:" + cvsId + ",mConversationModel.getConversationId():"+mConversationModel.getConversationId());

		handler.post(new Runnable() {

			@Override
			public void run() {
				for (YWMessage message : mMessageList.getList()) {
					if (message.getMsgId() == msgId) {
						((Message) message).setHasSend(YWMessageType.SendState.init);
						updateToDB((Message) message);
						break;
					}
				}
				for (IYWSecurityListener listener : mSercurityListener) {
					listener.onNeedAuthCheck(msgId, cvsId, uuid);
				}
			}
		});
	}
	
	@Override
	public void resetMessage(YWMessage msg) {
		if (msg instanceof Message) {
			Message imMsg = (Message) msg;
			imMsg.setHasSend(YWMessageType.SendState.init);
			updateToDB(imMsg);
		}
	}
	
	public boolean isP2PConversation() {
		return false;
	}


	public void updateMessage(Message message, boolean deleted) {
		ContentValues values = message.getContentValues();
		if (deleted) {
			values.put("deleted", 1);
		} else {
			values.put("deleted", 0);
		}
		DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI,
				mWxAccount.getLid(),
				"messageId=? and sendId=? and conversationId=?",
				new String[] { String.valueOf(message.getMsgId()),
						message.getAuthorId(), message.getConversationId() },
				values);

		if (message.getAtFlag() > 0) {
			DataBaseUtils.updateValue(
					mContext,
					Constract.AtMessageRelated.CONTENT_URI,
					mWxAccount.getLid(),
					"msgId=? and conversationId=?",
					new String[] { String.valueOf(message.getMsgId()),
							message.getConversationId() },
					values);
		}

		YWMessage lastestMsg = null;
		List<YWMessage> list = mMessageList.getList();
		for (YWMessage m : list) {
			if (m.getSubType() == -4) {
				lastestMsg = m;
				break;
			}
		}

		if (lastestMsg != null) {
			mMessageList.delMessage((IMsg) lastestMsg, false);
		}

		if (!deleted) {
			mMessageList.addMessage(message, false);
			mConversationModel.setLatestAuthorId(message.getAuthorId());
			mConversationModel.setLatestAuthorName(message.getAuthorName());
			mConversationModel.setContent(IMUtil.getContent(message, mWxAccount.getSid(), getConversationType()));
			mConversationModel.setLastestMessage(message);
			mConversationModel.setMessageTime(message.getTime());
			updateConversation();
		}
	}

	@Override
	public void sendInputStatus(WXType.WXInpuState state) {

	}

	@Override
	public void addUnreadCountChangeListener(IUnreadCountChangeListener listener) {
		mConversationModel.addUnreadCountChangeListener(listener);
	}

	@Override
	public void removeUnreadCountChangeListeners(
			IUnreadCountChangeListener listener) {
		mConversationModel.removeUnreadCountChangeListeners(listener);
	}

	public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("sendMessage \u65b9\u6cd5\u5fc5\u987b\u5728UI\u7ebf\u7a0b\u8c03\u7528");
		}
		if (!(message instanceof Message)) {
			throw new WXRuntimeException("\u53d1\u9001\u7684\u6d88\u606f\u5fc5\u987b\u901a\u8fc7YWMessageFactory\u521b\u5efa");
		}
		WxLog.d(TAG, "@MESSAGE@SEND", "sendMessage, msgId = " + message.getMsgId() + ", msgType = " + message.getSubType());
		if (message.getSubType() == 9) {
			return;
		}
		if (message.getSubType() == 67) {
			mMessagePresenter.sendAutoReplyRsp(mWxAccount.getWXContext(), message, timeout, callback);
			return;
		}
		IMsg msg = (IMsg) message;
		if (IMMessageUtil.isTransParentMessage(msg) && !message.getNeedSave()) {
			WxLog.d(TAG, "@MESSAGE@SEND", "sendMessage, \u900f\u51fa\u6d88\u606f\u4e0d\u66f4\u65b0DB\u548cUI, msgId = "
					+ message.getMsgId() + ", msgType = " + message.getSubType());
			return;
		}
		initMessage(message);
		String from = ((Message) message).getFrom();
		// 本地消息不计入发送中集合
		if (TextUtils.isEmpty(from) || !from.equals("local")) {
			mSendingMessageSet.add(message);
		}
		if (message.getSubType() != 65360 && mMessageList.addMessage(message, true)) {
			updateConversationModel(this, msg);
			updateConversation();
			String parentConversationId = getParentConversationId();
			if (!TextUtils.isEmpty(parentConversationId)) {
				YWConversation parentConversation = mWxAccount.getConversationManager()
						.getConversation(parentConversationId);
				if (parentConversation == null) {
					parentConversation = mWxAccount.getConversationManager()
							.createTempConversation(parentConversationId, getConversationType().getValue());
				}
				if (parentConversation instanceof Conversation) {
					updateConversationModel((Conversation) parentConversation, msg);
					((Conversation) parentConversation).updateConversation();
				}
			}
		}
	}

	private void updateConversationModel(Conversation conversation, IMsg msg) {
		ConversationModel conversationModel = conversation.getConversationModel();
		conversationModel.setLatestAuthorId(msg.getAuthorId());
		conversationModel.setLatestAuthorName(msg.getAuthorName());
		conversationModel.setContent(IMUtil.getContent((YWMessage) msg, mWxAccount.getSid(), getConversationType()));
		conversationModel.setLastestMessage((YWMessage) msg);
		conversationModel.setMessageTime(msg.getTime());
		WxLog.d(TAG, "@MESSAGE@SEND", "updateConversationModel, msgId = " + msg.getMsgId());
	}

	public void reallySendMessage(YWMessage message, IWxCallback callback) {
	}

	public void failSendMsg(YWMessage message, IWxCallback callback, int code, String info) {
		String conversationId = message.getConversationId();
		((Message) message).setHasSend(YWMessageType.SendState.failed);
		mListener.onItemChanged();
		if (!TextUtils.isEmpty(conversationId)) {
			updateToDB((Message) message);
		}
		if (callback != null) {
			callback.onError(code, info);
		}
		IYWMessageLifeCycleListener lifeCycleListener = getMessageLifeCycleListener();
		if (lifeCycleListener != null) {
			lifeCycleListener.onMessageLifeFinishSend(this, message, YWMessageType.SendState.failed);
		}
		sendingMessageFinished(message);
	}

	private YWMessageSender sender = new YWSecurityMessageSender() {

		@Override
		public void sendMessage(final YWMessage message, long callbackId,
				final IWxCallback callback) {
			Message msg = (Message)message;
			msg.setTime(mWxAccount.getServerTime()/1000);
			//不能发送invalidImgMsg
			if(msg.getSubType() == 1 && TextUtils.isEmpty(msg.getMimeType()) && !msg.getContent().startsWith("http")){
				WxLog.w(TAG, "@MESSAGE@SEND", "invalid image msg!");
				Conversation.this.deleteMessage(message);
				return;
			}
			handleExtinfoForDisplay(Conversation.this, message);
			IYWMessageLifeCycleListener lifeCycleListener = getMessageLifeCycleListener();
			YWMessage afterCallbackMessage = message;
			if(lifeCycleListener != null){
				afterCallbackMessage = lifeCycleListener.onMessageLifeBeforeSend(Conversation.this, message);
			}
			IWxCallback callbackWarp = new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					if(callback != null){
						callback.onSuccess(result);
					}

					MsgStructuredLogUtil.recSendMsgAck(mWxAccount, getConversationId(), message, mWxAccount.getServerTime());
				}
				
				@Override
				public void onProgress(int progress) {
					if(callback != null){
						callback.onProgress(progress);
					}
				}
				
				@Override
				public void onError(int code, String info) {
					if(callback != null){
						callback.onError(code, info);
					}
				}
			};
			if(afterCallbackMessage != null){
				if (TextUtils.isEmpty(afterCallbackMessage.getAuthorId())
						&& afterCallbackMessage instanceof Message	&& mWxAccount != null && mWxAccount.getLid() != null ) {
					((Message) afterCallbackMessage).setAuthorId(AccountUtils.tbIdToHupanId(mWxAccount.getLid()));
				}
				Conversation.this.sendMessage(afterCallbackMessage,callbackId,callbackWarp);
				WxLog.d(TAG, "@MESSAGE@SEND", "sendMessage, msgId = " + afterCallbackMessage.getMsgId());
				
				MsgStructuredLogUtil.sendMsg(mWxAccount, getConversationId(), afterCallbackMessage, mWxAccount.getServerTime());
			}
			
		}
		
		 /**
	    * 在消息的扩展信息中增加昵称相关信息
	    * @param conversation
	    * @param message
	    * @return
	    */
	   private YWMessage handleExtinfoForDisplay(YWConversation conversation, YWMessage message) {
		if (conversation != null && message!=null && mWxAccount != null) {
			/**
			 * 在消息的扩展信息中增加消息人相关信息
			 */
			JSONObject ext = new JSONObject();
			try {
				IContactManager contactManager = mWxAccount.getContactManager();
				String userId = mWxAccount.getLid();
				JSONObject user = new JSONObject();
				//设置发送者的扩展信息
				checkPutUserToExtinfo(contactManager, userId, user);
				
				if (conversation.getConversationType() == YWConversationType.P2P||
						conversation.getConversationType() == YWConversationType.SHOP) {
					//设置接收方的扩展信息
					checkPutUserToExtinfo(contactManager, ((P2PConversation) conversation).getTargetId(), user);
				} else if (conversation.getConversationType() == YWConversationType.Tribe) {
					IXTribeConversationManager tribeMgr = mWxAccount.getConversationManager().getIXTribeConversationMgr();
					if (tribeMgr != null) {
						tribeMgr.handleExtinfoTribeName(conversation, ext);
					}
				}
				ext.put(MSG_EXT_INFO_USER, user);
			} catch (JSONException e) {
				WxLog.e("YWMessageLifeCycleListener", e.getMessage(), e);
			}
			message.addMsgExInfo(MSG_EXT_INFO, ext.toString());
		}
		return message;
	   } 
	   
	   private void checkPutUserToExtinfo(IContactManager contactManager, String userId, JSONObject user) throws JSONException {
		   IWxContact wxContact = contactManager.getContact(userId);
		   if (!TextUtils.isEmpty(wxContact.getDnick()) && !wxContact.getDnick().equals(wxContact.getUserId())) {
			   user.put(AccountUtils.hupanIdToTbId(userId), wxContact.getDnick());
		   }
	   }

		@Override
		public void addSecurityListener(IYWSecurityListener listener) {
			Conversation.this.addSecurityListener(listener);
		}

		@Override
		public void removeSecurityListener(IYWSecurityListener listener) {
			Conversation.this.removeSecurityListener(listener);
		}
	};

	@Override
	public YWMessageSender getMessageSender() {
		return sender;
	}
	
	private YWMessageLoader loader = new YWMessageLoader() {
		
		@Override
		public void updateMessageTODB(YWMessage message) {
			updateToDB((Message)message);
		}
		
		@Override
		public void removeMessageListener(IYWMessageListener listener) {
			Conversation.this.removeMessageListener(listener);
		}
		
		@Override
		public void loadMoreMessage(int defaultMessageCount, IWxCallback callback) {
			Conversation.this.loadMoreMessage(defaultMessageCount, callback);
		}
		
		@Override
		public void loadMoreMessage(IWxCallback callback) {
			Conversation.this.loadMoreMessage(loadCount, callback);
		}
		
		@Override
		public List<YWMessage> loadMessage(int defaultMessageCount,
				IWxCallback callback) {
			return Conversation.this.loadMessage(defaultMessageCount, callback);
		}
		
		@Override
		public List<YWMessage> loadMessage(int defaultMessageCount,
				long msgLocalTime, boolean queryOlder, IWxCallback callback) {
			return Conversation.this.loadMessage(defaultMessageCount,msgLocalTime, queryOlder, callback);
		}

		@Override
		public void loadAtMessages(int defaultMessageCount, IWxCallback callback) {
		    Conversation.this.loadAtMessage(defaultMessageCount, callback);
		}
		
		@Override
		public void loadAtMessages(YWMessage message, int defaultMessageCount,
				IWxCallback callback) {
		    Conversation.this.loadAtMessage(message, defaultMessageCount, callback);
		}
		
		@Override
		public void loadAllImageMessage(IWxCallback callback) {
			Conversation.this.loadAllImageMessage(callback);
		}

		@Override
		public void deleteMessage(YWMessage message) {
			Conversation.this.deleteMessage(message);
		}

		@Override
		public void deleteAllMessage() {
			Conversation.this.deleteAllMessage();
		}
		
		@Override
		public void addMessageListener(IYWMessageListener listener){
			Conversation.this.addMessageListener(listener);
		}

		@Override
		public List<YWMessage> loadMsgContext(YWMessage msg, int overCount,
				int downCount, IWxCallback callback) {
			return Conversation.this.loadMsgContext(msg, overCount, downCount, callback);
		}

		@Override
		public void loadAllCustomMessage(IWxCallback callback, long msgId) {
			Conversation.this.loadAllCustomMessage(callback, msgId);
		}

        @Override
        public void loadAtMessages(YWMessage message, int start, int count, IWxCallback callback) {
            Conversation.this.loadAtMessages(message, start, count, callback);
        }

        @Override
        public void loadLatestMessagesFromDB(int count, long localTime, IWxCallback callback) {
            Conversation.this.loadLatestMessagesFromDB(count, localTime, callback);
        }
	};
	
	@Override
	public YWMessageLoader getMessageLoader() {
		return loader;
	}
	
	private int loadCount = 20;

	public List<YWMessage> loadMessage(int defaultMessageCount,
			IWxCallback callback) {
		this.loadCount = defaultMessageCount;
		long localTime = mWxAccount.getServerTime() / 1000;
		if(mConversationModel != null){
			localTime = mConversationModel.getLatestMsgTime();
		}
		WxLog.d("CloudMessageLoadManager","-- messageList loadMessage---   "+localTime);
		mMessageList.loadMessage(defaultMessageCount, new MsgLoadCallback(callback), localTime);
		return mMessageList.getList();
	}
	
	public void reloadLatestMessage(int msgCount) {
		mMessageList.reloadLatestMsg(msgCount, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if(result != null && result.length > 0){
					List<YWMessage> msgList = (List<YWMessage>) result[0];
					if(msgList != null && !msgList.isEmpty()){
						//更新会话
						YWMessage firstMsg = msgList.get(0);
						YWMessage latestMsg = getLastestMessage();
						if(latestMsg != null && firstMsg != null && firstMsg.getTime() > latestMsg.getTime()){
							Log.e("CloudMessageLoadManager","---reloadLatestMessage----");
							getConversationModel().setLastestMessage(firstMsg);
						}
					}
					
				}
				
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				
			}
		});
	}
	
	
	public List<YWMessage> loadMessage(int defaultMessageCount, long msgLocalTime,
			boolean queryOlder, IWxCallback callback) {
		mMessageList.clear();
		WxLog.w(TAG, "clear message, start loadMessageFromlocal!");
		mMessageList.loadMessageFromlocal(defaultMessageCount, msgLocalTime, queryOlder, new MsgLoadCallback(callback));
		return mMessageList.getList();
	}
	
	public void loadAtMessage(int defaultMessageCount, IWxCallback callback) {
		mMessageList.loadAtMessage(defaultMessageCount, callback);
	}

	public void loadAtMessage(YWMessage message, int defaultMessageCount,
			IWxCallback callback) {
		mMessageList.loadAtMessage(message, defaultMessageCount, callback);
	}

	public void deleteAllMessage() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("deleteAllMessage 方法必须在UI线程调用");
		}
		mMessageList.removeAll();
		mConversationModel.setContent("");
		mConversationModel.setLatestAuthorName("");
		mConversationModel.setLatestAuthorId("");
		mConversationModel.setLastestMessage(null);
		updateToDB();
	}

	public void deleteMessage(YWMessage message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("deleteMessage 方法必须在UI线程调用");
		}
		IMsg replaceMsg = mMessageList.delMessage((IMsg)message, true);
		
		if (replaceMsg != null) {
			if(replaceMsg != message){
				mConversationModel.setContent(IMUtil.getContent((YWMessage)replaceMsg,
						mWxAccount.getSid(), mConversationModel
								.getConversationType()));
				mConversationModel.setLastestMessage((YWMessage)replaceMsg);
				mConversationModel.setLatestAuthorId(replaceMsg.getAuthorId());
				mConversationModel.setLatestAuthorName(replaceMsg
						.getAuthorName());
			}
		} else {
			mConversationModel.setLastestMessage(null);
			mConversationModel.setContent("");
			mConversationModel.setLatestAuthorId("");
			mConversationModel.setLatestAuthorName("");
		}

		updateToDB();
	}

	public List<YWMessage> loadMsgContext(YWMessage msg, int overCount,
			int downCount, final IWxCallback callback) {
		mMessageList.loadMsgContext(msg, overCount, downCount, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				callback.onSuccess(result);
			}
			
			@Override
			public void onProgress(int progress) {
			}
			
			@Override
			public void onError(int code, String info) {
				callback.onError(code, info);
			}
		});
        return mMessageList.getList();
	}

	public void loadAllImageMessage(IWxCallback callback) {
		AsyncLoadImageMessageTask task = new AsyncLoadImageMessageTask(callback);
		task.execute();
	}

	class AsyncLoadImageMessageTask extends AsyncTask<Void, Void, List<Message>> {

		private IWxCallback mCallback;
		public AsyncLoadImageMessageTask(IWxCallback callback)
		{
			mCallback = callback;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCallback.onProgress(0);
		}
		@Override
		protected List<Message> doInBackground(Void... params) {
			// 读取全部的图片消息
			String queryString = new String("deleted=? and conversationId=? and mimeType in (4,6,3,1)");
			List<Message> msgs = null;
			Cursor cursor = null;
			String userID = mWxAccount.getLid();
			String[] selectionArgs = new String[] {
					"0",
					mConversationModel.getConversationId() };
			if(mConversationModel.getConversationId() != null && userID != null){
				msgs = new ArrayList<Message>();
				try {
					cursor = DataBaseUtils.doContentResolverQueryWrapper(
							YWChannel.getApplication(),
							Constract.Messages.CONTENT_URI, userID,
							null, queryString,
							selectionArgs,
							"time asc, _id asc");
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							Message msg = new Message(cursor);
							OriginalImageRelatedProcesser
							        .reworkMessageToSetSendImageResolutionByURL(msg);
							MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL(msg);
							msg.setContent(MessageShowTypeProtocolProcesser.reworkURLBasedOnShowType(msg, msg.getShowType()));
							msgs.add(msg);
							cursor.moveToNext();
						}
					} else {
						msgs = null;
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return msgs;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			mCallback.onSuccess(result);
		}
		
	}

	public void loadAllCustomMessage(IWxCallback callback, long currentMsgId) {
		AsyncLoadCustomMessageTask task = new AsyncLoadCustomMessageTask(callback);
		task.execute(currentMsgId);
	}
	
	class AsyncLoadCustomMessageTask extends AsyncTask<Long, Void, List<Message>> {

		private IWxCallback mCallback;
		private int index = 0;
		public AsyncLoadCustomMessageTask(IWxCallback callback)
		{
			mCallback = callback;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCallback.onProgress(0);
		}
		
		@Override
		protected List<Message> doInBackground(Long... params) {
			String queryString = new String("deleted=? and conversationId=? and mimeType = 66");
			List<Message> msgs = null;
			Cursor cursor = null;
			Long currentMsgId = params[0];
			String userID = mWxAccount.getLid();
			String[] selectionArgs = new String[] {
					"0",
					mConversationModel.getConversationId() };
			if(mConversationModel.getConversationId() != null && userID != null){
				msgs = new ArrayList<Message>();
				try {
					cursor = DataBaseUtils.doContentResolverQueryWrapper(
							YWChannel.getApplication(),
							Constract.Messages.CONTENT_URI, userID,
							null, queryString,
							selectionArgs,
							"time asc, _id asc");
					if (cursor != null) {
						cursor.moveToFirst();
						int count =0;
						while (!cursor.isAfterLast()) {
							Message msg = new Message(cursor);
							//需要在这里过滤一次，只拿订单类型的消息
							if(DeviceMsgPProcesser.isQianniuDeviceMsg(msg)){
								try {
									if (DeviceMsgPProcesser.unpackDeviceMessage(msg).getType() == 2) {
										if(msg.getMsgId() == currentMsgId.longValue()){
											index = count;
										}
										msgs.add(msg);
										count++;
									}
								} catch (JSONException e) {
								}
							}
							cursor.moveToNext();
						}
					} else {
						msgs = null;
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return msgs;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			mCallback.onSuccess(result,new Integer(index));
		}
		
	}

	public void addMessageListener(IYWMessageListener listener) {
		mConversationListeners.add(listener);
	}

	public void removeMessageListener(IYWMessageListener listener) {
		mConversationListeners.remove(listener);
        if (mConversationListeners.size() == 0) {
            mMessageList.clear();
            mMessageList.recycle();
        }
	}

	public void addSecurityListener(IYWSecurityListener listener) {
		mSercurityListener.add(listener);
	}

	public void removeSecurityListener(IYWSecurityListener listener) {
		mSercurityListener.remove(listener);
	}

	@Override
	public void reSendMsg(YWMessage message, long timeoutInSeconds,
			IWxCallback callback) {
		if (((Message) message).isHasBannedWord()) {
			mMessageList.delMessage(((Message) message), true);
			((Message) message).setMsgId(WXUtil.getUUID());
			((Message) message).setTime(mWxAccount.getServerTime() / 1000);
		}
		sender.sendMessage(message, timeoutInSeconds, callback);
	}
	
	@Override
	public void asyncUpdateMsgToDB(YWMessage msg){
		if(msg instanceof Message){
			updateToDB((Message)msg);
		}
	}

	private void sendImageMessage(final YWMessage message, final long timeout, final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				String content = message.getContent();
				// 本地图片先复制到缓存目录再发送
				if (!content.startsWith("http")) {
					String cachePath = StorageConstant.getFilePath() + File.separator + WXUtil.getMD5FileName(content);
					if (WXFileTools.copyFile(new File(content), new File(cachePath))) {
						message.setContent(cachePath);
						if (content.startsWith(StorageConstant.getCustomExpressionPath())) {
							((Message) message).setPreviewUrl(cachePath);
						}
					}
					WxLog.d(TAG, "@MESSAGE@SEND", "copy image to cache directory, msgId = " + message.getMsgId());
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						sendMessage(message, timeout, callback);
					}
				});
			}
		});
	}
	
	@Override
	public YWConversationBody getConversationBody() {
		return new YWConversationBody() {
			
		};
	}

	@Override
	public YWMessage getLastestMessage() {
		return mConversationModel.getLastestMessage();
	}
	
	@Override
	public void addUnreadChangeListener(
			IYWConversationUnreadChangeListener listener) {
		mConversationModel.getConversationUnreadChangeListeners().add(listener);
	}
	
	@Override
	public void removeUnreadChangeListener(
			IYWConversationUnreadChangeListener listener) {
		mConversationModel.getConversationUnreadChangeListeners().remove(listener);
	}
	
	public void setConversationName(String conversationName) {
		setConversationName(conversationName, false);
	}

	public void setConversationName(String conversationName, boolean updateToDB) {
		mConversationModel.setConversationName(conversationName);
		if (updateToDB)
		{
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

				@Override
				public void run() {
					updateToDB();
				}
			});
		}
	}

	@Override
	public boolean hasUnreadAtMsg() {
		return false;
	}
	
	@Override
	public YWMessage getLatestUnreadAtMsg() {
		return null;
	}

	@Override
	public void sendAtMsgReadAck(YWMessage msg, IWxCallback callback) {
		
	}
	
	@Override
	public void sendAtMsgReadAckBatch(List<YWMessage> msgs, IWxCallback callback) {
		
	}

	@Override
	public void getAtMsgReadUnReadCount(List<YWMessage> messages, IWxCallback callback) {
		
	}

	@Override
	public void getAtMsgReadUnReadCount(YWMessage message,
			IWxCallback callback) {
		
	}

	@Override
	public void getAtMsgReadUnreadList(YWMessage message,
			IWxCallback callback) {
		
	}

	@Override
	public void getAtMsgReadUnreadTribeMemberList(YWMessage message,
			IWxCallback callback) {
		
	}

	@Override
	public List<YWMessage> getAtMsgInConversation(String longUserId, int direction) {
	    return getAtMessageInConversation(longUserId, direction, false);
	}
	
	@Override
	public List<YWMessage> getUnreadAtMsgInConversation(String longUserId) {
	    return getAtMessageInConversation(longUserId, 1, true);
	}
	
	private List<YWMessage> getAtMessageInConversation(String longUserId, int direction, boolean onlyGetUnread){
	    List<YWMessage> list = new ArrayList<YWMessage>();
	    Cursor cursor = null;
	    Cursor atMsgCursor = null;
	    long localTime = mWxAccount.getServerTime() / 1000;
	    localTime -= 60 * 60 * 24 * 30;
	    StringBuilder querySelection = new StringBuilder();
	    querySelection.append("conversationId=?")
	        .append(" and ")
	        .append("direction=?");
	    if(onlyGetUnread){
	        querySelection.append(" and ")
	            .append("readState=?");
	    }
	    String[] selecions = null;
	    if(onlyGetUnread){
	        selecions = new String[] {getConversationId(), String.valueOf(direction),
	            String.valueOf(0)};
	    }else{
	        selecions = new String[] {getConversationId(), String.valueOf(direction)};
	    }
	    
	    try{
	        atMsgCursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
	                Constract.AtMessageRelated.CONTENT_URI, longUserId,
	                new String[] { "msgId", 
	                    "senderId",
	                "readState",
	                "readCount",
	                "unReadCount"},
	                querySelection.toString(),
	                selecions,
	                "sendTime desc");
	        if(atMsgCursor != null && atMsgCursor.moveToFirst()){
	            do {
	                cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
	                        Constract.Messages.CONTENT_URI, longUserId, null,
	                        "messageId=? and conversationId=? and sendId=? and deleted=? and mimeType!=? and time>?",
	                            new String[] {String.valueOf(atMsgCursor.getLong(atMsgCursor.getColumnIndex("msgId"))), 
	                                getConversationId(), 
	                                atMsgCursor.getString(atMsgCursor.getColumnIndex("senderId")),
	                                String.valueOf(0),
	                                String.valueOf(65360),
	                                String.valueOf(localTime)
	                                }, null);
	                if (cursor != null && cursor.moveToFirst()) {
	                        Message message = new Message(cursor);
	                        
	                        message.setAtMsgHasRead(atMsgCursor.getInt(atMsgCursor.getColumnIndex("readState")) == 1);
	                        message.setReadCount(atMsgCursor.getInt(atMsgCursor.getColumnIndex("readCount")));
	                        message.setUnreadCount(atMsgCursor.getInt(atMsgCursor.getColumnIndex("unReadCount")));
	                        message.setDirection(direction);
	                        list.add(message);
	                        
	                        //自己发出的消息标为已读，并从列表中移除
	                        if(message.getAuthorId().equals(longUserId) && direction == 1){
	                            message.setAtMsgHasRead(true);
	                            message.setReadCount(1);
	                            message.setUnreadCount(0);
	                            list.remove(message);
	                        }
	                } 
	                if(cursor != null){
	                    cursor.close();
	                    cursor = null;
	                }
	            } while (atMsgCursor.moveToNext());
	            
	        }
	    }catch(Exception e){
	        WxLog.e(TAG, e.toString());
	    }finally{
	        if(cursor != null){
	            cursor.close();
	        }
	        if(atMsgCursor != null){
	            atMsgCursor.close();
	        }
	    }
	    
	    return list;
	}

	@Override
	public void updateAtMsgInConversationRead(String longUserId) {
		 ContentValues values = new ContentValues();
		 values.put("readState", 1);
		 DataBaseUtils.updateValue(mContext,
		 Constract.AtMessageRelated.CONTENT_URI, longUserId,
		 "conversationId=? and direction=?",
		 new String[] { getConversationId() , String.valueOf(1)}, values);
	}

	@Override
	public void updateAtMsgRead(YWMessage message, String longUserId) {
		ContentValues values = new ContentValues();
		values.put("readState", 1);
		DataBaseUtils.updateValue(mContext,
				Constract.AtMessageRelated.CONTENT_URI, longUserId,
				"msgId=? and direction=? and senderId=? and conversationId=?",
				new String[] { String.valueOf(message.getMsgId()),
					String.valueOf(1), 
					message.getAuthorId(), 
					message.getConversationId() }
,
				values);
	}

	@Override
	public void updateAtMsgsRead(List<YWMessage> messages, String longUserId) {
		if (messages == null || messages.size() == 0)
			return;

		ContentValues[] valuesList = new ContentValues[messages.size()];
		List<String[]> whereArgss = new ArrayList<String[]>();
		StringBuilder selection = new StringBuilder();
		selection.append("msgId=? and direction=? and conversationId=?");

		for (int i = 0; i < messages.size(); i++) {
			String[] selectionArgs = { String.valueOf(messages.get(i)
					.getMsgId()), String.valueOf(1),
					getConversationId() };
			whereArgss.add(selectionArgs);

			ContentValues values = new ContentValues();
			values.put("readState", 1);

			valuesList[i] = values;
		}

		DataBaseUtils.updateValue(mContext,
				Constract.AtMessageRelated.CONTENT_URI, longUserId,
				selection.toString(), whereArgss, valuesList);
	}

	@Override
	public String getIcon() {
		return mConversationModel.getConversationName();
	}

	@Override
	public String[] getShortPinyins() {
		return shortNames;
	}

	@Override
	public String[] getPinyins() {
		return nameSpells;
	}

	@Override
	public boolean isFirstCharChinese() {
		return isFirstCharChinese;
	}
	
	public String getFirstChar() {
		return firstChar;
	}
	
	public boolean isFirstCharEnglish() {
		return isFirstCharEnglish;
	}
	
	@Override
	public String getId() {
		return getConversationId();
	}
	
	@Override
	public String getShowName() {
		return mConversationModel.getConversationName();
	}
	
	public void generateSpell() {
		YWSearchUtil.YWSearchMaterial searchMaterial = YWSearchUtil.generateSpellAndFirstChar(
				getShowName(), SPELL_SPLIT ,false);
		nameSpells = searchMaterial.nameSpells;
		shortNames = searchMaterial.shortNames;
		isFirstCharEnglish = searchMaterial.isFirstCharEnglish;
		firstChar = searchMaterial.firstChar;
		isFirstCharChinese = searchMaterial.isFirstCharChinese;
	}
	

	@Override
	public int compareTo(Conversation conversation) {
		int val = -1;
		if (conversation != null) {
			boolean currentEnglish = this.isFirstCharEnglish();
			boolean targetEnglish = conversation.isFirstCharEnglish();
			if (!currentEnglish) {
				if (targetEnglish) {
					val = 1;// 中文在后
					return val;
				}
			} else {
				if (!targetEnglish) {
					val = -1;// 中英则英在前
					return val;
				}
			}

			val = collator
					.compare(getFirstChar(), conversation.getFirstChar());
			if (val == 0) {
				// 首字母相同
				if (getShowName() == null) {
					if(conversation.getShowName() == null){
						val = 0;
					}else{
						val = 1;
					}
				} else {
					if(conversation.getShowName() == null){
						val = -1;
					}else{
						val = collator.compare(getShowName(), conversation.getShowName());
					}
				}
			}
		}
		return val;
	}

	@Override
	public String getLatestMessageAuthorId() {
		return AccountUtils.getShortSnick(mConversationModel.getLatestAuthorId());
	}

	@Override
	public String getLatestMessageAuthorAppKey() {
		return !TextUtils.isEmpty(mConversationModel
				.getLatestAuthorId())
				&& mConversationModel
						.getLatestAuthorId().length() > 8 ? AccountInfoTools
				.getAppKey(mConversationModel
						.getLatestAuthorId()
						.substring(0, 8)) : "";
	}
	
	private class MsgLoadCallback implements IWxCallback {
		private IWxCallback callback;
		
		MsgLoadCallback(IWxCallback callback){
			this.callback = callback;
		}
		
		@Override
		public void onSuccess(Object... result) {
			if (mMessageList.size() > 0) {
				YWMessage lastestMsg = null;
				if (TextUtils.equals(getConversationId(), "sysfrdreq") || TextUtils.equals(getConversationId(), "sysTribe")) {
					lastestMsg = mMessageList.getLatestSysMsg();
				}else{
					lastestMsg = mMessageList.getLastestMsg();
				}
				if(!MsgFeatureUtil.isNoLastRct((IMsg) lastestMsg)){
					mConversationModel.setLatestAuthorId(lastestMsg.getAuthorId());
					mConversationModel.setLatestAuthorName(lastestMsg
							.getAuthorName());
					if (TextUtils.equals(getConversationId(), "sysfrdreq")){
						if (lastestMsg instanceof YWSystemMessage) {
							String content = lastestMsg.getContent();
							String nick = YWDnickUtil.getDnickIfCan(mWxAccount.getLid(), lastestMsg.getAuthorId());
							if(!TextUtils.isEmpty(content)){
								mConversationModel.setContent(
										nick + mContext.getString(R.string.aliyw_contact_ask_to_add_yout_as_friend) + ":" +
												content);
							}else{
								mConversationModel.setContent(nick +
										mContext.getString(R.string.aliyw_contact_ask_to_add_yout_as_friend)
								);
							}

						}
					}else if (TextUtils.equals(getConversationId(), "sysTribe")) {
						mConversationModel.setContent(IMUtil.getContent(
								lastestMsg, mWxAccount.getSid(), getConversationType()));
					} else {
						mConversationModel.setContent(IMUtil.getContent(
								lastestMsg, mWxAccount.getSid(), mConversationModel
										.getConversationType()));
					}
					mConversationModel.setLastestMessage(lastestMsg);
					mConversationModel.setMessageTime(lastestMsg
							.getTime());
					updateConversation();
				}
			}
			if (callback != null) {
				callback.onSuccess(result);
			}
		}

		@Override
		public void onProgress(int progress) {
			if (callback != null) {
				callback.onProgress(progress);
			}
		}

		@Override
		public void onError(int code, String info) {
			if (callback != null) {
				callback.onError(code, info);
			}

		}
		
	}

	protected class SendMsgCallback implements IWxCallback {
		protected YWMessage msg;
		private IWxCallback result;
		private Conversation conversation;

		public SendMsgCallback(YWMessage msg, IWxCallback result, Conversation conversation) {
			this.msg = msg;
			this.result = result;
			this.conversation = conversation;
		}

		@Override
		public void onSuccess(Object... os) {
			YWMessage sentMsg = this.msg;
			WxLog.d(TAG, "@MESSAGE@SEND", "send msg success, msgId = " + this.msg.getMsgId() + ", sendState = " + this.msg.getHasSend());
			if (this.msg.getSubType() == 65360) {
				MsgPacker msgPacker = MsgPacker.getMsgPacker(mWxAccount.getLid());
				msgPacker.setAccount(mWxAccount);
				Message withdrawMsg = msgPacker.unpackWithdrawMessage(mMessageList.getList(), null,
						(IMsg) this.msg, getConversationId());
				if (withdrawMsg != null) {
					this.msg = withdrawMsg;
				}
			}
			updateChunkMsg();
			updateToDB((Message) this.msg);
			if (!IMMessageUtil.isTransParentMessage((Message) this.msg) && mConversationModel != null) {
				WxLog.d(TAG, "@MESSAGE@SEND", "send msg success, updateConversation, msgId = " + this.msg.getMsgId());
				mConversationModel.setLatestAuthorId(this.msg.getAuthorId());
				mConversationModel.setLatestAuthorName(this.msg.getAuthorUserName());
				mConversationModel.setContent(IMUtil.getContent(this.msg, mWxAccount.getSid(), getConversationType()));
				mConversationModel.setLastestMessage(this.msg);
				mConversationModel.setMessageTime(this.msg.getTime());
				updateConversation();
			}
			HandlerInstance.getInstance().post(new Runnable() {

				@Override
				public void run() {
					new IMSyncRunInMainThread().syncRun(new Runnable() {

						@Override
						public void run() {
							YWMessage finishedMsg = SendMsgCallback.this.updateChunkMsg();
							sendingMessageFinished(finishedMsg);
						}
					});
				}
			});
			WxLog.d(TAG, "@MESSAGE@SEND", "send msg success, start notify UI, msgId = " + this.msg.getMsgId());
			mListener.onItemChanged();
			if (result != null) {
				result.onSuccess(os);
			}
			IYWMessageLifeCycleListener lifeCycleListener = getMessageLifeCycleListener();
			if (lifeCycleListener != null) {
				lifeCycleListener.onMessageLifeFinishSend(conversation, sentMsg, YWMessageType.SendState.sended);
			}
			showAudio2TextHint((Message) this.msg);
		}

		/**
		 * 多媒体消息发送成功后，同步更新消息列表中对应消息的状态和内容
		 */
		private YWMessage updateChunkMsg() {
			YWMessage target = this.msg;
			if (isChunkMessage()) {
				WxLog.d(TAG, "@MESSAGE@SEND", "updateChunkMsg, msgId = " + target.getMsgId());
				List<YWMessage> list = conversation.getMessageList().getList();
				boolean found = false;
				for (YWMessage message : new ArrayList<YWMessage>(list)) {
					if (message.getMsgId() == this.msg.getMsgId()) {
						((Message) message).setHasSend(YWMessageType.SendState.sended);
						target = message;
						found = true;
						break;
					}
				}
				if (found) {
					((Message) target).setHasSend(YWMessageType.SendState.sended);
					target.setContent(this.msg.getContent());
					((Message) target).setPreviewUrl(((Message) this.msg).getImagePreUrl());
				}
			}
			return target;
		}

		private boolean isChunkMessage() {
			if (msg instanceof Message && ((Message) msg).isKeepMediaLocalData()) {
				return false;
			}
			return msg.getSubType() == 2 || msg.getSubType() == 4 || msg.getSubType() == 1 || msg.getSubType() == 3;
		}

		@Override
		public void onProgress(int progress) {
			WxLog.d(TAG, "progress" + progress);
			if (result != null) {
				result.onProgress(progress);
			}
		}

		@Override
		public void onError(int code, String info) {
			failSendMsg(msg, result, code, info);
		}
	}
	
	@Override
	public void setMsgReadedStatusToServer(final YWMessage msg, final IWxCallback callback) {
		List<YWMessage> msgs = new ArrayList<YWMessage>();
		msgs.add(msg);
		setMsgReadedStatusToServer(msgs, callback);
	}
	
	@Override
	public void setMsgReadedStatusToServer(final List<YWMessage> msgs, final IWxCallback callback) {
		MyCallback myCallback = new MyCallback(msgs,callback, false);
		List<IMsg> imessages = new ArrayList<IMsg>();
		for (YWMessage msg : msgs) {
			MsgStructuredLogUtil.readMsg(mWxAccount, getConversationId(), (Message) msg, mWxAccount.getServerTime());
			imessages.add((IMsg)msg);
		}
		SocketChannel
				.getInstance()
				.reqSetMsgReaded(
						mWxAccount.getWXContext(),
						imessages,
						myCallback);
	}

	@Override
	public void getMsgReadedStatusFromServer(final YWMessage msg, final IWxCallback callback) {
		List<YWMessage> msgs = new ArrayList<YWMessage>();
		msgs.add(msg);
		getMsgReadedStatusFromServer(msgs, callback);
	}
	
	
	@Override
	public void getMsgReadedStatusFromServer(final List<YWMessage> msgs, final IWxCallback callback) {
		WxLog.d(TAG, "msgReallyread getFromServer msgsSize="+msgs.size());
		MyCallback myCallback = new MyCallback(msgs,callback, true);
		List<IMsg> imessages = new ArrayList<IMsg>();
		for (YWMessage msg : msgs) {
			imessages.add((IMsg)msg);
			WxLog.d(TAG, "msgReallyread getFromServer msgid="+msg.getMsgId() + " time=" +msg.getTime());
		}
		HttpChannel.getInstance().syncP2PMessagesReadFlag(mWxAccount.getWXContext(), imessages, getConversationId(), myCallback);
	}
	
	/**
	 * 接口返回结果需要重新设置msgreallyread标志
	 * 
	 *
	 */
	private class MyCallback implements IWxCallback {
		
		private List<YWMessage> msgList;
		private IWxCallback mCallback;
		private boolean isGetMsgReaded;
		
		MyCallback(List<YWMessage> msgs, IWxCallback callback, boolean getMsgReaded) {
			mCallback = callback;
			msgList = msgs;
			isGetMsgReaded = getMsgReaded;
		}
		
		private void parseResult(String result) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray jsonArr  =jsonObj.getJSONObject("result").getJSONArray("msgs");
				Boolean setSuccess = false;
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject msgJson = jsonArr.getJSONObject(i);
					if (msgJson.getInt("readflag") != 0) { // 返回消息已经被真实阅读
						long receivermsgid = msgJson.getLong("uuid");
						msgJson.getLong("time");
					
						for (YWMessage msg : msgList) {
							IMsg msgTmp = (IMsg)msg;
							long realMsgId = msgTmp.getRealMsgId();
							long msgId = realMsgId != 0 ? realMsgId : msgTmp.getMsgId();
							if ((msgId == receivermsgid)
									&& !IMMessageUtil.isTransParentMessage((IMsg)msg)) {
								setSuccess = true;
								msg.setMsgReadStatus(1);
								updateMsgReallyReadFlagToDB((Message) msg);
								break;
							}
						}
					}
				}
				if(null != mCallback){
					mCallback.onSuccess(setSuccess);
				}
			}catch (JSONException ee) {
				ee.printStackTrace();
				WxLog.d(TAG, "json=" + result);
			}
		}
		
		@Override
		public void onSuccess(final Object... result) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					WxLog.d(TAG, "msgReallyReaded success isGetMsgReaded="+ isGetMsgReaded);
					if (isGetMsgReaded) {
						if (result[0] instanceof String) {
							String resultStr = result[0].toString();
							parseResult(resultStr);
						}
					}else {
						String resultMsg = "";
						try{
							CascRspSiteApp siteApp = (CascRspSiteApp) result[0];
							String jsonStr = siteApp.getRspData();
							JSONObject jsonObj = new JSONObject(jsonStr);
							int code = jsonObj.getInt("code");
							if (code == 0) {
								Boolean setSuccess = false;
								for (YWMessage msg : msgList) {
									if(!IMMessageUtil.isTransParentMessage((IMsg)msg)){
										setSuccess = true;
										msg.setMsgReadStatus(1);
										updateMsgReallyReadFlagToDB((Message) msg);
									}
								}
								if(null != mCallback){
									mCallback.onSuccess(setSuccess);
									return;
								}
							}else {
								resultMsg = " code="+code;
							}
						}catch (Exception e) {
							resultMsg = e.getMessage();
						}
						if(null != mCallback){
							mCallback.onError(0, resultMsg);
						}
					}
				}
			});
			
		}

		@Override
		public void onError(final int code, final String info) {
			if(null != mCallback){
				handler.post(new Runnable() {
					@Override
					public void run() {
						WxLog.d(TAG, "msgReallyReaded error isGetMsgReaded="+ isGetMsgReaded +" code="+code +"  info="+info);
						mCallback.onError(code, info);
					}
				});
			}
		}

		@Override
		public void onProgress(final int pross) {
			if(null != mCallback){
				handler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onProgress(pross);
					}
				});
			}
		}
	}
	
	public void loadAtMessages(YWMessage message, int before, int after, final IWxCallback callback) {
		mMessageList.loadAtMessage(message, before, after, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				callback.onSuccess(result);
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				callback.onError(code, info);
			}
		});
	}
	
	public void loadLatestMessagesFromDB(int count, long localTime, final IWxCallback callback){
		mMessageList.loadLatestMessagesFromDB(count, localTime,callback);
	}
	
	public void loadLatestMessagesFromDBWithSendId(int count, long localTime, String sendId, final IWxCallback callback){
		mMessageList.loadLatestMessagesFromDBWithSendId(count, localTime, sendId, callback);
	}
	
	private Message converToReadedMessage(IMsg msg){
		Message rst = null;
		if(null != msg){
			rst = new Message();
			rst.setMsgId(msg.getMsgId());
			rst.setRealMsgId(msg.getRealMsgId());
			rst.setTime(msg.getTime());
			rst.setMsgReadStatus(1);
			rst.setConversationId(getConversationId());
		}
		return rst;
	}
	
	private boolean msgIsEqual(Message msg1, Message msg2){
		return null != msg1 && null != msg2 && TextUtils.equals(msg1.getConversationId(), msg2.getConversationId())
				&& msg1.getTime() == msg2.getTime() && (msg1.getMsgId() == msg2.getMsgId() || msg1.getRealMsgId() == msg2.getRealMsgId());
	}
	
	public void onMsgReallyReaded(List<IMsg> readed_msgs){
		YWMessage mLastMsg = getLastestMessage();
		List<YWMessage> msgList = getMessageList().getList();
		for(IMsg msg: readed_msgs){
			Message readedMsg = converToReadedMessage(msg);
			if(null != readedMsg){
				if(null != mLastMsg && mLastMsg.getMsgReadStatus() != 1 && msgIsEqual(readedMsg, (Message)mLastMsg)){
					mLastMsg.setMsgReadStatus(1);
					WxLog.d(TAG, "setLatestMsg msgreallyreaded setFlag=1");
				}
				
				for(YWMessage tmp: msgList){
					if(tmp.getMsgReadStatus() != 1 && msgIsEqual(readedMsg, (Message)tmp)){
						WxLog.d(TAG, "msgreallyreaded setFlag=1");
						tmp.setMsgReadStatus(1);
						break;
					}
				}
				updateMsgReallyReadFlagToDB(readedMsg);
			}
		}
		getMessageList().notifyMsgListChanged();
	}
	
	public void seteServiceContact(EServiceContact contact) {
		this.eServiceContact = contact;
	}

	    @Override
	    public YWConversationDraft getConversationDraft() {
	        return mConversationModel.getConversationDraft();
	    }
		
	    @Override
	    public void setConversationDraft(YWConversationDraft draft) {
	        mConversationModel.setConversationDraft((ConversationDraft) draft);
	    }

	@Override
	public void saveDraft() {
		ConversationDraft draft = mConversationModel.getConversationDraft();
		ContentValues values = new ContentValues();
		if(draft==null){
			values.put("draft", "");
		}
		else{
			values.put("draft", draft.getContent());
		}
		values.put("draft_time", getLatestOperationTime());
		DataBaseUtils.updateValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, mWxAccount.getLid(),
				"conversationId=?", new String[] { mConversationModel.getConversationId() },
				values);
	}

	@Override
	public String getLatestEServiceContactId() {
		String[] contactLids = mConversationModel.getUserIds();
		String contactUserId = null;
		if(contactLids!=null && contactLids.length>0){
			String cid = contactLids[contactLids.length -1];
			if(cid.length()>8)
				contactUserId = cid.substring(8);
		}
		return contactUserId;
	}
	
	public void updateTribeSysMsgToDB(Message message, int badgeCount){
		updateToDB(message);
		if (message instanceof  SystemMessage){
		    SystemMessage sysmsg = new SystemMessage();
		    sysmsg.setSubType(badgeCount);
		    sysmsg.setAuthorId(message.getAuthorId());
		    sysmsg.setFrom(message.getFrom());
		    
		    String key = MessageLoader.getDistinctKey(message.getConversationId(), sysmsg, mWxAccount.getLid());
		    MessageList.removeMessageKey(key);
		    mMessageList.getSysMsgIds().remove(sysmsg.getFrom() + sysmsg.getAuthorId() + sysmsg.getSubType());
		    mMessageList.getTribeSysIds().remove(sysmsg.getFrom() + sysmsg.getAuthorId() + sysmsg.getSubType());
		    List<YWMessage> list = mMessageList.getTribeList();
		    for(YWMessage imsg: list){
		            if (message.getMsgId() == imsg.getMsgId()){
		                    list.remove(imsg);
		                    break;
		            }
		    }
		}
	}

	@Override
	public void updateMessageReadStatus(YWConversation conversation, long msgId) {
		List<YWMessage> msgList = getMessageList().getList();
		for(YWMessage tmp: msgList){
			if(tmp.getMsgId() == msgId && tmp.getMsgReadStatus() != 1){
				WxLog.d(TAG, "msgreallyreaded setFlag=1");
				tmp.setMsgReadStatus(1);
				updateMsgReallyReadFlagToDB((Message)tmp);
				break;
			}
		}
		getMessageList().notifyMsgListChanged();
	}

	@Override
	public void addFailedInternalMessageLocally(YWConversation conversation, YWMessage message) {
		if(message instanceof Message){
			Message imMsg = (Message)message;
			imMsg.setHasSend(YWMessageType.SendState.failed);
			updateToDB(imMsg);
		}
	}
	
	public void updateCustomMessageExtraData(YWConversation conversation, YWMessage message) {
		List<YWMessage> msgList = getMessageList().getList();
		for(YWMessage tmp: msgList){
			if(tmp.getMsgId() == message.getMsgId()){
			    YWMessageBody body = tmp.getMessageBody();
			    body.setExtraData(message.getMessageBody().getExtraData());
			    ((Message)tmp).setMessageBody(body);
			    updateSelfReadStatusToDB((Message)tmp);
				break;
			}
		}
		getMessageList().notifyMsgListChanged();
	}
	
	/**
	 * 将消息内容更新到数据库
	 */
	public void updateSelfReadStatusToDB(Message message) {
		DataBaseUtils.updateValue(
				mContext,
				Constract.Messages.CONTENT_URI,
				mWxAccount.getLid(),
				"messageId=? and sendId=? and conversationId=?",
				new String[] { String.valueOf(message.getMsgId()),
						message.getAuthorId(), message.getConversationId() },
				message.getMsgContentValue());
	}
	
	
	/**
	 * 创建一个空的草稿对象，默认内容为空，并添加到当前会话
	 */
	@Override
	public YWConversationDraft createDraft() {
	    ConversationDraft draft = new ConversationDraft();
	    draft.setContent("");
	    setConversationDraft(draft);
	    return draft;
	}

	/**
	 * 创建一个草稿对象，并赋予初始化的草稿内容，添加到当前会话
	 */
	@Override
	public YWConversationDraft createDraft(String content, long localMsgId) {
	    ConversationDraft draft = new ConversationDraft(content);
	    setConversationDraft(draft);
	    return draft;
	}
	
	private IXDeviceInfoHelper deviceInfoHelper;
	
	{
		deviceInfoHelper= CreatorUtil.createDeviceInfoHelper();
	}
	
	
	private boolean msgTimeVisible;// 是否显示消息时间
	private MessageTimeVisibilityChangeListener visibilityChangeListener;

	@Override
	public boolean isMessageTimeVisible() {
		return msgTimeVisible;
	}

	@Override
	public void setMessageTimeVisible(boolean visible) {
		this.msgTimeVisible = visible;
		if (visibilityChangeListener != null) {
			visibilityChangeListener.onVisibilityChange(msgTimeVisible);
		}
	}
	
	public void setMessageTimeVisibilityChangeListener(MessageTimeVisibilityChangeListener visibilityChangeListener) {
		this.visibilityChangeListener = visibilityChangeListener;
	}
	
	public interface MessageTimeVisibilityChangeListener {
		void onVisibilityChange(boolean visibility);
	}
	
	public YWMessage getNormalMessageFromMsgDistinct(long msgId, String authorId) {
		IMsg imsg = mMessageList.getNormalMessageFromMsgDistinct(mConversationModel.getConversationId(), msgId, authorId, mWxAccount.getLid());
		if(imsg instanceof YWMessage){
			return (YWMessage)imsg;
		}
		return null;
	}
    
    public YWMessage getNormalMessage(long msgId, String authorId) {
        YWMessage normalMsg = getNormalMessageFromMsgDistinct(msgId, authorId);
        if(normalMsg == null) {
            normalMsg = mMessageList.loadOneMessage(mConversationModel.getConversationId(), msgId, authorId);
        }
        return normalMsg;
    }

	public void setFengliuData(String fengliuData) {
		this.mFengliuData = fengliuData;
	}
}
