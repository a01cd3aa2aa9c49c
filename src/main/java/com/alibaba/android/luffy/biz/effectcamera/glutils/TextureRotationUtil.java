package com.alibaba.android.luffy.biz.effectcamera.glutils;

/**
 * Texture coordinates for drawing a texture unrotated.
 */
public class TextureRotationUtil {
    /** Texture coordinates for a full-screen quad whose image is already upright (y up). */
    public static final float[] TEXTURE_NO_ROTATION_FILTER = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates of the camera's OES texture, which is stored upside down. */
    static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /** Full-screen quad in clip coordinates, in triangle-strip order. */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
}
