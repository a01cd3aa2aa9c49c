// Stand-in for the video chat engine (native), which the app does not ship.
package com.alibaba.mobileim.ui.videochat;

/**
 * Stand-in for the video chat engine's manager: the app ships no video chat engine, so no call
 * is ever going on and there is no call target.
 */
public class VideoEngineManager {

    private static final VideoEngineManager instance = new VideoEngineManager();

    private String mTargetId;

    public static VideoEngineManager getInstance() {
        return instance;
    }

    /**
     * The user id of the other side of the running call; null when no call runs.
     */
    public String getTargetId() {
        return mTargetId;
    }
}
