/*
 * Returns the zhengqi lookup image asset path through the lookup-filter parent's
 * getLookUpBitmapPath hook.
 */
package com.alibaba.android.luffy.biz.effectcamera.filter;

public class GPUImageZhengQiFilter extends GPUImageLookUpFilter {
    @Override
    public String getLookUpBitmapPath() {
        return "filter/filter_lookup/zhengqi_lookup.png";
    }
}
