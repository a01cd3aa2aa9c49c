/*
 * Realm-stored record that links a user id to the name of an Animoji effect. The public getters
 * and setters call the realmGet$/realmSet$ accessors, which read and write the private fields
 * directly. Realm's generated proxy overrides these accessors, so managed instances read and write
 * the database instead.
 */
package com.alibaba.android.luffy.database;

import io.realm.AnimojiUserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;

/**
 * 存储Animoji 信息
 *
 */
public class AnimojiUser extends RealmObject implements AnimojiUserRealmProxyInterface {

    public String getEffectName() {
        return realmGet$effectName();
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setEffectName(String name) {
        realmSet$effectName(name);
    }

    public void setUserId(String id) {
        realmSet$userId(id);
    }

    @Override
    public String realmGet$effectName() {
        return effectName;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$effectName(String effectName) {
        this.effectName = effectName;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    /**
     * Primary key, so the database holds at most one effect per user id.
     */
    @PrimaryKey
    private String userId;

    private String effectName;
}
