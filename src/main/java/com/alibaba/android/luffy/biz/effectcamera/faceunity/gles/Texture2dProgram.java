/*
 * Compiles a shader pair that draws a quad with either a 2D texture or an external OES texture,
 * such as a camera's surface texture, and runs it. The program type picks both the fragment
 * shader's sampler and the bind target, so a texture must be created and drawn with a program of
 * the same type. Callers pass the quad's positions and texture coordinates as buffers, plus a 4x4
 * texture matrix that the vertex shader applies to the coordinates. A program that failed to build
 * or has been released draws nothing.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.alibaba.android.luffy.biz.effectcamera.glutils.GlUtil;

import java.nio.FloatBuffer;

/**
 * Shader program that draws a 2D or an external (camera) texture, with a texture matrix.
 * Needs the GL thread.
 */
public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    /**
     * uTexMatrix lets the caller apply a surface texture's transform (rotation, flip, crop) to the
     * fixed 0..1 coordinates.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * samplerExternalOES needs the extension line first. This shader pairs with textures bound to
     * GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String FRAGMENT_SHADER_EXT = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * The bind target that matches the program's sampler type.
     */
    private final int textureTarget;
    private int program;

    public Texture2dProgram(ProgramType type) {
        textureTarget = type == ProgramType.TEXTURE_EXT ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // If createProgram returns 0, draw and release do nothing.
        program = GlUtil.createProgram(VERTEX_SHADER, type == ProgramType.TEXTURE_EXT ? FRAGMENT_SHADER_EXT : FRAGMENT_SHADER_2D);
    }

    /** A new texture for this program's target, linear-filtered and clamped. */
    int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureTarget, textures[0]);
        // Linear filtering with no mipmaps and clamped edges. External textures allow no other
        // wrap mode and no mipmaps.
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Draws the quad in vertexBuffer (x, y pairs in triangle-strip order) with textureId. */
    void draw(int textureId, float[] texMatrix, FloatBuffer vertexBuffer, FloatBuffer texBuffer) {
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Uniform and attribute locations are looked up on every draw rather than cached.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // Rewinding both buffers makes GL read each one from its first float, whatever position an
        // earlier user left.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        texBuffer.position(0);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glEnableVertexAttribArray(coord);
        // Four vertices drawn as a strip form two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        // Unbinds the texture and the program so later GL work starts from a neutral state.
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
