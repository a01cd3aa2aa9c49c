/*
 * Carries the values used to update a custom conversation: identity, latest time, latest text,
 * unread count, top time, subtype and three extra strings. It only stores them; numbers start at 0
 * and strings at null until set.
 */
package com.alibaba.mobileim.conversation;

/**
 * 更新个性化会话的model对象
 *
 */
public class YWCustomConversationUpdateModel {
	/*
	最后更新时间
	 */
	private long lastestTime;

	private String identity;
	/*
	与该会话相关的最新文本消息
	 */
	private String content;
	/*
	未读数
	 */
	private int unreadCount;
	/*
	业务拓展字段
	 */
	private String extraData;
	/*
	会话置顶标识
	 */
	private long topTime;
	/*
	会话子类别
	 */
	private int subType;
	/*
	扩展字段1
	 */
	private String extraData1;
	/*
	扩展字段2
	 */
	private String extraData2;

	public long getLastestTime() {
		return lastestTime;
	}

	public void setLastestTime(long lastestTime) {
		this.lastestTime = lastestTime;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	public long getTopTime() {
		return topTime;
	}
	/**
	 * Named setTop, but it writes topTime, the value that getTopTime reads back.
	 */
	public void setTop(long top) {
		this.topTime=top;
		
	}
	public void setSubType(int subType){
		this.subType=subType;
	}
	public int getSubType(){
		return subType;
	}
	public void setExtraData1(String extraData1) {
		this.extraData1 = extraData1;
	}
	public String getExtraData1() {
		return extraData1;
	}
	public void setExtraData2(String extraData2) {
		this.extraData2 = extraData2;
	}
	public String getExtraData2() {
		return extraData2;
	}
}
