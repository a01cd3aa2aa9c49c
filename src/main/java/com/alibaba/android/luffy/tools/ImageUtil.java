/*
 * Static helpers that turn camera frames (NV21, RGBA, JPEG bytes, multi-plane camera images),
 * image files, assets, GL textures and video frames into bitmaps. They reshape those bitmaps with
 * an android Matrix (rotate, mirror, crop, scale, round) and write them out as JPEG or PNG files,
 * Base64 strings or raw bytes, and they also read and write Exif tags. The class holds no mutable
 * state. Data flows decode → Matrix transform → compress, and intermediate bitmaps are freed
 * through recycleBitmap. Several methods may recycle the bitmap they are given (getDetectBitmap,
 * scaleBitmapWidthAndHeight, saveBitmapToFile, and rotationBitmap or mirrorAndRotationBitmap with
 * autoRecycle), so callers must check before reusing an input.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.jpeg.JpegUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.face.verify.BitmapLoader;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.aliyun.preview.camera.AliyunCameraDataFormat;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ci图片外理Utils
 */
public class ImageUtil {
    /**
     * Used only as the slot index into the mimeType array of getBitmapWithWidth, so the decoder's
     * MIME type always lands in element 0.
     */
    private static final int INITIAL_VALUE = 0;
    /**
     * Limit for the halving loops in getDecodeBitmap and getDetectBitmap. Both sides are halved
     * and the factor doubled while either side is still 600 or more, e.g. 2000x1500 → 1000x750 →
     * 500x375 with factor 4.
     */
    private static final int MAX_DETECT_SIZE = 600;
    private static final String TAG = "RBImageUtil";
    public static final float SCALE_MIN = 1.5f;
    public static final float SCALE_MAX = 2.0f;
    /**
     * cutBitmapByRect writes PNG only when its faceMime equals this string; any other value,
     * including null, gives JPEG, and MIME_JPEG is what the shorter overloads pass.
     */
    public static final String MIME_PNG = "image/png";
    public static final String MIME_JPEG = "image/jpeg";


    /**
     * Writes the bitmap as a JPEG at quality 80 to a face-detect avatar path named from the
     * current milliseconds plus "_orientation.jpg". It returns null only when no path can be had;
     * a failed write is just printed and the path is returned anyway, which is why
     * getExifOrientation(Context, Bitmap) checks that the file exists before reading it.
     */
    private static String saveBitmapToTempFile(Context context, Bitmap bitmap) {
        String path = RainbowFileUtil.getFaceDetectAvatarPath(context, System.currentTimeMillis() + "_orientation.jpg");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            if (null != outputStream) {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also reached when compress or flush threw before the close inside the try; closing a
            // FileOutputStream that is already closed has no effect, so the normal path closing
            // twice is harmless.
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Downsamples an image file to roughly screen size, turns it upright from its Exif orientation
     * and writes it as a JPEG of quality compressRate to imgFilePath. An empty path or an
     * undecodable source returns without writing, and any failure while writing is only printed.
     */
    public static void compressAndGenImage(String bitmapPath, String imgFilePath, int compressRate) {
        if (TextUtils.isEmpty(bitmapPath)) {
            return;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions: the returned bitmap is null and only outWidth
        // and outHeight are filled. Both are -1 when the file cannot be decoded, which leaves the
        // ratio at 1.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;

        int sw = DisplayUtils.getScreenWidthPx();
        int sh = DisplayUtils.getScreenHeightPx();
        // The sample factor is the longer side divided by the matching screen side with integer
        // division. For example, a 4000x3000 file on a 1080-pixel-wide screen gives 4000 / 1080 =
        // 3. A side that does not exceed the screen keeps the factor at 1, and the decoder may
        // round a factor that is not a power of two down.
        int ratio = 1;
        if (w > h) {
            if (w >= sw) {
                ratio = w / sw;
            }
        } else {
            if (h > sh) {
                ratio = h / sh;
            }
        }
        opts.inSampleSize = ratio;
        opts.inJustDecodeBounds = false;// 不要求只解转换

        Bitmap bmpFile = null;
        try {
            bitmap = BitmapFactory.decodeFile(bitmapPath, opts);
            if (bitmap == null) {
                return;
            }
            int angle = ImageUtil.getExifOrientation(bitmapPath);
            bmpFile = rotateBitmap(bitmap, angle);
            // With angle 0 the identity matrix can make createBitmap hand back the same object, so
            // the decoded bitmap is recycled only when rotation produced a separate one. The
            // finally block then recycles whichever bitmap remains, and recycleBitmap tolerates
            // null.
            if (bmpFile != bitmap) {
                recycleBitmap(bitmap);
            }
            if (bmpFile != null) {
                // The whole JPEG is built in memory first, so the target file is opened only after
                // compression has succeeded.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmpFile.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
                FileOutputStream fos = new FileOutputStream(imgFilePath);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recycleBitmap(bmpFile);
        }
    }

    /**
     * Each non-null plane's bytes are copied into a freshly allocated array before being handed,
     * with the plane's width, height, stride and pixel stride, to a new plane. The new plane array
     * always has three slots, and slots whose source plane is null stay null. A null source or
     * null plane array yields null.
     */
    public static AliyunImageInfo copyAliyunImageInfo(AliyunImageInfo imageInfo) {
        if (imageInfo == null || imageInfo.plane == null) {
            return null;
        }
        AliyunImageInfo copy = new AliyunImageInfo();
        AliyunImageInfo.AliyunPlane[] planes = new AliyunImageInfo.AliyunPlane[3];
        for (int i = 0; i < imageInfo.plane.length; i++) {
            if (imageInfo.plane[i] != null) {
                byte[] data = imageInfo.plane[i].data;
                byte[] dataCopy = new byte[data.length];
                System.arraycopy(data, 0, dataCopy, 0, data.length);
                planes[i] = new AliyunImageInfo.AliyunPlane(dataCopy, imageInfo.plane[i].width,
                    imageInfo.plane[i].height, imageInfo.plane[i].stride, imageInfo.plane[i].pixelStride);
            }
        }
        copy.setAliyunImageInfo(planes, imageInfo.format);
        return copy;
    }

    /**
     * 通过资源id转成bitmap
     */
    public static Bitmap createBmpByResId(final Resources resources, int resId) {
        // A null Resources or a non-positive id returns null without touching the resources.
        if (resources == null || resId <= 0) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            // The raw stream decode does no density scaling. Only when it yields null does
            // decodeResource try again, and that call applies the resource's density handling, so
            // the two paths can give different pixel sizes for the same id. Any exception leaves
            // null, and the stream is closed either way.
            bitmap = BitmapFactory.decodeStream(inputStream);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, resId, opts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * <p>根据矩形框剪切图片</p>
     *
     * @param bitmap    原图
     * @param left      矩形框左边界
     * @param top       矩形框上边界
     * @param right     矩形框右边界
     * @param bottom    矩形框下边界
     * @param wrapRatio 矩形框四周包裹比例,避免原矩形框切的太紧
     */
    public static String cutBitmapByRect(Bitmap bitmap, int left, int top, int right, int bottom, float wrapRatio) {
        // Passes the Deg90 value as the angle; the full overload has no rotation branch of its own
        // for Deg90, and the crop is saved to a generated path as JPEG.
        return cutBitmapByRect(bitmap, left, top, right, bottom, wrapRatio, CameraAccelerometer.CLOCKWISE_ANGLE.Deg90.getValue());
    }


    /**
     * Rotates about the origin, and createBitmap moves the transformed bounds back to start at
     * zero, so a 90-degree turn of a 400x300 bitmap yields 300x400. With angle 0 the identity
     * matrix can give back the same object, and a null bitmap returns null.
     */
    private static Bitmap rotateBitmap(Bitmap bm, int angle) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }


    /**
     * Full-resolution decode with no sampling; a missing file or undecodable data is printed and
     * gives null.
     */
    public static Bitmap decodeBitmapStream(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 根据Bitmap生成文件
     *
     * @param bitmap      Bitmap文件
     * @param compressInt 压缩率(0-100)
     */
    public static String decodeBitmapToFile(Context context, Bitmap bitmap, int compressInt) {
        // Always writes PNG, a lossless format for which Bitmap.compress ignores the quality
        // value, so compressInt does not change the output. The file goes to a face-detect avatar
        // path named from the current milliseconds plus "_impression.png". An IOException is
        // printed and the path is still returned, and the bitmap is not recycled here.
        if (null == bitmap) {
            return null;
        }
        String path = RainbowFileUtil.getFaceDetectAvatarPath(context, System.currentTimeMillis() + "_impression.png");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, compressInt, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return file.getAbsolutePath();
    }

    /**
     * Compresses NV21 to a quality-100 JPEG and decodes it. The front camera (cameraId 1) is
     * rotated 270 then mirrored, any other camera rotated 90. Returns null when decoding fails.
     */
    public static Bitmap decodeByteToBitmap(byte[] data, int cameraId, int mWidth, int mHeight) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, mWidth, mHeight, null);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // BitmapFactory cannot read raw NV21, so YuvImage first encodes the whole frame to an
            // in-memory JPEG at quality 100, which is then decoded.
            image.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 100, stream);
            SoftReference<Bitmap> bitmap = new SoftReference<>(BitmapFactory.decodeByteArray(
                stream.toByteArray(), 0,
                stream.size()));
            stream.close();
            // get() is read right after decoding, and a null covers a failed decode; in that case
            // nothing is rotated and null is returned.
            Bitmap bmp = bitmap.get();
            if (bmp == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            // postRotate then postScale means the rotation happens first and the mirror is applied
            // to the already turned image. For the front camera, a 640x480 frame therefore becomes
            // a 480x640 bitmap flipped left to right.
            if (cameraId == 1) {
                matrix.postRotate(270f);
                matrix.postScale(-1, 1);
            } else {
                matrix.postRotate(90f);
            }
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);
            return bmp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a frame of RGBA bytes into a bitmap, turned like decodeByteToBitmap: the front camera
     * (cameraId 1) rotated 270 then mirrored, any other camera rotated 90.
     */
    public static Bitmap decodeRGBAToBitmap(byte[] data, int cameraId, int mWidth, int mHeight) {
        try {
            // The array must hold at least mWidth*mHeight*4 bytes in R, G, B, A order per pixel. A
            // shorter array makes copyPixelsFromBuffer throw, which is caught with everything else
            // and yields null.
            Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(data));
            return Bitmap.createBitmap(bmp, 0, 0, mWidth, mHeight, cameraMatrix(cameraId), true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a camera's JPEG bytes to a file, turned like decodeByteToBitmap; null when they don't
     * decode.
     */
    public static String decodeByteToJpeg(Context context, byte[] jpeg, int cameraId) {
        // A null from decoding means the bytes are not a decodable image. Otherwise the turned
        // bitmap goes through decodeBitmapToFile at quality 100, so the written file is a PNG with
        // an "_impression.png" name.
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bmp == null) {
            return null;
        }
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), cameraMatrix(cameraId), true);
        return decodeBitmapToFile(context, bmp, 100);
    }

    /**
     * Camera 1 is rotated 270 degrees and then mirrored horizontally; every other id is rotated 90
     * degrees. decodeByteToBitmap, decodeByteToImage and the seven-argument decodeByteToBitmap
     * build the same matrix inline, so a change here must be matched there.
     */
    private static Matrix cameraMatrix(int cameraId) {
        Matrix matrix = new Matrix();
        if (cameraId == 1) {
            matrix.postRotate(270f);
            matrix.postScale(-1, 1);
        } else {
            matrix.postRotate(90f);
        }
        return matrix;
    }

    /**
     * 根据NV21数据生成文件
     *
     * @param data    NV21数据
     * @param cameraId 1为前置摄像头，需要翻转
     */
    public static String decodeByteToImage(Context context, byte[] data, int cameraId, int mWidth, int mHeight) {
        // Runs the same NV21 → JPEG → turned-bitmap steps as decodeByteToBitmap, then writes the
        // result as a JPEG at quality 80 to a face-detect avatar path named from the current
        // milliseconds. Only the path leaves this method: both bitmaps are recycled in the
        // finally, which also runs on the early returns. Any failure, including a missing path,
        // gives null.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, mWidth, mHeight, null);
        Bitmap rbBitmap = null;
        Bitmap bmp = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 100, stream);
            SoftReference<Bitmap> bitmap = new SoftReference<>(BitmapFactory.decodeByteArray(
                stream.toByteArray(), 0,
                stream.size()));
            stream.close();
            bmp = bitmap.get();
            if (bmp == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            if (cameraId == 1) {
                matrix.postRotate(270f);
                matrix.postScale(-1, 1);
            } else {
                matrix.postRotate(90f);
            }
            rbBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);
            String path = RainbowFileUtil.getFaceDetectAvatarPath(context, System.currentTimeMillis() + ".jpg");
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            File file = new File(path);

            FileOutputStream outputStream = new FileOutputStream(file);
            rbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();

            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // recycleBitmap skips null and already recycled bitmaps, so these calls work whether
            // the failure happened before either bitmap existed or after both did.
            recycleBitmap(rbBitmap);
            recycleBitmap(bmp);
        }
        return null;
    }


    /**
     * Decodes the file at full resolution, re-encodes it as JPEG at compressInt and returns the
     * bytes as Base64 with NO_WRAP, i.e. one line without line breaks. An empty path or
     * undecodable file gives null, and the decoded bitmap is recycled once the bytes exist.
     */
    public static String decodeImageToBase64(String path, int compressInt) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap;
        byte[] bts = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressInt, out);
            bts = out.toByteArray();
            out.close();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (bts == null) {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(bts, Base64.NO_WRAP);
    }

    /**
     * 根据byte[]生成文件
     *
     * @param imgData     图片数据
     * @param mirror      翻转
     * @param compressInt 压缩率(0-100)
     */
    public static String decodeLiveBitmapToFile(byte[] imgData, boolean mirror, int compressInt) {
        // Decodes encoded image bytes and optionally mirrors them left to right. The result is
        // written as a JPEG at compressInt into the live-detect directory, under a name from the
        // current milliseconds plus "_liveDetect.jpg". Null data or an undecodable array returns
        // null. Both bitmaps are recycled in the finally; when mirror is false they are the same
        // object, and the second call is skipped because recycleBitmap checks isRecycled.
        if (imgData == null) {
            return null;
        }
        Bitmap bitmap = null;
        Bitmap rbBitmap = null;
        File file = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            if (bitmap != null) {
                if (mirror) {
                    Matrix matrix = new Matrix();
                    // setScale(-1, 1) flips across the y axis, and createBitmap moves the flipped
                    // bounds back to start at zero, so the size stays the same.
                    matrix.setScale(-1, 1);
                    //创建新的图片
                    rbBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                } else {
                    rbBitmap = bitmap;
                }
                file = new File(DownloadDirectories.getLiveDetectPath() + File.separator + System.currentTimeMillis() + "_liveDetect.jpg");
                FileOutputStream out = new FileOutputStream(file);
                rbBitmap.compress(Bitmap.CompressFormat.JPEG, compressInt, out);
                out.flush();
                out.close();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recycleBitmap(bitmap);
            recycleBitmap(rbBitmap);
        }
        return file.getAbsolutePath();
    }


    /**
     * Decodes a file from the app's assets by name. A missing asset or any other exception is
     * swallowed and gives null, and the stream is closed in the finally.
     */
    public static Bitmap getAssetsBitmap(Context context, String name) {
        Bitmap rbBitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            rbBitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rbBitmap;
    }

    /**
     * 根据纹理id获取对应的Bitmap图像
     */
    public static Bitmap getBitmapFromTextureID(int textureid, int width, int height) {
        // Reads a texture back by attaching it to a temporary framebuffer and calling
        // glReadPixels, so it needs a current GL context on the calling thread. The framebuffer
        // bound before the call is rebound and the temporary one deleted on each exit path. The
        // viewport set to width by height stays in effect after return.
        IntBuffer ib = IntBuffer.allocate(1);
        // ib holds the binding in effect on entry. Each exit path reads it exactly once with
        // ib.get(); a second relative get would run past its single slot.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ib);
        int[] fbo = new int[2];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureid, 0);
        // An incomplete framebuffer, for example when textureid is not a 2D texture with storage,
        // is logged with its status code and yields null after the old binding is restored.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        Bitmap bitmap = null;
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LogUtils.e("getBitmapFromTextureID", "glCheckFramebufferStatus, status = " + status);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ib.get());
            GLES20.glDeleteFramebuffers(1, fbo, 0);
            return null;
        } else {
            // Four bytes per pixel match the GL_RGBA / GL_UNSIGNED_BYTE read below, e.g. 720x1280
            // needs 3,686,400 bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            GLES20.glViewport(0, 0, width, height);
            if (buf == null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ib.get());
                GLES20.glDeleteFramebuffers(1, fbo, 0);
                return null;
            } else {
                // glReadPixels writes rows starting from the framebuffer's bottom row, and
                // copyPixelsFromBuffer lays them down from the bitmap's top row, so the bitmap
                // keeps GL row order with no flip applied here. rewind makes the copy start at the
                // first pixel.
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, buf);
                buf.rewind();
                try {
                    // An OutOfMemoryError while allocating leaves bitmap null, so null is
                    // returned; the finally restores the framebuffer either way.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buf);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ib.get());
                    GLES20.glDeleteFramebuffers(1, fbo, 0);
                }
                return bitmap;
            }
        }
    }

    /**
     * Delegates with rotation 0, so the bitmap is only scaled to the long-side limit.
     */
    public static Bitmap getBitmapWithWidth(String filePath, int maxLongSide, String[] mimeType) {
        return getBitmapWithWidth(filePath, 0, maxLongSide, mimeType);
    }

    /**
     * 获取圆角图
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap srcBm, int radius) {
        Bitmap scaledSrcBmp;
        // The radius argument is used as the diameter: the output is radius by radius pixels and
        // the circle's radius is half of that, e.g. radius 100 gives a 100x100 bitmap with a
        // 50-pixel circle. The source is center-cropped to a square, scaled to that size and
        // masked to the circle.
        int diameter = radius;

        Bitmap squareBitmap = getSquareBitmap(srcBm);
        if (squareBitmap.getWidth() != diameter || squareBitmap.getHeight() != diameter) {
            scaledSrcBmp = Bitmap.createScaledBitmap(squareBitmap, diameter, diameter, true);
            // The square intermediate is recycled only when it is a crop separate from srcBm and
            // scaling made yet another bitmap. srcBm is never recycled here, so the caller still
            // owns it.
            if (scaledSrcBmp != squareBitmap && squareBitmap != srcBm) {
                recycleBitmap(squareBitmap);
            }
        } else {
            scaledSrcBmp = squareBitmap;
        }

        Bitmap output = Bitmap.createBitmap(scaledSrcBmp.getWidth(), scaledSrcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect srcRect = new Rect(0, 0, scaledSrcBmp.getWidth(), scaledSrcBmp.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true); //位图滤波
        paint.setDither(true); //图像抖动处理

        // Clearing to fully transparent first keeps the corners outside the circle transparent
        // after masking.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(scaledSrcBmp.getWidth() / 2, scaledSrcBmp.getHeight() / 2, scaledSrcBmp.getWidth() / 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the destination already has alpha, i.e.
        // inside the anti-aliased circle, and scales their alpha by the circle's coverage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

        canvas.drawBitmap(scaledSrcBmp, srcRect, srcRect, paint);
        return output;
    }

    /**
     * A bounds-only pass gets the size, the halving loop picks a power-of-two sample until both
     * sides are under 600, and a second decode applies it. For example, 3000x2000 → 1500x1000 →
     * 750x500 → 375x250 gives sample 8. A file that cannot be decoded leaves the size at -1 so the
     * loop is skipped, and any throwable is printed and gives null.
     */
    public static Bitmap getDecodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            int sample = 1;
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, option);
            int width = option.outWidth;
            int height = option.outHeight;
            //计算基准span值
            while (width >= MAX_DETECT_SIZE || height >= MAX_DETECT_SIZE) {
                width /= 2;
                height /= 2;
                sample *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sample;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, decodeOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 从原图中解析出检测图
     *
     * @param srcImage 原图
     */
    public static Bitmap getDetectBitmap(@NonNull Bitmap srcImage) {
        // Applies the same halving rule to a bitmap already in memory, with the scale set to 1
        // over the doubled factor. For example, 1280x720 halves to 640x360, then 320x180, and is
        // scaled by 0.25. The source is recycled whenever a new bitmap is created, so the caller
        // must use only the returned one. An image already under 600 on both sides keeps scale 1
        // and may come back as the same object.
        int width = srcImage.getWidth();
        int height = srcImage.getHeight();
        int scaleRatio = 1;

        //计算基准span值
        while (width >= MAX_DETECT_SIZE || height >= MAX_DETECT_SIZE) {
            width /= 2;
            height /= 2;
            scaleRatio *= 2;
        }

        Matrix matrix = new Matrix();
        float scale = 1.0f / scaleRatio;
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(srcImage, 0, 0, srcImage.getWidth(), srcImage.getHeight(), matrix, true);
        if (srcImage != resizeBmp) {
            srcImage.recycle();
        }
        return resizeBmp;
    }

    /**
     * 利用 {@link ExifInterface} 来计算图片纠正角度
     */
    public static int getExifOrientation(String filepath) {
        // Maps the Exif orientation tag to clockwise degrees: ROTATE_90 → 90, ROTATE_180 → 180,
        // ROTATE_270 → 270. Everything else gives 0, including normal and mirrored orientations, a
        // missing tag, an empty path and a file ExifInterface cannot read. The -1 default marks a
        // tag that could not be read.
        if (TextUtils.isEmpty(filepath)) {
            return 0;
        }
        int degree = -1;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, degree);
        } catch (Exception ex) {
            LogUtils.i(TAG, "cannot read exif" + ex);
        }
        if (degree != -1) {
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    degree = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    degree = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    degree = 270;
                    break;
                }
                default: {
                    degree = 0;
                    break;
                }
            }
        } else {
            degree = 0;
        }
        return degree;
    }

    /**
     * Full-resolution decode of a file path; failure gives null with the exception printed.
     */
    public static Bitmap getLocalBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取 NV21 格式数据
     */
    public static byte[] getNV21FormatData(AliyunImageInfo imageInfo) {
        // For an NV21 image, plane 0's own array is returned as it is, so writing to the result
        // changes the source. For the other formats a new width*height*3/2 array is built, e.g.
        // 640x480 gives 307200 luma plus 153600 chroma bytes. A null image, a null plane array or
        // an empty one gives null.
        if (imageInfo == null || imageInfo.plane == null || imageInfo.plane.length <= 0) {
            return null;
        }
        if (AliyunCameraDataFormat.ALIYUN_CAMERA_DATA_FORMAT_NV21 == imageInfo.format) {
            return imageInfo.plane[0].data;
        } else {
            int width = imageInfo.plane[0].width;
            int height = imageInfo.plane[0].height;
            byte[] y = imageInfo.plane[0].data;
            byte[] v = imageInfo.plane[1].data;
            byte[] u = imageInfo.plane[2].data;
            int ySize = width * height;
            int uvSize = ySize / 4 * 2;
            int totalSize = ySize + uvSize;
            byte[] nv21 = new byte[totalSize];
            int offset = 0;
            // Luma rows are copied one at a time, width bytes each, while the read offset steps by
            // plane 0's stride, which drops any padding at the end of each source row.
            for (int row = 0; row < height; row++) {
                System.arraycopy(y, offset, nv21, width * row, width);
                offset += imageInfo.plane[0].stride;
            }
            int index = ySize;
            int uvindex = 0;
            // Each output chroma pair takes its first byte from plane 2 and its second from plane
            // 1. Every other byte of each plane row is read, i.e. with a step of 2, and both
            // planes advance rows by plane 1's stride.
            if (AliyunCameraDataFormat.ALIYUN_CAMERA_DATA_FORMAT_NV12 == imageInfo.format) {
                int vu = 0;
                for (int row = 0; row < height / 2; row++) {
                    uvindex = 0;
                    for (int column = 0; column < width / 2; column++) {
                        nv21[index + 1] = v[vu + uvindex];
                        nv21[index] = u[vu + uvindex];
                        uvindex += 2;
                        index += 2;
                    }
                    vu += imageInfo.plane[1].stride;
                }
            } else if (AliyunCameraDataFormat.ALIYUN_CAMERA_DATA_FORMAT_YV12 == imageInfo.format) {
                // Here the first byte of each pair comes from plane 1 and the second from plane 2,
                // read one byte apart, again advancing rows by plane 1's stride. For a format that
                // is neither NV12 nor YV12, only the luma is filled and the chroma bytes keep
                // their initial zero.
                int vu = 0;
                for (int row = 0; row < height / 2; row++) {
                    uvindex = 0;
                    for (int column = 0; column < width / 2; column++) {
                        nv21[index + 1] = u[vu + uvindex];
                        nv21[index] = v[vu + uvindex];
                        uvindex++;
                        index += 2;
                    }
                    vu += imageInfo.plane[1].stride;
                }
            }
            return nv21;
        }
    }

    /**
     * 获取正方形图片
     */
    public static Bitmap getSquareBitmap(Bitmap bitmap) {
        // Center-crops to a square of the shorter side, e.g. for 1080x1920 the crop starts at y =
        // (1920 - 1080) / 2 = 420 and yields 1080x1080. A square input comes back as the same
        // object, and a failure is printed and also returns the input. The input is never recycled
        // here.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            if (height > width) { //h>w,取中间的
                bitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
            } else if (height < width) { //h<w,同样取中间的
                bitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Reads the rotation in degrees stored in the video's metadata. An unreadable source, a
     * missing value or a non-numeric one gives 0, and the retriever is released on every path.
     */
    public static int getVideoFileRotation(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int rotation = 0;
        try {
            mmr.setDataSource(videoPath);
            String rotationStr = mmr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotationStr)){
                rotation = Integer.parseInt(rotationStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseRetriever(mmr);
        }
        return rotation;
    }


    /**
     * Returns {width, height} from the video's metadata; a missing value leaves its side at 0. Any
     * failure leaves both at 0, because the array is written only after both values are parsed.
     */
    public static int[] getVideoFileWidthAndHeight(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int[] values = {0, 0};
        try {
            mmr.setDataSource(videoPath);
            String widthStr = mmr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = mmr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int width = 0;
            int height = 0;
            if (!TextUtils.isEmpty(widthStr)){
                width = Integer.parseInt(widthStr);
            }
            if (!TextUtils.isEmpty(heightStr)){
                height = Integer.parseInt(heightStr);
            }
            values[0] = width;
            values[1] = height;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseRetriever(mmr);
        }
        return values;
    }


    /**
     * As below, with no known duration.
     */
    public static Bitmap getVideoThumbnailBitmap(final String path,
        final BitmapLoader.OnImageLoadedListener imageLoadedListener) {
        // A duration of 0 puts the fallback frame at time 0.
        return getVideoThumbnailBitmap(path, 0, imageLoadedListener);
    }

    /**
     * Always returns null at once. The frame is fetched on a pool thread, and the bitmap, possibly
     * null, is handed with the path to the listener through RBApplication.getInstance().post. The
     * no-argument getFrameAtTime is tried first, and the retriever is released even when release
     * itself throws.
     */
    public static Bitmap getVideoThumbnailBitmap(final String path, final long duration,
        final BitmapLoader.OnImageLoadedListener imageLoadedListener) {
        // 视频封面图是异步加载的，直接返回
        // 拿到图片之后，转发到主线程处理
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                mmr.setDataSource(path);
                bitmap = mmr.getFrameAtTime();
                if(bitmap == null){
                    // The fallback asks for the frame at half the duration, turning milliseconds
                    // into the microseconds the retriever expects, e.g. 10000 ms → 5,000,000.
                    bitmap = mmr.getFrameAtTime(duration * 1000 / 2);
                }
            } catch (Exception ex) {
                LogUtils.e("retrieve_cover", "retrieve error: " + ex.toString());
            } finally {
                try {
                    releaseRetriever(mmr);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
            // The posted lambda can capture only effectively final variables, and bitmap is
            // reassigned above, hence this copy.
            final Bitmap finalBitmap = bitmap;
            RBApplication.getInstance().post(() -> {
                if (imageLoadedListener != null){
                    imageLoadedListener.onImageLoader(finalBitmap, path);
                }
            });

        });
        return null;
    }

    /**
     * Uses quality 100 and the cover path without an index.
     */
    public static String getVideoThumbnailPath(String videoUrl, long duration) {
        return getVideoThumbnailPath(videoUrl, 100, duration, false, -1);
    }

    /**
     * 判断图片是否有效
     */
    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Mirrors a front-camera image, turns it by an angle derived from rotate, then center-crops it
     * to the aspect chosen by rateOfWidthAndHeight. The size notes below give the portrait ratios,
     * which are inverted when rotate is 90 or 270. Any other rate value keeps width equal to
     * height. It returns null when the crop cannot be made.
     */
    public static Bitmap mirrorAndRotationBitmap(@NonNull Bitmap plainBmp, int previewWidth, int previewHeight,
        CameraType cameraType, int rotate, boolean autoRecycle, int rateOfWidthAndHeight) {
        int realWidth;
        int realHeight;
        Matrix matrix = new Matrix();
        matrix.reset();
        if (cameraType == CameraType.FRONT) {
            matrix.postScale(-1, 1);   // 镜像水平翻转
        }
        float destRatio = 1f;
        // If the bitmap's width/height ratio is not exactly equal to previewHeight/previewWidth,
        // the turn is rotate + 90, skipped when that is a multiple of 360 (rotate 270 gives 360).
        // Otherwise the turn is rotate alone. For example, a 1280x720 bitmap with a 1080x1920
        // preview gives 16/9 on both sides, so only rotate applies.
        if (Float.compare((float) plainBmp.getWidth() / plainBmp.getHeight(), (float) previewHeight / previewWidth) != 0) {
            if ((rotate + 90) % 360 != 0) {
                matrix.postRotate(rotate + 90, plainBmp.getWidth() / 2f, plainBmp.getHeight() / 2f);
            }
        } else {
            if (rotate != 0) {
                matrix.postRotate(rotate, plainBmp.getWidth() / 2f, plainBmp.getHeight() / 2f);
            }
        }
        LogUtils.e(TAG, "mirrorAndRotationBitmap create bitmap...");
        Bitmap rotateBmp = Bitmap.createBitmap(plainBmp, 0, 0, plainBmp.getWidth(), plainBmp.getHeight(), matrix, true);

        if (rotateBmp == null) {
            return null;
        }
        //回收原图
        if (rotateBmp != plainBmp && autoRecycle) {
            // The input is recycled only with autoRecycle, and only when createBitmap made a new
            // bitmap; with no mirror and no turn the matrix is identity and it can hand back the
            // input.
            plainBmp.recycle();
        }

        LogUtils.e(TAG, "mirrorAndRotationBitmap: rotate bmp " + rotateBmp.getWidth() + "***" + rotateBmp.getHeight() + ", size " + rateOfWidthAndHeight + ", degree" + rotate + ", previewWidth " + previewWidth + ", previewHeight " + previewHeight);

        //size 2 9:16
        //size 1 equal width and height
        //size 0 3:4
        if (rotate == 90 || rotate == 270) { //横屏的适配
            if (rateOfWidthAndHeight == 2) {
                destRatio = 16 * 1.0f / 9;
            } else if (rateOfWidthAndHeight == 0) {
                destRatio = 4f / 3;
            }
        } else { //竖屏的适配
            if (rateOfWidthAndHeight == 2) {
                destRatio = 9 * 1.0f / 16;
            } else if (rateOfWidthAndHeight == 0) {
                destRatio = 3 / 4.0f;
            }
        }


        int realX;
        int realY;
        // This is the width the target aspect needs at full height. If it fits, the crop is
        // centered horizontally at full height; otherwise it keeps full width and centers
        // vertically. For a 1080x1920 portrait with rate 0, 1920 × 0.75 = 1440 > 1080, so the
        // height becomes 1080 / 0.75 = 1440 and y = (1920 − 1440) / 2 = 240. With rate 2, 1920 ×
        // 0.5625 = 1080 fits exactly and nothing is cut.
        int calculateWidth = (int) (rotateBmp.getHeight() * destRatio);
        if (calculateWidth <= rotateBmp.getWidth()) {
            realX = (rotateBmp.getWidth() - calculateWidth) / 2;
            realY = 0;
            realWidth = calculateWidth;
            realHeight = rotateBmp.getHeight();
        } else { // 以防万一
            realX = 0;
            realY = (rotateBmp.getHeight() - (int) (rotateBmp.getWidth() / destRatio)) / 2;
            realWidth = rotateBmp.getWidth();
            realHeight = (int) (rotateBmp.getWidth() / destRatio);

        }
        //处理bitmap宽高不能为0的情况
        Bitmap resultBmp = null;
        try {
            LogUtils.e(TAG, "mirrorAndRotationBitmap: createBitmap x " + realX + ", y: " + realY + ", width " + realWidth + ", height " + realHeight);
            resultBmp = Bitmap.createBitmap(rotateBmp, realX, realY, realWidth, realHeight, null, true);
        } catch (Exception e) {
            LogUtils.e(TAG, "mirrorAndRotationBitmap exception: " + e.toString());
        } finally {
            // createBitmap can return its source unchanged for a full-size crop with no matrix, so
            // rotateBmp is recycled only when it is not the result, and only with autoRecycle when
            // it is plainBmp itself (no matrix). On an exception resultBmp is null.
            if (!rotateBmp.isRecycled() && !rotateBmp.equals(resultBmp) && (autoRecycle || rotateBmp != plainBmp)) {
                //生成bitmap后，原图没用了，释放！
                rotateBmp.recycle();
            }
        }

        return resultBmp;
    }


    /**
     * 释放bitmap的内存
     */
    public static void recycleBitmap(Bitmap current) {
        // A null or already recycled bitmap is skipped, so it can be called from finally blocks on
        // bitmaps that may be missing or already freed; any exception from recycle is printed.
        try {
            if (current != null && !current.isRecycled()) {
                current.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an NV21-style buffer by 180 degrees. The width*height luma bytes are copied in
     * reverse. The chroma area is walked from its end two bytes at a time, copying each pair in
     * its original order, so pairs are reversed as units without swapping their bytes: chroma a b
     * c d comes out as c d a b. Only the product width*height matters, and the input must hold at
     * least width*height*3/2 bytes.
     */
    public static byte[] rotateYUV420Degree180(byte[] imageData, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        int count = 0;
        for (i = imageWidth * imageHeight - 1; i >= 0; i--) {
            yuv[count] = imageData[i];
            count++;
        }
        for (i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth
            * imageHeight; i -= 2) {
            yuv[count++] = imageData[i - 1];
            yuv[count++] = imageData[i];
        }
        return yuv;

    }

    /**
     * Builds the transpose first: luma is read column by column from top to bottom, so output row
     * x is input column x. Chroma pairs at even x are read down the chroma rows the same way,
     * keeping each pair's byte order. The result goes to rotateYUV420Degree180 with the original
     * width and height, which does not matter because that method uses only their product.
     */
    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int uBi = imageWidth * imageHeight;
        int uvHeight;
        // When both sides are 0 the chroma row count is forced to 0; any other size uses half the
        // height, rounded down.
        if (imageWidth == 0 && imageHeight == 0) {
            uBi = 0;
            uvHeight = 0;
        } else {
            uvHeight = imageHeight >> 1;
        }
        // Rotate the Y luma
        int i = 0;
        for (int x = 0; x < imageWidth; x++) {
            int offset = 0;
            for (int y = 0; y < imageHeight; y++) {
                yuv[i] = data[offset + x];
                i++;
                offset += imageWidth;
            }
        }
        // Rotate the U and V color components
        for (int x = 0; x < imageWidth; x += 2) {
            int uOffset = uBi;
            for (int y = 0; y < uvHeight; y++) {
                yuv[i] = data[uOffset + x];
                yuv[i + 1] = data[uOffset + x + 1];
                i += 2;
                uOffset += imageWidth;
            }
        }
        return rotateYUV420Degree180(yuv, imageWidth, imageHeight);
    }

    /**
     * nv21数据旋转90度
     */

    public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        // Turns an NV21-style buffer 90 degrees clockwise. Output row x is input column x read
        // bottom to top, so a w-wide, h-tall frame becomes h wide and w tall. For a 4x2 frame the
        // first output bytes are data[4] then data[0], the bottom and top of column 0.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }
        // Rotate the U and V color components, filled from the end
        i = imageWidth * imageHeight * 3 / 2 - 1;
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
                i--;
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth)
                    + (x - 1)];
                i--;
            }
        }
        return yuv;
    }

    /**
     * When rotate is 0 the input itself is returned, untouched and not recycled, even with
     * autoRecycle. Otherwise it rotates about the center without filtering. With autoRecycle the
     * input is recycled whether rotation succeeds or fails, and a failure, including
     * OutOfMemoryError, returns null.
     */
    public static Bitmap rotationBitmap(@NonNull Bitmap plainBmp, int rotate, boolean autoRecycle) {
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(rotate, plainBmp.getWidth() / 2f, plainBmp.getHeight() / 2f);

            Bitmap rotateBmp;
            try {
                rotateBmp = Bitmap.createBitmap(plainBmp, 0, 0, plainBmp.getWidth(), plainBmp.getHeight(), matrix, false);
            } catch (Throwable e) {
                if (autoRecycle) {
                    plainBmp.recycle();
                }
                return null;
            }
            if (autoRecycle) {
                plainBmp.recycle();
            }
            return rotateBmp;
        }
        return plainBmp;
    }

    /**
     * No rotation happens here: the bitmap is handed to JpegUtils.compressBitmap at its own size
     * and quality 60, and the given path is returned whatever that call did. The bitmap is not
     * recycled.
     */
    public static String rotationBitmapToPath(@NonNull String path, @NonNull Bitmap bitmap) {
        JpegUtils.compressBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), path, 60);
        return path;
    }

    /**
     * Takes ownership of bmp: it is recycled in the finally whether or not the JPEG write
     * succeeded, and the path is returned in both cases. A null or already recycled bitmap returns
     * null without creating a file.
     */
    public static String saveBitmapToFile(Bitmap bmp, int compressInt, String imgFilePath) {
        if (!isValidBitmap(bmp)){
            return null;
        }
        File file = new File(imgFilePath);
        try {
            FileOutputStream fileOutputStream =
                new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, compressInt, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recycleBitmap(bmp);
        }

        return file.getAbsolutePath();
    }

    /**
     * Scales both sides by one factor, e.g. 0.5 turns 1000x800 into 500x400. When a new bitmap
     * results, the input is recycled. When createBitmap gives back the same object or runs out of
     * memory, the input is returned still usable. A null input gives null.
     */
    public static Bitmap scaleBitmapWidthAndHeight(Bitmap bm, float scale) {
        if (bm == null) {
            return null;
        }
        Bitmap scaleBtm = null;
        try {
            Matrix m = new Matrix();
            m.postScale(scale, scale);   //长和宽放大缩小的比例
            scaleBtm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            if (scaleBtm != bm) {
                bm.recycle();
                return scaleBtm;
            } else {
                return bm;
            }
        } catch (OutOfMemoryError e) {
            if (scaleBtm != null) {
                scaleBtm.recycle();
            }
            return bm;
        }
    }

    /**
     * 根据生成的图片路径，设置图片的Date
     */
    public static void setExifDate(String imgPath, Date date) {
        // The date is written in the Exif "yyyy:MM:dd HH:mm:ss" form, formatted in the device's
        // default time zone. From Android N on it goes into DateTimeOriginal, before that into
        // DateTime. A missing date or path returns at once, and an unreadable file or a failed
        // save is only logged.
        if (null == date || TextUtils.isEmpty(imgPath)) {
            return;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot read exif" + e);
        }
        if (exif == null) {
            return;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        String dateStr = simpleDateFormat.format(date);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateStr);
        } else {
            exif.setAttribute(ExifInterface.TAG_DATETIME, dateStr);
        }

        try {
            exif.saveAttributes();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot write exif" + e);
        }
    }

    /**
     * Writes capture details into an existing image's Exif and saves once. The date is written as
     * in setExifDate, but only when given, and GPS only when AMapManager accepts the location.
     * Exposure bias and flash are stored as the plain text of the arguments (0.0 → "0.0"), and
     * maker and model come from Build. An empty path or unreadable file returns without writing.
     */
    public static void setExifInfoEffectCamera(String imgPath, Date date, double lon, double lat, int flashMode, double exposureValue) {
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot read exif" + e);
        }
        if (exif == null) {
            return;
        }
        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            String dateStr = simpleDateFormat.format(date);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateStr);
            } else {
                exif.setAttribute(ExifInterface.TAG_DATETIME, dateStr);
            }
        }
        if (!AMapManager.isInvalidLocation(lon, lat)) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, AMapManager.DMSConvert(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, AMapManager.DMSConvert(lon));
            // Double.compare(…, 0) > 0 sends exactly 0 to the else branch, so a latitude of 0 is
            // marked south and a longitude of 0 west.
            if (Double.compare(lat, 0) > 0) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            } else {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
            }
            if (Double.compare(lon, 0) > 0) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            } else {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
            }
        }
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, String.valueOf(exposureValue));
        exif.setAttribute(ExifInterface.TAG_FLASH, String.valueOf(flashMode));

        exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
        exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);

        try {
            exif.saveAttributes();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot write exif" + e);
        }
    }

    /**
     * 根据生成的图片路径，设置图片的Exif方向
     *
     * @param imgPath 当前路径
     * @param degree  Exif方向值
     */
    public static void setExifOrientation(String imgPath, int degree) {
        // degree is written as the raw Exif orientation value, not converted from degrees;
        // cutBitmapByRect passes 1, the Exif value for normal orientation. Values of 0 or below
        // are ignored. Feeding the degree result of getExifOrientation straight in would store
        // e.g. 90, which is not an orientation code.
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        if (degree > 0) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imgPath);
            } catch (Exception e) {
                LogUtils.e(TAG, "cannot read exif" + e);
            }
            if (exif != null) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(degree));
                try {
                    exif.saveAttributes();
                } catch (Exception e) {
                    LogUtils.e(TAG, "cannot write exif" + e);
                }
            }
        }
    }

    /**
     * Copies the raw pixel memory, laid out by the bitmap's config with no header or compression,
     * into a heap array of getByteCount bytes. An ARGB_8888 640x480 bitmap gives 1,228,800 bytes.
     * The bitmap is not recycled.
     */
    public static byte[] translateBitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }

    /**
     * maxLongSide caps the longer side. maxLongSide must be positive: zero
     * makes the integer division throw ArithmeticException, which is not caught here. When
     * mimeType is non-null, its element 0 receives the decoder's MIME type.
     */
    public static Bitmap getBitmapWithWidth(String filePath, int rotation, int maxLongSide, String[] mimeType) {
        Bitmap bitmap = null;
        Bitmap newbmp = null;

        // Only FileNotFoundException and OutOfMemoryError are caught below. Each frees whatever
        // bitmaps exist and returns null; other exceptions reach the caller.
        try {
            int span = 1;
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            // This is the bounds-only pass; decodeFile below reuses the same Options once
            // inJustDecodeBounds is cleared.
            BitmapFactory.decodeStream(new FileInputStream(new File(filePath)), null, option);
            int width = option.outWidth;
            if (mimeType != null) {
                mimeType[INITIAL_VALUE] = option.outMimeType;
            }
            //计算基准span值
            int size = width / maxLongSide;
            // The sample factor comes from the width alone, e.g. a 4000-pixel-wide file with
            // maxLongSide 1080 gives 4000 / 1080 = 3. Anything narrower than the limit gets 1, and
            // the exact scale below then settles the longer side.
            span = size > 0 ? size : 1;
            option.inJustDecodeBounds = false;
            option.inSampleSize = span;
            bitmap = BitmapFactory.decodeFile(filePath, option);
            if (bitmap == null) {
                return null;
            }
            // After sampling, the longer side is compared with the limit. A 3000x4000 file with
            // limit 1080 samples by 2 to 1500x2000, and 2000 > 1080 gives scale 0.54 → 810x1080.
            int resizeSize = bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

            if (resizeSize > maxLongSide) {
                Matrix matrix = new Matrix();
                float scale = (float) maxLongSide / resizeSize;
                matrix.postScale(scale, scale);
                // The rotation is applied together with the scaling here; a bitmap already within
                // the limit is only rotated, in the else branch.
                if (rotation != 0){
                    matrix.postRotate(rotation);
                }
                newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  //创建新的图片
                if (newbmp != bitmap) {
                    bitmap.recycle();
                    return newbmp;
                } else {
                    return bitmap;
                }
            } else {
                // Within the limit the decoded bitmap goes through rotationBitmap with
                // autoRecycle. That call returns it unchanged for rotation 0; otherwise it
                // recycles it and returns the turned copy or null.
                return rotationBitmap(bitmap, rotation, true);
            }
        } catch (FileNotFoundException e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (newbmp != null) {
                newbmp.recycle();
            }
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (newbmp != null) {
                newbmp.recycle();
            }
            return null;
        }
    }

    /**
     * Uses quality 85 and writes to the cover path for indexVideo.
     */
    public static String getVideoThumbnailPath(String videoPath, int indexVideo, long duration) {
        return getVideoThumbnailPath(videoPath, 85, duration, true, indexVideo);
    }

    /**
     * Grabs a representative frame, or else the one at half the duration (milliseconds to
     * microseconds, e.g. 6000 → 3,000,000). The frame is written as a JPEG of the given quality to
     * the cover path, the indexed one when useIndex is set. The retriever is released on every
     * exit and the bitmap is recycled after writing. A failed write is printed and the path still
     * returned; an empty path, an unreadable video or no frame gives null.
     */
    public static String getVideoThumbnailPath(String videoPath, int quality, long duration, boolean useIndex, int indexVideo) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
        } catch (Exception e) {
            LogUtils.e(TAG, "getVideoThumbnailPath error: " + e + ", path: " + videoPath);
            releaseRetriever(mmr);
            return null;
        }
        Bitmap bitmap = mmr.getFrameAtTime();
        if (bitmap == null) {
            bitmap = mmr.getFrameAtTime(duration * 1000 / 2);
            if (bitmap == null) {
                releaseRetriever(mmr);
                return null;
            }
        }
        releaseRetriever(mmr);

        File coverFile = null;
        if (useIndex) {
            coverFile = new File(RainbowFileUtil.getVideoCoverPath(indexVideo));
        } else {
            coverFile = new File(RainbowFileUtil.getVideoCoverPath());
        }
        try {
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(coverFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return coverFile.getAbsolutePath();
    }

    /**
     * <p>根据矩形框剪切图片</p>
     *
     * @param bitmap    原图
     * @param left      矩形框左边界
     * @param top       矩形框上边界
     * @param right     矩形框右边界
     * @param bottom    矩形框下边界
     * @param wrapRatio 矩形框四周包裹比例,避免原矩形框切的太紧
     * @param angle     矩形框angle
     */
    public static String cutBitmapByRect(Bitmap bitmap, int left, int top, int right, int bottom, float wrapRatio, int angle) {
        return cutBitmapByRect(bitmap, null, left, top, right, bottom, wrapRatio, angle, MIME_JPEG);

    }

    /**
     * <p>根据矩形框剪切图片</p>
     *
     * @param bitmap    原图
     * @param left      矩形框左边界
     * @param top       矩形框上边界
     * @param right     矩形框右边界
     * @param bottom    矩形框下边界
     * @param wrapRatio 矩形框四周包裹比例,避免原矩形框切的太紧
     * @param angle     矩形框angle
     */
    public static String cutBitmapByRect(Bitmap bitmap, String savePath, int left, int top, int right, int bottom, float wrapRatio, int angle, String faceMime) {
        if (bitmap == null) {
            return null;
        }
        // Each side of the rect grows by a margin computed from the rect width for both axes. A
        // 200-wide rect with wrapRatio 1.5 gives 200 × 0.5 / 2 = 50, so 100..300 by 200..400
        // becomes 50..350 by 150..450 before clamping. wrapRatio 1 leaves the rect as is, and
        // below 1 shrinks it.
        Rect rect = new Rect(left, top, right, bottom);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        //计算包裹值
        int span = (int) ((rect.right - rect.left) * (wrapRatio - 1.0f) / 2);
        // Clamping to the bitmap gives a face near an edge less margin on that side rather than a
        // shifted crop.
        int realLeft = Math.max(0, rect.left - span);
        int realTop = Math.max(0, rect.top - span);
        int realRight = Math.min(bw, rect.right + span);
        int realBottom = Math.min(bh, rect.bottom + span);
        int cutWidth = realRight - realLeft;
        int cutHeight = realBottom - realTop;
        if (realLeft + cutWidth > bw) {
            //出现x轴方向越界
            cutWidth = bw - realLeft;
        }
        if (realTop + cutHeight > bh) {
            //出现y轴方向越界
            cutHeight = bh - realTop;
        }
        Bitmap head = null;
        // By device angle the crop is turned as follows: Deg0 → 270, Deg180 → 90, Deg270 → 180,
        // anything else not at all. createBitmap applies the turn to the cropped region only, so
        // the source bitmap is left as it was.
        Matrix matrix = new Matrix();     //控制实例化Bitmap的旋转角度
        //面部旋转角度调整
        if (angle == CameraAccelerometer.CLOCKWISE_ANGLE.Deg0.getValue()) {
            matrix.postRotate(270f);
        } else if (angle == CameraAccelerometer.CLOCKWISE_ANGLE.Deg180.getValue()) {
            matrix.postRotate(90f);
        } else if (angle == CameraAccelerometer.CLOCKWISE_ANGLE.Deg270.getValue()) {
            matrix.postRotate(180f);
        }
        // An empty or inverted crop, e.g. from a rect lying fully outside the bitmap, has zero or
        // negative size and returns null without writing.
        if (cutWidth > 0 && cutHeight > 0) {
            try {
                head = Bitmap.createBitmap(bitmap, realLeft, realTop, cutWidth, cutHeight, matrix, false);
                String path = savePath;
                // Without a savePath the file goes to a face-detect avatar path named from the
                // current milliseconds plus "_cut.jpg"; if no path is available, the crop is freed
                // and null returned.
                if (TextUtils.isEmpty(savePath)) {
                    String name = System.currentTimeMillis() + "_cut.jpg";
                    path = RainbowFileUtil.getFaceDetectAvatarPath(RBApplication.getInstance(), name);
                    if (TextUtils.isEmpty(path)) {
                        recycleBitmap(head);
                        return null;
                    }
                }
                File file = new File(path);
                FileOutputStream outputStream = new FileOutputStream(file);
                // Both formats are written at quality 100. Any throwable is printed and gives
                // null. The crop is recycled in the finally, and the input bitmap is left to the
                // caller.
                if (!TextUtils.isEmpty(faceMime) && MIME_PNG.equals(faceMime)) {
                    head.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    head.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
                outputStream.flush();
                outputStream.close();

                if (file.exists()) {
                    //已经处理了旋转图片，因此这里截取图片统一不需要旋转
                    setExifOrientation(file.getAbsolutePath(), 1);
                }
                return file.getAbsolutePath();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                recycleBitmap(head);
            }
        }
        return null;
    }

    /**
     * 根据Bitmap获取旋转角度
     */

    public static int getExifOrientation(Context context, Bitmap bitmap) {
        // Writes the bitmap to a temporary JPEG with saveBitmapToTempFile, reads its Exif
        // orientation through getExifOrientation(String) and deletes the file. The result is
        // therefore 0, 90, 180 or 270, with 0 for a null bitmap or any file failure.
        if (bitmap == null) {
            return 0;
        }
        //本地生成文件
        String path = saveBitmapToTempFile(context, bitmap);
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        int degree = getExifOrientation(path);
        RainbowFileUtil.deleteFileByPath(path);

        return degree;

    }


    /**
     * The front camera maps to cameraId 1, and the frame goes through the seven-argument
     * decodeByteToBitmap (camera turn, device-angle turn, preview scaling). The result is
     * compressed as JPEG at compressInt, recycled and Base64-encoded with NO_WRAP. Null data or a
     * failed decode gives null.
     */
    public static String decodeImageToBase64(byte[] imgData, CameraType cameraType, int mImageWidth, int mImageHeight, int previewWidth, int previewHeight, int degrees, int compressInt) {
        if (imgData == null) {
            return null;
        }
        Bitmap bitmap = null;
        byte[] bts = null;
        bitmap = decodeByteToBitmap(imgData, cameraType == CameraType.FRONT ? 1 : 0, mImageWidth, mImageHeight, previewWidth, previewHeight, degrees);
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressInt, out);
            bts = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (bts == null) {
            return null;
        }
        return Base64.encodeToString(bts, Base64.NO_WRAP);
    }


    /**
     * After the camera turn, the same as cameraMatrix, a second rotation for the device angle is
     * added: Deg0 → 270, Deg180 → 90, Deg270 → 180, others none. The result is then scaled
     * uniformly by the larger of previewWidth/mWidth and previewHeight/mHeight, both taken against
     * the frame's unturned size.
     */
    public static Bitmap decodeByteToBitmap(byte[] data, int cameraId, int mWidth, int mHeight, int previewWidth, int previewHeight, int degrees) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, mWidth, mHeight, null);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 100, stream);
            SoftReference<Bitmap> bitmap = new SoftReference<>(BitmapFactory.decodeByteArray(
                stream.toByteArray(), 0,
                stream.size()));
            stream.close();
            Bitmap bmp = bitmap.get();
            if (bmp == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            if (cameraId == 1) {
                matrix.postRotate(270f);
                matrix.postScale(-1, 1);
            } else {
                matrix.postRotate(90f);
            }
            if (degrees == CameraAccelerometer.CLOCKWISE_ANGLE.Deg0.getValue()) {
                matrix.postRotate(270f);
            } else if (degrees == CameraAccelerometer.CLOCKWISE_ANGLE.Deg180.getValue()) {
                matrix.postRotate(90f);
            } else if (degrees == CameraAccelerometer.CLOCKWISE_ANGLE.Deg270.getValue()) {
                matrix.postRotate(180f);
            }
            //融合旋转和缩放
            float scale = previewWidth * 1f / mWidth;
            // A 1280x720 frame with a 1080x1920 preview gives 0.84375 and 2.6667, so 2.6667 is
            // used. The test is written as !(scale >= scaleHeight), so a NaN width ratio also
            // falls back to the height ratio.
            float scaleHeight = previewHeight * 1f / mHeight;
            if (!(scale >= scaleHeight)) {
                scale = scaleHeight;
            }
            matrix.postScale(scale, scale);
            Bitmap newNp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);
            // The decoded intermediate is recycled once a separate scaled bitmap exists, and the
            // caller owns the returned one.
            if (bmp != null && bmp != newNp) {
                bmp.recycle();
            }
            return newNp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MediaMetadataRetriever.release() declares IOException on newer Android; a failed release is
     * only logged.
     */
    private static void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException e) {
            LogUtils.e(TAG, "release retriever: " + e);
        }
    }
}
