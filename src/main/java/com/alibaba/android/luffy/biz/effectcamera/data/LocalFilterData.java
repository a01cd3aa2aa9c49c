package com.alibaba.android.luffy.biz.effectcamera.data;

import com.alibaba.android.luffy.biz.effectcamera.bean.FilterItem;
import com.alibaba.android.luffy.biz.effectcamera.filter.FilterResConfig;
import com.alibaba.android.luffy.biz.effectcamera.filter.GPUImageLookUpFilter;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;

/**
 * The filters built into the app (FilterResConfig), as filter items: id is the position in that
 * table, icon and lookup image are asset paths, status 0 (built in) and full intensity.
 */
public class LocalFilterData {
    public static final FilterItemRemoteBean[] FILTERS = build();

    private static FilterItemRemoteBean[] build() {
        FilterItemRemoteBean[] filters = new FilterItemRemoteBean[FilterResConfig.res.length];
        for (int i = 0; i < FilterResConfig.res.length; i++) {
            FilterItem<?> item = FilterResConfig.res[i];
            FilterItemRemoteBean bean = new FilterItemRemoteBean();
            bean.setId(i);
            bean.setName(item.getName());
            bean.setIcon(item.getIcon().getPath().substring(1));
            bean.setLookupPath(lookupPath(item));
            bean.setStatus(0);
            bean.setIntensity(100);
            filters[i] = bean;
        }
        return filters;
    }

    private static String lookupPath(FilterItem<?> item) {
        if (item.getCls() == null) {
            return null;
        }
        try {
            return ((GPUImageLookUpFilter) item.getCls().newInstance()).getLookUpBitmapPath();
        } catch (Exception e) {
            return null;
        }
    }
}
