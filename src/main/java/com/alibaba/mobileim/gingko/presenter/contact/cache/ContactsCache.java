/*
 * Keeps an in-memory contact cache for one account, with contacts split into a friends map, a
 * blocked map and a strangers LruCache of at most 100 entries, all keyed by contact id. Every
 * lookup converts Taobao-style ids with AccountUtils.tbIdToHupanId and then checks friends, then
 * blocked, then strangers. The get-or-create methods build a new Contact on a miss and pass it to
 * addItem, which chooses its bucket. initUserInfoMap fills the maps from the contacts provider,
 * reading one page of 100 rows at once and the remaining pages on a background thread. Groups,
 * shopping-guide ids and per-contact receive flags are held alongside.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.contact.Group;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.openim.core.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactsCache {

	/**
	 * Replaced, not reused, whenever getInstance is called with a different user id, so callers
	 * holding the old instance keep working on its separate maps.
	 */
	public static volatile ContactsCache mInstance = null;
	private Map<String, Contact> friendsMaps = new ConcurrentHashMap<String, Contact>();
	/**
	 * The capacity counts entries, so adding a 101st stranger evicts the least recently accessed
	 * one; friends and blocked contacts are never evicted.
	 */
	private LruCache<String, Contact> strangersMaps = new LruCache<String, Contact>(MAX_LOCAL_READ_COUNT);
	private Map<String, Contact> recommendsMaps = new LinkedHashMap<String, Contact>();

	private Map<String, Contact> blacksMaps = new ConcurrentHashMap<String, Contact>();
	private List<String> shoppingGuideList = new CopyOnWriteArrayList<String>();
	private List<IGroup> mGroupCache = new ArrayList<IGroup>();
	private Map<String, Integer> msgReceiveFlagCache = new ConcurrentHashMap<String, Integer>();
	private static final String TAG = "ContactsCache";
	/**
	 * Static and shared by all instances; the constructor sets it, and getUserOrSave uses it as
	 * the account when writing to the database.
	 */
	private static volatile String mUserId;
	private static final int MAX_LOCAL_READ_COUNT = 100;
	private ContactsCache(String userId) {
		mUserId = userId;
	}

	public static ContactsCache getInstance(String userId) {
		// Double-checked under the class lock. For example, getInstance("a"), then
		// getInstance("b"), then getInstance("a") creates three instances, and the third starts
		// empty.
		if (mInstance == null || !TextUtils.equals(userId, mUserId)) {
			synchronized (ContactsCache.class) {
				if (mInstance == null || !TextUtils.equals(userId, mUserId)) {
					mInstance = new ContactsCache(userId);
					WxLog.d(TAG + "@contact@cache", "ContactsCache.getInstance singlton, id = " + userId);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Runs without the instance lock and never creates anything: it returns null for an empty id
	 * or a miss. A hit in strangers also refreshes that entry's LRU position.
	 */
	public Contact getItem(String userId) {
		Contact contact = null;
		if (TextUtils.isEmpty(userId)) {
			return contact;
		}
		if (AccountUtils.isCnTaobaoUserId(userId)) {
			userId = AccountUtils.tbIdToHupanId(userId);
		}
		contact = friendsMaps.get(userId);
		if (contact == null) {
			contact = blacksMaps.get(userId);
		}
		if (contact == null) {
			contact = strangersMaps.get(userId);
		}
		return contact;
	}
	
	public static String getUserId(){
		return mUserId;
	}

	/**
	 * 从缓存中读取用户信息，如果不存在，就新建并加入缓存
	 * 
	 * @param userId
	 * @return
	 */
	public Contact getUserinfoOrNewOne(String userId) {
		Contact contact = null;
		synchronized (this) {
			if (TextUtils.isEmpty(userId)) {
				return contact;
			}
			if (AccountUtils.isCnTaobaoUserId(userId)) {
				userId = AccountUtils.tbIdToHupanId(userId);
			}
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
			}
			if (contact == null) {
				contact = strangersMaps.get(userId);
			}
			// The new contact is returned even if addItem declines to store it, for example when
			// it matches the team account or has idTag 1 while not being a friend.
			if (contact == null) {
				contact = new Contact(userId);
				contact.generateSpell();
				addItem(contact);
			}
		}
		return contact;
	}

	public Contact getUserinfoOrNewOne(String userId, String userName) {
		Contact contact = null;
		synchronized (this) {
			if (TextUtils.isEmpty(userId)) {
				return contact;
			}
			if (AccountUtils.isCnTaobaoUserId(userId)) {
				userId = AccountUtils.tbIdToHupanId(userId);
			}
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
			}
			if (contact == null) {
				contact = strangersMaps.get(userId);
			}
			if (contact == null) {
				contact = new Contact(userId);
				contact.setUserName(userName);
				contact.generateSpell();
				addItem(contact);
			}
		}
		return contact;
	}

	public Contact getUserinfoOrNewOne(String userId, String dnick, String userProfileName, String userName) {
		Contact contact = null;
		synchronized (this) {
			if (TextUtils.isEmpty(userId)) {
				return contact;
			}
			if (AccountUtils.isCnTaobaoUserId(userId)) {
				userId = AccountUtils.tbIdToHupanId(userId);
			}
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
			}
			if (contact == null) {
				contact = strangersMaps.get(userId);
			}
			if (contact == null) {
				contact = new Contact(userId);
				contact.setDnick(dnick);
				contact.setUserProfileName(userProfileName);
				contact.setUserName(userName);
				contact.generateSpell();
				addItem(contact);

			}
		}
		return contact;
	}

	public synchronized Contact getUserinfoOrNewOne(String userId, String dnick, String userProfileName,
			String userName, String appKey) {
		// The nested call locks the same monitor, which Java allows. appKey is then set on the
		// returned contact even when that contact was already cached.
		Contact contact = getUserinfoOrNewOne(userId, dnick, userProfileName, userName);

		if (contact != null) {
			contact.setAppKey(appKey);
		}
		return contact;
	}

	/**
	 * Counts friends only; blocked and stranger contacts are not included.
	 */
	public int size() {
		return friendsMaps.size();
	}

	public Map<String, Contact> getReadOnlyStrangersMaps() {
		// Returns a copy ordered from least to most recently accessed, so iterating it does not
		// change the LRU order.
		return strangersMaps.snapshot();
	}

	public int getStrangersMapsHashCode() {
		return strangersMaps.hashCode();
	}

	/**
	 * Uses the account's ID, or getAccount() when ID is empty, as the provider account. The
	 * boolean reflects only the first page, because later pages load asynchronously and are not
	 * waited for.
	 */
	public synchronized boolean initUserInfoMap(final Context context, EgoAccount creator) {
		String temp = null;
		if (TextUtils.isEmpty(creator.getID())) {
			if (creator.getAccount() != null) {
				temp = creator.getAccount();
			}
		} else {
			temp = creator.getID();
		}
		final String idFinal = temp;
		if (!TextUtils.isEmpty(idFinal)) {
			int count = internalQueryUserInfo(0, context, idFinal);
        	// A full first page means more rows may exist. For example, with 237 rows the first
        	// call reads 100, the background loop then reads offsets 100 (100 rows) and 200 (37
        	// rows), and it stops because 37 < 100.
        	if(count >= MAX_LOCAL_READ_COUNT) {
        		// 剩余的联系人在后台分页读取
        		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable(){
					@Override
					public void run() {
						int index = MAX_LOCAL_READ_COUNT;
						int count = MAX_LOCAL_READ_COUNT;
						do{
							WxLog.d(TAG, "internalQueryUserInfo:" + index);
							count = internalQueryUserInfo(index, context, idFinal);
							index = index + MAX_LOCAL_READ_COUNT;
						}while(count >= MAX_LOCAL_READ_COUNT);
					}
		        }, true);
        	}
			
			return size() > 0;
		}
		return false;
	}

	/**
	 * 从数据库分页读取联系人并加入缓存
	 * 
	 * @param offset
	 * @param context
	 * @param idFinal
	 * @return 本页读取的行数
	 */
	private int internalQueryUserInfo(int offset, Context context, String idFinal) {
		// Reads one page of rows whose type is not "0", newest lastUpdateProfile first, via "limit
		// offset,100". The returned count is the cursor's row count, which includes rows skipped
		// for an empty userId, so paging follows rows rather than contacts added. Query exceptions
		// propagate, and the cursor is closed in every case.
		int count = 0;
		Cursor cursor = null;
		try {
			WxLog.e("WxProvider", "before query user table");
			cursor = DataBaseUtils.doContentResolverQueryWrapper(context, ContactsConstract.WXContacts.CONTENT_URI,
					idFinal, null, "type!=?",
					new String[] { "0" },
					"lastUpdateProfile desc limit " + offset + ","
							+ MAX_LOCAL_READ_COUNT);
			WxLog.e("WxProvider", "finish query user table");

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String userId = cursor.getString(cursor
							.getColumnIndex("userId"));
					if (!TextUtils.isEmpty(userId)) {
						Contact contact = new Contact(userId);
						contact.setUserinfo(idFinal, cursor);
						// Copies a receive flag stored earlier for this contact id, so a reload
						// keeps it.
						if (msgReceiveFlagCache != null && msgReceiveFlagCache.containsKey(contact.getLid())) {
							contact.setMsgRecFlag(msgReceiveFlagCache.get(contact.getLid()));
						}
						addItem(contact);
						// In DEBUG builds addShoppingGuide throws unless the id passes
						// AccountUtils.isCnhHupanUserId.
						if (contact.getSpecialIdentity() == 1) {
							addShoppingGuide(userId);
						}
					}
				}
				count = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public Map<String, Integer> getMsgReceiveFlagCache() {
		return msgReceiveFlagCache;
	}

	/**
	 * Rewrites a Taobao-style id through setUserId before getLid is used as the key. The blocked
	 * flag wins over type, type 1 goes to friends, and any other contact goes to strangers unless
	 * its idTag is 1. The contact is not removed from other maps first, which is why
	 * changeUserType calls removeItem.
	 */
	public void addItem(Contact contact) {
		if (AccountUtils.isCnTaobaoUserId(contact.getLid())) {
			contact.setUserId(AccountUtils.tbIdToHupanId(contact.getLid()));
		}
		if (!contact.getLid().equals(
				SysUtil.getApplication().getString(R.string.hupan_wangxin_team_account))) {
			// 云旺团队不放到联系人数据中
			if (contact.isBlocked()) {
				blacksMaps.put(contact.getLid(), contact);
			} else {
				if (contact.getType() == 1) {
					friendsMaps.put(contact.getLid(), contact);
				} else if (contact.getIdTag() != 1) {
					strangersMaps.put(contact.getLid(), contact);
				}
			}
		}
	}
	
	/**
	 * Leaves groups, shopping guides and the recommends map untouched.
	 */
	public void clear() {
		strangersMaps.evictAll();
		friendsMaps.clear();
		blacksMaps.clear();
		msgReceiveFlagCache.clear();
	}

	/**
	 * Removes the id from the first map that holds it, in the same friends, blocked, strangers
	 * order as the lookups, and returns that contact or null.
	 */
	public Contact removeItem(String id) {
		if (AccountUtils.isCnTaobaoUserId(id)) {
			id = AccountUtils.tbIdToHupanId(id);
		}
		Contact contact = friendsMaps.remove(id);
		if (contact == null) {
			contact = blacksMaps.remove(id);
		}
		if (contact == null) {
			contact = strangersMaps.remove(id);
		}
		return contact;
	}

	/**
	 * Follows different rules from the single-contact addItem: type 1 is checked before the
	 * blocked flag, ids are not converted, the team account and idTag are not checked, and entries
	 * with a null id are skipped.
	 */
	public void addItem(List<Contact> contactList) {
		for (Contact con : contactList) {
			if (con.getLid() == null) {
				continue;
			}
			if (con.getType() == 1) {
				friendsMaps.put(con.getLid(), con);
			} else if (con.isBlocked()) {
				blacksMaps.put(con.getLid(), con);
			} else {
				strangersMaps.put(con.getLid(), con);
			}
		}
	}

	/**
	 * 从缓存中读取用户信息，如果不存在，就新建并加入缓存，可选保存到数据库
	 * 
	 * @param userId
	 * @param userName
	 * @param saveToDB
	 * @return
	 */
	public Contact getUserOrSave(String userId, String userName, boolean saveToDB) {
		Contact contact = null;
		synchronized (this) {
			if (TextUtils.isEmpty(userId)) {
				return contact;
			}
			if (AccountUtils.isCnTaobaoUserId(userId)) {
				userId = AccountUtils.tbIdToHupanId(userId);
			}
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
			}
			if (contact == null) {
				contact = strangersMaps.get(userId);
			}
			if (contact == null) {
				contact = new Contact(userId);
				// userName不为空的时候才设置，防止错误的覆盖
				if (!TextUtils.isEmpty(userName)) {
					contact.setUserName(userName);
				}
				contact.generateSpell();
				// The row is replaced under the cached account id before the contact enters
				// memory, and only on a miss, so an existing contact is never rewritten here.
				if (saveToDB) {
					// 保存到数据库
					DataBaseUtils.replaceValue(IMChannel.getApplication(),
							ContactsConstract.WXContacts.CONTENT_URI, mUserId,
							contact.getContentValues());
				}
				addItem(contact);
			}
		}
		return contact;
	}

	public Contact getUserOrSave(String userId, String userName, boolean saveToDB, boolean generateSpell) {
		Contact contact = null;
		synchronized (this) {
			if (TextUtils.isEmpty(userId)) {
				return contact;
			}
			if (AccountUtils.isCnTaobaoUserId(userId)) {
				userId = AccountUtils.tbIdToHupanId(userId);
			}
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
			}
			if (contact == null) {
				contact = strangersMaps.get(userId);
			}
			if (contact == null) {
				contact = new Contact(userId);
				// userName不为空的时候才设置，防止错误的覆盖
				if (!TextUtils.isEmpty(userName)) {
					contact.setUserName(userName);
				}
				// Skipping generateSpell avoids that work on the new contact; otherwise this
				// matches the three-argument getUserOrSave.
				if (generateSpell) {
					contact.generateSpell();
				}
				if (saveToDB) {
					// 保存到数据库
					DataBaseUtils.replaceValue(IMChannel.getApplication(),
							ContactsConstract.WXContacts.CONTENT_URI, mUserId,
							contact.getContentValues());
				}
				addItem(contact);
			}
		}
		return contact;
	}

	/**
	 * 删除陌生人联系人缓存
	 */
	public void clearCache() {
		// Only strangers are dropped; friends and blocked contacts stay.
		strangersMaps.evictAll();
	}

	/**
	 * Same as getUserOrSave without the database write; the original id is kept in id and the
	 * converted one goes to userId.
	 */
	public Contact getUserinfo(String id, String userName) {
		Contact contact = null;
		synchronized (this) {
			if (TextUtils.isEmpty(id)) {
				return contact;
			}
			String userId = id;
			if (AccountUtils.isCnTaobaoUserId(userId)) {
				userId = AccountUtils.tbIdToHupanId(id);
			}
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
			}
			if (contact == null) {
				contact = strangersMaps.get(userId);
			}
			if (contact == null) {
				contact = new Contact(userId);
				// userName不为空的时候才设置，防止错误的覆盖
				if (!TextUtils.isEmpty(userName)) {
					contact.setUserName(userName);
				}
				contact.generateSpell();
				addItem(contact);
			}
		}
		return contact;
	}

	/**
	 * Removing first takes the contact out of its old bucket before addItem re-files it. For
	 * example, changing type 1 to 0 moves an unblocked contact from friends to strangers, or out
	 * of the cache when its idTag is 1.
	 */
	public void changeUserType(Contact con, int newType) {
		removeItem(con.getLid());
		con.setType(newType);
		addItem(con);
	}

	public void changeUserTag(Contact con, int newIdTag) {
		removeItem(con.getLid());
		con.setIdTag(newIdTag);
		addItem(con);
	}

	/**
	 * Zeroes lastUpdateProfile on every cached contact. The strangers snapshot is a shallow copy,
	 * so the changes reach the cached Contact objects without touching LRU order.
	 */
	public void resetLastUpdateProfileTime() {
		for (Map.Entry<String, Contact> entry : friendsMaps.entrySet()) {
			if (entry == null)
				continue;
			Contact contact = entry.getValue();
			if (contact == null)
				continue;
			contact.setLastUpdateProfile(0);
		}
		for (Map.Entry<String, Contact> entry : blacksMaps.entrySet()) {
			if (entry == null)
				continue;
			Contact contact = entry.getValue();
			if (contact == null)
				continue;
			contact.setLastUpdateProfile(0);
		}
		for (Map.Entry<String, Contact> entry : strangersMaps.snapshot().entrySet()) {
			if (entry == null)
				continue;
			Contact contact = entry.getValue();
			if (contact == null)
				continue;
			contact.setLastUpdateProfile(0);
		}
	}

	/**
	 * Returns the live map, so changes made by callers alter the cache.
	 */
	public Map<String, Contact> getBlacksMaps() {
		return blacksMaps;
	}

	public Map<String, Contact> getFriendsMaps() {
		return friendsMaps;
	}

	public List<IGroup> getGroups() {
		return mGroupCache;
	}

	/**
	 * Loads groups only once, because a non-empty list returns early. Query errors are logged with
	 * device brand, model and SDK level and then swallowed, so the result only says whether any
	 * group is cached.
	 */
	public boolean initGroups(Context context, EgoAccount creator) {
		boolean ret = false;

		if (mGroupCache.size() > 0) {
			return !mGroupCache.isEmpty();
		}

		mGroupCache.clear();

		Cursor cursor = null;
		synchronized (mGroupCache) {
			try {
				// The group URI takes the creator's ID only, with no getAccount fallback as in
				// initUserInfoMap.
				cursor = context.getContentResolver().query(
						Uri.withAppendedPath(ContactsConstract.Groups.CONTENT_URI, creator.getID()), null, null,
						null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						IGroup task = new Group();
						((Group)task).setGroupInfo(cursor);
						mGroupCache.add(task);
					}
				}
			} catch (Exception e) {
				StringBuilder builder = new StringBuilder();
				builder.append("phoneBrand:").append(Build.BRAND)
				.append(Build.MODEL).append(", OSVer:")
				.append(Build.VERSION.SDK_INT).append("\n");
				builder.append(e.getMessage());
				WxLog.e(TAG, builder.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		if (!mGroupCache.isEmpty()) {
			ret = true;
		}
		return ret;
	}

	public List<String> getShoppingGuideList() {
		return shoppingGuideList;
	}

	/**
	 * The list is copy-on-write, and contains() keeps each id at most once.
	 */
	public void addShoppingGuide(String userId) {
		if (IMChannel.DEBUG && !AccountUtils.isCnhHupanUserId(userId)) {
			throw new RuntimeException("addShoppingGuide need longUserId");
		}
		if (!shoppingGuideList.contains(userId)) {
			shoppingGuideList.add(userId);
		}
	}

	public void removeShoppingGuide(String userId) {
		if (IMChannel.DEBUG && !AccountUtils.isCnhHupanUserId(userId)) {
			throw new RuntimeException("removeShoppingGuide need longUserId");
		}
		shoppingGuideList.remove(userId);
	}

}
