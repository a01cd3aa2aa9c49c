/*
 * Pairs a code string with a timestamp as a small Parcelable value, written and read in the order
 * code then timestamp. Its toString is what the point lists in CollectQueryData and
 * CollectResponseData print through Arrays.toString.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectPoint implements Parcelable {

    private long timestamp;

    private String cpCode;

    public CollectPoint() {}

    /**
     * Must read cpCode before timestamp to mirror writeToParcel; reversing only one side would
     * misread the string and the long.
     */
    protected CollectPoint(Parcel in) {
        this.cpCode = in.readString();
        this.timestamp = in.readLong();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public static final Parcelable.Creator<CollectPoint> CREATOR = new Parcelable.Creator<CollectPoint>() {
        @Override
        public CollectPoint createFromParcel(Parcel source) {
            return new CollectPoint(source);
        }

        @Override
        public CollectPoint[] newArray(int size) {
            return new CollectPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cpCode);
        dest.writeLong(this.timestamp);
    }

    public String getCpCode() {
        return cpCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "CollectPoint{" +
                "cpCode='" + cpCode + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
