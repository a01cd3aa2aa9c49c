/*
 * Loads, caches and shows images through the Fresco pipeline. It also finds and copies files in
 * Fresco's main disk cache, and blurs bitmaps in place. The cache-lookup methods each build a
 * request from the URL and derive the encoded cache key the same way, so a file prefetched to disk
 * can be found again by URL alone. Display helpers attach a new controller to a Drawee view.
 * Blurred display goes through the nested postprocessor, which runs a two-pass stack blur over the
 * decoded bitmap before it is shown.
 */
package com.alibaba.android.luffy.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FrescoUtils {

    public static final String TAG = "FrescoUtils";

    private static ImageRequest buildRequest(String uri) {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
    }

    private static ImageRequest buildResizedRequest(String uri, int width, int height) {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
    }

    /**
     * Returns the disk-cache file backing this URL, or null when the key is absent or no resource
     * comes back; it does not start a download.
     */
    public static File getImageFileCache(String url) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        // The key is taken from the request's source, so it has to be built exactly as in
        // hasFileCache and saveImageFromMainFileCache for all three to agree on the same entry.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, RBApplication.getInstance());
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (resource == null) {
                return null;
            }
            // The cast assumes the main file cache hands back file-backed resources.
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    /**
     * Checks only for presence in the main disk cache; an image held only in the memory cache
     * yields false here.
     */
    public static boolean hasFileCache(String url) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, RBApplication.getInstance());
        return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
    }

    /**
     * An empty URI returns at once and the subscriber is never called back. CallerThreadExecutor
     * means the callbacks run on whatever thread the pipeline delivers the result on.
     */
    public static void loadToBitmap(String uri, BaseBitmapDataSubscriber subscriber) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setProgressiveRenderingEnabled(true)
                .build();
        // The null caller context leaves no caller to attribute the request to.
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null)
                .subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    public static void prefetchToBitmapCache(String uri) {
        Fresco.getImagePipeline().prefetchToBitmapCache(buildRequest(uri), null);
    }

    public static void prefetchToDiskCache(String uri) {
        Fresco.getImagePipeline().prefetchToDiskCache(buildRequest(uri), null);
    }

    /**
     * Saves without GIF conversion; see the three-argument overload.
     */
    public static String saveImageFromMainFileCache(String url, String destPath) {
        return saveImageFromMainFileCache(url, destPath, false);
    }

    /**
     * The controller is built on the shared single-thread pool, and the view is updated only
     * through RBApplication.post, not on the pool thread. Passing the old controller lets the
     * builder reuse it.
     */
    public static void setUrlToDraweeAsync(final SimpleDraweeView draweeView, final String url) {
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            Uri uri = Uri.parse(url);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setUri(uri)
                    .setOldController(draweeView.getController());
            // The builder is captured and built inside the posted task, so build() runs where
            // setController runs.
            RBApplication.getInstance().post(() -> draweeView.setController(builder.build()));
        });
    }

    /**
     * True only when there is media, its full image is not yet in the disk cache, and a preview
     * URL exists to show while it loads.
     */
    public static boolean shouldShowPreview(MediaData mediaData) {
        return mediaData != null && !FrescoUtils.hasFileCache(mediaData.getMediaUrl()) && !TextUtils.isEmpty(mediaData.getPreviewUrl());
    }

    /**
     * The resize options bound the decoded size to maxWidth by maxHeight, which cuts memory for
     * large sources.
     */
    public static void showImage(String uri, DraweeView draweeView, int maxWidth, int maxHeight) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(buildResizedRequest(uri, maxWidth, maxHeight));
        draweeView.setController(builder.build());
    }

    /**
     * An empty URI leaves the view's current controller untouched. The blur radius is fixed at
     * 100.
     */
    public static void showImageUrlWithBlur(String uri, DraweeView draweeView) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setPostprocessor(new BlurPostprocessor(100))
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request);
        draweeView.setController(builder.build());
    }

    /**
     * Starts or stops an animated image such as a GIF. It does nothing when the view has no
     * controller or the loaded image is not animatable.
     */
    public static void updateAnimation(SimpleDraweeView draweeView, boolean start) {
        DraweeController controller = draweeView.getController();
        Animatable animatable = controller == null ? null : controller.getAnimatable();
        if (animatable != null) {
            if (start) {
                animatable.start();
            } else {
                animatable.stop();
            }
        }
    }

    /**
     * Copies the cached file to destPath plus an extension detected from the file's header bytes,
     * e.g. "/sdcard/a" becomes "/sdcard/a.png" for PNG data. When animatable is set, it returns
     * whatever FileUtils.covertImageToGif gives for that copy. It returns null when the URL is not
     * cached, the copy fails or an IOException occurs.
     */
    public static String saveImageFromMainFileCache(String url, String destPath, boolean animatable) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, RBApplication.getInstance());
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            File gifFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            try {
                // The extension comes from the content, not the URL, so a URL ending in .jpg that
                // holds GIF bytes is saved as .gif.
                String destFile = destPath + "." + ImageFormatChecker.getImageFormat(new FileInputStream(gifFile)).getFileExtension();
                if (FileUtils.copyfile(gifFile, destFile)) {
                    if (animatable) {
                        return FileUtils.covertImageToGif(destFile, destPath);
                    } else {
                        return destFile;
                    }
                }
            } catch (IOException e) {
                LogUtils.e("FrescoUtils", "saveGifFromMainFileCache failed: " + e);
            }
        }
        return null;
    }

    /**
     * Blurs the bitmap in place with a stack blur: a horizontal pass writes per-channel values
     * into r, g and b, then a vertical pass over those arrays writes the final pixels. Each output
     * pixel is a weighted average over radius pixels on each side, weighted 1, 2, ..., radius+1,
     * ..., 2, 1. Edges are clamped to the border pixel.
     */
    public static class BlurPostprocessor extends BasePostprocessor {
        private int radius;

        public BlurPostprocessor(int radius) {
            this.radius = radius;
        }

        @Override
        public void process(Bitmap src) {
            int ww = src.getWidth();
            int wh = src.getHeight();
            // 当前行
            int currRow = 0;
            int currCol;
            int i;
            int yp;
            int yi;
            int p;
            int wm = ww - 1;
            int wh1 = wh - 1;

            // div is the window length. For radius 100 it is 201 pixels, and the stack below holds
            // one RGB triple per window slot.
            int div = radius + radius + 1;

            int w3 = ww * wh;
            int rsum;
            int gsum;
            int bsum;

            int[] r = new int[w3]; //red
            int[] g = new int[w3]; //green
            int[] b = new int[w3]; //blue

            int[] vmin = new int[Math.max(ww, wh)];

            // divsum becomes (radius+1)^2, the total of all window weights. For radius 1: (3+1)>>1
            // = 2, squared gives 4, which matches weights 1+2+1.
            int divsum = (div + 1) >> 1;
            divsum *= divsum;
            // dv is a lookup table that replaces a division with an array read: dv[sum] = sum /
            // divsum. The largest weighted sum is 255*divsum, which stays below the table size
            // 256*divsum, so every index is in range.
            int[] dv = new int[256 * divsum];
            for (i = 0; i < 256 * divsum; i++) {
                dv[i] = (i / divsum);
            }

            int[] pix = new int[ww * wh]; //原始图像
            //得到原图像每个像素的RGB值
            src.getPixels(pix, 0, ww, 0, 0, ww, wh);

            //矩阵 div 行 3列
            int[][] stack = new int[div][3];

            int stackPointer;
            int stackStart;
            int[] sir;
            int rbs1;
            // r1 is the weight of the centre pixel; a pixel at offset i gets r1 - |i|.
            int r1 = radius + 1;
            int routSum, goutSum, boutSum;
            int rinSum, ginSum, binSum;

            //循环x方向
            yi = 0;
            // Horizontal pass, one row at a time. yi walks every pixel in row-major order, and
            // currRow holds the offset of the current row's first pixel.
            for (int y = 0; y < wh; y++) {
                rsum = gsum = bsum = 0;
                routSum = goutSum = boutSum = 0;
                rinSum = ginSum = binSum = 0;

                // Seeds the window for x = 0. Offsets left of 0 repeat pixel 0, and offsets past
                // the right edge repeat pixel wm.
                for (i = -radius; i <= radius; i++) {

                    //取当前行 x=i 处的像素, 超出边界时取边缘像素
                    p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);
                    //rbs1 代表权重值
                    rbs1 = r1 - Math.abs(i);
                    rsum += sir[0] * rbs1;
                    gsum += sir[1] * rbs1;
                    bsum += sir[2] * rbs1;

                    // outSum collects the left half including the centre (i <= 0), the part whose
                    // weights fall on the next step. inSum collects the right half, whose weights
                    // rise.
                    if (i > 0) {
                        rinSum += sir[0];
                        ginSum += sir[1];
                        binSum += sir[2];

                    } else {
                        routSum += sir[0];
                        goutSum += sir[1];
                        boutSum += sir[2];
                    }
                }

                // stackPointer marks the slot of the current centre pixel.
                stackPointer = radius;
                for (currCol = 0; currCol < ww; currCol++) {

                    // Store the normalised average for this pixel before sliding the window one
                    // step right.
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];

                    // Subtracting outSum drops every left-side weight by one, which is how the
                    // weights slide without re-summing the whole window.
                    rsum -= routSum;
                    gsum -= goutSum;
                    bsum -= boutSum;

                    // Adding div before the modulo keeps the index non-negative. This slot holds
                    // the leftmost pixel, which leaves the window now and is reused for the
                    // incoming one.
                    stackStart = stackPointer - radius + div;
                    sir = stack[stackStart % div];

                    routSum -= sir[0];
                    goutSum -= sir[1];
                    boutSum -= sir[2];

                    // The clamped index of the pixel entering on the right depends only on the
                    // column, so it is computed on the first row and reused for the rest.
                    if (y == 0) {
                        vmin[currCol] = Math.min(currCol + radius + 1, wm);
                    }
                    // vmin holds x offsets here. The vertical pass later overwrites it with row
                    // offsets.
                    p = pix[currRow + vmin[currCol]];

                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);

                    rinSum += sir[0];
                    ginSum += sir[1];
                    binSum += sir[2];

                    // The new pixel enters with weight 1. Adding the updated inSum raises each
                    // right-side pixel's weight by one.
                    rsum += rinSum;
                    gsum += ginSum;
                    bsum += binSum;

                    // The pixel just right of the old centre becomes the new centre, so its values
                    // move from the rising sum to the falling sum.
                    stackPointer = (stackPointer + 1) % div;
                    sir = stack[(stackPointer) % div];

                    routSum += sir[0];
                    goutSum += sir[1];
                    boutSum += sir[2];

                    rinSum -= sir[0];
                    ginSum -= sir[1];
                    binSum -= sir[2];

                    yi++;
                }
                currRow += ww;
            }

            //循环y方向
            for (currCol = 0; currCol < ww; currCol++) {
                rsum = gsum = bsum = 0;
                routSum = goutSum = boutSum = 0;
                rinSum = ginSum = binSum = 0;

                // Vertical pass over each column of the horizontal result. yp is a row offset in
                // pixels and starts radius rows above the top.
                yp = -radius * ww;
                for (i = -radius; i <= radius; i++) {
                    // A negative yp clamps to row 0, so offsets above the image repeat the top
                    // pixel.
                    yi = Math.max(0, yp) + currCol;

                    sir = stack[i + radius];

                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];

                    rbs1 = r1 - Math.abs(i);

                    rsum += r[yi] * rbs1;
                    gsum += g[yi] * rbs1;
                    bsum += b[yi] * rbs1;

                    if (i > 0) {
                        rinSum += sir[0];
                        ginSum += sir[1];
                        binSum += sir[2];
                    } else {
                        routSum += sir[0];
                        goutSum += sir[1];
                        boutSum += sir[2];
                    }

                    // yp stops advancing at the last row, so for a column shorter than the window,
                    // offsets below the image repeat the bottom pixel.
                    if (i < wh1) {
                        yp += ww;
                    }
                }

                yi = currCol;
                stackPointer = radius;
                for (int y = 0; y < wh; y++) {
                    // Keeps the source pixel's alpha byte and replaces only RGB with the blurred
                    // values.
                    pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                    rsum -= routSum;
                    gsum -= goutSum;
                    bsum -= boutSum;

                    stackStart = stackPointer - radius + div;
                    sir = stack[stackStart % div];

                    routSum -= sir[0];
                    goutSum -= sir[1];
                    boutSum -= sir[2];

                    if (currCol == 0) {
                        // vmin now stores the row offset, already multiplied by ww, of the row
                        // entering below; it is clamped to the last row and filled while
                        // processing column 0.
                        vmin[y] = Math.min(y + r1, wh1) * ww;
                    }
                    p = currCol + vmin[y];

                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];

                    rinSum += sir[0];
                    ginSum += sir[1];
                    binSum += sir[2];

                    rsum += rinSum;
                    gsum += ginSum;
                    bsum += binSum;

                    stackPointer = (stackPointer + 1);
                    stackPointer = stackPointer % div;
                    sir = stack[stackPointer];

                    routSum += sir[0];
                    goutSum += sir[1];
                    boutSum += sir[2];

                    rinSum -= sir[0];
                    ginSum -= sir[1];
                    binSum -= sir[2];

                    yi += ww;
                }
            }

            // Writes the blurred pixels back into the same bitmap Fresco passed in, which is the
            // in-place contract of this process overload.
            src.setPixels(pix, 0, ww, 0, 0, ww, wh);
        }

        /**
         * Fresco uses this name to identify the postprocessor.
         */
        @Override
        public String getName() {
            return "blurPostprocessor";
        }
    }

}
