// Stand-in for the UT analytics SDK's UTTracker: page views and hits go to Android's log; nothing
// is sent to the analytics server.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {
    private static final String TAG = "UTTracker";

    public void pageAppear(Object page) {
        UTPageHitHelper.getInstance().pageAppear(page);
    }

    public void pageAppear(Object page, String pageName) {
        UTPageHitHelper.getInstance().pageAppear(page);
        UTPageHitHelper.getInstance().updatePageName(pageName);
    }

    public void pageAppearDonotSkip(Object page) {
        pageAppear(page);
    }

    public void pageAppearDonotSkip(Object page, String pageName) {
        pageAppear(page, pageName);
    }

    public void pageDisAppear(Object page) {
        UTPageHitHelper.getInstance().pageDisAppear(page);
    }

    public void updatePageName(Object page, String pageName) {
        UTPageHitHelper.getInstance().updatePageName(pageName);
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "hit " + hit);
    }
}
