/*
 * Recolours each pixel of the input texture by looking it up in a second, lookup-table texture,
 * then blends the result with the original by the intensity uniform. On initialisation, the asset
 * path a subclass supplies, if any, is decoded and uploaded through setBitmap; otherwise a caller
 * supplies the table with setBitmap. Before each draw the table is bound to texture unit 3 and the
 * sampler is pointed at it, and destroy deletes it. Subclasses choose their table by overriding
 * getLookUpBitmapPath.
 */
package com.alibaba.android.luffy.biz.effectcamera.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.glutils.GPUImageFilter;

import java.io.InputStream;

/**
 * Colour filter by lookup table: the second texture is a 512x512 LUT (8x8 tiles of 64x64), read in
 * from assets at getLookUpBitmapPath() or given by setBitmap, and mixed with the input by intensity.
 */
public class GPUImageLookUpFilter extends GPUImageFilter {
    private static final String TAG = "GPUImageLookUpFilter";

    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Blue, scaled to 0..63, picks two neighbouring tiles out of 64 laid out eight per row, and
     * red and green pick the texel inside each tile. Example: blue 0.5 gives 31.5, so tile 31 (row
     * 3, column 7) and tile 32 (row 4, column 0) are sampled and mixed half and half. The
     * half-texel offset and the 0.125 - 1/512 scale keep each sample on texel centres within its
     * tile, so linear filtering does not pull in colour from a neighbouring tile.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blueColor = textureColor.b * 63.0;\n" +
            "    highp vec2 quad1;\n" +
            "    quad1.y = floor(floor(blueColor) / 8.0);\n" +
            "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "    highp vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "    highp vec2 texPos1;\n" +
            "    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "    highp vec2 texPos2;\n" +
            "    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "    lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n" +
            "}";

    /**
     * Location of the table's sampler, read once in onInitialized.
     */
    private int uniformTexture2;
    /**
     * -1 means there is no table texture yet. The first setBitmap sets it and destroy resets it.
     */
    private int texture2 = -1;

    public GPUImageLookUpFilter() {
        this(VERTEX_SHADER, LOOKUP_FRAGMENT_SHADER);
    }

    public GPUImageLookUpFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** Asset path of the lookup image; null when the second texture comes from setBitmap. */
    public String getLookUpBitmapPath() {
        // The base filter returns null, so nothing is loaded at initialisation.
        return null;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Read before any table is loaded so onDrawArraysPre can point the sampler at unit 3.
        uniformTexture2 = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        String path = getLookUpBitmapPath();
        if (path != null) {
            // The stream is closed by try-with-resources, and the decoded bitmap is recycled after
            // upload. A bitmap that fails to decode is null and setBitmap ignores it. A missing
            // asset is only logged, leaving the filter without a table.
            try (InputStream in = RBApplication.getInstance().getAssets().open(path)) {
                setBitmap(BitmapFactory.decodeStream(in), true);
            } catch (Exception e) {
                Log.e(TAG, "lookup image " + path + ": " + e);
            }
        }
    }

    /** Loads bitmap into the second texture (on the GL thread), recycling it afterwards when asked. */
    public void setBitmap(Bitmap bitmap, boolean recycle) {
        // Null or recycled bitmaps are ignored, and any earlier table stays in place.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The texture name is generated once and reused, so a later setBitmap replaces the table's
        // contents in the same texture.
        if (texture2 == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture2 = textures[0];
        }
        // Unit 3 is the unit onDrawArraysPre binds the table to. Switching back to unit 0
        // afterwards leaves the default unit active for other binds.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Recycling happens after texImage2D has copied the pixels into the texture, so the bitmap
        // is no longer needed.
        if (recycle) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDrawArraysPre() {
        // Runs before each draw: binds the table to unit 3 and points inputImageTexture2 at that
        // unit. Skipped while no table has been loaded.
        if (texture2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
            GLES20.glUniform1i(uniformTexture2, 3);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Deletes the table texture and resets the name, so a later setBitmap would generate a
        // fresh one.
        if (texture2 != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
            texture2 = -1;
        }
    }
}
