/*
 * Holds one downloadable fodder item in Realm, keyed by id, with a name, subType, icon, fileUrl
 * and categoryId. It also implements Serializable, so an unmanaged instance can be passed through
 * Java serialization. Every getter and setter forwards to the realmGet$/realmSet$ method of the
 * same field. That lets a Realm proxy subclass send those reads and writes to the stored row
 * instead of the Java fields.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.FodderItemNewBeanRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class FodderItemNewBean extends RealmObject implements Serializable, FodderItemNewBeanRealmProxyInterface {
    /**
     * id is the primary key, so each id maps to at most one stored item.
     */
    @PrimaryKey
    private long id;
    private String name;
    private String subType;
    private String icon;
    private String fileUrl;
    private long categoryId;

    /**
     * Realm requires a public no-argument constructor to build instances; when the instance is a
     * proxy, its Realm context is injected before anything else runs.
     */
    public FodderItemNewBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getCategoryId() {
        return realmGet$categoryId();
    }

    public void setCategoryId(long categoryId) {
        realmSet$categoryId(categoryId);
    }

    public String getFileUrl() {
        return realmGet$fileUrl();
    }

    public void setFileUrl(String fileUrl) {
        realmSet$fileUrl(fileUrl);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getSubType() {
        return realmGet$subType();
    }

    public void setSubType(String subType) {
        realmSet$subType(subType);
    }

    /**
     * Injects the context first and then sets each value through realmSet$, so on a proxy the
     * values reach the row rather than unused fields. Arguments run id, name, subType, icon,
     * fileUrl, categoryId; id and categoryId are both long, so passing them swapped compiles
     * without error and silently keys the item by its category.
     */
    public FodderItemNewBean(long id, String name, String subType, String icon, String fileUrl, long categoryId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$id(id);
        this.realmSet$name(name);
        this.realmSet$subType(subType);
        this.realmSet$icon(icon);
        this.realmSet$fileUrl(fileUrl);
        this.realmSet$categoryId(categoryId);
    }

    @Override
    public long realmGet$categoryId() {
        return this.categoryId;
    }

    @Override
    public String realmGet$fileUrl() {
        return this.fileUrl;
    }

    @Override
    public String realmGet$icon() {
        return this.icon;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$subType() {
        return this.subType;
    }

    @Override
    public void realmSet$categoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void realmSet$fileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$subType(String subType) {
        this.subType = subType;
    }
}
