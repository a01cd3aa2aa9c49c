/*
 * Holds one location result read through getters: place id, name, building and floor text, plus
 * latitude and longitude.
 */
package com.melvarex.x.location.entities;

/**
 * A location result: the recognised place (shop or building, floor) and its coordinates.
 */
public class LocationData {
    private String poiId;
    private String name;
    private String building;
    private String floorName;
    /**
     * Coordinates are primitives, so an unset one reads 0.0 while unset text fields read null.
     */
    private double latitude;
    private double longitude;

    public String getPoiId() {
        return poiId;
    }

    public String getName() {
        return name;
    }

    public String getBuilding() {
        return building;
    }

    public String getFloorName() {
        return floorName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
