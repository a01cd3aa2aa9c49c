/*
 * Opens the place feed screen for place pushes, carrying the place id, the place name and the
 * enclosing area id.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.biz.aoifeed.PoiFeedActivity;
import com.alibaba.android.luffy.push.model.PushDataBean;

public class PoiFeedHandler extends PushHandler {

    public PoiFeedHandler(int requestCode) {
        super(requestCode, 10);
    }

    @Override
    public Intent getIntent(PushDataBean dataBean) {
        Intent intent = new Intent();
        Context context = RBApplication.getInstance();
        String aoiId = dataBean.getExts().getAoiId();
        String poiId = dataBean.getExts().getPoiId();
        String poiName = dataBean.getExts().getPoiName();
        // All three values are required. If any is null or empty, for example a push with a place
        // id and name but no area id, the base route-URL or home intent is returned instead.
        if (TextUtils.isEmpty(aoiId) || TextUtils.isEmpty(poiId) || TextUtils.isEmpty(poiName)) {
            return super.getIntent(dataBean);
        }
        intent.setClass(context, PoiFeedActivity.class);
        intent.putExtra("poiId", poiId);
        intent.putExtra("poiName", poiName);
        intent.putExtra("aoiId", aoiId);
        return intent;
    }
}
