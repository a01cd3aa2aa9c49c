/*
 * Forwards render-effect calls for beauty, pasters, images, effects, MV playback and view
 * transforms to NativePreview through a native handle. Until setHandle supplies a handle other
 * than -1, the beauty level, beauty status, MV callback, pasters and images are only recorded, and
 * setHandle replays them. In that state, effect and MV switches and MV playback calls return
 * -600006, and view setters and setFace do nothing. Most native calls run under
 * GLCore.sReleaseLocker and test the handle inside it.
 */
package com.aliyun.preview;

import android.graphics.Bitmap;
import android.util.Log;

import com.aliyun.common.gl.GLCore;
import com.qu.preview.NativePreview;

import java.util.HashMap;
import java.util.Map;

/**
 * 渲染效果辅助类
 */
public class AliyunRender {

    // default is 3
    private final static int DEFAULT_BEAUTY_LEVEL = 3;

    /**
     * Pasters recorded while there is no handle, keyed by paster id, for replay in setHandle.
     */
    private Map<Integer, PasterInfo> pasterInfos;
    /**
     * Images recorded while there is no handle, keyed by id, with a path String or a Bitmap as the
     * value; both addImageView overloads share this map, so a later add with the same id replaces
     * either kind.
     */
    private Map<Integer, Object> imageViews;
    private final static int NO_HANDLE = -1;
    /**
     * -1 means there is no native preview; setHandle(-1) puts the object back into recording mode.
     */
    private long handle = NO_HANDLE;
    private NativePreview.OnMvPlayStarted mvPlayStartedCallback;
    /**
     * 0 means no level has been set, so enabling beauty then falls back to DEFAULT_BEAUTY_LEVEL.
     */
    private int beautyLevel = 0;
    /**
     * Starts true, so setHandle switches beauty on even if setBeautyStatus was never called.
     */
    private boolean beautyEnabled = true;

    public AliyunRender() {
        pasterInfos = new HashMap<>();
        imageViews = new HashMap<>();
    }

    /**
     * render需要在NativePreview的init之后进行初始化
     * @param handle
     */
    public void setHandle(long handle) {
        this.handle = handle;
        if (this.handle == NO_HANDLE) {
            return;
        }
        // Replays the beauty state. With level 5 and beauty on, toggleBeauty runs twice with 5
        // (here and in setBeautyStatus). With level 0 and beauty on, it runs once with 3. With
        // beauty off, it runs once with 0.
        if (beautyLevel != 0) {
            setBeautyLevel(beautyLevel);
        }
        if (mvPlayStartedCallback != null) {
            setMvPlayStartedCallback(mvPlayStartedCallback);
        }
        setBeautyStatus(beautyEnabled);

        // The recorded maps are not cleared, so each later call of setHandle with a valid handle
        // replays every recorded paster and image again.
        for (Map.Entry<Integer, PasterInfo> entry : pasterInfos.entrySet()) {
            int key = entry.getKey();
            PasterInfo value = entry.getValue();
            synchronized (GLCore.sReleaseLocker) {
                // Replayed pasters use the recorded path, start time, position, size, rotation
                // and repeat.
                NativePreview.addGifView(handle, key, value.path, value.x, value.y, value.width,
                        value.height, value.rotation, value.isRepeat, value.startTime);
            }
        }

        for (Map.Entry<Integer, Object> entry : imageViews.entrySet()) {
            int key = entry.getKey();
            Object value = entry.getValue();
            synchronized (GLCore.sReleaseLocker) {
                // Path and Bitmap images are replayed with the same fixed placement arguments that
                // the matching addImageView overload uses.
                if (value instanceof String) {
                    Log.d("AliYunLog", "Native Preview addImgView, handleID = " + handle);
                    NativePreview.addImgView(handle, key, (String) value, 0, 0, 0.5f, 0.5f, 0.0f);
                } else if (value instanceof Bitmap) {
                    Log.d("AliYunLog", "Native Preview switchEff, handleID = " + handle);
                    NativePreview.addImgViewWithBm(handle, key, (Bitmap) value, 0, 0, 0.5f, 0.5f, 0.0f);
                }
            }
        }
    }

    public boolean isUnInited() {
        return handle == NO_HANDLE;
    }

    /**
     * The level is stored even while beauty is off, so a later setBeautyStatus(true) or setHandle
     * applies it.
     */
    public void setBeautyLevel(int level) {
        beautyLevel = level;

        if (handle == NO_HANDLE) {
            return;
        }

        if (beautyEnabled) {
            synchronized (GLCore.sReleaseLocker) {
                Log.d("AliYunLog", "Native Preview toggleBeauty, handleID = " + handle);
                if (handle == NO_HANDLE) {
                    return;
                }
                NativePreview.toggleBeauty(handle, level);
            }
        }
    }

    /**
     * 设置美颜状态
     * @param enable
     */
    public void setBeautyStatus(boolean enable) {

        beautyEnabled = enable;

        if (handle == NO_HANDLE) {
            return;
        }

        synchronized (GLCore.sReleaseLocker) {
            // Turning beauty off sends level 0. Turning it on sends the stored level, or 3 when
            // none is stored, without changing beautyLevel.
            if (!enable) {
                Log.d("AliYunLog", "Native Preview toggleBeauty, handleID = " + handle);
                if (handle == NO_HANDLE) {
                    return ;
                }
                NativePreview.toggleBeauty(handle, 0);
            } else {
                Log.d("AliYunLog", "Native Preview toggleBeauty, handleID = " + handle);
                if (handle == NO_HANDLE) {
                    return ;
                }
                NativePreview.toggleBeauty(handle, beautyLevel == 0 ? DEFAULT_BEAUTY_LEVEL : beautyLevel);
            }
        }
    }

    /**
     * 获取美颜级别
     * @return
     */
    public int getBeautyLevel() {
        // Stays 0 until setBeautyLevel is called, even while beauty runs at the default level 3.
        return beautyLevel;
    }

    /**
     * 添加动图
     * @param id 动图的id
     * @param path 动图的path
     * @param startTime 相对于视频的开始时间
     * @param x 动图的x坐标
     * @param y 动图的y坐标
     * @param width 动图的宽度
     * @param height 动图的高度
     * @param rotation 动图的旋转角度
     * @param isRepeat 是否重复
     * @return
     */
    public int addPaster(int id, String path, long startTime, float x, float y,
                         float width, float height, float rotation, boolean isRepeat) {

        // Without a handle the paster is queued by id, replacing any earlier one with that id, and
        // 0 is returned; position, size, rotation and repeat are kept for replay.
        if (handle == NO_HANDLE) {
            PasterInfo pasterInfo = new PasterInfo();
            pasterInfo.path = path;
            pasterInfo.startTime = startTime;
            pasterInfo.x = x;
            pasterInfo.y = y;
            pasterInfo.width = width;
            pasterInfo.height = height;
            pasterInfo.rotation = rotation;
            pasterInfo.isRepeat = isRepeat;
            pasterInfos.put(id, pasterInfo);
            return 0;
        }

        // With a handle, the paster goes straight to native code and its result is returned; the
        // recorded map is left unchanged.
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview addGifView, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return -600006;
            }
            return NativePreview.addGifView(handle, id, path, x, y, width, height, rotation, isRepeat, startTime);
        }
    }

    /**
     * 删除动图
     * @param id  动图的id
     */
    public void deletePaster(int id) {
        // Without a handle a paster queued by addPaster is removed from the queue.
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview deleteView, handleID = " + handle);
            // With a handle, deleteView removes whatever native view has this id, whether it came
            // from addPaster or addImageView.
            if (handle == NO_HANDLE) {
                pasterInfos.remove(id);
                return ;
            }
            NativePreview.deleteView(handle, id);
        }
    }

    public void setFace(float[] points, int width) {

        //需要人脸识别的时候由外面传进来
        if (handle == NO_HANDLE) {
            return;
        }

        // Unlike most calls here, this runs outside GLCore.sReleaseLocker, and face points sent
        // before a handle exists are dropped rather than recorded.
        NativePreview.setFace(handle, width, points);
    }

    /**
     * 添加图片
     * @param imagePath
     * @param id
     * @return
     */
    public int addImageView(String imagePath, int id) {

        // Recorded by id with 0 returned; setHandle later adds it through addImgView.
        if (handle == NO_HANDLE) {
            imageViews.put(id, imagePath);
            return 0;
        }
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview addImageView, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return -600006;
            }
            return NativePreview.addImgView(handle, id, imagePath, 0, 0, 0.5f, 0.5f, 0.0f);
        }
    }

    /**
     * 添加水印
     * @param bitmap bitmap
     * @param id
     * @return
     */
    public int addImageView(Bitmap bitmap, int id) {

        // Stored in the same map as paths, so this Bitmap replaces any path recorded under the
        // same id.
        if (handle == NO_HANDLE) {
            imageViews.put(id, bitmap);
            return 0;
        }

        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview addImgViewWithBmp, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return -600006;
            }
            return NativePreview.addImgViewWithBm(handle, id, bitmap, 0, 0, 0.5f, 0.5f, 0.0f);
        }
    }

    /**
     * 删除图片（水印）
     * @param id
     */
    public void deleteImage(int id) {

        // Without a handle an image queued by addImageView is removed from the queue.
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview deleteImage, handleID = " + handle);
            if (handle == NO_HANDLE) {
                imageViews.remove(id);
                return ;
            }

            NativePreview.deleteView(handle, id);
        }
    }

    /**
     * 切换特效
     * @param effectPath 特效路径
     * @return
     */
    public int switchEff(String effectPath) {
        // Effects are never recorded, so an effect requested before setHandle returns -600006 and
        // is not applied later.
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview switchEff, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return -600006;
            }

            return NativePreview.switchEff(handle, effectPath);
        }
    }

    /**
     * 动效切换
     * @param effectPath 特效路径
     * @param specialFilter 动效特效
     * @return
     */
    public int switchAnimEff(String effectPath, int specialFilter) {
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview switchEff, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return -600006;
            }

            return NativePreview.switchAnimEff(handle, effectPath, specialFilter);
        }
    }

    /**
     * 设置MV播放回调
     * @param callback
     */
    public void setMvPlayStartedCallback(NativePreview.OnMvPlayStarted callback) {
        // Stored only while there is no handle. With a handle, the callback goes straight to
        // native code outside the lock and the stored one stays as it was.
        if (handle == NO_HANDLE) {
            mvPlayStartedCallback = callback;
        } else {
            NativePreview.setMVCallback(handle, callback);
        }
    }

    /**
     * mv切换
     * @param effectPath  effect path
     * @param isRepeat
     * @return
     */
    public int switchMv(String effectPath, boolean isRepeat) {
        // MV switches are not recorded either; only the MV callback is kept until setHandle.
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview switchEff, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return -600006;
            }

            return NativePreview.switchMV(handle, effectPath, isRepeat);
        }
    }

    /**
     * MV播放暂停
     * @return
     */
    public int pauseMv() {
        // These MV playback calls run outside the lock and return 0 whenever a handle exists,
        // whatever the native call does.
        if (handle == NO_HANDLE) {
            return -600006;
        }

        NativePreview.pauseMV(handle);
        return 0;
    }

    /**
     * MV播放重新开始
     * @return
     */
    public int resumeMv() {

        if (handle == NO_HANDLE) {
            return -600006;
        }

        NativePreview.resumeMV(handle);
        return 0;
    }

    /**
     * MV播放从头开始
     * @return
     */
    public int restartMv() {

        if (handle == NO_HANDLE) {
            return -600006;
        }

        NativePreview.restartMV(handle);
        return 0;
    }

    public void setViewFlip(int viewId) {
        synchronized (GLCore.sReleaseLocker) {
            // Flip, position, rotation and size changes are dropped without a handle and never
            // recorded, so a replayed paster keeps the values it was added with.
            if (handle == NO_HANDLE) {
                return;
            }

            NativePreview.setViewFlip(handle, viewId);
        }
    }

    /**
     * 设置层的位置
     * @param x x轴方向的位置
     * @param y y轴方向的位置
     * @param viewId
     */
    public void setViewPosition(float x, float y, int viewId) {
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview setViewPosition, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return ;
            }

            NativePreview.setViewPosition(handle, viewId, x, y);
        }
    }

    /**
     * 设置层的旋转
     * @param rotation 旋转角度
     * @param viewId
     */
    public void setViewRotation(float rotation, int viewId) {
        synchronized (GLCore.sReleaseLocker) {
            if (handle == NO_HANDLE) {
                return;
            }

            NativePreview.setViewRotation(handle, viewId, rotation);
        }
    }

    /**
     * 设置层的大小
     * @param x 层在x方向上的大小
     * @param y 层在y方向上的大小
     * @param viewId
     */
    public void setViewSize(float x, float y, int viewId) {
        synchronized (GLCore.sReleaseLocker) {
            Log.d("AliYunLog", "Native Preview setViewSize, handleID = " + handle);
            if (handle == NO_HANDLE) {
                return ;
            }

            NativePreview.setViewSize(handle, viewId, x, y);
        }
    }

    /**
     * Holds the addPaster arguments kept for replay. As a non-static inner class, each instance
     * keeps a reference to its AliyunRender.
     */
    class PasterInfo {
        String path;
        long startTime;
        float x;
        float y;
        float width;
        float height;
        float rotation;
        boolean isRepeat;
    }

}
