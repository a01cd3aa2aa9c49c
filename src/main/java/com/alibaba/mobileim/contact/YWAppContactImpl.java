/*
 * Holds an app-level contact identified by user id and app key. It is built through the nested
 * builder, and a show name and nickname prefix are set later through setters. Equality and hash
 * code use only the user id and app key, so two contacts with different show names still count as
 * equal.
 */
package com.alibaba.mobileim.contact;

public class YWAppContactImpl implements IYWContact {
	private String mUserId;
	private String mAppKey;

	private String mShowName;
	private String mPrefix;

    /**
     * Copies only the id and the key; the show name and prefix start as null.
     */
    public YWAppContactImpl(YWAppContactImplBuilder builder){
        this.mAppKey = builder.mAppKey;
        this.mUserId = builder.mUserId;
    }
	/**
	 * Always returns null, since this contact type has no avatar.
	 */
	public String getAvatarPath() {
		return null;
	}
	/**
	 * 返回显示名
	 */
	public String getShowName() {
		return mShowName;
	}
	/**
	 * 获取昵称前缀
	 * @return
	 */
	public String getPrefix() {
		return mPrefix;
	}
	/**
	 * 设置昵称前缀
	 * @param prefix 前缀字符串
	 */
	public void setPrefix(String prefix) {
		mPrefix = prefix;
	}
	/**
	 * 获取Id
	 */
	public String getUserId() {
		return mUserId;
	}
	/**
	 * 设置Id
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}
	
	/**
	 * 设置显示名
	 * @param showName
	 */
	public void setShowName(String showName) {
		this.mShowName = showName;
	}
	/**
	 * Changing the app key or user id changes hashCode, so neither should change while the object
	 * sits in a HashMap or HashSet.
	 */
	public void setAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}
	public String getAppKey() {
		return mAppKey;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		YWAppContactImpl that = (YWAppContactImpl) o;

		// Null-safe comparison: two null user ids match, while a null and a non-null id do not.
		if (mUserId != null ? !mUserId.equals(that.mUserId) : that.mUserId != null) return false;
		return !(mAppKey != null ? !mAppKey.equals(that.mAppKey) : that.mAppKey != null);

	}

	@Override
	public int hashCode() {
		// Combines the two fields with multiplier 31; when both are null the result is 0, which
		// agrees with equals.
		int result = mUserId != null ? mUserId.hashCode() : 0;
		result = 31 * result + (mAppKey != null ? mAppKey.hashCode() : 0);
		return result;
	}

    public static class YWAppContactImplBuilder{
        private String mUserId;
        private String mAppKey;
        /**
         * Stores the arguments as given, with no null or empty check.
         */
        public YWAppContactImplBuilder(String userId,String appKey){
           mUserId = userId;
          mAppKey = appKey;
        }
        public String getmUserId() {
            return mUserId;
        }
        public String getmAppKey() {
            return mAppKey;
        }
    }
}
