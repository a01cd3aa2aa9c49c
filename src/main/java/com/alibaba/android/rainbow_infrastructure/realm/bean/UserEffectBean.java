/*
 * Records in Realm one effectName per userId, so each user maps to at most one stored effect row.
 * The getters and setters forward to the realmGet$/realmSet$ pair for each field. A Realm proxy
 * can override that pair to reach the stored row, while an unmanaged bean keeps the values in its
 * fields.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.UserEffectBeanRealmProxyInterface;

public class UserEffectBean extends RealmObject implements UserEffectBeanRealmProxyInterface {

    //用户的唯一标量
    @PrimaryKey
    private String userId;
    /**
     * effectName is a free string; nothing here checks it against any list of effects.
     */
    private String effectName;

    public UserEffectBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getEffectName() {
        return realmGet$effectName();
    }

    public void setEffectName(String effectName) {
        realmSet$effectName(effectName);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    @Override
    public String realmGet$effectName() {
        return this.effectName;
    }

    @Override
    public String realmGet$userId() {
        return this.userId;
    }

    @Override
    public void realmSet$effectName(String effectName) {
        this.effectName = effectName;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
