/*
 * Singleton that sets up the FaceUnity native library once and creates its items. init reads the
 * v3 bundle with the auth data, then the animation model, then the anti-aliasing item, and marks
 * itself initialized only after all three load. An IOException leaves it uninitialized, so the
 * next call retries. destroy releases all native items and clears both flags, so the next init and
 * openUserBeauty load everything again.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils;

import android.content.res.AssetManager;

import com.alibaba.android.luffy.biz.effectcamera.faceunity.authpack;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.faceunity.wrapper.faceunity;

import java.io.IOException;
import java.io.InputStream;

public class FaceUnityMananger {
    private static FaceUnityMananger mInstance;
    private boolean mIsInited = false;
    private String TAG = "fu";
    /**
     * Counts init calls minus destroy calls; it is only logged and does not guard setup or
     * teardown.
     */
    private int mInitCount = 0;

    private boolean mIsInitBeauty = false;
    private int mBeautyItem = -1;
    /**
     * Volatile, so a read from another thread sees the latest handle.
     */
    private volatile int mFxaaItem = 0;

    private FaceUnityMananger() {
    }

    public static synchronized FaceUnityMananger getInstance() {
        if (mInstance == null) {
            mInstance = new FaceUnityMananger();
        }
        return mInstance;
    }

    public void init(AssetManager aseetsMgr) {
        mInitCount++;
        LogUtils.i("AnimojiUtils", "faceunity init " + mInitCount + " " + mIsInited + ", " + ActivityStack.getInstance().getTopActivity());
        if (!mIsInited) {
            try {
                // 初始化 faceunity
                InputStream is = aseetsMgr.open("faceunity/v3.bundle");
                // The buffer is sized by available() and filled by one read call.
                byte[] v3Data = new byte[is.available()];
                int len = is.read(v3Data);
                is.close();
                faceunity.fuSetup(v3Data, null, authpack.A());
                LogUtils.i(TAG, "fuSetup v3 len " + len);

                // 加载动画模型
                is = aseetsMgr.open("faceunity/anim_model.bundle");
                byte[] animModelData = new byte[is.available()];
                is.read(animModelData);
                is.close();
                faceunity.fuLoadAnimModel(animModelData);
                faceunity.fuSetExpressionCalibration(2);

                // 初始化抗锯齿道具
                is = aseetsMgr.open("faceunity/fxaa.bundle");
                byte[] fxaaData = new byte[is.available()];
                is.read(fxaaData);
                is.close();
                mFxaaItem = faceunity.fuCreateItemFromPackage(fxaaData);
                mIsInited = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached beauty item handle once it exists; on an IOException it returns -1 and
     * leaves the flag false, so a later call retries.
     */
    public int openUserBeauty(AssetManager aseetsMgr) {
        if (mIsInitBeauty) {
            return mBeautyItem;
        }
        InputStream is = null;
        try {
            is = aseetsMgr.open("face_beautification.bundle");
            byte[] beautyData = new byte[is.available()];
            int dataLen = is.read(beautyData);
            LogUtils.e(TAG, "beautification len " + dataLen);
            is.close();

            mBeautyItem = faceunity.fuCreateItemFromPackage(beautyData);
            mIsInitBeauty = true;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return mBeautyItem;
    }

    public void destroy() {
        mInitCount--;
        LogUtils.i("AnimojiUtils", "faceunitManager destroy " + mInitCount);
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();
        mIsInited = false;
        mIsInitBeauty = false;
    }

    public int getFxaaItem() {
        return mFxaaItem;
    }
}
