/*
 * Holds one chat message: its identity, sender, timing, media attributes, read/send/download
 * states and extension data. It turns that state into database rows through ContentValues builders
 * and rebuilds it from a Cursor, using matching column names. A typed YWMessageBody is built
 * lazily from mSubType and mContent. Audio, video, image and geo bodies are live views that read
 * the outer fields. Custom bodies are written back into mContent as JSON. Several small features
 * share mExtraStr1 as one JSON object that each setter reads, updates and rewrites, while the
 * msgExInfo map is stored as JSON in its own column.
 */
package com.alibaba.mobileim.lib.model.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.ICommonCoreMsg;
import com.alibaba.mobileim.channel.message.IFileTransferDetailMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IMsgSetter;
import com.alibaba.mobileim.channel.message.IOfflineMsg;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.IVideoMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageDegradeInfo;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWPushInfo;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.conversation.custommsg.YWDegradeStrategy;
import com.alibaba.mobileim.conversation.custommsg.YWDegradeStrategyCommon;
import com.alibaba.mobileim.conversation.custommsg.YWDegradeStrategyDetails;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.datamodel.IAtMsgDBModel;
import com.alibaba.mobileim.lib.model.datamodel.IAtTargetDBModel;
import com.alibaba.mobileim.lib.model.datamodel.IDBModel;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.mobileim.utils.SerializableJSONObject;
import com.alibaba.mobileim.xplugin.tribe.ITribeMsg;
import com.alibaba.mobileim.xplugin.tribe.TribeAtMember;
import com.alibaba.util.MessageShowTypeProtocolProcesser;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * category:消息请求用到的属性 Message
 */

public class Message extends YWMessage implements WXMsgSendHandler.ISendAudioMsg, WXMsgSendHandler.ISendCustomMsg,
		WXMsgSendHandler.ISendImageMsg, WXMsgSendHandler.ISendVideoMsg, ICommonCoreMsg, IFileTransferDetailMsg,
		IGeoMsg, IMsgSetter, IOfflineMsg, ITribeSysMsg, IVideoMsg,
		IAtMsgDBModel, IAtTargetDBModel, IDBModel, IAudioMessage,
		IImageMessage, IMessage,ITribeMsg  {

	public final static String ST_VIDEO = "STVideo";
	private static final long serialVersionUID = -7056536102357815569L;
	private static final String TAG = "Message";

	/**
	 * Primary message id. setMsgId also copies it into mRealMsgId while that is still 0, so the
	 * first id assigned becomes the real id unless setRealMsgId overrides it.
	 */
	private long mMsgId;
	private long mTime;
	/**
	 * Optional millisecond timestamp. When it is 0, getTimeInMillisecond derives the value from
	 * mTime, which is in seconds.
	 */
	private long mMillisecondTime;
	/**
	 * Sender id whose first 8 characters are a prefix. getAuthorAppkey reads the prefix and
	 * getAuthorUserId reads the rest, and setMessageAuthor builds it as prefix plus user id.
	 */
	private String mAuthorId;
	private String mAuthorName;
	/**
	 * 255 is the "not set" sentinel. initMessageBody replaces it with 0, and in debug builds it
	 * throws so that a missing setSubType call is caught early.
	 */
	private int mSubType = 255;// 消息类型
	private int mPlayTime;// 播放时长
	private int mFileSize;
	private String mPreviewUrl;
	private boolean mIsCloud;
	/**
	 * Raw binary payload, persisted in the "block" column.
	 */
	private byte[] mBlob;
	/**
	 * Meaning depends on mSubType: a URL with width/height query parameters for images, JSON for
	 * custom and wrapped messages, the address for geo messages, and JSON containing fileMeta for
	 * file transfers.
	 */
	private String mContent;
	protected int mWidth;// 原图宽
	protected int mHeight;// 原图高
	private int mThumbWidth;
	private int mThumbHeight;
	private String mMimeType;
	/**
	 * Each of the three state enums is stored as its getValue() integer and restored with valueOf
	 * in the Cursor constructor.
	 */
	private YWMessageType.ReadState mHasRead = YWMessageType.ReadState.init; // 是否已读
	private YWMessageType.SendState mHasSend = YWMessageType.SendState.init; // 是否已经发送
	private YWMessageType.DownloadState mHasDowndload = YWMessageType.DownloadState.init;// 是否下载
	protected double mLatitude;
	protected double mLongitude;
	private String mCvsId;
	/**
	 * Transient, so it is not part of Java serialization. getOriImageSize recomputes it from
	 * mContent when it is null.
	 */
	private transient Rect mOriImageSize;// 原图的size。
	/**
	 * Equals LOCAL for a locally transferred message; other values pass through setFrom and the
	 * msgFrom column unchanged.
	 */
	private String mFrom;
	/**
	 * Built lazily by getMessageBody, rebuilt by every setContent call, and replaced directly by
	 * setMessageBody/setInternalMessageBody.
	 */
	private YWMessageBody mMessageBody;
	private int mDownloadProgress;// 下载的进度
	private int atFlag = 0;
	private boolean isAtMsgAck;
	private boolean isSelfHelpMenuH5Card;
	private String atMsgAckSendId;
	private String atMsgAckUUid;
	private List<String> atUserList;
	private boolean isAtMsgHasRead; // 是否阅读了@消息
	/**
	 * readCount and unreadCount feed the @-message table row built by getAtMsgAtMsgContentValues;
	 * they are separate from mUnreadCount.
	 */
	private int readCount;
	private int unreadCount;
	private String memTempString;
	private List<TribeAtMember> atMemberList;
	private String mService;
	// 消息是否需要保存
	private boolean mNeedSave;

	private boolean locallyHideMessage;
	private String mTimeVisableString;// 界面上显示的时间字符串

	/**
	 * mExtraInt1 holds the tribe system message type. mExtraStr1 is the shared JSON bag for
	 * suggestions, original type, chat context, source type, parent id and banned-word flag.
	 * mExtraStr2 holds the changer id and mExtraStr3 the tribe invite info.
	 */
	protected int mExtraInt1;
	protected String mExtraStr1;
	protected String mExtraStr2;
	protected String mExtraStr3;

	/**
	 * JSON array text stored in the tribeExtraInfo column; getTribeMsgTargets parses it on every
	 * call.
	 */
	private String mTribeExtraInfo;

	public static final String ORDER_FOCUS_PREFIX = "$bizOrder.itemID:";
	public static final String GOODS_FOCUS_PREFIX = "itemsId=";
	/**
	 * Read marker persisted in the msgreallyreaded column, either alone via
	 * getMsgReallyFlagContentValue or with the full row.
	 */
	private int reallyReaded;
	/**
	 * Changing it through setShowType also rewrites mContent, so the field and the content stay in
	 * step.
	 */
	public YWEnum.MessageShowType mShowType = YWEnum.MessageShowType.DEFAULT;

	public int mCustomMsgSubType;
	
	private int security;
	private List<String> securityTips;
	public static final int GOOD_STATE_NONE = 1;
	public static final int GOOD_STATE_FAVORED = 2;
	public static final int GOOD_STATE_DISFAVORED = 3; 

	/**
	 * Unread count for a local session, distinct from unreadCount, which counts @-message readers.
	 */
	private int mUnreadCount = 0;// 消息驱动本地会话未读数
	
	private int goodsFavoredState = GOOD_STATE_NONE;//商品的收藏状态

	public boolean isKeepMediaLocalData() {
		return keepMediaLocalData;
	}

	public void setKeepMediaLocalData(boolean keepMediaLocalData) {
		this.keepMediaLocalData = keepMediaLocalData;
	}

	private boolean keepMediaLocalData = false;//是否保留本地图片或者语音数据

	public final static String LOCAL = "local"; // Message.mFrom中表示是否本地传输的消息
	public static final String DEGRADE = "degrade";

	/**
	 * Parse caches. Once set, they are reused on later calls, even after mContent is reassigned.
	 */
	private SerializableJSONObject contentJsobj = null;
	private SerializableJSONObject fileMetaJsobj = null;
	/**
	 * String-to-string extension map persisted as JSON in the msgExtraInfo column. It holds keys
	 * such as xpush, unknown_msg and cstmMsgTrans, plus the audio body's audio_text and show_type.
	 */
	private Map<String, String> msgExInfo = new HashMap<String, String>();// 消息扩展字段
	private boolean isNeedAnimation;  //是否需要播放动画

	/**
	 * Key names used in msgExInfo and in the custom-body JSON header. The getters and setters
	 * below must use the same strings to read back what they wrote.
	 */
	public class MsgExtraInfo {
		public static final String UNKNOWN_MSG = "unknown_msg";
		public static final String DEGRADE_TYPE = "behavior";
		public static final String DEGRADE_DISP = "DEGRADE_DISP";
		public static final String DEGRADE_DROP = "DROP";
		public static final String DEGRADE_MESSAGE = "degradeMessage";
		public static final String XPUSH = "xpush";
		public static final String NEED = "need";
		public static final String INFO = "info";
		public static final String TITLE = "title";
		public static final String SOUND = "sound";
		public static final String CUSTOM_INFO = "d";
		public static final String TRANSPARENT_FLAG = "cstmMsgTrans"; // 是否是透传消息标识符
	}

	public Message() {
	}
	
	public List<String> getSecurityTips() {
		return securityTips;
	}


	/**
	 * sdk内部使用设置Tribe额外信息
	 * 
	 * @param info
	 */
	public void setTribeExtraInfo(String info) {
		mTribeExtraInfo = info;
	}

	/**
	 * sdk内部认证机制字段使用
	 * @param tips
	 */
	public void setSecurityTips(List<String> tips) {
		this.securityTips = tips;
	}
	
	public String getTribeExtraInfo() {
		return mTribeExtraInfo;
	}

	/**
	 * Returns null when the tribe extra info is empty or is not a valid JSON array; the parse
	 * error is only printed.
	 */
	public JSONArray getTribeMsgTargets() {
		if (!TextUtils.isEmpty(mTribeExtraInfo)) {
			try {
				return new JSONArray(mTribeExtraInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	/**
	 * True only for the exact LOCAL marker; null, empty and other sources give false.
	 */
	public boolean getIsLocal() {
		if (!TextUtils.isEmpty(mFrom) && mFrom.equals(LOCAL)) {
			return true;
		}

		return false;
	}

	/**
	 * Passing false does not clear an existing LOCAL marker; only setFrom can change it.
	 */
	public void setIsLocal(boolean isLocal) {
		if (isLocal) {
			mFrom = LOCAL;
		}
	}

	public long getMsgId() {
		return mMsgId;
	}

	/**
	 * Seeds mRealMsgId only on the first non-zero assignment. Example: setMsgId(5) then
	 * setMsgId(9) leaves mRealMsgId at 5.
	 */
	public void setMsgId(long mMsgId) {
		this.mMsgId = mMsgId;
		if (mRealMsgId == 0) {
			mRealMsgId = mMsgId;
		}
	}

	private long mRealMsgId;

	public long getRealMsgId() {
		return mRealMsgId;
	}

	public void setRealMsgId(long mRealMsgId) {
		this.mRealMsgId = mRealMsgId;
	}

	public long getTime() {
		return mTime;
	}

	/**
	 * Falls back to seconds times 1000. Example: mTime 1500 with no millisecond time gives
	 * 1500000.
	 */
	public long getTimeInMillisecond() {
		return mMillisecondTime == 0l ? mTime * 1000l : mMillisecondTime;
	}

	public void setTime(long mTime) {
		this.mTime = mTime;
	}

	public void setMillisecondTime(long mMillisecondTime) {
		this.mMillisecondTime = mMillisecondTime;
	}

	public long getMillisecondTime() {
		return mMillisecondTime;
	}

	public String getAuthorId() {
		return mAuthorId;
	}

	public void setAuthorId(String authorId) {
		this.mAuthorId = authorId;
	}

	public String getAuthorName() {
		return mAuthorName;
	}

	public void setAuthorName(String mAuthorName) {
		this.mAuthorName = mAuthorName;
	}

	public int getSubType() {
		return mSubType;
	}

	/**
	 * 获取Tribe系统消息的具体类型
	 * 
	 * @return
	 */
	public int getTribeSysMsgType() {
		// The tribe system message type shares mExtraInt1, which is persisted in the intData1
		// column.
		return mExtraInt1;
	}

	/**
	 * 获取Tribe更新时的变更者ID
	 * 
	 * @return
	 */
	public String getChangerId() {
		return mExtraStr2;
	}

	/**
	 * 获取Tribe更新时的变更者Name
	 * 
	 * @return
	 */
	public String getChangerName() {
		return null;
	}

	/**
	 * 获取Tribe 成员邀请相关信息
	 * 
	 */
	public String getTribeInfo() {
		return mExtraStr3;
	}

	/**
	 * 获取Tribe名称
	 * 
	 * @return
	 */
	public String getTribeName() {
		return null;
	}

	/**
	 * 获取Tribe管理员ID
	 * 
	 * @return
	 */
	public String getManagerId() {
		return null;
	}

	/**
	 * 获取Tribe拥有者ID
	 * 
	 * @return
	 */
	public String getMasterId() {
		return null;
	}

	public void setSubType(int mSubType) {
		this.mSubType = mSubType;
	}

	public byte[] getBlob() {
		return mBlob;
	}

	public void setBlob(byte[] block) {
		this.mBlob = block;
	}

	public void setSize(int mFileSize) {
		this.mFileSize = mFileSize;
	}

	/**
	 * Rebuilds mMessageBody from the new content using the current mSubType, so setSubType must
	 * come first. Otherwise the sentinel 255 is turned into 0, or a debug build throws.
	 */
	public void setContent(String mContent) {
		this.mContent = mContent;
		initMessageBody();
	}
	
	public void setDegrade_text(String message) {
		mDegrade_text = message;
	}

	public void setFileSize(int size) {
		mFileSize = size;
	}

	/**
	 * Empty or null URLs are ignored, so a previously set preview URL survives.
	 */
	public void setPreviewUrl(String previewUrl) {
		if (!TextUtils.isEmpty(previewUrl)) {
			mPreviewUrl = previewUrl;
		}
	}

	/**
	 * Same storage as setPreviewUrl; the vice content is the preview URL field.
	 */
	public void setViceContent(String previewUrl) {
		if (!TextUtils.isEmpty(previewUrl)) {
			mPreviewUrl = previewUrl;
		}
	}

	public String getViceContent() {
		return mPreviewUrl;
	}

	public void setPlayTime(int mPlayTime) {
		this.mPlayTime = mPlayTime;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}

	public void setHasRead(YWMessageType.ReadState has) {
		this.mHasRead = has;
	}

	public void setHasSend(YWMessageType.SendState has) {
		this.mHasSend = has;
	}

	public void setConversationId(String cvsId) {
		this.mCvsId = cvsId;
	}

	public void setOriImageSize(Rect mOriImageSize) {
		this.mOriImageSize = mOriImageSize;
	}

	@Override
	public String getImagePreUrl() {
		return mPreviewUrl;
	}

	@Override
	public int getPicW() {
		return mWidth;
	}

	@Override
	public int getPicH() {
		return mHeight;
	}

	/**
	 * setPicW/setPicH write the same fields as setWidth/setHeight, so either pair updates the
	 * original image size.
	 */
	public void setPicW(int w) {
		mWidth = w;
	}

	public void setPicH(int h) {
		mHeight = h;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public int getFileSize() {
		return mFileSize;
	}

	@Override
	public int getPlayTime() {
		return mPlayTime;
	}

	@Override
	public String getContent() {
		return mContent;
	}

	/**
	 * The resource and the content are one field, so setResource also changes what getContent
	 * returns.
	 */
	@Override
	public String getResource() {
		return mContent;
	}

	@Override
	public String getPic() {
		return mPreviewUrl;
	}

	@Override
	public void setResource(String resurlt) {
		this.mContent = resurlt;
	}

	@Override
	public long getID() {
		return mMsgId;
	}

	@Override
	public String getMimeType() {
		return mMimeType;
	}

	@Override
	public void setPic(String pic) {
		this.mPreviewUrl = pic;
	}

	@Override
	public String getService() {
		return mService;
	}

	public YWMessageType.ReadState getHasRead() {
		return mHasRead;
	}

	@Override
	public YWMessageType.SendState getHasSend() {
		return mHasSend;
	}


	@Override
	public String getDegrade_text() {
		return mDegrade_text;
	}

	@Override
	public int getDuration() {
		return mPlayTime;
	}

	public void setDuration(int duration) {
		mPlayTime = duration;
	}

	@Override
	public YWMessageType.DownloadState getDownloadState() {
		return mHasDowndload;
	}

	@Override
	public String getConversationId() {
		return mCvsId;
	}

	public void setCloud(boolean isCloud) {
		this.mIsCloud = isCloud;
	}

	/**
	 * Computed once from mContent's query string and cached. If mContent lacks width/height, the
	 * Rect keeps -1 for them.
	 */
	@Override
	public Rect getOriImageSize() {
		if (mOriImageSize == null) {
			mOriImageSize = generateImageSize(mContent);
		}
		return mOriImageSize;
	}

	@Override
	public int getDownloadProgress() {
		return mDownloadProgress;
	}

	@Override
	public void setHasDownload(YWMessageType.DownloadState state) {
		mHasDowndload = state;
	}

	@Override
	public void setDownloadProgress(int progress) {
		mDownloadProgress = progress;
	}

	@Override
	public String getMessageTimeVisable() {
		return mTimeVisableString;
	}

	public void setMessageTimeVisable(String timeVisable) {
		mTimeVisableString = timeVisable;
	}

	/**
	 * Single-column values for updating only the read marker without touching the rest of the row.
	 */
	public ContentValues getMsgReallyFlagContentValue() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("msgreallyreaded", reallyReaded);
		return contentValues;
	}
	
	public ContentValues getMsgContentValue() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("content", mContent);
		return contentValues;
	}

	/**
	 * Full row for the messages table; the Cursor constructor reads back the same column names.
	 * messageRealId falls back to mMsgId when no real id is set. The "mimeType" column holds
	 * mSubType, while the media MIME string goes to "mediamimetype".
	 */
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("messageId", mMsgId);
		contentValues.put("messageRealId",
				(mRealMsgId == 0 ? mMsgId : mRealMsgId));
		contentValues.put("conversationId", mCvsId);
		contentValues.put("sendId", mAuthorId);
		contentValues.put("content", mContent);
		contentValues.put("duration", mPlayTime);
		contentValues.put("mimeType", mSubType);
		contentValues.put("mediaSize", mFileSize);
		contentValues.put("imagePreUrl", mPreviewUrl);
		contentValues.put("hasRead", mHasRead.getValue());
		contentValues.put("hasSend", mHasSend.getValue());
		contentValues.put("hasDownLoad",
				mHasDowndload.getValue());
		contentValues.put("time", mTime);
		contentValues.put("millisecondTime", mMillisecondTime);
		contentValues.put("mediamimetype", mMimeType);
		contentValues.put("latitude", mLatitude);
		contentValues.put("longitude", mLongitude);
		contentValues.put("imageHeight", mHeight);
		contentValues.put("imageWidth", mWidth);
		contentValues.put("intData1", mExtraInt1);
		contentValues.put("stringData1", mExtraStr1);
		contentValues.put("stringData2", mExtraStr2);
		contentValues.put("stringData3", mExtraStr3);
		// packMsgExInfo turns the extension map into JSON text; the Cursor constructor reverses it
		// with unpackMsgExInfo.
		contentValues.put("msgExtraInfo", packMsgExInfo());
		contentValues
				.put("tribeExtraInfo", mTribeExtraInfo);
		contentValues.put("isCloudMsg", mIsCloud);
		contentValues.put("block", mBlob);
		contentValues.put("msgFrom", mFrom);
		contentValues.put("atFlag", atFlag);
		contentValues.put("customMsgSubType",mCustomMsgSubType);
		contentValues.put("isSelfHelpMenuH5Card",isSelfHelpMenuH5Card);
		contentValues.put("msgreallyreaded",reallyReaded);
		contentValues.put("mediaService", mService);
		contentValues.put("messageShowType", mShowType.getValue());
		return contentValues;
	}

	/**
	 * One row per @-message. readState is 1 when the @ has been read, 0 otherwise.
	 */
	@Override
	public ContentValues getAtMsgContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("msgId", mMsgId);
		contentValues.put("direction",getDirection());
		contentValues.put("conversationId", mCvsId);
		contentValues.put("readCount", getReadCount());
		contentValues.put("unReadCount",getUnreadCount());
		contentValues.put("readState", isAtMsgHasRead() ? 1 : 0);
		contentValues.put("senderId", mAuthorId);
		contentValues.put("sendTime", getTime());
		return contentValues;
	}

	/**
	 * Builds one row per @-mentioned member, all starting with readState 0. atMemberList must be
	 * set before the call, because its size sizes the array.
	 */
	@Override
	public ContentValues[] getAtMsgTargetsValues() {
		List<TribeAtMember> atMembers = getAtMemberList();
		ContentValues[] result = new ContentValues[atMembers.size()];
		for (int i = 0; i < result.length; i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("atMsgCvsId",
					getConversationId());
			contentValues.put("atMsgId", mMsgId);
			contentValues.put("uid", atMembers
					.get(i).getUserId());
			contentValues.put("showName",
					atMembers.get(i).getTribeNick());
			contentValues.put("readState", 0);
			result[i] = contentValues;
		}
		return result;
	}

	/**
	 * Acknowledgement row: the ack UUID goes in atMsgId and the sender of this message is the uid
	 * whose read state is recorded.
	 */
	@Override
	public ContentValues getAtMsgTargetAckValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("atMsgCvsId",getConversationId());
		contentValues.put("atMsgId", getAtMsgAckUUid());
		contentValues.put("uid", getAuthorId());
		contentValues.put("readState",isAtMsgAck() ? 1 : 0);
		return contentValues;
	}

	/**
	 * 将查询返回的Cursor转换成Message
	 * 
	 * @param cursor
	 */
	public Message(Cursor cursor) {
		mMsgId = cursor.getLong(cursor
				.getColumnIndex("messageId"));
		mRealMsgId = cursor.getLong(cursor
				.getColumnIndex("messageRealId"));
		mCvsId = cursor.getString(cursor
				.getColumnIndex("conversationId"));
		mAuthorId = cursor.getString(cursor
				.getColumnIndex("sendId"));
		mContent = cursor.getString(cursor
				.getColumnIndex("content"));
		mPlayTime = cursor.getInt(cursor
				.getColumnIndex("duration"));
		mSubType = cursor.getInt(cursor
				.getColumnIndex("mimeType"));
		mFileSize = cursor.getInt(cursor
				.getColumnIndex("mediaSize"));
		mHasRead = YWMessageType.ReadState.valueOf(cursor.getInt(cursor
				.getColumnIndex("hasRead")));
		mHasSend = YWMessageType.SendState.valueOf(cursor.getInt(cursor
				.getColumnIndex("hasSend")));
		mHasDowndload = YWMessageType.DownloadState.valueOf(cursor.getInt(cursor
				.getColumnIndex("hasDownLoad")));
		mTime = cursor.getLong(cursor.getColumnIndex("time"));
		mMillisecondTime = cursor.getLong(cursor
				.getColumnIndex("millisecondTime"));
		mMimeType = cursor.getString(cursor
				.getColumnIndex("mediamimetype"));
		mLatitude = cursor.getDouble(cursor
				.getColumnIndex("latitude"));
		mLongitude = cursor.getDouble(cursor
				.getColumnIndex("longitude"));
		mHeight = cursor.getInt(cursor
				.getColumnIndex("imageHeight"));
		mWidth = cursor.getInt(cursor
				.getColumnIndex("imageWidth"));
		mExtraInt1 = cursor.getInt(cursor
				.getColumnIndex("intData1"));
		mExtraStr1 = cursor.getString(cursor
				.getColumnIndex("stringData1"));
		mExtraStr2 = cursor.getString(cursor
				.getColumnIndex("stringData2"));
		mExtraStr3 = cursor.getString(cursor
				.getColumnIndex("stringData3"));
		// unpackMsgExInfo merges into the map created at field initialisation and returns that
		// same map, so the assignment keeps one shared instance.
		msgExInfo = unpackMsgExInfo(cursor.getString(cursor
				.getColumnIndex("msgExtraInfo")));
		mTribeExtraInfo = cursor.getString(cursor
				.getColumnIndex("tribeExtraInfo"));
		mIsCloud = (cursor.getInt(cursor
				.getColumnIndex("isCloudMsg")) == 1);
		mBlob = cursor.getBlob(cursor
				.getColumnIndex("block"));
		mPreviewUrl = cursor.getString(cursor
				.getColumnIndex("imagePreUrl"));
		mFrom = cursor.getString(cursor
				.getColumnIndex("msgFrom"));
		atFlag = cursor.getInt(cursor
				.getColumnIndex("atFlag"));
		reallyReaded = cursor.getInt(cursor
				.getColumnIndex("msgreallyreaded"));
		isSelfHelpMenuH5Card = cursor.getInt(cursor.getColumnIndex("isSelfHelpMenuH5Card")) == 1 ? true : false;
		mService = cursor.getString(cursor
				.getColumnIndex("mediaService"));
		mDegrade_text = cursor.getString(cursor.getColumnIndex("degradeText"));
		mCustomMsgSubType = cursor.getInt(cursor.getColumnIndex("customMsgSubType"));
		mShowType = YWEnum.MessageShowType.valueOf(cursor.getInt(cursor
				.getColumnIndex("messageShowType")));
	}

	/**
	 * 将查询返回的Cursor转换成Message,并将时间调整准确
	 * 
	 * @param cursor
	 * @param account
	 */
	public Message(Cursor cursor, EgoAccount account) {
		this(cursor);

		if (account != null) {
			// 修正数据库中时间错误的数据
			long time = WXUtil.checkTime(mTime, account);
			if (time > 0) {
				mTime = time;
				try {
					DataBaseUtils.updateValue(
							IMChannel.getApplication(),
							Constract.Messages.CONTENT_URI,
							account.getEgoId(),
							"messageId=? and sendId=? and conversationId=?",
							new String[] { String.valueOf(getMsgId()),
									getAuthorId(), getConversationId() },
							getContentValues());
				} catch (Throwable e) {
					WxLog.e(TAG, "e=" + e.getMessage());
				}
			}
		}
	}

	/**
	 * 根据url获得尺寸
	 * 
	 * @param url
	 */
	public Rect generateImageSize(String url) {
		Rect size = new Rect(0, 0, -1, -1);
		if (!TextUtils.isEmpty(url)) {
			String[] urls = url.split("\\?");
			if (urls == null || urls.length != 2) {
				return size;
			}
			url = urls[1];
			if (url == null) {
				return size;
			}
			String[] params = url.split("&");

			if (params == null || params.length <= 0) {
				return size;
			}
			for (String param : params) {
				if (param == null) {
					continue;
				}

				String[] sp = param.split("=");
				if (sp == null || sp.length != 2) {
					continue;
				}

				if (sp[0].equals("width") && TextUtils.isDigitsOnly(sp[1])) {
					size.right = Integer.parseInt(sp[1]);
				} else if (sp[0].equals("height")
						&& TextUtils.isDigitsOnly(sp[1])) {
					size.bottom = Integer.parseInt(sp[1]);
				}
			}
		}

		return size;
	}

	// 处理图片缩略图的宽高
	public void generateImageThumbSize(String url) {
		int width = -1, height = -1;
		if (!TextUtils.isEmpty(url)) {
			String[] urls = url.split("\\?");
			if (urls == null || urls.length != 2) {
				return;
			}
			url = urls[1];
			if (url == null) {
				return;
			}
			String[] params = url.split("&");

			if (params == null || params.length <= 0) {
				return;
			}
			for (String param : params) {
				if (param == null) {
					continue;
				}

				String[] sp = param.split("=");
				if (sp == null || sp.length != 2) {
					continue;
				}

				if (sp[0].equals("thumb_width")
						&& TextUtils.isDigitsOnly(sp[1])) {
					mThumbWidth = Integer.parseInt(sp[1]);
				} else if (sp[0].equals("thumb_height")
						&& TextUtils.isDigitsOnly(sp[1])) {
					mThumbHeight = Integer.parseInt(sp[1]);
				} else if (sp[0].equals("width") && TextUtils.isDigitsOnly(sp[1])) {
					width = Integer.parseInt(sp[1]);
				} else if (sp[0].equals("height")
						&& TextUtils.isDigitsOnly(sp[1])) {
					height = Integer.parseInt(sp[1]);
				}
			}
		}
		// The thumbnail is derived only when both original dimensions were found in the URL.
		if (width != -1 && height != -1) {
			if ((mThumbWidth == 0 && mThumbHeight == 0)
					|| (mThumbWidth == width && mThumbHeight == height)) {
				ImageMsgPacker imagePacker = new ImageMsgPacker(
						IMChannel.getApplication());
				Rect thumbSize = imagePacker.getPreImageSize(new Rect(0, 0,
						width, height));
				mThumbWidth = thumbSize.width();
				mThumbHeight = thumbSize.height();
			}
		}
	}

	public int getThumbWidth() {
		return mThumbWidth;
	}

	public int getThumbHeight() {
		return mThumbHeight;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		this.mFrom = from;
	}

	/**
	 * Strips the 8-character prefix. An id of 8 characters or fewer, or null, gives null; a
	 * 13-character id gives its last 5 characters.
	 */
	public String getAuthorUserId() {
		return (mAuthorId != null && mAuthorId.length() > 8) ? this.mAuthorId
				.substring(8) : null;
	}
	
	public String getAuthorUserName(){
		return mAuthorName;
	}

	/**
	 * Chooses the body class by mSubType: 2 audio, 3 video, 1/4/6 image, 66/17 custom, 8 geo, and
	 * the tribe wrapper types with 115. Any other value gets a plain body. Audio, video, image and
	 * geo bodies are anonymous views over this Message's fields, so later setters show through
	 * them. Custom and plain bodies copy mContent when they are built.
	 */
	private void initMessageBody() {
		if (mSubType == 255) {
			mSubType = 0;
			if (IMChannel.DEBUG) {
				throw new WXRuntimeException("是否设置了subType");
			}
		}

		if (mSubType == 2) { //语音消息
			// Audio text and the show-text flag live in msgExInfo, so they are persisted with the
			// msgExtraInfo column rather than in body fields.
			mMessageBody = new YWAudioMessageBody() {

				@Override
				public int getPlayTime() {
					return Message.this.mPlayTime;
				}

				@Override
				public int getFileSize() {
					return Message.this.mFileSize;
				}

				@Override
				public String getContent() {
					return Message.this.mContent;
				}
				@Override
				public YWMessageType.DownloadState getDownloadState() {
					return Message.this.mHasDowndload;
				}

				@Override
				public void setHasDownload(YWMessageType.DownloadState state) {
					Message.this.mHasDowndload = state;					
				}

				@Override
				public int getDownloadProgress() {
					return Message.this.mDownloadProgress;
				}

				@Override
				public void setHasRead(YWMessageType.ReadState has) {
					Message.this.mHasRead = has;
				}

				@Override
				public YWMessageType.ReadState getHasRead() {
					return Message.this.mHasRead;
				}

				@Override
				public void setAudioText(String audioText) {
					Message.this.msgExInfo.put("audio_text", audioText);
				}

				@Override
				public String getAudioText() {
					return Message.this.msgExInfo.get("audio_text");
				}

				@Override
				public void setShowText(boolean isShowText) {
					Message.this.msgExInfo.put("show_type", String.valueOf(isShowText));
				}

				// Returns false when the flag is missing, empty or fails to parse.
				@Override
				public boolean getShowText() {
					try {
						String showText = Message.this.msgExInfo.get("show_type");
						if (!TextUtils.isEmpty(showText)) {
							return Boolean.valueOf(showText);
						}
					} catch (Exception e) {
						WxLog.d(TAG, "getShowText: " + e);
					}
					return false;
				}
			};
		} else if (mSubType == 3) {  //小视频
			mMessageBody = new YWVideoMessageBody() {

				@Override
				public void setHasDownload(YWMessageType.DownloadState state) {
					Message.this.mHasDowndload = state;
				}

				@Override
				public YWMessageType.DownloadState getDownloadState() {
					return Message.this.mHasDowndload;
				}

				@Override
				public int getDownloadProgress() {
					return Message.this.mDownloadProgress;
				}

				@Override
				public int getFileSize() {
					return Message.this.mFileSize;
				}

				@Override
				public int getPlayTime() {
					return Message.this.mPlayTime;
				}

				@Override
				public int getWidth() {
					return Message.this.mWidth;
				}

				@Override
				public int getHeight() {
					return Message.this.mHeight;
				}

				@Override
				public String getContent() {
					return Message.this.mContent;
				}

				@Override
				public String getFramePic() {
					return Message.this.mPreviewUrl;
				}

				@Override
				public void setHasRead(YWMessageType.ReadState has) {
					Message.this.mHasRead = has;
				}

				@Override
				public YWMessageType.ReadState getHasRead() {
					return Message.this.mHasRead;
				}
			};
		} else if (mSubType == 1 || mSubType == 4 || mSubType == 6) { // 图片消息
			
			// The deprecated getContent returns the preview URL. The resolution-based getContent
			// picks between mContent and mPreviewUrl via OriginalImageRelatedProcesser.
			mMessageBody = new YWImageMessageBody() {

				@Override
				public int getWidth() {
					return Message.this.mWidth;
				}

				@Override
				public int getHeight() {
					return Message.this.mHeight;
				}

				@Override
				public int getFileSize() {
					return Message.this.mFileSize;
				}

				@Override
				public String getMimeType() {
					return Message.this.mMimeType;
				}

				@Override
				@Deprecated
				public String getContent() {
					return Message.this.mPreviewUrl;
				}

				@Override
				@Deprecated
				public String getOriContent() {
					return getContent(YWEnum.ShowImageResolutionType.BIG_IMAGE);
				}

				@Override
				public String getContent(YWEnum.ShowImageResolutionType type) {
					return OriginalImageRelatedProcesser.getURLByShowImageResolutionType(
								type, Message.this.mContent, Message.this.mPreviewUrl);
				}
				
				@Override
				public String getLocalPath() {
					return OriginalImageRelatedProcesser.getLocalImageFilePath(Message.this.mContent);
				}
				
				@Override
				public boolean hasOriginalImageAtServer() {
					return OriginalImageRelatedProcesser.hasOriginalImageAtServerJudgeByURL(
									Message.this.mContent,
									Message.this);
				}
				@Override
				public YWMessageType.DownloadState getDownloadState() {
					return Message.this.mHasDowndload;
				}

				@Override
				public void setHasDownload(YWMessageType.DownloadState state) {
					Message.this.mHasDowndload = state;
				}

				@Override
				public int getDownloadProgress() {
					return Message.this.mDownloadProgress;
				}
			};
		} else if (mSubType == 66 || mSubType == 17) { // 自定义消息
			// Expects JSON with a "header" object. "customize" wins over "internal" as the body
			// content, and the summary defaults to an empty string. If parsing fails anywhere, the
			// raw mContent becomes the body content, keeping whatever summary was already set.
			mMessageBody = new YWCustomMessageBody();
			try {
				JSONObject valueJsonObj = new JSONObject(mContent);
				JSONObject header = valueJsonObj.getJSONObject("header");
				if(header.has("summary")){
					mMessageBody.setSummary(header.getString("summary"));
				}else{
					mMessageBody.setSummary("");
				}
				if (valueJsonObj.has("customize")) {
					mMessageBody.setContent(valueJsonObj.getString("customize"));
				}else if(valueJsonObj.has("internal")){
					mMessageBody.setContent(valueJsonObj
							.getString("internal"));
				}
				if (header.has("cstmMsgTrans")) {
					((YWCustomMessageBody) mMessageBody).setTransparentFlag(Integer.parseInt(header.getString("cstmMsgTrans")));
				}
				if (header.has(DEGRADE)) {
					((YWCustomMessageBody) mMessageBody).setDegradeStrategy(
						unpackDegradeStrategy(header.optString(DEGRADE)));
				}
				if (valueJsonObj.has("extra")) {
					mMessageBody.setExtraData(valueJsonObj.get("extra"));
				}
			} catch (Exception e) {
				mMessageBody.setContent(mContent);
			}
		} else if(mSubType == 8){ // 地理位置消息
			// Coordinates come from the latitude/longitude fields, while the address comes from
			// mContent.
			mMessageBody = new YWGeoMessageBody(){

				@Override
				public double getLongitude() {
					return Message.this.mLongitude;
				}

				@Override
				public double getLatitude() {
					return Message.this.mLatitude;
				}

				@Override
				public String getAddress() {
					return Message.this.mContent;
				}
				
			};
		} else if (mSubType == WXType.WXTribeMsgType.Oxd7.getValue() || 
				mSubType == 115) {
			try {
				JSONObject jsonObject = new JSONObject(mContent);
				JSONArray array = jsonObject.getJSONArray("message_list");
				JSONObject messageJson = array.getJSONObject(0);
				int subType = messageJson.getInt("sub_type");
				if (subType == 115) 
				{
					mMessageBody = new YWCustomMessageBody();
					JSONObject msgObj = new JSONObject(
							messageJson.optString("value"));
					JSONObject header = msgObj.getJSONObject("header");
					if(header.has("summary")){
						mMessageBody.setSummary(header.getString("summary"));
					}else{
						mMessageBody.setSummary("");
					}
					if (msgObj.has("customize")) {
						mMessageBody.setContent(msgObj.getString("customize"));
					}else if(msgObj.has("internal")){
						mMessageBody.setContent(msgObj
								.getString("internal"));
					}
					mSubType = 115;
				} else {
					mMessageBody = new YWMessageBody();
					mMessageBody.setContent(mContent);
					mMessageBody.setSummary(mContent);
				}
			} catch (Exception e) {
				mMessageBody = new YWMessageBody();
				mMessageBody.setContent(mContent);
				mMessageBody.setSummary(mContent);
			}
		}else{
			mMessageBody = new YWMessageBody();
			mMessageBody.setContent(mContent);
			mMessageBody.setSummary(mContent);
		}
	}

	/**
	 * Builds the body on first access, so messages loaded from a Cursor get one only when it is
	 * requested.
	 */
	@Override
	public YWMessageBody getMessageBody() {
		if (mMessageBody == null) {
			initMessageBody();
		}
		return mMessageBody;
	}

	/**
	 * 设置自定义消息体
	 * 
	 * @param mMessageBody
	 */
	public void setMessageBody(YWMessageBody mMessageBody) {
		setMesageBodyImpl(mMessageBody, false);
	}

	/**
	 * 业务层设置不同降级文本
	 * @param strategy 包含多个appkey不同的降级文本
	 * @return
	 */
	private String packDegradeStrategy(YWDegradeStrategy strategy) {
		String t = null;
		if (strategy == null) {
			t = null;
		} else {
			JSONArray jsonarray = new JSONArray();
			JSONObject jsonobj = new JSONObject();
			try {
				JSONObject jsonobj_other;
				List<YWDegradeStrategyDetails> strategyDetails = strategy
						.getDetails();
				if (strategyDetails != null && strategyDetails.size() > 0) {
					for (YWDegradeStrategyDetails d : strategyDetails) {
						jsonobj_other = new JSONObject();
						jsonobj_other.put("appkey", d.getAppKey());
						jsonobj_other.put("alternative", d.getAlternative());
						jsonobj_other.put("strategy", d.getStrategy());
						jsonarray.put(jsonobj_other);
					}
				}

				jsonobj.put("alternative", strategy.getAlternative());
				List<YWDegradeStrategyCommon> commonStrategy = strategy
						.getStrategy();
				// 存strategy
				if (commonStrategy != null && !commonStrategy.isEmpty()) {
					JSONObject jsobj = new JSONObject();
					for (YWDegradeStrategyCommon common : commonStrategy) {
						jsobj.put(common.getAppKey(), common.getStrategy());
					}
					jsonobj.put("strategy", jsobj);
				}
				
				jsonobj.put("others", jsonarray.toString());
			} catch (JSONException e) {
				WxLog.w(TAG, e.toString());
			}
			t = jsonobj.toString();
		}
	
		return t;
	}
	
	/**
	 * Parsing is delegated to YWDegradeStrategy.init; initMessageBody calls it with the header's
	 * "degrade" text.
	 */
	private YWDegradeStrategy unpackDegradeStrategy(
			String degradeInfo) {
		return new YWDegradeStrategy().init(degradeInfo);
	}
	/**
	 * 设置内部消息体,
	 * 
	 * @param mMessageBody
	 */
	public void setInternalMessageBody(YWMessageBody mMessageBody) {
		setMesageBodyImpl(mMessageBody, true);
	}

	/**
	 * Stores the given body as-is and rewrites mContent as JSON: header {summary, cstmMsgTrans,
	 * degrade}, then customize or internal, then extra and optional tips. These keys must match
	 * what initMessageBody reads back. A null body clears mMessageBody but leaves mContent, so the
	 * next getMessageBody rebuilds from the old content.
	 */
	private void setMesageBodyImpl(YWMessageBody mMessageBody, boolean internal) {
		this.mMessageBody = mMessageBody;
		if (mMessageBody != null) {
			JSONObject jsonobj_total = new JSONObject();
			JSONObject jsonobj_header = new JSONObject();
			int transparentFlag = 0;
			String degrade = "";
			if (mMessageBody instanceof YWCustomMessageBody) {
				transparentFlag = ((YWCustomMessageBody) mMessageBody)
						.getTransparentFlag();
				degrade = 
						packDegradeStrategy(((YWCustomMessageBody) mMessageBody)
								.getDegradeStrategy());
			}
			try {
				jsonobj_header.put("summary", mMessageBody.getSummary());
				jsonobj_header.put(MsgExtraInfo.TRANSPARENT_FLAG,
						String.valueOf(transparentFlag));
				// With Android's org.json, putting a null value removes the key. A custom body
				// without a strategy therefore leaves no "degrade" header, and initMessageBody
				// skips unpacking it.
				jsonobj_header.put(DEGRADE, degrade);
				if (internal) {
					jsonobj_total.put("internal", this.mMessageBody.getContent());
				} else {
					jsonobj_total.put("customize", this.mMessageBody.getContent());
				}
				jsonobj_total.put("header", jsonobj_header);
				jsonobj_total
						.put("extra", this.mMessageBody.getExtraData());

				// 如果设置了系统自定义消息提示信息就加上
				if (this.mMessageBody instanceof YWCustomMessageBody) {
					Object tips = ((YWCustomMessageBody) this.mMessageBody)
							.getTips();
					if (tips != null) {
						jsonobj_total.put("tips", tips);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mContent = jsonobj_total.toString();
			
			// 标记此消息是否为合并转发消息
			if(mMessageBody.isMergedForwardMsg()){
				msgExInfo.put(MsgExtraInfo.TRANSPARENT_FLAG, 1 + "");
			}else{
				msgExInfo.put(MsgExtraInfo.TRANSPARENT_FLAG, transparentFlag + "");
			}
		}
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * Takes the first 8 characters of the sender id as the prefix for the app key lookup, so a
	 * non-null id must be at least 8 characters long.
	 */
	@Override
	public String getAuthorAppkey() {
		return (mAuthorId != null) ? AccountInfoTools.getAppKey(mAuthorId
				.substring(0, 8)) : null;
	}

	/**
	 * Message direction, written to the @-message table row.
	 */
	private int direction;

	/**
	 * 设置消息方向
	 * 
	 * @param direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * 添加atFlag,1表示Message被标记为At消息
	 * 
	 * @param atFlag
	 */
	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}

	/**
	 * 获取atFlag,1表示Message被标记为At消息
	 * 
	 * @return
	 */
	public int getAtFlag() {
		return atFlag;
	}

	public void setIsAtMsgAck(boolean isAtMsgAck) {
		this.isAtMsgAck = isAtMsgAck;
	}

	public void setAtMsgAckSendId(String atMsgAckSendId) {
		this.atMsgAckSendId = atMsgAckSendId;
	}

	public void setAtMsgAckUUid(String atMsgAckUUid) {
		this.atMsgAckUUid = atMsgAckUUid;
	}

	public boolean isAtMsgAck() {
		return isAtMsgAck;
	}

	public String getAtMsgAckUUid() {
		return atMsgAckUUid;
	}

	public String getAtMsgAckUid() {
		return atMsgAckSendId;
	}

	public void setAtMsgHasRead(boolean hasRead) {
		isAtMsgHasRead = hasRead;
	}

	@Override
	public void setMsgReadStatus(int reallyReaded) {
		this.reallyReaded = reallyReaded;
	}

	@Override
	public int getMsgReadStatus() {
		return reallyReaded;
	}

	public boolean isAtMsgHasRead() {
		return isAtMsgHasRead;
	}

	/**
	 * Identity is the message id plus sender and conversation; TextUtils.equals treats two nulls
	 * as equal. Other fields, including content and states, are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Message message = (Message) o;

		if (mMsgId != message.mMsgId)
			return false;
		if (!TextUtils.equals(mAuthorId, message.getAuthorId()))
			return false;
		if (!TextUtils.equals(mCvsId, message.getConversationId()))
			return false;

		return true;
	}

	/**
	 * Uses the same three fields as equals. Null and empty strings both add nothing, which keeps
	 * equal objects at equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = (int) (mMsgId ^ (mMsgId >>> 32));
		if (!TextUtils.isEmpty(mAuthorId)) {
			result = 31 * result + mAuthorId.hashCode();
		}
		if (!TextUtils.isEmpty(mCvsId)) {
			result = 31 * result + mCvsId.hashCode();
		}
		return result;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public List<TribeAtMember> getAtMemberList() {
		return atMemberList;
	}

	public void setAtMemberList(List<TribeAtMember> atMemberList) {
		this.atMemberList = atMemberList;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Message{");
		sb.append("mMsgId=").append(mMsgId);
		sb.append(", mTime=").append(mTime);
		sb.append(", mAuthorId='").append(mAuthorId).append('\'');
		sb.append(", mAuthorName='").append(mAuthorName).append('\'');
		sb.append(", mContent='").append(mContent).append('\'');
		sb.append(", mBlob=").append(Arrays.toString(mBlob));
		sb.append(", mFileSize=").append(mFileSize);
		sb.append(", mSubType=").append(mSubType);
		sb.append(", mPreviewUrl='").append(mPreviewUrl).append('\'');
		sb.append(", mPlayTime=").append(mPlayTime);
		sb.append(", mLongitude=").append(mLongitude);
		sb.append(", mLatitude=").append(mLatitude);
		sb.append(", mWidth=").append(mWidth);
		sb.append(", mHeight=").append(mHeight);
		sb.append(", mMimeType='").append(mMimeType).append('\'');
		sb.append(", mHasRead=").append(mHasRead);
		sb.append(", mHasSend=").append(mHasSend);
		sb.append(", mHasDowndload=").append(mHasDowndload);
		sb.append(", mCvsId='").append(mCvsId).append('\'');
		sb.append(", mIsCloud=").append(mIsCloud);
		sb.append(", mOriImageSize=").append(mOriImageSize);
		sb.append(", mDownloadProgress=").append(mDownloadProgress);
		sb.append(", mTimeVisableString='").append(mTimeVisableString)
				.append('\'');
		sb.append(", mExtraStr1='").append(mExtraStr1).append('\'');
		sb.append(", mExtraStr2='").append(mExtraStr2).append('\'');
		sb.append(", mExtraStr3='").append(mExtraStr3).append('\'');
		sb.append(", mExtraInt1=").append(mExtraInt1);
		sb.append(", mFrom='").append(mFrom).append('\'');
		sb.append(", security=").append(security);
		sb.append(", securityTips=").append(securityTips);
		sb.append(", mMessageBody=").append(mMessageBody);
		sb.append(", direction=").append(direction);
		sb.append(", atFlag=").append(atFlag);
		sb.append(", isAtMsgAck=").append(isAtMsgAck);
		sb.append(", atMsgAckSendId='").append(atMsgAckSendId).append('\'');
		sb.append(", atMsgAckUUid='").append(atMsgAckUUid).append('\'');
		sb.append(", atUserList=").append(atUserList);
		sb.append(", isAtMsgHasRead=").append(isAtMsgHasRead);
		sb.append(", readCount=").append(readCount);
		sb.append(", unreadCount=").append(unreadCount);
		sb.append(", atMemberList=").append(atMemberList);
		sb.append(", reallyReaded=").append(reallyReaded);
		sb.append(", isSelfHelpMenuH5Card=").append(isSelfHelpMenuH5Card);
		sb.append(", mService='").append(mService).append('\'');
		sb.append(", mDegrade_text='").append(mDegrade_text).append('\'');
		sb.append(", imageResolutionType=").append(imageResolutionType);
		sb.append(", msgExInfo=").append(msgExInfo);
		sb.append(", showType=").append(mShowType);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Defaults to BIG_IMAGE until setSendImageResolutionType changes it.
	 */
	private YWEnum.SendImageResolutionType imageResolutionType = YWEnum.SendImageResolutionType.BIG_IMAGE;
	private String mDegrade_text;
	@Override
	public YWEnum.SendImageResolutionType getSendImageResolutionType() {
		return imageResolutionType;
	}
	
	/**
	 * Stores push settings under the xpush key as {need, info:{title, sound, d}}, replacing any
	 * earlier entry. pushInfo must be non-null; a JSON error leaves a partial object that is still
	 * stored.
	 */
	@Override
	public void setPushInfo(YWPushInfo pushInfo) {
		JSONObject jsonobj = new JSONObject();
		try {
			JSONObject info = new JSONObject();
			info.put(MsgExtraInfo.TITLE, pushInfo.getPushTitle());
			info.put(MsgExtraInfo.SOUND, pushInfo.getPushSound());
			info.put(MsgExtraInfo.CUSTOM_INFO, pushInfo.getPushCustomContent());
			jsonobj.put(MsgExtraInfo.NEED, pushInfo.getNeedPush());
			jsonobj.put(MsgExtraInfo.INFO, info);
		} catch (JSONException e) {
			//ignore
		}
		if (msgExInfo.get(MsgExtraInfo.XPUSH)!= null) {
			msgExInfo.remove(MsgExtraInfo.XPUSH);
		}
		msgExInfo.put(MsgExtraInfo.XPUSH, jsonobj.toString());
	}

	/**
	 * Type 2 is stored as DEGRADE_DISP and every other type as DROP, under unknown_msg. A null
	 * argument leaves the map unchanged.
	 */
	@Override
	public void setDegradeInfo(YWMessageDegradeInfo degradeInfo) {
		if (degradeInfo != null) {
			JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put(
						MsgExtraInfo.DEGRADE_TYPE,
						degradeInfo.getDegradeType() == 2 ? MsgExtraInfo.DEGRADE_DISP
								: MsgExtraInfo.DEGRADE_DROP);
				jsonobj.put(MsgExtraInfo.DEGRADE_MESSAGE,
						degradeInfo.getDegradeMsg());
			} catch (JSONException e) {
				WxLog.e(TAG, "json error", e);
			}
			if (msgExInfo.get(MsgExtraInfo.UNKNOWN_MSG) != null) {
				msgExInfo.remove(MsgExtraInfo.UNKNOWN_MSG);
			}
			msgExInfo.put(MsgExtraInfo.UNKNOWN_MSG, jsonobj.toString());
		}
	}

	/**
	 * Reverses setDegradeInfo: DEGRADE_DISP gives type 2, anything else type 1. Example: a stored
	 * type 3 was written as DROP and reads back as 1. It returns null when nothing is stored, the
	 * behaviour is empty, or the JSON is invalid.
	 */
	@Override
	public YWMessageDegradeInfo getDegradeInfo() {
		String degradeString = msgExInfo.get(MsgExtraInfo.UNKNOWN_MSG);
		if(TextUtils.isEmpty(degradeString)){
			return null;
		}
		try {
			JSONObject jsonobj = new JSONObject(degradeString);
			String behavior = jsonobj.getString(MsgExtraInfo.DEGRADE_TYPE);
			if(!TextUtils.isEmpty(behavior)){
				int type = behavior.equals(MsgExtraInfo.DEGRADE_DISP) ? 2 : 1;
				return new YWMessageDegradeInfo(type,jsonobj.getString(MsgExtraInfo.DEGRADE_MESSAGE));			
			}
		} catch (JSONException e) {
			WxLog.d(TAG, "json error", e);
		}
		return null;
	}
	

	public void setSendImageResolutionType(YWEnum.SendImageResolutionType type) {
		this.imageResolutionType=type;
	}
	
	public void setSelfHelpMenuH5Card(boolean isSelfHelpMenuH5Card) {
		this.isSelfHelpMenuH5Card = isSelfHelpMenuH5Card;
	}

	public boolean isSelfHelpMenuH5Card() {
		return isSelfHelpMenuH5Card;
	}

	@Override
    public String getMsgExInfo(String key){
        return msgExInfo.get(key);
    }
    
    /**
     * Returns the live map, so callers' changes go straight into what packMsgExInfo persists.
     */
    @Override
    public Map<String, String> getMsgExInfo(){
        return msgExInfo;
    }
    
    @Override
    public int getCustomMsgSubType(){
        return mCustomMsgSubType;
    }
	
    @Override
	public YWEnum.MessageShowType getShowType() {
		return mShowType;
	}

	/**
	 * After storing the type, the content is rewritten for it and passed through setContent, which
	 * rebuilds the body, so mSubType must already be correct.
	 */
	@Override
	public void setShowType(YWEnum.MessageShowType mShowType) {
		this.mShowType = mShowType;
	    setContent(MessageShowTypeProtocolProcesser.reworkURLBasedOnShowType(this,this.mShowType));
	}

	public void setCustomMsgSubType(int type){
        this.mCustomMsgSubType =type;
    }
    
	/**
	 * Stores the pair unconditionally, including null or empty values, unlike addMsgExInfo(String,
	 * String).
	 */
	public void setMsgExInfo(String key,String value){
        msgExInfo.put(key, value);
    }
    
    /**
     * Entries from the given map overwrite existing keys; a null or empty map is ignored.
     */
    public void addMsgExInfo(Map<String,String> map){
        if(map != null && !map.isEmpty()){
            msgExInfo.putAll(map);
        }
    }
    /**
     * 存储消息附带的suggestions信息
     * @param text
     */
    public void setSuggestions(String text){
    	JSONObject jsonObject = null;
    	if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				jsonObject = new JSONObject(mExtraStr1);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			}
		}else {
			jsonObject = new JSONObject();
		}
    	try {
    		jsonObject.put("suggestions", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	mExtraStr1 = jsonObject.toString();
    }
    /**
     * 读取消息附带的suggestions信息
     * @return
     */
    public String getSuggestions(){
    	if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				JSONObject jsonObject = new JSONObject(mExtraStr1);
				return jsonObject.optString("suggestions");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
    /**
     * Empty or null keys and values are dropped silently.
     */
    @Override
    public void addMsgExInfo(String key,String value){
    	if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
    		msgExInfo.put(key, value);
		}
    }
	
    /**
     * An empty map packs to "{}", which unpackMsgExInfo reads back as no entries.
     */
    public String packMsgExInfo() {
        JSONObject jsonobj = new JSONObject(msgExInfo);
        return (jsonobj != null ? jsonobj.toString() : null);
	}
    
    /**
     * 存储原始消息类型
     * @param type  原生消息类型
     */
    public void setOriginalMsgType(int type) {
    	JSONObject jsonObject = null;
    	if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				jsonObject = new JSONObject(mExtraStr1);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			}
		} else{
			jsonObject = new JSONObject();
		}
    	try {
			jsonObject.put("originalMsgType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	mExtraStr1 = jsonObject.toString();
    }
    
    /**
     * Returns 0 when the key is absent, mExtraStr1 is empty, or it fails to parse.
     */
    public int getOriginalMsgType() {
    	if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				JSONObject jsonObject = new JSONObject(mExtraStr1);
				return jsonObject.optInt("originalMsgType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return 0;
    }
    
    /**
	 * 存储聊天上下文
	 * 
	 * @param text
	 */
	public void setChatContext(String text) {
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				jsonObject = new JSONObject(mExtraStr1);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			}
		} else {
			jsonObject = new JSONObject();
		}
		try {
			jsonObject.put("chat_context", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mExtraStr1 = jsonObject.toString();
	}
    
    
    /**
     * 获取聊天上下文
     * 
     * @return
     */
    public String getChatContext() {
    	if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				JSONObject jsonObject = new JSONObject(mExtraStr1);
				return jsonObject.optString("chat_context");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
    /**
	 * 获取消息大小
	 */
    @Override
    public int getSize() {
        return mFileSize;
    }
    
    /**
     * 存储消息来源类型
     * @param text
     */
    public void setLocalMessageFromType(String text) {
    	JSONObject jsonObject = null;
    	if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				jsonObject = new JSONObject(mExtraStr1);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			}
		} else{
			jsonObject = new JSONObject();
		}
    	try {
			jsonObject.put("messageFromType", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	mExtraStr1 = jsonObject.toString();
    }
    
    /**
     * 获取消息来源类型
     * @return
     */
    public String getLocalMessageFromType() {
    	if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				JSONObject jsonObject = new JSONObject(mExtraStr1);
				return jsonObject.optString("messageFromType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
	public void setService(String mediaService) {
		mService = mediaService;
	}

	@Override
	public void setNeedSave(boolean needSave) {
		mNeedSave = needSave;
	}

	@Override
	public boolean getNeedSave() {
		return mNeedSave;
	}
	
	
	@Override
	public void setLocallyHideMessage(boolean hide) {
	    locallyHideMessage = hide;
	}
	
	@Override
	public boolean isLocallyHideMessage() {
	    return locallyHideMessage;
	}

	/**
	 * The sender id is built as the app key prefix plus the user id. The display name changes only
	 * when the contact has a non-empty one, so an earlier name is kept otherwise.
	 */
	@Override
	public void setMessageAuthor(IYWContact sender) {
		if (sender != null) {
			mAuthorId = AccountInfoTools.getPrefix(sender.getAppKey()) + sender.getUserId();
		}
		if (sender != null && !TextUtils.isEmpty(sender.getShowName())) {
			mAuthorName = sender.getShowName();
		}
	}
	/**
	 * 设置消息驱动本地会话的未读数
	 * @param unreadCount
	 */
	public void setLocalMessageUnreadCount(int unreadCount) {
		this.mUnreadCount = unreadCount;
	}
	
	/**
	 * 获取消息驱动本地会话的未读数
	 * @return
	 */
	public int getLocalMessageUnreadCount() {
		return mUnreadCount;
	}
	
	/**
	 * 获取商品的收藏状态
	 * @return
	 */
	public int getGoodsFavoredState() {
		return goodsFavoredState;
	}
	
	/**
	 * 设置商品的收藏状态
	 * @param state
	 */
	public void setGoodsFavoredState(int state) {
		goodsFavoredState = state;
	}
    
    /**
     * Merges every key of the JSON text into this instance's map, turning values into strings with
     * getString, and returns that same map. On a parse error, keys merged before the error remain.
     */
    public Map<String,String> unpackMsgExInfo(String msgExInfo){
        if(!TextUtils.isEmpty(msgExInfo)){
            try {
                JSONObject jsonobj = new JSONObject(msgExInfo);
                Iterator iterator = jsonobj.keys();
                while(iterator.hasNext()){
                    String key = (String) iterator.next();
                    String value = jsonobj.getString(key);
                    this.msgExInfo.put(key, value);
                }
            } catch (JSONException e) {
                WxLog.w(TAG, "json error", e);
            }
        }
        return this.msgExInfo;
    }

    /**
     * Stored under "parentId" in mExtraStr1; unrelated to the fileMeta "parentId" read by
     * getNodeParentId.
     */
    public void setParentId(long parentId){
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(mExtraStr1)) {
            try {
                jsonObject = new JSONObject(mExtraStr1);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        } else {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("parentId", parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mExtraStr1 = jsonObject.toString();
    }

    public long getParentId(){
        if(!TextUtils.isEmpty(mExtraStr1)){
            try {
                JSONObject jsonObject = new JSONObject(mExtraStr1);
                return jsonObject.optLong("parentId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

	public String getExtraStr3() {
		return mExtraStr3;
	}

	@Override
	public void setExtraStr3(String content) {
		mExtraStr3 = content;
	}

	/**
	 * fileMeta信息保存在消息内容中，需要时通过对应函数解析获取。
	 * @return
	 */
	@Override
	public String getFileMeta() {
		return mContent;
	}
	
	public void setFileMeta(String content) {
		mContent = content;
	}

	@Override
	public long getNodeId() {
		// Returns 0 when there is no fileMeta, the key is missing, or the content is not JSON.
		long nodeId = getLongFromFileMetaJsobj("id");
		return nodeId == 0 ? 0L : nodeId;
	}

	@Override
	public long getNodeParentId() {
		long parentId = getLongFromFileMetaJsobj("parentId");
		return parentId==0 ? 0L : parentId;
	}

	@Override
	public String getNodeName() {
		// Returns null without fileMeta; with fileMeta but no such key, optString gives an empty
		// string.
		String nodeName = getStringFromFileMetaJsobj("nodeName");
		return nodeName == null ? null : nodeName;
	}

	@Override
	public long getNodeSize() {
		long nodeSize = getLongFromFileMetaJsobj("nodeSize");
		return nodeSize==0 ? 0L : nodeSize;
	}

	@Override
	public String getNodeType() {
		String nodeType = getStringFromFileMetaJsobj("nodeType");
		return nodeType == null ? null : nodeType;
	}

	@Override
	public String getMd5() {
		String nodeMd5= getStringFromFileMetaJsobj("md5");
		return nodeMd5 == null ? null : nodeMd5;
	}

	/**
	 * Parses mContent once and caches it. It returns null for empty content and throws
	 * JSONException for invalid content.
	 */
	private JSONObject getContentJsonObject() throws JSONException {
		if(contentJsobj == null){
			if(!TextUtils.isEmpty(mContent)){
				contentJsobj = new SerializableJSONObject(mContent);
			}			
		}else{
			return contentJsobj;
		}
		return contentJsobj;
	}
	
	// fileMeta
	private JSONObject getFileMetaJsonObject() throws JSONException {
		if(fileMetaJsobj == null){
			try {
				getContentJsonObject();
				if(contentJsobj != null && contentJsobj.has("fileMeta")){
					JSONObject jsonObject = contentJsobj.optJSONObject("fileMeta");
					Iterator<String> sIterator = jsonObject.keys();
					String[] keys = new String[jsonObject.length()];
					int index = 0;
					while (sIterator.hasNext()) {
						String key = sIterator.next();
						keys[index] = key;
						index++;
					}
					this.fileMetaJsobj = new SerializableJSONObject(jsonObject, keys);
					return fileMetaJsobj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return fileMetaJsobj;
		}
		return fileMetaJsobj;
	}

	/**
	 * The fileMeta helpers make sure the cache is built first, then read from it, mapping a
	 * missing object or a parse failure to null or 0.
	 */
	private String getStringFromFileMetaJsobj(String key) {
		String value = null;
		try {
			getFileMetaJsonObject();
			value = fileMetaJsobj == null ? null : fileMetaJsobj.optString(key);
			return value;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	private long getLongFromFileMetaJsobj(String key) {
		long value = 0;
		try {
			getFileMetaJsonObject();
			value = fileMetaJsobj == null ? 0 : fileMetaJsobj.optLong(key);
			return value;
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isNeedAnimation() {
		return isNeedAnimation;
	}

	public void setNeedAnimation(boolean isNeedAnimation) {
		this.isNeedAnimation = isNeedAnimation;
	}

	/**
	 * Any non-zero value marks the message as offline; its exact value is kept for
	 * getOfflineMsgFlag.
	 */
	private long offlineMsgFlag; // 用于区分离线消息
	@Override
	public boolean isOffline() {
		return offlineMsgFlag != 0;
	}

	public void setOfflineMsgFlag(long offlineMsgFlag) {
		this.offlineMsgFlag = offlineMsgFlag;
	}

	public long getOfflineMsgFlag() {
		return offlineMsgFlag;
	}
	
	public void setMemTempString(String temp){
		this.memTempString = temp;
	}
	
	public String getMemTempString(){
		return memTempString;
	}

	/**
	 * Sets "hasBannedWord" to true in mExtraStr1, keeping other keys. No shown method sets it back
	 * to false.
	 */
	public void setHasBannedWord() {
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(mExtraStr1)) {
			try {
				jsonObject = new JSONObject(mExtraStr1);
			} catch (JSONException e) {
				WxLog.d(TAG, "1-setHasBannedWord:", e);
				jsonObject = new JSONObject();
			}
		} else {
			jsonObject = new JSONObject();
		}
		try {
			jsonObject.put("hasBannedWord", true);
		} catch (JSONException e) {
			WxLog.d(TAG, "2-setHasBannedWord:", e);
		}
		mExtraStr1 = jsonObject.toString();
	}
	
	/**
	 * False when mExtraStr1 is empty, invalid or lacks the key. org.json's getBoolean also accepts
	 * the string "true".
	 */
	public boolean isHasBannedWord() {
		if(!TextUtils.isEmpty(mExtraStr1)){
			try {
				JSONObject jsonObject = new JSONObject(mExtraStr1);
				if (jsonObject.has("hasBannedWord")) {
					return jsonObject.getBoolean("hasBannedWord");
				}
			} catch (JSONException e) {
				WxLog.d(TAG, "1-setHasBannedWord:", e);
			}
		}
		
		return false;
	}
}
