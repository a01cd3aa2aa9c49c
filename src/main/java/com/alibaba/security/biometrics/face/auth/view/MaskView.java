/*
 * Draws a white full-screen mask with a transparent circular hole, can animate the hole's size,
 * and can draw three sets of short arcs at the hole's right, bottom and left as pose guidance.
 * Callers set the screen size, hole geometry and guidance levels through setters. onDraw builds
 * the hole path from those values, erases it from a white fill with a CLEAR xfermode, then strokes
 * the guidance arcs on top. startScale records a time-based animation; each onDraw asks
 * getCurrentScale for the current factor and invalidates itself again until that returns -1,
 * firing the start and end callbacks on the way. The default diameter and center are derived from
 * the screen size once and then kept, so the screen size should be set before the first draw.
 */
package com.alibaba.security.biometrics.face.auth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.security.biometrics.build.CrashReporter;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 采集界面遮罩，提供遮罩镂空动画能力
 *
 */
public class MaskView extends View {

    /**
     * Cached hole outline; null means it is rebuilt on the next draw. While no animation runs,
     * onDraw reuses it unchanged, so after an animation the hole keeps the size of the last
     * animated frame until a geometry setter clears this field.
     */
    private Path maskPath;

    /**
     * Paint that erases the hole; it is created lazily in onDraw and carries the CLEAR xfermode
     * only around its single drawPath call.
     */
    private Paint clearPaint;

    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;

    /**
     * 屏幕高度
     */
    private int screenHeight = 0;

    /**
     * 镂空圆直径，如果不传默认使用屏幕宽度的540/750
     */
    private int circleDiameter = -1;

    /**
     * 镂空圆竖向居中坐标
     */
    private int circleCenterY = -1;

    /**
     * scale动画开始时间
     */
    private long animStartTime = -1;
    /**
     * 动画总时长
     */
    private long animDuration = -1;

    /**
     * 镂空圆动画的起始scale值
     */
    private float animStartScale = -1;
    /**
     * 镂空圆动画的结束scale值
     */
    private float animEndScale = -1;

    /**
     * 动画推进比例阈值，一般为0-1的值，动画推进比例超过该值后直接使用结束scale值
     */
    private float scaleThreshold = 0.4f;

    /**
     * Set by startScale and cleared once onScaleEnd has been delivered, so a given callback
     * receives at most one end notification.
     */
    private ScaleCallback callback;
    /**
     * Despite the name, this guards onScaleStart: it turns true on the first animated frame that
     * finds a non-null callback, and startScale resets it.
     */
    private boolean scaleEndNotified = false;

    /**
     * Stroke paints for the guidance arcs, built lazily; their width is taken from screenWidth at
     * creation, so a later setScreenWidth does not change it.
     */
    private Paint activePaint;
    private Paint warnPaint;
    private Paint grayPaint;

    /**
     * 左边幅值引导状态
     */
    private int leftAmplitudeGuidance = -1;
    /**
     * 右边幅值引导状态
     */
    private int rightAmplitudeGuidance = -1;
    /**
     * 下边幅值引导状态
     */
    private int downAmplitudeGuidance = -1;

    /**
     * 三个引导状态在圆圈的圆心角度
     */
    private int[] amplitudeAngles = new int[]{0, 90, 180};

    /**
     * 用于绘制三个引导状态的圆弧角度张跨角度
     */
    private int[] amplitudeSpans = new int[]{0, 30, 16, 10};

    /**
     * Each constructor puts the view on a software layer, so the CLEAR xfermode in onDraw erases
     * pixels of this view's own layer rather than drawing a color.
     */
    public MaskView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public MaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public MaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * 获取引导场景的画笔
     *
     * @param guidance 引导状态，1-3返回activePaint，其余返回灰色画笔
     */
    private Paint getAmplitudePaint(int guidance) {
        // 圆弧粗细按750宽度设计稿中的6像素等比换算
        float strokeWidth = screenWidth * 6 / 750;
        // The stroke width above is computed in int before conversion, e.g. 1080 * 6 / 750 = 8,
        // not 8.64. Any guidance value outside 1 to 3, including -1, ends in the gray branch.
        switch (guidance) {
            case 1:
            case 2:
                if (warnPaint == null) {
                    warnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    warnPaint.setColor(0xFF4E6AF0);
                    warnPaint.setStrokeWidth(strokeWidth);
                    warnPaint.setStyle(Paint.Style.STROKE);
                    warnPaint.setStrokeCap(Paint.Cap.ROUND);
                }
                // 继续执行case 3，返回activePaint
            case 3:
                // Once created, a paint is cached, so the first call fixes its color and width for
                // every later call.
                if (activePaint == null) {
                    activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    activePaint.setColor(0xFF64CE7C);
                    activePaint.setStrokeWidth(strokeWidth);
                    activePaint.setStyle(Paint.Style.STROKE);
                    activePaint.setStrokeCap(Paint.Cap.ROUND);
                }
                return activePaint;
            case 0:
            default:
                if (grayPaint == null) {
                    grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    grayPaint.setColor(0xFFDFE1DF);
                    grayPaint.setStrokeWidth(strokeWidth);
                    grayPaint.setStyle(Paint.Style.STROKE);
                    grayPaint.setStrokeCap(Paint.Cap.ROUND);
                }
                return grayPaint;
        }
    }

    /**
     * 获取引导的小弧形路径
     *
     * @param amplitudeId 引导方向在amplitudeAngles中的下标
     * @param degreeId    档位，决定弧线半径及在amplitudeSpans中的张跨角度
     */
    private Path getAmplitudePath(Canvas canvas, int amplitudeId, int degreeId) {
        // The base radius is half the hole diameter, but degrees 1 to 3 replace it with fixed
        // fractions of screen width. With screenWidth 750 the radii are 287, 305 and 324; with
        // 1080, degree 1 gives 1080 * 574 / 750 = 826, halved to 413.
        Path path = new Path();
        // 引导尺寸同遮罩
        float radius = circleDiameter / 2;
        // 按档位选择弧线半径
        if (degreeId == 1) {
            radius = screenWidth * 574 / 750 / 2;
        } else if (degreeId == 2) {
            radius = screenWidth * 610 / 750 / 2;
        } else if (degreeId == 3) {
            radius = screenWidth * 648 / 750 / 2;
        }

        LogUtil.debug("MaskView", "[getAmplitudeGuidancePath] ... range: " + degreeId + " radius: " + radius);

        // The bounding square is centered horizontally on the screen and vertically on the
        // circleCenterY field. That field is read directly here, so it relies on onDraw having
        // stored a default through getCircleCenterY first.
        RectF rect = new RectF(screenWidth / 2 - radius, circleCenterY - radius,
                screenWidth / 2 + radius, circleCenterY + radius);
        // Each arc is centered on its direction angle, measured clockwise from 3 o'clock: index 0
        // (0°) is right, 1 (90°) is bottom and 2 (180°) is left. Degree 1 spans 30°, so the right
        // arc runs from -15° to 15°; degrees 2 and 3 span 16° and 10°, so the outer arcs are
        // shorter.
        path.addArc(rect, amplitudeAngles[amplitudeId] - (float) amplitudeSpans[degreeId] / 2, amplitudeSpans[degreeId]);
        return path;
    }

    /**
     * Draws three concentric arcs per direction, with degree 1 innermost. A guidance level n from
     * 0 to 3 colors the inner n arcs with that level's paint and leaves the rest gray; -1 or any
     * other value draws nothing on that side. For example, left level 2 colors the degree 1 and 2
     * arcs and leaves the degree 3 arc gray.
     */
    private void drawAmplitudeGuidance(Canvas canvas) {
        LogUtil.debug("MaskView", "[drawAmplitudeGuidance] start ...");

        LogUtil.debug("MaskView", "[drawAmplitudeGuidance] ... drawAmplitudeGuidance leftAmplitudeGuidance: " + leftAmplitudeGuidance + " rightAmplitudeGuidance: " + rightAmplitudeGuidance + " downAmplitudeGuidance: " + downAmplitudeGuidance);

        // 画左边引导
        switch (leftAmplitudeGuidance) {
            // The left side uses angle index 2 (180°).
            case 0:
                canvas.drawPath(getAmplitudePath(canvas, 2, 1), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 2, 2), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 2, 3), getAmplitudePaint(0));
                break;
            case 1:
                canvas.drawPath(getAmplitudePath(canvas, 2, 1), getAmplitudePaint(leftAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 2, 2), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 2, 3), getAmplitudePaint(0));
                break;
            case 2:
                canvas.drawPath(getAmplitudePath(canvas, 2, 1), getAmplitudePaint(leftAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 2, 2), getAmplitudePaint(leftAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 2, 3), getAmplitudePaint(0));
                break;
            case 3:
                canvas.drawPath(getAmplitudePath(canvas, 2, 1), getAmplitudePaint(leftAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 2, 2), getAmplitudePaint(leftAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 2, 3), getAmplitudePaint(leftAmplitudeGuidance));
                break;
            default:
                break;
        }
        // 画右边引导
        switch (rightAmplitudeGuidance) {
            // The right side uses angle index 0 (0°).
            case 0:
                canvas.drawPath(getAmplitudePath(canvas, 0, 1), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 0, 2), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 0, 3), getAmplitudePaint(0));
                break;
            case 1:
                canvas.drawPath(getAmplitudePath(canvas, 0, 1), getAmplitudePaint(rightAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 0, 2), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 0, 3), getAmplitudePaint(0));
                break;
            case 2:
                canvas.drawPath(getAmplitudePath(canvas, 0, 1), getAmplitudePaint(rightAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 0, 2), getAmplitudePaint(rightAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 0, 3), getAmplitudePaint(0));
                break;
            case 3:
                canvas.drawPath(getAmplitudePath(canvas, 0, 1), getAmplitudePaint(rightAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 0, 2), getAmplitudePaint(rightAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 0, 3), getAmplitudePaint(rightAmplitudeGuidance));
                break;
            default:
                break;
        }
        // 画下面引导
        switch (downAmplitudeGuidance) {
            // The bottom side uses angle index 1 (90°, straight down on screen).
            case 0:
                canvas.drawPath(getAmplitudePath(canvas, 1, 1), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 1, 2), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 1, 3), getAmplitudePaint(0));
                break;
            case 1:
                canvas.drawPath(getAmplitudePath(canvas, 1, 1), getAmplitudePaint(downAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 1, 2), getAmplitudePaint(0));
                canvas.drawPath(getAmplitudePath(canvas, 1, 3), getAmplitudePaint(0));
                break;
            case 2:
                canvas.drawPath(getAmplitudePath(canvas, 1, 1), getAmplitudePaint(downAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 1, 2), getAmplitudePaint(downAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 1, 3), getAmplitudePaint(0));
                break;
            case 3:
                canvas.drawPath(getAmplitudePath(canvas, 1, 1), getAmplitudePaint(downAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 1, 2), getAmplitudePaint(downAmplitudeGuidance));
                canvas.drawPath(getAmplitudePath(canvas, 1, 3), getAmplitudePaint(downAmplitudeGuidance));
                break;
            default:
                break;
        }
        LogUtil.debug("MaskView", "[drawAmplitudeGuidance] ... end");
    }

    /**
     * 重置左、右、下三个方向的幅值引导状态
     */
    public void resetAmplitudeGuidance() {
        // -1 hides every arc. No invalidate is issued here, so the change appears only on the next
        // onDraw.
        this.leftAmplitudeGuidance = -1;
        this.rightAmplitudeGuidance = -1;
        this.downAmplitudeGuidance = -1;
    }

    /**
     * 设置镂空圆scale的动画初始值、动画时长及过程中回调触发时机
     *
     * @param animStartScale 镂空圆scale动画开始的scale值
     * @param animEndScale   scale动画结束的scale值
     * @param animDuration   scale动画时长，单位为毫秒
     * @param callback       scale动画在开始及结束时的回调
     */
    public void startScale(float animStartScale, float animEndScale, long animDuration, ScaleCallback callback) {
        LogUtil.debug("MaskView", "[startScale] start ...");
        this.animStartScale = animStartScale;
        this.animEndScale = animEndScale;
        this.animDuration = animDuration;
        this.callback = callback;
        // Re-arms the start notification so a new callback gets onScaleStart. A callback replaced
        // here before its animation ended never receives onScaleEnd.
        scaleEndNotified = false;
        // 第一次触发scale，animStartTime初始化为-1；之后每次触发scale，每次触发时更新动画开始时间
        animStartTime = SystemClock.uptimeMillis();
        // 触发scale的开始，需要让遮罩重新绘制
        invalidate();
        LogUtil.debug("MaskView", "[startScale] ... end");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtil.debug("MaskView", "[onDraw] start ...");
        super.onDraw(canvas);

        // A failure while drawing or inside a callback is logged and reported instead of leaving
        // onDraw. A failed frame skips the remaining steps, including the re-invalidate that
        // drives the animation.
        try {
            // 初始化画笔
            if (clearPaint == null) {
                clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                clearPaint.setColor(Color.WHITE);
            }
            // 获取当前镂空圆scale动画的缩放系数，动画未进行时为-1
            float currentScale = getCurrentScale();

            // The path is rebuilt only when none exists or an animation is running; otherwise the
            // cached one is reused.
            if (maskPath == null  ||currentScale!=-1) {
                // 获取镂空圆的直径
                float circleDiameter = getCircleDiameter();
                // 获取镂空圆的竖向居中坐标
                float circleCenterY = getCircleCenterY();
                // The local variables shadow the fields, so scaling never changes the stored
                // diameter. Only positive factors apply, since -1 means idle. Example: diameter
                // 540 at scale 0.96 gives 518.4, a radius of 259.2.
                if (currentScale > 0) {
                    circleDiameter *= currentScale;
                }

                maskPath = new Path();

                LogUtil.debug("MaskView", "[onDraw] ------------++++++++++++++++++++ x: " + screenWidth / 2);
                LogUtil.debug("MaskView", "[onDraw] ------------++++++++++++++++++++ y: " + circleCenterY);
                float radius = circleDiameter / 2.0f;
                LogUtil.debug("MaskView", "[onDraw] ------------++++++++++++++++++++ radius: " + radius);
                maskPath.addCircle(screenWidth / 2, circleCenterY, radius, Path.Direction.CW);
            }

            // The white fill comes first and the circle is erased from it afterwards; in the
            // reverse order the fill would cover the hole.
            canvas.drawColor(Color.WHITE);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(maskPath, clearPaint);
            clearPaint.setXfermode(null);

            LogUtil.debug("MaskView", "[onDraw] ------------++++++++++++++++++++ currentScale: " + currentScale);
            LogUtil.debug("MaskView", "[onDraw] ------------++++++++++++++++++++ animEndScale: " + animEndScale);
            // 当currentScale不为-1时说明scale动画触发了但还没结束，需要继续invalidate下一帧
            if (currentScale != -1) {
                LogUtil.debug("MaskView", "[onDraw] ------------++++++++++++++++++++ invalidate ...");
                // Requesting another frame from inside onDraw drives the animation, which keeps
                // looping until getCurrentScale returns -1 after the duration has passed.
                invalidate();
                // If no callback is set, the flag stays false and no start notification is
                // pending.
                if (!scaleEndNotified) {
                    if (callback != null) {
                        callback.onScaleStart();
                        scaleEndNotified = true;
                    }
                }
            }
            // currentScale为-1时动画已结束，通知结束回调并清除回调
            else {
                // This runs on the first idle frame after an animation, and on any draw where a
                // callback is set but no animation is active. The finally clears the callback even
                // if onScaleEnd throws, so it is never delivered twice.
                if (callback != null) {
                    try {
                        LogUtil.debug("MaskView", "[onDraw] ------------++++++++++++++++++++ onScaleEnd");
                        callback.onScaleEnd();
                    } finally {
                        callback = null;
                    }
                }

            }

            // The arcs are drawn after the hole is cut, so they stay visible over both the hole
            // and the white mask.
            drawAmplitudeGuidance(canvas);
        } catch (Throwable e) {
            LogUtil.error("MaskView", e);
            CrashReporter.getInstance().reportError(e);
        }

        LogUtil.debug("MaskView", "[onDraw] ... end");
    }

    /**
     * 根据给定时间获取镂空圆当前动画的scale值
     *
     * @return scale值
     */
    private float getCurrentScale() {

        LogUtil.debug("MaskView", "[getCurrentScale] start ...");

        // 镂空圆scale值取决于scale开始时间、当前时间等
        float t;
        // This is the same clock startScale uses for animStartTime, so the elapsed difference is
        // consistent.
        long currentTime = SystemClock.uptimeMillis();

        LogUtil.debug("MaskView", "[getCurrentScale] ... ------------++++++++++++++++++++ animStartTime:" + animStartTime);
        LogUtil.debug("MaskView", "[getCurrentScale] ... ------------++++++++++++++++++++ currentTime:" + currentTime);
        /*
         * 满足下列条件之一说明scale动画已经停止：
         * 1. animDuration未设置
         * 2. animStartTime未设置
         * 3. 设置了动画开始缩放scale值和结束缩放scale值，且其中有scale值被设置为-1
         * 4. 当前时间与scale动画开始时间之差已经超过动画时长
         */
        if (animDuration == -1 || animStartTime == -1 || animEndScale == -1 || animStartScale == -1 || currentTime - animStartTime > animDuration) {
            LogUtil.debug("MaskView", "[getCurrentScale] ... ------------++++++++++++++++++++ end -2- -1");
            return -1;
        }

        // 计算动画过程的推进比例
        float nowPercent = ((float) (currentTime - animStartTime)) / animDuration;
        // Example with start 1.0, end 0.8, duration 1000 and threshold 0.4: at 200 ms t is 0.2 and
        // the scale is 1.0 + 0.2 * (-0.2) = 0.96. At 400 ms it reaches 0.92; just past that it
        // jumps to the end value 0.8, and after 1000 ms the method returns -1.
        t = nowPercent;
        LogUtil.debug("MaskView", "[getCurrentScale] ... ------------++++++++++++++++++++ t:" + t);

        // 当动画过程推进比例大于magicValue值时，直接返回结束scale值
        if (t > scaleThreshold) {

            LogUtil.debug("MaskView", "[getCurrentScale] ... ------------++++++++++++++++++++ end -0- " + animEndScale);

            return animEndScale;
        }
        // 当动画过程推进比例不大于magicValue值时，通过线性插值得到当前动画的scale值
        else {
            float currentScale = animStartScale + t * (animEndScale - animStartScale);
            LogUtil.debug("MaskView", "[getCurrentScale] ... ------------++++++++++++++++++++ end -1- " + currentScale);
            return currentScale;
        }
    }

    /***************************  遮罩能力配置API  ****************************/

    /**
     * 设置镂空圆直径
     *
     * @param circleDiameter 镂空圆直径
     */
    public void setCircleDiameter(int circleDiameter) {
        // A negative value restores the screen-width default on the next draw. Clearing the path
        // forces a rebuild, but no invalidate is requested here.
        this.circleDiameter = circleDiameter;
        // 遮罩镂空圆直径更新了，需要重置镂空圆
        maskPath = null;
    }

    /**
     * 设置镂空圆的竖向居中坐标
     *
     * @param circleCenterY 镂空圆竖向居中坐标
     */
    public void setCircleCenterY(int circleCenterY) {
        this.circleCenterY = circleCenterY;
        // 镂空圆的竖向居中坐标更新了，需要重置镂空圆
        maskPath = null;
    }

    /**
     * 获取镂空圆直径，如果没设置则使用默认值<br />
     * circleDiameter = screenWidth * 540 / 750
     *
     * @return 镂空圆直径
     */
    private int getCircleDiameter() {
        // The default is written back into the field, so it is computed only once and a width set
        // afterwards does not change it. Example: 1080 * 540 / 750 = 777, truncated from 777.6.
        if (circleDiameter < 0) {
            circleDiameter = screenWidth * 540 / 750;
        }
        return circleDiameter;
    }

    /**
     * 获取镂空圆的竖向居中坐标，如果没设置镂空圆竖向居中坐标，则使用默认，默认circleCenterY = screenHeight * 602 / 1334
     *
     * @return 镂空圆的竖向居中坐标
     */
    private int getCircleCenterY() {
        // Like the diameter, the default is computed once and stored. Example: 1920 * 602 / 1334 =
        // 866 after integer truncation.
        if (circleCenterY < 0) {
            circleCenterY = screenHeight * 602 / 1334;
        }
        return circleCenterY;
    }

    /**
     * 设置屏幕高度
     *
     * @param screenHeight 屏幕高度
     */
    public void setScreenHeight(int screenHeight) {
        // Only the default center uses this, and only if it has not yet been computed.
        this.screenHeight = screenHeight;
    }

    /**
     * 设置屏幕宽度
     *
     * @param screenWidth 屏幕宽度
     */
    public void setScreenWidth(int screenWidth) {
        // The screen width drives the horizontal center, the arc radii, the stroke width and the
        // default diameter. The center and the radii read it on every draw; the stroke width and
        // the diameter are cached.
        this.screenWidth = screenWidth;
    }

    /**
     * 设置scale动画的推进比例阈值，动画推进比例超过该值后直接使用结束scale值
     *
     * @param scaleThreshold 推进比例阈值
     */
    public void setScaleMagicValue(float scaleThreshold) {
        // Within the duration t never exceeds 1, so a value of 1 or more interpolates over the
        // whole animation. A negative value jumps straight to the end scale.
        this.scaleThreshold = scaleThreshold;
    }

    /**
     * 设置左边角度的引导状态
     */
    public void setLeftAmplitudeGuidance(int leftAmplitudeGuidance) {
        // As with the other guidance setters, the new level appears only on the next onDraw, since
        // no invalidate is issued.
        this.leftAmplitudeGuidance = leftAmplitudeGuidance;
    }

    /**
     * 设置右边角度的引导状态
     */
    public void setRightAmplitudeGuidance(int rightAmplitudeGuidance) {
        this.rightAmplitudeGuidance = rightAmplitudeGuidance;
    }

    /**
     * 设置下边角度的引导状态
     */
    public void setDownAmplitudeGuidance(int downAmplitudeGuidance) {
        this.downAmplitudeGuidance = downAmplitudeGuidance;
    }

    /**
     * scale动画的触发及结束回调接口
     */
    public interface ScaleCallback {
        /**
         * scale动画开始时的回调，回调在主线程中执行，注意不要做耗时动作
         */
        void onScaleStart();

        /**
         * scale动画结束时的回调，回调在主线程中执行，注意不要做耗时动作
         */
        void onScaleEnd();
    }
}
