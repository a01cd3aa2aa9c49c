/*
 * Names the string keys and int option values used to pass face liveness and recognition settings
 * as key/value configuration. Most K_ and KEY_ keys hold exactly their own constant name. The
 * camelCase group, such as livenessConfig or reflectMode, holds a different spelling from the
 * constant name, so lookups must go through the constant. The int constants form separate groups
 * for prompt mode, sound mode, verification strategy, action check and recognition on/off. Several
 * groups reuse the same small numbers.
 */
package com.alibaba.security.biometrics.face.auth;

/**
 * 配置信息
 */
public interface AuthConfigKeys {

    String STEP_NAV = "STEP_NAV";

    String KEY_STEP_ADJUST = "KEY_STEP_ADJUST";

    String SDK_TYPE = "SDK_TYPE";

    String KEY_LIVE_ACTION_COUNT = "KEY_LIVE_ACTION_COUNT";
    String KEY_UPDATE_CONFIG = "KEY_UPDATE_CONFIG";
    String KEY_UPLOAD_IMG = "KEY_UPLOAD_IMG";
    String KEY_REQUEST_MSG = "KEY_REQUEST_MSG";
    String KEY_APP_ID = "KEY_APP_ID";
    String KEY_UID = "KEY_UID";
    String KEY_DEVICEID = "KEY_DEVICEID";
    String KEY_SCENEID = "KEY_SCENEID";
    String KEY_TOKENID = "KEY_TOKENID";
    String KEY_USERNAME = "KEY_USERNAME";

    /**
     * 是否显示提示框
     */
    String SHOW_CHECK_DIALOG = "SHOW_CHECK_DIALOG";

    String KEY_MIN_QUALITY = "KEY_MIN_QUALITY";

    /**
     * Key names are spelled as they stand, and the stored string is what a lookup must match.
     */
    String KEY_MINE_THRESHHOLD = "KEY_MINE_THRESHHOLD";
    String K_RT_THRESHOLD = "K_RT_THRESHOLD";

    String K_SA_RETRY = "K_SA_RETRY";

    String KEY_LOG_IMAGES = "KEY_LOG_IMAGES";

    /**
     * 验证算法策略
     */
    String K_STRATEGY = "K_STRATEGY";
    String K_SOUNDON = "K_SOUNDON";

    /**
     * 显示声音设置
     */
    String K_SHOW_SOUND_SWITCH = "K_SHOW_SOUND_SWITCH";

    /**
     * 人脸识别时候,需要在屏幕中显示抓得图片
     */
    String K_NEED_DISPLAY_IMG = "K_NEED_DISPLAY_IMG";

    /**
     * 是否需要显示来进行loading框
     */
    String K_NEED_DISPLAY_WAITING_VIEW = "K_NEED_DISPLAY_WAITING_VIEW";

    String K_REFLECT_CHECKON = "K_REFLECT_CHECKON";

    String K_LESS_IMAGE_MODE = "K_LESS_IMAGE_MODE";
    String K_LESS_IMAGE_SIZE = "K_LESS_IMAGE_SIZE";
    // #检测失败是否提示Action
    String K_DETECT_WRONG_ACTION = "K_DETECT_WRONG_ACTION";
    // #是否要进行遮挡检测
    String DETECT_OCCLUSION = "detectOcclusion";
    // #检测运动模糊
    String K_MOTION_BLUR = "K_MOTION_BLUR";
    String K_GUASSIAN_BLUR = "K_GUASSIAN_BLUR";
    String K_IMAGE_STRATEGY = "K_IMAGE_STRATEGY";
    String K_NF_T = "K_NF_T";
    String KEY_ACTIVE_ACTION_THRESHOLD = "KEY_ACTIVE_ACTION_THRESHOLD";
    String KEY_NOTACTIVE_ACTION_THRESHOLD = "KEY_NOTACTIVE_ACTION_THRESHOLD";
    String KEY_YAW_THRESHOLD = "KEY_YAW_THRESHOLD";
    String KEY_PITCH_THRESHOLD = "KEY_PITCH_THRESHOLD";
    String K_TIMEOUT = "K_TIMEOUT";
    String K_ROTATION_ANGLE_CFG = "K_ROTATION_ANGLE_CFG";
    String K_BACK_CAMERA_CFG = "K_BACK_CAMERA_CFG";
    //压缩图片质量
    String KEY_COMPRESS_QUALITY = "KEY_COMPRESS_QUALITY";
    //是否支持x86系统
    String KEY_SUPPORT_X86 = "KEY_SUPPORT_X86";
    //传感器数据采集间隔时间
    String KEY_SENSORDATA_INTERVALS = "KEY_SENSORDATA_INTERVALS";
    /**
     * 动作次数
     */
    String KEY_ACTION_COUNT = "KEY_ACTION_COUNT";
    //Activity的方向
    String KEY_ACTIVITY_ORIENTATION = "KEY_ACTIVITY_ORIENTATION";
    String KEY_ACTIVITY_BRIGNTHNESS_REVERSE = "KEY_ACTIVITY_BRIGNTHNESS_REVERSE";
    String KEY_YUV_ANGLE = "KEY_YUV_ANGLE";
    /**
     * This key starts the camelCase group, whose string values differ from the constant names.
     */
    String LIVENESS_CONFIG = "livenessConfig";

    //是否开启环境光检测
    String ENABLE_REFLECT = "enableReflect";
    /**
     * Settings that go with the enableReflect switch above.
     */
    String REFLECT_MODE = "reflectMode";
    String REFLECT_IL_THRESHOLD = "reflectILThreshold";
    String PREV_FAIL_THRESHOLD = "prevFailThreshold";
    String REFLECT_DISTANCE_THRESHOLD = "reflectDistanceThreshold";
    /**
     * Switch and settings for the recap check, stored under camelCase string values.
     */
    String ENABLE_RECAP = "enableRecap";
    String RECAP_MODE = "recapMode";
    String RECAP_THRESHOLD = "recapThreshold";
    String START_NO_AFFINITY_ACT = "startNoAffinityAct";
    String SHOW_START_ANIMATION = "showStartAnimation";
    String SHOW_OTHER_BUTTON = "showOtherButton";

    String ACTION_WHILE_CHECK_FAIL = "actionWhileCheckFail";
    String STRATEGY_WHILE_CHECK_FAIL = "strategyWhileCheckFail";
    String CAMERA_VIEW_SCALE = "cameraViewScale";
    String K_ANGLE = "K_ANGLE";
    /**
     * 预览图的宽
     */
    String K_PREVIEW_WIDTH = "K_PREVIEW_WIDTH";
    /**
     * 预览图的高
     */
    String K_PREVIEW_HEIGHT = "K_PREVIEW_HEIGHT";
    String K_ACTION_T = "K_ACTION_T";

    /**
     * Four keys, one for each edge of the region, read as a set.
     */
    String VALID_FACE_REGION_TOP = "validFaceRegionTop";
    String VALID_FACE_REGION_RIGHT = "validFaceRegionRight";
    String VALID_FACE_REGION_BOTTOM = "validFaceRegionBottom";
    String VALID_FACE_REGION_LEFT = "validFaceRegionLeft";


    String MAX_EYE_DIS = "maxEyeDis";

    /**
     * Prompt values 0 and 1 are the same numbers as SOUND_MUTE and SOUND_MUTE_VIBRATE. A bare int
     * cannot tell which group it belongs to, so the key it was stored under decides.
     */
    public static final int PROMPT_VIBRATE = 0;
    public static final int PROMPT_RING = 1;
    public static final int SOUND_MUTE = 0;
    public static final int SOUND_MUTE_VIBRATE = 1;
    public static final int SOUND_RING_ONLY = 2;

    /**
     * Values for the K_STRATEGY option: 0 fast, 1 strict, 2 golden.
     */
    public static final int STRATEGY_FAST = 0;
    public static final int STRATEGY_STRICT = 1;
    public static final int STRATEGY_GOLDEN = 2;

    /**
     * Values for checking the action: 0 never, 1 always.
     */
    public static final int ACTION_CHECK_NONE = 0;
    public static final int ACTION_CHECK_ALWAYS = 1;

    String KEY_FACEMODEL_PATH = "KEY_FACEMODEL_PATH";
    String K_FACE_R_ENABLE = "K_FACE_R_ENABLE";
    String KEY_FACE_RECOGNIZE_RETRY = "KEY_FACE_RECOGNIZE_RETRY";
    String K_FACE_IMG_CHECK_ENABLE = "K_FACE_IMG_CHECK_ENABLE";
    String K_FACE_R_SCORE_T = "K_FACE_R_SCORE_T";
    String K_FACE_RECOGNIZE_TEMLATE_DATA = "K_FACE_RECOGNIZE_TEMLATE_DATA";
    String K_FACE_R_RESULT_SCORE = "K_FACE_R_RESULT_SCORE";
    String K_FACE_R_RESULT = "K_FACE_R_RESULT";

    /**
     * 人脸识别重复到达业务方重试限制次数
     */
    String KEY_REACH_BUSINESS_RETRY_LIMITED = "KEY_REACH_BUSINESS_RETRY_LIMITED";

    /**
     * Int switch values for face recognition, 0 off and 1 on.
     */
    int FACE_RECOGNIZE_OFF = 0;

    int FACE_RECOGNIZE_ON = 1;

    /**
     * Key for the theme. The three constants below are the accepted string values.
     */
    String THEME = "theme";
    String THEME_ORANGE = "orange";
    String THEME_BLUE = "blue";
    String THEME_GAODE = "gaode";
    String BLUR_WHILE_PROMPT = "blurWhilePrompt";
    String RANGE = "range";
    String POSITION = "position";
    String IMAGE_COUNT = "imageCount";
    String IMAGE_INTERVALS = "imageIntervals";
}
