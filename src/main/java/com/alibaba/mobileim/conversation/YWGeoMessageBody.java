package com.alibaba.mobileim.conversation;

/**
 * The body of a location message: where it is and its address.
 */
public abstract class YWGeoMessageBody extends YWMessageBody {

    public abstract double getLongitude();

    public abstract double getLatitude();

    public abstract String getAddress();
}
