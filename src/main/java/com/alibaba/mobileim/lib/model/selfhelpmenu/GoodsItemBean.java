/*
 * Holds one goods entry (id, title, link, two image links, recommendation text, original and
 * current price as strings, and a collected flag) as a serializable value object. Equality and
 * hashing use only the id, main image link, current price and recommendation text, so entries that
 * differ only in title, link, icon, original price or collected flag count as equal.
 */
package com.alibaba.mobileim.lib.model.selfhelpmenu;

import android.text.TextUtils;

import java.io.Serializable;

public class GoodsItemBean implements Serializable {
	
	String goodsItemTitle;
	String goodsItemUrl;
	String mainImageUrl;
	String iconImageUrl;
	String recommendInfo;
	String originPrice;
	String nowPrice;
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	long goodsItemId;
	
	/**
	 * Neither constructor sets it, and equals and hashCode ignore it, so toggling it never changes
	 * a bean's place in a hashed collection.
	 */
	boolean isCollected;
	
	public GoodsItemBean() {
		super();
	}
	
	/**
	 * Leaves isCollected false; call setCollected to change it.
	 */
	public GoodsItemBean(long goodsItemId,String goodsItemTitle,String goodsItemUrl,String mainImageUrl,String iconImageUrl,String recommendInfo,String originPrice,String nowPrice) {
		super();
		this.goodsItemId=goodsItemId;
		this.goodsItemTitle = goodsItemTitle;
		this.goodsItemUrl = goodsItemUrl;				
		this.mainImageUrl=mainImageUrl;
		this.iconImageUrl=iconImageUrl;
		this.recommendInfo=recommendInfo;
		this.originPrice=originPrice;
		this.nowPrice=nowPrice;		
	}

	public String getMainImageUrl() {
		return mainImageUrl;
	}

	public void setMainImageUrl(String mainImageUrl) {
		this.mainImageUrl = mainImageUrl;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getRecommendInfo() {
		return recommendInfo;
	}

	public void setRecommendInfo(String recommendInfo) {
		this.recommendInfo = recommendInfo;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public String getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	public long getGoodsItemId() {
		return goodsItemId;
	}

	public void setGoodsItemId(long goodsItemId) {
		this.goodsItemId = goodsItemId;
	}

	public String getGoodsItemTitle() {
		return goodsItemTitle;
	}

	public void setGoodsItemTitle(String goodsItemTitle) {
		this.goodsItemTitle = goodsItemTitle;
	}

	public String getGoodsItemUrl() {
		return goodsItemUrl;
	}

	public void setGoodsItemUrl(String goodsItemUrl) {
		this.goodsItemUrl = goodsItemUrl;
	}
	
	/**
	 * Judges emptiness by the link alone: a bean with a title and prices but a null or "" link
	 * reports empty.
	 */
	public boolean isEmpty(){
		return TextUtils.isEmpty(goodsItemUrl);
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves, as Long.hashCode
		// does.
		result = prime * result + (int) (goodsItemId ^ (goodsItemId >>> 32));
		result = prime * result
				+ ((mainImageUrl == null) ? 0 : mainImageUrl.hashCode());
		result = prime * result
				+ ((nowPrice == null) ? 0 : nowPrice.hashCode());
		result = prime * result
				+ ((recommendInfo == null) ? 0 : recommendInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof already rejects null, so any argument that is not a GoodsItemBean returns
		// false before the cast.
		if (obj == null || !(obj instanceof GoodsItemBean))
			return false;
		if (obj == this)
			return true;
		GoodsItemBean bean = (GoodsItemBean) obj;
		// TextUtils.equals treats two nulls as equal, matching hashCode's use of 0 for null
		// fields, so equal beans hash alike.
		if (bean.goodsItemId == this.goodsItemId && 
				TextUtils.equals(bean.mainImageUrl, this.mainImageUrl) && 
				TextUtils.equals(bean.nowPrice, this.nowPrice) && 
				TextUtils.equals(bean.recommendInfo, this.recommendInfo)) {
			return true;
		}
		return false;
	}
	
}
