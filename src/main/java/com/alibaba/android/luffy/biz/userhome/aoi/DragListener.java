/*
 * Lets a host react as a list reaches or leaves its top.
 */
package com.alibaba.android.luffy.biz.userhome.aoi;

public interface DragListener{
    /**
     * @param isTop 列表第一项是否完全可见
     */
    void onDragger(boolean isTop);
}
