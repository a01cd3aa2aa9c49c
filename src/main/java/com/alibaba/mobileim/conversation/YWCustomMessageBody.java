/*
 * Custom message body that adds a degrade strategy, a tips object and a transparent flag, and
 * reads a numeric "customType" out of its JSON content. The type is parsed lazily and cached in
 * mCustomType, and the classification checks compare it with fixed codes.
 */
package com.alibaba.mobileim.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.conversation.custommsg.YWDegradeStrategy;

import org.json.JSONException;
import org.json.JSONObject;

public class YWCustomMessageBody extends YWMessageBody {

	private static final long serialVersionUID = 1L;
	
	private YWDegradeStrategy mDegradeStrategy;
	private Object mTips;
	private int mTransparentFlag = 0;
	/**
	 * 0 marks "not yet parsed". Once the value is non-zero it is never read again, so later
	 * changes to the content do not update it.
	 */
	private int mCustomType = 0;
	
	public void setTransparentFlag(int flag) {
		mTransparentFlag = flag;
	}
	
	public int getTransparentFlag() {
		return mTransparentFlag;
	}

	public Object getTips() {
		return mTips;
	}

	public void setTips(Object tips) {
		this.mTips = tips;
	}
	
	/*
	 * 获取content内部的CustomType
	 */
	private int unpackInternalContent(){
		// Empty content or invalid JSON returns 0 and leaves mCustomType as it was. optInt also
		// gives 0 when the key is missing or not numeric, e.g. {"customType":"x"}.
		String content = this.getContent();
		if (!TextUtils.isEmpty(content)) {
			JSONObject dataObj;
			try {
				dataObj = new JSONObject(content);
				if (dataObj != null) {
					mCustomType = dataObj.optInt("customType");
					return mCustomType;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/*
	 * 获取内部的CustomType
	 */
	public int getCustomType(){
		// Content without a customType is parsed again on every call, since 0 stays the not-parsed
		// marker.
		if (mCustomType == 0)
			mCustomType = unpackInternalContent();
		return mCustomType;
	}
	
	/**
	 * 消息降级策略{@link YWDegradeStrategy}
	 * @param degradeStrategy
	 */
	public void setDegradeStrategy(YWDegradeStrategy degradeStrategy){
		this.mDegradeStrategy = degradeStrategy;
	}

	/**
	 * 获取消息降级策略{@link YWDegradeStrategy}
	 * @return
	 */
	public YWDegradeStrategy getDegradeStrategy(){
		return this.mDegradeStrategy;
	}
	
    public boolean isInternalHongbaoMsg(){
        // Relies on unpackInternalContent writing mCustomType, so its return value is not needed
        // here.
        if (mCustomType == 0)
        	unpackInternalContent();
    	return mCustomType == 30001;
    }

    public boolean isInternalVoiceChatMsg(){
        if (mCustomType == 0)
        	unpackInternalContent();
    	// Both ranges are inclusive; e.g. 12005 gives true and 12006 gives false.
    	return (mCustomType >= 14000 && mCustomType <= 14005) || (mCustomType >= 12000 && mCustomType <= 12005);
    }

    @Override
    public boolean isMergedForwardMsg(){
    	// Goes through getCustomType, so it parses lazily as well.
    	return getCustomType() == 40001;
    }
}
