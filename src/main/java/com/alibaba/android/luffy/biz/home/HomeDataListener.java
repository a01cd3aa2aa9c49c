/*
 * Passes each API result from RainbowDataRouter to the held MainActivity's appendPostDetails,
 * casting the data to a raw List.
 */
package com.alibaba.android.luffy.biz.home;

import com.alibaba.android.luffy.RainbowDataRouter;

import java.util.List;

public final class HomeDataListener implements RainbowDataRouter.LoadCallback {
    public final MainActivity activity;

    public HomeDataListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onApiLoaded(String api, Object data) {
        activity.appendPostDetails(api, (List) data);
    }
}
