/*
 * Reads remote settings through OrangeConfig. It returns the app_upgrade group as a raw map and
 * reads the faceDegrade key of the switch group as an int. It then combines that int with the
 * user's face ID and avatar to decide whether face-degrade handling is needed.
 */
package com.alibaba.android.luffy.settingpush;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.UserManager;
import com.taobao.orange.OrangeConfig;

import java.util.Map;

public class SettingPushUtil {
    private static SettingPushUtil mInstance;

    private static final String ORANGE_APP_UPDATE = "app_upgrade";
    private static final String ORANGE_SWITCH = "switch";
    private static final String KEY_SWITCH_FACE_DEGRADE = "faceDegrade";//面容验证功能开关

    public static final int FACE_DEGRADE_NO = 0;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static SettingPushUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SettingPushUtil();
        }
        return mInstance;
    }

    public Map<String, String> pullUpdateConfig(){
        return OrangeConfig.getInstance().getConfigs(ORANGE_APP_UPDATE);
    }

    /**
     * A missing switch group or missing faceDegrade key yields FACE_DEGRADE_NO (0). A present
     * value is parsed as an int, so "1" returns 1.
     */
    public int pullFaceDegradeConfig(){
        Map<String, String> switchConfig = OrangeConfig.getInstance().getConfigs(ORANGE_SWITCH);
        if(switchConfig != null && switchConfig.get(KEY_SWITCH_FACE_DEGRADE) != null){
            return Integer.parseInt(switchConfig.get(KEY_SWITCH_FACE_DEGRADE));
        } else {
            return FACE_DEGRADE_NO;
        }
    }

    /**
     * True when the switch holds any value other than 0, or when either the face ID or the avatar
     * is empty. For example, a switch of 0 with both present gives false.
     */
    public boolean needFaceDegradeService(){
        return (pullFaceDegradeConfig() != FACE_DEGRADE_NO ||
                TextUtils.isEmpty(UserManager.getInstance().getFaceId()) ||
                TextUtils.isEmpty(UserManager.getInstance().getUserAvatar()));
    }
}
