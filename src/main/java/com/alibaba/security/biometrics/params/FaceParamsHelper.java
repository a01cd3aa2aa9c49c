/*
 * Builds the Bundle of face liveness settings. A new instance is reset to fixed defaults, and
 * explain layers the caller's Bundle values on top. It then fills in derived defaults only for
 * keys still absent, and finally applies overrides parsed from a JSON string stored under
 * livenessConfig. All state lives in the inherited params Bundle, which the setters and getters
 * read or write directly. Order matters: initDefault clears the Bundle, so it must run before
 * caller values are merged, and the JSON pass runs last so its values win over both caller input
 * and derived defaults.
 */
package com.alibaba.security.biometrics.params;

import android.os.Bundle;

import com.alibaba.security.biometrics.build.HexUtil;
import com.alibaba.security.biometrics.build.ParamHolder;
import com.alibaba.security.biometrics.face.auth.AuthConfigKeys;
import com.alibaba.security.biometrics.face.auth.FaceAuthConstants;
import com.alibaba.security.biometrics.log.LogUtil;

import org.json.JSONObject;

/**
 * 人脸活体需要的参数集合。
 */
public class FaceParamsHelper extends ParamHolder implements AuthConfigKeys {
    /**
     * Log tag for the messages written while parsing the JSON configuration.
     */
    private static final String TAG = "FaceParamsHelper";

    /**
     * Every instance starts with the defaults from initDefault, so getters return those values
     * before any setter runs.
     */
    public FaceParamsHelper() {
        initDefault();
    }

    /**
     * Applies each recognised JSON field to the Bundle and leaves every key absent from the JSON
     * untouched. Integer flags become booleans by comparing with 1, so {"soundOn":0} stores
     * K_SOUNDON=false. The has() guard means an optX fallback only applies when the key exists but
     * its value cannot be read as a number; for example, "soundOn":"yes" falls back to 1 and
     * stores true.
     */
    private static void explainConfig(String jsonConfig, FaceParamsHelper paramsHelper) {
        LogUtil.debug(TAG, "[explainConfig] start ... --jsonConfig: " + jsonConfig);
        try {
            // Malformed JSON throws here and drops to the outer catch, so no field is applied and
            // the Bundle keeps what explain put in it.
            JSONObject jsonObject = new JSONObject(jsonConfig);
            if (jsonObject.has("enableReflect")) {
                paramsHelper.getParams().putBoolean("enableReflect",
                        jsonObject.optInt("enableReflect", 0) == 1);
            }
            if (jsonObject.has("reflectMode")) {
                paramsHelper.getParams().putInt("reflectMode",
                        jsonObject.optInt("reflectMode", 1));
            }
            // optInt without a fallback yields 0 for a non-numeric value, and optDouble without a
            // fallback yields NaN, which the float casts below carry into the Bundle.
            if (jsonObject.has("reflectILThreshold")) {
                paramsHelper.getParams().putInt("reflectILThreshold",
                        jsonObject.optInt("reflectILThreshold"));
            }
            if (jsonObject.has("reflectDistanceThreshold")) {
                paramsHelper.getParams().putFloat("reflectDistanceThreshold",
                        (float)jsonObject.optDouble("reflectDistanceThreshold"));
            }
            // The JSON name and the Bundle key differ here; anything reading this threshold must
            // use prevFailThreshold.
            if (jsonObject.has("reflectPrevFailThreshold")) {
                paramsHelper.getParams().putInt("prevFailThreshold",
                        jsonObject.optInt("reflectPrevFailThreshold"));
            }
            if (jsonObject.has("enableRecap")) {
                paramsHelper.getParams().putBoolean("enableRecap",
                                jsonObject.optInt("enableRecap", 0) == 1);
            }
            if (jsonObject.has("recapMode")) {
                paramsHelper.getParams().putInt("recapMode",
                        jsonObject.optInt("recapMode", 1));
            }
            if (jsonObject.has("recapThreshold")) {
                paramsHelper.getParams().putFloat(
                        "recapThreshold", (float)jsonObject.optDouble("recapThreshold"));
            }


            // 调节屏幕亮度
            if (jsonObject.has("brightnessReverse")) {
                paramsHelper.getParams().putBoolean("KEY_ACTIVITY_BRIGNTHNESS_REVERSE",
                        jsonObject.optInt("brightnessReverse", 0) == 1);
            }
            // explain has already chosen KEY_STEP_ADJUST, K_SOUNDON and the other derived keys
            // from the earlier count, and setting the count here does not redo that. Those keys
            // keep their earlier values unless the JSON sets them too.
            if (jsonObject.has("actionCount")) {
                paramsHelper.getParams().putInt("KEY_ACTION_COUNT",
                        jsonObject.optInt("actionCount", 2));
            }
            if (jsonObject.has("adjustStep")) {
                paramsHelper.getParams().putBoolean("KEY_STEP_ADJUST",
                        jsonObject.optInt("adjustStep", 1) == 1);
            }
            // The JSON field must be spelled shwoCheckDialog exactly for this branch to fire.
            if (jsonObject.has("shwoCheckDialog")) {
                paramsHelper.getParams().putBoolean("SHOW_CHECK_DIALOG",
                        jsonObject.optInt("shwoCheckDialog", 1) == 1);
            }
            if (jsonObject.has("orientation")) {
                paramsHelper.getParams().putInt("KEY_ACTIVITY_ORIENTATION",
                        jsonObject.optInt("orientation"));
            }
            // 是否开启压图模式
            if (jsonObject.has("lessImageMode")) {
                paramsHelper.getParams().putBoolean("K_LESS_IMAGE_MODE",
                        jsonObject.optInt("lessImageMode", 0) == 1);
            }
            //压图模式下的大图大小
            if (jsonObject.has("bigImageSize")) {
                paramsHelper.getParams().putInt("K_LESS_IMAGE_SIZE",
                        jsonObject.optInt("bigImageSize", 280));
            }
            // 配置中声音开关
            if (jsonObject.has("soundOn")) {
                paramsHelper.getParams().putBoolean("K_SOUNDON",
                        jsonObject.optInt("soundOn", 1) == 1);
            }
            // 声音开关界面是否显示
            if (jsonObject.has("showSoundSwitch")) {
                paramsHelper.getParams().putBoolean("K_SHOW_SOUND_SWITCH",
                        jsonObject.optInt("showSoundSwitch", 1) == 1);
            }
            // 是否检测错误类型活体动作
            if (jsonObject.has("detectWrongAction")) {
                paramsHelper.getParams().putBoolean("K_DETECT_WRONG_ACTION",
                        jsonObject.optInt("detectWrongAction", 1) == 1);
            }
            // 是否开启检测人眼口遮挡
            if (jsonObject.has("detectOcclusion")) {
                paramsHelper.getParams().putBoolean("detectOcclusion",
                        jsonObject.optInt("detectOcclusion", 1) == 1);
            }

            // 启动动画
            if (jsonObject.has("showStartAnimation")) {
                paramsHelper.getParams().putBoolean("showStartAnimation", jsonObject.optInt(
                        "showStartAnimation", 0) == 1);
            }

            // 显示其他按钮
            if (jsonObject.has("showOtherButton")) {
                paramsHelper.getParams().putBoolean("showOtherButton",
                        jsonObject.optInt("showOtherButton", 0) == 1);
            }

            // 启动无关联Activity
            if (jsonObject.has("startNoAffinityAct")) {
                paramsHelper.getParams().putBoolean("startNoAffinityAct",
                        jsonObject.optInt("startNoAffinityAct", 0) == 1);
            }

            // 图片数量
            if (jsonObject.has("imageCount")) {
                paramsHelper.getParams().putInt("imageCount",
                        jsonObject.optInt("imageCount", 1));
            }

            // 图片间隔
            if (jsonObject.has("imageIntervals")) {
                paramsHelper.getParams().putInt("imageIntervals",
                        jsonObject.optInt("imageIntervals", 250));
            }

            if (jsonObject.has("actions")) {
                // The value is a pipe-separated list of integers; for example, "1|3|5" becomes
                // int[]{1,3,5}. A part that is not an integer, including the single empty part
                // from an empty string, throws NumberFormatException. The inner catch logs it,
                // K_STRATEGY keeps its earlier value, and the remaining fields are still read.
                try {
                    String strateGy = jsonObject.optString("actions", "");
                    String[] result = strateGy.split("\\|");
                    int[] strategy = new int[result.length];
                    for (int i = 0; i < result.length; i++) {
                        strategy[i] = Integer.parseInt(result[i]);
                    }
                    paramsHelper.getParams().putIntArray(
                            "K_STRATEGY", strategy);
                } catch (Throwable throwable) {
                    LogUtil.error(TAG, throwable);
                }
            }

            if (jsonObject.has("displayWaitingView")) {
                paramsHelper.getParams().putBoolean(
                        "K_NEED_DISPLAY_WAITING_VIEW",
                        jsonObject.optInt("displayWaitingView", 0) == 1);
            }

            // 展示动作导航界面
            if (jsonObject.has("showNav")) {
                paramsHelper.getParams().putBoolean("STEP_NAV",
                        jsonObject.optInt("showNav", 0) == 1);
            }

            if (jsonObject.has("username")) {
                paramsHelper.getParams().putString("KEY_USERNAME",
                        jsonObject.optString("username", ""));
            }
            // 是否开启人脸识别
            if (jsonObject.has("recognizeEnable")) {
                paramsHelper.getParams().putBoolean("K_FACE_R_ENABLE",
                        jsonObject.optInt("recognizeEnable", 0) == 1);
            }

            // 人脸识别model路径
            if (jsonObject.has("recognizeModelPath")) {
                paramsHelper.getParams().putString("KEY_FACEMODEL_PATH",
                        jsonObject.optString("recognizeModelPath", ""));
            }

            // 人脸识别模板特征数据
            if (jsonObject.has("recognizeTemplateFeature")) {
                // Converts the hex text to raw bytes; if reading or converting throws, the
                // template key stays unset and parsing continues with the next field.
                try {
                    String hexString = jsonObject.getString("recognizeTemplateFeature");
                    byte[] tempData = HexUtil.hexToBytes(hexString);
                    paramsHelper.getParams().putByteArray(
                            "K_FACE_RECOGNIZE_TEMLATE_DATA", tempData);
                } catch (Throwable throwable) {
                    LogUtil.error(TAG, throwable);
                }
            }

            // A non-numeric value falls back to -1.
            if (jsonObject.has("actionWhileCheckFail")) {
                paramsHelper.getParams().putInt("actionWhileCheckFail",
                        jsonObject.optInt("actionWhileCheckFail", -1));
            }

            if (jsonObject.has("strategyWhileCheckFail")) {
                // Parsed the same way as actions: "2|4" becomes int[]{2,4}, and a bad part leaves
                // strategyWhileCheckFail unset without stopping the rest.
                try {
                    String strategyWhileCheckFail = jsonObject.optString("strategyWhileCheckFail", "");
                    String[] result = strategyWhileCheckFail.split("\\|");
                    int[] strategy = new int[result.length];
                    for (int i = 0; i < result.length; i++) {
                        strategy[i] = Integer.parseInt(result[i]);
                    }
                    paramsHelper.getParams().putIntArray("strategyWhileCheckFail", strategy);
                } catch (Throwable throwable) {
                    LogUtil.error(TAG, throwable);
                }
            }

            // These four edges overwrite the region defaults that explain writes just before it
            // calls this method.
            if (jsonObject.has("validFaceRegionTop")) {
                paramsHelper.getParams().putFloat("validFaceRegionTop", (float)jsonObject.optDouble("validFaceRegionTop"));
            }

            if (jsonObject.has("validFaceRegionRight")) {
                paramsHelper.getParams().putFloat("validFaceRegionRight", (float)jsonObject.optDouble("validFaceRegionRight"));
            }
            if (jsonObject.has("validFaceRegionBottom")) {
                paramsHelper.getParams().putFloat("validFaceRegionBottom", (float)jsonObject.optDouble("validFaceRegionBottom"));
            }

            if (jsonObject.has("validFaceRegionLeft")) {
                paramsHelper.getParams().putFloat("validFaceRegionLeft", (float)jsonObject.optDouble("validFaceRegionLeft"));
            }
        } catch (Throwable throwable) {
            // Fields stored before a failure stay in the Bundle; only the fields after it are
            // skipped.
            LogUtil.error(TAG, throwable);
        }
        LogUtil.debug(TAG, "[explainConfig] ... end");
    }

    /**
     * Builds a fully populated helper from a caller Bundle, which may be null; in that case only
     * defaults and derived values are used. A derived default is written only when containsKey
     * reports its key missing after the merge, so an explicit caller value is kept.
     */
    public static FaceParamsHelper explain(Bundle bundle) {
        FaceParamsHelper paramsHelper = new FaceParamsHelper();
        // initDefault clears params, so it must run before the caller Bundle is merged; running it
        // afterwards would erase caller values.
        paramsHelper.initDefault();
        if (bundle != null) {
            // The containsKey checks below treat any key present after this call as set by the
            // caller.
            paramsHelper.explainParams(bundle);
        }
        //动作个数为1的情况下，设置步骤调整与语音开关的默认值
        if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 1) {
            //如果android端APP指定了KEY_STEP_ADJUST，则使用该值，否则使用默认值
            if (!paramsHelper.getParams().containsKey("KEY_STEP_ADJUST")) {
                // With one action, step adjustment and sound default to off. KEY_ACTION_COUNT is
                // read with fallback 2, so when it is absent the two-action branch runs.
                paramsHelper.getParams().putBoolean("KEY_STEP_ADJUST", false);
            }
            //如果android端APP指定了K_SOUNDON，则使用该值，否则使用默认值
            if (!paramsHelper.getParams().containsKey("K_SOUNDON")) {
                paramsHelper.getParams().putBoolean("K_SOUNDON", false);
            }

        } else if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 0) {
            // Zero actions force KEY_STEP_ADJUST to true even when the caller set it, unlike the
            // one-action branch.
            paramsHelper.getParams().putBoolean("KEY_STEP_ADJUST", true);
            //如果android端APP指定了K_SOUNDON，则使用该值，否则使用默认值
            if (!paramsHelper.getParams().containsKey("K_SOUNDON")) {
                paramsHelper.getParams().putBoolean("K_SOUNDON", false);
            }
        } else if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 2) {
            //如果android端APP指定了K_SOUNDON，则使用该值，否则使用默认值
            if (!paramsHelper.getParams().containsKey("K_SOUNDON")) {
                // Two actions turn sound on by default. Counts other than 0, 1 and 2, such as 3,
                // match no branch and leave both keys as the caller left them.
                paramsHelper.getParams().putBoolean("K_SOUNDON", true);
            }
        }

        //如果android端APP指定了K_FACE_IMG_CHECK_ENABLE，则使用该值，否则使用默认值
        if (!paramsHelper.getParams().containsKey("K_FACE_IMG_CHECK_ENABLE")) {
            // Image checking defaults to on for one or more actions; a count of 0 or a negative
            // count gives false.
            if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) >= 1) {
                paramsHelper.getParams().putBoolean("K_FACE_IMG_CHECK_ENABLE", true);
            } else {
                paramsHelper.getParams().putBoolean("K_FACE_IMG_CHECK_ENABLE", false);
            }
        }

        //如果android端APP指定了KEY_FACE_RECOGNIZE_RETRY，则使用该值，否则使用默认值
        if (!paramsHelper.getParams().containsKey("KEY_FACE_RECOGNIZE_RETRY")) {
            // Same threshold as the image check: a count of 1 or 2 gives true, and a count of 0
            // gives false.
            if (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) >= 1) {
                paramsHelper.getParams().putBoolean("KEY_FACE_RECOGNIZE_RETRY", true);
            } else {
                paramsHelper.getParams().putBoolean("KEY_FACE_RECOGNIZE_RETRY", false);
            }
        }

        // 如果android端APP指定了K_SHOW_SOUND_SWITCH，则使用该值，否则使用默认值
        if (!paramsHelper.getParams().containsKey("K_SHOW_SOUND_SWITCH")) {
            // The sound switch is shown by default only when the count is exactly 2, so a count of
            // 1 or 3 yields false.
            paramsHelper.getParams().putBoolean("K_SHOW_SOUND_SWITCH",
                    (paramsHelper.getParams().getInt("KEY_ACTION_COUNT", 2) == 2));
        }

        // 如果android端APP指定了K_DETECT_WRONG_ACTION，则使用该值，否则使用默认值
        if (!paramsHelper.getParams().containsKey("K_DETECT_WRONG_ACTION")) {
            paramsHelper.getParams().putBoolean("K_DETECT_WRONG_ACTION", true);
        }

        // 如果android端APP指定了K_LESS_IMAGE_MODE，则使用该值，否则使用默认值
        if (!paramsHelper.getParams().containsKey("K_LESS_IMAGE_MODE")) {
            paramsHelper.getParams().putBoolean("K_LESS_IMAGE_MODE", true);
        }

        // 如果android端APP指定了K_LESS_IMAGE_SIZE，则使用该值，否则使用默认值
        if (!paramsHelper.getParams().containsKey("K_LESS_IMAGE_SIZE")) {
            paramsHelper.getParams().putInt("K_LESS_IMAGE_SIZE", 280);
        }

        // 如果android端APP指定了enableReflect，则使用该值，否则使用默认值
        if (!paramsHelper.getParams().containsKey("enableReflect")) {
            paramsHelper.getParams().putBoolean("enableReflect", false);
        }

        // Default valid face region edges are top 0.1, right 0.9, bottom 0.8 and left 0.1, each
        // applied only if the caller supplied none.
        if (!paramsHelper.getParams().containsKey("validFaceRegionTop")) {
            paramsHelper.getParams().putFloat("validFaceRegionTop", 0.1F);
        }
        if (!paramsHelper.getParams().containsKey("validFaceRegionRight")) {
            paramsHelper.getParams().putFloat("validFaceRegionRight", 0.9F);
        }
        if (!paramsHelper.getParams().containsKey("validFaceRegionBottom")) {
            paramsHelper.getParams().putFloat("validFaceRegionBottom", 0.8F);
        }
        if (!paramsHelper.getParams().containsKey("validFaceRegionLeft")) {
            paramsHelper.getParams().putFloat("validFaceRegionLeft", 0.1F);
        }

        // 如果android端APP指定了livenessConfig，则解析其中的配置
        if (paramsHelper.getParams().containsKey("livenessConfig")) {
            // Parsed last so that livenessConfig values override both caller values and every
            // default set above.
            explainConfig(paramsHelper.getParams().getString("livenessConfig"), paramsHelper);
        }
        return paramsHelper;
    }

    /**
     * 获取AppID
     *
     * @return AppID
     */
    public String getAppID() {
        // Bundle.getString returns null when the key was never set; the same holds for the other
        // String getters here.
        return params.getString("KEY_APP_ID");
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public String getDeviceID() {
        return params.getString("KEY_DEVICEID");
    }

    /**
     * 获取动作个数
     *
     * @return 动作个数
     */
    public int getLiveActionCount() {
        // Reads KEY_LIVE_ACTION_COUNT, which initDefault sets to 2; explain branches on
        // KEY_ACTION_COUNT, which is a separate key.
        return params.getInt("KEY_LIVE_ACTION_COUNT", 2);
    }

    /**
     * 获取request msg.
     *
     * @return request 消息体
     */
    public String getRequestMessage() {
        return params.getString("KEY_REQUEST_MSG");
    }

    /**
     * 获取SceneID
     *
     * @return sceneID
     */
    public String getSceneID() {
        return params.getString("KEY_SCENEID");
    }

    /**
     * 获取tokenID
     *
     * @return tokenID
     */
    public String getTokenID() {
        return params.getString("KEY_TOKENID");
    }

    /**
     * 获取是否更新SDK config
     *
     * @return 是否更新SDK config
     */
    public boolean getUpdateConfig() {
        // Bundle.getBoolean returns false when the key is missing, matching the value initDefault
        // writes.
        return params.getBoolean("KEY_UPDATE_CONFIG");
    }

    /**
     * 是否上传图片。
     *
     * @return boolean 是否上传图片
     */
    public boolean getUploadImages() {
        return params.getBoolean("KEY_UPLOAD_IMG");
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUserID() {
        return params.getString("KEY_UID");
    }

    /**
     * 初始化默认参数
     */
    public void initDefault() {
        // Clearing first discards every value, caller-supplied ones included, so calling this
        // after setters or explain resets the helper to the fixed defaults below.
        params.clear();
        params.putBoolean("STEP_NAV", true);
        // Goes through the setter, which accepts 2 because it is non-negative.
        setLiveActionCount(2);
        setUpdateConfig(false);
        setUploadImages(false);
        params.putInt("KEY_MIN_QUALITY", 25);
        // Several defaults come from FaceAuthConstants rather than literals, so changing those
        // constants changes the defaults of every new helper.
        params.putInt("K_TIMEOUT", FaceAuthConstants.faceMarginPixels);
        params.putInt("K_NF_T", FaceAuthConstants.maxAttempts);
        params.putInt("KEY_MINE_THRESHHOLD", FaceAuthConstants.startIndex);
        params.putInt("K_RT_THRESHOLD", FaceAuthConstants.gridSize);
        params.putInt("K_IMAGE_STRATEGY", 1);
        params.putFloat("KEY_ACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleUpFactor);
        params.putFloat("KEY_NOTACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleDownFactor);
        params.putFloat("KEY_YAW_THRESHOLD", FaceAuthConstants.thresholdLow);
        params.putFloat("KEY_PITCH_THRESHOLD", FaceAuthConstants.thresholdHigh);
        params.putInt("KEY_COMPRESS_QUALITY", 80);
        params.putInt("KEY_SENSORDATA_INTERVALS", 0);
        params.putBoolean("K_REFLECT_CHECKON", false);
    }

    /**
     * 设置AppID
     *
     * @param mAppID appID
     */
    public void setAppID(String mAppID) {
        params.putString("KEY_APP_ID", mAppID);
    }

    /**
     * 设置设备ID
     *
     * @param deviceid 设备ID
     */
    public void setDeviceID(String deviceid) {
        params.putString("KEY_DEVICEID", deviceid);
    }

    /**
     * 设置要做几个动作。
     *
     * @param count 动作个数
     */
    public void setLiveActionCount(int count) {
        // Negative counts are ignored and the previous value stays; for example,
        // setLiveActionCount(-1) after initDefault leaves 2.
        if (count >= 0) {
            params.putInt("KEY_LIVE_ACTION_COUNT", count);
        }
    }

    /**
     * 设置request msg.
     *
     * @param ext_msg request消息体
     */
    public void setRequestMessage(String ext_msg) {
        params.putString("KEY_REQUEST_MSG", ext_msg);
    }

    /**
     * 设置SceneID
     *
     * @param sceneID sceneID
     */
    public void setSceneID(String sceneID) {
        params.putString("KEY_SCENEID", sceneID);
    }

    /**
     * 设置tokenID。
     *
     * @param id tokenID
     */
    public void setTokenID(String id) {
        params.putString("KEY_TOKENID", id);
    }

    /**
     * 设置是否需要更新SDK config
     *
     * @param updateConfig 是否需要更新SDK config
     */
    public void setUpdateConfig(boolean updateConfig) {
        params.putBoolean("KEY_UPDATE_CONFIG", updateConfig);
    }

    /**
     * 设置是否上传图片。
     *
     * @param uploadImages 是否上传图片
     */
    public void setUploadImages(boolean uploadImages) {
        params.putBoolean("KEY_UPLOAD_IMG", uploadImages);
    }

    /**
     * 设置用户ID
     *
     * @param uid ID
     */
    public void setUserID(String uid) {
        params.putString("KEY_UID", uid);
    }

    @Override
    public String toString() {
        // Prints the whole params Bundle followed by a fixed legend text.
        return "FaceParamsHelper:" + params.toString() + ";(SDK_TYPE_MEGVII = 0, SDK_TYPE_HISIGN = 1)";
    }
}
