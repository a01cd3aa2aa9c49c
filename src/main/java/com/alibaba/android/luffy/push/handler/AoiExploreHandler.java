/*
 * Builds the tap intent for area-exploration pushes. When the extras carry a non-empty area id, it
 * opens the area explore screen in a new task with the area id, name, city and a feed-refresh
 * flag. Otherwise, or if reading the extras throws, it falls back to the base route-URL or home
 * intent.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.biz.map.AoiExploreActivity;
import com.alibaba.android.luffy.push.model.PushDataBean;

public class AoiExploreHandler extends PushHandler {

    public AoiExploreHandler(int requestCode) {
        // Type 10 is the setting category that consume checks before posting, instead of the base
        // default of 0.
        super(requestCode, 10);
    }

    @Override
    public Intent getIntent(PushDataBean dataBean) {
        Intent intent = new Intent();
        try {
            String aoiId = dataBean.getExts().getAoiId();
            String aoiName = dataBean.getExts().getAoiName();
            String city = dataBean.getExts().getCity();

            if (TextUtils.isEmpty(aoiId)) {
                return super.getIntent(dataBean);
            }

            intent.setClass(RBApplication.getInstance(), AoiExploreActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("aoiId", aoiId);
            intent.putExtra("aoiName", aoiName);
            intent.putExtra("aoiCity", city);
            intent.putExtra("extra_refresh_feed", true);
            return intent;
        } catch (Exception e) {
            return super.getIntent(dataBean);
        }
    }
}
