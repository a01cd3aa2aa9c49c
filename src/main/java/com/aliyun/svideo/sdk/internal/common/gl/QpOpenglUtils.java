/*
 * Static helpers for OpenGL ES 2.0 setup: creating a configured texture, compiling shaders and
 * linking them into a program, packing vertex data into buffers GL can read, and checking
 * locations and GL errors. createProgram builds on loadShader. Many GL calls are followed by
 * checkGlError, which turns a pending GL error into a RuntimeException; shader compile and program
 * link failures are instead logged and reported by returning 0.
 */
package com.aliyun.svideo.sdk.internal.common.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 工具方法。
 */
public class QpOpenglUtils {
    public static final String logTag = "QpOpengl";

    /**
     * A Java float is four bytes, used to size the vertex buffer.
     */
    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * 创建纹理对象.
     */
    public static int createTextureObject(int type) {
        int len = 1;
        int[] textures = new int[len];
        GLES20.glGenTextures(len, textures, 0);
        QpOpenglUtils.checkGlError("glGenTextures");

        int texId = textures[0];
        GLES20.glBindTexture(type, texId);
        QpOpenglUtils.checkGlError("glBindTexture " + texId);

        // Nearest minification, linear magnification and clamp-to-edge wrapping need no mipmaps,
        // which ES 2.0 requires for non-power-of-two textures; the texture is left bound to type.
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        QpOpenglUtils.checkGlError("glTexParameter");

        return texId;
    }

    /**
     * Returns the shader handle, or 0 after logging the info log and deleting the shader if
     * compilation failed.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        QpOpenglUtils.checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(logTag, "Could not compile shader " + shaderType + ":");
            Log.e(logTag, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Returns 0 if either shader fails to compile or the program fails to link; on link failure
     * the program is deleted first.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        QpOpenglUtils.checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e(logTag, "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        QpOpenglUtils.checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        QpOpenglUtils.checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(logTag, "Could not link program: ");
            Log.e(logTag, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    public static FloatBuffer createFloatBuffer(float[] vertexData) {
        // The buffer is direct and in native byte order so GL can read it; the position is reset
        // to 0 so reads start at the first vertex.
        FloatBuffer vertexArrayBuffer = ByteBuffer.allocateDirect(vertexData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexArrayBuffer.put(vertexData).position(0);
        return vertexArrayBuffer;
    }


    /**
     * GL location queries return -1 for a name missing from the program or optimised out, so any
     * negative value throws.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label
                    + "' in program");
        }
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so only the first pending error
        // is reported here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(logTag, msg);
            throw new RuntimeException(msg);
        }
    }

}
