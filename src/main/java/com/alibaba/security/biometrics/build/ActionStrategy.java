package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

import java.util.List;

/**
 * <pre>
 *
 * @tips 活体检测动作生成策略
 */
public interface ActionStrategy {
    /**
     * generate the action list of next process
     *
     * @param totalAction total action count
     * @return action list
     */
    List<LivenessDetector.DetectType> generateActions(int totalAction);
}
