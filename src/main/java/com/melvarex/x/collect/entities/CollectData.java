/*
 * Holds one collected record as a Parcelable bean: a name, location fields from floor up to
 * province, codes, a token and a pass-through value. A Parcel carries no field names, so the
 * parcel constructor and writeToParcel must handle the fields in the same fixed order. Adding a
 * field means inserting its read and its write at matching positions.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.melvarex.x.db.Id;
import com.melvarex.x.db.Table;

@Table(name = "DC")
@Keep
public class CollectData implements Parcelable {

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<CollectData> CREATOR = new Parcelable.Creator<CollectData>() {
        @Override
        public CollectData createFromParcel(Parcel source) {
            return new CollectData(source);
        }

        @Override
        public CollectData[] newArray(int size) {
            return new CollectData[size];
        }
    };

    /**
     * Carried through the parcel but has no getter or setter here, so code using this class can
     * neither read nor change it directly.
     */
    @Id(autoIncrement = true)
    private long _id;

    /**
     * Stays 0 until setTimestamp is called; unlike the query and response classes there is no -1
     * default here.
     */
    private long timestamp;

    private String token;

    private String collectExt;

    private String poiCode;

    private String collectorId;

    private String passThrough;

    private String name;

    private String floorName;

    private String build;//楼栋号

    private String area;//片区

    private String address;

    private String street;//街道

    private String region;//区县

    private String city;//城市

    private String province;//省份

    public CollectData() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them: two longs, then the nine name
     * and location strings, then collectExt, poiCode, token, collectorId and passThrough. Swapping
     * any two reads would shift every later value into the wrong field.
     */
    protected CollectData(Parcel in) {
        this._id = in.readLong();
        this.timestamp = in.readLong();

        this.name = in.readString();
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
        this.token = in.readString();
        this.collectorId = in.readString();
        this.passThrough = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeLong(this.timestamp);

        dest.writeString(this.name);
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
        dest.writeString(this.token);

        dest.writeString(this.collectorId);
        dest.writeString(this.passThrough);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }
}
