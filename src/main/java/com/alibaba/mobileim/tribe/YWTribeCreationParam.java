/*
 * Gathers the inputs for creating a tribe: the initial member list, the name, the type, a head
 * image URL and a string-keyed property map. The outer id, notice, check mode and cloud
 * recent-message flag accessors have no fields of their own. They read and write entries of that
 * map, so they share state with getTribeProperties, which returns the live map itself. The tribe
 * type starts as CHATTING_GROUP and the member list starts as an empty ArrayList.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建群的数据对象
 */
public class YWTribeCreationParam {
    public String getQnOuterId() {
    	return this.mTribeProperties.get("QN_OUTER_ID");
    }

    public void setQnOuterId(String qnoreid) {
     this.mTribeProperties.put("QN_OUTER_ID", qnoreid);
    }

	/**
	 * Stores the flag as the string "1" or "0". getCloudRecentMsgsFlag treats any other value as
	 * false, and that includes a missing key.
	 */
	public void setCloudRecentMsgsFlag(boolean flag) {
		if(flag)
			this.mTribeProperties.put("__tribe_allow_before_join_chat_record_", "1");
		else
			this.mTribeProperties.put("__tribe_allow_before_join_chat_record_", "0");
	}
	
	public boolean getCloudRecentMsgsFlag() {
		return "1".equals(mTribeProperties.get("__tribe_allow_before_join_chat_record_"));
	}

    /**
     * 创建群的初始成员
     */
    private List<String> users = new ArrayList<String>();

    /**
     * 群名
     */
    private String tribeName;

    public String getTribeName() {
        return tribeName;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }


    public String getNotice() {
    	return mTribeProperties.get("bulletin");
    }

    public void setNotice(String notice) {
    	this.mTribeProperties.put("bulletin", notice);
    }

    public YWTribeType getTribeType() {
        return tribeType;
    }

    public void setTribeType(YWTribeType tribeType) {
        this.tribeType = tribeType;
    }

    public int getCheckmode() {
    	// If setCheckmode was never called, the map yields null here and Integer.parseInt throws
    	// NumberFormatException.
    	return Integer.parseInt(this.mTribeProperties.get("checkmode"));
    }

    public void setCheckmode(int checkmode) {
    	this.mTribeProperties.put("checkmode", String.valueOf(checkmode));
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public List<String> getUsers() {
        return users;
    }

    /**
     * Replaces the list reference outright. getUsers returns this same list, so members added
     * through it are part of the parameter.
     */
    public void setUsers(List<String> users) {
        this.users = users;
    }

    /**
     * 群类型，默认为讨论组
     */
    YWTribeType tribeType = YWTribeType.CHATTING_GROUP;

    /**
     * 群头像URL
     */
    private String headImageUrl;

    public Map<String, String> getTribeProperties() {
        return mTribeProperties;
    }

    /**
     * Backing map for every property-based accessor above and for getTribeProperties. Writes
     * through either path are seen by the other.
     */
    private Map<String, String> mTribeProperties = new HashMap<String, String>();
}
