/*
 * Serializable weather snapshot for display, with the icon, temperature and weather all kept as
 * Strings.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * 天气信息，用于展示用户天气情况，包含天气以及温度。
 */
public class WeatherInfo implements Serializable {
    /**
     * These fields have package-private access, so other classes in this package can read and
     * write them without the accessors.
     */
    String iconUrl;
    String temperature;
    String weather;


    public String getIconUrl() {
        return iconUrl;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
