/*
 * Implements the GLSurfaceView renderer callbacks with empty bodies, so a view using it creates,
 * resizes and draws frames without issuing any GL calls.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class FUGLRender implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }
}
