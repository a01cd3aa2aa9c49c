/*
 * Turns camera frames into cropped face images and beautified textures, and draws face boxes on an
 * overlay SurfaceView. ProcessSingleFaceToImage beautifies a frame on the CPU, crops the first
 * face and draws its box. processMultipleFaceToImage decodes a raw frame and draws all the faces.
 * processBeautyTextureId keeps an STGLRender and an output texture sized to the preview and
 * creates the native beautify instance lazily through initBeauty. The single-face path and the
 * texture path share one STBeautifyNative and its two STHumanAction buffers. releaseSTBeautyNative
 * ends use of these buffers, the GL render and the texture.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.view.SurfaceView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.glutils.GlUtil;
import com.alibaba.android.luffy.biz.effectcamera.glutils.STGLRender;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.struct.recorder.CameraType;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STRect;

public class FaceDataDecodeUtil {

    private static final String TAG = FaceDataDecodeUtil.class.getSimpleName();
    /**
     * Single-element array holding the GL texture that receives the beautified output; null until
     * the first processBeautyTextureId call and after a release.
     */
    private int[] mBeautifyTextureId;

    /**
     * Converts the incoming texture before beautifying; it is rebuilt whenever the preview size
     * changes.
     */
    private STGLRender mGLRender;
    private STBeautifyNative mStBeautifyNative = new STBeautifyNative();
    /**
     * Input and output face-action buffers shared by the CPU and texture beautify calls.
     */
    private STHumanAction mHumanActionForBeautify = new STHumanAction();
    private STHumanAction mHumanActionBeautyOutput = new STHumanAction();

    /**
     * True once initBeauty has run; releaseBeautyTexture resets it so the native instance is
     * created again.
     */
    private boolean isInitBeauty ;
    /**
     * Set by the caller; the drawing methods that check it draw face rectangles only while it is
     * true, though they still clear the overlay.
     */
    private boolean isSurfaceAvailable;
    /**
     * Size the current mGLRender was built for; both start at 0, so the first
     * processBeautyTextureId call always counts as a size change.
     */
    private int mGLRenderWidth , mGLRenderHeight;

    public void isOverSurfaceAvaliable(boolean isAvaliable){
        isSurfaceAvailable = isAvaliable;
    }

    /**
     * 人脸裁剪时候：并将裁剪后的图片通过单人人脸框回调
     * @param faceActionData 帧数据
     * @param frameWidth 帧宽度
     * @param frameHeight 帧高度
     * @param frontCamera 是否前置摄像头
     * @param faceSquareSurface 用于画人脸框的mask区域
     * @param isDrawStableFaceRect 是否画稳定区域的人脸框
     * @param cutImgQulity 图片裁剪质量
     * @return 图片裁剪结果：返回String
     */
    public String ProcessSingleFaceToImage(byte[] faceActionData, STMobile106[] mobiles, int frameWidth, int frameHeight,
                                           CameraType frontCamera , SurfaceView faceSquareSurface,
                                           boolean isDrawStableFaceRect , int cutImgQulity){
        // Returns null when no bitmap can be decoded; mobiles must contain at least one face,
        // because the crop uses mobiles[0].
        String cutresult = null;
        byte[] blurOutBytes = null;
        Bitmap decodeToBitmap = null;
        // The decoders take 1 for the front camera and 0 otherwise.
        int front = frontCamera == CameraType.FRONT ? 1 :0;

        // The output buffer holds 4 bytes per pixel; a 1280 × 720 frame needs 3,686,400 bytes.
        blurOutBytes = new byte[frameWidth * frameHeight * 4];
        LogUtils.e(TAG , "processImageWithoutGL...");
        // 输入格式3，输出格式6（RGBA，每像素4字节）
        int result = mStBeautifyNative.processBufferNotInGLContext(faceActionData, 3, frameWidth, frameHeight,
                mHumanActionForBeautify, blurOutBytes, 6, mHumanActionBeautyOutput);
        // On a non-zero result, the raw frame is decoded without beautification instead.
        if(result == 0) {
            /***************************** 美颜后bitmap生成 *******************************/
            LogUtils.e(TAG , "decodeRGBAToBitmap...");
            decodeToBitmap = ImageUtil.decodeRGBAToBitmap(blurOutBytes, front, frameWidth, frameHeight);

        } else {
            decodeToBitmap = ImageUtil.decodeByteToBitmap(faceActionData, front, frameWidth, frameHeight);

        }
        if (decodeToBitmap == null){
            return cutresult;
        } else {
            /***************************** 裁剪 *******************************/
            STRect rectangle = FaceRectDrawHelper.getFaceRectByCameraPosition(frontCamera, frameWidth, frameHeight, mobiles[0].getRect());
            LogUtils.e(TAG , "cutBitmapByRect...");
            // The crop uses the face rectangle mapped for the camera position.
            cutresult = ImageUtil.cutBitmapByRect(decodeToBitmap,rectangle.getRect().left,rectangle.getRect().top,
                    rectangle.getRect().right,rectangle.getRect().bottom,cutImgQulity);
            // The overlay is redrawn with the fixed label "Calm"; it is not computed from the
            // frame.
            drawSingleFaceRect( frameWidth, frameHeight, rectangle , faceSquareSurface, isDrawStableFaceRect, "Calm");
        }
        return cutresult;
    }

    /**
     * 单人人脸切换时回调
     * @param mobile
     * @param faceSquareSurface
     * @param cameraType
     */
    public void drawSingleFaceBySelectRect(int frameWidth, int frameHeight, STMobile106 mobile, CameraType cameraType ,
                                             SurfaceView faceSquareSurface){
        // Unlike the other drawing methods, this one draws the selected face regardless of
        // isSurfaceAvailable.
        Canvas surfaceCanvas = null;
        // lockCanvas is tried only on a valid surface. A locked canvas is always posted, so the
        // surface lock is released even if drawing fails.
        if (faceSquareSurface.getHolder().getSurface().isValid()) {
            surfaceCanvas = faceSquareSurface.getHolder().lockCanvas();
        }
        if (surfaceCanvas != null) {
            try {
                surfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                FaceRectDrawHelper.drawSingleFaceBySelectFace(surfaceCanvas, mobile, frameWidth, frameHeight, cameraType);
            } finally {
                faceSquareSurface.getHolder().unlockCanvasAndPost(surfaceCanvas);
            }
        }
    }

    /**
     * 人脸裁剪时候：并将该操作通过单人人脸框回调
     * @param frameWidth
     * @param frameHeight
     * @param rectangle
     * @param faceSquareSurface
     * @param isDrawStableFaceRect
     */
    public void drawSingleFaceRect (int frameWidth , int frameHeight , STRect rectangle ,
                                    SurfaceView faceSquareSurface ,boolean isDrawStableFaceRect , String displayEmotion ){
        // Clears the overlay first, so when either flag is false the surface is simply left empty.
        Canvas surfaceCanvas = null;
        if (faceSquareSurface.getHolder().getSurface().isValid()) {
            surfaceCanvas = faceSquareSurface.getHolder().lockCanvas();
        }

        if (surfaceCanvas != null) {
            try {
                surfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                LogUtils.e(TAG , "drawSingleFaceRect...");
                if (isDrawStableFaceRect && isSurfaceAvailable) {
                    FaceRectDrawHelper.drawSingleFaceRect(surfaceCanvas, rectangle, frameWidth, frameHeight , displayEmotion);
                }
            } finally {
                faceSquareSurface.getHolder().unlockCanvasAndPost(surfaceCanvas);
            }
        }
    }

    /**
     * 返回过程当中：清空canvas
     */
    public void clearCanvasDraw(SurfaceView faceSquareSurface){

        // Only clears the overlay and draws nothing.
        Canvas surfaceCanvas = null;
        if (faceSquareSurface.getHolder().getSurface().isValid()) {
            surfaceCanvas = faceSquareSurface.getHolder().lockCanvas();
        }

        if (surfaceCanvas != null) {
            surfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            faceSquareSurface.getHolder().unlockCanvasAndPost(surfaceCanvas);
        }
    }

    /**
     * 多人人脸的时候：对人脸截图
     * 同时通过参数处理人脸框绘制
     */
    public String processMultipleFaceToImage(byte[] faceActionData, STMobile106[] mobiles, int frameWidth, int frameHeight,
                                             CameraType frontCamera , SurfaceView faceSquareSurface,
                                             boolean isDrawStableFaceRect){
        String decodeToImage = null;
        int front = frontCamera == CameraType.FRONT ? 1 :0;
        // Decodes the raw frame with no beautify step, unlike the single-face path.
        decodeToImage = ImageUtil.decodeByteToImage(RBApplication.getInstance(),faceActionData,front ,
                frameWidth, frameHeight);

        Canvas surfaceCanvas = null;
        if (faceSquareSurface.getHolder().getSurface().isValid()) {
            surfaceCanvas = faceSquareSurface.getHolder().lockCanvas();
        }

        if (surfaceCanvas != null) {
            try {
                surfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // Draws every face in mobiles, under the same two flags as drawSingleFaceRect.
                if (isDrawStableFaceRect && isSurfaceAvailable) {
                    FaceRectDrawHelper.drawMultiFaceRect(surfaceCanvas, mobiles, frameWidth, frameHeight, frontCamera);
                }
            } finally {
                faceSquareSurface.getHolder().unlockCanvasAndPost(surfaceCanvas);
            }
        }

        return decodeToImage;
    }


    /**
     * 对纹理进行美颜处理
     * @param textureId 纹理id
     * @param previewWidth 帧宽度
     * @param previewHeight 帧高度
     * @return 处理后的纹理id
     */
    public int processBeautyTextureId(int textureId , int previewWidth , int previewHeight){
        // Must run on the GL thread with a current context, since it creates and deletes GL
        // textures.
        int ret = -1;

        // A size change releases the old render and the output texture; for example, going from
        // 720 × 1280 to 1080 × 1920 rebuilds both at the new size.
        boolean isChanged = previewWidth != mGLRenderWidth ||
                previewHeight != mGLRenderHeight;
        if (isChanged){
            releaseGLRender();
            releaseBeautyTexture();
        }
        if (mGLRender == null) {
            mGLRender = new STGLRender();
            mGLRender.init(previewWidth, previewHeight);
            LogUtils.i("Face" , "init glrender " + previewWidth + ", " + previewHeight);
            // The texture buffer is adjusted by 180 with no flip before any frame is processed.
            mGLRender.adjustTextureBuffer(180, false);
            mGLRenderWidth = previewWidth;
            mGLRenderHeight = previewHeight;
        }
        LogUtils.i("Face" , "processBeautyTextureId " + previewWidth + ", " + previewHeight);
        // The preprocessed texture id is the fallback result if beautifying fails.
        ret = mGLRender.preProcess(textureId, null);
        // The output texture is allocated lazily at the current preview size and reused until the
        // size changes or it is released.
        if (mBeautifyTextureId == null) {
            mBeautifyTextureId = new int[1];
            GlUtil.initEffectTexture(previewWidth, previewHeight, mBeautifyTextureId, GLES20.GL_TEXTURE_2D);
        }
        initBeauty();
        int processTextureReault = mStBeautifyNative.processTexture(ret, previewWidth, previewHeight,
                mHumanActionForBeautify, mBeautifyTextureId[0], mHumanActionBeautyOutput);
        // Only a zero native result switches the return value to the beautified texture.
        if (processTextureReault == 0) {
            ret = mBeautifyTextureId[0];
        }

        return ret;
    }

    /**
     * 美颜初始化，只执行一次
     */
    private synchronized void initBeauty() {
        if (!isInitBeauty) {
            // The flag is set before createInstance, so a failed creation is not retried until
            // releaseBeautyTexture resets it.
            isInitBeauty = true;
            int result = mStBeautifyNative.createInstance();
            LogUtils.e(TAG , "the result is for initBeautify " +result);
            if (result == 0) {
                // Five numeric parameter keys are set: keys 3 and 1 to 0.5, and keys 5, 6 and 7 to
                // 0.
                mStBeautifyNative.setParam(3 , 0.5f);

                mStBeautifyNative.setParam(1 , 0.5f);

                mStBeautifyNative.setParam(5 , 0f);
                mStBeautifyNative.setParam(6, 0f);
                mStBeautifyNative.setParam(7 , 0f);
            }
        }
    }

    /**
     * 释放美颜相关资源
     */
    public void releaseSTBeautyNative() {
        // After this call, the processing methods must not run again, because they dereference
        // these nulled fields.
        mHumanActionForBeautify = null;
        mHumanActionBeautyOutput = null;
        if (mStBeautifyNative != null) {
            mStBeautifyNative.destroyBeautify();
            mStBeautifyNative = null;
        }
        // Also frees the GL render and texture, so this must run on the GL thread as well.
        releaseGLRender();
        releaseBeautyTexture();
    }

    private void releaseGLRender(){
        if (mGLRender != null) {
            LogUtils.e(TAG , "releaseSTBeautyNative mGLRender = "+mGLRender);
            mGLRender.destroy();
            mGLRender = null;
        }
    }

    private void releaseBeautyTexture(){
        if (mBeautifyTextureId != null) {
            LogUtils.e(TAG , "releaseSTBeautyNative mBeautifyTextureId = "+mBeautifyTextureId);
            GLES20.glDeleteTextures(1, mBeautifyTextureId, 0);
            mBeautifyTextureId = null;
            // Resetting this flag makes the next processBeautyTextureId call run createInstance
            // and set the parameters again.
            isInitBeauty = false;
        }
    }
}
