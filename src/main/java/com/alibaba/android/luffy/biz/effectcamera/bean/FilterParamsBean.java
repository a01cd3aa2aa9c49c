/*
 * Stores a named adjustment setting as a Realm record, holding its progress value and which kind
 * of adjustment it is, given by one of the TYPE_ constants. The public getters and setters go
 * through the realmGet$/realmSet$ accessors rather than reading or writing the fields themselves.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import io.realm.FilterParamsBeanRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;

public class FilterParamsBean extends RealmObject implements FilterParamsBeanRealmProxyInterface {
    @Ignore
    public static final int TYPE_FILTER = 0;
    @Ignore
    public static final int TYPE_MUSCLE = TYPE_FILTER + 1;
    @Ignore
    public static final int TYPE_EYE = TYPE_MUSCLE + 1;
    @Ignore
    public static final int TYPE_FACE = TYPE_EYE + 1;
    /**
     * Primary key, so each name identifies at most one stored record.
     */
    @PrimaryKey
    private String name;
    private int progress;
    private int type;

    public FilterParamsBean() {
    }

    /**
     * Writes the fields directly rather than through the realmSet$ accessors.
     */
    public FilterParamsBean(String name, int progress, int type) {
        this.name = name;
        this.progress = progress;
        this.type = type;
    }

    public int getProgress() {
        return realmGet$progress();
    }

    public int getType() {
        return realmGet$type();
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setProgress(int progress) {
        realmSet$progress(progress);
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$progress() {
        return progress;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
