/*
 * Base for AOI shapes drawn on an AMap map. Subclasses forward styling, visibility, removal and
 * hit tests to a wrapped map overlay. This class keeps the selection flag and turns it into fill
 * and stroke changes through the abstract setters.
 */
package com.alibaba.android.geography.model;

import com.alibaba.android.geography.tools.AMapHelper;
import com.amap.api.maps.model.LatLng;

/**
 * 所有aoi形状的基类
 */
public abstract class AoiArea {

    // 标识当前指示点是否选中
    private boolean mSelected;


    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Fill and stroke both come from the AMapHelper constants, so the drawn style follows the
     * flag. The flag starts false, which matches the unselected style AMapHelper gives to new
     * shapes.
     */
    public void setSelected(boolean selected) {
        this.mSelected = selected;
        // 设置填充颜色
        setFillColor(selected ? AMapHelper.POLYGON_FILL_COLOR_SELECTED : AMapHelper.POLYGON_FILL_COLOR_UNSELECTED);
        // 设置描边宽度
        setStrokeWidth(selected ? AMapHelper.POLYGON_STORKE_WIDTH : AMapHelper.POLYGON_STORKE_WIDTH_UNSELECTED);
    }

    public abstract void remove();

    public abstract String getId();

    public abstract void setStrokeWidth(float width);

    public abstract float getStrokeWidth();

    public abstract void setStrokeColor(int color);

    public abstract int getStrokeColor();

    public abstract void setFillColor(int color);

    public abstract int getFillColor();

    public abstract void setZIndex(float zIndex);

    public abstract float getZIndex();

    public abstract void setVisible(boolean visible);

    public abstract boolean isVisible();

    public abstract boolean contains(LatLng point);

}
