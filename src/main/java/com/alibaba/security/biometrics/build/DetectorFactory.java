/*
 * Builds the two configurable parts of the liveness flow from a FaceParamsHelper. The first is a
 * FaceLivenessDetector whose DetectConfig is filled from named parameters; each parameter falls
 * back to a FaceAuthConstants value or a literal when its key is absent. The second is an
 * ActionStrategy: either a fixed sequence taken from the parameters or a GroupActionStrategy.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;
import com.alibaba.security.biometrics.face.auth.FaceAuthConstants;
import com.alibaba.security.biometrics.params.FaceParamsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *
 * @tips 构建活体检测器或活体检测动作生成策略的工厂类
 */
public class DetectorFactory {
    /** 创建活体检测算法引擎实例 */
    public static LivenessDetector createDetector(FaceParamsHelper paramsHelper) {
        /** 设置动检测基本配置 */
        DetectConfig detectConfig = new DetectConfig();
        /** 人脸最小阈值 */
        detectConfig.setMinFaceSize(100f);
        /** 运行时间 */
        detectConfig.setTimeout(paramsHelper.getParams().getInt("K_TIMEOUT", FaceAuthConstants.faceMarginPixels));
        /** 日志输出 */
        detectConfig.setDebugEnabled(LogUtil.enabled);
        /** 人脸歪转角度 */
        detectConfig.setFaceRollAngle(paramsHelper.getParams().getFloat("KEY_ACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleUpFactor));
        detectConfig.setFaceRollThreshold(paramsHelper.getParams().getFloat("KEY_NOTACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleDownFactor));
        /** 重试次数 */
        detectConfig.setRetryCount(paramsHelper.getParams().getInt("K_NF_T", FaceAuthConstants.maxAttempts));
        // The yaw and pitch limits come from separate keys, and each missing key falls back to its
        // own FaceAuthConstants value.
        detectConfig.setYawAngle(paramsHelper.getParams().getFloat("KEY_YAW_THRESHOLD", FaceAuthConstants.thresholdLow));
        detectConfig.setPitchAngle(paramsHelper.getParams().getFloat("KEY_PITCH_THRESHOLD", FaceAuthConstants.thresholdHigh));
        /** 帧质量 */
        detectConfig.setFrameCount(paramsHelper.getParams().getInt("KEY_COMPRESS_QUALITY", 80));
        return new FaceLivenessDetector(detectConfig);
    }

    /** 根据FaceParamHelper类构建ActionStrategy对象 */
    public static ActionStrategy createActionStrategy(FaceParamsHelper paramsHelper) {
        // The fixed strategy is used only when K_STRATEGY exists and yields a non-null int array.
        // A key that is present but holds a null array falls through to the group strategy.
        if (paramsHelper.getParams().containsKey("K_STRATEGY")) {
            /** 使用参数指定的固定动作序列 */
            List<LivenessDetector.DetectType> actions = new ArrayList<>();
            int[] strategies = paramsHelper.getParams().getIntArray("K_STRATEGY");
            if (strategies != null) {
                /** 遍历指定策略类型 */
                for (int strategy : strategies) {
                    // Entries are converted one at a time in array order, so the actions keep the
                    // order the array lists them in, and duplicates are kept.
                    actions.add(LivenessDetector.DetectType.valueOf(strategy));
                }
                return new FixedActionStrategy(actions);
            }
        }
        return new GroupActionStrategy();
    }
}
