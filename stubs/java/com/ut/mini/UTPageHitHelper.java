// Stand-in for the UT analytics SDK's UTPageHitHelper: keeps the current page and its name, which
// the code reads back; page properties go to Android's log.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTPageHitHelper {
    private static final UTPageHitHelper INSTANCE = new UTPageHitHelper();
    private Object currentPage;
    private String currentPageName;

    public static UTPageHitHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void pageAppear(Object page) {
        currentPage = page;
        currentPageName = page == null ? null : page.getClass().getSimpleName();
    }

    public synchronized void pageDisAppear(Object page) {
        if (page == currentPage) {
            currentPage = null;
            currentPageName = null;
        }
    }

    synchronized void updatePageName(String pageName) {
        currentPageName = pageName;
    }

    public synchronized String getCurrentPageName() {
        return currentPageName;
    }

    public void updatePageProperties(Map<String, String> properties) {
        Log.d("UTPageHitHelper", "page properties " + properties);
    }
}
