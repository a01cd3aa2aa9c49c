/*
 * Keeps the camera settings for the app in one lazily created singleton. The constructor reads the
 * device brand, the model and the ro.board.platform property, restores sizes and Camera2 flags
 * from preferences, and then derives the video width. setCameraConfig, setRecommendSize and
 * setVideoRecordSize match the device model or CPU against JSON string lists from a config map and
 * save the results. setCameraConfig also applies its results to the live fields, but only while
 * mainCameraVersion is still NONE. choosePreviewSize and getPictureSize use those fields to pick a
 * size from the camera's supported list. Preview size changes are announced with
 * CameraParamsChangedEvent on EventBus.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.event.CameraParamsChangedEvent;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.aliyun.common.utils.Size;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 统一管理相机参数
 */

public class CameraParamsManager {

    private static final String TAG = "CameraParamsManager";
    public static final int RECORD_WIDTH_1080P = 1080;
    /**
     * getPictureSizeLimit maps pictureSizeLevel 3 to 4000 and level 4 to 5000; every other level
     * gets 3500, which needResetPictureSizeWhenRender also uses as its threshold.
     */
    public static final int PICTURE_LIMIT_LEVEL3 = 4000;
    public static final int PICTURE_LIMIT_LEVEL4 = 5000;
    public static final int PICTURE_LIMIT_DEFAULT = 3500;
    public static final int FPS_30 = 30;
    public static final int SIZE_540P = 540;
    public static final int SIZE_720P = 720;
    public static final int SIZE_960P = 960;
    public static final int SIZE_1080P = 1080;
    public static final int HEIGHT_720P = 720;
    public static final int HEIGHT_1080P = 1080;
    /**
     * Upper bound applied by calculateVideoBitrateByQuality after rounding.
     */
    public static final int BITRATE_MAX = 10000;
    public static final int FPS_DEFAULT = 30;
    /**
     * cameraType values for choosePreviewSize. MODE_NONE is also the recordMode that loadSettings
     * restores.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    private static CameraParamsManager sInstance;
    /**
     * Values for mainCameraVersion. NONE means no camera has been chosen yet, and only then does
     * setCameraConfig write its results into the live fields.
     */
    public final int CAMERA_VERSION_NONE = 0;
    public final int CAMERA_VERSION_ONE = 1;
    public final int CAMERA_VERSION_TWO = 2;
    private FlashType flashType;
    /**
     * 录制模式
     */
    private int recordMode;
    /**
     * Brand and model are lowercased in loadDeviceInfo so they can be compared with config text
     * that is also lowercased. cpuPlatform stays null when getprop fails.
     */
    private String deviceBrand;// 手机品牌
    private String deviceModel;// 机型
    private String cpuPlatform;// CPU平台
    /**
     * Read from preferences as -1 when unset; initConfig then replaces them with a 16:9 default.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * 2 by default, 3 when the CPU matches the high-size list, 4 when Camera2 high size also
     * applies.
     */
    private int pictureSizeLevel;
    private int videoWidth;
    private int videoBitrate;
    private int pictureWidth;
    /**
     * Set by adjustVideoWidth together with the app version code that was running at the time;
     * initConfig clears the flag once a newer version code runs.
     */
    private boolean modifiedVideoSize;
    private int modifyVideoSizeVersion;
    /**
     * volatile because readCpuFreq writes these on an RxJava io thread; -1 means the sysfs text
     * did not parse.
     */
    private volatile long maxCpuFreq;
    private volatile long minCpuFreq;

    /**
     * loadSettings replaces these instances during construction; after that only set() changes
     * them.
     */
    private AtomicBoolean supportCamera2 = new AtomicBoolean(false);
    private AtomicBoolean camera2HighSize = new AtomicBoolean(false);
    private AtomicBoolean previewLowSize = new AtomicBoolean(false);
    /**
     * 0 means no 1080p recording, 1 comes from a "model" policy and 2 from a "cpu" policy (see
     * getRecordPolicy); updateVideoWidth reads it.
     */
    private int recordPolicy = 0;
    private final int RECORD_POLICY_NONE = 0;
    private final int RECORD_POLICY_ONE = 1;
    private final int RECORD_POLICY_TWO = 2;
    private int mainCameraVersion = 0;

    /**
     * Runs only once, because getInstance is synchronized and keeps the first instance it creates.
     */
    private CameraParamsManager() {
        initConfig();
    }

    public static synchronized CameraParamsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraParamsManager();
        }
        return sInstance;
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq file, joins the output read in 24-byte chunks and trims
     * it. On IOException it returns "N/A", which readCpuFreq then turns into -1.
     */
    public static String getMaxCpuFreq() {
        String result = "";
        InputStream is;
        try {
            String[] CMD = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder pb = new ProcessBuilder(CMD);
            Process process = pb.start();
            is = process.getInputStream();
            byte[] b = new byte[24];
            while(is.read(b) != -1) {
                result += new String(b);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Same as getMaxCpuFreq but reads cpuinfo_min_freq.
     */
    public static String getMinCpuFreq() {
        String result = "";
        InputStream is;
        try {
            String[] CMD = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            ProcessBuilder pb = new ProcessBuilder(CMD);
            Process process = pb.start();
            is = process.getInputStream();
            byte[] b = new byte[24];
            while(is.read(b) != -1) {
                result += new String(b);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Keeps only the sizes whose width/height equals the target ratio exactly under Float.compare;
     * 1920x1080 and 1440x1080 pass as 16:9 and 4:3. It then orders them with SizeAreaComparator
     * and walks them against maxHeight. When the input is empty or nothing matches the ratio, it
     * returns the caller's select unchanged.
     */
    private Size chooseClosestSize(List<Size> choices,
                                 Size select,
                                 int targetOri, int maxHeight, boolean onlyClosest) {
        if (choices == null || choices.size() == 0) {
            return select;
        }

        // A targetOri of 2 means 16:9; any other value means 4:3.
        float ratio = 4/3f;
        if (targetOri == 2) {
            ratio = 16/9f;
        }

        List<Size> ratioSizes = new ArrayList<>();
        for (Size size : choices) {
            float sizeRatio = size.getWidth() / (float)size.getHeight();
            if (Float.compare(ratio, sizeRatio) == 0) {
                ratioSizes.add(size);
            }
        }

        Collections.sort(ratioSizes, new SizeAreaComparator());

        if (ratioSizes.size() == 0) {
            return select;
        }

        // closest为第一个高度不超过maxHeight的尺寸，都超过时为最后一个；select为它前面的一个尺寸
        Size closest = ratioSizes.get(0);
        select = ratioSizes.get(0);
        for (int i = 0; i < ratioSizes.size(); i++) {
            closest = ratioSizes.get(i);
            if (closest.getHeight() <= maxHeight) {
                if (i > 0) {
                    select = ratioSizes.get(i - 1);
                }
                break;
            }
        }

        // Example with sizes ordered by height 1440, 1080, 720 and maxHeight 1080: closest is 1080
        // and select is 1440. onlyClosest returns the 1440 entry only while it stays below 2000
        // high and 3000 wide; otherwise the 1080 entry is returned.
        if (onlyClosest
                && select.getHeight() < 2000
                && select.getWidth() < 3000) {
            return select;
        }

        return closest;
    }

    /**
     * Ignores widths that are non-positive or unchanged. Otherwise it saves the width, the flag
     * and the current version code, so updateVideoWidth uses this width on later launches until
     * the app version code rises.
     */
    public void adjustVideoWidth(int width) {
        if (width > 0 && width != videoWidth) {
            videoWidth = width;
            modifiedVideoSize = true;
            modifyVideoSizeVersion = SystemUtils.getVersionCode(RBApplication.getInstance());
            PreferenceUtils.getInstance().putInt("key_modified_video_size_width", width);
            PreferenceUtils.getInstance().putBoolean("key_modified_video_size", true);
            PreferenceUtils.getInstance().putInt("key_modify_video_size_version", modifyVideoSizeVersion);
        }
    }

    /**
     * 基于视频大小和视频质量
     *
     * @param width   视频宽度
     * @param height  视频高度
     * @param quality 视频等级
     * @return 视频码率
     */
    public int calculateVideoBitrateByQuality(int width, int height, int quality) {
        // The exponent grows with the distance from quality 5 in either direction: quality 5 gives
        // 2^1 = 2, quality 3 gives (int) 2^2.6 = 6, and quality 0 or 10 gives 2^5 = 32.
        int powF = (int) Math.pow(2, 1.0 + (Math.abs(5 - quality)) * 0.8); // 幂函数递增因子

        // 基于像素点的码率计算方法
        int bitrate = width * height * 3 / 8 * powF / 1000;

        // 规整下码率，保证是百的倍数
        if (bitrate > 100) {
            bitrate = bitrate / 100 * 100;
        }
        // Example: 1080x1920 at quality 0 gives 777600*32/1000 = 24883, which rounds to 24800 and
        // is then capped at 10000.
        if (bitrate > BITRATE_MAX) {  // 码率上限
            bitrate = BITRATE_MAX;
        }
        return bitrate;
    }

    /**
     * 选择合适预览尺寸
     *
     * @param sizes 预览尺寸集合
     * @param targetOri   目标画面方向
     * @return 合适预览尺寸
     */
    public Size choosePreviewSize(List<Size> sizes,
                                         Size select,
                                         int targetOri, int cameraType) {
        // Uses a 1080-pixel height limit when the caller gives none.
        return choosePreviewSize(sizes, select, targetOri, cameraType, HEIGHT_1080P);
    }

    /**
     * 选择合适预览尺寸
     *
     * @param sizes 预览尺寸集合
     * @param targetOri   目标画面方向
     * @param maxHeight 最大高度
     * @return 合适预览尺寸
     */
    public Size choosePreviewSize(List<Size> sizes,
                                         Size select,
                                         int targetOri, int cameraType, int maxHeight) {
        // MODE_NONE always caps at 1080 and ignores maxHeight. MODE_ONE caps at 720 with
        // onlyClosest off when previewLowSize is set, and uses the caller's maxHeight otherwise.
        // Any other type, including MODE_TWO, returns null.
        switch (cameraType) {
            case MODE_NONE:
                return chooseClosestSize(sizes, select, targetOri, HEIGHT_1080P,
                        camera2HighSize.get());
            case MODE_ONE:
                if (previewLowSize.get()) {
                    return chooseClosestSize(sizes, select, targetOri, HEIGHT_720P,
                            false);
                } else {
                    return chooseClosestSize(sizes, select, targetOri, maxHeight,
                            camera2HighSize.get());
                }
        }
        return null;
    }

    public String getCpuPlatform() {
        return cpuPlatform;
    }

    public FlashType getFlashType() {
        return flashType;
    }

    /**
     * The target width is pictureWidth, which loadSettings sets to 1080. The height bound is 1920
     * for orientation 2 and 1440 otherwise. The level passed on drops from 3 to 2 only when
     * modifyPicture is set and either Camera2 flag is off.
     */
    public Size getPictureSize(List<Size> previewSizes, boolean modifyPicture,
                               int targetOri) {
        int targetWidth = CameraParamsManager.getInstance().getPictureWidth();
        int cameraLevel = 3;
        if (modifyPicture && (!supportCamera2.get() || !camera2HighSize.get())) {
            cameraLevel = 2;
        }
        LogUtils.i(TAG, "cameraLevel " + cameraLevel);
        if(targetOri == 2) {
            return chooseOptimalPictureSize(previewSizes, targetWidth, targetWidth * 16 / 9, cameraLevel);
        }
        return chooseOptimalPictureSize(previewSizes, targetWidth, targetWidth * 4 / 3, cameraLevel);
    }

    public int getPictureSizeLevel() {
        return pictureSizeLevel;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getRecordMode() {
        return recordMode;
    }

    /**
     * Runs getprop and returns the first line of its output. It returns null on IOException, and
     * also when there is no output, since readLine returns null at end of stream.
     */
    public String getSystemProperty(String propName) {
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            input.close();
            return line;
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getVideoWidth() {
        // The developer-mode preference forces 1080 whatever videoWidth holds.
        if (PreferenceUtils.getInstance().getBoolean("key_developer_mode_1080_video", false)) {
            return 1080;
        }
        return videoWidth;
    }

    public boolean hasModifyVideoSize() {
        return modifiedVideoSize;
    }

    public boolean isSupportCamera2() {
        return supportCamera2.get();
    }

    /**
     * Returns true only when modifyPicture is set, the level is not 4 and either side is above
     * 3500. For example, 4000x3000 gives true at level 3 and false at level 4.
     */
    public boolean needResetPictureSizeWhenRender(int width, int height, boolean modifyPicture) {
        if (!modifyPicture) {
            return false;
        }
        if (pictureSizeLevel == 4) {
            return false;
        }
        if (width > PICTURE_LIMIT_DEFAULT || height > PICTURE_LIMIT_DEFAULT) {
            return true;
        }
        return false;
    }

    /**
     * The pattern is lowercased and parsed as a JSON string array, and cpuPlatform must equal one
     * entry exactly. Compare getPictureSizeLevelForCpu, which matches on substrings.
     */
    private boolean matchesCpu(String pattern) {
        if (!TextUtils.isEmpty(pattern)) {
            List<String> cpuList = JSON.parseArray(pattern.toLowerCase(), String.class);
            if (cpuList != null) {
                if (cpuList.contains(cpuPlatform)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact match of the lowercased deviceModel against a JSON array of models.
     */
    private boolean matchesModel(String pattern) {
        if (!TextUtils.isEmpty(pattern)) {
            List<String> models = JSON.parseArray(pattern.toLowerCase(), String.class);
            if (models != null) {
                if (models.contains(deviceModel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when either the CPU list or the model list matches; the CPU list is checked first.
     */
    private boolean shouldUsePreviewLowSize(String previewLowSizeCpus, String previewLowModels) {
        if (matchesCpu(previewLowSizeCpus)) {
            return true;
        }
        if (matchesModel(previewLowModels)) {
            return true;
        }
        return false;
    }

    private boolean matchesHighSizeBlackModel(String pattern) {
        return matchesModel(pattern);
    }

    /**
     * Checks the CPU list first and then the model list; setCameraConfig calls it only when high
     * size did not already imply Camera2 support.
     */
    private boolean isCamera2Supported(String models, String cpus) {

        LogUtils.i(TAG, "isSupportCamera2 " + models + ", " + deviceModel);

        if (matchesCpu(cpus)) {
            return true;
        }

        if (matchesModel(models)) {
            return true;
        }
        return false;
    }

    /**
     * Runs readCpuFreq on an io thread for its effect on maxCpuFreq and minCpuFreq. The callable
     * returns null, and the main-thread consumer changes the preview size and posts
     * CameraParamsChangedEvent only when it receives a two-element array.
     */
    private void updateCpuFreqAsync() {
        Observable.<Integer[]>fromCallable(() -> {
                    readCpuFreq();
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integers -> {
                    if (integers != null && integers.length == 2) {
                        previewWidth = integers[0];
                        previewHeight = integers[1];
                        EventBus.getDefault().post(new CameraParamsChangedEvent());
                    }
                });
    }

    /**
     * Each frequency falls back to -1 on its own when its text, such as "N/A", is not a number.
     */
    private void readCpuFreq() {
        try {
            maxCpuFreq = Long.parseLong(getMaxCpuFreq());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            maxCpuFreq = -1;
        }
        try {
            minCpuFreq = Long.parseLong(getMinCpuFreq());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            minCpuFreq = -1;
        }
    }

    /**
     * "model" maps to 1 and "cpu" to 2, ignoring case; any other text, or none, maps to 0. A match
     * on the black list forces 0 whatever the policy says.
     */
    private int getRecordPolicy(String cameraxPolicy, String blackList) {
        int camerax = RECORD_POLICY_NONE;
        if (!TextUtils.isEmpty(cameraxPolicy)) {
            cameraxPolicy = cameraxPolicy.toLowerCase();
            if ("model".equals(cameraxPolicy)) {
                camerax = RECORD_POLICY_ONE;
            } else if ("cpu".equals(cameraxPolicy)) {
                camerax = RECORD_POLICY_TWO;
            }
        }

        if (matchesModel(blackList)) {
            camerax = RECORD_POLICY_NONE;
        }
        return camerax;
    }

    private int getPictureSizeLimit() {
        switch (pictureSizeLevel) {
            case 3:
                return PICTURE_LIMIT_LEVEL3;
            case 4:
                return PICTURE_LIMIT_LEVEL4;
            default:
                return PICTURE_LIMIT_DEFAULT;
        }
    }

    /**
     * Substring match: a platform "msm8998" hits the entry "msm89". The result is 3 on a hit, and
     * 2 when there is no hit or when either the pattern or cpuPlatform is empty.
     */
    private int getPictureSizeLevelForCpu(String pattern) {
        int level = 2;
        if (!TextUtils.isEmpty(pattern) && !TextUtils.isEmpty(cpuPlatform)) {
            List<String> cpuList = JsonParseUtil.parserJsonArray(String.class, pattern.toLowerCase());
            if (cpuList != null && cpuList.size() != 0) {
                for (String cpu : cpuList) {
                    if (cpuPlatform.toLowerCase().contains(cpu.toLowerCase())) {
                        level = 3;
                        break;
                    }
                }
            }
        }
        return level;
    }

    /**
     * The modified-size flag has to be settled before loadSettings, because updateVideoWidth
     * inside it reads that flag. The preview defaults come last, because loadSettings loads -1
     * when nothing was saved.
     */
    private void initConfig() {

        modifiedVideoSize = PreferenceUtils.getInstance().getBoolean("key_modified_video_size", false);

        if (modifiedVideoSize) {
            modifyVideoSizeVersion = PreferenceUtils.getInstance().getInt("key_modify_video_size_version", 0);
            int v = SystemUtils.getVersionCode(RBApplication.getInstance());
            // The modified width survives only while its saved version code is not less than the
            // running app's; otherwise the flag is cleared here and in preferences.
            if (v > modifyVideoSizeVersion) {
                modifiedVideoSize = false;
                PreferenceUtils.getInstance().putBoolean("key_modified_video_size", false);
            }
        }

        loadDeviceInfo();
        loadSettings();

        LogUtils.i(TAG, "PreferenceUtils get mPreviewWidth " + previewWidth);
        if (previewWidth > 0) {
            if (previewHeight <= 0) {
                // Example: a saved width of 1080 with no saved height gives a height of 1920.
                previewHeight = previewWidth * 16 / 9;
            }
        } else {
            previewWidth = SIZE_720P;
            // 6.0以下的统一设置成540p
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                previewWidth = SIZE_540P;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
                previewWidth = SIZE_720P;
            } else {
                previewWidth = SIZE_720P;
            }
            previewHeight = previewWidth * 16 / 9;
        }
    }

    /**
     * Restores what setCameraConfig and setRecommendSize saved in earlier runs. Flash and record
     * mode are reset on every start.
     */
    private void loadSettings() {
        pictureWidth = SIZE_1080P;
        videoWidth = PreferenceUtils.getInstance().getInt("key_camera_video_record_width", SIZE_720P);
        pictureSizeLevel = PreferenceUtils.getInstance().getInt("key_camera_picture_size_level", 2);
        previewWidth = PreferenceUtils.getInstance().getInt("key_camera_preview_width", -1);
        previewHeight = PreferenceUtils.getInstance().getInt("key_camera_preview_height", -1);
        supportCamera2 = new AtomicBoolean(
                PreferenceUtils.getInstance().getBoolean("key_camera2_support", false));
        camera2HighSize = new AtomicBoolean(PreferenceUtils.getInstance().getBoolean("key_camera2_support_high_size", false));
        previewLowSize = new AtomicBoolean(PreferenceUtils.getInstance().getBoolean("key_camera_preview_low_size", false));
        recordPolicy = PreferenceUtils.getInstance().getInt("key_camera2_policy_record_1080p", RECORD_POLICY_NONE);
        // Needs all flags and recordPolicy loaded first, since every branch of updateVideoWidth
        // sets videoWidth from them.
        updateVideoWidth();
        flashType = FlashType.OFF;
        recordMode = MODE_NONE;
    }

    /**
     * Lowercasing here lets these values be compared with config lists that are lowercased before
     * parsing.
     */
    private void loadDeviceInfo() {
        deviceBrand = Build.BRAND.toLowerCase();
        deviceModel = Build.MODEL.toLowerCase();
        cpuPlatform = getSystemProperty("ro.board.platform");
        if (!TextUtils.isEmpty(cpuPlatform)) {
            cpuPlatform = cpuPlatform.toLowerCase();
        }
    }

    /**
     * Same CPU-then-model rule as shouldUsePreviewLowSize, applied to the Camera2 high-size lists.
     */
    private boolean isPreviewHighSize(String previewHighSizeCpus, String previewHighModels) {
        if (matchesCpu(previewHighSizeCpus)) {
            return true;
        }
        if (matchesModel(previewHighModels)) {
            return true;
        }
        return false;
    }

    /**
     * Priority order: a modified width, then 720 for low preview size, then 1080 for high size
     * with any policy above 0, then 1080 for plain Camera2 support with policy 1 only, and 720 in
     * every other case.
     */
    private void updateVideoWidth() {
        if (modifiedVideoSize) {
            videoWidth = PreferenceUtils.getInstance().getInt("key_modified_video_size_width");
            return;
        }
        if (previewLowSize.get()) {
            videoWidth = SIZE_720P;
            return;
        }
        if (camera2HighSize.get()) {
            if (recordPolicy > RECORD_POLICY_NONE) {
                videoWidth = SIZE_1080P;
            } else {
                videoWidth = SIZE_720P;
            }
        } else {
            if (supportCamera2.get()) {
                if (recordPolicy == RECORD_POLICY_ONE) {
                    videoWidth = SIZE_1080P;
                } else {
                    videoWidth = SIZE_720P;
                }
            } else {
                videoWidth = SIZE_720P;
            }
        }
        LogUtils.i(TAG, "mVideoWidth " + videoWidth);
    }

    /**
     * These savers only persist values; they take effect through loadSettings on the next
     * construction.
     */
    private void saveRecordPolicy(int policy) {
        PreferenceUtils.getInstance().putInt("key_camera2_policy_record_1080p", policy);
    }

    private void saveCamera2Support(boolean support) {
        PreferenceUtils.getInstance().putBoolean("key_camera2_support", support);
    }

    private void saveCamera2HighSize(boolean support) {
        PreferenceUtils.getInstance().putBoolean("key_camera2_support_high_size", support);
    }

    private void savePreviewLowSize(boolean support) {
        PreferenceUtils.getInstance().putBoolean("key_camera_preview_low_size", support);
    }

    /**
     * Returns null for an empty list; otherwise CameraUtils makes the choice, capped by the limit
     * for the current picture level.
     */
    private Size chooseOptimalPictureSize(List<Size> choices, int targetWidth,
                                                 int maxHeight, int level) {
        if (choices == null || choices.size() == 0) {
            return null;
        }
        Size optimalSize = CameraUtils.getOptimalPreviewSize(90, targetWidth, maxHeight,
                level, getPictureSizeLimit(), true, choices);
        if (optimalSize != null) {
            LogUtils.e(TAG, "setPictureSize " + optimalSize.getWidth() + ", " + optimalSize.getHeight());
        }
        return optimalSize;
    }

    /**
     * Every result is saved at once, so the next launch picks it up even when the live fields are
     * frozen. High size implies Camera2 support, but the black-model check runs after support is
     * decided, so a blacklisted device keeps its support flag while losing high size. The saved
     * picture level is taken before the upgrade to 4, so level 4 lives only in memory.
     */
    public synchronized void setCameraConfig(Map<String, String> configMap) {
        if(configMap == null) return;
        LogUtils.i(TAG, "setCameraConfig : " + configMap.toString());
        int pictureLevel = getPictureSizeLevelForCpu(configMap.get("camera_picture_high_size_cpu"));
        PreferenceUtils.getInstance().putInt("key_camera_picture_size_level", pictureLevel);
        // set device record1080p
        int policy = getRecordPolicy(configMap.get("camera2_record1080p"), configMap.get("camera2_record1080p_black_model"));
        saveRecordPolicy(policy);

        boolean camera2HighSize = isPreviewHighSize(configMap.get("camera2_preview_high_size_cpu"),
                configMap.get("camera2_preview_high_size_model"));
        saveCamera2HighSize(camera2HighSize);

        boolean previewLowSize = shouldUsePreviewLowSize(configMap.get("camera_preview_low_size_cpu"),
                configMap.get("camera_preview_low_size_model"));
        savePreviewLowSize(previewLowSize);

        boolean supportCamera2;
        if (camera2HighSize) {
            supportCamera2 = true;
        } else {
            supportCamera2 = isCamera2Supported(configMap.get("camera2_support_model"),
                    configMap.get("camera2_support_cpu"));
        }
        saveCamera2Support(supportCamera2);

        if (matchesHighSizeBlackModel(configMap.get("camera2_preview_high_size_black_model"))) {
            saveCamera2HighSize(false);
            camera2HighSize = false;
        }

        // Example: a CPU hit gives 3, which is saved, and an unblocked high-size match then makes
        // the live level 4.
        if (camera2HighSize && pictureLevel == 3) {
            pictureLevel = 4;
        }
        // Live fields change only before setMainCameraVersion or isSupportCamera2(true) has
        // recorded a camera version.
        if (mainCameraVersion == CAMERA_VERSION_NONE) {
            recordPolicy = policy;
            pictureSizeLevel = pictureLevel;
            this.supportCamera2.set(supportCamera2);
            this.camera2HighSize.set(camera2HighSize);
            this.previewLowSize.set(previewLowSize);
            updateVideoWidth();
        }
        LogUtils.i(TAG, "mRecordPolicy " + recordPolicy + ", mPictureLevel " + pictureSizeLevel +
                ", mIsSupportCamera2 " + this.supportCamera2.get() + ", mIsCamera2HighSize " + this.camera2HighSize.get() + ", mVideoWidth " + videoWidth);
    }

    public void setFlashType(FlashType flashType) {
        this.flashType = flashType;
    }

    /**
     * Fixing a version here stops setCameraConfig from changing the live fields from now on.
     */
    public void setMainCameraVersion(boolean isCamera2) {
        mainCameraVersion = isCamera2 ? CAMERA_VERSION_TWO : CAMERA_VERSION_ONE;
    }

    /**
     * The map is keyed by the lowercase brand. Each value is a JSON object keyed by model whose
     * value reads "width_height", for example "1080_1920" for 1080 by 1920. If any step is missing
     * or malformed, it falls back to updateCpuFreqAsync.
     */
    public void setRecommendSize(Map<String, String> map) {
        if (map == null) {
            updateCpuFreqAsync();
            return;
        }
        String brand = map.get(deviceBrand);
        LogUtils.e(TAG, "setRecommendSize : " + brand);
        if (TextUtils.isEmpty(brand)) {
            updateCpuFreqAsync();
            return;
        }
        String modelSize = JSON.parseObject(brand.toLowerCase()).getString(deviceModel);
        if (TextUtils.isEmpty(modelSize)) {
            updateCpuFreqAsync();
            return;
        }
        LogUtils.e(TAG, "setRecommendSize : size " + modelSize);
        String[] elements = modelSize.split("_");
        if (elements.length != 2) {
            updateCpuFreqAsync();
            return;
        }
        LogUtils.i(TAG, elements[0] + ", " + elements[1]);
        try {
            previewWidth = Integer.parseInt(elements[0]);
            previewHeight = Integer.parseInt(elements[1]);
            // Listeners are notified before the new size is written to preferences.
            EventBus.getDefault().post(new CameraParamsChangedEvent());
            PreferenceUtils.getInstance().putInt("key_camera_preview_width", previewWidth);
            PreferenceUtils.getInstance().putInt("key_camera_preview_height", previewHeight);
            LogUtils.i(TAG, "PreferenceUtils set mPreviewWidth " + previewWidth);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Reads the platform property again instead of using cpuPlatform, and matches on substrings.
     * It saves 1080 on a hit, and 720 on a miss, an empty input or an empty parsed list. It only
     * persists the value; updateVideoWidth sets videoWidth on every path and never uses it.
     */
    public void setVideoRecordSize(String previewSize1080pCpus) {
        String currentCpu = getSystemProperty("ro.board.platform");
        LogUtils.i(TAG, "currentCpu = " + currentCpu);
        if (!TextUtils.isEmpty(previewSize1080pCpus) && !TextUtils.isEmpty(currentCpu)) {
            List<String> cpus = JsonParseUtil.parserJsonArray(String.class, previewSize1080pCpus);
            if (cpus != null && cpus.size() != 0) {
                boolean match = false;
                for (String cpu : cpus) {
                    if (currentCpu.toLowerCase().contains(cpu.toLowerCase())) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    PreferenceUtils.getInstance().putInt("key_camera_video_record_width", RECORD_WIDTH_1080P);
                } else {
                    PreferenceUtils.getInstance().putInt("key_camera_video_record_width", SIZE_720P);
                }
                return;
            }
        }
        PreferenceUtils.getInstance().putInt("key_camera_video_record_width", SIZE_720P);
    }

    /**
     * With link set, records version 2 or 1 from the current support flag, which freezes the live
     * fields against later setCameraConfig calls.
     */
    public synchronized boolean isSupportCamera2(boolean link) {

        if (link) {
            mainCameraVersion = supportCamera2.get() ?
                    CAMERA_VERSION_TWO : CAMERA_VERSION_ONE;
        }
        return supportCamera2.get();
    }
}
