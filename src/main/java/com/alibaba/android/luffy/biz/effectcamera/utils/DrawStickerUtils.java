/*
 * Loads a sticker pack's info.json into a StickerConfig, decodes every body-part frame bitmap on
 * an IO thread into a map keyed by file path, and draws those frames onto a Canvas over detected
 * body key points. The constructor parses the config and starts the background load. drawSticker
 * does nothing until the load result, delivered on the main thread, sets the init flag. For each
 * part and each detected body, a per-part method builds one shared Matrix that mirrors the frame,
 * scales it to a key-point distance, rotates it along a limb segment and translates it into place;
 * the part's frame index then advances and wraps. destroyBmp and the load callback share a lock
 * and a pending-recycle flag, so bitmaps are still recycled when destroy is called before loading
 * ends.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import androidx.collection.SimpleArrayMap;
import android.util.Log;

import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.StickerBody;
import com.alibaba.android.luffy.biz.effectcamera.bean.StickerBody.BodyConfig;
import com.alibaba.android.luffy.biz.effectcamera.bean.StickerConfig;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.sensetime.stmobile.model.STMobileBodyInfo;
import com.sensetime.stmobile.model.STPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class DrawStickerUtils {

    /**
     * Path pieces joined by getResourcePath, e.g. localPath + "/body/" + skin + two-digit frame +
     * ".png".
     */
    public static final String PNG = ".png";
    public static final String BODY = "/body/";

    /**
     * Part ids passed by drawSticker to drawBodySticker and dispatched in getMatrix; getMatrix has
     * no case for TYPE_HEAD, so that id would return null and draw nothing.
     */
    private static final int TYPE_TRUNK = 0;
    private static final int TYPE_RIGHT_LOW_ARM = 1;
    private static final int TYPE_RIGHT_UP_ARM = 2;
    private static final int TYPE_LEFT_LOW_ARM = 3;
    private static final int TYPE_LEFT_UP_ARM = 4;
    private static final int TYPE_LEFT_LOW_LEG = 5;
    private static final int TYPE_LEFT_UP_LEG = 6;
    private static final int TYPE_RIGHT_LOW_LEG = 7;
    private static final int TYPE_RIGHT_UP_LEG = 8;
    private static final int TYPE_TROUSER = 9;
    private static final int TYPE_HEAD = 10;

    /**
     * Root directory of the sticker pack and the prefix of every key in bodyBmpMaps.
     */
    private String localPath;
    /**
     * Null when no info.json is found or parsing throws; initBodyBmpMaps then loads nothing.
     */
    private StickerConfig mStickerConfig;
    private Paint mPaint = new Paint();

    private Shader mShader;

    /**
     * Written on the IO thread during loading and read by the draw path once mIsInited is true. A
     * value is null when BitmapFactory.decodeFile could not decode that file.
     */
    private volatile SimpleArrayMap<String, Bitmap> bodyBmpMaps = new SimpleArrayMap<>();
    /**
     * False both while loading is in progress and after a failed or skipped load, so drawSticker
     * draws nothing in either case.
     */
    private AtomicBoolean mIsInited = new AtomicBoolean(false);
    /**
     * Set by destroyBmp when it runs before loading has finished, so the load callback recycles
     * the bitmaps afterwards.
     */
    private AtomicBoolean mNeedRecycle = new AtomicBoolean(false);

    private static final String TAG = "DrawStickerUtils";
    /**
     * Every matrix method resets and returns this same instance, so each result must be drawn
     * before the next matrix is requested, and draws must not overlap.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Orders destroyBmp against the load callback so a recycle request cannot fall between setting
     * mIsInited and checking mNeedRecycle.
     */
    private Object mRecycleBmpLock = new Object();

    public DrawStickerUtils(FodderItemBean item){
        // Parsing must come before initBodyBmpMaps, which reads mStickerConfig and localPath.
        StickerConfig stickerConfig = parseFodderItemBean(item);
        localPath = item.getLocalPath();
        mStickerConfig = stickerConfig;
        initBodyBmpMaps();
        mPaint = new Paint();
        mShader = new Shader();
    }

    public StickerConfig getStickerConfig() {
        return mStickerConfig;
    }

    /**
     * Scans the files listed under the item's local path for the first one named info.json
     * (case-insensitive), joins its lines without separators and parses them with fastjson.
     * Returns null when no such file exists or reading or parsing throws.
     */
    private StickerConfig parseFodderItemBean(FodderItemBean item) {
        String localPath = item.getLocalPath();
        List<File> fileList = FileUtils.listAllFiles(localPath);
        if (fileList != null && fileList.size() > 0) {
            for (File file : fileList) {
                if ("info.json".equalsIgnoreCase(file.getName())) {
                    FileInputStream jsonStream = null;
                    InputStreamReader jsonStreamReader = null;
                    BufferedReader jsonBufferReader = null;
                    try {
                        jsonStream = new FileInputStream(file);
                        jsonStreamReader = new InputStreamReader(jsonStream, "UTF-8");
                        jsonBufferReader = new BufferedReader(jsonStreamReader);
                        StringBuilder jsonBuilder = new StringBuilder();
                        String jsonTmp;
                        while ((jsonTmp = jsonBufferReader.readLine()) != null) {
                            jsonBuilder.append(jsonTmp);
                        }

                        jsonBufferReader.close();
                        jsonStreamReader.close();

                        Log.e(TAG, "parseFodderItemBean=" + jsonBuilder.toString());
                        // Returns at the first matching file, so any later info.json is ignored.
                        return JSON.parseObject(jsonBuilder.toString(), StickerConfig.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private void initBodyBmpMaps() {
        // With no config or no body section nothing loads and mIsInited stays false, so drawing
        // never starts and destroyBmp only sets mNeedRecycle.
        if(mStickerConfig == null){
            return;
        }
        StickerBody body = mStickerConfig.getBody();
        if(body == null){
            return ;
        }
        // Decoding runs on Schedulers.io() and the boolean result is handled on the Android main
        // thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    StickerBody body = mStickerConfig.getBody();
                    // All eleven parts are loaded, head included. Order does not matter here
                    // because each frame is stored under its own path.
                    BodyConfig[] parts = {body.getTrunk(),body.getHead(),body.getTrousers(),
                            body.getLeftLowerArm(),body.getLeftLowerLeg(),body.getLeftUpperArm(),
                            body.getLeftUpperLeg(),body.getRightLowerArm(),body.getRightLowerLeg(),body.getRightUpperArm(),body.getRightUpperLeg()};
                    for(int i = 0;i < parts.length;i++){
                        BodyConfig part = parts[i];
                        if(part == null){
                            continue;
                        }
                        // Loads frames 0 to frameCount-1; a part with frameCount 0 loads nothing.
                        // For example skin "arm" with 12 frames gives keys ending arm00.png to
                        // arm11.png.
                        for(int count = 0;count < part.getFrameCount();count++){
                            String resourcePath = getResourcePath(localPath, part.getSkinName(), count);
                            Bitmap bmp = BitmapFactory.decodeFile(resourcePath);
                            bodyBmpMaps.put(resourcePath, bmp);
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    LogUtils.e(TAG, "initBodyBmpMaps e " + e.toString() + ", localPath : " + localPath);
                    recycleBodyBmp();
                    return false;
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                // mIsInited is set to the load result, so a failed load leaves drawing disabled.
                synchronized (mRecycleBmpLock){
                    mIsInited.set(success);
                    //防止在bmp没有加载完毕的时候，已经调用了destroy,若遇到这种情况，则等到加载完毕时，再Recycle一次
                    if (mNeedRecycle.get()) {
                        LogUtils.i(TAG, "now we can recycle bitmap!");
                        recycleBodyBmp();
                    }
                }
            }
        });
    }


    /**
     * Draws ten parts in a fixed order; later parts paint over earlier ones, so the trunk is
     * underneath and the trousers on top. The head is not drawn here. Frame positions advance on
     * the caller's BodyConfig objects, so the same body instance must be passed each frame for
     * animation to progress.
     */
    public void drawSticker(Canvas canvas, StickerBody body, STMobileBodyInfo[] bodyInfoArray, int orientation) {
        if (!mIsInited.get() || canvas == null || body == null || bodyInfoArray == null
                || orientation == 0) {
            return;
        }

        // An exception in one part skips the rest of that call's parts; it is logged and not
        // rethrown.
        try {
            drawBodySticker(canvas, body.getTrunk(), bodyInfoArray, TYPE_TRUNK);
            drawBodySticker(canvas, body.getRightLowerArm(), bodyInfoArray, TYPE_RIGHT_LOW_ARM);
            drawBodySticker(canvas, body.getRightUpperArm(), bodyInfoArray, TYPE_RIGHT_UP_ARM);
            drawBodySticker(canvas, body.getLeftLowerArm(), bodyInfoArray, TYPE_LEFT_LOW_ARM);
            drawBodySticker(canvas, body.getLeftUpperArm(), bodyInfoArray, TYPE_LEFT_UP_ARM);
            drawBodySticker(canvas, body.getLeftLowerLeg(), bodyInfoArray, TYPE_LEFT_LOW_LEG);
            drawBodySticker(canvas, body.getLeftUpperLeg(), bodyInfoArray, TYPE_LEFT_UP_LEG);
            drawBodySticker(canvas, body.getRightLowerLeg(), bodyInfoArray, TYPE_RIGHT_LOW_LEG);
            drawBodySticker(canvas, body.getRightUpperLeg(), bodyInfoArray, TYPE_RIGHT_UP_LEG);
            drawBodySticker(canvas, body.getTrousers(), bodyInfoArray, TYPE_TROUSER);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(TAG,"drawSticker exception " + e.toString());
        }
    }

    /**
     * Draws the part's current frame once for each detected body, then advances the frame once per
     * call, not per body, so every body shows the same frame.
     */
    private void drawBodySticker(Canvas canvas,BodyConfig bodyConfig,STMobileBodyInfo[] bodyInfoArray,int type){
        if(canvas == null || bodyConfig == null || bodyInfoArray == null){
            return;
        }
        for(int i = 0;i < bodyInfoArray.length;i++) {
            String resourcePath = getResourcePath(localPath, bodyConfig.getSkinName(),bodyConfig.getCurrentFramePosition());

            Bitmap bodyBmp = bodyBmpMaps.get(resourcePath);
            STMobileBodyInfo bodyInfo = bodyInfoArray[i];
            // A null matrix means the key-point score check failed for this body; the part is
            // skipped for that body only.
            Matrix matrix = getMatrix(type,bodyConfig,bodyInfo,bodyBmp);
            if(matrix != null) {
                canvas.drawBitmap(bodyBmp, matrix, mPaint);
            }
        }
        // Wraps to 0 at frameCount; with frameCount 3 the sequence is 0, 1, 2, 0.
        int current = bodyConfig.getCurrentFramePosition() + 1;
        bodyConfig.setCurrentFramePosition(current < bodyConfig.getFrameCount() ? current : 0);
    }

    private Matrix getMatrix(int type,BodyConfig bodyConfig,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        switch (type){
            case TYPE_TRUNK:
                return getTrunkMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_LEFT_LOW_ARM:
                return getLeftLowerArmMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_LEFT_LOW_LEG:
                return getLeftLowerLegMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_LEFT_UP_ARM:
                return getLeftUpArmMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_LEFT_UP_LEG:
                return getLeftUpLegMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_RIGHT_LOW_ARM:
                return getRightLowerArmMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_RIGHT_LOW_LEG:
                return getRightLowerLegMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_RIGHT_UP_ARM:
                return getRightUpArmMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_RIGHT_UP_LEG:
                return getRightUpLegMatrix(bodyConfig,bodyInfo,bodyBmp);
            case TYPE_TROUSER:
                return getTrouserMatrix(bodyConfig,bodyInfo,bodyBmp);
            default:
                return null;
        }

    }

    /**
     * Sizes the trunk from the vertical gap between points 3 and 9 and offsets it by half the
     * horizontal gap between points 2 and 3, without rotation or score check. Example: points[3].y
     * 200 and points[9].y 500 give x 300; a 600px-high bitmap with scale 1 gets heightScale 0.5.
     */
    private Matrix getTrunkMatrix(BodyConfig trunkConfig,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        mMatrix.reset();
        // Mirrors the bitmap horizontally about its own center, so it still occupies its original
        // bounds; the post- operations below apply after the mirror.
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        // A configured scale of 0 is treated as 1.
        float scale = trunkConfig.getScale() == 0 ? 1 :  trunkConfig.getScale();
        float x = points[9].getY() - points[3].getY();
        float y = points[3].getX() - points[2].getX();
        x = Math.abs(x);
        y = Math.abs(y);
        float heightScale = scale  * x / bodyBmp.getHeight() ;

        mMatrix.postScale(heightScale, heightScale);

        // Places the anchor fraction of the scaled size at (points[3].x + half the 2-3 horizontal
        // gap, points[3].y + half the 3-9 vertical gap).
        float transX = y / 2 + points[3].getX() - bodyBmp.getWidth() * heightScale * trunkConfig.getAnchorPointX();
        float transY = points[3].getY() + x / 2 - heightScale *  bodyBmp.getHeight() * trunkConfig.getAnchorPointY();

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }



    /**
     * Euclidean length of the vector (x, y).
     */
    private float getDistance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * 获取两点之间的角度（P1顺时针到P2的角度）
     */
    private float getDegree(STPoint p1, STPoint p2) {
        // atan2 in degrees plus 90: a segment pointing right gives 90, straight down on screen
        // (+y) gives 180, straight up gives 0.
        float deltaX = p2.getX() - p1.getX();
        float deltaY = p2.getY() - p1.getY();
        return (float) (Math.atan2(deltaY, deltaX) * 180 / Math.PI + 90);
    }

    /**
     * Fits the frame to the segment from point 4 to point 6, gated on the score of point 6. The
     * bitmap height is scaled to the segment length and rotated along it.
     */
    private Matrix getRightLowerArmMatrix(BodyConfig lowerArm,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),6,4)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = lowerArm.getScale() == 0 ? 1 :  lowerArm.getScale();
        float x = points[4].getY() - points[6].getY();
        float y = points[4].getX() - points[6].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale * dis / bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[4], points[6]);
        // Subtracting 180 makes a segment pointing straight down give 0, so the frame hangs
        // upright without rotation.
        degree -= 180;

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        // Moves the midpoint of the rotated top edge, at (realWidth/2·cos, realWidth/2·sin) from
        // the origin, onto the start point. At 0 degrees transX is point4.x - realWidth/2 and
        // transY is point4.y, so the top edge is centered on point 4.
        float transX = points[4].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[4].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Same fitting as the lower arm, along points 2 to 4 and gated on point 2, with the top edge
     * centered on point 2.
     */
    private Matrix getRightUpArmMatrix(BodyConfig arm,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),2,4)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = arm.getScale() == 0 ? 1 :  arm.getScale();
        float x = points[2].getY() - points[4].getY();
        float y = points[2].getX() - points[4].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale  * dis/ bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[2], points[4]);
        degree -= 180;

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        float transX = points[2].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[2].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Same fitting along points 10 to 12, gated on point 12, with the top edge centered on point
     * 10.
     */
    private Matrix getRightLowerLegMatrix(BodyConfig lowerLeg,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),12,10)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = lowerLeg.getScale() == 0 ? 1 :  lowerLeg.getScale();
        float x = points[10].getY() - points[12].getY();
        float y = points[10].getX() - points[12].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale * dis/ bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[10], points[12]);
        degree -= 180;

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        float transX = points[10].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[10].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Same fitting along points 8 to 10, gated on point 8, with the top edge centered on point 8.
     */
    private Matrix getRightUpLegMatrix(BodyConfig upLeg,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),8,10)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = upLeg.getScale() == 0 ? 1 :  upLeg.getScale();
        float x = points[8].getY() - points[10].getY();
        float y = points[8].getX() - points[10].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale  * dis / bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[8], points[10]);
        degree -= 180;

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        float transX = points[8].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[8].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Left-side version of the limb fit along points 5 to 7, gated on point 5. Calling getDegree
     * with the far point first turns the angle by 180, which matches the right side's
     * getDegree(near, far) - 180.
     */
    private Matrix getLeftLowerArmMatrix(BodyConfig lowerArm,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),5,7)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = lowerArm.getScale() == 0 ? 1 :  lowerArm.getScale();
        float x = points[5].getY() - points[7].getY();
        float y = points[5].getX() - points[7].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale  * dis/ bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[7],points[5]);

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        float transX = points[5].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[5].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Fits along points 3 to 5, gated on point 5, with the top edge centered on point 3.
     */
    private Matrix getLeftUpArmMatrix(BodyConfig arm,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),5,3)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = arm.getScale() == 0 ? 1 :  arm.getScale();
        float x = points[3].getY() - points[5].getY();
        float y = points[3].getX() - points[5].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale  * dis/ bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[5],points[3]);

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        float transX = points[3].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[3].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Fits along points 11 to 13, gated on point 13, with the top edge centered on point 11.
     */
    private Matrix getLeftLowerLegMatrix(BodyConfig lowerLeg,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),13,11)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = lowerLeg.getScale() == 0 ? 1 :  lowerLeg.getScale();
        float x = points[11].getY() - points[13].getY();
        float y = points[11].getX() - points[13].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale  * dis/ bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[13],points[11]);

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        float transX = points[11].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[11].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Fits along points 9 to 11, gated on point 11, with the top edge centered on point 9.
     */
    private Matrix getLeftUpLegMatrix(BodyConfig upLeg,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),11,9)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = upLeg.getScale() == 0 ? 1 :  upLeg.getScale();
        float x = points[9].getY() - points[11].getY();
        float y = points[9].getX() - points[11].getX();
        float dis = getDistance(y, x);
        float heightScale = Math.abs(scale  * dis/ bodyBmp.getHeight());

        mMatrix.postScale(heightScale, heightScale);

        float degree = getDegree(points[11],points[9]);

        mMatrix.postRotate(degree);

        double radians = Math.toRadians(degree);
        float realWidth = heightScale * bodyBmp.getWidth();
        float transX = points[9].getX() - (float) (realWidth * Math.cos(radians)) / 2;
        float transY = points[9].getY() - (float) (realWidth * Math.sin(radians)) / 2;

        mMatrix.postTranslate(transX, transY);
        return mMatrix;
    }

    /**
     * Sizes the trousers by width instead of height: 1.5 times the distance between points 8 and
     * 9, gated on the score of point 8.
     */
    private Matrix getTrouserMatrix(BodyConfig trousers,STMobileBodyInfo bodyInfo,Bitmap bodyBmp){
        if(!checkBodyScore(bodyInfo.getKeyPointsScore(),8,11,9,10)){
            return null;
        }
        mMatrix.reset();
        mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

        STPoint[] points = bodyInfo.keyPoints;
        float scale = trousers.getScale() == 0 ? 1 :  trousers.getScale();
        LogUtils.i("trou","scale " + scale);
        float x1 = Math.abs(points[8].getX() - points[9].getX());
        float y1 = Math.abs(points[8].getY() - points[9].getY());
        float dis = getDistance(x1, y1);

        // Example: points 100px apart with a 200px-wide bitmap and scale 1 give 1.5·100/200 =
        // 0.75, so the scaled width is 150.
        float heightScale = 1.5f * (scale * dis/ bodyBmp.getWidth());
        LogUtils.i("trou","scale " + heightScale + ", x " + x1 + ", bodyBmp.getWidth " + bodyBmp.getWidth());
        mMatrix.postScale(heightScale, heightScale);

        // When point 8 is level with and to the right of point 9, getDegree gives 90, so the
        // rotation is 0.
        float degree = getDegree(points[9],points[8]) - 90;
        mMatrix.postRotate(degree);

        float transX, transY;

        // Centers the scaled width over the horizontal span from point 9; with the example above
        // transX is point9.x - (150 - 100)/2, leaving 25px on each side.
        transX = points[9].getX() - (bodyBmp.getWidth() * heightScale - x1)/2 ;
        // Takes the higher of the two points (smaller y) and lifts the frame by the anchor
        // fraction of its scaled height.
        transY = (points[9].getY() > points[8].getY() ? points[8].getY() : points[9].getY()) - bodyBmp.getHeight()  * heightScale * trousers.getAnchorPointY();
        LogUtils.i("trou","translateX " + transX + " 11 " + points[11].getX());


        mMatrix.postTranslate(transX, transY);

        return mMatrix;
    }

    /**
     * 检测关键点的置信度（仅检查第一个关键点）
     */
    private boolean checkBodyScore(float[] keyPointsScore,int... keyPoints){
        // Returns false when scores are null, no index is given or the first index is out of
        // range; otherwise the score must be strictly greater than 0.
        boolean isReady = false;
        if(keyPointsScore != null && 0 < keyPoints.length
                && keyPoints[0] < keyPointsScore.length){
            isReady = keyPointsScore[keyPoints[0]] > 0;
        }
        return isReady;
    }

    /**
     * Draws the trunk directly for each body from points 2, 5 and 11, with the same layout rule as
     * getTrunkMatrix. A scale of 0 is used as is, giving a zero-size frame.
     */
    private void drawTrunk(Canvas canvas,BodyConfig trunkConfig,STMobileBodyInfo[] bodyInfoArray){
        if(canvas == null || trunkConfig == null || bodyInfoArray == null){
            return;
        }
        for(int i = 0;i < bodyInfoArray.length;i++) {
            STPoint[] points = bodyInfoArray[i].keyPoints;
            String resourcePath = getResourcePath(localPath, trunkConfig.getSkinName(),trunkConfig.getCurrentFramePosition());

            Bitmap bodyBmp = bodyBmpMaps.get(resourcePath);

            mMatrix.reset();

            mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

            float scale = trunkConfig.getScale();
            float x = points[11].getY() - points[5].getY();
            float y = points[5].getX() - points[2].getX();
            x = Math.abs(x);
            y = Math.abs(y);
            float heightScale = scale  * x / bodyBmp.getHeight() ;

            mMatrix.postScale(heightScale, heightScale);

            float transX = y / 2 + points[5].getX() - bodyBmp.getWidth() * heightScale * trunkConfig.getAnchorPointX();
            float transY = points[5].getY() + x / 2 - heightScale *  bodyBmp.getHeight() * trunkConfig.getAnchorPointY();

            mMatrix.postTranslate(transX, transY);

            canvas.drawBitmap(bodyBmp, mMatrix, mPaint);

        }
        // Advances and wraps the trunk frame once per call, as drawBodySticker does.
        int current = trunkConfig.getCurrentFramePosition() + 1;
        trunkConfig.setCurrentFramePosition(current < trunkConfig.getFrameCount() ? current : 0);

    }

    /**
     * Positions the frame with the same point 2, 5 and 11 geometry as drawTrunk, then advances
     * that config's frame.
     */
    private void drawRightLowerArm(Canvas canvas,BodyConfig rightLowerArmConfig,STMobileBodyInfo[] bodyInfoArray){
        if(canvas == null || rightLowerArmConfig == null || bodyInfoArray == null){
            return;
        }
        for(int i = 0;i < bodyInfoArray.length;i++) {
            STPoint[] points = bodyInfoArray[i].keyPoints;
            String resourcePath = getResourcePath(localPath, rightLowerArmConfig.getSkinName(),rightLowerArmConfig.getCurrentFramePosition());

            Bitmap bodyBmp = bodyBmpMaps.get(resourcePath);

            mMatrix.reset();

            mMatrix.setScale(-1, 1, bodyBmp.getWidth() / 2, bodyBmp.getHeight() / 2);

            float scale = rightLowerArmConfig.getScale();
            float x = points[11].getY() - points[5].getY();
            float y = points[5].getX() - points[2].getX();
            x = Math.abs(x);
            y = Math.abs(y);
            float heightScale = scale  * x / bodyBmp.getHeight() ;

            mMatrix.postScale(heightScale, heightScale);

            float transX = y / 2 + points[5].getX() - bodyBmp.getWidth() * heightScale * rightLowerArmConfig.getAnchorPointX();
            float transY = points[5].getY() + x / 2 - heightScale *  bodyBmp.getHeight() * rightLowerArmConfig.getAnchorPointY();

            mMatrix.postTranslate(transX, transY);

            canvas.drawBitmap(bodyBmp, mMatrix, mPaint);

        }
        int current = rightLowerArmConfig.getCurrentFramePosition() + 1;
        rightLowerArmConfig.setCurrentFramePosition(current < rightLowerArmConfig.getFrameCount() ? current : 0);

    }

    /**
     * Copies each body's key points into PointF values; a null array throws on the for-each.
     */
    public void drawLines(Canvas canvas,STMobileBodyInfo[] bodyInfoArray){
        for(STMobileBodyInfo bodyInfo : bodyInfoArray){
            STPoint[] keyPointsTemp = bodyInfo.getKeyPoints();
            PointF[] pointsArray = new PointF[keyPointsTemp.length];
            for(int i = 0;i < keyPointsTemp.length;i++){
                pointsArray[i] = new PointF(keyPointsTemp[i].getX(),keyPointsTemp[i].getY());
            }
            bodyInfo.getKeyPointsScore();
        }
    }



    /**
     * Builds the map key and file path for one frame, zero-padding indices below 10. Example:
     * localPath "/pack", skin "arm", frame 3 gives "/pack/body/arm03.png"; frame 12 gives
     * "arm12.png". Loading and drawing must both use this to match keys.
     */
    public static String getResourcePath(String localPath, String skin, int frameIndex) {
        String index;
        if (frameIndex < 10) {
            index = "0" + frameIndex;
        } else {
            index = "" + frameIndex;
        }
        StringBuilder builder = new StringBuilder(localPath);
        return builder.append(BODY).append(skin).append(index).append(PNG).toString();
    }

    /**
     * 销毁图片资源，若遇到还没有加载完bmp，则等bmp加载完以后再回收bmp
     */
    public void destroyBmp() {
        // Recycles now if loading succeeded; otherwise it only marks the request, and the load
        // callback recycles under the same lock.
        synchronized (mRecycleBmpLock){
            if (!mIsInited.get()) {
                LogUtils.e(TAG, "when destroyBmp body bmp, init has not completed!");
                mNeedRecycle.set(true);
            } else {
                recycleBodyBmp();
                mNeedRecycle.set(false);
            }
        }

    }

    /**
     * Recycles each non-null bitmap not already recycled, then clears the map so the draw path
     * finds no stale entries. Called from the IO thread on load failure and from the main thread
     * otherwise.
     */
    public void recycleBodyBmp() {
        for(int i = 0;i < bodyBmpMaps.size();i++){
            Bitmap bmp = bodyBmpMaps.valueAt(i);
            if(bmp != null && !bmp.isRecycled()){
                bmp.recycle();
            }
        }
        bodyBmpMaps.clear();
    }
}
