/*
 * Stores string key/value pairs as Realm rows in the app-wide Realm configuration. Each static
 * helper opens its own Realm instance, does its work (writes inside a transaction) and closes it
 * before returning, so no Realm or managed object outlives a call.
 */
package com.alibaba.android.luffy.commons;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.database.RealmUtils;

import io.realm.DataCacheObjectRealmProxyInterface;
import io.realm.Realm;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;

public class DataCacheObject extends RealmObject implements DataCacheObjectRealmProxyInterface {
	/**
	 * Primary key, so copyToRealmOrUpdate replaces the row with an equal key rather than adding a
	 * second one.
	 */
	@PrimaryKey
	private String key;
	private String value;

	public String getKey() {
		return realmGet$key();
	}

	public String getValue() {
		return realmGet$value();
	}

	public void setKey(String key) {
		realmSet$key(key);
	}

	public void setValue(String value) {
		realmSet$value(value);
	}

	
	public static void saveOrUpdate(final String key, final String value) {
		// Null or empty keys and values are skipped, so an empty string is never stored.
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			DataCacheObject obj = new DataCacheObject();
			obj.setKey(key);
			obj.setValue(value);
			Realm realm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
			realm.beginTransaction();
			realm.copyToRealmOrUpdate(obj);
			realm.commitTransaction();
			realm.close();
		}		
	}
	
	public static void delete(final String key) {
		if(!TextUtils.isEmpty(key)) {
			Realm realm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
			realm.beginTransaction();
			// deleteFromRealm needs the open transaction; an absent key just commits an empty one.
			DataCacheObject obj = realm.where(DataCacheObject.class).equalTo("key", key).findFirst();
			if(obj != null) obj.deleteFromRealm();
			realm.commitTransaction();
			realm.close();
		}		
	}
	
	public static String getValue(final String key) {
		String value = null;
		if(!TextUtils.isEmpty(key)) {
			Realm realm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
			DataCacheObject cache = realm.where(DataCacheObject.class).equalTo("key", key).findFirst();
			if(cache != null) {
				// Read before close, since a managed object is unusable once its Realm is closed.
				value = cache.getValue();
			}
			realm.close();
		}
		return value;
	}

	@Override
	public String realmGet$key() {
		return key;
	}

	@Override
	public String realmGet$value() {
		return value;
	}

	@Override
	public void realmSet$key(String key) {
		this.key = key;
	}

	@Override
	public void realmSet$value(String value) {
		this.value = value;
	}
}
