/*
 * Contact record used for listing, selecting and searching. It holds ids, avatar, display name,
 * profile nick and tribe nick. It also holds search data that the generate* methods get from
 * YWSearchUtil, built from the show name, profile nick and short user id: full spellings, short
 * spellings, the first character and flags for whether that character is English or Chinese.
 * compareTo reads only firstChar and isFirstCharEnglish, which stay "" and false until
 * generateSpell or generateFirstChar runs, so one of them must run before sorting.
 * generatePureSpell fills only the spelling arrays.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.utils.YWSearchUtil;

import java.text.Collator;

public  class ComparableContact implements IYWContact, ISearchable<String>,
Comparable<ComparableContact> {

	/**
	 * Left out of Java serialization; null until generateSpell or generatePureSpell runs.
	 */
	protected transient String[] shortNames;
	private String[] nameSpells;

	/** 当前联系人的首字符是否是汉字/拼音 */
	private boolean isFirstCharChinese;
	/** 当前联系人的首字符是否是英文 */
	private boolean isFirstCharEnglish;

	private String firstChar = "";
	private static final Collator collator = Collator.getInstance();
	/**
	 * Separator given to YWSearchUtil when it joins spellings; WxPhoneContact splits stored
	 * spellings on the same character.
	 */
	public static final String SPELL_SPLIT = "\r";
	public static final String TAG = ComparableContact.class.getSimpleName();

	private String userid = "";
	private String appKey = "";
	private String avatarPath = "";
	private String showName = "";
	private String dnick = "";
	/**
	 * 带阿里系前缀的完整id
	 */
	private String longUserId;
	// 用于选择
	private boolean isChecked;
	/**
	 * 简短账号
	 * */
	private String shortUserID;
	private String tribeNick;

	/**
	 * @param prefix
	 *            阿里系前缀
	 */
	public ComparableContact(String showName, String profile_nick, String id,
			String avatatUrl, String appKey, String prefix) {
		this.showName = showName;
		// The tribe nick starts as the show name, but setShowName does not update it afterwards.
		tribeNick = showName;
		dnick = profile_nick;
		userid = id;
		avatarPath = avatatUrl;
		this.appKey = appKey;
		// Example: prefix "p" and id "u1" give "pu1"; a null prefix makes the StringBuilder
		// constructor throw.
		this.longUserId = new StringBuilder(prefix).append(id).toString();

	}

	public String getLongUserId() {
		return longUserId;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setLonguserid(String longuserid) {
		this.longUserId = longuserid;
	}

	/**
	 * 进行先后比较， <br>
	 * 按名称首字符进行比较
	 * 
	 * @param another
	 * @return -1:小于\0:等于\1:大于
	 */
	public int compareTo(ComparableContact another) {
		if (another == null)
			return -1;

		boolean f1 = this.isFirstCharEnglish();
		boolean f2 = another.isFirstCharEnglish();
		// 若有一个是英文，则优先参加，另一个总是大于英文
		if (f1) {
			if (!f2)
				return -1;
		} else {
			if (f2)
				return 1;
		}
		// 按照首字符进行比较
		return collator.compare(getFirstChar(), another.getFirstChar());
	}

	public String[] getShortPinyins() {

		return this.shortNames;
	}

	public String[] getPinyins() {

		return nameSpells;
	}

	public boolean isFirstCharChinese() {
		return isFirstCharChinese;
	}

	public String getIcon() {
		return avatarPath;
	}

	public String getId() {
		return this.userid;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public boolean isFirstCharEnglish() {
		return isFirstCharEnglish;
	}

	public String getUserId() {
		return this.userid;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public String getShowName() {
		return showName;
	}
	
	/**
	 * 生成拼音、简拼及首字符信息
	 */
	public void generateSpell() {
		// The false flag and SPELL_SPLIT are passed as-is; the result sets all five search fields
		// at once.
		YWSearchUtil.YWSearchMaterial material = YWSearchUtil
				.generateSpellAndFirstChar(YWSearchUtil
						.generateSearchString(this.getShowName(), dnick,
								this.getShortUserId()), ComparableContact.SPELL_SPLIT, false);
		this.nameSpells = material.nameSpells;
		this.shortNames = material.shortNames;
		this.isFirstCharEnglish = material.isFirstCharEnglish;
		this.firstChar = material.firstChar;
		this.isFirstCharChinese = material.isFirstCharChinese;
	}
	
	public void generateFirstChar(){
		YWSearchUtil.YWSearchMaterial material = YWSearchUtil
				.generateFirstChar(YWSearchUtil
						.generateSearchString(this.getShowName(), dnick,
								this.getShortUserId()));
		this.isFirstCharEnglish = material.isFirstCharEnglish;
		this.firstChar = material.firstChar;
		this.isFirstCharChinese = material.isFirstCharChinese;
	}
	
	/**
	 * Leaves firstChar and both flags as they were, so the sort order is not refreshed.
	 */
	public void generatePureSpell(){
		YWSearchUtil.YWSearchMaterial material = YWSearchUtil
				.generatePureSpell(YWSearchUtil
						.generateSearchString(this.getShowName(), dnick,
								this.getShortUserId()),ComparableContact.SPELL_SPLIT, false);
		this.nameSpells = material.nameSpells;
		this.shortNames = material.shortNames;
	}

	private String getShortUserId() {
		// Computed from the user id on first use and cached; it is computed again while the cached
		// value is empty.
		if (TextUtils.isEmpty(shortUserID)) {
			shortUserID = AccountUtils.getShortSnick(getUserId());
		}
		return shortUserID;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean checked) {
		this.isChecked = checked;
	}

	public String getTribeNick() {
		return tribeNick;
	}

	public void setTribeNick(String tribeNick) {
		this.tribeNick = tribeNick;
	}

}
