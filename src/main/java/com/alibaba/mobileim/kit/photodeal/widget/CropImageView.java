/*
 * Draws a crop frame over the shown picture and lets the user drag its edges and corners.
 * setRatioCropRect sets the bounds and starts the frame there, centred to a ratio if one is given.
 * Touch down picks the edges within the touch slop, and moves shift those edges, clamped to the
 * bounds and a minimum side. The first move marks the frame active and tells the listener; onCrop
 * clears that flag.
 */
package com.alibaba.mobileim.kit.photodeal.widget;

import com.alibaba.mobileim.kit.photodeal.CropActionListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;


/**
 * The crop frame over the picture: it starts as the whole picture; dragging a corner or an edge
 * shrinks it (within the picture) and makes it active, which the listener hears of.
 */
public class CropImageView extends View implements CropActionListener {

    public interface CropActiveListener {
        void onCropActive();
    }

    /**
     * Edge flags are bits, so a corner touch combines two, e.g. LEFT | TOP = 3.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;

    private final RectF mBounds = new RectF();
    private final RectF mCropRect = new RectF();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * Touch slop is 24 dp and the minimum side 48 dp, converted to pixels in the constructor.
     */
    private final float mTouchSlop;
    private final float mMinSide;
    private float mRatio = -1;
    private boolean mActived;
    private int mEdges = NONE;
    private CropActiveListener mCropActiveListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(0xffffffff);
        mShadePaint.setColor(0x99000000);
        mTouchSlop = 24 * density;
        mMinSide = 48 * density;
    }

    public void setmCropActiveListener(CropActiveListener listener) {
        mCropActiveListener = listener;
    }

    /** The frame covers bounds (the shown picture); ratio width/height, or -1 for any shape. */
    public void setRatioCropRect(RectF bounds, float ratio) {
        mBounds.set(bounds);
        mCropRect.set(bounds);
        mRatio = ratio;
        if (ratio > 0) {
            // Largest frame of that ratio inside the bounds: bounds of 1000 x 600 with ratio 1
            // give 600 x 600 centred, and ratio 2 gives 1000 x 500.
            float height = Math.min(bounds.height(), bounds.width() / ratio);
            float width = height * ratio;
            mCropRect.set(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                    bounds.centerX() + width / 2, bounds.centerY() + height / 2);
        }
        invalidate();
    }

    public RectF getCropRect() {
        // A copy, so callers cannot move the frame.
        return new RectF(mCropRect);
    }

    public boolean isActived() {
        return mActived;
    }

    public void unActive() {
        mActived = false;
    }

    @Override
    public void onCrop() {
        unActive();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outer rectangle drawn clockwise and the frame drawn counter-clockwise make the frame
        // a hole under the default winding fill, so only the area outside it is shaded.
        Path shade = new Path();
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(mCropRect, Path.Direction.CCW);
        canvas.drawPath(shade, mShadePaint);
        canvas.drawRect(mCropRect, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEdges = NONE;
                // Left is tested before right and top before bottom, so at most one edge per axis
                // is taken.
                if (Math.abs(x - mCropRect.left) < mTouchSlop) {
                    mEdges |= LEFT;
                } else if (Math.abs(x - mCropRect.right) < mTouchSlop) {
                    mEdges |= RIGHT;
                }
                if (Math.abs(y - mCropRect.top) < mTouchSlop) {
                    mEdges |= TOP;
                } else if (Math.abs(y - mCropRect.bottom) < mTouchSlop) {
                    mEdges |= BOTTOM;
                }
                // A touch away from every edge returns false, so the rest of that gesture is not
                // delivered here.
                return mEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if ((mEdges & LEFT) != 0) {
                    // Each edge stays inside the bounds and at least mMinSide from its opposite
                    // edge: with right at 500, mMinSide 96 and bounds.left below 404, a finger at
                    // x 450 leaves left at 404.
                    mCropRect.left = Math.max(mBounds.left, Math.min(x, mCropRect.right - mMinSide));
                }
                if ((mEdges & RIGHT) != 0) {
                    mCropRect.right = Math.min(mBounds.right, Math.max(x, mCropRect.left + mMinSide));
                }
                if ((mEdges & TOP) != 0) {
                    mCropRect.top = Math.max(mBounds.top, Math.min(y, mCropRect.bottom - mMinSide));
                }
                if ((mEdges & BOTTOM) != 0) {
                    mCropRect.bottom = Math.min(mBounds.bottom, Math.max(y, mCropRect.top + mMinSide));
                }
                // Only the first move after activation tells the listener; unActive or onCrop
                // re-arms it.
                if (!mActived) {
                    mActived = true;
                    if (mCropActiveListener != null) {
                        mCropActiveListener.onCropActive();
                    }
                }
                invalidate();
                return true;
            default:
                // Up, cancel and any other action drop the grabbed edges.
                mEdges = NONE;
                return true;
        }
    }
}
