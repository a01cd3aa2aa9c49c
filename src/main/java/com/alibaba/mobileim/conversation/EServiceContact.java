/*
 * Describes a customer-service contact: a lowercased user id, an optional group id and app key, a
 * bypass flag and a parameter map sent along with it. Each constructor puts the user id, as passed
 * and before lowercasing, into the map's "toId" entry unless the id is empty.
 */
package com.alibaba.mobileim.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.lib.presenter.contact.IContactManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * eservice 联系人
 */
public class EServiceContact implements Serializable{

	private static final long serialVersionUID = 1L;
	public String userId;
	public int groupId;
	/**
	 * 开关设置eservice消息是否需要转换到主帐号发送,true需要转换，false不需要转换。
	 */ 
	@Deprecated
	public boolean changeToMainAccount = true;
	
	/**
	 * 是否需要bypass，默认true。
	 */
	private boolean needByPass = true;
	
	private String appkey;
	
	/**
	 * Starts empty; getEserviceParam hands out this same map, so a caller's edits change the
	 * contact.
	 */
	private Map<String,String> eserviceParam = new HashMap<String,String>();
	
	/**
	 * A null userid throws NullPointerException at toLowerCase; e.g. "Shop01" stores userId
	 * "shop01" but toId "Shop01".
	 */
	public EServiceContact(String userid){
		this.userId = userid.toLowerCase();
		addToId(userid);
	}
	
	public EServiceContact(String userid,int groupId) {
		this.userId = userid.toLowerCase();
		this.groupId = groupId;
		addToId(userid);
	}
	
	public EServiceContact(String userid,String appkey){
		this.userId = userid.toLowerCase();
		this.appkey = appkey;
		addToId(userid);
	}
	
	
	/**
	 * Entries from the given map overwrite existing ones, "toId" included, and a null argument
	 * makes putAll throw. toId is then taken from the lowercased userId only if it is still
	 * absent.
	 */
	public void setEserviceParam(Map<String,String> eserviceParam) {
		this.eserviceParam.putAll(eserviceParam);
		// 参数中没有toId时补上当前userId
		addToId(userId);
	}

	public Map<String,String> getEserviceParam() {
		return eserviceParam;
	}
	
	/**
	 * 获取是否应该bypass，导购帐号不bypass
	 * @param contactsManager
	 * @return
	 */
	public boolean isNeedByPass(IContactManager contactsManager) {
		// A shopping-guide account returns false whatever setNeedByPass stored; any other account
		// gets the stored flag, which defaults to true.
		boolean isIntelligence = contactsManager.isShoppingGuide(userId);
		if(isIntelligence) {
			return false;
		} else {
			return needByPass;
		}
	}

	/**
	 * 设置是否要bypass
	 * @param needByPass
	 */
	public void setNeedByPass(boolean needByPass) {
		this.needByPass = needByPass;
	}


	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public int getGroupId() {
		return this.groupId;
	}
	
	public String getAppkey(){
		return this.appkey;
	}
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("userid:").append(userId).append(" appkey:").append(appkey).append(" groupId:")
		.append(groupId).append(" needByPass:").append(needByPass).append(" changeToMainAccount:")
		.append(changeToMainAccount);
		return builder.toString();
	}
	
	/**
	 * Adds toId only when the map has none and userid is non-empty, so an existing toId is never
	 * replaced here.
	 */
	private void addToId(String userid){
		if(!eserviceParam.containsKey("toId")
				&& !TextUtils.isEmpty(userid)) {
			eserviceParam.put("toId", userid);
		}
	}
}
