/*
 * Draws a speech-bubble background behind its children: a rounded rectangle inset by PADDING plus
 * a triangular leg on one side. The shape is painted first in the shadow color and then in white,
 * scaled slightly inward. init reads sizes and colors and builds both paints and the leg triangle;
 * setBubbleParams picks the side and distance of the leg; onDraw uses renderBubbleLegMatrix to
 * rotate and move the triangle into place on each draw. The size values are static, so every
 * instance shares them and the last init to run sets them for all.
 */
package com.alibaba.mobileim.kit.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.sdk.android.R;

public class BubbleRelativeLayout extends RelativeLayout {

    private Paint mFillPaint = null;
    private final Path mPath = new Path();
    private final Path mBubbleLegPrototype = new Path();
    private final Paint mPaint = new Paint(Paint.DITHER_FLAG);
    private float mBubbleLegOffset = 0.75f;
    private BubbleLegOrientation mBubbleOrientation = BubbleLegOrientation.LEFT;

    /**
     * Shared by all instances: each init resets these from dp values and, when attributes are
     * given, from those attributes, and onDraw reads whatever was set last.
     */
    public static int PADDING;
    public static int LEG_HALF_BASE;
    public static float MIN_LEG_DISTANCE;

    public static float STROKE_WIDTH = 2;
    public static float CORNER_RADIUS = 8;

    public static int SHADOW_COLOR = Color.argb(0x14, 0x00, 0x00, 0x00);


    public enum BubbleLegOrientation {
        TOP, LEFT, RIGHT, BOTTOM, NONE
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public BubbleRelativeLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        PADDING = DensityUtil.dip2px(context, 6);
        LEG_HALF_BASE = DensityUtil.dip2px(context, 6);
        // Serves as both the lower bound and the distance from the far end for the leg position
        // along an edge, which keeps the leg clear of the corners.
        MIN_LEG_DISTANCE = PADDING + LEG_HALF_BASE;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bubble);
            try {
                PADDING = a.getDimensionPixelSize(R.styleable.bubble_bubblePadding, PADDING);
                SHADOW_COLOR = a.getInt(R.styleable.bubble_bubbleShadowColor, SHADOW_COLOR);
                LEG_HALF_BASE = a.getDimensionPixelSize(R.styleable.bubble_bubbleHalfAngleWidth, LEG_HALF_BASE);
                MIN_LEG_DISTANCE = PADDING + LEG_HALF_BASE;

                STROKE_WIDTH = a.getFloat(R.styleable.bubble_bubbleStrokeWidth, STROKE_WIDTH);
                CORNER_RADIUS = a.getFloat(R.styleable.bubble_bubbleCornerRadius, CORNER_RADIUS);

            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        mPaint.setColor(SHADOW_COLOR);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        mFillPaint = new Paint(mPaint);
        mFillPaint.setColor(0xffffffff);
        // The start and end colors are both opaque white, so this gradient paints a flat white
        // fill.
        mFillPaint.setShader(new LinearGradient(100, 0, 100, 200, 0xffffffff, 0xffffffff, Shader.TileMode.CLAMP));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, mFillPaint);
        }

        renderBubbleLegPrototype();

        // Children are laid out inside the inset rectangle, which leaves the padding band for the
        // leg and the shadow edge.
        setPadding(PADDING, PADDING, PADDING, PADDING);
        // Giving this ViewGroup a background drawable clears its skip-draw flag, so onDraw is
        // called.
        setBackgroundColor(0x0);

        ViewCompat.setElevation(this, STROKE_WIDTH);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void renderBubbleLegPrototype() {
        // Builds a triangle with its tip at the origin pointing left, its base 2*PADDING to the
        // right and 3*PADDING tall; e.g. PADDING 12 gives base corners (24, -18) and (24, 18).
        mBubbleLegPrototype.moveTo(0, 0);
        mBubbleLegPrototype.lineTo(PADDING * 2, -PADDING * 1.5f);
        mBubbleLegPrototype.lineTo(PADDING * 2, PADDING * 1.5f);
        mBubbleLegPrototype.close();
    }

    /**
     * Takes effect on the next draw; this method does not invalidate the view.
     */
    public void setBubbleParams(BubbleLegOrientation bubbleOrientation, float offset) {
        mBubbleLegOffset = offset;
        mBubbleOrientation = bubbleOrientation;
    }

    /**
     * The tip's distance along its edge is clamped to the range from MIN_LEG_DISTANCE to the edge
     * length minus MIN_LEG_DISTANCE. Example, TOP with width 200, MIN 24 and offset 300: max gives
     * 300 and min gives 176, so the tip sits at (176, 0) with the triangle rotated 90 degrees to
     * point up.
     */
    private Matrix renderBubbleLegMatrix(float width, float height) {
        float offsetX = 0;
        float offsetY = 0;

        float offset = Math.max(mBubbleLegOffset, MIN_LEG_DISTANCE);
        offsetY = offset;
        offsetY = Math.min(offsetY, height - MIN_LEG_DISTANCE);

        final Matrix matrix = new Matrix();
        switch (mBubbleOrientation) {
            case TOP:
                offsetY = 0;
                offsetX = offset;
                offsetX = Math.min(offsetX, width - MIN_LEG_DISTANCE);
                matrix.postRotate(90);
                break;
            case RIGHT:
                offsetX = width;
                matrix.postRotate(180);
                break;
            case BOTTOM:
                offsetY = height;
                offsetX = offset;
                offsetX = Math.min(offsetX, width - MIN_LEG_DISTANCE);
                matrix.postRotate(270);
                break;
            // NONE takes this branch, so it draws the leg as LEFT does, with the tip at x = 0.
            default:
                break;
        }

        matrix.postTranslate(offsetX, offsetY);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The canvas size is used as the bubble size.
        final float width = canvas.getWidth();
        final float height = canvas.getHeight();

        mPath.rewind();
        //矩形绘制代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPath.addRoundRect(PADDING, PADDING, width - PADDING, height - PADDING,
                    CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        } else {
            mPath.addRoundRect(new RectF(PADDING, PADDING, width - PADDING, height - PADDING),
                    CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        }

        mPath.addPath(mBubbleLegPrototype, renderBubbleLegMatrix(width, height));
        canvas.drawPath(mPath, mPaint);

        // Second pass: the canvas shrinks about its center by STROKE_WIDTH on each side and the
        // shape is filled white, leaving a shadow-colored edge; e.g. width 200 and stroke 2 give
        // an x scale of 196/200 = 0.98.
        canvas.scale((width - STROKE_WIDTH * 2) / width, (height - STROKE_WIDTH * 2) / height,
                width / 2, height / 2);
        canvas.drawPath(mPath, mFillPaint);

    }
}
