/*
 * Wraps a scene-recognition model behind a lazily built singleton. Building it copies the bundled
 * model file into the user file directory, with a suffix from the app version code, and opens a
 * native handle. sceneDetect turns a YUV frame upright, scores it, and returns one of three
 * things: the first class whose score meets its threshold from FilterManager, a parent group whose
 * summed scores reach 0.5, or "default". Class names come from a string-array resource whose order
 * must match the model's scores.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.taobao.android.pixelai.SceneRecognitionImp;

import java.io.File;

public class SceneDetectUtil {

    private static final String TAG = "SceneDetectUtil";
    /**
     * Path of the bundled model file. Its folder name is also used as the subdirectory created
     * under the user directory.
     */
    private static final String SCENE_MODEL_PATH = "scene_model/scene_all_class.mnn";

    /**
     * Type codes used as keys for the per-scene thresholds that FilterManager returns in
     * sceneDetect.
     */
    public static final int RECOMMEND_TYPE_0 = 0 ;
    public static final int RECOMMEND_TYPE_1 = 1 ;
    public static final int RECOMMEND_TYPE_2 = 2 ;
    public static final int RECOMMEND_TYPE_3 = 3 ;
    public static final int RECOMMEND_TYPE_PETS = 4 ;
    public static final int RECOMMEND_TYPE_FOODS = 5 ;
    public static final int RECOMMEND_TYPE_LANDSCAPE = 6 ;
    public static final int RECOMMEND_TYPE_ANIMAL = 7 ;
    public static final int RECOMMEND_TYPE_DESSERT = 8 ;
    public static final int RECOMMEND_TYPE_DRINK = 9 ;
    public static final int RECOMMEND_TYPE_FRUIT = 10 ;
    public static final int RECOMMEND_TYPE_HOTPOT = 11 ;
    public static final int RECOMMEND_TYPE_ARCHITECTURE = 12 ;
    public static final int RECOMMEND_TYPE_FLOWER = 13 ;
    public static final int RECOMMEND_TYPE_INDOOR = 14 ;
    public static final int RECOMMEND_TYPE_LIVEHOUSE = 15 ;
    public static final int RECOMMEND_TYPE_NIGHT = 16 ;
    public static final int RECOMMEND_TYPE_OUTDOOR = 17 ;
    public static final int RECOMMEND_TYPE_SKY = 18 ;
    public static final int RECOMMEND_TYPE_STREETVIEW = 19 ;
    public static final int RECOMMEND_TYPE_SUNSET = 20 ;
    public static final int RECOMMEND_TYPE_DEFAULT = 21 ;

    private static final String SCENE_OTHERS = "others" ;
    private static final String SCENE_PETS = "pets" ;
    private static final String SCENE_FOODS = "foods" ;
    private static final String SCENE_LANDSCAPE = "landscape" ;

    private static SceneDetectUtil instance;
    /**
     * Volatile so that a handle or model rebuilt by prepareSceneModel on one thread is seen by
     * sceneDetect on another.
     */
    private volatile SceneRecognitionImp recognizer;
    /**
     * A value of zero or below means no usable model, which makes sceneDetect retry preparation.
     */
    private volatile long recognitionHandle = 0;
    private volatile String[] sceneNames;
    /**
     * Group membership is checked with String.contains on this whole string, so a name matches if
     * it appears anywhere in it.
     */
    private final String landscapeSceneNames = "indoor, outdoor, architecture, flower, sky, sunset, night, streetview, livehouse" ;
    private final String foodSceneNames = "hotpot, dessert, drink, fruit";
    private final String petSceneNames = "animal";

    private final String defaultScene = "default";

    /**
     * Loads the names only once. The array is matched to the model's scores by position.
     */
    private void loadSceneNames() {
        if (sceneNames == null) {
            Resources resources = RBApplication.getInstance().getResources();
            sceneNames = resources.getStringArray(R.array.scene_name_all_english);
        }
    }

    private SceneDetectUtil(){
        prepareSceneModel();
    }

    /**
     * The first call builds the instance while holding the lock, so file copying and model setup
     * run on the calling thread.
     */
    public static synchronized SceneDetectUtil getInstance(){
        if (instance == null){
            instance = new SceneDetectUtil();
        }
        return instance ;
    }

    /**
     * Checks groups in a fixed order: landscape, then foods, then pets. Empty or unmatched names
     * fall back to "others".
     */
    public String getParentSceneByChild(String childScene){
        if (TextUtils.isEmpty(childScene)){
            return SCENE_OTHERS ;
        }
        if (landscapeSceneNames.contains(childScene) || SCENE_LANDSCAPE.equals(childScene)){
            return SCENE_LANDSCAPE ;
        }
        if (foodSceneNames.contains(childScene) || SCENE_FOODS.equals(childScene)){
            return SCENE_FOODS ;
        }
        if (petSceneNames.contains(childScene) || SCENE_PETS.equals(childScene)){
            return SCENE_PETS ;
        }
        return SCENE_OTHERS ;
    }

    /**
     * Needs an exact name match. Null, empty, "default" and any unknown name all map to
     * RECOMMEND_TYPE_DEFAULT.
     */
    public int getRecommendTypeByName(String scene){
        if (TextUtils.isEmpty(scene)){
            return RECOMMEND_TYPE_DEFAULT ;
        }
        switch (scene){
            case "hotpot":
                return RECOMMEND_TYPE_HOTPOT ;
            case "drink":
                return RECOMMEND_TYPE_DRINK ;
            case "dessert":
                return RECOMMEND_TYPE_DESSERT ;
            case "animal":
                return RECOMMEND_TYPE_ANIMAL ;
            case "fruit":
                return RECOMMEND_TYPE_FRUIT ;

            case "indoor":
                return RECOMMEND_TYPE_INDOOR ;
            case "outdoor":
                return RECOMMEND_TYPE_OUTDOOR ;

            case "architecture":
                return RECOMMEND_TYPE_ARCHITECTURE ;
            case "streetview":
                return RECOMMEND_TYPE_STREETVIEW ;

            case "sky":
                return RECOMMEND_TYPE_SKY ;
            case "sunset":
                return RECOMMEND_TYPE_SUNSET ;
            case "night":
                return RECOMMEND_TYPE_NIGHT ;

            case "flower":
                return RECOMMEND_TYPE_FLOWER ;

            case "livehouse":
                return RECOMMEND_TYPE_LIVEHOUSE ;

            case "landscape":
                return RECOMMEND_TYPE_LANDSCAPE ;
            case "foods":
                return RECOMMEND_TYPE_FOODS ;
            case "pets":
                return RECOMMEND_TYPE_PETS ;

            default:
                return RECOMMEND_TYPE_DEFAULT ;
        }
    }

    public void prepareSceneModel() {
        loadSceneNames();
        try {
            File fileDir = DownloadDirectories.getUserFileDir(RBApplication.getInstance());
            // Without a user directory it returns early, leaving any earlier handle in place.
            if (fileDir == null) return ;
            String directory = fileDir.getAbsolutePath() + File.separator + "scene_model";
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdirs();
            }
            String userDir = fileDir.getAbsolutePath() + File.separator;
            // The same version suffix goes to both the copy and the path lookup, so both refer to
            // the same file name.
            String suffix = Integer.toString(SystemUtils.getVersionCode(RBApplication.getInstance()));
            RainbowFileUtil.copyModelFileToInternalStorage(RBApplication.getInstance(), userDir, SCENE_MODEL_PATH,
                    suffix, ".mnn");
            String scenePath = RainbowFileUtil.getModelFilePath(userDir, SCENE_MODEL_PATH, suffix, ".mnn");
            if (TextUtils.isEmpty(scenePath)) return ;
            if (recognizer == null) {
                recognizer = new SceneRecognitionImp();
            }
            // Frees the previous native handle before opening a new one, so calling this again
            // replaces the handle instead of keeping two.
            if (recognitionHandle > 0) {
                recognizer.DeleteSceneRecognition(recognitionHandle);
            }
            recognitionHandle = recognizer.InitSceneRecognition(scenePath);
            // Failure is only logged. The handle stays at or below zero, so the next sceneDetect
            // call tries again.
            if (recognitionHandle <= 0){
                LogUtils.e(TAG,"init scene recognitionImp failed handle = "+recognitionHandle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects a YUV420 frame of width × height and a clockwise angle. If no model is ready, this
     * call starts preparation and returns "default" for this frame.
     */
    public String sceneDetect(byte[] data, int width, int height, int angle){
        if (recognizer == null || recognitionHandle <= 0){
            prepareSceneModel();
            return defaultScene ;
        }
        if (data == null || data.length == 0) {
            return defaultScene ;
        }
        LogUtils.i("sceneDetect", "width = "+width+" height = "+height+" angle = "+angle);
        byte[] imageData = data;
        int recognizeWidth = width ;
        int recognizeHeight = height ;
        // 90 and 270 swap the dimensions, so a 1280×720 frame is scored as 720×1280. Any nonzero
        // angle other than 90 or 180 is treated as 270.
        if (angle != 0) {
            if (angle == 90) {
                imageData = ImageUtil.rotateYUV420Degree90(imageData, recognizeWidth, recognizeHeight);
                int temp = recognizeWidth;
                recognizeWidth = recognizeHeight;
                recognizeHeight = temp;
            } else if (angle == 180) {
                imageData = ImageUtil.rotateYUV420Degree180(imageData, recognizeWidth, recognizeHeight);
            } else {
                imageData = ImageUtil.rotateYUV420Degree270(imageData, recognizeWidth, recognizeHeight);
                int temp = recognizeWidth;
                recognizeWidth = recognizeHeight;
                recognizeHeight = temp;
            }
        }
        float[] scores = null;
        try {
            // An exception leaves scores null, and the method then falls through to "default".
            scores = recognizer.RunDetection(recognitionHandle, imageData, 6, recognizeWidth, recognizeHeight, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(TAG,"runDetection error = "+e.toString());
        }
        // A score array whose length differs from the name list is ignored, giving "default".
        if (sceneNames != null && scores != null && scores.length == sceneNames.length) {
            float landscapeScore = 0;
            float foodScore = 0;
            float petScore = 0;
            for (int index = 0; index < SceneRecognitionImp.DEFAULT_SIZE; index++) {
                float score = scores[index];
                LogUtils.e(TAG, "scene: " + sceneNames[index]+" score = "+score);
                // The first class in array order that meets its own threshold wins at once.
                // Classes below threshold add to a group total, and anything outside the landscape
                // and food lists, including "animal", goes to the pet total.
                if (Float.compare(score, FilterManager.getInstance().getRecommendThresholdByType(getRecommendTypeByName(sceneNames[index]))) >= 0){
                    return sceneNames[index];
                }else if (landscapeSceneNames.contains(sceneNames[index])){
                    landscapeScore += score ;
                }else if (foodSceneNames.contains(sceneNames[index])){
                    foodScore += score ;
                }else {
                    petScore += score ;
                }
            }
            // Totals are checked landscape first. Example: sky 0.3 and sunset 0.25, both under
            // threshold, sum to 0.55 and return "landscape".
            if (Float.compare(landscapeScore, 0.5f) >= 0){
                return SCENE_LANDSCAPE ;
            }
            if (Float.compare(foodScore, 0.5f) >= 0){
                return SCENE_FOODS ;
            }
            if (Float.compare(petScore, 0.5f) >= 0){
                return SCENE_PETS ;
            }
        }
        return defaultScene ;
    }
}
