/*
 * Holds the shared names for the config module: the SharedPreferences file name, the "1"/"0" flag
 * values, the keys looked up through ConfigManager.getConfig, and the config file names that
 * ConfigFetcher requests. The two static helpers map IMChannel.getAppId() to the app-specific
 * common and Android file names. ConfigManager.getConfig searches those files before the im_
 * files.
 */
package com.alibaba.mobileim.config;

import com.alibaba.mobileim.channel.IMChannel;

/**
    配置文件Constants
 */
public class ConfigConstants {

    /**
     * SharedPreferences file where ConfigManager persists each file's JSON under lid + fileName
     * and reads it back in initConfig.
     */
    public static final String CONFIG_SP_NAME = "YWConfigs";
    /**
     * Flag values as strings, matching config values such as "enable_dynamic_card":"1" in a
     * fetched file.
     */
    public static final String ENABLE = "1";
    public static final String DISABLE = "0";
    //配置的签名属性key
    public static final String CONFIG_ATTR_KEY_SIGN = "config_sign";

    //获取通用配置文件(平台)
    static String getAppCommonFileName() {
        // Example: app id 2 gives wx_common. Any id other than 1, 2 or 3 gives an empty name,
        // which checkAppMatch rejects, so getConfig gets null for it and falls through to the next
        // file.
        String name = "";
        switch (IMChannel.getAppId()) {
            case 2:
                name = ConfigFileName.WX_COMMON;
                break;
            case 3:
                name = ConfigFileName.TB_COMMON;
                break;
            case 1:
                name = ConfigFileName.QN_COMMON;
                break;
        }
        return name;
    }

    //获取端配置文件(平台)
    static String getAppFileName() {
        // Same mapping for the Android-specific file; for example app id 3 gives tb_android, and
        // an unlisted id gives an empty name.
        String name = "";
        switch (IMChannel.getAppId()) {
            case 2:
                name = ConfigFileName.WX_ANDROID;
                break;
            case 3:
                name = ConfigFileName.TB_ANDROID;
                break;
            case 1:
                name = ConfigFileName.QN_ANDROID;
                break;
        }
        return name;
    }

    /**
     * Keys read from inside a config file's JSON through ConfigManager.getConfig; values come back
     * as strings, or null when no searched file has the key.
     */
    public interface ConfigKeys{
        String ENABLE_DIAGNOSE = "enable_diagnose";
        //聊天界面使用新的menu界面
        String ENABLE_CHATMENU = "enable_chatmenu";
        //聊天界面下拉抽屉
        String ENABLE_DRAWER = "enable_drawer";
        //消息撤回功能
        String ENABLE_WITHDRAW = "enable_withdraw";
        //Vchat
        String ENABLE_VCHAT = "enable_vchat";
        //消息已读
        String ENABLE_MSGREADED = "enable_msg_readed";
        //语音转文字
        String ENABLE_AUDIO2TEXT = "enable_audio2text";
        //动态卡片
        String ENABLE_DYNAMIC_CARD = "enable_dynamic_card";
        //关闭去除tpn重复消息
        String DISABLE_ELIMINATE_DUP_TPN = "disable_eliminate_dup_tpn";
        //关闭漫游表情
        String DISABLE_EXPRESSION_ROAM = "disable_expression_roam";
        //客服评价
        String ENABLE_CUSTOMER_SERVICE_EVALUATION = "enable_customer_service_evaluation";
        String ENABLE_QN_ENTER_IDLE = "enable_qn_enter_idle";
        String ENABLE_MONITOR_PER_MSG_ARRIVE = "enable_monitor_per_msg_arrive";
        String DISABLE_TAOBAO_EDIT_PHOTO = "disable_taobao_edit_photo";
        String CLOUD_REQUEST_BUG_FIX1 = "CLOUD_REQUEST_BUG_FIX1";
        //ConfigFetcher 请求配置间隔（秒）
        String REQUEST_INTERVAL ="request_interval";
        String STRUCTURED_LOG_LIFE ="structured_log_life";
        //tcms 链接模式
        String TCMS_CONNECTION_MODE ="tcms_connection_mode";
        //线程池监控开关
        String THREAD_POOL_MONITOR_SWITCH ="thread_pool_monitor_switch";

        String ENABLE_NEW_DISPATCH = "enable_new_dispatch";
        String ENABLE_USE_NEW_INTERFACE_FOR_RCT_LIST = "enable_useNewInterfaceForRctList";
        //动态H5卡片
        String DISABLE_DYNAMIC_H5_CARD="disable_dynamic_h5_card";
        //动态卡片相关开关配置
        String DISABLE_DYNAMIC_CARD ="disable_dynamic_card";

        //消息阅读开关
        String MSG_READ_OPEN_TIME ="MSG_READ_OPEN_TIME";

        //----------------------IM加固类---------------------
        //文件消息备份方案1开关
        String ENABLE_FILEMSG_BACKUP_PLAN1 = "enable_android_filemsg_backup_plan_1";
        //文件消息备份方案2开关
        String ENABLE_FILEMSG_BACKUP_PLAN2 = "enable_android_filemsg_backup_plan_2";
        //文件下载安全性检测开关
        String ENABLE_FILEDOWNLOADSAFETYCHECK = "enable_filedownload_safety_check";
        //视频大小限制开关
        String ENABLE_VIDEO_SIZE_LIMIT = "enable_video_size_limit";
    }

    /**
     * Every String constant here is collected by reflection in ConfigFetcher.getAllConfigKeys and
     * requested on each default fetch, so a constant added here is also fetched. Whether a file is
     * then saved or read depends on ConfigManager.checkAppMatch.
     */
    public interface ConfigFileName{
        String IM_COMMON ="im_common";
        String WX_COMMON = "wx_common";
        String QN_COMMON = "qn_common";
        String TB_COMMON = "tb_common";
        String IM_ANDROID ="im_android";
        String WX_ANDROID = "wx_android";
        String QN_ANDROID = "qn_android";
        String TB_ANDROID = "tb_android";

    }
}
