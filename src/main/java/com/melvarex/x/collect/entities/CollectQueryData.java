/*
 * Describes a query over collected records: POI name and code, location fields, an extension
 * string and a list of CollectPoint entries, carried as a Parcelable. The parcel constructor and
 * writeToParcel must keep the same field order, with the nested point list last, rebuilt through
 * CollectPoint.CREATOR. toString builds a compact summary that leaves out unset values, using -1
 * as the marker for an unset timestamp.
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
public class CollectQueryData implements Parcelable {

    /**
     * Sentinel for "no timestamp set"; toString hides the timestamp when it equals this value.
     */
    private static final int INVALID_CODE = -1;

    public static final Creator<CollectQueryData> CREATOR = new Creator<CollectQueryData>() {
        @Override
        public CollectQueryData createFromParcel(Parcel in) {
            return new CollectQueryData(in);
        }

        @Override
        public CollectQueryData[] newArray(int size) {
            return new CollectQueryData[size];
        }
    };

    @Id(autoIncrement = true)
    private long _id;

    /**
     * Starts at -1 so a fresh object reports no timestamp; an explicit setTimestamp(-1) looks the
     * same as never setting it.
     */
    private long timestamp = INVALID_CODE;

    private String poiName;

    private String poiCode;

    private String address;

    private String floorName;

    private String build;

    private String area;

    private String province;

    private String city;

    private String region;

    private String street;

    private String collectExt;

    /**
     * May be null; writeTypedList writes a null marker for it and createTypedArrayList then
     * returns null, so null survives a parcel round trip.
     */
    private List<CollectPoint> collectPoints;

    public CollectQueryData() {}

    /**
     * Field order here must match writeToParcel exactly: _id, timestamp, the nine name and
     * location strings, collectExt, poiCode, then the point list.
     */
    protected CollectQueryData(Parcel in) {
        this._id = in.readLong();
        this.timestamp = in.readLong();

        this.poiName = in.readString();
        this.floorName = in.readString();
        this.build = in.readString();
        this.area = in.readString();
        this.address = in.readString();
        this.street = in.readString();
        this.region = in.readString();
        this.city = in.readString();
        this.province = in.readString();

        this.collectExt = in.readString();
        this.poiCode = in.readString();
        // Each element is rebuilt with CollectPoint.CREATOR, so CollectPoint's own read and write
        // order must also agree.
        this.collectPoints = in.createTypedArrayList(CollectPoint.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeLong(this.timestamp);

        dest.writeString(this.poiName);
        dest.writeString(this.floorName);
        dest.writeString(this.build);
        dest.writeString(this.area);
        dest.writeString(this.address);
        dest.writeString(this.street);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.province);

        dest.writeString(this.collectExt);
        dest.writeString(this.poiCode);
        // Writes the list size and then each CollectPoint through its own writeToParcel.
        dest.writeTypedList(this.collectPoints);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCollectExt() {
        return collectExt;
    }

    public void setCollectExt(String collectExt) {
        this.collectExt = collectExt;
    }

    public String getPoiCode() {
        return poiCode;
    }

    public void setPoiCode(String poiCode) {
        this.poiCode = poiCode;
    }

    public List<CollectPoint> getCollectPoints() {
        return collectPoints;
    }

    public void setCollectPoints(List<CollectPoint> collectPoints) {
        this.collectPoints = collectPoints;
    }

    @Override
    public String toString() {
        // Each present value is appended as ", name='value'"; for timestamp 100 and poiName "Park"
        // the result is {timestamp='100', poiName='Park'}.
        StringBuilder sb = new StringBuilder("{");

        if (timestamp != INVALID_CODE) {
            sb.append("timestamp='" + timestamp + "'");
        }

        // TextUtils.isEmpty treats both null and "" as absent, so empty strings are skipped the
        // same way as unset ones.
        if (!TextUtils.isEmpty(poiName)) {
            sb.append(", poiName='" + poiName + "'");
        }

        if (!TextUtils.isEmpty(floorName)) {
            sb.append(", floorName='" + floorName + "'");
        }

        if (!TextUtils.isEmpty(build)) {
            sb.append(", build='" + build + "'");
        }

        if (!TextUtils.isEmpty(area)) {
            sb.append(", area='" + area + "'");
        }

        if (!TextUtils.isEmpty(address)) {
            sb.append(", address='" + address + "'");
        }

        if (!TextUtils.isEmpty(street)) {
            sb.append(", street='" + street + "'");
        }

        if (!TextUtils.isEmpty(region)) {
            sb.append(", region='" + region + "'");
        }

        if (!TextUtils.isEmpty(city)) {
            sb.append(", city='" + city + "'");
        }

        if (!TextUtils.isEmpty(province)) {
            sb.append(", province='" + province + "'");
        }

        if (!TextUtils.isEmpty(collectExt)) {
            sb.append(", collectExt='" + collectExt + "'");
        }

        if (!TextUtils.isEmpty(poiCode)) {
            sb.append(", poiCode='" + poiCode + "'");
        }

        // A null or empty list is left out; otherwise the points print under the key collectList
        // using each CollectPoint's toString, e.g. collectList=[CollectPoint{cpCode='A1',
        // timestamp=5}].
        if (collectPoints != null && !collectPoints.isEmpty()) {
            sb.append(", collectList=" + Arrays.toString(collectPoints.toArray()));
        }
        sb.append('}');
        return sb.toString();
    }
}
