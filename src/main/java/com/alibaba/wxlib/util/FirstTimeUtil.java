package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether an action (a guide, a tip) happens for the first time since the app was
 * installed. Done actions are kept in preferences; clear() drops the in-memory copy so the next
 * question reads them again.
 */
public class FirstTimeUtil {

    private static final String PREFS_NAME = "FirstTimeUtil";

    public enum FirstTimeAction {
        WITHDRAW_MESSAGE,
        AUDIO2TEXT_GUIDE,
        AUDIO2TEXT_ON,
        AUDIO2TEXT_OFF
    }

    private static final Set<FirstTimeAction> sDone = new HashSet<FirstTimeAction>();

    /**
     * True the first time it is asked for an action after installation; the action then counts as
     * done.
     */
    public static synchronized boolean isFirstTimeAfterInstallation(FirstTimeAction action) {
        if (sDone.contains(action)) {
            return false;
        }
        sDone.add(action);
        Application app = SysUtil.getApplication();
        if (app == null) {
            return true;
        }
        SharedPreferences prefs = IMPrefsTools.getPreferences(app, PREFS_NAME);
        if (prefs.getBoolean(action.name(), false)) {
            return false;
        }
        prefs.edit().putBoolean(action.name(), true).apply();
        return true;
    }

    public static synchronized void clear() {
        sDone.clear();
    }
}
