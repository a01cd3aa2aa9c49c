/*
 * Process-wide holder of feature switches fed from Orange remote configuration. pullUpdateConfig
 * reads the app_upgrade group. refreshConfig parses a config map into the camera-save and
 * face-detect flags, which the getters then return. Until refreshConfig sees a key, camera save
 * stays enabled and face detect stays hidden. needFaceDegradeService decides from the signed-in
 * user's face id and avatar instead of from remote config.
 */
package com.alibaba.android.luffy.facedegrade;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.UserManager;
import com.taobao.orange.OrangeConfig;

import java.util.Map;

/**
 * 功能开关配置
 */
public class FeatureConfig {
    private static FeatureConfig instance;
    private static final String UPGRADE_CONFIG_GROUP = "app_upgrade";
    private final String CAMERA_SAVE_KEY = "cameraSaveEnable";
    private final String FACE_DETECT_KEY = "faceDetectVisibility";
    private boolean cameraSaveEnabled = true;
    private boolean faceDetectVisible = false;

    /**
     * Created on the first call and reused by every later call.
     */
    public static FeatureConfig getInstance() {
        if (instance == null) {
            instance = new FeatureConfig();
        }
        return instance;
    }


    /**
     * 相机保存按钮是否可用
     */
    public boolean enableCameraSaveButton() {
        return cameraSaveEnabled;
    }

    /**
     * 人脸检测是否可见
     */
    public boolean faceDetectVisibility() {
        return faceDetectVisible;
    }

    /**
     * 是否需要启动service
     */
    public boolean needFaceDegradeService() {
        // True when either the face id or the avatar is null or empty; for example, a user with a
        // face id but no avatar still gets true.
        if (TextUtils.isEmpty(UserManager.getInstance().getFaceId()) ||
            TextUtils.isEmpty(UserManager.getInstance().getUserAvatar())) {
            return true;
        }
        return false;
    }

    /**
     * 拉取更新配置
     */
    public Map<String, String> pullUpdateConfig() {
        return OrangeConfig.getInstance().getConfigs(UPGRADE_CONFIG_GROUP);
    }

    /**
     * 刷新配置
     */
    public void refreshConfig(Map<String, String> faceConfigMap) {
        // A null map leaves both flags at their current values.
        if(faceConfigMap == null) {
            return ;
        }
        try {
            final String cameraValue = faceConfigMap.get(CAMERA_SAVE_KEY);
            // A missing or empty value keeps the current flag. Any other value overwrites it, and
            // only the exact lowercase string true enables it, so TRUE or 1 turns the flag off.
            if(!TextUtils.isEmpty(cameraValue)) {
                cameraSaveEnabled = "true".equals(cameraValue);
            }

            final String faceDetectKey = faceConfigMap.get(FACE_DETECT_KEY);
            if(!TextUtils.isEmpty(faceDetectKey)) {
                faceDetectVisible = "true".equals(faceDetectKey);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
