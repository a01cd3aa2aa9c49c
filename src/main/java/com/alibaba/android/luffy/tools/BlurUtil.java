/*
 * Blurs a Bitmap, using RenderScript's intrinsic blur on API 17 and above and a plain-Java box
 * blur on older devices. The shorter fastBlur overloads fill in a radius of 20 and one iteration
 * and pass everything to the four-argument version, which returns null for a null bitmap. The Java
 * path repeats a horizontal and then a vertical pass over packed ARGB int arrays, each pass
 * writing its output transposed. The RenderScript path ping-pongs between two Allocations and
 * returns null if anything throws.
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

public class BlurUtil {

	private static final float RADIUS = 20.0f; //'radius' to blur image
	private static final int ITERATIONS = 1; //number of iterations of the algorithm
	public static Bitmap fastBlur(Context context, Bitmap sentBitmap, float radius) {
		return fastBlur(context, sentBitmap, ITERATIONS, radius);
	}
	public static Bitmap fastBlur(Context context, Bitmap orginalBitmap, int iterations){
		return fastBlur(context,orginalBitmap,iterations,RADIUS);
	}
	public static Bitmap fastBlur(Context context, Bitmap orginalBitmap){
		return fastBlur(context,orginalBitmap,ITERATIONS,RADIUS);
	}

	public static Bitmap fastBlur(Context context, Bitmap orginalBitmap,int iterations, float radius){
		Bitmap originalBitmap=orginalBitmap;
		if(originalBitmap==null){
			return null;
		}
		Bitmap blurredBitmap=null;
		// Below API 17 the Java path runs; it also returns null when context is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			blurredBitmap=rsBlur(context,originalBitmap,iterations,radius);
		} else {
			blurredBitmap=javaBlur(context,originalBitmap,iterations,radius);
		}
		return blurredBitmap;
	}

	private static Bitmap javaBlur(Context context, Bitmap _jBitmap){
		return javaBlur(context, _jBitmap, ITERATIONS, RADIUS);
	}

	@SuppressLint("NewApi")
	private static Bitmap javaBlur(Context context, Bitmap _jBitmap, int iterations, float radius){
		Bitmap jBitmap = _jBitmap;
		if (null == context || null == jBitmap) {
			return null;
		}
		int w = jBitmap.getWidth();
		int h = jBitmap.getHeight();
		// Two full-size int buffers plus a new bitmap are allocated, so memory grows with w * h.
		int[] pix = new int[w * h];
		int[] pix2 = new int[w * h];
		Bitmap outBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		jBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < iterations; i++) {
			// The first pass reads rows of width w from pix and writes them transposed into pix2;
			// the second reads pix2 as rows of width h and transposes back into pix, so pix ends
			// in the original layout, blurred along both axes.
			blur(pix, pix2, w, h, radius);
			blur(pix2, pix, h, w, radius);
		}
		// The result is always ARGB_8888, whatever the input's config.
		outBitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return outBitmap;
	}

	private static void blur(int[] in, int[] out, int w, int h, float radius) {
		int widthMinus1 = w - 1;
		// The radius is truncated here, so 20.7 blurs like 20.
		int r = (int) radius;
		int tableSize = 2 * r + 1;
		// Lookup table that replaces dividing a channel sum by the window size; sums reach at most
		// 255 * tableSize, which stays inside 256 * tableSize entries. With r = 20, tableSize is
		// 41 and divide[5248] is 128.
		int divide[] = new int[256 * tableSize];

		for (int i = 0; i < 256 * tableSize; i++) {
			divide[i] = i / tableSize;
		}

		int inIndex = 0;

		for (int y = 0; y < h; y++) {
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;

			// Primes the window for x = 0 by repeating edge pixels; with r = 2 the indices -2..2
			// clamp to 0, 0, 0, 1, 2.
			for (int i = -r; i <= r; i++) {
				int rgb = in[inIndex + clamp(i, 0, w - 1)];
				ta += (rgb >> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}

			for (int x = 0; x < w; x++) {
				// outIndex starts at y and steps by h, so pixel (x, y) lands at x * h + y, the
				// transposed position.
				out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

				// Slides the window one step by adding the pixel entering at x + r + 1 and
				// removing the one leaving at x - r, both clamped to the row ends, so the sum
				// always covers 2r + 1 samples.
				int i1 = x + r + 1;
				if (i1 > widthMinus1) {
					i1 = widthMinus1;
				}
				int i2 = x - r;
				if (i2 < 0) {
					i2 = 0;
				}
				int rgb1 = in[inIndex + i1];
				int rgb2 = in[inIndex + i2];

				// Alpha is shifted before masking because masking 0xff000000 would put it in the
				// sign bit; the other channels subtract masked values first, which is exact since
				// the difference is a multiple of 2^16 or 2^8.
				ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
				tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
				tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				outIndex += h;
			}
			inIndex += w;
		}
	}

	private static void blurFractional(int[] in, int[] out, int w, int h, float radius){
		float fraction = radius - (int) radius;
		float sum = 1.0f / (1.0f + 2.0f * fraction);

		int index = 0;
		for(int y = 0; y < h; y++) {
			out[y] = in[0];
			int outIndex = y + h;
			for(int x = 1; x < w - 1; x++) {
				int i = index + x;
				int rgb1 = in[i-1];
				int rgb2 = in[i];
				int rgb3 = in[i + 1];

				int a = ((rgb1 >> 24) & 0xff) + ((rgb3 >> 24) & 0xff);
				int r = ((rgb1 >> 16) & 0xff) + ((rgb3 >> 16) & 0xff);
				int g = ((rgb1 >> 8) & 0xff) + ((rgb3 >> 8) & 0xff);
				int b = (rgb1 & 0xff) + (rgb3 & 0xff);

				a = (int)((((int)(a * fraction)) + ((rgb2 >> 24) & 0xff)) * sum);
				r = (int)((((int)(r * fraction)) + ((rgb2 >> 16) & 0xff)) * sum);
				g = (int)((((int)(g * fraction)) + ((rgb2 >> 8) & 0xff)) * sum);
				b = (int)((((int)(b * fraction)) + (rgb2 & 0xff)) * sum);
				out[outIndex] = (a << 24) | (r << 16) | (g << 8) | b;
				outIndex += h;
			}
			out[outIndex] = in[w - 1];
			index += w;
		}

	}

	/**
	 * Limits x to the range [a, b].
	 */
	private static int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}

	private static Bitmap rsBlur(Context context, Bitmap _jBitmap){
		return rsBlur(context, _jBitmap, ITERATIONS, RADIUS);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static Bitmap rsBlur(Context context, Bitmap _jBitmap, int iterations, float radius){
		Bitmap jBitmap = _jBitmap;
		Bitmap outBitmap = null;
		try {
			// A mutable copy, because the final copyTo needs a writable target of the same size
			// and config.
			outBitmap = jBitmap.copy(jBitmap.getConfig(), true);
			RenderScript rs = RenderScript.create(context);
			Allocation input = Allocation.createFromBitmap(rs, jBitmap, Allocation.MipmapControl.MIPMAP_NONE,Allocation.USAGE_SCRIPT);
			Allocation output = Allocation.createTyped(rs, input.getType());
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			// ScriptIntrinsicBlur accepts radii above 0 and up to 25; anything outside that throws
			// and ends in the catch below.
			script.setRadius(radius);
			// Each iteration blurs input into output and then output back into input, so the final
			// image always sits in input.
			for(int i=0; i <iterations; i++){
				script.setInput(input);
				script.forEach(output);
				script.setInput(output);
				script.forEach(input);
			}
			input.copyTo(outBitmap);
			rs.destroy();
		} catch (Throwable e) {
			// Any Throwable turns into a null result instead of a crash.
			outBitmap =null;
			e.printStackTrace();
		}
		return outBitmap;
	}
}
