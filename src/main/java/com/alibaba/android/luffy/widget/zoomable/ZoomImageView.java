/*
 * Shows a drawable through one Matrix, scaleMatrix, which is fitted to the view width on the first
 * global layout that finds a drawable. After that the user can pinch, double-tap and drag it.
 * onTouch passes each event to a tap GestureDetector and a ScaleGestureDetector and handles
 * dragging itself. Every change goes through translateBy or scaleAround, which also report the
 * displayed-width ratio and translation to the GestureListener, and is then pushed with
 * setImageMatrix. changeMatrix rebuilds the matrix with a scale multiple and a rotation, and
 * wouldExceedEdges later uses those values to block drags. The scale limits stay zero until
 * onGlobalLayout has run; reset allows a new fit.
 */
package com.alibaba.android.luffy.widget.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.text.DecimalFormat;

/**
 * Registers itself as its own OnTouchListener in the constructor, so replacing the touch listener
 * from outside removes pan and pinch handling.
 */
public class ZoomImageView extends AppCompatImageView implements
    ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener,
    View.OnTouchListener {

  private final String tag = "ZoomImageView";

  /**
   * Shared scratch buffer that every getValues call here overwrites; read it only right after
   * filling it.
   */
  private final float[] matrixValues = new float[9];
  /**
   * The single transform for the drawable. Methods change it in place and it only takes effect on
   * the next setImageMatrix call.
   */
  private Matrix scaleMatrix = new Matrix();

  /**
   * Makes the fit in onGlobalLayout run once; reset clears it.
   */
  private boolean layoutDone; //是否layout完成
  private boolean inViewPager = false; //是否在viewpager中
  private ViewParent viewPagerParent; //所在的viewpager
  private ScaleType initialScaleType = ScaleType.FIT_END; //图片加载类型
  //支持的最小缩放比例
  private float minScale;
  //支持的中等缩放比例
  private float mediumScale;
  //支持的最大缩放比例
  private float maxScale;

  private ScaleGestureDetector scaleDetector; //双点缩放手势类
  private GestureDetector gestureDetector; //点击手势类

  /**
   * touchSlop is in pixels from ViewConfiguration; lastPointerCount lets onTouch notice a finger
   * being added or lifted.
   */
  private int lastPointerCount, touchSlop; //上一次触摸事件的数量
  private float lastTouchX, lastTouchY; //上一次手指划过的移动位置
  private float downX, downY; //按下时x,y坐标
  private boolean dragStarted; //是否开始拖拽
  private boolean canScrollX, canScrollY; //是否可以拖拽x，y方向

  private boolean animating; //是否正在播放动画
  //编辑时的基准缩放比例，以及changeMatrix传入的缩放参数
  private float baseScale = -1f, pendingScale = -1f;
  /**
   * Degrees from changeMatrix; while it is 0, wouldExceedEdges always answers false.
   */
  private float pendingRotation = 0;
  /**
   * Scale at the end of the last pinch; changeMatrix restores it when it is larger than the new
   * base.
   */
  private float savedScale = -1f;
  /**
   * Vertical translation right after the initial fit; the listener receives MTRANS_Y relative to
   * it.
   */
  private float baseTransY;
  /**
   * Pixels kept free below the image; while it is 0, centerImage does nothing.
   */
  private int originBottom;

  public ZoomImageView(Context context) {
    this(context, null);
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // MATRIX scale type is needed for setImageMatrix to control drawing instead of the ImageView's
    // own fitting.
    setScaleType(ScaleType.MATRIX);
    setOnTouchListener(this);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    scaleDetector = new ScaleGestureDetector(context, this);
    gestureDetector = new GestureDetector(context, tapListener);
  }

  /**
   * Field initializers run before the constructor body, so this is already set when the
   * constructor hands it to GestureDetector.
   */
  private GestureDetector.SimpleOnGestureListener tapListener =
      new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
          // Ignoring taps while an animator runs keeps two animators from compounding their step
          // factors.
          if (animating) {
            return true;
          }

          float x = e.getX();
          float y = e.getY();

          // Below mediumScale it zooms in about the tap point; otherwise it zooms out to baseScale
          // about the view centre, or to minScale about the tap when no base is set. Example:
          // minScale 0.5, mediumScale 1.0, current 0.7 leads to an animation to 1.0.
          if (Float.compare(getScale(), mediumScale) < 0) {
            // 16 ms is about one frame at 60 Hz.
            postDelayed(new ZoomAnimator(mediumScale, x, y), 16);
            animating = true;
          } else {
            float scale = minScale;
            if (Float.compare(baseScale, 0) > 0) {
              scale = baseScale;
              x = getWidth() / 2;
              y = getHeight() / 2;
            }
            postDelayed(new ZoomAnimator(scale, x, y), 16);
            animating = true;
          }
          return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
          if (clickListener != null) {
            clickListener.onClick(ZoomImageView.this);
          }
          return super.onSingleTapConfirmed(e);
        }
      };

  @Override
  public void onGlobalLayout(){
    // With no drawable it returns before setting layoutDone, so a later layout pass tries again.
    if (!layoutDone) {
      int viewWidth = getWidth();
      int viewHeight = getHeight();

      Drawable d = getDrawable();
      if (null == d) {
        return;
      }

      int drawableHeight = d.getIntrinsicHeight();
      int drawableWidth = d.getIntrinsicWidth();

      //计算图片宽度和控件宽度的比值来算出适应控件的缩放比例
      float scale = 1f;
      if (drawableWidth > viewWidth) {
        scale = (viewWidth * 1.0f) / drawableWidth;
      }
      if (drawableWidth < viewWidth) {
        scale = (viewWidth * 1.0f) / drawableWidth;
      }
      minScale = scale;
      maxScale = scale * 4;
      mediumScale = 2 * scale;
      baseScale = scale;
      // Integer division centres the unscaled drawable box, then scaling about the view centre
      // keeps it centred.
      float x = getWidth() / 2 - drawableWidth / 2;
      float y = getHeight() / 2 - drawableHeight / 2;
      translateBy(x, y);
      scaleAround(minScale, minScale, viewWidth / 2, viewHeight / 2);
      //垂直居中，并向上留出originBottom的距离
      int imageEditMargin = (int) ((viewHeight - drawableHeight * minScale) / 2 - originBottom);
      translateBy(0, imageEditMargin);

      setImageMatrix(scaleMatrix);
      try {
        scaleMatrix.getValues(matrixValues);
        // Recorded only now, so later Y offsets sent to the listener are measured from this fitted
        // position. The calls made during the fit above still used the previous value.
        baseTransY = matrixValues[Matrix.MTRANS_Y];
        RectF rect = getMatrixRectF();
        float ratio = rect.width() / getWidth();
        if (gestureListener != null) {
          gestureListener
              .onGestureUpdate(ratio, matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]
                  - baseTransY);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      layoutDone = true;
      // Searched after layout, when the view is attached and the parent chain is complete.
      findViewPagerParent();
    }
  }

  private float getScaleFactor() {
    scaleMatrix.getValues(matrixValues);
    return matrixValues[Matrix.MSCALE_X];
  }

  private float getTransXFactor() {
    scaleMatrix.getValues(matrixValues);
    return matrixValues[Matrix.MTRANS_X];
  }

  private float getTransYFactor() {
    scaleMatrix.getValues(matrixValues);
    return matrixValues[Matrix.MTRANS_Y];
  }

  /**
   * 修正偏移，保证图片无论在任何时候都不会到无法操作的位置。
   */
  private void fixTranslation() {
    //放大图片的边界
    RectF matrixRect = getMatrixRectF();
    // On each axis, an image at least as large as the view has any gap at its edges closed; a
    // smaller image is centred, which overrides the edge delta.
    float deltaX = 0, deltaY = 0;

    final int viewWidth = getWidth();
    //view的高度
    final int viewHeight = getHeight();
    // 判断移动或缩放后，图片显示是否超出屏幕边界
    if (matrixRect.width() >= viewWidth && matrixRect.left > 0) {
      // 横向图片左边超出屏幕边界
      deltaX = -matrixRect.left;
    }

    if (matrixRect.width() >= viewWidth && matrixRect.right < viewWidth) {
      // 横向图片右边超出屏幕边界
      deltaX = viewWidth - matrixRect.right;
    }

    if (matrixRect.height() >= viewHeight && matrixRect.top > 0) {
      // 纵向图片上边超出屏幕边界
      deltaY = -matrixRect.top;
    }

    if (matrixRect.height() >= viewHeight && matrixRect.bottom < viewHeight) {
      // 纵向图片下边超出屏幕边界
      deltaY = viewHeight - matrixRect.bottom;
    }

    // Example: view width 1080, image from 100 to 900 (width 800): deltaX = 540 - 900 + 400 = 40,
    // giving left 140 and right 940.
    if (matrixRect.width() < viewWidth ) {
      // 图片宽度小于控件时横向居中
      deltaX = viewWidth / 2f - matrixRect.right + matrixRect.width() / 2;
    }

    if (matrixRect.height() < viewHeight) {
      // 图片高度小于控件时纵向居中
      deltaY = viewHeight / 2f - matrixRect.bottom + matrixRect.height() / 2;
    }

    translateBy(deltaX, deltaY);
  }

  /**
   * Like fixTranslation's edge rules but never centres, and only acts on the axes the last drag
   * marked scrollable; on each axis the later check wins if both edges show a gap.
   */
  private void clampTranslation() {
    RectF matrixRect = getMatrixRectF();

    float deltaX = 0, deltaY = 0;

    final int viewWidth = getWidth();
    final int viewHeight = getHeight();

    if (matrixRect.top > 0 && canScrollY) {
      deltaY = -matrixRect.top;
    }

    if (matrixRect.bottom < viewHeight && canScrollY) {
      deltaY = viewHeight - matrixRect.bottom;
    }

    if (matrixRect.left > 0 && canScrollX) {
      deltaX = -matrixRect.left;
    }

    if (matrixRect.right < viewWidth && canScrollX) {
      deltaX = viewWidth - matrixRect.right;
    }
    translateBy(deltaX, deltaY);
  }

  private GestureListener gestureListener;

  private float roundToTwoDecimals(float d) {
    float two;
    try {
      DecimalFormat twoDForm = new DecimalFormat("0.00");
      two = Float.parseFloat(twoDForm.format(d));
    } catch (NumberFormatException e) {
      e.printStackTrace();
      two = d;
    }
    return two;
  }

  /**
   * Predicts whether moving by deltaX, deltaY would expose view area past the rotated image's
   * edges. It places the rotated corners on the axis-aligned bounds, then compares the slopes from
   * those corners to each view corner with the image edges' slopes.
   */
  private boolean wouldExceedEdges(float deltaX, float deltaY) {
    if (pendingRotation <= 0f || pendingScale <= 0f) {
      return false;
    }
    RectF matrixRect = getMatrixRectF();
    final int viewWidth = getWidth();
    final int viewHeight = getHeight();

    // Rotations above 45 degrees are handled as 360 minus the angle. Example: 30 or 330 degrees
    // both give a of 60 degrees, tanA about 1.732 and tanB about 0.577.
    double a = (90 - pendingRotation) * Math.PI / 180;
    if (pendingRotation > 45) {
      a = (90 - (360 - pendingRotation)) * Math.PI / 180;
    }
    float tanA = (float) Math.abs(Math.tan(a));
    float tanB = (float) Math.abs(Math.tan(pendingRotation * Math.PI / 180));
    float deltaWidth, deltaHeight;

    int height = (int) matrixRect.height();
    int width = (int) matrixRect.width();

    float top = matrixRect.top + deltaY;
    float left = matrixRect.left + deltaX;
    float bottom = matrixRect.bottom;
    float right = matrixRect.right + deltaX;

    // A tangent of exactly 1 means 45 degrees, where the corners sit at the midpoints of the
    // bounding box sides.
    if (tanA == 1) {
      deltaWidth = width / 2;
      deltaHeight = deltaWidth;
    } else {
      if (pendingRotation <= 45) {
        float x1 = height;
        //x2通过y1=y2相似三角形求得
        float x2 = (int) ((width - x1 * tanA) / (1 - tanA * tanA));
        deltaHeight = x2 * tanA;
        deltaWidth = x1 - deltaHeight;
      } else {
        float x1 = height;
        float x2 = width;
        deltaWidth = (x2 - (tanA * x1 - tanA * tanA * x2) / (1 - tanA * tanA)) * tanA;
        deltaHeight = x1 - deltaWidth;
      }
    }

    // 旋转后图片左、右两个角的纵坐标
    float rightCornerY = deltaWidth + top;
    float leftCornerY = deltaHeight + top;
    float leftDistance = 0 - left;
    float rightDistance = viewWidth - right;

    // Slopes from the left and right image corners to the view's top-left, top-right, bottom-left
    // and bottom-right corners. Float.compare ranks NaN and infinity above any finite tangent, so
    // a zero distance counts as exceeding.
    float tanC = (0 - leftCornerY) / leftDistance;
    float tanD = (0 - rightCornerY) / rightDistance;
    float tanE = (viewHeight - leftCornerY) / leftDistance;
    float tanF = (viewHeight - rightCornerY) / rightDistance;

    // Each view corner is tested against the slope of the image edge that passes near it; any
    // single failure returns true.
    if (pendingRotation <= 45) {
      if (Float.compare(Math.abs(tanC), tanA) >= 0) {
        LogUtils.info(tag, "top left\u8d85\u51fa");
        return true;
      }
      if (Float.compare(Math.abs(tanD), tanB) >= 0) {
        LogUtils.info(tag, "top right\u8d85\u51fa");
        return true;
      }
      if (Float.compare(Math.abs(tanE), tanB) >= 0) {
        LogUtils.info(tag, "bottom left\u8d85\u51fa");
        return true;
      }
      if (Float.compare(Math.abs(tanF), tanA) >= 0) {
        LogUtils.info(tag, "bottom right\u8d85\u51fa");
        return true;
      }
    } else {
      // In the over-45 case, the top-left and bottom-right tests only apply while that image
      // corner lies inside the view vertically.
      if (0 < leftCornerY) {
        if (Float.compare(Math.abs(tanC), tanB) >= 0) {
          LogUtils.info(tag, "top left\u8d85\u51fa");
          return true;
        }
      }
      if (Float.compare(Math.abs(tanD), tanA) >= 0) {
        LogUtils.info(tag, "top right\u8d85\u51fa");
        return true;
      }
      if (Float.compare(Math.abs(tanE), tanA) >= 0) {
        LogUtils.info(tag, "bottom left\u8d85\u51fa");
        return true;
      }
      if (viewHeight > rightCornerY) {
        if (Float.compare(Math.abs(tanF), tanB) >= 0) {
          LogUtils.info(tag, "bottom right\u8d85\u51fa");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns false only when originBottom is 0 or the image is larger than the view in both
   * directions. Otherwise it moves the image and returns true even if the shift is zero, which
   * ends a drag in onTouch.
   */
  private boolean centerImage(RectF rect) {
    if (originBottom == 0) {
      return false;
    }
    if (Float.compare(getWidth(), rect.width()) < 0 && Float.compare(getHeight(), rect.height()) < 0) {
      return false;
    }
    //center
    int x = (int) (getWidth() / 2 - (rect.right + rect.left) / 2f);
    int y = (int) (getHeight() / 2 - (rect.bottom + rect.top) / 2f);
    float scale = getScaleFactor();
    // The reserved space shrinks as the image grows: at twice minScale, baseY is half of
    // originBottom.
    int baseY = (int) (minScale / scale * originBottom);
    //setup top
    int bottom = (int) ((getHeight() - rect.height()) / 2f - baseY + y);
    translateBy(x, bottom);
    setImageMatrix(scaleMatrix);
    return true;
  }

  /**
   * Stops at the nearest ViewPager ancestor; without one, inViewPager stays false.
   */
  private void findViewPagerParent() {
    ViewParent viewParent = getParent();
    while (viewParent != null) {
      if (viewParent instanceof ViewPager) {
        inViewPager = true;
        viewPagerParent = viewParent;
        break;
      }
      viewParent = viewParent.getParent();
    }
  }

  /**
   * Euclidean distance, strictly greater than the slop.
   */
  private boolean isBeyondTouchSlop(float deltaX, float deltaY) {
    double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    return distance > touchSlop;
  }

  /**
   * Returns the live instance; changes made by the caller show only after the next setImageMatrix.
   */
  public Matrix getCurrentScaleMatrix() {
    return scaleMatrix;
  }

  /**
   * Maps the intrinsic drawable bounds, giving the axis-aligned bounding box when rotated, or an
   * empty rect when there is no drawable.
   */
  public RectF getMatrixRectF() {
    Matrix matrix = scaleMatrix;
    RectF rect = new RectF();
    Drawable d = getDrawable();
    if (null != d) {
      rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
      matrix.mapRect(rect);
    }
    return rect;
  }

  /**
   * 获得当前变换矩阵的缩放值
   */
  public float getScale() {
    // Uses its own array so it does not disturb matrixValues. With rotation applied, this entry is
    // the scale times the cosine of the angle.
    float[] f = new float[9];
    scaleMatrix.getValues(f);
    return f[Matrix.MSCALE_X];
  }

  /**
   * postScale works in view coordinates about the focus point. The ratio sent to the listener is
   * displayed width over view width, e.g. 2160 px shown in a 1080 px view gives 2.0.
   */
  private void scaleAround(float deltaScale, float deltaScaleY,float focusX, float focusY) {
    scaleMatrix.postScale(deltaScale, deltaScaleY, focusX, focusY);
    if (gestureListener != null) {
      scaleMatrix.getValues(matrixValues);
      RectF rect = getMatrixRectF();
      float ratio = rect.width() / getWidth();
      gestureListener.onGestureUpdate(ratio, matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]
          - baseTransY);
    }
  }

  private void translateBy(float deltaX, float deltaY) {
    scaleMatrix.postTranslate(deltaX, deltaY);
    if (gestureListener != null) {
      scaleMatrix.getValues(matrixValues);
      RectF rect = getMatrixRectF();
      float ratio = rect.width() / getWidth();
      gestureListener.onGestureUpdate(ratio, matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]
          - baseTransY);
    }
  }

  /**
   * Rebuilds from identity: centre, scale to minScale times scale (0 means minScale itself), then
   * rotate about the view centre. Example: minScale 0.5, scale 1.5 gives 0.75.
   */
  public void changeMatrix(float scale, float degree) {
    scaleMatrix.reset();
    float targetScale;
    if (Float.compare(scale, 0) == 0) {
      targetScale = minScale;
    } else {
      targetScale = minScale * scale;
    }
    LogUtils.info(tag, "changeMatrix " + targetScale + ", " + degree);
    Drawable d = getDrawable();
    if (d == null) {
      return;
    }
    pendingScale = scale;
    pendingRotation = degree;
    LogUtils.info(tag, "getWidth "+getWidth()+","+getHeight()+", dw.getIntrinsicWidth() "+d.getIntrinsicWidth()+","+d.getIntrinsicHeight());
    translateBy((getWidth() - d.getIntrinsicWidth()) / 2, (getHeight() - d.getIntrinsicHeight()) / 2);
    scaleAround(targetScale, targetScale, getWidth() / 2, getHeight() / 2);
    scaleMatrix.postRotate(degree, getWidth() / 2, getHeight() / 2);

    setImageMatrix(scaleMatrix);

    // The new MSCALE_X becomes the floor for pinching and dragging.
    baseScale = getScaleFactor();
    scaleMatrix.getValues(matrixValues);
    baseScale = matrixValues[Matrix.MSCALE_X];
    // Reapplies a larger earlier pinch about the centre. Example: savedScale 1.2 over baseScale
    // 0.75 scales by 1.6.
    if (savedScale > 0 && Float.compare(savedScale, baseScale) > 0) {
      float restoreScale = savedScale / baseScale;
      scaleAround(restoreScale, restoreScale, getWidth() / 2, getHeight() / 2);
      setImageMatrix(scaleMatrix);
    }
  }

  public void changeRotation(float degree) {
    LogUtils.info(tag, "degree " + degree);
    RectF rect = getMatrixRectF();
    // setRotate replaces the whole matrix with a rotation alone, dropping any scale and
    // translation.
    scaleMatrix.setRotate(degree, getWidth() / 2, getHeight() / 2);
    setImageMatrix(scaleMatrix);
    scaleMatrix.getValues(matrixValues);
    LogUtils.info(tag, "MSKEW_X " + matrixValues[Matrix.MSKEW_X]);
    LogUtils.info(tag, "MSKEW_Y " + matrixValues[Matrix.MSKEW_Y]);
    LogUtils.info(tag, "MPERSP_0 " + matrixValues[Matrix.MPERSP_0]);
    LogUtils.info(tag, "MPERSP_1 " + matrixValues[Matrix.MPERSP_1]);
    LogUtils.info(tag, "MPERSP_2 " + matrixValues[Matrix.MPERSP_2]);
  }

  public void setGestureListener(GestureListener listener) {
    gestureListener = listener;
  }

  public void setOriginBottom(int origin) {
    originBottom = origin;
  }

  public void setSingleClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * True once the current X scale is above the fitted minimum.
   */
  public boolean hasEditImage() {
    scaleMatrix.getValues(matrixValues);
    float scale = matrixValues[Matrix.MSCALE_X];
    LogUtils.info(tag, "initScale " + minScale + ", scale " + scale);
    return Float.compare(scale, minScale) > 0;
  }

  private OnClickListener clickListener;

  /**
   * The layout listener is added on attach and removed on detach, so it only fires while the view
   * is in a window.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // Returning true lets the detector go on to deliver onScale for this gesture.
    return true;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float scaleFactor;

    float scale = getScale();
    scaleFactor = detector.getScaleFactor();
    Drawable d = getDrawable();
    if (d == null) {
      return true;
    }
    // Only applies factors that move toward the allowed range, then clamps to the range. Example:
    // max 2.0, scale 1.9, factor 1.1 would give 2.09, so the factor becomes 2.0 / 1.9, about
    // 1.053.
    if ((scale < maxScale && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f)) {
      if (scaleFactor * scale < minScale) {
        scaleFactor = minScale / scale;
        if (Float.compare(scale, minScale) == 0) {
          return true;
        }
      }
      if (scaleFactor * scale > maxScale) {
        scaleFactor = maxScale / scale;
        if (Float.compare(scale, maxScale) == 0) {
          return true;
        }
      }
      //缩放后不能小于基准比例
      if (Float.compare(scaleFactor * scale, baseScale) < 0) {
        return true;
      }
      LogUtils.info(tag, "onScale " + savedScale);
      scaleAround(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
      // Scaling about the finger focus can open gaps; fixTranslation closes them or centres the
      // image first.
      fixTranslation();
      setImageMatrix(scaleMatrix);
    }
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    scaleMatrix.getValues(matrixValues);
    // Kept so that a later changeMatrix can restore this zoom.
    savedScale = matrixValues[Matrix.MSCALE_X];
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
      // An event consumed by the tap detector skips both the pinch and drag handling.
      if (gestureDetector.onTouchEvent(event)) {
          return true;
      }
      scaleDetector.onTouchEvent(event);

      int pointerCount = event.getPointerCount();
      float x = 0, y = 0;
      // The pan point is the average of all pointers, so two fingers pan by their midpoint.
      for (int i = 0; i < pointerCount; i++) {
          x += event.getX(i);
          y += event.getY(i);
      }
      x = x / pointerCount;
      y = y / pointerCount;

      // When a finger is added or lifted, the anchor is reset so the shifted centroid does not
      // cause a jump.
      if (lastPointerCount != pointerCount) {
          dragStarted = false;
          lastTouchX = x;
          lastTouchY = y;
      }
      lastPointerCount = pointerCount;
      RectF rect = getMatrixRectF();
      switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
              // The 0.01 tolerance ignores rounding. Only an image larger than the view stops the
              // ViewPager from intercepting, so paging still works while it fits.
              if ((rect.width() > getWidth() + 0.01 || rect.height() > getHeight() + 0.01)) {
                  if (inViewPager) {
                      viewPagerParent.requestDisallowInterceptTouchEvent(true);
                  }
              }
              downX = x;
              downY = y;
              break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
              downY = 0;
              lastPointerCount = 0;
              downX = 0;
              // On release the image is recentred. If a changeMatrix rotation is active and the
              // current position exceeds the edges, the matrix is rebuilt from the pending values,
              // snapping it back.
              centerImage(rect);
              if (pendingScale > 0 && wouldExceedEdges(0, 0)) {
                LogUtils.info(tag, "onScaleEnd " + pendingScale + ", " + pendingRotation);
                changeMatrix(pendingScale, pendingRotation);
              }
              break;
          case MotionEvent.ACTION_MOVE:
              if ((rect.width() > getWidth() + 0.01 || rect.height() > getHeight() + 0.01)) {
                  if (inViewPager) {
                      viewPagerParent.requestDisallowInterceptTouchEvent(true);
                  }
              }
              // This path returns before lastTouchX and lastTouchY are updated.
              if (centerImage(rect)) {
                return true;
              }
              float dx = x - lastTouchX;
              float dy = y - lastTouchY;

              // Once set, dragStarted stays true until the pointer count changes.
              if (!dragStarted)
                  dragStarted = isBeyondTouchSlop(x - downX, y - downY);
              if (dragStarted && getDrawable() != null) {
                  canScrollY = true;
                  canScrollX = true;
                  // An axis on which the image is smaller than the view is locked and left out of
                  // clamping.
                  if (rect.width() < getWidth()) {
                      canScrollX = false;
                      dx = 0;
                  }
                  if (rect.height() < getHeight()) {
                      canScrollY = false;
                      dy = 0;
                  }

                  float scale = getScaleFactor();
                  // No panning at or below the base scale.
                  if (Float.compare(baseScale, scale) >= 0) {
                    dx = 0;
                    dy = 0;
                  }

                  // Each axis is tested alone, so a blocked axis does not stop movement on the
                  // other.
                  if (wouldExceedEdges(0, dy)) {
                    dy = 0;
                  }
                  if (wouldExceedEdges(dx, 0)) {
                    dx = 0;
                  }
                  translateBy(dx, dy);
                  clampTranslation();
                  setImageMatrix(scaleMatrix);
              }
              lastTouchX = x;
              lastTouchY = y;
              break;
      }

      return true;
  }

  /**
   * Scales by 7% per frame toward the target, then corrects exactly. Example: from 0.5 to 1.0 it
   * takes 11 steps to reach about 1.052, then a final factor of about 0.95.
   */
  private class ZoomAnimator implements Runnable {
    private float targetScale;
    private float focusX, focusY;

    public ZoomAnimator(float targetScale, float focusX, float focusY) {
      this.targetScale = targetScale;
      this.focusX = focusX;
      this.focusY = focusY;
      if (getScale() < targetScale) {
        stepFactor = zoomInFactor;
      }
      if (getScale() > targetScale) {
        stepFactor = zoomOutFactor;
      }
    }

    private final float zoomInFactor = 1.07f;
    private final float zoomOutFactor = 0.93f;
    private float stepFactor;

    @Override
    public void run() {
      scaleAround(stepFactor, stepFactor, focusX, focusY);
      fixTranslation();
      setImageMatrix(scaleMatrix);

      float currentScale = getScale();
      if ((stepFactor > 1f && currentScale < targetScale)
          || (stepFactor < 1f && currentScale > targetScale))
        postDelayed(this, 16);
      else {
        float scale = targetScale / currentScale;
        scaleAround(scale, scale, focusX, focusY);
        fixTranslation();
        // Reapplies the originBottom placement after the final step.
        centerImage(getMatrixRectF());
        setImageMatrix(scaleMatrix);
        // Clearing the flag allows the next double tap to start an animation.
        animating = false;
      }
    }
  }


  /**
   * The -1 values restore the unset state, and clearing layoutDone makes the next global layout
   * fit the drawable again.
   */
  public void reset() {
    baseScale = -1f;
    pendingScale = -1f;
    pendingRotation = 0f;
    scaleMatrix.reset();
    savedScale = -1f;
    layoutDone = false;
    setImageMatrix(scaleMatrix);
  }
}
