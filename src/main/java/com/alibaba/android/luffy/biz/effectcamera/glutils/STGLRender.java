/*
 * Renders the camera's external OES texture through a pass-through shader into a 2D texture this
 * object owns, optionally reading the result back into memory. init must come first: it records
 * the size, builds the program once, and replaces the framebuffer/texture pair on every call.
 * adjustTextureBuffer swaps in new texture coordinates that preProcess uses on its next draw.
 * destroy and destroyFrameBuffers free the GL objects, and every call needs the thread whose
 * context owns them.
 */
package com.alibaba.android.luffy.biz.effectcamera.glutils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Copies the camera's external (OES) texture into a 2D texture of the preview size, so the effect
 * SDKs can work on it. Needs the GL thread.
 */
public class STGLRender {
    /**
     * Passes the quad positions straight through and hands the xy of the texture coordinate to the
     * fragment shader.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Reading a camera texture needs samplerExternalOES and the GL_OES_EGL_image_external
     * extension; a plain sampler2D cannot sample it.
     */
    private static final String OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Stays 0 until init and is kept across later init calls, so only the framebuffer follows size
     * changes.
     */
    private int program;
    private int width;
    private int height;
    /**
     * Holds {framebuffer, texture} from GlUtil.createFrameBuffer, sized width x height. It is null
     * before init and after destroy.
     */
    private int[] frameBuffer;
    private final FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(TextureRotationUtil.CUBE);
    /**
     * Not final because adjustTextureBuffer replaces it. It starts as the upside-down OES
     * coordinates.
     */
    private FloatBuffer textureBuffer = GlUtil.createFloatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        // Later init calls reuse the program and only rebuild the framebuffer for the new size.
        if (program == 0) {
            program = GlUtil.createProgram(VERTEX_SHADER, OES_FRAGMENT_SHADER);
        }
        // Frees the previous pair before making one at the new size.
        destroyFrameBuffers();
        frameBuffer = GlUtil.createFrameBuffer(width, height);
    }

    /** Rotates the texture coordinates by orientation degrees (a multiple of 90), mirrored if flipHorizontal. */
    public void adjustTextureBuffer(int orientation, boolean flipHorizontal) {
        float[] coords = TextureRotationUtil.TEXTURE_NO_ROTATION.clone();
        // Reduces any multiple of 90, negatives included, to 0 to 3 quarter turns. For example,
        // -90 gives (-1 % 4 + 4) % 4 = 3, the same as 270, and 450 gives 1.
        int turns = ((orientation / 90) % 4 + 4) % 4;
        for (int t = 0; t < turns; t++) {
            // A quarter turn of the image maps each corner to the next one counter-clockwise.
            float[] turned = new float[8];
            for (int i = 0; i < 4; i++) {
                // Each corner (x, y) becomes (y, 1 - x). The first corner (0, 1) becomes (1, 1),
                // and four turns restore the start.
                turned[i * 2] = coords[i * 2 + 1];
                turned[i * 2 + 1] = 1.0f - coords[i * 2];
            }
            coords = turned;
        }
        if (flipHorizontal) {
            for (int i = 0; i < 4; i++) {
                // Mirroring comes after the turns and maps each x to 1 - x.
                coords[i * 2] = 1.0f - coords[i * 2];
            }
        }
        textureBuffer = GlUtil.createFloatBuffer(coords);
    }

    /**
     * Draws the OES texture into the 2D texture and returns that texture's id (-1 before init).
     * With a buffer, the RGBA pixels are also read into it.
     */
    public int preProcess(int textureId, ByteBuffer buffer) {
        if (program == 0 || frameBuffer == null) {
            return -1;
        }
        GLES20.glUseProgram(program);
        // Locations are looked up on every call, not cached in fields.
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds on unit 0, matching the sampler uniform set to 0 on the next line.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Pixels are read while this framebuffer is still bound, before the unbind below. The
        // buffer needs room for width * height * 4 bytes.
        if (buffer != null) {
            buffer.position(0);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        }
        // Unbinds so later drawing goes to the default framebuffer again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        // The output is the framebuffer's texture, so the next preProcess overwrites it.
        return frameBuffer[1];
    }

    public void destroyFrameBuffers() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer[0]}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameBuffer[1]}, 0);
            frameBuffer = null;
        }
    }

    public void destroy() {
        destroyFrameBuffers();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
