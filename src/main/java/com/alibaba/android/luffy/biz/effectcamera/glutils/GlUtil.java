/*
 * Static OpenGL ES 2.0 helpers that need a thread with a current GL context. They allocate empty
 * RGBA textures, upload bitmaps into textures, compile and link shader programs, and wrap float
 * arrays in buffers GL can read. createFrameBuffer also builds a framebuffer that renders into a
 * new texture, building on initEffectTexture, while createProgram builds on loadShader. Failures
 * come back as return values (0 or -1) plus a log line, not as exceptions.
 */
package com.alibaba.android.luffy.biz.effectcamera.glutils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers: textures, shader programs and float buffers.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /** Creates textureId.length textures of width x height RGBA, linear-filtered and clamped. */
    public static void initEffectTexture(int width, int height, int[] textureId, int type) {
        // Generates as many names as the array holds and fills the array in place; an empty array
        // generates nothing.
        GLES20.glGenTextures(textureId.length, textureId, 0);
        for (int id : textureId) {
            GLES20.glBindTexture(type, id);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // With null pixels this only allocates storage. Its contents stay undefined until
            // something draws into the texture or uploads to it.
            GLES20.glTexImage2D(type, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /**
     * Uploads the bitmap into a 2D texture: into usedTexId when it is a texture already (not -1),
     * else into a new one. Returns the texture id, or -1 for a missing bitmap.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int[] textures = new int[1];
        // -1 means no texture yet; any other value is taken as an existing texture.
        if (usedTexId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // texImage2D sizes the new texture from the bitmap.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // texSubImage2D replaces pixels in place, starting at 0,0, and never resizes.
            // usedTexId must already have storage at least the size of the bitmap.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        // Unbinds so later calls cannot change this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // By this point the pixels have been copied into GL, so the bitmap is no longer needed for
        // the texture.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /** Compiles and links a program; 0 when either stage fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A failure in either stage yields 0, which GPUImageFilter treats as not initialised and
        // passes its input through.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Shaders may be deleted once attached and linked: GL only flags them and frees them
        // together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // On link failure the info log is read before the program is deleted, since deletion
        // discards it.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // 0 is GL_FALSE, the status of a failed compile.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    static FloatBuffer createFloatBuffer(float[] values) {
        // GL reads the data from native memory, so the buffer must be direct and in native byte
        // order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinds after the put so readers start at the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /** Creates a texture of width x height with a framebuffer drawing into it: {framebuffer, texture}. */
    static int[] createFrameBuffer(int width, int height) {
        int[] texture = new int[1];
        // The texture gets linear filtering and edge clamping from initEffectTexture, with storage
        // not yet filled.
        initEffectTexture(width, height, texture, GLES20.GL_TEXTURE_2D);
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        // Restores the default framebuffer and texture binding so the caller's later drawing is
        // not redirected.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The order is fixed: index 0 is the framebuffer and index 1 the texture. GPUImageFilter
        // and STGLRender read both by these indices.
        return new int[]{frameBuffer[0], texture[0]};
    }
}
