// Stand-in for the AMap search SDK's Crossroad (part of a reverse-geocoding answer).
package com.amap.api.services.road;

public class Crossroad {
    private String firstRoadId, firstRoadName, secondRoadId, secondRoadName, name, direction, type;
    private float distance, roadWidth;

    public String getFirstRoadId() { return firstRoadId; }
    public String getFirstRoadName() { return firstRoadName; }
    public String getSecondRoadId() { return secondRoadId; }
    public String getSecondRoadName() { return secondRoadName; }
    public String getName() { return name; }
    public float getDistance() { return distance; }
    public String getDirection() { return direction; }
    public float getRoadWidth() { return roadWidth; }
    public String getType() { return type; }
}
