/*
 * Wraps the Orange remote configuration client. initOrange sets it up with the app key,
 * environment and version code, registers one shared listener on the fixed namespace list, then
 * reads each namespace once. When a watched namespace updates, the listener fetches its key-value
 * map and hands chosen values to URL, character, camera-size and face-degrade holders. The static
 * getters read through the shared mConfig instance and default to "user_setting", which is not in
 * the watched list, so changes there are seen only by direct reads.
 */
package com.alibaba.android.luffy.tools;

import android.app.Application;

import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.settingpush.FaceDegradeEvent;
import com.alibaba.android.luffy.settingpush.SettingPushUtil;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.taobao.orange.OrangeConfigListenerV1;
import com.taobao.orange.OConfig;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrangeUtil {

    private static final String TAG = "OrangeUtil";

    private static final String ORANGE_NS_AUS_CDN = "aus_cdn";
    private static final String ORANGE_NS_FODDER_CONFIG = "fodder_config";
    private static final String ORANGE_NS_TC_CDN = "tc_cdn";
    private static final String ORANGE_NS_USER_SETTING = "user_setting";

    public static final String ORANGE_GIF_KEYS = "gif_key";

    private static final String ORANGE_HELP_DOCUMENT = "help_document";

    private static final String ORANGE_ANIMOJI = "animoji";
    private static final String ORANGE_HELP_VIDEOS = "help_videos";
    private static final String ORANGE_HELP_ANIMOJI = "animoji_help";
    private static final String ORANGE_CAMERA_PREVIEW = "camera_preview_size";
    private static final String ORANGE_SWITCH = "switch";

    /**
     * Namespaces watched by the listener and read at init. A name added here also needs a branch
     * in onConfigUpdate, or its updates are only logged.
     */
    private static String[] ORANGE_NAMESPACES = {ORANGE_NS_AUS_CDN, ORANGE_NS_FODDER_CONFIG,
            ORANGE_NS_TC_CDN, ORANGE_HELP_DOCUMENT, ORANGE_ANIMOJI, ORANGE_HELP_VIDEOS, ORANGE_HELP_ANIMOJI,
            ORANGE_CAMERA_PREVIEW, ORANGE_SWITCH, ORANGE_GIF_KEYS};

    /**
     * Captured from getInstance when the class loads. Every read and unregister goes through this
     * one reference.
     */
    private static com.taobao.orange.OrangeConfig mConfig = com.taobao.orange.OrangeConfig.getInstance();

    /**
     * Dispatches on the namespace name, re-reading that namespace's whole map before picking keys.
     * A namespace matched by no branch is logged and ignored.
     */
    private final static OrangeConfigListenerV1 mOrangeConfigListener = new OrangeConfigListenerV1() {
        @Override
        public void onConfigUpdate(String namespace, boolean b) {
            LogUtils.i(TAG, "onConfigUpdate " + namespace);
            Map<String, String> kvItems = mConfig.getConfigs(namespace);
            LogUtils.i(TAG, "user_setting " + kvItems);
            if (ORANGE_NS_TC_CDN.equals(namespace)) {
                RBUrlUtils.setVideoUrlDomain(kvItems.get("url"));
            } else if (ORANGE_HELP_DOCUMENT.equals(namespace)) {
                RBUrlUtils.setNotificationGaidanceImageMap(kvItems);
            } else if (ORANGE_ANIMOJI.equals(namespace)) {
                // Only this branch catches exceptions. A failure while parsing "list" or
                // "character" is logged and dropped, so the callback still returns normally.
                try {
                    CharacterManager.getInstance().addCharactersByServerData(kvItems.get("list"));
                    CharacterManager.getInstance().setPushInfo(kvItems.get("character"));
                } catch (Exception e) {
                    LogUtils.e(TAG, "mOrangeConfigListener " + " ORANGE_ANIMOJI " + e.toString());
                }
            } else if (ORANGE_HELP_VIDEOS.equals(namespace)) {
                RBUrlUtils.setHelpVideoMap(kvItems);
            } else if (ORANGE_HELP_ANIMOJI.equals(namespace)) {
                CharacterManager.getInstance().setAnimojiHelpInfo(kvItems.get("list"));
            } else if (ORANGE_CAMERA_PREVIEW.equals(namespace)) {
                CameraParamsManager.getInstance().setRecommendSize(kvItems);
            } else if (ORANGE_SWITCH.equals(namespace)) {
                // This branch ignores kvItems and reads the setting through SettingPushUtil. Any
                // non-zero result posts a FaceDegradeEvent on the default bus, and zero posts
                // nothing.
                int faceDegradeConfig = SettingPushUtil.getInstance().pullFaceDegradeConfig();
                if (faceDegradeConfig != 0) {
                    EventBus.getDefault().post(new FaceDegradeEvent());
                }
            } else if (ORANGE_GIF_KEYS.equals(namespace)) {
                RBUrlUtils.setGifKeys(kvItems.get("keyWord"));
            }
        }
    };

    /**
     * Call once at startup, before the getters. The client is initialised, then the listener is
     * registered, then each namespace is read; the results of those reads are discarded, so the
     * loop runs only for its effect inside the client.
     */
    public static void initOrange(Application application, String appKey, int envMode) {

        LogUtils.i(TAG, appKey + ", " + envMode);
        com.taobao.orange.OrangeConfig config = com.taobao.orange.OrangeConfig.getInstance();
        config.init(application, new OConfig.Builder().setEnv(envMode).setAppKey(appKey)
                .setAppVersion(Integer.toString(SystemUtils.getVersionCode(application))).build());
        config.registerListener(ORANGE_NAMESPACES, mOrangeConfigListener);
        for (int i = 0; i < ORANGE_NAMESPACES.length; i++) {
            config.getConfigs(ORANGE_NAMESPACES[i]);
        }
    }

    public static void setUserID(String userID) {
        com.taobao.orange.OrangeConfig.getInstance().setUserId(userID);
    }

    public static Map<String, String> getConfigs(String ns) {
        return mConfig.getConfigs(ns);
    }

    /**
     * Shortcut for the "user_setting" namespace.
     */
    public static Map<String, String> getConfigs() {
        return getConfigs(ORANGE_NS_USER_SETTING);
    }

    public static Map<String, String> getAusCDNConfig() {
        return getConfigs(ORANGE_NS_AUS_CDN);
    }

    /**
     * def is passed to the client as the fallback value for a missing key.
     */
    public static String getConfig(String ns, String key, String def) {
        return mConfig.getConfig(ns, key, def);
    }

    public static String getConfig(String key, String def) {
        return getConfig(ORANGE_NS_USER_SETTING, key, def);
    }

    /**
     * Removes the listener for the whole namespace list. Later updates are no longer applied to
     * the holders until initOrange registers it again.
     */
    public static void unregisterListener() {
        mConfig.unregisterListener(ORANGE_NAMESPACES);
    }
}
