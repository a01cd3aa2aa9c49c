/*
 * Adapts an entry from the phone address book to IContact. getContentValues writes the fields to
 * table columns, and setPhoneUserinfo reads the same column names back from a Cursor. Spellings
 * are stored as single strings joined with "\r" and split into arrays on load. generatePhoneSpell
 * computes the spellings and the first character from contactName. Several IContact getters return
 * fixed null or 0 values.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utils.YWSearchUtil;

/**
 * 封装sdk通讯录名片接口
 *
 */
public class WxPhoneContact implements IContact{
    //这里的userid对应通讯录中的contactId
    private String userId;
    
    private String contactName;
    
    private String md5Phone;
    
    private String shortPhoneName;

    private String phoneNameSpell;

    private String avatar;

    private String phoneNum;

    private int type;
    
    private String firstChar = "";
    
    private String[] phoneNameSpells;
    
    private String[] shortPhoneNames;
    
    private boolean isFirstCharEnglish ;// 首字符是否是英文
    
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
    	// A null userId is stored as an empty string; the other fields are put as they are, null
    	// included.
    	cv.put("contactId", this.userId == null ? "" : this.userId);
		cv.put("phoneContactsName", this.contactName);
		cv.put("phoneContactsMd5", this.md5Phone);
		cv.put("phoneContactsShortName", this.shortPhoneName);
		cv.put("phoneContactsFullName", this.phoneNameSpell);
		cv.put("phoneContactsAvatar", this.avatar);
		cv.put("phoneContactsType", this.type);
		cv.put("phoneContactsNumber", this.phoneNum);
		return cv;
	}

	public void setPhoneUserinfo(Cursor cursor) {
        // A null cursor leaves every field unchanged.
        if (cursor != null) {
        	userId =  cursor.getString(cursor
                    .getColumnIndex("contactId"));
        	contactName = cursor.getString(cursor
                    .getColumnIndex("phoneContactsName"));
        	md5Phone = cursor.getString(cursor
                    .getColumnIndex("phoneContactsMd5"));
        	shortPhoneName = cursor.getString(cursor
                    .getColumnIndex("phoneContactsShortName"));
        	if(this.shortPhoneName != null){
        		// Example: "zs\rab" splits to ["zs", "ab"], which gives first character "z" and
        		// English true.
        		this.shortPhoneNames = shortPhoneName.split("\r");
        		// When the first short spelling is empty, firstChar and isFirstCharEnglish keep
        		// their previous values.
        		if(this.shortPhoneNames.length>0 && !TextUtils.isEmpty(this.shortPhoneNames[0])){
        			char first = this.shortPhoneNames[0].charAt(0);
					this.firstChar = String.valueOf(first);
        			this.isFirstCharEnglish = IMUtil.isEnglishOnly(first);
        		}
        	}
        	phoneNameSpell  = cursor.getString(cursor
                        .getColumnIndex("phoneContactsFullName"));
        	// A null full spelling leaves phoneNameSpells as it was.
        	if(this.phoneNameSpell != null){
        		this.phoneNameSpells = this.phoneNameSpell.split("\r");
        	}
        	avatar = cursor.getString(cursor
                    .getColumnIndex("phoneContactsAvatar"));
        	type = cursor.getInt(cursor
                    .getColumnIndex("phoneContactsType"));
        	phoneNum = cursor.getString(cursor
                    .getColumnIndex("phoneContactsNumber"));
        }
    }
	
	public void generatePhoneSpell(){
		 // Uses the same "\r" separator that setPhoneUserinfo splits on, so spellings round-trip
		 // through the table.
		 YWSearchUtil.YWSearchMaterial material  = YWSearchUtil.generateSpellAndFirstChar(this.contactName,"\r");
		 this.phoneNameSpells = material.nameSpells;
		 this.phoneNameSpell = material.nameSpell;
		 this.shortPhoneNames = material.shortNames;
		 this.shortPhoneName = material.shortname;
    	 this.isFirstCharEnglish = material.isFirstCharEnglish;
    	 this.firstChar = material.firstChar;
    	 this.phoneNameSpells = material.nameSpells;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public String getLid() {
		return userId;
	}

	public String getShowName() {
		return contactName;
	}

	public void setContactName(String contactName){
		this.contactName = contactName;
	}
	
	public String getSignatures() {
		return null;
	}

	/**
	 * Always null; the address-book contact id is exposed through getLid instead.
	 */
	public String getUserId() {
		return null;
	}

	public String getAppKey() {
		return null;
	}

	public String getAvatarPath() {
		return this.avatar;
	}
	
	public void setAvatarPath(String avatarPath){
		this.avatar = avatarPath;
	}

	public int getGender() {
		return 0;
	}

	public int getType() {
		return type;
	}
	public void setType(int type){
		this.type = type;
	}

	public String[] getShortPinyins() {
		return shortPhoneNames;
	}

	public String[] getPinyins() {
		return phoneNameSpells;
	}

	public String getMd5Phone() {
		return md5Phone;
	}

	public int getMsgRecFlag() {
		return 0;
	}

	public long getGroupId() {
		return 0;
	}

	public void setMd5Phone(String md5Phone) {
		this.md5Phone = md5Phone;
	}

	public void setPhoneNum(String phoneNumber) {
		this.phoneNum = phoneNumber;
		
	}
	
	public String getPhoneNum() {
		return this.phoneNum;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		
	}

	public String getFirstChar() {
		return firstChar;
	}

	public boolean isFirstCharEnglish() {
		return isFirstCharEnglish;
	}

}
