/*
 * Stores the binding details for a channel connection: listener, account string, app id and the
 * set of collection types marked hot. Callers query the hot set with isHot.
 */
package com.alibaba.mobileim.channel.service;

import java.util.ArrayList;
import java.util.List;

public class WxBinder {
	/**
	 * A list, not a set, so duplicates are possible.
	 */
	private List<Integer> mHotOfMsgCollectionType = new ArrayList<Integer>(5);
	private IChannelListener mChannelListener;
	private String   mLaccount;
	private int mAppId;

	public void setChannelListener(IChannelListener listener) {
		mChannelListener = listener;
	}

	public int getAppId() {
		return mAppId;
	}

	/**
	 * 是否是热点属性集合
	 * 
	 * @param collectionType
	 */
	public boolean isHot(int collectionType) {
		return mHotOfMsgCollectionType.contains(collectionType);
	}

	/**
	 * 设置属性集合是否为热点
	 * 
	 * @param collectionType
	 * @param isHot
	 */
	public void setHot(int collectionType, boolean isHot) {
		if (isHot){
			// Adds without checking for duplicates. After setHot(x, true) twice, one setHot(x,
			// false) leaves x hot.
			mHotOfMsgCollectionType.add(Integer.valueOf(collectionType));
		}
		else{
			// Boxing to Integer selects remove(Object), which removes one matching value. A plain
			// int would remove by index.
			mHotOfMsgCollectionType.remove(Integer.valueOf(collectionType));
		}
	}

	public IChannelListener getChannelListener() {
		return mChannelListener;
	}

	public String getLaccount() {
		return mLaccount;
	}

	public void setLaccount(String laccount) {
		mLaccount = laccount;
	}

	
}
