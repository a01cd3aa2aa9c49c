/*
 * Wraps a POI bean, forwarding the AOI id, device id and name to it, and keeps a position value
 * that exists only in the wrapper. The setters write through, so a change made here is seen by
 * anyone holding the bean from getBean.
 */
package com.alibaba.android.luffy.biz.sendedit.bean;

import com.alibaba.android.rainbow_data_remote.model.community.poi.BTPoiBean;

public class PoiBeanWrapper {

    private BTPoiBean bean;

    private int position;

    public PoiBeanWrapper(BTPoiBean bean) {
        // A null bean is rejected at once with a NullPointerException, so every delegate below can
        // assume the bean exists.
        if (bean == null)
            throw null;
        this.bean = bean;
    }

    public String getAoiId() {
        return bean.getAoiId();
    }

    public BTPoiBean getBean() {
        return bean;
    }

    public String getDeviceId() {
        return bean.getDeviceId();
    }

    public String getPoiName() {
        return bean.getPoiName();
    }

    public int getPosition() {
        return position;
    }

    public void setAoiId(String aoiId) {
        bean.setAoiId(aoiId);
    }

    public void setDeviceId(String deviceId) {
        bean.setDeviceId(deviceId);
    }

    public void setPoiName(String poiName) {
        bean.setPoiName(poiName);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
