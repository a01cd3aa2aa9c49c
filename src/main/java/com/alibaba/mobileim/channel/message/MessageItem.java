/*
 * Holds one chat message as a plain mutable bean and exposes it through many message interfaces at
 * once, so the same object can be passed to code expecting an audio, image, video, geo, offline or
 * tribe message. Several interface methods read or write one field under different names; for
 * example content backs getContent, getResource and getFileMeta, so a write through one name is
 * seen through all of them. Nothing is validated or synchronized here, many string fields start as
 * empty strings, and both maps start empty. Instances sort by millisecond send time through
 * compareTo.
 */
package com.alibaba.mobileim.channel.message;

import androidx.annotation.NonNull;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.xplugin.tribe.ITribeMsg;
import com.alibaba.mobileim.xplugin.tribe.TribeAtMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息体对象
 */
public class MessageItem implements WXMsgSendHandler.ISendImageMsg, WXMsgSendHandler.ISendVideoMsg, IAudioMsg,IGeoMsg,IImageContentMsg,IImageMsg,IOfflineMsg,ITribeImageMsg,ITribeSysMsg,IVideoMsg, ITribeMsg, Comparable {

    /**
     * Also read by getID and written by setID and MessageItem(long); mRealMsgId is kept apart and
     * only its own accessors touch it.
     */
    private long msgId;
    private long mRealMsgId;
    /**
     * Separate from msgSendTimeMillis: getMillisecondTime and compareTo read msgSendTimeMillis,
     * never this field.
     */
    private long time;
    private String authorId = "";
    private String authorName = "";

    /**
     * Backs getContent, getResource and getFileMeta, and is written by setContent, setResource and
     * setFileMeta.
     */
    private String content = "";
    /**
     * Exposed both as getSize/setSize and as getFileSize/setFileSize.
     */
    private int fileSize;
    /**
     * Read and written only through getSubType and setSubType.
     */
    private int msgType;
    /**
     * Backs both getDuration/setDuration and getPlayTime/setPlayTime.
     */
    private int playTime;
    private double longitude;
    private double latitude;
    private String md5 = "";
    private int direction;

    /**
     * width and height are also reached through getPicW, getPicH, setPicW and setPicH.
     */
    private int width;
    private int height;

    /**
     * Written by setPreviewUrl, setImagePreviewUrl and setPic, and read by getImagePreUrl and
     * getPic.
     */
    private String imagePreviewUrl = "";

    private String changerId = "";
    private String changerName = "";

    /**
     * Starts as a zero-length array, so getBlob returns non-null until setBlob is given null;
     * setBlob stores the given array reference as is.
     */
    private byte[] blob = new byte[0];

    private String ftsip = "";
    private int ftsport;
    private String ssession = "";
    private String fileHash = "";
    private String mimeType = "";

    private int atFlag = 0;
    private String tribeName;
    private String managerId;
    private String masterId;

    private int tribeType; //群类型
    private boolean mIsOfflineMsg;
    private String mFrom;
    private boolean isAtMsgAck;
    /**
     * ackMsgUUid is read by getAtMsgAckUUid and ackMsgSendId by getAtMsgAckUid.
     */
    private String ackMsgUUid;
    private String ackMsgSendId;
    private boolean atMsgHasRead;
    private int readCount;
    private int unreadCount;
    private List<TribeAtMember> atMemberList;
    private long offlineMsgFlag;// 离线消息flag
    private String service;// 服务回复返回的服务体
    private String degrade_text;// 服务回复返回的降级内容
    /**
     * getMsgExInfo returns this live map, so callers' changes show up here; setMsgExInfo replaces
     * the reference and may set it to null.
     */
    private Map<String, String> msgExInfo = new HashMap<String, String>();
    private String msgToId; // 会话的id
    private long msgSendTimeMillis; //消息的毫秒级发送时间
    /**
     * Defaults to BIG_IMAGE until setSendImageResolutionType is called.
     */
    private YWEnum.SendImageResolutionType imageResolutionType = YWEnum.SendImageResolutionType.BIG_IMAGE;
    private int readStatus;
    private List<String> securityTips;
    private int security;

    private int serviceType;
    private boolean isSelfHelpMenuH5Card;

    /**
     * Starts as an empty map; setAdditionalProperty adds to it and getAdditionalProperties returns
     * it live.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Public and also returned by getCustomMsgSubType, so direct writes and setCustomMsgSubType
     * have the same effect.
     */
    public int mCustomMsgSubType;//自定义消息子类型
    //消息显示类型，默认是按照正常的显示
    public YWEnum.MessageShowType mShowType = YWEnum.MessageShowType.DEFAULT;

    /**
     * Leaves every field at its default, so msgId is 0 until set.
     */
    public MessageItem() {
    }

    public MessageItem(long id) {
        msgId = id;
    }

    public String getTribeName() {
        return tribeName;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getMasterId() {
        return masterId;
    }

    public int getTribeType() {
        return tribeType;
    }

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    /**
     * 语音消息的话，可以返回音频长度
     */
    public int getDuration() {
        return playTime;
    }
    /**
     * 语音消息的话，设置音频长度
     */
    public void setDuration(int duration) {
        this.playTime = duration;
    }
    /*****
     * 获取文件消息的文件大小，（bytes）
     */
    public int getSize(){
        return this.fileSize;
    }

    /**
     * 设置文件消息的文件大小大小(bytes)
     */
    public void setSize(int size){
       this.fileSize = size;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public List<String> getSecurityTips() {
        return securityTips;
    }

    public void setSecurityTips(List<String> securityTips) {
        this.securityTips = securityTips;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setRealMsgId(long realMsgId) {
        mRealMsgId = realMsgId;
    }

    public long getRealMsgId() {
        return mRealMsgId;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns msgSendTimeMillis rather than time, so the two can differ if only one was set.
     */
    public long getMillisecondTime() {
        return getMsgSendTimeMillis();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }



    public int getSubType() {
        return msgType;
    }

    /**
     * Always reports 0 for this class; no field backs it.
     */
    @Override
    public int getTribeSysMsgType() {
        return 0;
    }

    /**
     * Always returns null; no field backs it.
     */
    @Override
    public String getTribeInfo() {
        return null;
    }

    public void setSubType(int msgType) {
        this.msgType = msgType;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getAtFlag() {
        return atFlag;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    public void setMsgReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getMsgReadStatus() {
        return readStatus;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public void setWidth(int width){
      this.width = width;
    }

    @Override
    public int getHeight(){
        return this.height;
    }

    @Override
    public void setHeight(int height){
          this.height = height;
    }

    @Override
    public void setPreviewUrl(String previewUrl){
        imagePreviewUrl = previewUrl;
    }

    @Deprecated
    public void setImagePreviewUrl(String preUrl) {
        imagePreviewUrl = preUrl;
    }
    /**
     * 图片消息的话，返回图片的预览图
     */
    @Override
    public String getImagePreUrl() {
        return imagePreviewUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getChangerId() {
        return changerId;
    }

    public String getChangerName() {
        return changerName;
    }

    public void setChangerId(String changerId) {
        this.changerId = changerId;
    }
    public void setChangerName(String changerName) {
        this.changerName = changerName;
    }
    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFtsip() {
        return ftsip;
    }

    public void setFtsip(String ftsip) {
        this.ftsip = ftsip;
    }

    public int getFtsport() {
        return ftsport;
    }

    public void setFtsport(int ftsport) {
        this.ftsport = ftsport;
    }

    public String getSsession() {
        return ssession;
    }

    public void setSsession(String ssession) {
        this.ssession = ssession;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Reads mIsOfflineMsg only; offlineMsgFlag is set through setOfflineMsgFlag and neither setter
     * updates the other.
     */
    public boolean isOffline() {
        return mIsOfflineMsg;
    }

    public void setOfflineMsgFlag(long flag) {
        offlineMsgFlag = flag;
    }

    public long getOfflineMsgFlag() {
        return offlineMsgFlag;
    }

    public void setIsOffline(boolean offlineMsg) {
        this.mIsOfflineMsg = offlineMsg;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setIsAtMsgAck(boolean atMsgAck) {
        isAtMsgAck = atMsgAck;
    }

    public void setAckMsgUUid(String ackMsgUUid) {
        this.ackMsgUUid = ackMsgUUid;
    }

    public void setAckMsgSendId(String ackMsgSendId) {
        this.ackMsgSendId = ackMsgSendId;
    }

    public boolean isAtMsgAck() {
        return isAtMsgAck;
    }

    public String getAtMsgAckUUid() {
        return ackMsgUUid;
    }

    public String getAtMsgAckUid() {
        return ackMsgSendId;
    }

    public boolean isAtMsgHasRead() {
        return atMsgHasRead;
    }

    public void setAtMsgHasRead(boolean hasRead) {
        atMsgHasRead = hasRead;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int count) {
        readCount = count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    public void setAtMemberList(List<TribeAtMember> atMemberList) {
        this.atMemberList = atMemberList;
    }

    public List<TribeAtMember> getAtMemberList() {
        return atMemberList;
    }

    public YWEnum.SendImageResolutionType getSendImageResolutionType() {
        return imageResolutionType;
    }

    public void setSendImageResolutionType(YWEnum.SendImageResolutionType imageResolutionType) {
        this.imageResolutionType = imageResolutionType;
    }

    public boolean isSelfHelpMenuH5Card() {
        return isSelfHelpMenuH5Card;
    }

    public void setSelfHelpMenuH5Card(boolean selfHelpMenuH5Card) {
        isSelfHelpMenuH5Card = selfHelpMenuH5Card;
    }
    @Override
    public Map<String, String> getMsgExInfo() {
        return msgExInfo;
    }

    @Override
    public int getCustomMsgSubType() {
        return mCustomMsgSubType;
    }

    @Override
    public YWEnum.MessageShowType getShowType() {
        return mShowType;
    }
    @Override
    public void setShowType(YWEnum.MessageShowType showType) {
         mShowType = showType;
    }
    public void setCustomMsgSubType(int CustomMsgSubType) {
        this.mCustomMsgSubType = CustomMsgSubType;
    }

    public void setMsgExInfo(Map<String, String> msgExInfo) {
        this.msgExInfo = msgExInfo;
    }

    /**
     * Same value as getMsgId, since both read msgId.
     */
    @Override
    public long getID() {
        return msgId;
    }

    @Override
    public String getResource() {
        return content;
    }

    @Override
    public String getPic() {
        return imagePreviewUrl;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public int getPicW() {
        return width;
    }

    @Override
    public int getPicH() {
        return height;
    }

    @Override
    public String getDegrade_text() {
        return degrade_text;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setDegrade_text(String deText) {
        this.degrade_text = deText;
    }

    public void setID(long id) {
        msgId = id;
    }

    public void setPicW(int picW){
        width = picW;
    }

     public void setPicH(int picH){
         height = picH;
     }

     public void setPic(String picUrl){
         imagePreviewUrl = picUrl;
     }

    public void setResource(String content){
         this.content = content;
    }

    public String getMsgToId() {
        return msgToId;
    }

    public void setMsgToId(String msgToId) {
        this.msgToId = msgToId;
    }

    public long getMsgSendTimeMillis() {
        return msgSendTimeMillis;
    }

    public void setMsgSendTimeMillis(long msgSendTimeMillis) {
        this.msgSendTimeMillis = msgSendTimeMillis;
    }

    public String getFileMeta() {
        return content;
    }

    public void setFileMeta(String fileMeta) {
        content = fileMeta;
    }

    /**
     * Orders by msgSendTimeMillis ascending and returns only -1, 0 or 1; any object that is not a
     * MessageItem compares as equal (0).
     */
    @Override
    public int compareTo(@NonNull Object another) {
        int result = 0;
        if (another instanceof MessageItem) {

            // For example 1000 minus 2000 gives -1000, so this item sorts first with -1; equal
            // send times leave result at 0.
            long timeSpan = getMsgSendTimeMillis() - ((MessageItem) another).getMsgSendTimeMillis();
            if (timeSpan > 0) {
                result = 1;
            } else if (timeSpan < 0) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * 获取扩展属性
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * 添加扩展属性
     * @param key 属性名
     * @param value 属性值
     */
    public void setAdditionalProperty(String key,Object value) {
        // put replaces any earlier value stored under the same key.
        this.additionalProperties.put(key,value);
    }

    /**
     * Prints only ids, times, author, content, type, extra info and target id; the other fields
     * are left out.
     */
    @Override
    public String toString() {
        return "MessageItem{" +
                "msgId=" + msgId +
                ", mRealMsgId=" + mRealMsgId +
                ", time=" + time +
                ", authorId='" + authorId + '\'' +
                ", authorName='" + authorName + '\'' +
                ", content='" + content + '\'' +
                ", msgType=" + msgType +
                ", msgExInfo=" + msgExInfo +
                ", msgToId='" + msgToId + '\'' +
                ", msgSendTimeMillis=" + msgSendTimeMillis +
                '}';
    }

}
