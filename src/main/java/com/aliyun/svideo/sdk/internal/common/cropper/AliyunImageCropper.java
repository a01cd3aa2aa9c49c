/*
 * Produces a bitmap of a requested output size from an image file, either by cutting a rectangle
 * and stretching it to that size or by shrinking the image to fit inside it and padding the rest
 * with a color. Both bitmap methods pass the result to BitmapUtil.rotateBitmap when the angle is
 * non-zero. The file-writing overloads call the matching bitmap method and hand its result to
 * saveBitmapToFile, which writes it in the source's MIME type and then recycles it. Intermediate
 * bitmaps are recycled once drawn or scaled, except when a create call returned the same object.
 */
package com.aliyun.svideo.sdk.internal.common.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.aliyun.common.utils.BitmapUtil;

import java.io.IOException;

/**
 * 切图。保证输出尺寸。
 */
public class AliyunImageCropper {

    private final static String logTag = AliyunImageCropper.class.getName();

    /**
     * 裁剪图片
     *
     * @param imagePath  图片路径
     * @param cropRect   裁剪区域矩形
     * @param outW       输出图片宽度
     * @param outH       输出图片高度
     * @param rotation   输出图片旋转角度
     * @param imageQuant 输出图片质量
     */
    public Bitmap cropImage(String imagePath, Rect cropRect, int outW, int outH, int rotation, Bitmap.Config imageQuant) {

        // Only logs a warning; the crop is still stretched to the output. For example, a 720x1280
        // output (0.5625) from a 400x400 crop (1.0) triggers it.
        if ((1.0f * outW / outH) != (1.0f * cropRect.width() / cropRect.height())) {
            Log.w("AliYunLog", "Cutting area and the output ratio is inconsistent， pictures will be tensile deformation.");
        }

        Bitmap bitmap = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the same
        // options object is reused for the real decode once this flag is reset below.
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = imageQuant;
        BitmapFactory.decodeFile(imagePath, opt);

        final int imageW = opt.outWidth;
        final int imageH = opt.outHeight;

        // An empty or inverted rectangle means "use the whole image", and the caller's Rect is
        // overwritten with those bounds.
        if (cropRect.width() <= 0 || cropRect.height() <= 0) {
            cropRect.left = 0;
            cropRect.right = imageW;
            cropRect.top = 0;
            cropRect.bottom = imageH;
        }

        opt.inJustDecodeBounds = false;

        BitmapRegionDecoder decoder = null;
        try {
            // The region decoder reads only the crop area, so the full image never has to be in
            // memory; an IOException leaves it null and sends control to the full-decode branch.
            decoder = BitmapRegionDecoder.newInstance(imagePath, true);
        } catch (IOException e) {
            Log.e(logTag, "generate crop image file failed", e);
        }

        if (decoder != null) {
            Bitmap source = decoder.decodeRegion(cropRect, opt);
            if (source == null) {
                Log.e(logTag, "invalid input path");
                decoder.recycle();
                return null;
            }

            // Filtering is off, so scaling is nearest-neighbour; createScaledBitmap can return the
            // source itself when sizes already match, hence the identity check before recycling.
            Bitmap output = Bitmap.createScaledBitmap(source, outW, outH, false);
            if (output != source) {
                source.recycle();
            }
            decoder.recycle();

            bitmap = output;
            if (rotation != 0) {
                //根据角度旋转
                bitmap = BitmapUtil.rotateBitmap(bitmap, rotation);
            }
        } else {
            // 区域解码器创建失败时，解码整张图片后再裁剪
            Bitmap inputImage = BitmapUtil.safeDecodeFile(imagePath, opt);
            if (inputImage == null) {
                return null;
            }

            // When the rectangle covers the whole unmodified image this can return inputImage
            // itself; clearing inputImage then stops the later recycle from destroying the result.
            Bitmap source = Bitmap.createBitmap(inputImage, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());

            if (source == inputImage) {
                inputImage = null;
            }

            Bitmap output = null;
            if (source != null) {
                output = Bitmap.createScaledBitmap(source, outW, outH, false);
                if (output != source) {
                    source.recycle();
                }
            }

            if (inputImage != null) {
                inputImage.recycle();
            }
            bitmap = output;
            if (rotation != 0) {
                //根据角度旋转
                bitmap = BitmapUtil.rotateBitmap(bitmap, rotation);
            }
        }
        return bitmap;
    }
    /**
     * 填充图片
     */
    public Bitmap fillImage(String imagePath, int outW, int outH, int shrinkW, int shrinkH, int rotation, int color, Bitmap.Config imageQuant) {
        // shrinkW and shrinkH act as the source dimensions for the fit; the image is scaled
        // uniformly by the smaller of the two output ratios and centred on a canvas filled with
        // color.
        Bitmap bitmap = null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        Canvas canvas = new Canvas();

        float ratio_w = 1.0f * outW / shrinkW;
        float ratio_h = 1.0f * outH / shrinkH;
        int scaledW;
        int scaledH;
        // Example: shrink 1080x1920 into 720x720 gives ratio_w 0.667 and ratio_h 0.375, so both
        // sides use 0.375 and the scaled size is 405x720.
        if (ratio_w > ratio_h) {
            scaledW = (int)(shrinkW * ratio_h);
            scaledH = (int)(shrinkH * ratio_h);
        } else {
            scaledW = (int)(shrinkW * ratio_w);
            scaledH = (int)(shrinkH * ratio_w);
        }
        // Subsampling during decode cuts memory when shrinking: a ratio of 0.375 gives 1/0.375
        // truncated to 2. Ratios of 1 or more give 0 or 1, which decode at full size;
        // createScaledBitmap then reaches the exact size.
        opt.inSampleSize = (int)(1 / Math.min(ratio_w, ratio_h));
        Bitmap source = BitmapFactory.decodeFile(imagePath, opt);
        if (source == null) {
            Log.e(logTag, "invalid input path");
            return null;
        }

        // Very small ratios can truncate a side to zero, in which case no bitmap is produced.
        if (scaledW > 0 && scaledH > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(source, scaledW, scaledH, false);

            if (scaled == source) {
                source = null;
            }

            Bitmap output = Bitmap.createBitmap(outW, outH, imageQuant);
            output.eraseColor(color);

            canvas.setBitmap(output);
            // Integer division centres the image; with 720-405=315 the left offset is 157, leaving
            // the odd pixel on the right.
            canvas.drawBitmap(scaled, (outW - scaledW) / 2, (outH - scaledH) / 2, null);
            if (source != null) {
                source.recycle();
            }
            scaled.recycle();

            bitmap = output;
            if (rotation != 0) {
                //根据角度旋转
                bitmap = BitmapUtil.rotateBitmap(bitmap, rotation);
            }
        } else {
            return null;
        }
        return bitmap;
    }

    /**
     * 裁剪并生成新的图片文件
     *
     * @param imagePath  图顶路经
     * @param outputPath 输出文件路经
     * @param cropRect   裁剪位置
     * @param outW       输出图片宽度
     * @param outH       输出图片高度
     * @param angle      输出图片旋转角度
     * @param imageQuant 输入图片质量
     */
    public boolean cropImage(String imagePath, String outputPath,
                             Rect cropRect, int outW, int outH, int angle, Bitmap.Config imageQuant) {
        return saveBitmapToFile(imagePath, outputPath, cropImage(imagePath, cropRect, outW, outH, angle, imageQuant));
    }

    /**
     * 缩放并生成新的图片文件
     *
     * @param imagePath  图片路径
     * @param outputPath 输出新图片的文件路径
     * @param outW       图片宽度
     * @param outH       图片高度
     * @param shrinkW    压缩宽度值
     * @param shrinkH    压缩高度值
     * @param color      压缩时，不足部分填充颜色。
     */
    public boolean fillImage(String imagePath, String outputPath,
                             int outW, int outH, int shrinkW, int shrinkH, int color, int angle, Bitmap.Config imageQuant) {
        // This overload takes color before angle; the call passes them in the inner method's
        // order.
        return saveBitmapToFile(imagePath, outputPath, fillImage(imagePath, outW, outH, shrinkW, shrinkH, angle, color, imageQuant));
    }

    /**
     * 保存Bitmap为文件
     */
    private boolean saveBitmapToFile(String imagePath, String outputPath, Bitmap bitmap){
        // Only the header is read, to learn the source's outMimeType so the output file keeps the
        // same format.
        BitmapFactory.Options dopt = new BitmapFactory.Options();
        dopt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, dopt);
        String mimeType = dopt.outMimeType;
        try {
            return BitmapUtil.generateFileFromBitmap(bitmap, outputPath, mimeType);
        } catch (IOException e) {
            Log.e(logTag, "generate image file failed", e);
            return false;
        } finally {
            // Recycling in finally releases the bitmap on success and on failure, since callers of
            // the file overloads receive only a boolean.
            if(bitmap != null){
                bitmap.recycle();
            }
        }
    }
}
