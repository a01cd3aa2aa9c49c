/*
 * Groups the values of a delete request (appId, cpCodeList, collectorId, oid, oidType,
 * poiCodeList, passThrough, requestSign, token and timestamp) as a Parcelable bean with no
 * validation and no toString. The parcel constructor and writeToParcel must keep one shared order.
 * The two code lists are read with createStringArrayList to match writeStringList.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class DeleteData implements Parcelable {

    public static final Creator<DeleteData> CREATOR = new Creator<DeleteData>() {
        @Override
        public DeleteData createFromParcel(Parcel in) {
            return new DeleteData(in);
        }

        @Override
        public DeleteData[] newArray(int size) {
            return new DeleteData[size];
        }
    };

    private String appId;

    /**
     * A null list is written as a null marker by writeStringList and comes back as null, not as an
     * empty list.
     */
    private List<String> cpCodeList;

    private String collectorId;

    private String oid;

    private String oidType;

    private List<String> poiCodeList;

    private String passThrough;

    private String requestSign;

    private String token;

    /**
     * Defaults to 0 when never set; there is no -1 sentinel in this class.
     */
    private long timestamp;

    public DeleteData() {}

    /**
     * Order must mirror writeToParcel: appId, cpCodeList, collectorId, oid, oidType, poiCodeList,
     * passThrough, requestSign, token, timestamp. Inserting a field on one side only would shift
     * all later reads.
     */
    protected DeleteData(Parcel in) {
        this.appId = in.readString();
        this.cpCodeList = in.createStringArrayList();
        this.collectorId = in.readString();
        this.oid = in.readString();
        this.oidType = in.readString();
        this.poiCodeList = in.createStringArrayList();
        this.passThrough = in.readString();
        this.requestSign = in.readString();
        this.token = in.readString();
        this.timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeStringList(this.cpCodeList);
        dest.writeString(this.collectorId);
        dest.writeString(this.oid);
        dest.writeString(this.oidType);
        dest.writeStringList(this.poiCodeList);
        dest.writeString(this.passThrough);
        dest.writeString(this.requestSign);
        dest.writeString(this.token);
        dest.writeLong(this.timestamp);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<String> getCpCodeList() {
        return cpCodeList;
    }

    public void setCpCodeList(List<String> cpCodeList) {
        this.cpCodeList = cpCodeList;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOidType() {
        return oidType;
    }

    public void setOidType(String oidType) {
        this.oidType = oidType;
    }

    public List<String> getPoiCodeList() {
        return poiCodeList;
    }

    public void setPoiCodeList(List<String> poiCodeList) {
        this.poiCodeList = poiCodeList;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    public String getRequestSign() {
        return requestSign;
    }

    public void setRequestSign(String requestSign) {
        this.requestSign = requestSign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
