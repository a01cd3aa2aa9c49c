package com.alibaba.android.luffy.biz.effectcamera.glutils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;

import com.sensetime.stmobile.model.STPoint;

/**
 * Coordinate helpers for object tracking: between the camera image, the upright preview and the
 * screen; and drawing face points.
 */
public class STUtils {

    public static void drawPoints(Canvas canvas, Paint paint, STPoint[] points) {
        if (canvas == null || points == null) {
            return;
        }
        for (STPoint point : points) {
            canvas.drawPoint(point.getX(), point.getY(), paint);
        }
    }

    /**
     * From the camera image (width x height) to the upright preview: turned by orientation
     * degrees and, for the front camera, mirrored.
     */
    public static Rect getObjectTrackOutputRect(Rect rect, int width, int height, int cameraId, int orientation) {
        Rect out = rotate(rect, width, height, orientation);
        boolean swapped = orientation % 180 != 0;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int outWidth = swapped ? height : width;
            out = new Rect(outWidth - out.right, out.top, outWidth - out.left, out.bottom);
        }
        return out;
    }

    /** The inverse of getObjectTrackOutputRect: from the upright preview back to the camera image. */
    public static Rect getObjectTrackInputRect(Rect rect, int width, int height, int cameraId, int orientation) {
        boolean swapped = orientation % 180 != 0;
        int previewWidth = swapped ? height : width;
        int previewHeight = swapped ? width : height;
        Rect in = rect;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            in = new Rect(previewWidth - rect.right, rect.top, previewWidth - rect.left, rect.bottom);
        }
        return rotate(in, previewWidth, previewHeight, (360 - orientation % 360) % 360);
    }

    /** From image (imageWidth x imageHeight) to screen coordinates, scaled by the smaller ratio. */
    public static Rect adjustToScreenRectMin(Rect rect, int screenWidth, int screenHeight, int imageWidth, int imageHeight) {
        float scale = Math.min((float) screenWidth / imageWidth, (float) screenHeight / imageHeight);
        return scaleRect(rect, scale);
    }

    /** From screen to image coordinates, the inverse of adjustToScreenRectMin. */
    public static Rect adjustToImageRectMin(Rect rect, int screenWidth, int screenHeight, int imageWidth, int imageHeight) {
        float scale = Math.min((float) screenWidth / imageWidth, (float) screenHeight / imageHeight);
        return scaleRect(rect, 1.0f / scale);
    }

    private static Rect scaleRect(Rect rect, float scale) {
        return new Rect(Math.round(rect.left * scale), Math.round(rect.top * scale),
                Math.round(rect.right * scale), Math.round(rect.bottom * scale));
    }

    /** Turns a rect inside a width x height image clockwise by degrees (0, 90, 180 or 270). */
    private static Rect rotate(Rect rect, int width, int height, int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return new Rect(height - rect.bottom, rect.left, height - rect.top, rect.right);
            case 180:
                return new Rect(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
            case 270:
                return new Rect(rect.top, width - rect.right, rect.bottom, width - rect.left);
            default:
                return new Rect(rect);
        }
    }
}
