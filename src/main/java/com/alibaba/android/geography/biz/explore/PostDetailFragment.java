/*
 * Post detail variant that allows rotation, uses in/out direction 0, keeps whatever command is set
 * and returns it, and forwards analytics events.
 */
package com.alibaba.android.geography.biz.explore;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

public class PostDetailFragment extends PostDetailBaseFragment {
    private int mCommand;

    @Override
    protected boolean enableRotate() {
        return true;
    }

    @Override
    int getInOutDirection() {
        return 0;
    }

    @Override
    int getCommand() {
        return mCommand;
    }

    @Override
    public void setCommand(int command) {
        mCommand = command;
    }

    @Override
    void onMobclickEvent(String eventId) {
        // Null or empty event ids are skipped, so AnalyticsTracker only receives real ids.
        if (!TextUtils.isEmpty(eventId)) {
            AnalyticsTracker.onEvent(getActivity(), eventId, null);
        }
    }

}
