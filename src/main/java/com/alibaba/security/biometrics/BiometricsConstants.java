package com.alibaba.security.biometrics;

/**
 * 生物识别常量
 *
 **/
public interface BiometricsConstants {
//==================== AUTH TYPE ====================

    // 生物识别类型，人脸
    int TYPE_FACE = 5;

    // 生物识别类型，指纹
    int TYPE_FINGERPRINT = 6;

    // 生物识别类型，未知
    int TYPE_UNKNOWN = 7;

//==================== KEY & VALUE 集合 ====================

    // 算法
    String ALG_KEY = "K_ALG";

    // 模型
    String ALG_MODEL_KEY = "K_ALG_MODEL";

    // 图片二进制数据
    String IMG_DATA_KEY = "K_IMG_DATA";

    // 图片数据宽
    String IMG_WIDTH_KEY = "K_IMG_WIDTH";

    // 图片数据高
    String IMG_HEIGHT_KEY = "K_IMG_HEIGHT";

    // 图片旋转角度
    String IMG_ROTATION_KEY = "K_IMG_ROTATION";

    // 人脸位置
    String FACE_POSITION_KEY = "K_FACEPOSITION";

    // 是否只需要人脸检测
    String FACE_DETECT_ONLY_KEY = "K_FACEDETECT_ONLY";

    // 处理器名称
    String PROCESSOR_NAME_KEY = "K_PROCESSOR_NAME";

    // 人脸参数
    String FACE_PARAMS_KEY = "KEY_FACE_PARAMS";

    //处理图片的时间
    String PROCESS_TIME_KEY = "K_PROCESS_TIME";

    // 消息类型
    String MSG_TYPE_KEY = "K_MSG_TYPE";

    // 处理结果
    String RESULT_KEY = "K_RESULT";

    // 处理结果附加数据
    String RESULT_DATA_KEY = "K_RESULT_DATA";

    // 错误码
    String ERROR_CODE_KEY = "K_ERRORCODE";

    // 重试次数
    String RESULT_RETRY_TIMES_KEY = "K_RESULT_RETRYTIMES";

    // 人脸识别结果分数
    String FACE_R_RESULT_SCORE_KEY = "K_FACE_R_RESULT_SCORE";
    /**
     * Other code reads these Bundles by the key strings. Renaming a constant is harmless, but
     * changing a string value breaks any reader using the old key.
     */
    String FACE_R_RESULT_KEY = "K_FACE_R_RESULT";

    //加速传感器的数据
    String ACCELEROMETER_DATA_KEY = "K_DATA_ACCELEROMETOR";

    //当前动作
    String ACTION_KEY = "K_ACTION";

    //==================== MESSAGE TYPE 集合 ====================

    int STATUS_SUCCESS = 1;
    /**
     * Both statuses are nonzero. A missing int read from a Bundle defaults to 0, which matches
     * neither.
     */
    int STATUS_FAILURE = 2;

//==================== ALGORITHM TYPE 集合 ====================

    // 人脸识别算法类型，人脸检测
    int TYPE_FACE_DETECT = 1;

    // 人脸识别算法类型，人脸识别
    int TYPE_FACE_RECOGNIZE = 2;

    // 人脸识别算法类型，静默活体
    int TYPE_LIVENESS = 3;

    // 人脸识别算法类型，动作活体
    int TYPE_ACTION = 4;
}
