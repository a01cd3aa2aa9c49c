package com.alibaba.android.luffy.biz.effectcamera.glutils;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A shader pass over a 2D texture: onDraw renders the input texture through the program into the
 * filter's own framebuffer texture and returns that texture. Needs the GL thread.
 */
public class GPUImageFilter {
    protected int program;
    protected int attribPosition;
    protected int attribTextureCoordinate;
    protected int uniformTexture;
    protected int uniformIntensity;
    protected float intensity = 1.0f;

    private final String vertexShader;
    private final String fragmentShader;
    private final FloatBuffer cubeBuffer = GlUtil.createFloatBuffer(TextureRotationUtil.CUBE);
    private FloatBuffer textureBuffer;
    private int[] frameBuffer;
    private int frameWidth;
    private int frameHeight;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program; textureCoords are the quad's texture coordinates. */
    public void init(float[] textureCoords) {
        textureBuffer = GlUtil.createFloatBuffer(textureCoords);
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        uniformIntensity = GLES20.glGetUniformLocation(program, "intensity");
        onInitialized();
    }

    /** Called once the program is built. */
    public void onInitialized() {
    }

    /** Strength of the effect, 0 (none) to 1 (full). */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** Binds extra textures and uniforms before the draw. */
    protected void onDrawArraysPre() {
    }

    /** Draws textureId (width x height) through the filter; returns the output texture, or the input when not initialised. */
    public int onDraw(int textureId, int width, int height) {
        return onDraw(textureId, width, height, cubeBuffer, textureBuffer);
    }

    /** As onDraw(textureId, width, height), with the given vertex and texture coordinates. */
    public int onDraw(int textureId, int width, int height, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (program == 0) {
            return textureId;
        }
        if (frameBuffer == null || frameWidth != width || frameHeight != height) {
            destroyFrameBuffer();
            frameBuffer = GlUtil.createFrameBuffer(width, height);
            frameWidth = width;
            frameHeight = height;
        }
        GLES20.glUseProgram(program);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniformTexture, 0);
        if (uniformIntensity >= 0) {
            GLES20.glUniform1f(uniformIntensity, intensity);
        }
        onDrawArraysPre();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return frameBuffer[1];
    }

    public void destroy() {
        destroyFrameBuffer();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private void destroyFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer[0]}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameBuffer[1]}, 0);
            frameBuffer = null;
        }
    }
}
