/*
 * Single-method callback through which an implementer receives preview data as bytes.
 */
package com.alibaba.android.luffy.biz.facelink.camera;

public interface CameraListener {
      /**
       * camera preview
       */
      void onFramePreview(byte[] renderInputData);
}
