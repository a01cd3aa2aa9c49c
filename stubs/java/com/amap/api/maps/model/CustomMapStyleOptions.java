// Stand-in for the AMap SDK's CustomMapStyleOptions: a custom map style file, kept but not drawn.
package com.amap.api.maps.model;

public class CustomMapStyleOptions {
    private boolean enable;
    private String styleDataPath;
    private String styleExtraPath;

    public CustomMapStyleOptions setEnable(boolean enable) { this.enable = enable; return this; }
    public CustomMapStyleOptions setStyleDataPath(String path) { this.styleDataPath = path; return this; }
    public CustomMapStyleOptions setStyleExtraPath(String path) { this.styleExtraPath = path; return this; }
    public boolean isEnable() { return enable; }
    public String getStyleDataPath() { return styleDataPath; }
}
