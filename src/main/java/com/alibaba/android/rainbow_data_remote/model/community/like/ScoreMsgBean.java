/*
 * Holds one message record as plain serializable data: three ids, two long stamps and three
 * strings, with no logic beyond getters and setters. ScoreMsgSeeByPageVO builds a list of these
 * from a JSON array, so fastjson fills each field through the setter whose property name matches a
 * JSON key.
 */
package com.alibaba.android.rainbow_data_remote.model.community.like;

import java.io.Serializable;

public class ScoreMsgBean implements Serializable
{
	/**
	 * This and the other long fields stay 0 when the JSON lacks their key.
	 */
	private long gmtModified;

	private long gmtCreate;

	private long uid;
	private long scoreSenderId;
	private long postId;
	/**
	 * String fields stay null when the JSON lacks or nulls their key, so callers must check before
	 * use.
	 */
	private String scoreSenderName;
	private String scoreSenderAvatar;
	private String coverUrl;

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public long getGmtCreate()
	{
		return gmtCreate;
	}

	public long getGmtModified()
	{
		return gmtModified;
	}

	public long getPostId()
	{
		return postId;
	}

	public String getScoreSenderAvatar()
	{
		return scoreSenderAvatar;
	}

	public long getScoreSenderId()
	{
		return scoreSenderId;
	}

	public String getScoreSenderName()
	{
		return scoreSenderName;
	}

	public long getUid()
	{
		return uid;
	}

	public void setCoverUrl(String coverUrl)
	{
		this.coverUrl = coverUrl;
	}

	public void setGmtCreate(long gmtCreate)
	{
		this.gmtCreate = gmtCreate;
	}

	public void setGmtModified(long gmtModified)
	{
		this.gmtModified = gmtModified;
	}

	public void setPostId(long postId)
	{
		this.postId = postId;
	}

	public void setScoreSenderAvatar(String scoreSenderAvatar)
	{
		this.scoreSenderAvatar = scoreSenderAvatar;
	}

	public void setScoreSenderId(long scoreSenderId)
	{
		this.scoreSenderId = scoreSenderId;
	}

	public void setScoreSenderName(String scoreSenderName)
	{
		this.scoreSenderName = scoreSenderName;
	}

	public void setUid(long uid)
	{
		this.uid = uid;
	}

}
