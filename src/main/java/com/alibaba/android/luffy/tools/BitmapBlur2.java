/*
 * Blurs a Bitmap into a new Bitmap and leaves the source alone. fastBlur takes the RenderScript
 * intrinsic blur on API 17 and up and a CPU box blur below it, and the shorter overloads fill in
 * the default passes and radius. The CPU path copies the pixels into an int array and runs
 * boxBlurPass twice per pass. Each call writes its output transposed, so the second call blurs the
 * original columns and restores the layout. The RenderScript path swaps between two allocations
 * and copies the last one into a mutable copy of the source.
 */
package com.alibaba.android.luffy.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a Bitmap image, with RenderScript on API 17 and above and on the CPU otherwise.
 */
public class BitmapBlur2 {

    /**
     * One pass is a horizontal plus a vertical box blur on the CPU, or two runs of the intrinsic
     * blur in RenderScript, so raising this roughly doubles the work per step.
     */
    private static final int DEFAULT_PASSES = 1;
    /**
     * Radius in pixels. ScriptIntrinsicBlur accepts only values above 0 and up to 25, and a value
     * outside that range makes blurRenderScript return null.
     */
    private static final float DEFAULT_RADIUS = 20.0f;

    /**
     * Blurs the Bitmap with the default number of passes.
     * <p>
     * The source Bitmap is left unchanged and a new blurred Bitmap is returned.
     *
     * @param context         needed to access RenderScript
     * @param bitmapOriginal  A Bitmap object representing the original image
     * @param radius          The radius of the blur to perform
     * @return null if input is null or blur failed, else blurred bitmap
     */
    public static Bitmap fastBlur(Context context, Bitmap bitmapOriginal, float radius) {
        return fastBlur(context, bitmapOriginal, DEFAULT_PASSES, radius);
    }

    /**
     * Same as the full overload with DEFAULT_RADIUS.
     */
    public static Bitmap fastBlur(Context context, Bitmap bitmapOriginal, int passes) {
        return fastBlur(context, bitmapOriginal, passes, DEFAULT_RADIUS);
    }

    public static Bitmap fastBlur(Context context, Bitmap bitmapOriginal) {
        return fastBlur(context, bitmapOriginal, DEFAULT_PASSES, DEFAULT_RADIUS);
    }

    /**
     * A null source returns null before any platform check.
     */
    public static Bitmap fastBlur(Context context, Bitmap sourceBitmap, int passes, float radius) {
        if(sourceBitmap == null)
            return null;

        System.currentTimeMillis();

        try {
            // JELLY_BEAN_MR1 is API 17, the first level where ScriptIntrinsicBlur exists.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return blurRenderScript(context, sourceBitmap, passes, radius);
            }
            else {
                return blurCpu(context, sourceBitmap, passes, radius);
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    // writes the result transposed, so the next call blurs along the other axis
    private static void boxBlurPass(int pixels[], int output[], int width, int height, float r){
        int widthMinus1 = width - 1;
        // The fractional part of the radius is dropped, so 2.7 blurs like 2.
        int rm = (int)r;
        int div = rm + rm + 1;
        // Example: r = 20 gives div = 41 and divSum = 10496. The largest channel sum, 41 * 255 =
        // 10455, still fits, so divTable turns any window sum into its average with no per-pixel
        // division.
        int divSum = div * 256;
        int[] divTable = new int[divSum];
        for(int i=0; i<divSum; i++){
            divTable[i] = i / div;
        }
        int h = 0;

        for (int y=0; y<height; y++) {
            // create sum table at the beginning
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            // The first window is centred on x = 0. Indexes left of the row clamp to its first
            // pixel, so the edge pixel is counted rm + 1 times.
            for (int x=-rm; x<=rm; x++){
                int in = pixels[clamp(x,0,widthMinus1)+h];
                sumA += (in >>24 & 0xff);
                sumR += ((in >>16) & 0xff);
                sumG += ((in >>8) & 0xff);
                sumB += (in & 0xff);
            }

            // The output index starts at column y and moves by height for each x, so pixel (x, y)
            // lands at x * height + y, which is a transposed image with height columns.
            int out = y;
            for (int x=0; x<width; x++){
                output[out]=(divTable[sumA] << 24) | (divTable[sumR] << 16) | (divTable[sumG] << 8) | divTable[sumB];

                // Slides the window one pixel right: the pixel entering at x + rm + 1 is added and
                // the one leaving at x - rm is removed. Both indexes are clamped to the row.
                int nextX = x + rm + 1;
                if (nextX > widthMinus1) {
                    nextX = widthMinus1;
                }
                int prevX = x - rm;
                if (prevX < 0) {
                    prevX = 0;
                }
                int in2 = pixels[nextX + h];
                int in1 = pixels[prevX + h];
                sumA += (in2 >>24 & 0xff) - (in1 >>24 & 0xff);
                // Masking before subtracting keeps each channel difference signed, and the
                // arithmetic shift then brings it down to channel scale.
                sumR += ((in2 & 0xff0000) - (in1 & 0xff0000)) >> 16;
                sumG += ((in2 & 0xff00) - (in1 & 0xff00)) >> 8;
                sumB += (in2 & 0xff) - (in1 & 0xff);
                out = out + height;
            }
            // h is the start offset of the next input row.
            h+=width;
        }
    }

    /**
     * A three-tap blur along each row: each neighbour is weighted by the fractional part of r, the
     * centre by 1, and scale normalises the total. Example: r = 2.5 gives weight 0.5 and scale
     * 0.5, so centre 100 with neighbours 200 and 0 becomes (100 + 100) * 0.5 = 100. A whole-number
     * r gives weight 0 and copies pixels unchanged. Output is transposed like boxBlurPass.
     */
    private static void gaussianBlurPass(int pixels[], int output[], int width, int height, float r){
        int out, xi;
        float scale;

        float lastCoeff = r-(int)r;
        scale = 1f/((2*lastCoeff)+1f); //lastCoeff is counted twice (once in each side)

        int h = 0;

        for (int i=0; i<height; i++) {
            output[i] = pixels[0];
            out = i + height;
            // Only columns 1 to width - 2 have both neighbours, and each result goes to the
            // transposed slot j * height + i.
            for (int j=1; j<width-1; j++) {
                xi = h+j;
                int prev = pixels[xi-1];
                int cur = pixels[xi];
                int next = pixels[xi+1];
                output[out] = ((int)(((cur>>16 & 0xff) + (int)(((prev>>16 & 0xff) + (next>>16 & 0xff))*lastCoeff)) * scale) << 16) |
                        ((int)(((cur>>24 & 0xff) + (int)(((prev>>24 & 0xff) + (next>>24 & 0xff))*lastCoeff)) * scale) << 24) |
                        ((int)(((cur>>8 & 0xff) + (int)(((prev>>8 & 0xff) + (next>>8 & 0xff))*lastCoeff)) * scale) << 8) |
                        (int)(((cur & 0xff) + (int)(((prev & 0xff) + (next & 0xff))*lastCoeff)) * scale);
                out = out + height;
            }

            output[out] = pixels[width-1];
            h += width;
        }
    }

    // 未使用renderscript
    @SuppressLint("NewApi")
    private static Bitmap blurCpu(Context context, Bitmap sourceBitmap, int passes, float radius) {
        // Returns null when either the context or the bitmap is missing.
        if(null == context || sourceBitmap == null) {
            return null;
        }

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int[] argbArrHorizontal = new int[width*height];
        int[] argbArr = new int[width*height];
        // The result is always ARGB_8888, whatever config the source uses.
        Bitmap resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        sourceBitmap.getPixels(argbArr, 0, width, 0, 0, width, height);
        for (int i = 0; i < passes; ++i) {
            // The first call blurs rows into argbArrHorizontal transposed. The second swaps width
            // and height, so it blurs the original columns and transposes back into argbArr, ready
            // for the next pass or for setPixels.
            boxBlurPass(argbArr, argbArrHorizontal, width,  height, radius);
            boxBlurPass(argbArrHorizontal, argbArr, height, width, radius);
        }
        resultBmp.setPixels(argbArr, 0, width, 0, 0, width, height);
        return resultBmp;
    }

    /**
     * Bounds v to [min, max], for example clamp(-3, 0, 99) = 0.
     */
    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * One pass at DEFAULT_RADIUS through RenderScript.
     */
    private static Bitmap blurDefaultRenderScript(final  Context context, final Bitmap sourceBitmap) {
        return blurRenderScript(context, sourceBitmap, DEFAULT_PASSES, DEFAULT_RADIUS);
    }

    /**
     * The copy is mutable so copyTo can write into it. Any Throwable, including an out-of-range
     * radius, is printed and turned into null.
     */
    @TargetApi(17)
    private static Bitmap blurRenderScript(Context context, Bitmap sourceBitmap, int passes, float radius) {
        try {
            // Requires android API 17
            Bitmap bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

            final RenderScript rs = RenderScript.create(context);
            final Allocation input = Allocation.createFromBitmap(rs, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output allocation has the same size and element type as the input, so the two
            // can swap roles.
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            // Each pass blurs input into output and then output back into input, so the result
            // always ends in input. With zero passes the caller gets an unblurred copy.
            for (int i = 0; i < passes; ++i) {
                script.setInput(input);
                script.forEach(output);

                script.setInput(output);
                script.forEach(input);
            }

            // Reads from input, not output, because the second half of each pass writes there.
            input.copyTo(bitmap);
            rs.destroy();
            return bitmap;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * One pass at DEFAULT_RADIUS on the CPU.
     */
    private static Bitmap blurDefaultCpu(final  Context context, final Bitmap sourceBitmap) {
        return blurCpu(context, sourceBitmap, DEFAULT_PASSES, DEFAULT_RADIUS);
    }
}
