/*
 * Turns NV21 camera frames from a DetectFrame into Bitmaps and into compressed image bytes.
 * getGlobalImage and getUploadImage both decode through getImageFromFaceFrame, which calls
 * toBitmap and then rotates by the frame's angle when it is 90 or 270. The global path crops a
 * square band around the face centre and scales it to 160 pixels wide. The upload path crops a
 * margin around the face box through resizeFaceImage, which also rewrites that Rect into the
 * cropped bitmap's coordinates. toFaceUpBitmap is a separate route through JPEG that rotates by
 * the display angle instead.
 */
package com.alibaba.security.biometrics.face.auth.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.alibaba.security.biometrics.build.CrashReporter;
import com.alibaba.security.biometrics.build.YuvUtil;
import com.alibaba.security.biometrics.build.BitmapUtil;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 图像合成工具
 */
public class FaceImageUtil {

    private static final String TAG = "FaceImageUtil";

    /**
     * 使用DetectFrame构建全局图
     */
    public static byte[] getGlobalImage(DetectFrame detectFrame, Bitmap.CompressFormat compressFormat, int quality) {

        Bitmap fullImage = null;
        Bitmap faceImage = null;

        try {
            fullImage = getImageFromFaceFrame(detectFrame);

            int face_y = detectFrame.getFaceSize().centerY();
            // side_len / 5 places the square's top 0.6 widths above the face centre. For example,
            // width 480 gives side_len 1440 and an offset of 288, so face_y 400 gives side_h 112.
            int side_len = fullImage.getWidth() * 3;
            int side_h;
            // 根据人脸中心点创建正方形
            if (face_y - side_len / 5 > 0) {
                side_h = face_y - side_len / 5;
            } else {
                side_h = 0;
            }
            // Keeps the square of side width inside the image height. For example, height 640,
            // width 480 and side_h 200 give 680 > 640, so side_h becomes 160.
            if (side_h + fullImage.getWidth() > fullImage.getHeight()) {
                side_h = fullImage.getHeight() - fullImage.getWidth();
            }
            // Scales the square so the output is 160 pixels wide; width 480 gives about 0.333.
            float scale = 160f / fullImage.getWidth();

            LogUtil.debug(TAG, "[getGlobalImage] ... x: " + 0
                    + " y: " + side_h
                    + " w: " + fullImage.getWidth()
                    + " h: " + fullImage.getWidth()
                    + " centerY: " + face_y
                    + " facesize: " + detectFrame.getFaceSize());

            faceImage = BitmapUtil.cropAndScale(fullImage,
                    0,
                    side_h,
                    fullImage.getWidth(),
                    fullImage.getWidth(),
                    scale);
            byte[] bytes = BitmapUtil.compressBitmap(faceImage, compressFormat, quality);

            return bytes;
        } catch (Throwable t) {
            LogUtil.error(TAG, t);

            CrashReporter.getInstance().reportError(t);
            return null;
        } finally {
            // Both bitmaps are recycled on every path, which is possible because the bytes are
            // already produced.
            if (fullImage != null) {
                fullImage.recycle();
            }
            if (faceImage != null) {
                faceImage.recycle();
            }
        }
    }

    /**
     * 将DetectFrame中的图片转成Bitmap
     */
    public static Bitmap getImageFromFaceFrame(DetectFrame detectFrame) {
        byte[] imageData = detectFrame.getImageData();
        int imageWidth = detectFrame.getImageWidth();
        int imageHeight = detectFrame.getImageHeight();
        int imageAngle = detectFrame.getImageAngle();
        Bitmap fullImage = toBitmap(imageData, imageWidth, imageHeight);

        // Angles other than 90 and 270, such as 0 or 180, leave the decoded bitmap unrotated.
        if (fullImage != null && fullImage.getWidth() > 0 && fullImage.getHeight() > 0) {
            if (imageAngle == 270) {
                Matrix m = new Matrix();
                m.preRotate(270);
                // A 90 or 270 degree rotation swaps the width and height of the new bitmap.
                fullImage = Bitmap.createBitmap(fullImage, 0, 0, fullImage.getWidth(), fullImage.getHeight(), m, true);
            } else if (imageAngle == 90) {
                Matrix m = new Matrix();
                m.preRotate(90);
                fullImage = Bitmap.createBitmap(fullImage, 0, 0, fullImage.getWidth(), fullImage.getHeight(), m, true);
            }
        }

        return fullImage;
    }

    /**
     * 使用DetectFrame构建上传图片图片byte[]
     *
     * @param detectFrame   DetectFrame
     * @param compressFormat compressFormat
     * @param quality  压缩率
     * @return 上传数据图
     */
    public static byte[] getUploadImage(DetectFrame detectFrame, Bitmap.CompressFormat compressFormat, int quality) {
        Bitmap fullImage = getImageFromFaceFrame(detectFrame);

        // Leaves half a face width on the left, right and bottom and a full face width above. The
        // face is scaled to at most 256 pixels wide, and the face rect from getDetectInfo is
        // rewritten in place.
        Bitmap uploadImage = resizeFaceImage(fullImage,
                detectFrame.getDetectInfo().getFaceSize(),
                0.5f,
                1f,
                0.5f,
                0.5f,
                256);
        // A compression error is printed and the method falls through to return null; uploadImage
        // is recycled either way.
        try {
            return BitmapUtil.compressBitmap(uploadImage, compressFormat, quality);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (uploadImage != null) {
                uploadImage.recycle();
            }
        }
        return null;
    }

    /**
     * 根据人脸的位置大小调整crop的图片
     *
     * @param leftMarginMultiple 左侧预留的人脸框的倍数
     */
    public static Bitmap resizeFaceImage(Bitmap fullImage, Rect faceSize, float leftMarginMultiple, float topMarginMultiple, float rightMarginMultiple, float bottomMarginMultiple, int maxWidth) {

        int faceSizeWidth = faceSize.width();
        int fullImageWidth = fullImage.getWidth();
        int fullImageHeight = fullImage.getHeight();

        // * 裁剪范围大小是人脸的几倍
        int cropLeft = Math.max((int) (faceSize.left - faceSizeWidth * leftMarginMultiple), 0);
        int cropRight = Math.min(fullImageWidth, (int) (faceSize.right + faceSizeWidth * rightMarginMultiple));
        int cropTop = Math.max((int) (faceSize.top - faceSizeWidth * topMarginMultiple), 0);
        int cropBottom = Math.min(fullImageHeight, (int) (faceSize.bottom + faceSizeWidth * bottomMarginMultiple));

        // 人脸宽度不大于maxWidth
        float scale = 1;
        // A face 320 wide with maxWidth 256 gives scale 0.8; narrower faces keep scale 1.
        if (faceSizeWidth > maxWidth) {
            scale = (float) maxWidth / (float) faceSizeWidth;
        }

        LogUtil.debug(TAG, "[resizeFaceImage] ... w: " + fullImageWidth + " h: " + fullImageHeight + " left: " + faceSize.left + " top: " + faceSize.top + " right: " + faceSize.right + " bottom: " + faceSize.bottom);
        LogUtil.debug(TAG, "[resizeFaceImage] ... left: " + cropLeft + " top: " + cropTop + " right: " + cropRight + " bottom: " + cropBottom + " scale: " + scale);

        Bitmap resizeBitmap = BitmapUtil.cropAndScale(fullImage,
                cropLeft,
                cropTop,
                cropRight - cropLeft,
                cropBottom - cropTop,
                scale);

        // 修改当前的人脸位置信息
        if (resizeBitmap != null) {
            // Gives the face offset inside the crop, or 0 when the face starts at or before the
            // crop edge.
            int x = faceSize.left > cropLeft ? (faceSize.left - cropLeft) : 0;
            int y = faceSize.top > cropTop ? (faceSize.top - cropTop) : 0;

            int x1 = x + faceSize.width();
            int y1 = y + faceSize.height();
            // Mutates the caller's Rect. For example, x 100, face width 200 and scale 0.8 give
            // left 80 and right 240.
            faceSize.left = (int) (x * scale);
            faceSize.right = (int) (x1 * scale);
            faceSize.top = (int) (y * scale);
            faceSize.bottom = (int) (y1 * scale);
        }

        return resizeBitmap;
    }

    public static Bitmap toBitmap(byte[] data, int width, int height) {
        // from YUV to RGBA
        int rgbaWidth = width * 3 % 4;
        int rgbaSize = width * 4 + (rgbaWidth != 0 ? 4 - rgbaWidth : 0);
        byte[] rgbaData = new byte[rgbaSize * height];
        // data must hold an NV21 frame of width by height; the converted pixels go into rgbaData.
        YuvUtil.nv21ToRgba(rgbaData, data, width, height);

        // create Bitmap
        ByteBuffer buffer = ByteBuffer.wrap(rgbaData);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The buffer bytes are copied in order into the ARGB_8888 pixels.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * 将YUV转换成图片
     */
    public static Bitmap toFaceUpBitmap(byte[] data, int width, int height) {
        LogUtil.debug(TAG, "[toFaceUpBitmap] previewWidth: " + width + " previewHeight: " + height + " angle: " + DisplayUtil.getRotationAngle());
        ByteArrayOutputStream baos = null;
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        try {
            baos = new ByteArrayOutputStream();
            // Encodes the whole frame as JPEG at quality 100, then decodes it back into a Bitmap.
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
            // The rotation comes from DisplayUtil, read on each check, and not from any frame
            // angle.
            if (DisplayUtil.getRotationAngle() == 270) {
                Matrix m = new Matrix();
                m.preRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            if (DisplayUtil.getRotationAngle() == 90) {
                Matrix m = new Matrix();
                m.preRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closes the stream and ignores any IOException.
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }
}
