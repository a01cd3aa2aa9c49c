package com.melvarex.x.location.entities;

/**
 * One access point of a Wi-Fi scan, as the intercepters and interpolaters see it.
 */
public class WifiItem {
    private String bssid;
    private String ssid;
    private int rssi;

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
