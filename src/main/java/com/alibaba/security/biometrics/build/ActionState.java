/*
 * Tracks one liveness run through an ordered list of detect actions: setActions installs the list
 * and rewinds the cursor to before its first entry, nextActionType steps forward, and
 * getCurrentActionType reads the entry at the cursor, with DONE standing for both before start and
 * past the end. The phase, strategy and running flag are only stored for other code to read.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次活体检测的动作进度：当前阶段、动作序列及其执行位置
 */
public class ActionState {
    private int currentPhase;
    private boolean running;
    private ActionStrategy strategy;
    private List<LivenessDetector.DetectType> actions = new ArrayList<>();
    /** 当前动作在序列中的位置，-1 表示尚未开始 */
    private int actionIndex = -1;

    public int getCurrentPhase() {
        return currentPhase;
    }

    public void setCurrentPhase(int phase) {
        this.currentPhase = phase;
    }

    public ActionStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(ActionStrategy strategy) {
        this.strategy = strategy;
    }

    public List<LivenessDetector.DetectType> getActions() {
        return actions;
    }

    public void setActions(List<LivenessDetector.DetectType> actions) {
        // Null becomes an empty list so size and get never meet null, and the cursor rewinds so a
        // new list starts from before its first action.
        this.actions = actions != null ? actions : new ArrayList<LivenessDetector.DetectType>();
        this.actionIndex = -1;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public int getActionTotal() {
        return actions.size();
    }

    /** 当前正在做的动作；未开始或已做完时为 DONE */
    public LivenessDetector.DetectType getCurrentActionType() {
        // One test covers both ends: -1 before the first step and size after the last.
        if (actionIndex < 0 || actionIndex >= actions.size()) {
            return LivenessDetector.DetectType.DONE;
        }
        return actions.get(actionIndex);
    }

    /** 最近完成的动作 */
    public LivenessDetector.DetectType getLastActionType() {
        return getCurrentActionType();
    }

    /** 前进到下一个动作并返回它；序列做完时返回 DONE */
    public LivenessDetector.DetectType nextActionType() {
        // The cursor stops at size, so with two actions the calls return the first, the second,
        // DONE, DONE while the index goes 0, 1, 2, 2.
        if (actionIndex < actions.size()) {
            actionIndex++;
        }
        return getCurrentActionType();
    }

    public int getRotationAngle() {
        return DisplayUtil.getRotationAngle();
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
        // A new list rather than clear(), so a list handed in through setActions is left untouched
        // for its caller.
        actions = new ArrayList<>();
        actionIndex = -1;
    }
}
