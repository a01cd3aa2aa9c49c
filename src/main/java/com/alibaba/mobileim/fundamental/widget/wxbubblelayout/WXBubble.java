/*
 * A Drawable that builds its outline Paths once in the constructor from the rect, the arrow
 * geometry, the corner radii and the arrow direction, and fills them in draw. With a positive
 * stroke width it makes two paths. The outer one is filled with the stroke colour, and the inner
 * one, inset by the stroke width with reduced radii, is filled on top with the bubble colour. The
 * stroke shows as the ring between the two. Without a stroke there is one path. Bounds are set to
 * the rect, and alpha and colour filter reach only the fill paint.
 */
package com.alibaba.mobileim.fundamental.widget.wxbubblelayout;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The bubble a WXBubbleLayout paints behind its children: a rounded rect with a triangular arrow
 * on one side, filled with the bubble colour and edged with the stroke.
 */
public class WXBubble extends Drawable {

    /**
     * The rect gives the intrinsic size. The paths are built from it once and are not rebuilt when
     * the bounds change.
     */
    private final RectF mRect;
    private final Path mPath = new Path();
    private final Path mStrokePath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint;
    private final float mStrokeWidth;

    public WXBubble(RectF rect, float arrowWidth, float cornersRadius, float arrowHeight, float arrowPosition,
                    float strokeWidth, int strokeColor, int bubbleColor, WXBubbleArrowDirection arrowDirection) {
        // One radius is used for all four corners.
        this(rect, arrowWidth, cornersRadius, cornersRadius, cornersRadius, cornersRadius, arrowHeight,
                arrowPosition, strokeWidth, strokeColor, bubbleColor, arrowDirection);
    }

    public WXBubble(RectF rect, float arrowWidth, float topLeftRadius, float topRightRadius,
                    float bottomLeftRadius, float bottomRightRadius, float arrowHeight, float arrowPosition,
                    float strokeWidth, int strokeColor, int bubbleColor, WXBubbleArrowDirection arrowDirection) {
        mRect = rect;
        mStrokeWidth = strokeWidth;
        mPaint.setColor(bubbleColor);
        if (strokeWidth > 0) {
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setColor(strokeColor);
            initPath(arrowDirection, mStrokePath, rect, arrowWidth, arrowHeight, arrowPosition,
                    topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);
            // For example, a rect of (0, 0, 100, 50) with stroke 2 gives an inner rect of (2, 2,
            // 98, 48).
            RectF inner = new RectF(rect.left + strokeWidth, rect.top + strokeWidth,
                    rect.right - strokeWidth, rect.bottom - strokeWidth);
            // The inner radii shrink by the stroke width, down to no less than 0, so the inner
            // corners follow the outer ones. For example, radius 8 with stroke 2 gives 6. The
            // arrow's size and position are not changed, so its position is measured from the
            // inset rect.
            initPath(arrowDirection, mPath, inner, arrowWidth, arrowHeight, arrowPosition,
                    Math.max(0, topLeftRadius - strokeWidth), Math.max(0, topRightRadius - strokeWidth),
                    Math.max(0, bottomLeftRadius - strokeWidth), Math.max(0, bottomRightRadius - strokeWidth));
        } else {
            mStrokePaint = null;
            initPath(arrowDirection, mPath, rect, arrowWidth, arrowHeight, arrowPosition,
                    topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);
        }
        // The bounds are the rect truncated to whole pixels.
        setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * The arrow of a left/right bubble is arrowWidth wide and arrowHeight tall, its top at
     * arrowPosition; of a top/bottom bubble arrowHeight deep and arrowWidth wide, its left edge at
     * arrowPosition. The body fills the rest of the rect.
     */
    private static void initPath(WXBubbleArrowDirection direction, Path path, RectF rect, float arrowWidth,
                                 float arrowHeight, float arrowPosition, float tl, float tr, float bl, float br) {
        RectF body = new RectF(rect);
        // The body gives up the arrow's depth on the arrow's side. The default case covers the
        // bottom directions, and the CENTER variants use arrowPosition as given, just like the
        // plain ones.
        switch (direction) {
            case LEFT:
            case LEFT_CENTER:
                body.left += arrowWidth;
                break;
            case RIGHT:
            case RIGHT_CENTER:
                body.right -= arrowWidth;
                break;
            case TOP:
            case TOP_CENTER:
                body.top += arrowHeight;
                break;
            default:
                body.bottom -= arrowHeight;
                break;
        }
        path.reset();
        // The radii array takes x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        path.addRoundRect(body, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        // With a zero-sized arrow only the body is drawn, still shrunk on the arrow side.
        if (arrowWidth <= 0 || arrowHeight <= 0) {
            return;
        }
        Path arrow = new Path();
        switch (direction) {
            case LEFT:
            case LEFT_CENTER:
                // The base lies on the body's edge from arrowPosition to arrowPosition +
                // arrowHeight, with the tip on the rect's edge halfway along. For example, with
                // left 0, arrowWidth 8, arrowPosition 10 and arrowHeight 12, the base runs from
                // (8, 10) to (8, 22) and the tip is at (0, 16).
                arrow.moveTo(body.left, rect.top + arrowPosition);
                arrow.lineTo(rect.left, rect.top + arrowPosition + arrowHeight / 2f);
                arrow.lineTo(body.left, rect.top + arrowPosition + arrowHeight);
                break;
            case RIGHT:
            case RIGHT_CENTER:
                arrow.moveTo(body.right, rect.top + arrowPosition);
                arrow.lineTo(rect.right, rect.top + arrowPosition + arrowHeight / 2f);
                arrow.lineTo(body.right, rect.top + arrowPosition + arrowHeight);
                break;
            case TOP:
            case TOP_CENTER:
                arrow.moveTo(rect.left + arrowPosition, body.top);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth / 2f, rect.top);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth, body.top);
                break;
            default:
                arrow.moveTo(rect.left + arrowPosition, body.bottom);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth / 2f, rect.bottom);
                arrow.lineTo(rect.left + arrowPosition + arrowWidth, body.bottom);
                break;
        }
        arrow.close();
        // The triangle meets the body only along its base, so the fill shows both as one shape.
        path.addPath(arrow);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke path is drawn first and the fill on top, leaving only the outer ring in the
        // stroke colour.
        if (mStrokePaint != null && mStrokeWidth > 0) {
            canvas.drawPath(mStrokePath, mStrokePaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill changes. The stroke paint keeps its own alpha.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the rounded corners and the area around the arrow are left
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The whole rect, arrow included, truncated to whole pixels.
        return (int) mRect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mRect.height();
    }
}
