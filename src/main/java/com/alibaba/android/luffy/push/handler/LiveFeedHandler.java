/*
 * Opens the live feed screen for live pushes. It passes the sender id, the live id parsed to a
 * long, and a label built from city and area name by StringUtils.combineCityAndAoiName. When the
 * live id is null or empty, the base route-URL or home intent is used instead.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.livefeed.LiveFeedActivity;
import com.alibaba.android.luffy.push.model.PushDataBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;

public class LiveFeedHandler extends PushHandler {

    public LiveFeedHandler(int requestCode) {
        // Type 10 is the setting category that consume checks before posting, instead of the base
        // default of 0.
        super(requestCode, 10);
    }

    @Override
    public Intent getIntent(PushDataBean dataBean) {
        Intent intent = new Intent();
        Context context = RBApplication.getInstance();
        String liveId = dataBean.getExts().getLiveId();
        long liveSenderId = dataBean.getExts().getLiveSenderId();
        String aoiName= dataBean.getExts().getAoiName();
        String city = dataBean.getExts().getCity();
        String liveAoiName = StringUtils.combineCityAndAoiName(city, aoiName);
        if (TextUtils.isEmpty(liveId)) {
            return super.getIntent(dataBean);
        }
        intent.setClass(context, LiveFeedActivity.class);
        intent.putExtra("senderId", liveSenderId);
        intent.putExtra("liveId", Long.parseLong(liveId));
        intent.putExtra("liveAoiName", liveAoiName);
        return intent;
    }
}
