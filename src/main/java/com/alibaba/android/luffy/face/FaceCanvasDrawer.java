/*
 * Turns one camera frame into an image file and can redraw face boxes for it on an overlay
 * SurfaceView. Frames go to ImageUtil for decoding, and on the single-face path also for cropping.
 * Drawing goes to the FaceRectDrawer singleton on a canvas that is first cleared to transparent.
 * Box drawing also needs the overSurfaceAvailable flag, set through isOverSurfaceAvaliable, to be
 * true; until then each draw call only wipes the overlay.
 */
package com.alibaba.android.luffy.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

/**
 * Clears a SurfaceView canvas and draws face boxes through FaceRectDrawer. Every lock is paired
 * with an unlock, even if drawing fails.
 */
@SuppressWarnings("unused")
public class FaceCanvasDrawer {
    private final String TAG = "FaceDataDecodeUtil";

    /**
     * Gates every box-drawing path except drawSingleFaceBySelectRect; starts false.
     */
    private boolean overSurfaceAvailable = false;

    /**
     * Wipes the overlay when the surface is valid; any exception is printed and swallowed, so
     * callers never see it.
     */
    public void clearCanvasDraw(SurfaceView surfaceView) {
        try {
            if (null != surfaceView && surfaceView.getHolder().getSurface().isValid()) {
                Canvas canvas = surfaceView.getHolder().lockCanvas();
                if (null != canvas) {
                    canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                    surfaceView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the frame to a bitmap, crops it to rect and returns the path from cutBitmapByRect,
     * or null when decoding fails. The full bitmap is recycled right after cropping, so it must
     * not be reused. Drawing comes after the crop and passes an empty image path.
     */
    public String processSingleScanDataToImage(byte[] scanData, Rect rect, int scanWidth, int scanHeight
            , CameraType cameraType, SurfaceView surfaceView, boolean immediately, float rectRatio, int widthNum, boolean isDecodeOnly) {
        // The front camera is passed to ImageUtil as id 1 and every other type as 0.
        int cameraId;
        if (cameraType == CameraType.FRONT) {
            cameraId = 1;
        } else {
            cameraId = 0;
        }

        Bitmap bitmap = ImageUtil.decodeByteToBitmap(scanData, cameraId, scanWidth, scanHeight);
        if (null == bitmap) {
            return null;
        }
        // 剪裁图片
        LogUtils.e(TAG, "cutBitmapByRect...");
        String imagePath = ImageUtil.cutBitmapByRect(bitmap, rect.left, rect.top, rect.right, rect.bottom, rectRatio, widthNum);
        ImageUtil.recycleBitmap(bitmap);

        // 画人脸
        if (!isDecodeOnly) {
            drawSingleFaceRect(scanWidth, scanHeight, rect, surfaceView, immediately, "");
        }
        return imagePath;
    }

    /**
     * Returns the path from decodeByteToImage whether or not boxes are drawn. With isDecodeOnly
     * true the surfaceView is never touched; otherwise it must be non-null, and an invalid surface
     * or a failed lock returns early with nothing cleared.
     */
    public String processMultipleScanDataToImage(byte[] scanData, Rect[] arrayRect, int scanWidth, int scanHeight
            , CameraType cameraType, SurfaceView surfaceView, boolean immediately, boolean isDecodeOnly) {
        int cameraId;
        if (cameraType == CameraType.FRONT) {
            cameraId = 1;
        } else {
            cameraId = 0;
        }

        String decodeImagePath = ImageUtil.decodeByteToImage(RBApplication.getInstance(), scanData, cameraId, scanWidth, scanHeight);

        if (!isDecodeOnly) {
            Canvas canvas = null;
            if (surfaceView.getHolder().getSurface().isValid()) {
                canvas = surfaceView.getHolder().lockCanvas();
            }
            if (null == canvas) {
                return decodeImagePath;
            }

            try {
                canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);

                // When either flag is false the overlay stays cleared, which removes boxes left
                // from an earlier frame.
                if (immediately && overSurfaceAvailable) {
                    LogUtils.e("drawMultiFaceRect", "draw arrayFace = " + arrayRect.length);
                    FaceRectDrawer.getInstance().drawMultiFaceRect(canvas, arrayRect, scanWidth, scanHeight, surfaceView.getWidth(), cameraType);
                }
            } finally {
                // The locked canvas is always posted so the surface lock is released.
                surfaceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }
        return decodeImagePath;
    }

    public void isOverSurfaceAvaliable(boolean avaliable) {
        overSurfaceAvailable = avaliable;
    }

    /**
     * FaceRectDrawer receives scanWidth and scanHeight as its oralWidth and oriHeight, so its
     * scale is the surface width divided by scanHeight.
     */
    public void drawSingleFaceRect(int scanWidth, int scanHeight, Rect rect, SurfaceView surfaceView, boolean isImmediatelyAviliable, String imagePath) {
        Canvas canvas = null;
        if (surfaceView.getHolder().getSurface().isValid()) {
            canvas = surfaceView.getHolder().lockCanvas();
        }
        if (null == canvas) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            LogUtils.e(TAG, "drawSingleFaceRect...");
            if (isImmediatelyAviliable && overSurfaceAvailable) {
                FaceRectDrawer.getInstance().drawSingleFaceRect(canvas, rect, surfaceView.getWidth(), scanWidth, scanHeight, imagePath);
            }
        } finally {
            surfaceView.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Ignores overSurfaceAvailable and draws the focus bitmap whenever the canvas locks, using the
     * camera-aware mapping.
     */
    public void drawSingleFaceBySelectRect(int scanWidth, int scanHeight, Rect rect, CameraType cameraType, SurfaceView surfaceView) {
        Canvas canvas = null;
        if (surfaceView.getHolder().getSurface().isValid()) {
            canvas = surfaceView.getHolder().lockCanvas();
        }
        if (null == canvas) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            FaceRectDrawer.getInstance().drawSingleFaceBySelectFace(canvas, rect, scanWidth, scanHeight, surfaceView.getWidth(), cameraType);
        } finally {
            surfaceView.getHolder().unlockCanvasAndPost(canvas);
        }
    }
}
