package com.alibaba.android.luffy.biz.effectcamera.faceunity.gles;

import java.nio.FloatBuffer;

/**
 * Draws the camera's texture in a corner of the viewport (top right), widthRatio x heightRatio of
 * half the viewport's size, as a small preview beside the animoji.
 */
public class CameraClipFrameRect {
    private final Texture2dProgram program = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texBuffer = FullFrameRect.floatBuffer(FullFrameRect.FULL_TEXTURE);

    public CameraClipFrameRect(float widthRatio, float heightRatio) {
        float left = 1f - widthRatio;
        float bottom = 1f - heightRatio;
        vertexBuffer = FullFrameRect.floatBuffer(new float[]{left, bottom, 1f, bottom, left, 1f, 1f, 1f});
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(textureId, texMatrix, vertexBuffer, texBuffer);
    }
}
