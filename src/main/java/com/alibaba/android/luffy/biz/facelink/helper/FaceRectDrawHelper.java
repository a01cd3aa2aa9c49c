/*
 * Maps face rectangles from image coordinates to on-screen coordinates, then either draws a focus
 * frame around each face or checks whether a touch falls inside one. Methods that take StFace use
 * the caller's canvas size, view origin, zoom factor and rotation. Methods that take STMobile106
 * or STRect use the screen size instead and center the fitted image along its shorter axis; the
 * camera variants first pass each rect through getFaceRectByCameraPosition. Each rect is scaled by
 * the smaller of the width and height ratios, padded on every side by a fraction of its own size,
 * and given a larger or smaller frame drawable depending on width. The hit tests use the same
 * mapping and padding as the matching draw methods, so a tap inside a drawn frame selects that
 * face.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.aliyun.struct.recorder.CameraType;
import com.sensetime.faceapi.StFace;
import com.sensetime.faceapi.StRect;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STRect;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测框工具类
 *
 */

public class FaceRectDrawHelper {

    /**
     * 打击脸和裁剪图片的脸时用到的放大因子
     */
    private static final int PICTURE_CUT_MULTIPLYING_FACTOR = 8;
    /**
     * The screen-sized methods pad each side by a tenth of the mapped width or height: a 200 px
     * wide face gets 20 px on the left and 20 px on the right.
     */
    private static final int FACE_LINK_CUT_MULTIPLYING_FACTOR = 10;
    /**
     * 在图片中选择脸时，宽度最小多少像素才能选中
     */
    private static final int PICTURE_SELECT_MIN_RECT = 80;

    /**
     * Keeps only faces whose source-rect width (right - left) is at least PICTURE_SELECT_MIN_RECT,
     * so 79 px is dropped and 80 px is kept. A null or empty input returns null; if no face
     * passes, the result is an empty array.
     */
    public static StFace[] filterDrawFace(StFace[] faces) {
        StFace[] drawFace = null;
        if (null != faces && faces.length > 0) {
            StFace face = null;
            StRect faceRect = null;
            List<StFace> list = new ArrayList<StFace>();
            for (int i = 0; i < faces.length; i++) {
                face = faces[i];
                faceRect = new StRect(face.getFaceRect());

                if (faceRect.right - faceRect.left >= PICTURE_SELECT_MIN_RECT) {
                    list.add(face);
                }
            }
            drawFace = list.toArray(new StFace[list.size()]);
        }
        return drawFace;
    }

    /**
     * Scales the face rect into canvas space, shifts it by the view origin, pads it by an eighth
     * of its size on each side, and draws the frame drawable into that area. The face coordinates
     * are only scaled and shifted, never rotated; the rotation only changes which image side is
     * compared with the canvas width.
     */
    public static void drawSingleFaceRect(Canvas canvas, StFace detectedFace, int srcImageWidth, int srcImageHeight,
                                          int canvasWidth, int canvasHeight, int viewStartX, int viewStartY,
                                          int zoomFactor, int rotateDegree) {
        if (canvas != null && detectedFace != null) {

            StRect faceRect = new StRect(detectedFace.getFaceRect());
            float scaleTemp = 1.0f;
            float scaleTemp2;
            // At 90 or 270 degrees the image is shown on its side, so its height is matched to the
            // canvas width. Example: canvas 1080x1920, image 640x480, zoom 1 gives 1080/480 = 2.25
            // and 1920/640 = 3.0, and 2.25 is kept.
            if (rotateDegree == 90 || rotateDegree == 270) {
                scaleTemp = (float) canvasWidth / srcImageHeight * zoomFactor;   // 缩放到view宽
                scaleTemp2 = (float) canvasHeight / srcImageWidth * zoomFactor; // 缩放到view高
            } else {
                scaleTemp = (float) canvasWidth / srcImageWidth * zoomFactor;   // 缩放到view宽
                scaleTemp2 = (float) canvasHeight / srcImageHeight * zoomFactor; // 缩放到view高
            }
            //按照缩放小的一边来
            if (scaleTemp > scaleTemp2) {
                scaleTemp = scaleTemp2;
            }

            // viewStartX and viewStartY place the scaled image inside the canvas. Results are
            // truncated to int: with scale 2.25, a left of 100 becomes 225 plus viewStartX.
            int left = (int) (faceRect.left * scaleTemp + viewStartX);
            int top = (int) (faceRect.top * scaleTemp + viewStartY);
            int right = (int) (faceRect.right * scaleTemp + viewStartX);
            int bottom = (int) (faceRect.bottom * scaleTemp + viewStartY);
            // Pads by an eighth of the mapped size on each side: a face 160 px wide gets 20 px on
            // each side, giving a 200 px frame.
            int offsetX = (right - left) / PICTURE_CUT_MULTIPLYING_FACTOR;
            int offsetY = (bottom - top) / PICTURE_CUT_MULTIPLYING_FACTOR;
            Rect focusRect = new Rect(left - offsetX, top - offsetY, right + offsetX, bottom
                    + offsetY);
            Drawable faceFocus = null;
            // The choice uses the mapped width before padding, compared with dip2px(40).
            if (right - left > DensityUtil.dip2px(RBApplication.getInstance(), 40.0f)) {
                faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.face_link_focus);
            } else {
                faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.ico_face_detect_nine_small);
            }
            // Bounds must be set before draw, because the drawable paints into its bounds.
            faceFocus.setBounds(focusRect);
            faceFocus.draw(canvas);
            faceFocus.setCallback(null);
        }
    }

    /**
     * Draws a frame for every face using the same mapping as the single-face version. The scale is
     * recomputed for each face even though it depends only on the sizes. A null element in the
     * array throws when its rect is read.
     */
    public static void drawMultiFaceRect(Canvas canvas, StFace[] detectedFaces, int srcImageWidth, int srcImageHeight,
                                         int canvasWidth, int canvasHeight, int viewStartX, int viewStartY,
                                         int zoomFactor, int rotateDegree) {
        if (canvas != null && detectedFaces != null) {
            for (StFace face : detectedFaces) {

                StRect faceRect = new StRect(face.getFaceRect());
                float scaleTemp = 1.0f;
                float scaleTemp2;
                if (rotateDegree == 90 || rotateDegree == 270) {
                    scaleTemp = (float) canvasWidth / srcImageHeight * zoomFactor;   // 缩放到view宽
                    scaleTemp2 = (float) canvasHeight / srcImageWidth * zoomFactor; // 缩放到view高
                } else {
                    scaleTemp = (float) canvasWidth / srcImageWidth * zoomFactor;   // 缩放到view宽
                    scaleTemp2 = (float) canvasHeight / srcImageHeight * zoomFactor; // 缩放到view高
                }
                //按照缩放小的一边来
                if (scaleTemp > scaleTemp2) {
                    scaleTemp = scaleTemp2;
                }

                int left = (int) (faceRect.left * scaleTemp + viewStartX);
                int top = (int) (faceRect.top * scaleTemp + viewStartY);
                int right = (int) (faceRect.right * scaleTemp + viewStartX);
                int bottom = (int) (faceRect.bottom * scaleTemp + viewStartY);
                int offsetX = (right - left) / PICTURE_CUT_MULTIPLYING_FACTOR;
                int offsetY = (bottom - top) / PICTURE_CUT_MULTIPLYING_FACTOR;
                Rect focusRect = new Rect(left - offsetX, top - offsetY, right + offsetX, bottom + offsetY);
                Drawable faceFocus;
                if (right - left > DensityUtil.dip2px(RBApplication.getInstance(), 40.0f)) {
                    faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.face_link_focus);
                } else {
                    faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.ico_face_detect_nine_small);
                }
                faceFocus.setBounds(focusRect);
                faceFocus.draw(canvas);
                faceFocus.setCallback(null);
            }
        }
    }

    /**
     * Returns the index of the first face whose padded frame contains the touch, or -1 when none
     * does or the array is null. Where frames overlap, the lower index wins. Rect.contains
     * includes the left and top edges but not the right and bottom, so a tap exactly on the right
     * edge misses.
     */
    public static int getSelectedFaceIndex(int touchX, int touchY, StFace[] detectedFaces, int srcImageWidth, int srcImageHeight,
                                           int canvasWidth, int canvasHeight, int viewStartX, int viewStartY,
                                           int zoomFactor, int rotateDegree) {
        int index = -1;
        if (detectedFaces != null) {
            for (int i = 0; i < detectedFaces.length; i++) {

                StRect faceRect = new StRect(detectedFaces[i].getFaceRect());
                float scaleTemp = 1.0f;
                float scaleTemp2;
                if (rotateDegree == 90 || rotateDegree == 270) {
                    scaleTemp = (float) canvasWidth / srcImageHeight * zoomFactor;   // 缩放到view宽
                    scaleTemp2 = (float) canvasHeight / srcImageWidth * zoomFactor; // 缩放到view高
                } else {
                    scaleTemp = (float) canvasWidth / srcImageWidth * zoomFactor;   // 缩放到view宽
                    scaleTemp2 = (float) canvasHeight / srcImageHeight * zoomFactor; // 缩放到view高
                }
                //按照缩放小的一边来
                if (scaleTemp > scaleTemp2) {
                    scaleTemp = scaleTemp2;
                }

                int left = (int) (faceRect.left * scaleTemp + viewStartX);
                int top = (int) (faceRect.top * scaleTemp + viewStartY);
                int right = (int) (faceRect.right * scaleTemp + viewStartX);
                int bottom = (int) (faceRect.bottom * scaleTemp + viewStartY);
                int offsetX = (right - left) / PICTURE_CUT_MULTIPLYING_FACTOR;
                int offsetY = (bottom - top) / PICTURE_CUT_MULTIPLYING_FACTOR;
                Rect focusRect = new Rect(left - offsetX, top - offsetY, right + offsetX, bottom + offsetY);
                if (focusRect.contains(touchX, touchY)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Draws a 1/10-padded frame around a screen-mapped face, then an emotion icon beside it. Note
     * the parameter order: height comes before width. faceAction picks the icon; an unknown string
     * keeps the happy icon, and a null string throws because equals is called on it.
     */
    public static void drawSingleFaceRect(Canvas canvas, STRect face, int srcImageHeight, int srcImageWidth, String faceAction) {
        if (canvas != null && face != null) {


            // Default icon, used when no branch below matches.
            int res = R.drawable.emotion_happy;

            if (faceAction.equals("Angry")) {
                res = R.drawable.emotion_angry;

            } else if (faceAction.equals("Calm")) {
                res = R.drawable.emotion_calm;
            } else if (faceAction.equals("Confused")) {
                res = R.drawable.emotion_confused;
            } else if (faceAction.equals("Disgust")) {
                res = R.drawable.emotion_disgust;

            } else if (faceAction.equals("Happy")) {
                res = R.drawable.emotion_happy;

            } else if (faceAction.equals("Sad")) {
                res = R.drawable.emotion_sad;
            } else if (faceAction.equals("MouthOpen")) {
                res = R.drawable.emotion_mouthopen;
            } else if (faceAction.equals("Surprised")) {
                res = R.drawable.emotion_surpriesd;
            } else if (faceAction.equals("Squint")) {
                res = R.drawable.emotion_squint;
            } else if (faceAction.equals("Scream")) {
                res = R.drawable.emotion_scream;
            }


            Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//去掉图片边缘的锯齿
            // A new bitmap is decoded on each call and recycled at the end, after drawing.
            Bitmap bitmap = BitmapFactory.decodeResource(RBApplication.getInstance().getResources(), res);


            // The screen size in pixels is used as the drawing area, not the canvas's own size.
            int canvasWidth = ScreenUtils.getScreenWidthPx();
            int canvasHeight = ScreenUtils.getScreenHeightPx();

            // Example: screen 1080x1920 and image 480x640 give 2.25 and 3.0, so the scale is 2.25.
            float scaleTemp = (float) canvasWidth / srcImageWidth;   // 缩放到view宽
            float scaleTemp2 = (float) canvasHeight / srcImageHeight; // 缩放到view高

            //按照缩放小的一边来
            if (scaleTemp > scaleTemp2) {
                scaleTemp = scaleTemp2;
            }


            int left = (int) (face.getRect().left * scaleTemp);
            int top = (int) (face.getRect().top * scaleTemp);
            int right = (int) (face.getRect().right * scaleTemp);
            int bottom = (int) (face.getRect().bottom * scaleTemp);


            //左右相等　上下相等
            if (scaleTemp >= scaleTemp2) {
                // After taking the minimum, scaleTemp >= scaleTemp2 only when the height ratio was
                // the smaller or equal one. The image then fills the height and is centered
                // horizontally. Otherwise it fills the width and gets a vertical offset: in the
                // 2.25 example, (1920 - 640 * 2.25) / 2 = 240 is added to top and bottom.
                int tempX = (int) (canvasWidth - srcImageWidth * scaleTemp) / 2;
                left = tempX + left;
                right = tempX + right;
            } else {
                int tempY = (int) (canvasHeight - srcImageHeight * scaleTemp) / 2;

                bottom = bottom + tempY;
                top = top + tempY;
            }
            // The padding here is a tenth, not the eighth used by the StFace methods.
            int offsetX = (right - left) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
            int offsetY = (bottom - top) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
            Rect focusRect = new Rect(left - offsetX, top - offsetY, right + offsetX, bottom + offsetY);
            Drawable faceFocus = null;
            // Unlike the other draw methods, this threshold compares the unscaled source-rect
            // width, not the mapped width.
            if (face.getRect().right - face.getRect().left > DensityUtil.dip2px(RBApplication.getInstance(), 40.0f)) {
                faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.face_link_focus);
            } else {
                faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.ico_face_detect_nine_small);
            }
            faceFocus.setBounds(focusRect);
            faceFocus.draw(canvas);
            faceFocus.setCallback(null);


            // Gap between the frame and the icon, from dip2px(10).
            int PaddingWidth = DensityUtil.dip2px(RBApplication.getInstance(), 10.0f);

            // Icon size is a fixed 120 px and does not scale with density.
            int imageSize = 120;

            // If the frame's center is at or right of the screen's middle, the icon goes to the
            // frame's left; otherwise to its right. Either way it sits toward the middle.
            // Vertically it is centered on the unpadded face bounds: top 500 and bottom 800 give
            // top 500 + (300 - 120) / 2 = 590 and bottom 710.
            if (focusRect.left + (focusRect.right - focusRect.left) / 2 >= canvasWidth / 2) {  //右边
                right = focusRect.left - PaddingWidth;
                left = right - imageSize;

                top += (bottom - top - imageSize) / 2;
                bottom = top + imageSize;

            } else {//左边
                left = focusRect.right + PaddingWidth;
                right = left + imageSize;

                top += (bottom - top - imageSize) / 2;
                bottom = top + imageSize;
            }

            Rect rectSrc = new Rect(left, top, right, bottom);

            // A null source rect draws the whole bitmap, scaled into rectSrc.
            canvas.drawBitmap(bitmap, null, rectSrc, myPaint);

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

        }
    }

    /**
     * Converts each rect with getFaceRectByCameraPosition, then applies the same screen mapping
     * and 1/10 padding as the camera draw methods. Returns the first index whose frame contains
     * the touch, or -1. srcImageHeight and srcImageWidth go, in that order, into that method's
     * imageWidth and imageHeight parameters; the draw methods do the same.
     */
    public static int getSelectedFaceIndexFormCamera(int touchX, int touchY, STMobile106[] detectedFaces, int srcImageHeight, int srcImageWidth, CameraType mCameraType) {
        if (detectedFaces != null) {
            for (int i = 0; i < detectedFaces.length; i++) {
                STRect strect = getFaceRectByCameraPosition(mCameraType, srcImageHeight, srcImageWidth, detectedFaces[i].getRect());

                // The screen size and ratios do not change between faces; they are simply read
                // again on each pass.
                int canvasWidth = ScreenUtils.getScreenWidthPx();
                int canvasHeight = ScreenUtils.getScreenHeightPx();

                float scaleTemp = (float) canvasWidth / srcImageWidth;   // 缩放到view宽
                float scaleTemp2 = (float) canvasHeight / srcImageHeight; // 缩放到view高

                //按照缩放小的一边来
                if (scaleTemp > scaleTemp2) {
                    scaleTemp = scaleTemp2;
                }

                int left = (int) (strect.getRect().left * scaleTemp);
                int top = (int) (strect.getRect().top * scaleTemp);
                int right = (int) (strect.getRect().right * scaleTemp);
                int bottom = (int) (strect.getRect().bottom * scaleTemp);


                //左右相等　上下相等
                if (scaleTemp >= scaleTemp2) {
                    int tempX = (int) (canvasWidth - srcImageWidth * scaleTemp) / 2;
                    left = tempX + left;
                    right = tempX + right;
                } else {
                    int tempY = (int) (canvasHeight - srcImageHeight * scaleTemp) / 2;

                    bottom = bottom + tempY;
                    top = top + tempY;
                }
                int offsetX = (right - left) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
                int offsetY = (bottom - top) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
                Rect focusRect = new Rect(left - offsetX, top - offsetY, right + offsetX, bottom + offsetY);

                if (focusRect.contains(touchX, touchY)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Draws one camera-face frame using the mapping that getSelectedFaceIndexFormCamera hit-tests
     * against. A null canvas or face draws nothing.
     */
    public static void drawSingleFaceBySelectFace(Canvas canvas, STMobile106 detectedFace, int srcImageHeight, int srcImageWidth, CameraType mCameraType) {
        if (canvas != null && detectedFace != null) {
            int canvasWidth = ScreenUtils.getScreenWidthPx();
            int canvasHeight = ScreenUtils.getScreenHeightPx();

            float scaleTemp = (float) canvasWidth / srcImageWidth;   // 缩放到view宽
            float scaleTemp2 = (float) canvasHeight / srcImageHeight; // 缩放到view高

            //按照缩放小的一边来
            if (scaleTemp > scaleTemp2) {
                scaleTemp = scaleTemp2;
            }


            STRect strect = getFaceRectByCameraPosition(mCameraType, srcImageHeight, srcImageWidth, detectedFace.getRect());


            int left = (int) (strect.getRect().left * scaleTemp);
            int top = (int) (strect.getRect().top * scaleTemp);
            int right = (int) (strect.getRect().right * scaleTemp);
            int bottom = (int) (strect.getRect().bottom * scaleTemp);


            //左右相等　上下相等
            if (scaleTemp >= scaleTemp2) {
                int tempX = (int) (canvasWidth - srcImageWidth * scaleTemp) / 2;
                left = tempX + left;
                right = tempX + right;
            } else {
                int tempY = (int) (canvasHeight - srcImageHeight * scaleTemp) / 2;

                bottom = bottom + tempY;
                top = top + tempY;
            }
            int offsetX = (right - left) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
            int offsetY = (bottom - top) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
            Rect focusRect = new Rect(left - offsetX, top - offsetY, right + offsetX, bottom + offsetY);

            Drawable faceFocus;
            // The threshold uses the mapped width before padding, as in the StFace methods.
            if (right - left > DensityUtil.dip2px(RBApplication.getInstance(), 40.0f)) {
                faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.face_link_focus);
            } else {
                faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.ico_face_detect_nine_small);
            }
            faceFocus.setBounds(focusRect);
            faceFocus.draw(canvas);
            faceFocus.setCallback(null);


        }
    }

    /**
     * The ratios depend only on the screen and image sizes, so they are computed once, before the
     * loop.
     */
    public static void drawMultiFaceRect(Canvas canvas, STMobile106[] detectedFaces, int srcImageHeight, int srcImageWidth, CameraType mCameraType) {

        if (canvas != null && detectedFaces != null) {
            int canvasWidth = ScreenUtils.getScreenWidthPx();
            int canvasHeight = ScreenUtils.getScreenHeightPx();

            float scaleTemp = (float) canvasWidth / srcImageWidth;   // 缩放到view宽
            float scaleTemp2 = (float) canvasHeight / srcImageHeight; // 缩放到view高

            //按照缩放小的一边来
            if (scaleTemp > scaleTemp2) {
                scaleTemp = scaleTemp2;
            }
            for (STMobile106 face : detectedFaces) {
                STRect strect = getFaceRectByCameraPosition(mCameraType, srcImageHeight, srcImageWidth, face.getRect());


                int left = (int) (strect.getRect().left * scaleTemp);
                int top = (int) (strect.getRect().top * scaleTemp);
                int right = (int) (strect.getRect().right * scaleTemp);
                int bottom = (int) (strect.getRect().bottom * scaleTemp);


                //左右相等　上下相等
                if (scaleTemp >= scaleTemp2) {
                    int tempX = (int) (canvasWidth - srcImageWidth * scaleTemp) / 2;
                    left = tempX + left;
                    right = tempX + right;
                } else {
                    int tempY = (int) (canvasHeight - srcImageHeight * scaleTemp) / 2;

                    bottom = bottom + tempY;
                    top = top + tempY;
                }
                int offsetX = (right - left) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
                int offsetY = (bottom - top) / FACE_LINK_CUT_MULTIPLYING_FACTOR;
                Rect focusRect = new Rect(left - offsetX, top - offsetY, right + offsetX, bottom + offsetY);
                Drawable faceFocus;
                if (right - left > DensityUtil.dip2px(RBApplication.getInstance(), 40.0f)) {
                    faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.face_link_focus);
                } else {
                    faceFocus = RBApplication.getInstance().getResources().getDrawable(R.drawable.ico_face_detect_nine_small);
                }
                faceFocus.setBounds(focusRect);
                faceFocus.draw(canvas);
                faceFocus.setCallback(null);
            }

        }
    }

    /**
     * Returns a new STRect built from the input's edges; the input is not changed, and a null rect
     * throws. For BACK, the constructor receives imageHeight - bottom, left, imageHeight - top,
     * right. Every other camera type also reflects the second and fourth arguments against
     * imageWidth. Example: imageWidth 480, imageHeight 640, rect left 100, top 200, right 300,
     * bottom 400. BACK gives (240, 100, 440, 300); otherwise (240, 180, 440, 380).
     */
    public static STRect getFaceRectByCameraPosition(CameraType mCameraType, int imageWidth, int imageHeight, STRect rect) {

        STRect retRect = null;

        if (mCameraType == CameraType.BACK) {
            int topTemp = rect.getRect().left;
            int leftTemp = imageHeight - rect.getRect().bottom;
            int rightTemp = rect.getRect().right;
            int bottomTemp = imageHeight - rect.getRect().top;
            retRect = new STRect(leftTemp, topTemp, bottomTemp, rightTemp);
        } else {
            int topTemp = rect.getRect().left;
            int leftTemp = imageHeight - rect.getRect().bottom;
            int rightTemp = imageWidth - rect.getRect().right;
            int bottomTemp = imageHeight - rect.getRect().top;
            retRect = new STRect(leftTemp, rightTemp, bottomTemp, imageWidth - topTemp);
        }


        return retRect;

    }


}
