/*
 * Draws a GL texture into another with turned and mirrored texture coordinates, using a plain copy
 * shader. initGLRotation builds the filter once. adjustTextureBuffer swaps in new coordinates,
 * which every later processGLRotation draw uses. destroyRotationTexture frees the filter, after
 * which processGLRotation hands its input back unchanged until initGLRotation runs again. All
 * these calls need the GL thread.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import com.alibaba.android.luffy.biz.effectcamera.filter.GPUImageLookUpFilter;
import com.alibaba.android.luffy.biz.effectcamera.glutils.GPUImageFilter;
import com.alibaba.android.luffy.biz.effectcamera.glutils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Redraws a 2D texture turned and mirrored, into a texture of its own. Needs the GL thread.
 */
public class RotationRenderer {
    /**
     * Samples the input at the given coordinate with no colour change, so only the coordinates
     * decide the turn and the mirror.
     */
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private GPUImageFilter filter;
    /**
     * The full-screen quad never changes, so one buffer is built for the object's whole life.
     */
    private final FloatBuffer cubeBuffer = toBuffer(TextureRotationUtil.CUBE);
    /**
     * Starts as the unturned coordinates and is replaced as a whole by adjustTextureBuffer.
     */
    private FloatBuffer textureBuffer = toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER);

    public void initGLRotation(int width, int height) {
        if (filter == null) {
            filter = new GPUImageFilter(GPUImageLookUpFilter.VERTEX_SHADER, FRAGMENT_SHADER);
            filter.init(TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER);
        }
    }

    /**
     * Turns the picture by rotation degrees (a multiple of 90) and mirrors it: horizontally when
     * exactly one of flipHorizontal and mirrorX is set, vertically likewise for flipVertical and
     * mirrorY.
     */
    public void adjustTextureBuffer(int rotation, boolean flipHorizontal, boolean flipVertical,
                                    boolean mirrorX, boolean mirrorY) {
        float[] coords = TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER.clone();
        // Normalises rotation to 0..3 quarter turns, negative values too: -90 gives -1 % 4 = -1,
        // then (-1 + 4) % 4 = 3. Integer division drops any remainder, so 45 gives no turn.
        int turns = ((rotation / 90) % 4 + 4) % 4;
        for (int t = 0; t < turns; t++) {
            float[] turned = new float[8];
            for (int i = 0; i < 4; i++) {
                // One quarter turn maps each corner (x, y) to (y, 1 - x): the corner (0, 0) goes
                // to (0, 1), and (1, 0) goes to (0, 0).
                turned[i * 2] = coords[i * 2 + 1];
                turned[i * 2 + 1] = 1.0f - coords[i * 2];
            }
            coords = turned;
        }
        // != acts as exclusive or, so when both flags are set they cancel out and leave no mirror.
        boolean mirrorHorizontal = flipHorizontal != mirrorX;
        boolean mirrorVertical = flipVertical != mirrorY;
        for (int i = 0; i < 4; i++) {
            if (mirrorHorizontal) {
                coords[i * 2] = 1.0f - coords[i * 2];
            }
            if (mirrorVertical) {
                coords[i * 2 + 1] = 1.0f - coords[i * 2 + 1];
            }
        }
        textureBuffer = toBuffer(coords);
    }

    /** The turned texture, or the input when initGLRotation has not run. */
    public int processGLRotation(int textureId, int width, int height) {
        if (filter == null) {
            return textureId;
        }
        return filter.onDraw(textureId, width, height, cubeBuffer, textureBuffer);
    }

    public void destroyRotationTexture() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinds to position 0 so the buffer is read from its first float; it is direct and in
        // native byte order, as GL reads it.
        buffer.put(values).position(0);
        return buffer;
    }
}
