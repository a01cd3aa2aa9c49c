/*
 * A feature for an ImageView host that fills a bubble-shaped path with the host's bitmap through a
 * BitmapShader instead of letting the host draw, with an optional stroked border and a translucent
 * loading overlay. The size and measure callbacks record the view size and then rebuild the shader
 * scale, the border matrix and the path. Each interceptOnDraw first checks whether the host's
 * drawable object has changed and rebuilds the shader if so. There are two shapes: a rounded
 * rectangle, or a rounded rectangle joined with a small arrow on the left or right through a
 * Region. Drawing is taken over only when the host holds a BitmapDrawable; otherwise
 * interceptOnDraw returns false.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnDrawCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.MeasureCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.SizeChangeCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

import java.lang.ref.WeakReference;

public class BubbleFeature extends AbsFeature<ImageView> implements InterceptOnDrawCallback, MeasureCallback,
        SizeChangeCallback {
    private static final boolean DEBUG = false;

    public static final int ROUND_TYPE = 0;
    public static final int ARROW_TYPE = 1;

    public static final int LEFT_DIRECTION = 0;
    public static final int RIGHT_DIRECTION = 1;

    /**
     * A fixed value divided by screen density, read from the IMChannel application's display
     * metrics once, when the class loads. All arrow coordinates are multiples of this unit.
     */
    private static final float arrowUnitWidth = 3.28125f / IMChannel.getApplication().getResources().getDisplayMetrics().density;

    /**
     * When false, the size callbacks do nothing and interceptOnDraw returns false without drawing.
     */
    protected boolean isEnableCustomDraw = true;

    private BitmapShader bubbleShader;
    /**
     * Remembers which drawable the shader was built from, so each draw can spot a new drawable by
     * identity without keeping the drawable alive.
     */
    private WeakReference<Drawable> drawableWeakReference;
    private Matrix shaderMatrix = new Matrix();

    private int bubbleDirection = RIGHT_DIRECTION;

    private boolean isEnableDrawBorder = false;

    /**
     * Maps bubblePath onto borderPath so the stroke stays inside the view. Example: width 100 and
     * border 10 give scale 0.9 and shift 5, so the path spans 5..95 and the 10-wide stroke reaches
     * 0..100.
     */
    private final Matrix matrix = new Matrix();
    private int borderColor = Color.RED;
    private int borderWidth = 10;

    // 外边界
    private final Path borderPath = new Path();

    private Paint borderPaint = new Paint();
    private Paint bubblePaint = new Paint();

    // 气泡
    private int viewWidth;
    /**
     * The last non-zero view size, zero until the first measure or size change.
     * calculateDrawableSizes does nothing while either value is zero.
     */
    private int viewHeight;
    private final Path bubblePath = new Path();

    public int bubbleType = ROUND_TYPE;
    private int radius = 10;

    private Paint loadingBackgroundPaint = new Paint();
    protected int loadingBackgroundColor = Color.argb(150, 0, 0, 0);
    /**
     * The loading overlay is drawn only when this flag and isEnableDrawLoadingBg are both true.
     */
    public boolean isLoadingBackground = false;
    
    public boolean isEnableDrawLoadingBg =false;

    protected Context mContext;

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {

    }

    public BubbleFeature(Context context) {
        mContext = context;

        initPaint();

        initPath();
    }

    private void initPaint() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setDither(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        bubblePaint.setAntiAlias(true);
        bubblePaint.setDither(true);
        bubblePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        loadingBackgroundPaint.setAntiAlias(true);
        loadingBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        loadingBackgroundPaint.setColor(loadingBackgroundColor);
    }

    private void initPath() {
        bubblePath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void beforeOnSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    public void beforeOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    }

    @Override
    public void afterOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputes only for a non-zero size that differs from the stored one, so repeated
        // measures at one size cost nothing. It reads the host's current width and height, not the
        // measure specs.
        if (isEnableCustomDraw && getHost() != null && getHost().getWidth() != 0 && getHost().getHeight() != 0
                && (viewWidth != getHost().getWidth() || viewHeight != getHost().getHeight())) {
            viewWidth = getHost().getWidth();
            viewHeight = getHost().getHeight();
            calculateDrawableSizes();
        }
    }

    public final void onImageDrawableReset() {
        // Runs on every draw. A missing drawable or one that is not a BitmapDrawable clears the
        // shader, and interceptOnDraw then returns false.
        if (getHost() != null && getHost().getDrawable() != null) {
            Drawable newDrawable = getHost().getDrawable();
            Bitmap newBitmap = getBitmap(newDrawable);
            if (newBitmap == null) {
                resetData();
            } else if (drawableWeakReference == null || getHost().getDrawable() != drawableWeakReference.get()) {
                drawableWeakReference = new WeakReference<Drawable>(newDrawable);
                bubbleShader = new BitmapShader(newBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // Stretches the bitmap to the view without keeping its aspect ratio. Example: a
                // 200x100 view and a 400x400 bitmap give a scale of 0.5 by 0.25.
                shaderMatrix.setScale(viewWidth * 1.0f / newBitmap.getWidth(), viewHeight * 1.0f / newBitmap.getHeight());
                bubbleShader.setLocalMatrix(shaderMatrix);
                bubblePaint.setShader(bubbleShader);

                // 绘制的气泡
                calculateDrawableSizes();
            }
        } else {
            resetData();
        }
    }

    private void resetData() {
        bubbleShader = null;
        drawableWeakReference = null;
        bubblePaint.setShader(null);
    }

    public void calculateDrawableSizes() {
        Bitmap bitmap = getBitmap(getHost().getDrawable());
        // Needs a bitmap and a non-zero size; before the first layout, calculateDrawableSizes
        // returns without changing anything.
        if (bitmap == null || viewHeight == 0 || viewWidth == 0) {
            return;
        }

        if (bubbleShader != null) {
            shaderMatrix.setScale(viewWidth * 1.0f / bitmap.getWidth(), viewHeight * 1.0f / bitmap.getHeight());
            bubbleShader.setLocalMatrix(shaderMatrix);
            bubblePaint.setShader(bubbleShader);
        }

        // The border matrix is rebuilt only when a border is on and its width is non-zero;
        // otherwise it keeps its last value.
        if (isEnableDrawBorder && borderWidth != 0) {
            matrix.setScale((viewWidth - borderWidth) * 1.0f / viewWidth, (viewHeight - borderWidth) * 1.0f / viewHeight);
            matrix.postTranslate(borderWidth / 2.0f, borderWidth / 2.0f);
        }

        // Any other bubbleType leaves bubblePath and borderPath as they were.
        if (bubbleType == ROUND_TYPE) {
            calculateRound(viewWidth, viewHeight);
        } else if (bubbleType == ARROW_TYPE) {
            calculateArrow(viewWidth, viewHeight);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        // Any drawable that is not a BitmapDrawable yields null.
        return (drawable != null && drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public void calculateRound(int w, int h) {
        // Both directions give the same rounded rectangle over the whole view. An unknown
        // direction leaves both paths empty after these resets.
        bubblePath.reset();
        borderPath.reset();

        switch (bubbleDirection) {
        case LEFT_DIRECTION:
            bubblePath.reset();
            RectF leftRectF = new RectF(0, 0, w, h);
            bubblePath.addRoundRect(leftRectF, radius, radius, Path.Direction.CW);
            if (isEnableDrawBorder) {
                bubblePath.transform(matrix, borderPath);
            }
            break;

        case RIGHT_DIRECTION:
            RectF rightRectF = new RectF(0, 0, w, h);
            bubblePath.addRoundRect(rightRectF, radius, radius, Path.Direction.CW);

            if (isEnableDrawBorder) {
                bubblePath.transform(matrix, borderPath);
            }
            break;
        default:
            break;
        }
    }

    public void calculateArrow(int w, int h) {
        bubblePath.reset();
        borderPath.reset();

        // Top of the arrow, 18 units down, truncated to whole pixels.
        int arrowTop = (int) (18 * arrowUnitWidth);

        switch (bubbleDirection) {
        case LEFT_DIRECTION:
            // 绘制小箭头
            bubblePath.moveTo(12 * arrowUnitWidth, arrowTop);

            // The left arrow runs from (12u, arrowTop) out to a curved tip near x 0..2 and back to
            // (12u, arrowTop+18u). The rectangle then starts at x = 12u, so the arrow's base lies
            // on its left edge.
            bubblePath.lineTo(2, arrowTop + 2 * arrowUnitWidth);
            bubblePath.cubicTo(1 , arrowTop + 2.5f * arrowUnitWidth , 0 , arrowTop + 3 * arrowUnitWidth , 2 , arrowTop + 5 * arrowUnitWidth);
            bubblePath.lineTo(12 * arrowUnitWidth, arrowTop + 18 * arrowUnitWidth);

            // 绘制圆角矩形
            RectF leftRectF = new RectF(12 * arrowUnitWidth, 0, w, h);
            bubblePath.addRoundRect(leftRectF, radius, radius, Path.Direction.CW);

            Region region = new Region();
            // The clip region reaches 100 pixels past the view, so nothing is cut off. Its
            // boundary path is the merged outline of arrow and rectangle, which replaces
            // bubblePath.
            region.setPath(bubblePath, new Region(0, 0, w + 100, h + 100));

            // reset() keeps the EVEN_ODD fill type set in initPath.
            bubblePath.reset();
            bubblePath.addPath(region.getBoundaryPath());

            if (isEnableDrawBorder) {
                bubblePath.transform(matrix, borderPath);
            }
            break;

        case RIGHT_DIRECTION:
            // 绘制小箭头
            bubblePath.moveTo(w - 12 * arrowUnitWidth, arrowTop);

            // A mirror of the left arrow: its base sits at w - 12u, where the rectangle ends, and
            // the tip reaches x = w + 2u.
            bubblePath.lineTo(w - 2 * arrowUnitWidth, arrowTop + 2 * arrowUnitWidth);
            bubblePath.cubicTo(w - 1 * arrowUnitWidth , arrowTop + 2.5f * arrowUnitWidth , w , arrowTop + 3 * arrowUnitWidth , w + 2 * arrowUnitWidth , arrowTop + 5 * arrowUnitWidth);
            bubblePath.lineTo(w - 12 * arrowUnitWidth, arrowTop + 18 * arrowUnitWidth);
            
            // 绘制圆角矩形
            RectF rect = new RectF(0, 0, w - 12 * arrowUnitWidth, h);
            bubblePath.addRoundRect(rect, radius, radius, Path.Direction.CW);

            Region bubbleRegion = new Region();
            // The clip is as wide as the rectangle plus 100, which covers the arrow tip while 14u
            // stays under 100.
            bubbleRegion.setPath(bubblePath, new Region(0, 0, (int)(w - 12 * arrowUnitWidth) + 100, h + 100));

            bubblePath.reset();
            bubblePath.addPath(bubbleRegion.getBoundaryPath());

            if (isEnableDrawBorder) {
                bubblePath.transform(matrix, borderPath);
            }
            break;
        default:
            break;
        }
    }

    /**
     * @param bubbleDirection
     *            气泡方向 参考 BubbleFeature.LEFT_DIRECTION ，
     *            BubbleFeature.RIGHT_DIRECTION
     */
    public void setBubbleDirection(int bubbleDirection) {
        // Like the type, radius and border switches, this does not rebuild the path. The change
        // shows after the next calculateDrawableSizes, on a size change or a new drawable.
        this.bubbleDirection = bubbleDirection;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        // The stroke width applies at once, but the border matrix changes only on the next
        // calculateDrawableSizes.
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBubbleType(int bubbleType) {
        this.bubbleType = bubbleType;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setLoadingBackgroundColor(int loadingBackgroundColor) {
        this.loadingBackgroundColor = loadingBackgroundColor;
        loadingBackgroundPaint.setColor(loadingBackgroundColor);
    }
    
    public void setEnableCustomDraw(boolean isEnableCustomDraw) {
        this.isEnableCustomDraw = isEnableCustomDraw;
    }

    public void setLoadingBackground(boolean isLoadingBackground) {
        this.isLoadingBackground = isLoadingBackground;
    }

    public void setEnableDrawBorder(boolean isEnableDrawBorder) {
        // Turning this on after layout leaves borderPath empty until the next recalculation.
        this.isEnableDrawBorder = isEnableDrawBorder;
    }
    
    public void setEnableDrawLoadingBg(boolean isEnableDrawLoadingBg) {
        this.isEnableDrawLoadingBg = isEnableDrawLoadingBg;
    }

    @Override
    public boolean interceptOnDraw(Canvas canvas) {
        // Returns true only when a shader is set and the bubble was drawn here.
        boolean isIntercept = false;
        if (isEnableCustomDraw) {
            onImageDrawableReset();

            if (bubblePaint != null && bubblePaint.getShader() != null) {
                isIntercept = true;

                canvas.save();
                // Draws the bubble first, then the border over it, and last the loading overlay,
                // which fills bubblePath only.
                canvas.drawPath(bubblePath, bubblePaint);
                canvas.restore();

                if (isEnableDrawBorder) {
                    canvas.save();
                    canvas.drawPath(borderPath, borderPaint);
                    canvas.restore();
                }
                
                if (isEnableDrawLoadingBg && isLoadingBackground) {
                    canvas.drawPath(bubblePath, loadingBackgroundPaint);
                }
            }
        }

        return isIntercept;
    }

    @Override
    public void afterOnSizeChanged(int w, int h, int oldw, int oldh) {
        // The same guard as afterOnMeasure, but it uses the new size passed in rather than the
        // host's getters.
        if (isEnableCustomDraw && w != 0 && h != 0 && (viewWidth != w || viewHeight != h)) {
            viewWidth = w;
            viewHeight = h;
            calculateDrawableSizes();
        }
    }

}
