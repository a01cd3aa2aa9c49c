/*
 * Header data for an area feed: weather strings, whether base data exists, counts of posters and
 * posts, and an activity score. Weather is kept both as loose strings and as a WeatherInfo object;
 * getWeatherInfo builds that object from the strings the first time it is asked for when none was
 * set.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class AoiFeedHeadBean implements Serializable {

    private String weather;// 天气
    private String reporttime;// 时间

    private boolean hasFeed;// 是否有基础数据
    private String temperature;//温度
    private String picture;//天气背景icon
    private int senderCount;//空间发帖博友数
    private long postCount;//空间帖子数
    private int activeScore;//空间活跃度

    private WeatherInfo weatherInfo;// 天气信息

    private String iconUrl;// 天气 icon

    public int getActiveScore() {
        return activeScore;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPicture() {
        return picture;
    }

    public long getPostCount() {
        return postCount;
    }

    public String getReporttime() {
        return reporttime;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public WeatherInfo getWeatherInfo() {
        // Lazy build: with no WeatherInfo set, one is made from weather, iconUrl and temperature
        // and cached. Strings changed after that first call do not reach the cached object;
        // setWeatherInfo(null) clears the cache so the next call builds it again.
        if (weatherInfo == null) {
            weatherInfo = new WeatherInfo();
            weatherInfo.setWeather(weather);
            weatherInfo.setIconUrl(iconUrl);
            weatherInfo.setTemperature(temperature);
        }
        return weatherInfo;
    }

    public boolean isHasFeed() {
        return hasFeed;
    }

    public void setActiveScore(int activeScore) {
        this.activeScore = activeScore;
    }

    public void setHasFeed(boolean hasFeed) {
        this.hasFeed = hasFeed;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public void setReporttime(String reporttime) {
        this.reporttime = reporttime;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * A non-null value set here is returned as is by getWeatherInfo in place of one built from the
     * loose strings.
     */
    public void setWeatherInfo(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
    }
}
