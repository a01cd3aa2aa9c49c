/*
 * Maps face rectangles from camera-frame coordinates to view coordinates, stretches one shared
 * focus bitmap over each mapped box, and hit-tests taps against those boxes. computeScaledRect
 * gives the camera-aware mapping; the nine-argument draw methods and getSelectedFaceIndex share an
 * orientation-aware mapping with offsets. A tap only matches a drawn box when drawing and
 * hit-testing use the same mapping and arguments. The static focusBitmap is loaded lazily and
 * reloaded before each draw if null or recycled. It also filters and counts FaceDetectionReport
 * arrays.
 */
package com.alibaba.android.luffy.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FaceRectDrawer {

    public static final float SCORE_THRESHOLD = 0.6f;
    public static final float STRICT_SCORE_THRESHOLD = 0.8f;
    public static final int DEFAULT_MIN_SIZE = 50;

    /**
     * In computeScaledRect the box moves up by its height divided by this; in the six-argument
     * drawSingleFaceRect each side is pushed out by that amount.
     */
    private static final int SHRINK_DIVISOR = 10;
    /**
     * Each side of an orientation-mapped box is pushed out by its height divided by this, so a
     * 225-pixel box grows by 28 pixels per side.
     */
    private static final int RECT_PADDING_DIVISOR = 8;

    /**
     * Static, so all instances and calls share one decoded bitmap; if it is recycled, the next
     * draw reloads it.
     */
    private static Bitmap focusBitmap;

    private static FaceRectDrawer instance;

    private FaceRectDrawer() {
        if (null == focusBitmap || focusBitmap.isRecycled()) {
            loadFocusBitmap();
        }
    }

    public static synchronized FaceRectDrawer getInstance() {
        if (null == instance) {
            instance = new FaceRectDrawer();
        }
        return instance;
    }

    /**
     * Maps the face into the oriented frame, scales it by viewWidth / scanHeight, then moves it up
     * by a tenth of its height without resizing it. Example: back camera, scanHeight 480,
     * viewWidth 1080 gives scale 2.25; rect (100,100,200,200) becomes (225,225,450,450), rectSize
     * 225, shift 22, result (225,203,450,428).
     */
    private Rect computeScaledRect(Rect faceRect, int scanWidth, int scanHeight, int viewWidth, CameraType cameraType) {
        Rect rect = getFaceRectByCameraPosition(cameraType, scanWidth, scanHeight, faceRect);
        float scale = (float) viewWidth / scanHeight;
        int left = (int) (scale * rect.left);
        int top = (int) (scale * rect.top);
        int right = (int) (scale * rect.right);
        int bottom = (int) (scale * rect.bottom);
        int rectSize = bottom - top;
        top = top - rectSize / SHRINK_DIVISOR;
        bottom = bottom - rectSize / SHRINK_DIVISOR;
        return new Rect(left, top, right, bottom);
    }

    private void loadFocusBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(RBApplication.getInstance().getResources(),
                R.drawable.face_link_focus);
        focusBitmap = bitmap;
    }

    /**
     * Draws nothing when canvas or selectRect is null; a null source rect means the whole bitmap
     * is stretched into the mapped box.
     */
    public void drawSingleFaceBySelectFace(Canvas canvas, Rect selectRect, int scanWidth, int scanHeight, int viewWidth, CameraType cameraType) {
        if (null == canvas) {
            return;
        }
        if (selectRect != null) {
            Rect newRect = computeScaledRect(selectRect, scanWidth, scanHeight, viewWidth, cameraType);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (null == focusBitmap || focusBitmap.isRecycled()) {
                loadFocusBitmap();
            }
            canvas.drawBitmap(focusBitmap, null, newRect, paint);
        }
    }

    /**
     * Scale is the smaller of two ratios chosen by orientation: for 90 or 270 it is min(viewWidth
     * / imageHeight, oralWidth / imageWidth), else min(viewWidth / imageWidth, oralWidth /
     * imageHeight). Then x is offset by oriHeight, y by top, and each side grows by an eighth of
     * the height. Example: orientation 90, image 640x480, viewWidth 1080, oralWidth 1920 gives
     * min(2.25, 3.0) = 2.25; rect (100,100,200,200) with zero offsets maps to (225,225,450,450)
     * and pads by 28 to (197,197,478,478).
     */
    public void drawSingleFaceRect(Canvas canvas, Rect selectRect, int imageWidth, int imageHeight, int viewWidth, int oralWidth, int oriHeight, int top, int displayOrientation) {

        if (null == canvas) {
            return;
        }
        if (selectRect != null) {
            float scale;
            if (displayOrientation == 90 || displayOrientation == 270) {
                scale = (float) viewWidth / imageHeight;
                float scaleV = (float) oralWidth / imageWidth;
                if (scale > scaleV) {
                    scale = scaleV;
                }
            } else {
                scale = (float) viewWidth / imageWidth;
                float scaleV = (float) oralWidth / imageHeight;
                if (scale > scaleV) {
                    scale = scaleV;
                }
            }


            int left = (int) (scale * selectRect.left + oriHeight);
            int top1 = (int) (scale * selectRect.top + top);
            int right = (int) (scale * selectRect.right + oriHeight);
            int bottom = (int) (scale * selectRect.bottom + top);

            // Padding comes from the height alone, so the width is padded by the same amount.
            int rectSize = bottom - top1;
            top1 = top1 - rectSize / RECT_PADDING_DIVISOR;
            left = left - rectSize / RECT_PADDING_DIVISOR;
            right = right + rectSize / RECT_PADDING_DIVISOR;
            bottom = bottom + rectSize / RECT_PADDING_DIVISOR;

            Rect newRect = new Rect(left, top1, right, bottom);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (null == focusBitmap || focusBitmap.isRecycled()) {
                loadFocusBitmap();
            }
            canvas.drawBitmap(focusBitmap, null, newRect, paint);
        }
    }

    /**
     * 画单个人脸框
     *
     * @param selectRect 人脸框
     */
    public void drawSingleFaceRect(Canvas canvas, Rect selectRect, int viewWidth, int oralWidth, int oriHeight, String imagePath) {
        if (null == canvas) {
            return;
        }
        if (selectRect != null) {
            // No orientation, camera or offset handling here: the scale is viewWidth / oriHeight
            // and each side grows by a tenth of the height. Example: 1080 / 480 = 2.25 maps
            // (100,100,200,200) to (225,225,450,450), then 22 per side gives (203,203,472,472).
            float scale = (float) viewWidth / oriHeight;

            int left = (int) (scale * selectRect.left);
            int top = (int) (scale * selectRect.top);
            int right = (int) (scale * selectRect.right);
            int bottom = (int) (scale * selectRect.bottom);

            int rectSize = bottom - top;
            top = top - rectSize / SHRINK_DIVISOR;
            left = left - rectSize / SHRINK_DIVISOR;
            right = right + rectSize / SHRINK_DIVISOR;
            bottom = bottom + rectSize / SHRINK_DIVISOR;

            Rect newRect = new Rect(left, top, right, bottom);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (null == focusBitmap || focusBitmap.isRecycled()) {
                loadFocusBitmap();
            }

            canvas.drawBitmap(focusBitmap, null, newRect, paint);
        }
    }

    /**
     * Applies the nine-argument single-face mapping to each rect and draws one focus bitmap per
     * face; a null array draws nothing, and elements must be non-null.
     */
    public void drawMultiFaceRect(Canvas canvas, Rect[] arrayFace, int imageWidth, int imageHeight,
                                  int viewWidth, int oralWidth, int oriHeight, int top, int displayOrientation) {
        if (null == canvas) {
            return;
        }
        if (arrayFace != null) {
            for (Rect rect : arrayFace) {
                // The scale depends only on the arguments, so it is the same for every rect.
                float scale;
                if (displayOrientation == 90 || displayOrientation == 270) {
                    scale = (float) viewWidth / imageHeight;
                    float scaleV = (float) oralWidth / imageWidth;
                    if (scale > scaleV) {
                        scale = scaleV;
                    }
                } else {
                    scale = (float) viewWidth / imageWidth;
                    float scaleV = (float) oralWidth / imageHeight;
                    if (scale > scaleV) {
                        scale = scaleV;
                    }
                }


                int left = (int) (scale * rect.left + oriHeight);
                int top1 = (int) (scale * rect.top + top);
                int right = (int) (scale * rect.right + oriHeight);
                int bottom = (int) (scale * rect.bottom + top);

                int rectSize = bottom - top1;
                top1 = top1 - rectSize / RECT_PADDING_DIVISOR;
                left = left - rectSize / RECT_PADDING_DIVISOR;
                right = right + rectSize / RECT_PADDING_DIVISOR;
                bottom = bottom + rectSize / RECT_PADDING_DIVISOR;

                Rect newRect = new Rect(left, top1, right, bottom);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                if (null == focusBitmap || focusBitmap.isRecycled()) {
                    loadFocusBitmap();
                }
                canvas.drawBitmap(focusBitmap, null, newRect, paint);
            }
        }
    }

    /**
     * Uses the computeScaledRect mapping, the same one getSelectedFaceIndexFormCamera uses, so a
     * tap lands on the box the user sees.
     */
    public void drawMultiFaceRect(Canvas canvas, Rect[] arrayFace, int scanWidth, int scanHeight, int viewWidth, CameraType cameraType) {
        if (null == canvas) {
            return;
        }
        if (arrayFace != null) {
            for (Rect rect : arrayFace) {
                Rect newRect = computeScaledRect(rect, scanWidth, scanHeight, viewWidth, cameraType);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                if (null == focusBitmap || focusBitmap.isRecycled()) {
                    loadFocusBitmap();
                }
                canvas.drawBitmap(focusBitmap, null, newRect, paint);
            }
        }
    }

    /**
     * 过滤人脸，只保留小于30度的人脸
     */
    public FaceDetectionReport[] filterFace(FaceDetectionReport[] faces, float score, int minSize, boolean anglePitch, boolean angleYaw) {
        // Null or empty input returns null, while input with every face rejected returns an empty
        // array, so callers must handle both.
        if (faces == null || faces.length <= 0) {
            return null;
        }
        List<FaceDetectionReport> faceList = new ArrayList<>();
        for (int i = 0; i < faces.length; i++) {
            FaceDetectionReport faceDetectionReport = faces[i];
            boolean choose = true;
            // This flag turns on the score test and the angle tests together: a face passes only
            // with a score of at least the threshold and with yaw, pitch and roll each under 30
            // degrees in absolute value after conversion from radians. Example: a yaw of 0.6 rad
            // is about 34.4 degrees and fails.
            if (anglePitch) {
                if (Float.compare(faceDetectionReport.score, score) < 0 ||
                        Double.compare(Math.abs(Math.toDegrees(faceDetectionReport.yaw)), 30) >= 0 ||
                        Double.compare(Math.abs(Math.toDegrees(faceDetectionReport.pitch)), 30) >= 0 ||
                        Double.compare(Math.abs(Math.toDegrees(faceDetectionReport.roll)), 30) >= 0) {
                    choose = false;
                }
            }
            // This flag turns on only a width check against minSize, and height is not checked;
            // with both flags false every face is kept.
            if (angleYaw) {
                if (faceDetectionReport.rect.right - faceDetectionReport.rect.left < minSize) {
                    choose = false;
                }
            }
            if (choose) {
                faceList.add(faceDetectionReport);
            }
        }
        FaceDetectionReport[] returnFaces = new FaceDetectionReport[faceList.size()];
        returnFaces = faceList.toArray(returnFaces);
        return returnFaces;
    }

    /**
     * Counts faces whose absolute pitch and yaw in degrees are both below the ScanFilterConfig
     * limits; roll and score are not checked, and null or empty input gives 0.
     */
    public int getFrontFaceCount(FaceDetectionReport[] faces) {
        int frontCount = 0;
        if (null == faces || faces.length == 0) {
            return frontCount;
        }
        for (FaceDetectionReport face : faces) {
            Double pitch = Math.abs(Math.toDegrees(face.pitch));
            Double yaw = Math.abs(Math.toDegrees(face.yaw));
            if (Double.compare(pitch.doubleValue(), ScanFilterConfig.getInstance().getPitchAngle()) < 0
                    && Double.compare(yaw.doubleValue(), ScanFilterConfig.getInstance().getYawAngle()) < 0) {
                frontCount++;
            }
        }
        return frontCount;
    }

    /**
     * Returns the reports' own Rect objects, not copies, so changing a returned rect changes the
     * report; null or empty input gives null.
     */
    public Rect[] getRectFromFace(FaceDetectionReport[] faces) {
        if (null == faces || faces.length == 0) {
            return null;
        }
        Rect[] rects = new Rect[faces.length];
        for (int i = 0; i < faces.length; i++) {
            rects[i] = faces[i].rect;
        }
        return rects;
    }

    /**
     * Returns the index of the first face whose computeScaledRect box contains the point, or -1 if
     * none does or the array is null. Rect.contains includes left and top but excludes right and
     * bottom, so with the example box (225,203,450,428) a tap at (450,300) misses.
     */
    public int getSelectedFaceIndexFormCamera(int x, int y, Rect[] arrayPersonRect, int scanWidth, int scanHeight, int viewWidth, CameraType cameraType) {
        if (arrayPersonRect != null) {
            for (int i = 0; i < arrayPersonRect.length; i++) {
                Rect rect = arrayPersonRect[i];

                Rect newRect = computeScaledRect(rect, scanWidth, scanHeight, viewWidth, cameraType);
                if (newRect.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Hit-tests with the orientation-aware mapping and eighth-height padding of the nine-argument
     * draw methods; the first match wins, otherwise -1.
     */
    public int getSelectedFaceIndex(int x, int y, Rect[] arrayPersonRect, int imageWidth, int imageHeight, int viewWidth, int oralWidth, int oriHeight, int top, int displayOrientation) {
        if (arrayPersonRect != null) {
            for (int i = 0; i < arrayPersonRect.length; i++) {
                Rect rect = arrayPersonRect[i];

                float scale;
                if (displayOrientation == 90 || displayOrientation == 270) {
                    scale = (float) viewWidth / imageHeight;
                    float scaleV = (float) oralWidth / imageWidth;
                    if (scale > scaleV) {
                        scale = scaleV;
                    }

                } else {
                    scale = (float) viewWidth / imageWidth;
                    float scaleV = (float) oralWidth / imageHeight;
                    if (scale > scaleV) {
                        scale = scaleV;
                    }

                }

                int left = (int) (scale * rect.left + oriHeight);
                int top1 = (int) (scale * rect.top + top);
                int right = (int) (scale * rect.right + oriHeight);
                int bottom = (int) (scale * rect.bottom + top);

                int rectSize = bottom - top1;
                top1 = top1 - rectSize / RECT_PADDING_DIVISOR;
                left = left - rectSize / RECT_PADDING_DIVISOR;
                right = right + rectSize / RECT_PADDING_DIVISOR;
                bottom = bottom + rectSize / RECT_PADDING_DIVISOR;

                Rect newRect = new Rect(left, top1, right, bottom);
                if (newRect.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * For the front camera the axes are swapped and x is measured from the bottom edge: (l, t, r,
     * b) becomes (screenHeight - b, l, screenHeight - t, r), so with screenHeight 480 the rect
     * (100,50,200,150) becomes (330,100,430,200). Any other camera type gets an unchanged copy.
     */
    public Rect getFaceRectByCameraPosition(CameraType cameraType, int screenWidth, int screenHeight, Rect oral_rect) {
        Rect rect;
        int move_left = 0;
        int move_right = 0;
        if (cameraType == CameraType.FRONT) {
            move_left = screenHeight - oral_rect.bottom;
            move_right = screenHeight - oral_rect.top;
            rect = new Rect(move_left, oral_rect.left, move_right, oral_rect.right);
        } else {
            rect = new Rect(oral_rect.left, oral_rect.top, oral_rect.right, oral_rect.bottom);
        }
        return rect;
    }

}
