/*
 * Wraps a remote configuration client and routes its groups to app components. initOrange builds
 * the client config from the app key, environment and app version, starts the client and registers
 * one listener on the fixed group list. It then requests each of those groups. When a listed group
 * changes, the listener fetches that group's current map and pushes selected keys into the
 * component that owns them, such as the URL helpers, the sticker and filter managers or the invite
 * code switch. The getters read values on demand. unregisterListener detaches the listener from
 * every listed group.
 */
package com.alibaba.android.luffy.tools;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.StickerManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.face.ScanFilterConfig;
import com.alibaba.android.luffy.facedegrade.FeatureConfig;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConfigListener;

import java.util.Map;

public class OrangeConfig {
    private static final String TAG = "OrangeUtil";

    private static final String USER_SETTING_GROUP = "user_setting";
    private static final String AUS_CDN_GROUP = "aus_cdn";
    private static final String FODDER_CONFIG_GROUP = "fodder_config";
    private static final String TC_CDN_GROUP = "tc_cdn";
    private static final String HELP_DOCUMENT_GROUP = "help_document";
    private static final String HELP_VIDEOS_GROUP = "help_videos";

    public static final String GIF_KEY_GROUP = "gif_key";
    private static final String SWITCH_GROUP = "switch";
    private static final String AVATAR_VERIFY_GROUP = "avatar_verify";

    private static final String FODDER_CONFIG_ALT_GROUP = "fodder_config";

    private static final String FILTER_CONFIG_GROUP = "filter_config";

    private static final String FEED_STYLE_GROUP = "feed_style";
    private static final String EMOJI_PACKET_GROUP = "emoji_packet";
    private static final String SHARE_WEIXIN_MINIAPP_GROUP = "share_weixin_miniapp";

    private static final String SCAN_FILTER_GROUP = "scan_filter";
    private static final String CAMERA2_CONFIG_GROUP = "camera2_config";

    private static final String FACE_INVITE_CODE_GROUP = "face_invite_code";

    private static final String QUICK_COMMENT_TIPS_GROUP = "quick_comment_tips";

    private static final String REAL_SAFE_CONFIG_GROUP = "real_safe_config";

    private static final String DEVELOP_MODE_PWD_GROUP = "develop_mode_pwd";

    /**
     * Groups the listener watches and initOrange requests. A group not listed here, such as the
     * user setting group, never reaches a component and can only be read through the getters.
     */
    private static String[] ALL_CONFIG_GROUPS = {
            AUS_CDN_GROUP, FODDER_CONFIG_GROUP, TC_CDN_GROUP, HELP_DOCUMENT_GROUP,
            HELP_VIDEOS_GROUP, SWITCH_GROUP, GIF_KEY_GROUP,AVATAR_VERIFY_GROUP,
            FODDER_CONFIG_ALT_GROUP, FILTER_CONFIG_GROUP,
            EMOJI_PACKET_GROUP,SHARE_WEIXIN_MINIAPP_GROUP,
             SCAN_FILTER_GROUP, CAMERA2_CONFIG_GROUP, FACE_INVITE_CODE_GROUP,
            QUICK_COMMENT_TIPS_GROUP, REAL_SAFE_CONFIG_GROUP, DEVELOP_MODE_PWD_GROUP
    };
    private static com.taobao.orange.OrangeConfig orangeClient = com.taobao.orange.OrangeConfig.getInstance();
    /**
     * Set only by the listener when its group updates, so it stays empty until that happens.
     */
    public static String developModePassword ="";
    // Re-reads the updated group's settings and hands them to the matching component
    private static OConfigListener configListener = new OConfigListener() {
        @Override
        public void onConfigUpdate(String group, Map<String, String> configs) {
            // A null group cannot be matched to a case, so it is dropped before any lookup.
            if (group == null) {
                return;
            }
            // Reads the client's current map for the group instead of the configs argument, so
            // each case works from the group's stored key set.
            Map<String, String> datas = orangeClient.getConfigs(group);
            // The develop mode group's map is logged as asterisks, while every other group's map
            // is printed in full.
            LogUtils.i(TAG, "onConfigUpdate: " +group +","+"settings: "+(DEVELOP_MODE_PWD_GROUP.equals(group) ? "***" : datas));
            switch (group) {
                case AUS_CDN_GROUP:
                    //do nothing
                    break;
                case TC_CDN_GROUP:
                    RBUrlUtils.setVideoUrlDomain(datas.get("url"));
                    break;
                case HELP_DOCUMENT_GROUP:
                    RBUrlUtils.setNotificationGaidanceImageMap(datas);
                    break;
                case HELP_VIDEOS_GROUP:
                    RBUrlUtils.setHelpVideoMap(datas);
                    break;
                case SWITCH_GROUP:
                    FeatureConfig.getInstance().refreshConfig(datas);
                    break;
                case GIF_KEY_GROUP:
                    RBUrlUtils.setGifKeys(datas.get("keyWord"));
                    break;
                case AVATAR_VERIFY_GROUP:
                    // The threshold is parsed with Float.valueOf, so the key must hold a numeric
                    // string such as "0.8".
                    RBUrlUtils.setAvatarVerifyThreshold(Float.valueOf(datas.get("avatar_threshold")));
                    break;
                case FODDER_CONFIG_GROUP:
                    // The publish time is parsed with Long.valueOf, so the key must hold a decimal
                    // whole number.
                    StickerManager.getInstance().setStickerUpdateTime(
                            Long.valueOf(datas.get("lastPublishTime")));
                    break;
                case FILTER_CONFIG_GROUP:
                    // Parsed the same way as the sticker publish time.
                    FilterManager.getInstance().setFilterUpdateTime(
                            Long.valueOf(datas.get("lastPublishTime")));
                    break;
                case EMOJI_PACKET_GROUP:
                    EmotionManager.getInstance().updateEmojiPacket(datas.get("url"));
                    break;
                case SHARE_WEIXIN_MINIAPP_GROUP:
                    ShareActionUtil.updateShareWeixinStatus(datas.get("openmini"));
                    break;
                case SCAN_FILTER_GROUP:
                    ScanFilterConfig.getInstance().setScanFilterConfig(datas.get("scan_filter_config"));
                    break;
                case CAMERA2_CONFIG_GROUP:
                    CameraParamsManager.getInstance().setCameraConfig(datas);
                    break;
                case FACE_INVITE_CODE_GROUP:
                    String faceOpen = datas.get("face_open");
                    // An empty or missing value leaves the switch as it was.
                    if(!TextUtils.isEmpty(faceOpen)){
                        // A value of "1" turns the switch on, and any other integer, such as "0",
                        // turns it off.
                        InviteCodeManager.getInstance().setFaceInviteCodeSwitch(Integer.parseInt(faceOpen)==1);
                    }
                    break;
                case QUICK_COMMENT_TIPS_GROUP:
                    RBUrlUtils.setQuickCommentTips(datas.get("emotion1"), datas.get("emotion2"), datas.get("tips"));
                    break;
                case REAL_SAFE_CONFIG_GROUP:
                    RBMsgManager.getInstance().setForwardSilentConfig(datas.get("tribe_forward"));
                    break;
                case DEVELOP_MODE_PWD_GROUP:
                    // The value is stored as it is, so a missing key sets the field to null.
                    developModePassword = datas.get("pwd");
                    break;
                default:
                    break;
            }
        }
    };

    public static Map<String, String> getAusCDNConfig() {
        return getConfigs(AUS_CDN_GROUP);
    }

    /**
     * Reads one key directly from the client and passes defaultValue through to it.
     */
    public static String getConfig(String group, String key, String defaultValue) {
        return orangeClient.getConfig(group, key, defaultValue);
    }
    /**
     * The two-argument form reads from the user setting group, which is outside the listened list.
     */
    public static String getConfig(String key, String defaultValue){
        return getConfig(USER_SETTING_GROUP, key, defaultValue);
    }
    public static Map<String, String> getConfigs(String group) {
        return orangeClient.getConfigs(group);
    }
    /**
     * Returns the whole user setting group through the same client call as getConfigs(group).
     */
    public static Map<String, String> getConfigs() {
        return getConfigs(USER_SETTING_GROUP);
    }

    public static void initOrange(Application application, String appKey, int env) {
        LogUtils.i(TAG, appKey + ", " + env);
        String version = SystemUtils.getVersionName(application);
        // Sends the running app's version name along with env and appKey.
        OConfig orangeConfig = new OConfig.Builder().setEnv(env).setAppKey(appKey)
                .setAppVersion(version).build();
        com.taobao.orange.OrangeConfig.getInstance().init(application, orangeConfig);
        com.taobao.orange.OrangeConfig.getInstance().registerListener(ALL_CONFIG_GROUPS, configListener, false);
        // Each listed group is requested once and the returned maps are discarded; values reach
        // the components only through the listener.
        for (int index = 0; index < ALL_CONFIG_GROUPS.length; index++) {
            com.taobao.orange.OrangeConfig.getInstance().getConfigs(ALL_CONFIG_GROUPS[index]);
        }
    }

    /**
     * Forwards the ID to the client instance, and this class keeps no copy of it.
     */
    public static void setUserID(String userID) {
        com.taobao.orange.OrangeConfig.getInstance().setUserId(userID);
    }

    public static void unregisterListener() {
        // Detaches the listener from all listed groups in one call, after which group updates no
        // longer reach the components.
        orangeClient.unregisterListener(ALL_CONFIG_GROUPS);
    }
}
