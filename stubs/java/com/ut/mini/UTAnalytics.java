// Stand-in for the UT analytics SDK's UTAnalytics: hands out trackers and keeps the signed-in
// account; nothing is sent to the analytics server.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker defaultTracker = new UTTracker();
    private final Map<String, UTTracker> trackers = new HashMap<>();
    private String userNick;
    private String userId;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public synchronized UTTracker getTracker(String trackId) {
        UTTracker tracker = trackers.get(trackId);
        if (tracker == null) {
            tracker = new UTTracker();
            trackers.put(trackId, tracker);
        }
        return tracker;
    }

    public synchronized void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }
}
