/*
 * Turns a face's landmark coordinates, given in camera image pixels, into clip-space points and
 * draws them as green 6-pixel dots. refresh builds a new vertex buffer and point count each time
 * it is called. draw, which runs on the GL thread with this object's own program, renders whatever
 * refresh last stored and does nothing before the first refresh.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.gles;

import android.opengl.GLES20;

import com.alibaba.android.luffy.biz.effectcamera.glutils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the tracked face's landmarks as points over the preview. Needs the GL thread.
 */
public class LandmarksPoints {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    gl_PointSize = 6.0;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(0.0, 1.0, 0.0, 1.0);\n" +
            "}\n";

    /**
     * Compiled when the object is constructed, so it must be built on a thread with a current GL
     * context. draw skips when this is 0.
     */
    private final int program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    private FloatBuffer points;
    private int pointCount;

    /**
     * Takes the landmarks (x, y pairs in camera image pixels, width x height, turned by the
     * camera's orientation; mirrored for the front camera, cameraType 1) into clip coordinates.
     */
    public void refresh(float[] landmarks, int width, int height, int orientation, int cameraType) {
        // An odd trailing value is dropped by the integer division.
        int count = landmarks.length / 2;
        float[] clip = new float[count * 2];
        // At 90 or 270 degrees the image axes are swapped on screen, so x and y trade places after
        // each is normalised to 0..1 by width and height.
        boolean swapped = orientation % 180 != 0;
        for (int i = 0; i < count; i++) {
            float x = landmarks[i * 2] / width;
            float y = landmarks[i * 2 + 1] / height;
            float u = swapped ? y : x;
            float v = swapped ? x : y;
            // Example: front camera with no turn, a point at x = 120 in a width of 480 gives u =
            // 0.25, mirrored to 0.75, so clip x = 0.5.
            if (cameraType == 1) {
                u = 1f - u;
            }
            clip[i * 2] = u * 2f - 1f;
            // Image y grows downwards while clip y grows upwards, so v = 0 maps to 1 and v = 1
            // maps to -1.
            clip[i * 2 + 1] = 1f - v * 2f;
        }
        FloatBuffer buffer = ByteBuffer.allocateDirect(clip.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(clip).position(0);
        points = buffer;
        pointCount = count;
    }

    public void draw() {
        if (program == 0 || points == null) {
            return;
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        points.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, points);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointCount);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glUseProgram(0);
    }
}
