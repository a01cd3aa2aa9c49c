/*
 * Carries a reply to a collection request: a return code and message, a POI code, timestamp,
 * request signature, the returned CollectPoint list and a pass-through value. It travels as a
 * Parcelable, with the parcel constructor and writeToParcel sharing one field order. It can be
 * duplicated through the copy constructor. toString always shows retCode and msg but drops unset
 * optional values.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.melvarex.x.db.Id;

import java.util.Arrays;
import java.util.List;

@Keep
public class CollectResponseData implements Parcelable, Cloneable {

    private static final int INVALID_CODE = -1;

    public static final Creator<CollectResponseData> CREATOR = new Creator<CollectResponseData>() {
        @Override
        public CollectResponseData createFromParcel(Parcel in) {
            return new CollectResponseData(in);
        }

        @Override
        public CollectResponseData[] newArray(int size) {
            return new CollectResponseData[size];
        }
    };

    @Id(autoIncrement = true)
    private long _id;

    /**
     * Defaults to 0 when neither set nor read from a parcel.
     */
    private int retCode;

    private String msg;

    private String poiCode;

    /**
     * Defaults to -1 so toString can tell an unset timestamp from a real one.
     */
    private long timestamp = INVALID_CODE;

    private String requestSign;

    private List<CollectPoint> collectPoints;

    private String passThrough;

    public CollectResponseData() {}

    /**
     * Reads in the same order writeToParcel writes: _id, retCode, msg, poiCode, timestamp,
     * requestSign, the typed point list, passThrough. Any mismatch would misalign every later
     * field.
     */
    protected CollectResponseData(Parcel in) {
        this._id = in.readLong();
        this.retCode = in.readInt();
        this.msg = in.readString();
        this.poiCode = in.readString();
        this.timestamp = in.readLong();
        this.requestSign = in.readString();
        this.collectPoints = in.createTypedArrayList(CollectPoint.CREATOR);
        this.passThrough = in.readString();
    }

    /**
     * Copies field by field, so the new object shares the same collectPoints list; adding or
     * removing points through either object is seen by both.
     */
    public CollectResponseData(CollectResponseData data) {
        this._id = data._id;
        this.retCode = data.retCode;
        this.msg = data.msg;
        this.poiCode = data.poiCode;
        this.timestamp = data.timestamp;
        this.requestSign = data.requestSign;
        this.collectPoints = data.collectPoints;
        this.passThrough = data.passThrough;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeInt(this.retCode);
        dest.writeString(this.msg);
        dest.writeString(this.poiCode);
        dest.writeLong(this.timestamp);
        dest.writeString(this.requestSign);
        dest.writeTypedList(this.collectPoints);
        dest.writeString(this.passThrough);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPoiCode() {
        return poiCode;
    }

    public void setPoiCode(String poiCode) {
        this.poiCode = poiCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRequestSign() {
        return requestSign;
    }

    public void setRequestSign(String requestSign) {
        this.requestSign = requestSign;
    }

    public List<CollectPoint> getCollectPoints() {
        return collectPoints;
    }

    public void setCollectPoints(List<CollectPoint> collectPoints) {
        this.collectPoints = collectPoints;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");

        // retCode and msg are always printed, so a null msg appears as msg='null'.
        sb.append("retCode=" + retCode);
        sb.append(", msg='" + msg + "'");

        if (!TextUtils.isEmpty(poiCode)) {
            sb.append(", poiCode='" + poiCode + "'");
        }

        // For timestamp 42 this adds , timestamp='42'; the default -1 adds nothing.
        if (timestamp != INVALID_CODE) {
            sb.append(", timestamp='" + timestamp + "'");
        }

        if (!TextUtils.isEmpty(requestSign)) {
            sb.append(", requestSign='" + requestSign + "'");
        }

        // Null and empty lists are both left out; otherwise the points print through
        // CollectPoint.toString.
        if (collectPoints != null && !collectPoints.isEmpty()) {
            sb.append(", collectPoints=" + Arrays.toString(collectPoints.toArray()) + "'");
        }

        if (!TextUtils.isEmpty(passThrough)) {
            sb.append(", passThrough='" + passThrough + "'");
        }

        sb.append('}');
        return sb.toString();
    }
}
