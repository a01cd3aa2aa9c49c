/*
 * Holds one chat contact's profile and converts it between several forms: merges from a server
 * profile (IProfileContact) or another Contact, database rows via ContentValues and Cursor, an
 * Android Parcel, and JSON text for extension items and extra user info. A display name is derived
 * from the remark, nickname, profile, shop and local names, with branches keyed on
 * IMChannel.getAppId(). generateSpell turns that name into pinyin arrays and first-character flags
 * for search and sorting. These spells are cached in fields, so they stay stale until
 * generateSpell runs again; both merge methods call it, but the cursor loader does not.
 */
package com.alibaba.mobileim.lib.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.contact.ContactExt;
import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IShoppingGuide;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.utils.YWSearchUtil;
import com.alibaba.openim.core.R;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends AbstractContact implements Parcelable, IYWDBContact, ISearchable<String>,IShoppingGuide, Cloneable, IContact {
	private static final String TAG = Contact.class.getSimpleName();
	/**
	 * Value of specialIdentity that isStoreGuideNow tests for; the field's own docs tie it to
	 * store guides.
	 */
	public static final int SPECIAL_IDNENTITY_SP = 1;

	protected long groupId;
	private String userId;
	private String dnick;
	protected String md5Phone;
	private String iconUrl;
	private String selfDesc;

	private String remarkName;
	private String shopName;
	private int type;
	private String userProfileName;

	private String shopUrl;

	private long buyerRank;
	private String buyerImage;
	private long sellerRank;
	private String sellerRankImage;

	private String deliveryScore;
	/**
	 * Starts at -1 and keeps that value only until something supplies a level; both setUserinfo
	 * merges overwrite it unconditionally, and the extra-info JSON does so when it has a
	 * "vipLevel" key.
	 */
	private int vipLevel = -1;

	private String createDate;
	private int tbVipLevel; 

	@Override
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	protected int mGender = -1; // -1:未知;0:男;1:女;
	/**
	 * None of the transient fields here is written by getContentValues or writeToParcel, so they
	 * exist only in memory and must be rebuilt after a load.
	 */
	private transient int idTag;
	protected transient String tribeNick;
	/* 群内备注 */
	protected transient String tribeNickSpell;
	/* 群内备注简拼 */
	protected transient String shortTribeNickSpell;
	protected String region;

	/**
	 * Filled by generateSpell or generatePureSpell and returned by getPinyins; stays null until
	 * one of them runs.
	 */
	protected transient String[] nameSpells;

	protected transient String[] shortNames;

	/**
	 * Set by generateSpell from the spell result; isFirstCharChinese is also set directly by the
	 * cursor loader.
	 */
	private boolean isFirstCharEnglish;
	private String firstChar;
	private boolean isFirstCharChinese;

	/**
	 * Each merge stamps this with the current wall-clock time; it is persisted as the
	 * lastUpdateProfile column.
	 */
	private long mLastUpdateProfile;

	private transient int online;


	/**
	 * -1 is the unset value. The Contact merge keeps the old value when its source holds -1, while
	 * the profile merge keeps it when its source gives 0.
	 */
	protected byte isAliEmployee = -1;

	/**
	 * 别称
	 */
	private String contactName;

	private String appKey;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Both merges set 1 when the merged avatar URL is non-empty and 2 when it is empty.
	 * isNeedRequestServer looks for 0, the default, and isProfileExists is true only for 1.
	 */
	private int hadHead;
	private List<IContactExt> contactExt;

	/**
	 * 消息接收标记
	 **/
	private int msgRecFlag = 2;

	private int userIdentity;

	/**
	 * Resolved from application string resources when the class first loads, so
	 * SysUtil.getApplication() must already return the application by then.
	 */
	public static final String WX_TEAM_LOGIN_ID = SysUtil.getApplication().getString(R.string.public_wangxin_team_account);
	public static final String CNHHUPAN_WEITAO_ACCOUNT = SysUtil.getApplication().getString(R.string.hupan_wangxin_team_account);

	/**
	 * Raw text of the ext column as read from the database. getContentValues writes it back when
	 * contactExt serializes to nothing, so ext text that could not be parsed into items is not
	 * dropped on save.
	 */
	private String rawExtraValue;

	public String getRawExtraValue() {
		return rawExtraValue;
	}

	public void setRawExtraValue(String rawExtraValue) {
		this.rawExtraValue = rawExtraValue;
	}

	/**
	 * Merges a server profile into this contact. Avatar, signature, region and shop name are
	 * replaced only by non-null values, and gender only by values in -1..1. The later fields are
	 * copied as-is.
	 */
	public void setUserinfo(IProfileContact contact) {
		mLastUpdateProfile = System.currentTimeMillis();
		if (contact.getSelfDesc() != null) {
			selfDesc = contact.getSelfDesc();
		}

		if (contact.getAvatarUrl() != null) {
			iconUrl = contact.getAvatarUrl();
		}

		// Decided from the merged iconUrl, so an old non-empty URL kept because the source had
		// none still yields 1.
		if (TextUtils.isEmpty(iconUrl)) {
			hadHead = 2;
		}else {
			hadHead = 1;
		}
		// Profile name fallback chain: the source's name, else the current userProfileName, and
		// setNameFromProfile falls back to dnick when that is empty. Example: source null, current
		// "", dnick "amy" gives "amy".
		String pcwwProfileName = userProfileName;
		if (contact.getProfileName() != null) {
			pcwwProfileName = contact.getProfileName();
		}
		
		setNameFromProfile(pcwwProfileName);

		if (contact.getGender() >= -1 && contact.getGender() <= 1) {
			mGender = contact.getGender();
		}
		if (contact.getRegion() != null) {
			region = contact.getRegion();
		}
		if (contact.getShopName() != null) {
			shopName = contact.getShopName();
		}
		// Only positive identities overwrite, so a source reporting 0 keeps the stored identity.
		if (contact.getUserIdentity() > 0)
			userIdentity = contact.getUserIdentity();

		isAliEmployee = contact.getIsAliEmployee() != 0 ? contact.getIsAliEmployee() : isAliEmployee;
		contactExt = contact.getContactExt();

		// Runs after every field that getShowName reads has been merged, because the spells are
		// built from the show name.
		generateSpell();
		// From here on, values are copied without null checks, so a null or zero from the source
		// replaces what was stored.
		shopUrl = contact.getShopUrl();
		buyerRank = contact.getBuyerRank();
		buyerImage = contact.getBuyerImg();
		sellerRank = contact.getSellerRank();
		sellerRankImage = contact.getSellerRankImage();
		deliveryScore = contact.getDeliveryScore();
		vipLevel = contact.getVipLevel();
		createDate = contact.getCreateTime();
	}

	/**
	 * Merges another Contact into this one with the same null-guarded rules as the profile merge.
	 * It also copies the clerk and tbVipLevel.
	 */
	public void setUserinfo(Contact contact) {
		mLastUpdateProfile = System.currentTimeMillis();
		// The test uses getUserId, which returns a shortened id or null depending on the app id
		// and the id's length. The value copied is the full id from getLid.
		if (contact.getUserId() != null) {
			userId = contact.getLid();
		}
		if (contact.getDnick() != null) {
			dnick = contact.getDnick();
		}
		if (contact.getSignatures() != null) {
			selfDesc = contact.getSignatures();
		}
		if (contact.getIcon() != null) {
			iconUrl = contact.getIcon();
		}

		if (TextUtils.isEmpty(iconUrl)) {
			hadHead = 2;
		}else {
			hadHead = 1;
		}

		String pcwwProfileName = userProfileName;
		if (contact.getUserProfileName() != null) {
			pcwwProfileName = contact.getUserProfileName();
		}
		setNameFromProfile(pcwwProfileName);

		if (contact.getGender() >= -1 && contact.getGender() <= 1) {
			mGender = contact.getGender();
		}
		if (contact.getRegion() != null) {
			region = contact.getRegion();
		}
		if (contact.getShopName() != null) {
			shopName = contact.getShopName();
		}

		if (contact.getUserIdentity() > 0)
			userIdentity = contact.getUserIdentity();

		// Here -1 means "keep the current value", unlike the profile merge, which treats 0 that
		// way.
		isAliEmployee = contact.getIsAliEmployee() != -1 ? contact.getIsAliEmployee() : isAliEmployee;
		contactExt = contact.getContactExt();

		generateSpell();
		vipLevel = contact.getVipLevel();
		shopUrl = contact.getShopUrl();
		buyerRank = contact.getBuyerRank();
		buyerImage = contact.getBuyerImg();
		sellerRank = contact.getSellerRank();
		sellerRankImage = contact.getSellerRankImage();
		deliveryScore = contact.getDeliveryScore();
		// This unconditional copy follows the null-guarded one above, so shopName ends up
		// mirroring the source, null included.
		shopName = contact.getShopName();
		createDate = contact.getCreateDate();
		mClerk = contact.getClerk();
		tbVipLevel = contact.getTbVipLevel();
	}

	/**
	 * Builds a contact row; the keys are the column names that setUserinfo(String, Cursor) reads
	 * back.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// Rewrites the userId field itself, not just the stored value, so every later getter on
		// this object sees the converted id.
		if (AccountUtils.isCnTaobaoUserId(userId)) {
			userId = AccountUtils.tbIdToHupanId(userId);
		}

		values.put("userId", userId);
		values.put("dnick", dnick);
		values.put("nickName", remarkName);
		values.put("headPath", iconUrl);
		values.put("selfDesc", selfDesc);
		values.put("hadHead", hadHead);
		values.put("md5Phone", md5Phone);
		values.put("sex", mGender);
		values.put("region", region);
		values.put("type", type);
		values.put("contactName", contactName);
		values.put("groupId", groupId);
		values.put("pcwwProfileName", userProfileName);
		values.put("lastUpdateProfile", mLastUpdateProfile);
		values.put("userIdentity", userIdentity);
		values.put("shopName", shopName);
		values.put("appkey", appKey);
		// A null or empty contactExt yields null here, which switches the ext column to
		// rawExtraValue.
		String extValue = getContactExtJsonStr();
		values.put("ext", TextUtils.isEmpty(extValue) ? rawExtraValue : extValue);
		values.put("isAliEmployee", isAliEmployee);
		values.put("receiveFlag", msgRecFlag);
		values.put("tbVipLevel", tbVipLevel);
		values.put("extraUserInfo", packExtraUserInfoJson());
		values.put("specialIdentity", specialIdentity);
		values.put("storeName", storeName);
		values.put("storeUrl", storeUrl);
		return values;
	}

	/**
	 * Loads fields from a contact row. userId is not read from the row, so it must already be set
	 * (for example by the constructor). The dnick fallback and the peer-settings cache key depend
	 * on it. longinId selects which login's settings cache receives this contact's receive flag.
	 */
	public void setUserinfo(String longinId, Cursor cursor) {
		if (cursor != null) {
			remarkName = cursor.getString(cursor.getColumnIndex("nickName"));
			// A missing dnick column gives index -1, which cursors may reject with either of these
			// exceptions. Both are logged and dnick keeps its prior value.
			try {
				dnick = cursor.getString(cursor.getColumnIndex("dnick"));
			} catch (IllegalStateException e) {
				WxLog.e(TAG, e.getMessage());
			}catch(ArrayIndexOutOfBoundsException e){
				WxLog.e(TAG, e.getMessage());
			}
			// Falls back to the short form of userId when the row has no nickname.
			if (TextUtils.isEmpty(dnick)) {
				if (!TextUtils.isEmpty(userId)) {
					dnick = AccountUtils.getShortSnick(userId);
				}
			}
			iconUrl = cursor.getString(cursor.getColumnIndex("headPath"));
			// At this point only nickName, dnick and headPath have been read from the row, so
			// getShowName works from those plus whatever other fields this object already held.
			String showName = getShowName();
			isFirstCharChinese = !TextUtils.isEmpty(showName) && showName.length()>0 && chinesePattern.matcher(String.valueOf(showName.charAt(0))).matches();

			selfDesc = cursor.getString(cursor.getColumnIndex("selfDesc"));
			hadHead = cursor.getInt(cursor.getColumnIndex("hadHead"));

			mGender = cursor.getInt(cursor.getColumnIndex("sex"));
			md5Phone = cursor.getString(cursor.getColumnIndex("md5Phone"));
			contactName = cursor.getString(cursor.getColumnIndex("contactName"));
			region = cursor.getString(cursor.getColumnIndex("region"));
			type = cursor.getInt(cursor.getColumnIndex("type"));
			groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
			userProfileName = cursor.getString(cursor.getColumnIndex("pcwwProfileName"));
			mLastUpdateProfile = cursor.getLong(cursor.getColumnIndex("lastUpdateProfile"));
			shopName = cursor.getString(cursor.getColumnIndex("shopName"));
			appKey = cursor.getString(cursor.getColumnIndex("appkey"));
			userIdentity = cursor.getInt(cursor.getColumnIndex("userIdentity"));
			// Stored as text and parsed as a byte; a null column leaves the current value, -1 on a
			// fresh object.
			String isAliEmployeeStr = cursor.getString(cursor.getColumnIndex("isAliEmployee"));
			if (isAliEmployeeStr != null) {
				isAliEmployee = Byte.parseByte(isAliEmployeeStr);
			}

			// The raw text is kept next to the parsed list so getContentValues can write it back
			// unchanged.
			rawExtraValue = cursor.getString(cursor.getColumnIndex("ext"));
			contactExt = getContactExt(rawExtraValue);

			msgRecFlag = cursor.getInt(cursor.getColumnIndex("receiveFlag"));
			// Checked by index instead of try/catch: a missing column leaves tbVipLevel untouched.
			if (cursor.getColumnIndex("tbVipLevel") >= 0) {
				tbVipLevel = cursor.getInt(cursor.getColumnIndex("tbVipLevel"));
			}

			// Reading a row also refreshes the per-login peer-settings cache with this contact's
			// receive flag, keyed by userId.
			YWIMPersonalSettings.getInstance(longinId).getPeerSettingCache().put(userId, new YWPeerSettingsModel(msgRecFlag));
			String extraUserInfoJson = null;
			try {
				extraUserInfoJson = cursor.getString(cursor.getColumnIndex("extraUserInfo"));
				unPackExtraUserInfoJson(extraUserInfoJson);
			} catch (IllegalStateException e) {
				WxLog.e(TAG, e.getMessage());
			}

			// The remaining columns may be absent from the row; failures are logged and the fields
			// keep their prior values.
			try{
				specialIdentity = cursor.getInt(cursor.getColumnIndex("specialIdentity"));
			} catch (IllegalStateException e) {
				WxLog.e(TAG, e.getMessage());
			}
			try{
				storeName = cursor.getString(cursor.getColumnIndex("storeName"));
			} catch (IllegalStateException e) {
				WxLog.e(TAG, e.getMessage());
			}catch(ArrayIndexOutOfBoundsException e){
				WxLog.e(TAG, e.getMessage());
			}
			try{
				storeUrl = cursor.getString(cursor.getColumnIndex("storeUrl"));
			} catch (IllegalStateException e) {
				WxLog.e(TAG, e.getMessage());
			}catch(ArrayIndexOutOfBoundsException e){
				WxLog.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Serializes the seller, buyer, VIP and clerk data into one JSON object for the extraUserInfo
	 * column. Ranks and vipLevel are always written; text fields are written only when non-empty.
	 * It returns null only if JSON building fails.
	 */
	private String packExtraUserInfoJson() {
		String extraUserInfoJson = null;
		try {
			JSONObject object = new JSONObject();
			if (mClerk != null) {
				object.put("clerk", mClerk.pack());
			}
			if (!TextUtils.isEmpty(shopUrl)) {
				object.put("shopUrl", shopUrl);
			}
			object.put("buyerRank", buyerRank);
			if (!TextUtils.isEmpty(buyerImage)) {
				object.put("buyerImage", buyerImage);
			}
			object.put("sellerRank", sellerRank);
			if (!TextUtils.isEmpty(sellerRankImage)) {
				object.put("sellerRankImage", sellerRankImage);
			}
			if (!TextUtils.isEmpty(deliveryScore)) {
				object.put("deliveryScore", deliveryScore);
			}
			object.put("vipLevel", vipLevel);
			if (!TextUtils.isEmpty(createDate)) {
				object.put("createDate", createDate);
			}
			extraUserInfoJson = object.toString();
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}

		return extraUserInfoJson;
	}
	
	@Override
	public String getLocalName(){
		return contactName;
	}
	
	public void setLocalName(String contactName){
		this.contactName = contactName;
	}

	/**
	 * getContentValues already puts extraUserInfo; this put replaces it with a second, freshly
	 * packed copy of the same data.
	 */
	public ContentValues getContentValuesContainExtra() {
		ContentValues CV = getContentValues();
		CV.put("extraUserInfo", packExtraUserInfoJson());
		return CV;
	}

	/**
	 * Reverses packExtraUserInfoJson. Keys absent from the JSON leave their fields unchanged, and
	 * empty input does nothing. A parse error is logged and stops at the first failing key,
	 * keeping the fields set before it.
	 */
	private void unPackExtraUserInfoJson(String extraUserInfoJson) {
		if (!TextUtils.isEmpty(extraUserInfoJson)) {
			try {
				JSONObject object = new JSONObject(extraUserInfoJson);

				if (object.has("shopUrl")) {
					shopUrl = object.getString("shopUrl");
				}
				if (object.has("buyerRank")) {
					buyerRank = object.getLong("buyerRank");
				}
				if (object.has("buyerImage")) {
					buyerImage = object.getString("buyerImage");
				}
				if (object.has("sellerRank")) {
					sellerRank = object.getLong("sellerRank");
				}
				if (object.has("sellerRankImage")) {
					sellerRankImage = object.getString("sellerRankImage");
				}
				if (object.has("deliveryScore")) {
					deliveryScore = object.getString("deliveryScore");
				}
				if (object.has("vipLevel")) {
					vipLevel = object.getInt("vipLevel");
				}
				if (object.has("createDate")) {
					createDate = object.getString("createDate");
				}
				// The clerk is rebuilt as a new instance from the nested string, replacing any
				// earlier one.
				if (object.has("clerk")) {
					Clerk clerk = new Clerk();
					clerk.unpack(object.optString("clerk"));
					mClerk = clerk;
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			}
		}

	}

	/**
	 * Seeds dnick with the short form of the id so a contact has a display name before any profile
	 * arrives.
	 */
	public Contact(String contactId) {
		userId = contactId;
		dnick = AccountUtils.getShortSnick(contactId);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDnick(String dnick) {
		this.dnick = dnick;
	}

	public void setUserName(String userName) {
		this.remarkName = userName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setSelfDesc(String selfDesc) {
		this.selfDesc = selfDesc;
	}

	public void setHadHead(int hadHead) {
		this.hadHead = hadHead;
	}

	public void setUserProfileName(String userProfileName) {
		this.userProfileName = userProfileName;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	/**
	 * An empty or null profile name is replaced by dnick, so userProfileName is null only when
	 * dnick is too.
	 */
	public void setNameFromProfile(String profileName) {
		if (!TextUtils.isEmpty(profileName)) {
			this.userProfileName = profileName;
		} else {
			this.userProfileName = dnick;
		}
	}

	@Override
	public String getUserProfileName() {
		return userProfileName;
	}

	/**
	 * The show name depends on the app id and on whether a shop name exists; spells, sorting and
	 * isFirstCharChinese are all derived from it.
	 */
	private String internalGetShowName() {
		String showName = null;
		// Without a shop: remark name, else dnick, then the local name in parentheses. Example:
		// empty remark, dnick "amy", contactName "Amy W" gives "amy(Amy W)".
		if (IMChannel.getAppId() == 2) {
			if (TextUtils.isEmpty(shopName)) {
				showName = remarkName;
				if (TextUtils.isEmpty(showName)) { // 没有备注，取dnick
					showName = dnick;
				}
				if (!TextUtils.isEmpty(contactName)) {
					showName = showName + "(" + contactName + ")";
				}
			} else {
				// With a shop, a friend (type 1) whose remark differs from dnick shows the remark.
				// Otherwise a colon id shows shop plus sub-id, e.g. shop "Mall" and userId
				// "pfx:bob" give "Mall:bob".
				if (type == 1 && !TextUtils.isEmpty(remarkName) && !remarkName.equals(dnick)) {
					if (!TextUtils.isEmpty(contactName)) {
						showName = remarkName + "(" + contactName + ")";
					} else {
						showName = remarkName;
					}
				} else if (isChildCount()) {
					showName = shopName + ":" + getChildCountId(userId);
				} else {
					showName = shopName;
				}
			}
		} else {
			// Without a shop: the remark, unless it is empty or equals dnick. Then userProfileName
			// under the same test, and finally dnick.
			if (TextUtils.isEmpty(shopName)) {
				String displayName = remarkName;
				if (TextUtils.isEmpty(remarkName) || remarkName.equals(dnick))
				{
					if (TextUtils.isEmpty(userProfileName) || userProfileName.equals(dnick)) {
						displayName = dnick;
					} else {
						displayName = userProfileName;
					}
				}
				showName = displayName;
			} else
			{
				String displayName = "";
				if (TextUtils.isEmpty(remarkName) || remarkName.equals(dnick))
				{
					// With a shop and no usable remark: app id 1 shows dnick. Otherwise a colon id
					// shows shop plus sub-id, and any other id shows the shop name alone.
					if (IMChannel.getAppId() == 1) {
						displayName = dnick;
					} else {
						if (isChildAccount()) {
							displayName = shopName + ":" + getChildAccountId(userId);
						} else {
							displayName = shopName;
						}
					}
				} else {
					displayName = remarkName;
				}

				showName = displayName;
			}
		}
		return showName;
	}

	/**
	 * 判断是否是子帐号
	 */
	private boolean isChildAccount() {
		if (!TextUtils.isEmpty(userId) && userId.indexOf(":") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 得到主帐号下面的子帐号的id，即第一个":"之后的部分
	 * 
	 * @param p2pId
	 */
	private String getChildAccountId(String p2pId) {
		// Only the first colon splits: "shop:a:b" gives "a:b". An empty id or one without a colon
		// comes back unchanged.
		if (!TextUtils.isEmpty(p2pId)) {
			int splitePosition = p2pId.indexOf(":");
			if (splitePosition != -1) {
				p2pId = p2pId.substring(splitePosition + 1);
			}
		}

		return p2pId;
	}

	public void setGender(int gender) {
		mGender = gender;
	}

	@Override
	public String getMd5Phone() {
		return md5Phone;
	}

	public void setMd5Phone(String md5Phone) {
		this.md5Phone = md5Phone;
	}

	@Override
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	// 是否是主子帐号（userId含":"）
	private boolean isChildCount() {
		// Same test as isChildAccount; the app id 2 branch of the show name uses this pair, the
		// other branch uses isChildAccount and getChildAccountId.
		if (!TextUtils.isEmpty(userId) && userId.indexOf(":") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 得到主帐号下面的子帐号的id，即第一个":"之后的部分
	 * 
	 * @param p2pId
	 */
	private String getChildCountId(String p2pId) {
		if (!TextUtils.isEmpty(p2pId)) {
			int splitePosition = p2pId.indexOf(":");
			if (splitePosition != -1) {
				p2pId = p2pId.substring(splitePosition + 1);
			}
		}

		return p2pId;
	}

	@Override
	public String getUserName() {
		return remarkName;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	@Override
	public void setTribeNick(String tribeNick) {
		this.tribeNick = tribeNick;
	}

	@Override
	public void generalTribeNickSpell() {
		// App id 2 keeps both the full and short spells of the tribe nick. Other apps get only the
		// full spell, and shortTribeNickSpell keeps its previous value.
		if (IMChannel.getAppId() == 2) {
			YWSearchUtil.YWSearchMaterial spells = YWSearchUtil.generatePureSpell(tribeNick, "\r", true);
			this.tribeNickSpell = spells.nameSpell;
			this.shortTribeNickSpell = spells.shortname;
		} else {
			this.tribeNickSpell = YWSearchUtil.generateOnlyNameSpell(tribeNick, "\r").nameSpell;
		}
	}

	public void generatePureSpell(String tribeNick) {
		// The parameter shadows the tribeNick field. The spells come from the given nick, dnick
		// and the short id, joined with "\r", and are written to the same arrays generateSpell
		// fills.
		YWSearchUtil.YWSearchMaterial spells = YWSearchUtil.generatePureSpell(YWSearchUtil.generateSearchString(tribeNick, dnick, AccountUtils.getShortSnick(userId)), "\r", false);
		this.nameSpells = spells.nameSpells;
		this.shortNames = spells.shortNames;
	}

	public void generateSpell() {
		YWSearchUtil.YWSearchMaterial spells = null;
		// App id 2 also feeds the tribe nick and local name into the search string. Both branches
		// then replace all five spell fields from one result.
		if (IMChannel.getAppId() == 2) {
			String search = YWSearchUtil.generateSearchString(getShowName(), AccountUtils.getShortSnick(userId), dnick, getTribeNick(), contactName);
			spells = YWSearchUtil.generateSpellAndFirstChar(search, "\r", false);
		} else {
			String search = YWSearchUtil.generateSearchString(getShowName(), AccountUtils.getShortSnick(userId), dnick);
			spells = YWSearchUtil.generateSpellAndFirstChar(search, "\r", false);

		}
		this.nameSpells = spells.nameSpells;
		this.shortNames = spells.shortNames;
		this.isFirstCharEnglish = spells.isFirstCharEnglish;
		this.firstChar = spells.firstChar;
		this.isFirstCharChinese = spells.isFirstCharChinese;
	}

	@Override
	public void setIdTag(int idTag) {
		this.idTag = idTag;
	}

	@Override
	public long getLastUpdateProfile() {
		return mLastUpdateProfile;
	}

	@Override
	public void setLastUpdateProfile(long profileTime) {
		mLastUpdateProfile = profileTime;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public String getShortUserid() {
		return AccountUtils.getShortSnick(userId);
	}

	@Override
	public String getTribeNick() {
		return tribeNick;
	}

	@Override
	public String getTribeNickSpell() {
		return tribeNickSpell;
	}

	public String getShortTribeNickSpell() {
		return shortTribeNickSpell;
	}

	@Override
	public int getOnlineStatus() {
		// Ids starting with "cnbotbot" always report 0, whatever setOnline stored.
		return (userId != null && userId.startsWith("cnbotbot")) ? 0 : online;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String[] getShortPinyins() {
		return shortNames;
	}

	@Override
	public String[] getPinyins() {
		return nameSpells;
	}

	@Override
	public boolean isSeller() {
		// Seller status is a fixed set of four identity codes; any other value, including the
		// default 0, reads as not a seller.
		return userIdentity == 22 || userIdentity == 2 || userIdentity == 21 || userIdentity == 23;
	}

	@Override
	public String getUserId() {
		// App id 2 returns the short form of the id. Other apps drop the first 8 characters: a
		// 12-character id yields its last 4 characters, and an id of 8 characters or fewer yields
		// null.
		return IMChannel.getAppId() == 2 ? AccountUtils.getShortSnick(userId) : userId != null && userId.length() > 8 ? userId.substring(8) : null;
	}

	@Override
	public String getDnick() {
		return dnick;
	}

	@Override
	public String getAppKey() {
		// App id 2 takes the first 8 characters of userId, or AccountUtils.getHupanPrefix() for
		// shorter ids. Other apps prefer the stored appKey, then map the 8-character prefix
		// through AccountInfoTools, and return null when neither is available.
		return IMChannel.getAppId() == 2 ? userId.length() >= 8 ? userId.substring(0, 8) : AccountUtils.getHupanPrefix() : !TextUtils.isEmpty(appKey) ? appKey
				: userId != null && userId.length() >= 8 ? AccountInfoTools.getAppKey(userId.substring(0, 8)) : null;
	}

	@Override
	public Object clone() {
		Contact elem = null;
		try {
			// Object.clone makes a shallow copy, so the pinyin arrays, contactExt list and clerk
			// are shared with the copy. Since the class implements Cloneable, the catch does not
			// trigger.
			elem = (Contact) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return elem;
	}

	@Override
	public int getGender() {
		return mGender;
	}

	@Override
	public String getAvatarPath() {
		return iconUrl;
	}

	@Override
	public String getTribeShowName(long tribeId) {
		return tribeNick;
	}

	@Override
	public String getPinyinOfTribeShowName(long tribeId) {
		return tribeNickSpell;
	}

	@Override
	public String getSignatures() {
		return selfDesc;
	}

	@Override
	public boolean isNeedRequestServer() {
		boolean need = false;

		// True only while hadHead is still 0, that is, before any merge has recorded an avatar
		// result. Outside app id 2 this also requires userId to pass one of the four AccountUtils
		// id checks.
		if (IMChannel.getAppId() == 2) {
			need = hadHead == 0;
		} else {
			if (AccountUtils.isCnAliChnUserId(userId) || AccountUtils.isEnAliIntUserId(userId) || AccountUtils.isCnhHupanUserId(userId) || AccountUtils.isCnTaobaoUserId(userId)) {
				need = hadHead == 0;
			}
		}
		return need;
	}

	@Override
	public boolean isProfileExists() {
		return hadHead == 1;
	}

	@Override
	public int getIdTribeTag(long tribeId) {
		return idTag;
	}

	@Override
	public long getGroupId() {
		return groupId;
	}

	@Override
	public String getShowName() {
		return internalGetShowName();
	}

	@Override
	public boolean isBlocked() {
		return type == 5;
	}

	@Override
	public String getLid() {
		return userId;
	}

	@Override
	public int getIdTag() {
		return idTag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these eight fields travel, and the Parcel constructor must read them in exactly
		// this order. Everything else comes back at its field default.
		dest.writeString(userId);
		dest.writeString(dnick);
		dest.writeString(iconUrl);
		dest.writeString(selfDesc);
		dest.writeInt(type);
		dest.writeString(remarkName);
		dest.writeString(contactName);
		dest.writeString(md5Phone);
	}

	public Contact(Parcel plb) {
		userId = plb.readString();
		dnick = plb.readString();
		// Rebuilds dnick from the id when the parceled nickname was empty, matching the String
		// constructor.
		if (TextUtils.isEmpty(dnick)) {
			dnick = AccountUtils.getShortSnick(userId);
		}

		iconUrl = plb.readString();
		selfDesc = plb.readString();
		type = plb.readInt();
		remarkName = plb.readString();
		contactName = plb.readString();
		md5Phone = plb.readString();
	}

	public static final Creator<Contact> CREATOR = new Creator<Contact>() {

		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}

	};

	@Override
	public int getUserIdentity() {
		return userIdentity;
	}

	public void setUserIdentity(int userIdentity) {
		this.userIdentity = userIdentity;
	}

	@Override
	public byte getIsAliEmployee() {
		return isAliEmployee;
	}

	public void setIsAliEmployee(byte isAliEmployee) {
		this.isAliEmployee = isAliEmployee;
	}

	public String getContactExtJsonStr() {
		// A null or empty list returns null rather than "[]", which is what lets getContentValues
		// fall back to rawExtraValue.
		if (contactExt != null && contactExt.size() > 0) {
			JSONArray ext = new JSONArray();
			for (IContactExt item : contactExt) {
				JSONObject unit = new JSONObject();
				try {
					// putOpt skips null values, so absent item fields are left out of the JSON. An
					// item that throws is logged and skipped while the others are kept.
					unit.putOpt(EXT_ACTION, item.getAction());
					unit.putOpt(EXT_DISPLAY_CONTENT, item.getDisplayContent());
					unit.putOpt(EXT_DISPLAY_NAME, item.getDisplayName());
					unit.putOpt(EXT_INDEX, item.getIndex());
					unit.putOpt(EXT_TYPE, item.getType());
					ext.put(unit);
				} catch (JSONException e) {
					WxLog.w(TAG, e);
				}
			}
			return ext.toString();
		} else {
			return null;
		}
	}


	public static final String EXT_DISPLAY_CONTENT = "displayContent";
	public static final String EXT_ACTION = "action";
	public static final String EXT_DISPLAY_NAME = "displayName";
	public static final String EXT_TYPE = "type";
	public static final String EXT_INDEX = "index";
	
	public List<IContactExt> getContactExt(String contact_ext) {
		// Returns null for empty text, an empty array or unparsable JSON, so callers must treat
		// null as "no items".
		if (!TextUtils.isEmpty(contact_ext)) {
			try {
				JSONArray ext = new JSONArray(contact_ext);
				if (ext != null && ext.length() > 0) {
					List<IContactExt> exts = new ArrayList<IContactExt>();
					int len = ext.length();
					for (int i = 0; i < len; i++) {
						ContactExt ect = new ContactExt();
						JSONObject json = ext.getJSONObject(i);
						// opt getters fill missing keys with "" for strings and 0 for numbers
						// instead of failing.
						ect.setAction(json.optString(EXT_ACTION));
						ect.setDisplayContent(json.optString(EXT_DISPLAY_CONTENT));
						ect.setDisplayName(json.optString(EXT_DISPLAY_NAME));
						ect.setIndex(json.optInt(EXT_INDEX));
						ect.setType(json.optInt(EXT_TYPE));
						exts.add(ect);
					}
					return exts;
				}
			} catch (JSONException e) {
			} catch (ArrayIndexOutOfBoundsException e) {
				if (IMChannel.getAppId() == 2) {
				}
				WxLog.w(TAG, e);
			}
		}
		return null;
	}

	@Override
	public String getFirstChar() {
		return firstChar;
	}

	@Override
	public boolean isFirstCharEnglish() {
		return isFirstCharEnglish;
	}

	@Override
	public int getMsgRecFlag() {
		return msgRecFlag;
	}

	public void setMsgRecFlag(int msgRecFlag) {
		this.msgRecFlag = msgRecFlag;
	}

	@Override
	public List<IContactExt> getContactExt() {
		return contactExt;
	}

	@Override
	public boolean isCnhhupanFriend() {
		return type == 1 && AccountUtils.isCnhHupanUserId(userId);
	}

	@Override
	public long getBuyerRank() {
		return buyerRank;
	}

	public void setBuyerRank(long buyerRank) {
		this.buyerRank = buyerRank;
	}

	@Override
	public String getBuyerImg() {
		return buyerImage;
	}

	public void setBuyerImage(String buyerImage) {
		this.buyerImage = buyerImage;
	}

	@Override
	public long getSellerRank() {
		return sellerRank;
	}

	public void setSellerRank(long sellerRank) {
		this.sellerRank = sellerRank;
	}

	@Override
	public String getSellerRankImage() {
		return sellerRankImage;
	}

	public void setSellerRankImage(String sellerRankImage) {
		this.sellerRankImage = sellerRankImage;
	}

	@Override
	public String getDeliveryScore() {
		return deliveryScore;
	}

	@Override
	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	@Override
	public String getId() {
		return userId;
	}

	@Override
	public boolean isFirstCharChinese() {
		return isFirstCharChinese;
	}

	@Override
	public String getIcon() {
		return iconUrl;
	}

	/**
	 * Persisted only inside the extraUserInfo JSON under "clerk"; it has no column of its own.
	 */
	private Clerk mClerk;

	@Override
	public Clerk getClerk() {
		return mClerk;
	}

	public void setClerk(Clerk clerk) {
		this.mClerk = clerk;
	}
	
	@Override
	public int getTbVipLevel(){
		return this.tbVipLevel;
	}	
	
	public void setTbVipLevel(int vipLevel){
		this.tbVipLevel = vipLevel;
	}
	
	/**
	 * 特殊识别（当前描述导购专用，对应{@link Contact#SPECIAL_IDNENTITY_SP}）
	 */
	private int specialIdentity;
	/**
	 * 店铺名（当前描述导购所在店铺名）
	 */
	private String storeName;
	/**
	 * 店铺联系方式
	 */
	private String storeUrl;

	
	public int getSpecialIdentity() {
		return specialIdentity;
	}
	
	/**
	 * 设置特殊身份标识，当前仅描述导购人员
	 * @param identity
	 * @see {@link Contact#SPECIAL_IDNENTITY_SP}
	 */
	public void setSpecialIdentity(int identity) {
		this.specialIdentity = identity;
	}

	@Override
	public String getStoreName() {
		return storeName;
	}

	/**
	 * 设置导购所在店铺名
	 * @param storeName
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	@Override
	public String getStoreUrl() {
		return storeUrl;
	}
	
	/**
	 * 设置导购所在店铺联系方式
	 * @param storeUrl
	 */
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	@Override
	public String getGuideNick() {
		return dnick;
	}

	@Override
	public String getRemarkName() {
		// Returns the remark only when it is non-empty and differs from dnick; otherwise it
		// returns dnick, which may itself be null.
		String remarkName =  dnick;
		if (!TextUtils.isEmpty(this.remarkName) && !this.remarkName.equals(dnick)) {
			remarkName =  this.remarkName;
		} 
		return remarkName;
	}

	@Override
	public boolean needRemind() {
		// True for the default receive flag 2; any other value read from the database turns
		// reminders off.
		return msgRecFlag == 2;
	}

	@Override
	public boolean isStoreGuideNow() {
		// Compares against the same value as SPECIAL_IDNENTITY_SP; the default 0 reads as not a
		// store guide.
		return specialIdentity == 1;
	}
}
