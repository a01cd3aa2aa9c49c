/*
 * Runs on-device face detection and face attribute inference through two FaceDetectionNet
 * instances, one in image mode and one in video mode, held by a lazily created singleton.
 * Construction first copies the model files into the user file directory and records their paths
 * in modelPaths, then starts asynchronous loading of both nets, which stay null until their
 * onSucceeded callbacks run. The detection methods return early while a net is not ready;
 * otherwise they run inference and, when faces are found, run attribute inference on the same
 * frame. Most attribute results overwrite the shared faceAttributes field, which getFaceAttribute
 * later turns into AttributeBean lists, so the two calls must happen in that order.
 * getGenderByFaceDetect instead returns its result as a bitmask and fills a caller-supplied map,
 * and the angle helpers derive rotation values from screen and sensor orientation.
 */
package com.alibaba.android.luffy.avatarverify;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.model.AttributeBean;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.taobao.android.alinnkit.core.AliNNFlipType;
import com.taobao.android.alinnkit.core.AliNNRotateType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.intf.NetPreparedListener;
import com.taobao.android.alinnkit.net.FaceDetectionNet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceVerifyHelper {
    private static final String TAG = "FaceVerifyUtil";
    public static final String IMAGE_TYPE = "image";
    public static final String VIDEO_TYPE = "video";

    private static FaceVerifyHelper instance;

    private FaceDetectionNet imageNet;
    private FaceDetectionNet videoNet;

    /**
     * Keys are model file names without the alinn_model/ prefix and values are resolved on-disk
     * paths; an empty map means the models have not been copied yet, which makes the prepare
     * methods call prepareModel again.
     */
    private ConcurrentHashMap<String, String> modelPaths = new ConcurrentHashMap<>();

    /**
     * getAndSet(true) in the prepare methods lets only one load of each net start at a time; both
     * callbacks clear the flag, so a failed load can be retried by calling prepare again.
     */
    private AtomicBoolean imageNetLoading = new AtomicBoolean(false);
    private AtomicBoolean videoNetLoading = new AtomicBoolean(false);

    /**
     * The latest attribute result: getGenderByFaceDetect treats the outer index as a face index,
     * and each inner element is one attribute map with category, label and score entries.
     */
    private Map<String, String> [][] faceAttributes;

    private static final String LABEL_KEY = "label";
    private static final String CATEGORY_KEY = "category";
    private static final String SCORE_KEY = "score";

    private static final String MODEL_SECRET = "YOUR_ALINN_MODEL_SECRET";
    private static final String MODEL_PATH_3 = "alinn_model/fd_00002_3";
    private static final String MODEL_PATH_12 = "alinn_model/fd_00002_12";
    private static final String MODEL_PATH_5 = "alinn_model/fd_00002_5";
    private static final String MODEL_PATH_6 = "alinn_model/fd_00002_6";
    private static final String MODEL_PATH_7 = "alinn_model/fd_00002_7";

    public static final String AGE_KEY = "age";
    public static final String GENDER_KEY = "gender";
    public static final String BEAUTY_KEY = "beauty";
    public static final String EMOTION_KEY = "emotion";
    public static final String GLASSES_KEY = "glasses";

    /**
     * Models are prepared first so that both prepare calls find modelPaths filled; the nets load
     * asynchronously, so a freshly built instance may still have null nets.
     */
    private FaceVerifyHelper(){
        prepareModel();
        prepareImageNet();
        prepareVideoNet();
    }

    public static FaceVerifyHelper getInstance(){
        if(instance == null){
            instance = new FaceVerifyHelper();
        }
        return instance;
    }

    /**
     * 将检测结果解析，并以AttributeBean包装
     */
    private List<AttributeBean> buildAttributeList(Map<String, String> [][] mFaceAttribute, int rotate){
        // Null or empty input gives null rather than an empty list, so callers of getFaceAttribute
        // must null-check.
        if (mFaceAttribute == null || mFaceAttribute.length == 0) {
            return null;
        }

        // An out-of-range index falls back to row 0; for example, rotate 3 with two rows reads row
        // 0.
        Map<String, String> [] faceAttribute = (rotate >= mFaceAttribute.length || rotate < 0 ) ?
                mFaceAttribute[0]:mFaceAttribute[rotate];
        // 创建属性列表
        List<AttributeBean> attributeList = new ArrayList<>();
        // One bean per attribute map, copied as raw strings; the score is not parsed here.
        for (int i =0; i < faceAttribute.length; i++){
            AttributeBean attribute = new AttributeBean();
            attribute.setCategory(faceAttribute[i].get(CATEGORY_KEY));
            attribute.setLabel(faceAttribute[i].get(LABEL_KEY));
            attribute.setScore(faceAttribute[i].get(SCORE_KEY));
            attributeList.add(attribute);
        }
        return attributeList;
    }

    /**
     * 对检测到的人脸进行属性推断
     */
    public void faceAttributeDetect(byte[] data, FaceDetectionNet.FacePixelFormat facePixelFormat,
                                    int inputWidth, int inputHeight,
                                    FaceDetectionReport[] faceMonitor) {

        // Replaces the shared faceAttributes with the image net's result; the only caller in this
        // class, faceDetect, has already checked that imageNet is non-null.
        faceAttributes = imageNet.inferenceFaceAttribute(data, facePixelFormat, inputWidth,
                inputHeight, 2031616L, faceMonitor);
        LogUtils.i(TAG, "detect face attribute = " + JSON.toJSON(faceAttributes));
    }

    /**
     * 使用视频网络进行人脸检测
     */
    public synchronized FaceDetectionReport[] faceDetect(byte[] yuvData, int yuvWidth, int yuvHeight,
                                                         int orientation, int angle, int rotate, int outputAngle, boolean isMirror) {
        FaceDetectionReport[] results= null;
        if(videoNet != null && yuvData != null && yuvData.length != 0){
            results = videoNet.inference(yuvData, FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_Y, yuvWidth, yuvHeight, rotate, 0L, 0, AliNNFlipType.FLIP_NONE, true, null);
        }
        return results;
    }

    public synchronized FaceDetectionReport[] faceDetectWithOutput(byte[] yuvData, int yuvWidth, int yuvHeight,
                                                         int orientation, int rotate, int outputAngle, boolean isMirror) {
        FaceDetectionReport[] results= null;
        if(videoNet != null && yuvData != null && yuvData.length != 0){
            int widthBefore = yuvWidth;
            int heightBefore = yuvHeight;
            int widthAfter;
            int heightAfter;
            // Mirroring maps to FLIP_Y and outputAngle is passed through, so the reports come back
            // in the output orientation.
            results = videoNet.inference(yuvData, FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_Y, yuvWidth, yuvHeight, rotate, 0L, outputAngle, isMirror ? AliNNFlipType.FLIP_Y : AliNNFlipType.FLIP_NONE, true, null);
            if (results != null && results.length > 0) {
                // Orientation 1 or 3 swaps the dimensions, e.g. 640x480 becomes 480x640; any other
                // value keeps them.
                if (orientation == 1 || orientation == 3) {
                    widthAfter = yuvHeight;
                    heightAfter = yuvWidth;
                } else {
                    widthAfter = yuvWidth;
                    heightAfter = yuvHeight;
                }

                // Attribute inference runs only when at least one face was detected, so
                // faceAttributes keeps its previous value otherwise.
                inferAttributesFromReports(yuvData, rotate, widthBefore, heightBefore, widthAfter, heightAfter, results);
            }
        }
        return results;
    }

    /**
     * Maps each report into the after-rotation frame size, then infers attributes on the untouched
     * frame with the before-rotation size; the results elements are copied into a new array, not
     * replaced, and faceAttributes is overwritten.
     */
    private void inferAttributesFromReports(byte[] yuvData,  int rotate,
                                            int widthBefore, int heightBefore, int widthAfter, int heightAfter, FaceDetectionReport[] results) {
        FaceDetectionReport[] afterInfer = new FaceDetectionReport[results.length];

        for (int i = 0; i< results.length; i++){
            afterInfer[i] = videoNet.transformDetectResult(widthAfter, heightAfter, results[i], rotate, AliNNFlipType.FLIP_NONE);
        }
        faceAttributes = videoNet.inferenceFaceAttribute(yuvData, widthBefore, heightBefore, 2031616L, afterInfer);
        LogUtils.i(TAG, "detect face attribute = " + JSON.toJSON(faceAttributes));
    }

    /**
     * Reads whatever the most recent storing detection call left, so it returns null before any
     * attribute inference has run.
     */
    public List<AttributeBean> getFaceAttribute(int rotate){
        return buildAttributeList(faceAttributes, rotate);
    }

    public FaceDetectionNet getFaceDetectionNet(String faceNetType){
        // Any other string, null included, selects videoNet; either net can still be null while
        // loading.
        return IMAGE_TYPE.equals(faceNetType)? imageNet:videoNet;
    }

    /**
     * Returns -1 when faceNet or data is null or no face is found, and 0 when faces exist but no
     * attributes came back. Otherwise bit i is set for attribute row i labelled male with a score
     * of at least 0.6; for example, male rows 0 and 2 give 5. genderMap maps each detector faceID
     * to its gender label.
     */
    public int getGenderByFaceDetect(FaceDetectionNet faceNet,
                                     byte[] data, int rotateAngle,
                                     int inputWidth, int inputHeight, long minScale,
                                     int inputAngle,
                                     Map<Integer, String> genderMap){
        int gender = -1;
        if (faceNet == null || data == null)
            return gender;
        // 原始图像进行人脸检测
        FaceDetectionReport[] faceMonitor = faceNet.inference(data, FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_Y, inputWidth,
                inputHeight, rotateAngle, minScale, 0, AliNNFlipType.FLIP_NONE,true, null);
        int afterWidth, afterHeight;
        // Same rule as the other methods: inputAngle 1 or 3 swaps width and height for the
        // transformed reports.
        if (inputAngle == 1 || inputAngle == 3) {
            afterWidth = inputHeight;
            afterHeight = inputWidth;
        } else {
            afterWidth = inputWidth;
            afterHeight = inputHeight;
        }
        // 若人脸数大于0，则进行属性推断
        if (faceMonitor != null && faceMonitor.length > 0) {

            // IDs are saved before faceMonitor[i] is replaced by its transformed report, so
            // genderMap is keyed by the detector's original IDs.
            int[] faceIds = new int[faceMonitor.length];
            for(int i = 0; i<faceMonitor.length; i++){
                FaceDetectionReport faceItMonitor = faceMonitor[i];
                faceIds[i] = faceMonitor[i].faceID;
                faceMonitor[i] = faceNet.transformDetectResult(afterWidth, afterHeight, faceItMonitor, rotateAngle, AliNNFlipType.FLIP_NONE);
            }
            Map<String, String>[][] faceAttribute = faceNet.inferenceFaceAttribute(data, inputWidth, inputHeight,
                    2031616L, faceMonitor);
            // This returns 0, not -1, and genderMap is left untouched, as it also is on the
            // earlier returns.
            if (faceAttribute == null || faceAttribute.length == 0) {
                return 0;
            }
            gender = 0;
            genderMap.clear();
            for (int i =0; i< faceAttribute.length; i++) {
                Map<String, String> [] faceAttrTemp = faceAttribute[i];
                // 根据人脸的faceID映射到相应的推断
                int faceId = (i < faceIds.length)? faceIds[i]:-1;
                // 一个人脸所有的特征映射
                if (faceAttrTemp != null && faceAttrTemp.length > 0) {
                    for (int j = 0; j < faceAttrTemp.length; j++) {
                        String category = faceAttrTemp[j].get(CATEGORY_KEY);
                        String gender1 = faceAttrTemp[j].get(LABEL_KEY);
                        String genderScore = faceAttrTemp[j].get(SCORE_KEY);

                        if (GENDER_KEY.equals(category) ) {
                            if (faceId >=0){
                                genderMap.put(faceId, gender1);
                            }

                            try {
                                // A null or non-numeric score throws and is caught, leaving the
                                // bit unset; a score of exactly 0.6 counts as male.
                                if ("male".equals(gender1) && Float.compare(Float.parseFloat(genderScore), 0.6f) >= 0) {
                                    gender = gender | (1 << i);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            LogUtils.i("AttributeDetect", "mGender = " + gender + " genderMap = " + genderMap.toString());
        }
        return gender;
    }

    /**
     * Screen orientations other than 90, 180 and 270 use Rotate0, and the sensor orientation adds
     * its degrees modulo 360. Mirroring subtracts those degrees instead, and adding 360 first
     * keeps the result non-negative while the rotate type is below 360.
     */
    public int getInputAngle(int screenOrientation, int sensorOrientation, boolean mirror){
        int diffDegree = AliNNRotateType.Rotate0.type;
        switch (screenOrientation) {
            case 90:
                diffDegree= AliNNRotateType.Rotate90.type;
                break;
            case 270:
                diffDegree= AliNNRotateType.Rotate270.type;
                break;
            case 180:
                diffDegree= AliNNRotateType.Rotate180.type;
                break;
        }
        int degree = (diffDegree + orientationToDegrees(sensorOrientation))%360;
        int returnDegree = mirror ? (diffDegree + 360 - orientationToDegrees(sensorOrientation))%360 : degree;
        return returnDegree;
    }

    public int getOutputAngle(int sensorOrientation, boolean mirror){
        int degrees = orientationToDegrees(sensorOrientation);
        // Without mirror this is the sensor orientation in degrees, e.g. 0 gives 270; with mirror
        // it is 270 minus that value, so 2 (90°) gives 180 and 0 (270°) gives 0.
        int returnDegree = mirror ? (270 - orientationToDegrees(sensorOrientation))%360 : degrees;
        return returnDegree;
    }

    /**
     * imageNet is assigned later, on the loader's callback, so a call that returns here does not
     * mean the net is usable yet.
     */
    public void prepareImageNet(){
        if(imageNet != null)
            return;
        if(modelPaths.isEmpty()){
            prepareModel();
        }

        if(imageNetLoading.getAndSet(true)) {
            return;
        }
        FaceDetectionNet.FaceCreateConfig createConfig = new FaceDetectionNet.FaceCreateConfig();
        createConfig.mode = FaceDetectionNet.FaceDetectMode.SCOPE_DETECT_MODE_IMAGE;
        createConfig.supportSmile = false;
        createConfig.supportAttribute = true;
        createConfig.supportFace240Points = true;
        createConfig.supportEyeballs = true;
        FaceDetectionNet.prepareNet(RBApplication.getInstance(), modelPaths, createConfig,
                MODEL_SECRET, new NetPreparedListener<FaceDetectionNet>() {
                    @Override
                    public void onFailed(Throwable throwable) {
                        LogUtils.e(TAG, "prepareImageNet Failed :" + throwable.getMessage());
                        imageNetLoading.set(false);
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                    }

                    @Override
                    public void onSucceeded(FaceDetectionNet faceDetectionNet) {
                        LogUtils.e(TAG, "prepareImageNet Success");
                        imageNet = faceDetectionNet;
                        // The image net uses a 0.8 detection threshold and a 1280 image size; both
                        // are set before the loading flag is cleared.
                        imageNet.setParamThreshold(FaceDetectionNet.DetectParamType.FACE_PARAM_DETECT_THRESHOLD, 0.8F);
                        imageNet.setParamThreshold(FaceDetectionNet.DetectParamType.FACE_PARAM_DETECT_IMG_SIZE, 1280.0F);
                        imageNetLoading.set(false);
                    }
                });
    }


    /**
     * The isEmpty guard plus synchronization make the copy run once. A null directory or an
     * IOException leaves the map empty, so a later prepare call retries; the map is filled only
     * when the first three paths resolve.
     */
    public synchronized void prepareModel() {
        try {
            LogUtils.e(TAG, "modelPath = " + modelPaths.isEmpty());

            if(!modelPaths.isEmpty()) {
                return ;
            }
            File cacheDir = DownloadDirectories.getUserFileDir(RBApplication.getInstance());
            if(cacheDir == null)
                return;
            // The alinn_model subdirectory is created before copying because every model path
            // below lies under it.
            File modelDir = new File(cacheDir.getAbsolutePath() + File.separator + "alinn_model");
            if (!modelDir.exists()) {
                modelDir.mkdirs();
            }
            String cachePath = cacheDir.getAbsolutePath() + File.separator;
            // The app's version code is passed to both the copy and the path lookup.
            String curVersion = Integer.toString(SystemUtils.getVersionCode(RBApplication.getInstance()));
            RainbowFileUtil.copyModelFileToInternalStorage(
                    RBApplication.getInstance(),
                    cachePath,
                    MODEL_PATH_3,
                    curVersion,
                    null);

            RainbowFileUtil.copyModelFileToInternalStorage(
                    RBApplication.getInstance(),
                    cachePath,
                    MODEL_PATH_12,
                    curVersion,
                    null);

            RainbowFileUtil.copyModelFileToInternalStorage(
                    RBApplication.getInstance(),
                    cachePath,
                    MODEL_PATH_5,
                    curVersion,
                    null);

            RainbowFileUtil.copyModelFileToInternalStorage(
                    RBApplication.getInstance(),
                    cachePath,
                    MODEL_PATH_6,
                    curVersion,
                    null);

            RainbowFileUtil.copyModelFileToInternalStorage(
                    RBApplication.getInstance(),
                    cachePath,
                    MODEL_PATH_7,
                    curVersion,
                    null);

            String fdModelPath3 = RainbowFileUtil.getModelFilePath(
                    cachePath, MODEL_PATH_3, curVersion, null);
            String fdModelPath12 = RainbowFileUtil.getModelFilePath(
                    cachePath, MODEL_PATH_12, curVersion, null);
            String fdModelPath5 = RainbowFileUtil.getModelFilePath(
                    cachePath, MODEL_PATH_5, curVersion, null);
            if (TextUtils.isEmpty(fdModelPath3) || TextUtils.isEmpty(fdModelPath12) || TextUtils.isEmpty(fdModelPath5)) {

            } else {
                String fdModelPath6 = RainbowFileUtil.getModelFilePath(
                        cachePath, MODEL_PATH_6, curVersion, null);
                String fdModelPath7 = RainbowFileUtil.getModelFilePath(
                        cachePath, MODEL_PATH_7, curVersion, null);
                // Keys drop the alinn_model/ prefix, and all five are stored together only in this
                // branch.
                modelPaths.put("fd_00002_3", fdModelPath3);
                modelPaths.put("fd_00002_12", fdModelPath12);
                modelPaths.put("fd_00002_5", fdModelPath5);
                modelPaths.put("fd_00002_6", fdModelPath6);
                modelPaths.put("fd_00002_7", fdModelPath7);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Follows the same pattern as prepareImageNet but in video mode; videoNet stays null until
     * onSucceeded runs.
     */
    public void prepareVideoNet(){
        if(videoNet != null)
            return;

        if(modelPaths.isEmpty()){
            prepareModel();
        }

        if(videoNetLoading.getAndSet(true)) {
            return;
        }
        FaceDetectionNet.FaceCreateConfig createConfig = new FaceDetectionNet.FaceCreateConfig();
        createConfig.mode = FaceDetectionNet.FaceDetectMode.SCOPE_DETECT_MODE_VIDEO;
        createConfig.supportSmile = false;
        createConfig.supportAttribute = true;
        createConfig.supportFace240Points = true;
        createConfig.supportEyeballs = true;
        FaceDetectionNet.prepareNet(RBApplication.getInstance(), modelPaths, createConfig, MODEL_SECRET, new NetPreparedListener<FaceDetectionNet>() {
            @Override
            public void onFailed(Throwable throwable) {
                LogUtils.e(TAG, "prepareVideoNet Failed :" + throwable.getMessage());
                videoNetLoading.set(false);
            }

            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onSucceeded(FaceDetectionNet faceDetectionNet) {
                LogUtils.e(TAG, "prepareVideoNet Success");
                videoNet = faceDetectionNet;
                // The video net detects at a 540 image size with a 0.3 smoothing threshold, and
                // runs a detection every 4 frames.
                videoNet.setParamThreshold(FaceDetectionNet.DetectParamType.FACE_PARAM_DETECT_IMG_SIZE, 540.0F);
                //需要进行跟踪的帧间隔
                videoNet.setParamThreshold(FaceDetectionNet.DetectParamType.FACE_PARAM_DETECT_INTERVAL, 4.0F);
                videoNet.setParamThreshold(FaceDetectionNet.DetectParamType.FACE_PARAM_SMOOTH_THRESHOLD, 0.3F);
                videoNetLoading.set(false);
            }
        } );
    }

    /**
     * Uses videoNet without a null check and needs a non-null faceMonitor. Unlike the other
     * attribute paths, it returns the row selected by rotate directly and leaves faceAttributes
     * unchanged.
     */
    public List<AttributeBean> faceAttributeDetect(byte[] data, int rotateAngle, int inputWidth, int inputHeight,
                                                   int orientation,
                                                   FaceDetectionReport[] faceMonitor, int rotate) {
        int afterWidth, afterHeight;
        if (orientation == 1 || orientation == 3) {
            afterWidth = inputHeight;
            afterHeight = inputWidth;
        } else {
            afterWidth = inputWidth;
            afterHeight = inputHeight;
        }

        FaceDetectionReport[] afterInfer = new FaceDetectionReport[faceMonitor.length];

        for (int i = 0; i< faceMonitor.length; i++){
            afterInfer[i] = videoNet.transformDetectResult(afterWidth, afterHeight, faceMonitor[i], rotateAngle, AliNNFlipType.FLIP_NONE);
        }
        Map<String, String>[][] faceAttribute = videoNet.inferenceFaceAttribute(data, inputWidth, inputHeight,
                2031616L,  afterInfer);
        LogUtils.i(TAG, "detect face attribute = " + JSON.toJSON(faceAttribute));
        return buildAttributeList(faceAttribute, rotate);
    }


    /**
     * Runs the image net with rotation 0, output angle 0 and no flip, and logs the elapsed
     * milliseconds. When faces are found, the five-argument faceAttributeDetect stores their
     * attributes in faceAttributes.
     */
    public FaceDetectionReport[] faceDetect(byte[] data, FaceDetectionNet.FacePixelFormat facePixelFormat,
                                            int inputWidth, int inputHeight){
        FaceDetectionReport[] faceMonitor= null;
        if(imageNet != null && data!= null && data.length != 0){
            long s = System.currentTimeMillis();
            faceMonitor = imageNet.inference(data, facePixelFormat, inputWidth, inputHeight, 0, 0L,
                    0, AliNNFlipType.FLIP_NONE,true, null);
            LogUtils.i(TAG, "FaceDetect:" + (System.currentTimeMillis() - s));
            // 如果人脸数大于0，则进行属性分析
            if ((faceMonitor != null && faceMonitor.length > 0)) {
                faceAttributeDetect(data, facePixelFormat, inputWidth, inputHeight, faceMonitor);
            }
        }
        return faceMonitor;
    }

    /**
     * Maps 0 to 270, 1 to 0, 2 to 90 and 3 to 180 degrees; any other value gives 0.
     */
    private int orientationToDegrees(int orientation) {
        int i = 0;
        switch (orientation) {
            case 0:
                i = 270;
                break;
            case 1:
                break;
            case 2:
                i = 90;
                break;
            case 3:
                i = 180;
                break;
        }
        return i;
    }
}
