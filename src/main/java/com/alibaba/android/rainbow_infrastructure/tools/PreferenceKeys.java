/*
 * Declares string constants that name stored settings. Banner comments group the camera keys, user
 * profile, account binding and message reminder counts. Each field is a compile-time constant, so
 * Java copies its value into the code that uses it, and a changed value reaches that code only
 * once it is recompiled. The string, not the field name, is the key itself: if values were saved
 * under a string, editing it leaves those values unreachable through this field. Two fields
 * sharing one string would read and write the same entry, so a new key needs a value not already
 * used here.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

/**
 *
 * 所有偏好设置相关的key
 *
 */
public final class PreferenceKeys {
    /**
     * 是否弹出过第一次发帖引导
     */
    public static final String KEY_POPED_FIRST_SEND_GUIDE = "key_poped_first_send_guide";
    /**
     * 是否是第一次启动APP
     */
    public static final String KEY_FIRST_START_APP = "key_first_start_app";
    /**
     * 首页Feed上一次的tab索引
     */
    public static final String KEY_HOME_FEED_TAB_INDEX = "key_home_feed_tab_index";
    /**
     * 首页Feed滑动位置信息
     */
    public static final String KEY_FEED_LAST_POSITION = "key_feed_last_position";
    /**
     * 上次发帖的AOI信息
     */
    public static final String KEY_PREVIOUS_POST_AOI_INFO = "key_previous_post_aoi_info";
    /**
     * 用户第一次切换AOI
     */
    public static final String KEY_USER_FIRST_CHANGE_AOI = "key_user_first_change_aoi";
    /**
     * 需要展示Feed相机引导
     */
    public static final String KEY_NEED_SHOW_FEED_CAMERA_GUIDE = "key_need_show_feed_camera_guide";
    /**
     * 推送引导弹窗打开时间
     */
    public static final String KEY_PUSH_GUIDE_DIALOG_SHOW_TIME = "key_push_guide_dialog_show_time";
    /**
     * 通知状态
     */
    public static final String KEY_NOTIFICATION_STATUS_EMBED = "key_notification_status_embed";
    /**
     * 分类的新标识是否被点击
     */
    public static final String KEY_CATEGORY_NEW_IS_CLICK = "key_category_new_is_click";
    /**
     * 贴纸的新标识是否被点击
     */
    public static final String KEY_STICKER_NEW_IS_CLICK = "key_sticker_new_is_click";
    /**
     * 特效相机预览尺寸
     */
    public static final String KEY_EFFECT_CAMERA_PREVIEW_SIZE = "key_effect_camera_preview_size";

    /**
     * 是否显示Feed特别好友引导
     */
    public static final String KEY_SHOW_FEED_SPECIAL_FRIEND_GUIDE = "key_show_feed_special_friend_guide";
    /**
     * ImPaaSId
     */
    public static final String IMPAAS_ID = "impaas_id";
    /**
     * 用户的AccessToken
     */
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * 更新Token
     */
    public static final String REFRESH_TOKEN = "refresh_token";
    /**
     * ImPaaSLogin_token
     */
    public static final String IMPAAS_LOGIN_TOKEN = "impaas_login_token";

    /**
     * DAU特效的日期与次数
     */
    public static final String KEY_DAU_EFFECT_DATE_AND_TIMES = "key_dau_effect_date_and_times";

    /**
     * AccessToken 过期时间
     */
    public static final String ACCESS_TOKEN_EXPIRES_TIME = "access_token_expires_time";
    /**
     * 更新Token 过期时间
     */
    public static final String REFRESH_TOKEN_EXPIRES_TIME = "refresh_token_expires_time";
    /**
     * IMPaaS LoginToken 到期时间
     */
    public static final String IMPAAS_LOGIN_TOKEN_EXPIRE = "impaas_login_token_expire";
    /**
     * WiFi下自动播放
     */
    public static final String WIFI_AUTO_PLAY = "wifi_auto_play";
    /**
     * 第一次显示连接WiFi引导弹窗
     */
    public static final String KEY_FIRST_SHOW_CONNECT_WIFI_GUIDE_DIALOG = "key_first_show_connect_wifi_guide_dialog";
    /**
     * AccessToken备份
     */
    public static final String ACCESS_TOKEN_BACKUP = "access_token_backup";
    /**
     * 是否需要邀请码
     */
    public static final String NEED_INVITE_CODE = "need_invite_code";
    /**
     * 是否是第一次运行app
     */
    public static final String APP_FIRST_RUN = "app_first_run";
    /**
     * 是否显示隐私政策弹窗
     */
    public static final String KEY_IS_SHOW_PRIVACY_POLICY_DIALOG = "key_is_show_privacy_policy_dialog";
    /**
     * 是否进入过图库列表
     */
    public static final String KEY_HAS_ENTER_GALLERY_LIST = "key_has_enter_gallery_list";
    /**
     * 群聊提醒是否被点击
     */
    public static final String KEY_TRIBE_REMIND_CLICK = "key_tribe_remind_click";
    /**
     * 当前群聊提醒
     */
    public static final String KEY_TRIBE_CURRENT_REMIND = "key_tribe_current_remind";
    /**
     * 群聊消息免打扰
     */
    public static final String KEY_TRIBE_MSG_DISTURB = "key_tribe_msg_disturb";
    /**
     * 当前群聊界面停留的时长
     */
    public static final String KEY_TRIBE_IN_CHATTING_TIME = "key_tribe_in_chatting_time";
    /**
     * 需要展示用户标签页面
     */
    public static final String KEY_NEED_SHOW_USER_LABEL_ACTIVITY = "key_need_show_user_label_activity";
    /**
     * 用户账号
     */
    public static final String USER_ACCOUNT = "user_account";
    /**
     * 用户UID
     */
    public static final String USER_UID = "user_uid";
    /**
     * 绑定的人脸ID
     */
    public static final String BIND_FACE_ID = "bind_face_id";
    /**
     * 用户是否开启通知
     */
    public static final String NOTIFICATION = "notification";
    /**
     * 接受通知是否可以震动
     */
    public static final String NOTIFICATION_VIBRATE = "notification_vibrate";
    /**
     * 在Feed中展示围栏
     */
    public static final String SHOW_FEED_FENCE = "show_feed_fence";
    /**
     * 邀请码提醒是否显示
     */
    public static final String KEY_INVITE_CODE_REMIND_IS_SHOW = "key_invite_code_remind_is_show";
    /**
     * 打开APP展示Splash的次数
     */
    public static final String KEY_SHOW_SPLASH_TIMES = "key_show_splash_times";
    /**
     * 上次展示Splash的时间戳
     */
    public static final String KEY_SHOW_SPLASH_LAST_TIMESTAMP = "key_show_splash_last_timestamp";
    /**
     * 首次是否需要旋转
     */
    public static final String FIRST_NEED_ROTATE = "first_need_rotate";
    /**
     * 用户是否拒绝了录音权限
     */
    public static final String KEY_USER_DENIED_AUDIO_PERMISSION = "key_user_denied_audio_permission";
    /**
     * 请求录音权限
     */
    public static final String REQUEST_RECORD_AUDIO_PER = "request_record_audio_per";
    /**
     * 相机引导提示
     */
    public static final String GUIDE_CAMERA_TIP = "guide_camera_tip";
    /**
     * 用户是否在授权界面选择拒绝位置权限选项
     */
    public static final String KEY_USER_REFUSE_LOCATION_PERMISSION = "key_user_refuse_location_permission";
    /**
     * 需要展示人脸检测引导
     */
    public static final String KEY_NEED_SHOW_DETET_FACE_GUIDE = "key_need_show_detet_face_guide";
    /**
     * 需要展示人脸检测引导（未注册）
     */
    public static final String KEY_NEED_SHOW_DETECT_FACE_GUIDE_UNREG = "key_need_show_detect_face_guide_unreg";
    /**
     * 需要展示添加好友引导
     */
    public static final String KEY_NEED_SHOW_ADD_FRIEND_GUIDE = "key_need_show_add_friend_guide";
    /**
     * API模式
     */
    public static final String API_MODE = "api_mode";
    /**
     * realm的密钥
     */
    public static final String REALM_KEY = "realm_key";
    /**
     * 标记POI签到时是否展示提示
     */
    public static final String KEY_MARK_POI_CHECKIN_SHOW_TIPS = "key_mark_poi_checkin_show_tips";
    /**
     * 标记POI列表是否展示提示
     */
    public static final String KEY_MARK_POI_LIST_SHOW_TIP = "key_mark_poi_list_show_tip";
    /**
     * 相册验证弹窗首次显示
     */
    public static final String ALBUM_VERIFY_DIALOG_FIRST_SHOW = "album_verify_dialog_first_show";
    /**
     * 相册验证浮窗首次显示
     */
    public static final String ALBUM_VERIFY_POPUP_WINDOW_FIRST_SHOW = "album_verify_popup_window_first_show";
    /**
     * 第一次显示人脸明星提示
     */
    public static final String KEY_FIRST_SHOW_STAR_FACE_TIPS = "key_first_show_face_star_tips";
    /**
     * 第一次显示相机变焦教程
     */
    public static final String KEY_FIRST_SHOW_CAMERA_ZOOM_IN_GUIDE = "key_first_show_camera_zoom_in_guide";
    /**
     * 第一次显示FaceLink照片提示
     */
    public static final String KEY_FIRST_SHOW_FACE_LINK_PHOTO_TIPS = "key_first_show_face_link_photo_tips";
    /**
     * 第一次显示Animoji教程
     */
    public static final String KEY_FIRST_SHOW_ANIMOJI_HINT = "key_first_show_animoji_hint";
    /**
     * 需要显示Animoji录制提示
     */
    public static final String KEY_NEED_SHOW_ANIMOJI_RECORD_HINT = "key_need_show_animoji_record_hint";
    /**
     * 显示变更Animoji提示红点
     */
    public static final String KEY_NEED_SHOW_CHANGE_ANIMOJI_RED_POINT = "key_need_show_change_animoji_red_point";
    /**
     * 需要显示围栏扫描引导
     */
    public static final String KEY_NEED_SHOW_FENCE_SCAN_GUIDE = "key_need_show_fence_scan_guide";
    /**
     * 扫描照片的UUID
     */
    public static final String KEY_SCAN_PHOTO_UUID = "key_scan_photo_uuid";
    /**
     * 扫描照片的状态
     */
    public static final String KEY_SCAN_PHOTO_STATE = "key_scan_photo_state";
    /**
     * 扫描照片检测到的次数
     */
    public static final String KEY_SCAN_PHOTO_DETECT_COUNT = "key_scan_photo_detect_count";
    /**
     * 扫描照片检测到头像的次数
     */
    public static final String KEY_SCAN_PHOTO_AVATAR_COUNT = "key_scan_photo_avatar_count";
    /**
     * 展示扫描照片提示
     */
    public static final String KEY_SHOW_SCAN_PHOTO_TIP = "key_show_scan_photo_tip";
    /**
     * 稍后识别的时间节点
     */
    public static final String KEY_SCAN_PHOTO_LATER_TIMESTAMP = "key_scan_photo_later_timestamp";
    /**
     * 上次请求FaceLink消息的时间戳
     */
    public static final String FACE_LINK_MESSAGE_REQUEST_TIMESTAMP = "face_link_message_request_timestamp";
    /**
     * FaceLink上一次评分的日期
     */
    public static final String FACE_LINK_LAST_SCORE_YEAR = "face_link_last_score_year";
    /**
     * Month part of the last score date. With FACE_LINK_LAST_SCORE_YEAR and
     * FACE_LINK_LAST_SCORE_DAY, one date is spread over three separate keys, so code that updates
     * it should write all three together, or a reader may combine parts of different dates.
     */
    public static final String FACE_LINK_LAST_SCORE_MONTH = "face_link_last_score_month";
    /**
     * Day part of that date, completing the year, month and day trio; like the other two, its
     * value is the field name in lowercase.
     */
    public static final String FACE_LINK_LAST_SCORE_DAY = "face_link_last_score_day";
    /**
     * Camera2.0是否支持
     */
    public static final String KEY_CAMERA2_SUPPORT = "key_camera2_support";
    /**
     * Camera2.0是否支持高分辨率
     */
    public static final String KEY_CAMERA2_SUPPORT_HIGH_SIZE = "key_camera2_support_high_size";
    /**
     * 评分引导的显示情况
     */
    public static final String KEY_SCORE_GUIDE_SHOW = "key_score_guide_show";
    /**
     * 是否展示特别好友设置指引
     */
    public static final String KEY_SHOW_SPECIAL_FRIEND_GUIDE = "key_show_special_friend_guide";
    /**
     * 特别好友提醒红点
     */
    public static final String KEY_SHOW_SPECIAL_FRIEND_REMIND_RED = "key_show_special_friend_remind_red";
    /**
     * 特别好友提醒个数
     */
    public static final String KEY_SHOW_SPECIAL_FRIEND_REMIND_COUNT = "key_show_special_friend_remind_count";
    /**
     * Value follows the usual pattern of the field name in lowercase with the key_ prefix. Not
     * every entry does: KEY_SHOW_SEND_EIDT_INDICATOR maps to "show_send_eidt_indicator" and
     * KEY_FIRST_SHOW_STAR_FACE_TIPS to "key_first_show_face_star_tips". Look up the string itself
     * instead of deriving it from a field name.
     */
    public static final String KEY_POST_FIRST_ON_SITE = "key_post_first_on_site";
    /**
     * 是否显示对比提示弹窗
     */
    public static final String KEY_IS_SHOW_COMPARE_NOTICE_DIALOG = "key_is_show_compare_notice_dialog";
    /*******
     * CameraKey start
     *******/
    /**
     * 录制视频的宽度
     */
    public static final String KEY_CAMERA_VIDEO_RECORD_WIDTH = "key_camera_video_record_width";
    /**
     * 拍照尺寸等级
     */
    public static final String KEY_CAMERA_PICTURE_SIZE_LEVEL = "key_camera_picture_size_level";
    /**
     * 相机预览宽度
     */
    public static final String KEY_CAMERA_PREVIEW_WIDTH = "key_camera_preview_width";
    /**
     * 相机预览高度
     */
    public static final String KEY_CAMERA_PREVIEW_HEIGHT = "key_camera_preview_height";
    /**
     * 相机预览是否是低尺寸
     */
    public static final String KEY_CAMERA_PREVIEW_LOW_SIZE = "key_camera_preview_low_size";
    /**
     * Camera2.0 是否录制1080P
     */
    public static final String KEY_CAMERA2_POLICY_RECORD_1080P = "key_camera2_policy_record_1080p";
    /**
     * 人脸标签引导是否显示
     */
    public static final String KEY_FACE_LABEL_SHOW_GUIDE = "key_face_label_show_guide";
    /**
     * 上次选择的相机ITEM
     */
    public static final String KEY_SELECT_CAMERA_ITEM = "key_select_camera_item";
    /**
     * 推荐的滤镜
     */
    public static final String KEY_FILTER_RECOMMEND_ITEM = "key_filter_recommend_item";
    /**
     * 自动保存开关
     */
    public static final String KEY_SWITCH_AUTO_SAVE_ITEM = "key_switch_auto_save_item";
    /**
     * 用户选择的滤镜
     */
    public static final String KEY_USER_SELECT_FILTER_ITEM = "key_user_select_filter_item";
    /**
     * 滤镜更新时间戳
     */
    public static final String KEY_FILTER_UPDATE_TIMESTAMP = "key_filter_update_timestamp";
    /**
     * 贴纸每次刷新时间戳
     */
    public static final String KEY_STICKER_UPDATE_TIMESTAMP = "key_sticker_update_timestamp";
    /**
     * 美妆每次刷新时间戳
     */
    public static final String KEY_MAKEUP_UPDATE_TIMESTAMP = "key_makeup_update_timestamp";
    /**
     * 滤镜是否有更新资源
     */
    public static final String KEY_FILTER_HAS_UPDATE_RESOURCE = "key_filter_has_update_resource";
    /**
     * 滤镜场景刷新时间戳
     */
    public static final String KEY_FILTER_SCENE_UPDATE_TIMESTAMP = "key_filter_scene_update_timestamp";
    /**
     * 是否展示过美妆新标识
     */
    public static final String KEY_HAS_SHOW_MAEKUP_NEW = "key_has_show_maekup_new";
    /**
     * 需要展示AOI点击引导
     */
    public static final String KEY_NEED_SHOW_AOI_CLICK_GUIDE = "key_need_show_aoi_click_guide";
    /**
     * 明星脸提示展示次数
     */
    public static final String KEY_SHOW_STAR_FACE_TIP_COUNT = "key_show_star_face_tip_count";
    /**
     * 上次使用的闪光模式
     */
    public static final String LAST_USED_FLASH_MODE = "last_used_flash_mode";
    /**
     * 上次使用的录制模式
     */
    public static final String LAST_USED_RECORD_MODE = "last_used_record_mode";
    /**
     * 上次使用的网格线样式
     */
    public static final String LAST_USED_CAMERA_GRID_LINE = "last_used_camera_grid_line";
    /**
     * 上次使用的画幅比例
     */
    public static final String LAST_USED_RATIO = "last_used_ratio";
    /**
     * 上次使用的相机种类
     */
    public static final String LAST_USED_CAMERA_TYPE = "last_used_camera_type";
    /**
     * AI推荐展示的时间
     */
    public static final String KEY_AI_RECOMMEND_IS_SHOW_TIME = "key_ai_recommend_is_show_time";
    /**
     * 需要展示摄像机发布引导
     */
    public static final String KEY_NEED_SHOW_CAMERA_PUBLISH_GUIDE = "key_need_show_camera_publish_guide";
    /**
     * 展示特效相机引导
     */
    public static final String KEY_SHOW_EFFECT_CAMERA_GUIDE = "key_show_effect_camera_guide";
    /**
     * 展示特效相机录制引导
     */
    public static final String KEY_SHOW_EFFECT_CAMERA_RECORD_GUIDE = "key_show_effect_camera_record_guide";
    /**
     * 展示发送编辑指示
     */
    public static final String KEY_SHOW_SEND_EIDT_INDICATOR = "show_send_eidt_indicator";
    /**
     * 首次保存带用户信息的媒体
     */
    public static final String KEY_SAVE_MEDIA_WHIT_USERINFO_FIRST = "key_save_media_whit_userinfo_first";
    /**
     * 修改后的视频尺寸
     */
    public static final String KEY_MODIFIED_VIDEO_SIZE = "key_modified_video_size";
    /**
     * 修改后的视频宽度
     */
    public static final String KEY_MODIFIED_VIDEO_SIZE_WIDTH = "key_modified_video_size_width";
    /**
     * 修改视频尺寸的版本
     */
    public static final String KEY_MODIFY_VIDEO_SIZE_VERSION = "key_modify_video_size_version";
    /**
     * 美颜美白强度
     */
    public static final String BEAUTY_WHITE_STRENGTH = "beauty_white_strength";
    /**
     * 美颜磨皮强度
     */
    public static final String BEAUTY_SMOOTH_STRENGTH = "beauty_smooth_strength";
    /**
     * 美颜红润强度
     */
    public static final String BEAUTY_REDDEN_STRENGTH = "beauty_redden_strength";
    /**
     * 美颜大眼强度
     */
    public static final String BEAUTY_ENLARGE_EYE_STRENGTH = "beauty_enlarge_eye_strength";
    /**
     * 美颜瘦脸强度
     */
    public static final String BEAUTY_SHRINK_FACE_STRENGTH = "beauty_shrink_face_strength";
    /**
     * 美颜瘦下颌骨强度
     */
    public static final String BEAUTY_SHRINK_JAW_STRENGTH = "beauty_shrink_jaw_strength";
    /***
     * CameraKey end
     *******/

    /*******
     * 用户资料
     *******/
    /**
     * 用户头像
     */
    public static final String USER_PROFILE_AVATAR = "user_profile_avatar";
    /**
     * 用户名
     */
    public static final String USER_PROFILE_USERNAME = "user_profile_username";
    /**
     * 用户性别
     */
    public static final String USER_PROFILE_GENDER = "user_profile_gender";
    /*******
     * 用户绑定
     *******/
    /**
     * 用户是否绑定账号
     */
    public static final String USER_BIND_DING_ACCOUNT = "user_bind_ding_account";
    /*******
     * 消息聊天提醒红点
     *******/
    /**
     * 评论消息提醒个数
     */
    public static final String KEY_MESSAGE_POST_COMMENT_REMIND_COUNT = "key_message_post_comment_remind_count";
    /**
     * 评分消息提醒个数
     */
    public static final String KEY_MESSAGE_POST_SCORE_REMIND_COUNT = "key_message_post_score_remind_count";
    /**
     * FaceLight消息提醒个数
     */
    public static final String KEY_MESSAGE_FACE_LIGHT_REMIND_COUNT = "key_message_face_light_remind_count";
    /**
     * 好友请求提醒个数
     */
    public static final String KEY_MESSAGE_FRIEND_REQUEST_REMIND_COUNT = "key_message_friend_request_remind_count";
    /**
     * At消息提醒个数
     */
    public static final String KEY_MESSAGE_POST_AT_REMIND_COUNT = "key_message_post_at_remind_count";
    /**
     * Chat消息提醒总数
     */
    public static final String KEY_MESSAGE_CHAT_REMIND_TOTAL_COUNT = "key_message_chat_remind_total_count";
    /**
     * FaceLink消息提醒个数
     */
    public static final String KEY_MESSAGE_FACE_LINK_REMIND_COUNT = "key_message_face_link_remind_count";
    /**
     * FaceLink合并消息提醒个数
     */
    public static final String KEY_MESSAGE_FACE_LINK_REMIND_COMBINE_COUNT = "key_message_face_link_remind_combine_count";
    /**
     * 邀请码消息提醒个数
     */
    public static final String KEY_MESSAGE_INVITE_CODE_REMIND_COUNT = "key_message_invite_code_remind_count";

    /**
     * 第一次分享可认领的用户
     */
    public static final String KEY_FIRST_SHARE_CLAIMABLE_USERS = "key_first_share_claimable_users";
    /**
     * 添加视频水印
     */
    public static final String KEY_ADD_VIDEO_MARK = "key_add_video_mark";
    /**
     * 多媒体提示
     */
    public static final String KEY_MULTI_MEDIA_NOTICE = "key_multi_media_notice";
    /**
     * 用户的Animoji角色
     */
    public static final String KEY_USER_ANIMOJI_CHARACTER = "key_user_animoji_character";
    /**
     * 照片墙的Animoji角色
     */
    public static final String KEY_PHOTOWALL_ANIMOJI_CHARACTER = "key_photowall_animoji_character";
    /**
     * 是否已请求用户设置
     */
    public static final String KEY_HAS_REQUEST_USER_SETTING = "key_has_request_user_setting";
    /**
     * 需要展示特效视频计时提示
     */
    public static final String KEY_NEED_SHOW_EFFECT_VIDEO_TIMER_TIPS = "key_need_show_effect_video_timer_tips";
    /**
     * 已经展示特效视频计时提示
     */
    public static final String KEY_HAS_SHOW_EFFECT_VIDEO_TIMER_TIPS = "key_has_show_effect_video_timer_tips";
    /**
     * 已经点击特效视频计时提示
     */
    public static final String KEY_HAS_CLICK_EFFECT_VIDEO_TIMER_TIPS = "key_has_click_effect_video_timer_tips";
    /**
     * 不喜欢引导首次展示
     */
    public static final String KEY_NO_LIKE_GUIDE_FIRST_SHOW = "key_no_like_guide_first_show";
    /**
     * 相机未发送的录制内容
     */
    public static final String KEY_CAMERA_MEDIA_UNSEND_RECORD_CONTENT = "key_camera_media_unsend_record_content";
    /**
     * 第一次选择角色
     */
    public static final String KEY_FIRST_CHOICE_CHARACTER = "key_first_choice_character";
    /**
     * 自己的明星结果信息
     */
    public static final String KEY_SELF_STAR_RESULT_INFO = "key_self_star_result_info";
    /**
     * 其他人的明星结果信息
     */
    public static final String KEY_OTHER_STAR_RESULT_INFO = "key_other_star_result_info";
    /**
     * 明星结果的标签
     */
    public static final String KEY_STAR_RESULT_LABEL = "key_star_result_label";
    /**
     * 展示进入AOI围栏的提示
     */
    public static final String KEY_SHOW_INTO_AOI_FENCE_HINT = "key_show_into_aoi_fence_hint";
    /**
     * 展示热门围栏的提示
     */
    public static final String KEY_SHOW_HOT_FENCE_HINT = "key_show_hot_fence_hint";
    /**
     * 展示订阅围栏的提示
     */
    public static final String KEY_SHOW_SUBSCRIBE_FENCE_HINT = "key_show_subscribe_fence_hint";
    /**
     * 注册时的明星结果信息
     */
    public static final String KEY_REGISTER_STAR_RESULT_INFO = "key_register_star_result_info";
}
