/*
 * Keeps string settings in Realm as rows keyed by key. Static saveOrUpdate, delete and getValue
 * each take a Realm from RealmManager, do one operation and close that Realm before returning, so
 * callers need no open Realm of their own. The two writes run between beginTransaction and
 * commitTransaction; the read runs without a transaction. If the manager yields no Realm, the
 * writes do nothing and getValue returns null.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.KeyValueBeanRealmProxyInterface;

public class KeyValueBean extends RealmObject implements KeyValueBeanRealmProxyInterface {


    @PrimaryKey
    private String key;
    private String value;

    public KeyValueBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getKey() {
        return realmGet$key();
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    public static void saveOrUpdate(String key, String value) {
        // An empty or null key or value ends the call with nothing written, so this cannot clear
        // an entry: after saveOrUpdate("k","a"), a call to saveOrUpdate("k","") leaves "a" stored;
        // use delete to remove it.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        KeyValueBean bean = new KeyValueBean();
        bean.setKey(key);
        bean.setValue(value);
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        // This is an upsert on the primary key: a row that already has this key gets the new value
        // instead of raising a duplicate-key error.
        realm.copyToRealmOrUpdate(bean);
        realm.commitTransaction();
        realm.close();
    }

    public static void delete(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        // The lookup runs inside the open transaction so the found row can be deleted in it; an
        // absent key just commits an empty transaction.
        RealmObject obj = realm.where(KeyValueBean.class).equalTo("key", key).findFirst();
        if (obj != null) {
            obj.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    public static String getValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return null;
        }
        KeyValueBean obj = realm.where(KeyValueBean.class).equalTo("key", key).findFirst();
        // The String is copied out before close because a managed object can no longer be read
        // once its Realm is closed; a missing key leaves value null.
        String value = null;
        if (obj != null) {
            value = obj.getValue();
        }
        realm.close();
        return value;
    }

    @Override
    public String realmGet$key() {
        return this.key;
    }

    @Override
    public String realmGet$value() {
        return this.value;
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
