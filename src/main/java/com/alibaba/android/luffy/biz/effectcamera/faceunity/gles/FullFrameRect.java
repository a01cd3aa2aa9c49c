/*
 * Draws a texture over the whole viewport by passing a fixed full-screen quad and full texture
 * coordinates to a Texture2dProgram that this object owns. After release the program is dropped
 * and drawing does nothing.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a Texture2dProgram.
 */
public class FullFrameRect {
    /**
     * Clip-space corners in triangle-strip order: bottom left, bottom right, top left, top right.
     * FULL_TEXTURE maps the same corners to 0..1.
     */
    static final float[] FULL_RECTANGLE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    static final float[] FULL_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private Texture2dProgram program;
    private final FloatBuffer vertexBuffer = floatBuffer(FULL_RECTANGLE);
    private final FloatBuffer texBuffer = floatBuffer(FULL_TEXTURE);

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        if (program != null) {
            program.draw(textureId, texMatrix, vertexBuffer, texBuffer);
        }
    }

    /** Frees the program; with doEglCleanup false the EGL context is already gone and nothing is deleted. */
    public void release(boolean doEglCleanup) {
        if (program != null && doEglCleanup) {
            program.release();
        }
        // The program is dropped in either case, so later drawFrame calls draw nothing.
        program = null;
    }

    static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native byte order, four bytes per float, as glVertexAttribPointer
        // needs for client-side arrays. It is rewound so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
