/*
 * Maps one seller's associating-input settings to and from a database row. The Cursor constructor
 * reads the same five column names that getContentValues writes, so a saved model reads back with
 * the values it was saved with. The other two constructors each fill a different subset of fields,
 * leaving lastRequestTime at 0 or extra at an empty string.
 */
package com.alibaba.mobileim.lib.model.associatinginput;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.lib.model.datamodel.IDBModel;

public class AssociatingInputDBModel implements IDBModel {

    private String sellerNick;
    private boolean isEnable;
    private int requestInterval;

    private long lastRequestTime;

    /**
     * Defaults to an empty string so that getContentValues writes a non-null value when the
     * lastRequestTime constructor is used.
     */
    private String extra = "";

    public AssociatingInputDBModel(String id, boolean enable, int requestInterval, long lastRequestTime){
        this.sellerNick = id;
        this.isEnable = enable;
        this.requestInterval = requestInterval;
        this.lastRequestTime = lastRequestTime;
    }

    public AssociatingInputDBModel(String id, boolean enable, int requestInterval, String extra){
        this.sellerNick = id;
        this.isEnable = enable;
        this.requestInterval = requestInterval;
        this.extra = extra;
    }

    public AssociatingInputDBModel(Cursor cursor){
        sellerNick = cursor.getString(cursor.getColumnIndex("sellerNick"));
        // The enable column counts as true only when it holds exactly 1; any other integer gives
        // false.
        isEnable = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
        requestInterval = cursor.getInt(cursor.getColumnIndex("requestInterval"));
        lastRequestTime = cursor.getLong(cursor.getColumnIndex("lastRequestTime"));
        // A null extra column comes back as null here, replacing the empty-string default.
        extra = cursor.getString(cursor.getColumnIndex("extra"));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sellerNick", sellerNick);
        contentValues.put("enable", isEnable);
        contentValues.put("requestInterval", requestInterval);
        contentValues.put("lastRequestTime", lastRequestTime);
        contentValues.put("extra", extra);
        return contentValues;
    }

    public String getSellerNick() {
        return sellerNick;
    }

    public void setSellerNick(String id) {
        this.sellerNick = id;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public int getRequestInterval() {
        return requestInterval;
    }

    public void setRequestInterval(int requestInterval) {
        this.requestInterval = requestInterval;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }
}
