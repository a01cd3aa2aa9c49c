// Stand-in for the AMap search SDK's RegeocodeAddress (a reverse-geocoding answer); the stand-in
// search never produces one, the fields stay as set.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    /**
     * With no setters, every field keeps its start value: empty strings, empty lists and a null
     * street number, whereas the AMap SDK fills them from the server's answer.
     */
    private String formatAddress = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String township = "";
    private String towncode = "";
    private String neighborhood = "";
    private String building = "";
    private String adCode = "";
    private StreetNumber streetNumber;
    private final List<Object> roads = new ArrayList<>();
    private final List<Crossroad> crossroads = new ArrayList<>();
    private final List<PoiItem> pois = new ArrayList<>();
    private final List<AoiItem> aois = new ArrayList<>();
    private final List<Object> businessAreas = new ArrayList<>();

    public String getFormatAddress() { return formatAddress; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getTownship() { return township; }
    public String getTowncode() { return towncode; }
    public String getNeighborhood() { return neighborhood; }
    public String getBuilding() { return building; }
    public String getAdCode() { return adCode; }
    public StreetNumber getStreetNumber() { return streetNumber; }
    public List<Object> getRoads() { return roads; }
    public List<Crossroad> getCrossroads() { return crossroads; }
    public List<PoiItem> getPois() { return pois; }
    public List<AoiItem> getAois() { return aois; }
    public List<Object> getBusinessAreas() { return businessAreas; }
}
