/*
 * Returns a fixed, ordered action list, cut to the requested count.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 *
 * @tips 检测动作序列的固定策略
 */
public class FixedActionStrategy implements ActionStrategy {
    List<LivenessDetector.DetectType> actions;

    public FixedActionStrategy(List<LivenessDetector.DetectType> actions) {
        // Copied so that later changes to the caller's list leave the sequence unchanged;
        // getActions returns this internal list itself.
        this.actions = new LinkedList<>();
        this.actions.addAll(actions);
    }

    public List<LivenessDetector.DetectType> getActions() {
        return actions;
    }

    @Override
    public List<LivenessDetector.DetectType> generateActions(int totalActionCount) {
        // Example: for [BLINK, MOUTH, POS_YAW], a count of 2 gives [BLINK, MOUTH] and 5 gives all
        // three, each time as a new list.
        if (totalActionCount >= actions.size()) {
            return new LinkedList<>(actions);
        } else {
            List<LivenessDetector.DetectType> list = new LinkedList<>();
            for (int i = 0; i < totalActionCount; i++) {
                list.add(getActions().get(i));
            }
            return list;
        }
    }
}
