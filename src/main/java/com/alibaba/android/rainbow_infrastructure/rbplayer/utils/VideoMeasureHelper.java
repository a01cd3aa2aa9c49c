/*
 * Computes the size a video view should take from the parent's measure specs, the video's pixel
 * size, its rotation, its sample aspect ratio and a scale mode. Callers set the video data through
 * the setters, call doMeasure, and then read getMeasuredWidth and getMeasuredHeight; the results
 * stay in fields until the next doMeasure. fixedWidth, which is on by default, selects
 * doMeasureFixedWidth, which fits the video to one side depending on orientation; otherwise
 * doMeasureWrapped fits it within the spec modes. The view is held weakly.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer.utils;

import android.content.res.Configuration;
import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.ref.WeakReference;

public class VideoMeasureHelper {
    /**
     * Weak so the helper never keeps the view alive; lookups return null or false once the view is
     * gone.
     */
    private WeakReference<View> targetView;

    private int videoWidth;
    private int videoHeight;
    /**
     * In degrees; only 90 and 270 change the calculation, by swapping width and height.
     */
    private int videoRotation;
    /**
     * Sample aspect ratio numerator and denominator, used only by doMeasureWrapped and only when
     * both are positive.
     */
    private int sarNum;
    private int sarDen;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * When true, doMeasureFixedWidth shrinks the derived side back inside the parent instead of
     * letting it overflow.
     */
    private boolean videoCenterInside;
    /**
     * 原始比例
     */
    private int aspectRatio = 0;
    /**
     * Chooses the measuring path in doMeasure; the default is doMeasureFixedWidth.
     */
    private boolean fixedWidth = true;

    public VideoMeasureHelper(View targetView) {
        this.targetView = new WeakReference<>(targetView);
    }

    /**
     * Reads the current configuration from the view's resources; false when the view was never set
     * or has been collected.
     */
    private boolean isLandscape() {
        if (targetView == null) {
            return false;
        }
        if (targetView.get() == null) {
            return false;
        }
        return targetView.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth) {
            doMeasureFixedWidth(widthMeasureSpec, heightMeasureSpec);
        } else {
            doMeasureWrapped(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Fits the video to one parent dimension: portrait keeps the full width and derives the
     * height, landscape keeps the full height and derives the width, and videoCenterInside caps
     * either case. Video sizes are swapped for 90/270 rotation before the ratio is taken, and
     * without a video size the parent size is used as it is.
     */
    public void doMeasureFixedWidth(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;
        if (videoRotation == 90 || videoRotation == 270) {
            // the textureView inside it is responsible for the rotation of the video
            // so, when the video's rotation is 90 or 270 degrees, the video's width/height are reversed
            int tempVideoSize = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tempVideoSize;
        }

        // widthMeasureSpec/heightMeasureSpec  是父容器期望自身展示的size
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        // getDefaultSize yields the spec size for AT_MOST and EXACTLY, and the video dimension
        // only for UNSPECIFIED.
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        float ratio;
        int currentWidth;
        int currentHeight;
        // An aspectRatio of -4 skips all fitting and stores the spec ints themselves.
        if (aspectRatio != -4) {
            if (videoWidth > 0 && videoHeight > 0) {
                ratio = (float) videoWidth / videoHeight;
                //横屏
                if (isLandscape()) {
                    // 按父容器高度计算宽度，居中显示且超出父容器宽度时改按宽度计算
                    currentWidth = (int) (height * ratio);
                    // Example: height 1080 and a 1080x1920 video give ratio 0.5625 and width 607;
                    // with center-inside and a 500-wide parent the result becomes 500x888.
                    if (videoCenterInside && currentWidth > width) {
                        currentHeight = (int) (width / ratio);
                        currentWidth = width;
                    } else {
                        currentHeight = height;
                    }
                } else {
                    // Example: width 1080 and a 1920x1080 video give height 607; center-inside
                    // with a 500-high parent gives 888x500.
                    currentHeight = (int) (width / ratio);
                    if (videoCenterInside && currentHeight > height) {
                        currentWidth = (int) (height * ratio);
                        currentHeight = height;
                    } else {
                        currentWidth = width;
                    }
                }
            } else {
                // The video size is unknown (zero or negative), so the parent-derived size is
                // taken unchanged.
                currentWidth = width;
                currentHeight = height;
            }
        } else {
            currentWidth = widthMeasureSpec;
            currentHeight = heightMeasureSpec;
        }
        measuredWidth = currentWidth;
        measuredHeight = currentHeight;
    }

    /**
     * Fits the video inside the spec modes. When both are AT_MOST, the aspectRatio mode applies.
     * When one or both sides are EXACTLY, that exact size is kept and the other side is derived
     * from the video size. Otherwise the video's own size is used, shrunk to any AT_MOST bound.
     */
    public void doMeasureWrapped(int widthMeasureSpec, int heightMeasureSpec) {
        // Here the specs, not the video size, are swapped for 90/270, so the spec sizes below are
        // compared against the unrotated video dimensions.
        if (videoRotation == 90 || videoRotation == 270) {
            // the textureView inside it is responsible for the rotation of the video
            // so, when the video's rotation is 90 or 270 degrees, the width/height are reversed
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        // widthMeasureSpec/heightMeasureSpec  是父容器期望自身展示的size
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        float ratio;
        int currentWidth;
        int currentHeight;
        if (aspectRatio != -4) {
            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

                // Only this branch honours aspectRatio and the sample aspect ratio; the EXACTLY
                // and remaining branches use the raw videoWidth and videoHeight.
                if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                    // This is the ratio the parent allows; comparing it with the target ratio
                    // tells whether width or height is the limiting side.
                    float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                    switch (aspectRatio) {
                        case 1:
                            // 16:9
                            if (videoRotation == 90 || videoRotation == 270) {
                                ratio = 9.0f / 16;
                            } else {
                                ratio = 16.0f / 9;
                            }
                            break;
                        case 2:
                            // 4:3
                            if (videoRotation == 90 || videoRotation == 270) {
                                ratio = 3.0f / 4;
                            } else {
                                ratio = 4.0f / 3;
                            }
                            break;
                        case 3:
                            ratio = 1.0f;
                            break;
                        // Modes other than 1 to 3 use the video's own ratio, scaled by the sample
                        // aspect ratio when both parts are positive; for example, 720x576 with
                        // 16:15 gives 1.333.
                        default:
                            ratio = (float) videoWidth / (float) videoHeight;
                            if (sarNum > 0 && sarDen > 0) {
                                ratio = ratio * sarNum / sarDen;
                            }
                            break;
                    }
                    // Example: an AT_MOST 1080x1920 spec and a 1920x1080 video at mode 0 give
                    // ratio 1.778, which is above 0.5625, so modes 0 to 3 return 1080x607 and mode
                    // 4 returns 3413x1920.
                    boolean shouldBeWider = ratio > specAspectRatio;
                    switch (aspectRatio) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            if (shouldBeWider) {
                                // too wide, fix width
                                currentWidth = widthSpecSize;
                                currentHeight = (int) (currentWidth / ratio);
                            } else {
                                // too high, fix height
                                currentHeight = heightSpecSize;
                                currentWidth = (int) (currentHeight * ratio);
                            }
                            break;
                        // Mode 4 fills: it keeps the spec size on the side that makes the result
                        // cover the parent, so the other side may exceed the spec.
                        case 4:
                            if (shouldBeWider) {
                                // not high enough, fix height
                                currentHeight = heightSpecSize;
                                currentWidth = (int) (currentHeight * ratio);
                            } else {
                                // not wide enough, fix width
                                currentWidth = widthSpecSize;
                                currentHeight = (int) (currentWidth / ratio);
                            }
                            break;
                        // Other modes never grow past the video's pixel size on the side they
                        // keep.
                        default:
                            if (shouldBeWider) {
                                // not high enough, use width.
                                currentWidth = Math.min(videoWidth, widthSpecSize);
                                currentHeight = (int) (currentWidth / ratio);
                            } else {
                                // not wide enough, use height.
                                currentHeight = Math.min(videoHeight, heightSpecSize);
                                currentWidth = (int) (currentHeight * ratio);
                            }
                            break;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY
                        && heightSpecMode == MeasureSpec.EXACTLY) {
                    // the size is fixed
                    currentWidth = widthSpecSize;
                    currentHeight = heightSpecSize;
                    // for compatibility, we adjust size based on aspect ratio
                    if (videoWidth * currentHeight < currentWidth * videoHeight) {
                        currentWidth = currentHeight * videoWidth / videoHeight;
                    } else if (videoWidth * currentHeight > currentWidth * videoHeight) {
                        currentHeight = currentWidth * videoHeight / videoWidth;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    currentWidth = widthSpecSize;
                    currentHeight = currentWidth * videoHeight / videoWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && currentHeight > heightSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        currentHeight = heightSpecSize;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    currentHeight = heightSpecSize;
                    currentWidth = currentHeight * videoWidth / videoHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && currentWidth > widthSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        currentWidth = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    currentWidth = videoWidth;
                    currentHeight = videoHeight;
                    // The video size is shrunk by height first and then by width, keeping its
                    // proportions each time.
                    if (heightSpecMode == MeasureSpec.AT_MOST && currentHeight > heightSpecSize) {
                        // too tall, decrease both width and height
                        currentHeight = heightSpecSize;
                        currentWidth = currentHeight * videoWidth / videoHeight;
                    }
                    if (widthSpecMode == MeasureSpec.AT_MOST && currentWidth > widthSpecSize) {
                        // too wide, decrease both width and height
                        currentWidth = widthSpecSize;
                        currentHeight = currentWidth * videoHeight / videoWidth;
                    }
                }

            } else {
                // An unknown video size falls back to the getDefaultSize results.
                currentWidth = width;
                currentHeight = height;
            }
        } else {
            currentWidth = widthMeasureSpec;
            currentHeight = heightMeasureSpec;
        }
        measuredWidth = currentWidth;
        measuredHeight = currentHeight;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public boolean getVideoCenterInside() {
        return videoCenterInside;
    }

    public View getView() {
        if (targetView == null) {
            return null;
        }
        return targetView.get();
    }

    /**
     * Selects the scaling mode: 1 is 16:9, 2 is 4:3, 3 is square, 4 fills and -4 bypasses fitting;
     * setRatio writes the same field.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public void setRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setVideoCenterInside(boolean videoCenterInside) {
        this.videoCenterInside = videoCenterInside;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    /**
     * Used only in the wrapped path, and only when both values are positive.
     */
    public void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    /**
     * Zero or negative sizes make both measure paths fall back to the parent-derived size.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }
}
