// Stand-in for the Aliyun short-video SDK's FocusCoordinateTransformer: maps a rectangle on the
// preview to the camera2 sensor's active array (undoing the display rotation, and the mirroring of
// the front camera).
package com.aliyun.preview.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

public class FocusCoordinateTransformer {
    private static final RectF DRIVER_RECT = new RectF(-1000, -1000, 1000, 1000);

    private final Matrix previewToSensor = new Matrix();

    public FocusCoordinateTransformer(int displayOrientation, Rect activeArraySize, int cameraType, RectF previewRect) {
        Matrix driverToPreview = new Matrix();
        driverToPreview.setScale(cameraType == CameraType.FRONT.getType() ? -1 : 1, 1);
        driverToPreview.postRotate(displayOrientation);
        Matrix fill = new Matrix();
        fill.setRectToRect(DRIVER_RECT, previewRect, Matrix.ScaleToFit.FILL);
        driverToPreview.postConcat(fill);
        Matrix previewToDriver = new Matrix();
        driverToPreview.invert(previewToDriver);
        Matrix driverToSensor = new Matrix();
        driverToSensor.setRectToRect(DRIVER_RECT, new RectF(activeArraySize), Matrix.ScaleToFit.FILL);
        previewToSensor.set(previewToDriver);
        previewToSensor.postConcat(driverToSensor);
    }

    public RectF transform(RectF source) {
        RectF result = new RectF();
        previewToSensor.mapRect(result, source);
        return result;
    }
}
