/*
 * Holds an area value, its text description and the list of CustomPoiBean entries that belong to
 * it.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 *     area            : poi面积
 *     areaStr         : poi面积描述
 *     devicePoiVoList : poi内容
 * </pre>
 */
public class PoiAreaBean implements Serializable {
    private int area;
    private String areaStr;
    /**
     * The list is stored and returned by reference and is null until set, so callers that iterate
     * it must handle null.
     */
    private List<CustomPoiBean> devicePoiVoList;

    public int getArea() {
        return area;
    }

    public String getAreaStr() {
        return areaStr;
    }

    public List<CustomPoiBean> getDevicePoiVoList() {
        return devicePoiVoList;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setAreaStr(String areaStr) {
        this.areaStr = areaStr;
    }

    public void setDevicePoiVoList(List<CustomPoiBean> devicePoiVoList) {
        this.devicePoiVoList = devicePoiVoList;
    }
}
