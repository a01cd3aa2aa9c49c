// Stand-in for the AMap search SDK's StreetNumber (part of a reverse-geocoding result).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class StreetNumber {
    private String street;
    private String number;
    private String direction;
    private float distance;
    private LatLonPoint latLonPoint;

    public String getStreet() { return street; }
    public String getNumber() { return number; }
    public String getDirection() { return direction; }
    public float getDistance() { return distance; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
}
