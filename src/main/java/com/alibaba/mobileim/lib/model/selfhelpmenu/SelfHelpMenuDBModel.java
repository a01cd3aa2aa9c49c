/*
 * Maps one saved self-help menu row to and from Android database types: the Cursor constructor
 * reads the shopConversationId, selfMenuJson, lastUpdateTime and chatBgJson columns, and
 * getContentValues writes the same four columns back, so both places must keep the same column
 * names.
 */
package com.alibaba.mobileim.lib.model.selfhelpmenu;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.lib.model.datamodel.IDBModel;

public class SelfHelpMenuDBModel implements IDBModel {

	/**
	 * Stored under the shopConversationId column.
	 */
	private String shopId;
	private String menuJson;
	private long lastUpdateTime;
	private String chatBgJson;

	/**
	 * The cursor must already be positioned on a row that holds all four columns.
	 */
	public SelfHelpMenuDBModel(Cursor cursor) {
		this.shopId = cursor.getString(cursor.getColumnIndex("shopConversationId"));
		this.menuJson = cursor.getString(cursor.getColumnIndex("selfMenuJson"));
		this.lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
		this.chatBgJson = cursor.getString(cursor.getColumnIndex("chatBgJson"));
	}

	public SelfHelpMenuDBModel() {
		super();
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("shopConversationId", shopId);
		values.put("selfMenuJson", menuJson);
		values.put("lastUpdateTime", lastUpdateTime);
		values.put("chatBgJson", chatBgJson);
		return values;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getMenuJson() {
		return menuJson;
	}

	public void setMenuJson(String menuJson) {
		this.menuJson = menuJson;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getChatBgJson(){
		return chatBgJson;
	}

	public void setChatBgJson(String chatBgJson){
		this.chatBgJson = chatBgJson;
	}
}
