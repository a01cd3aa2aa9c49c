/*
 * Blurs a bitmap off the main thread. makeBlur runs BlurUtil.fastBlur on a shared multi-thread
 * pool, then hands the result to the callback on the UI thread through CallbackUtil.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.graphics.Bitmap;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.tools.BlurUtil;
import com.alibaba.android.luffy.tools.CallbackUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

/**
 * 类描述：图片模糊处理的Helper
 */
public class BlurHelper {

    /**
     * Receives the blurred bitmap on the UI thread.
     */
    public interface BlurCallback{
        void onBlurBitmap(Bitmap blur);
    }

    /**
     * 对传入的图片进行Blur处理
     * @param origin 原图
     * @param radius 模糊半径
     * @param callback 执行结束后回调
     */
    public static void makeBlur(final Bitmap origin, final float radius, final BlurCallback callback){
        // The blur runs on a pooled worker thread, so the origin bitmap must stay usable until the
        // callback fires.
        ThreadPoolFactory.getMultiThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap blur = BlurUtil.fastBlur(RBApplication.getInstance(), origin , radius );
                // With a null callback, the blur is still computed but its result is dropped.
                if(callback != null){
                    CallbackUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBlurBitmap( blur);
                        }
                    });
                }
            }
        });
    }
}
