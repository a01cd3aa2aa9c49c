/*
 * Replaces the ImageView host's drawing of a bitmap with its own. The bitmap is stretched over the
 * padded content area, drawn through a zero-saturation colour filter when gray, and clipped to a
 * rounded rect of the given radius when round. The host calls interceptOnDraw and skips its own
 * drawing on true. Anything but a BitmapDrawable with a live bitmap returns false, so the host
 * draws as usual. The static helpers add a new feature to a FeatureImageView when either option is
 * on, remove the feature type when both are off, and then invalidate the view.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.FeatureImageView;
import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnDrawCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

/**
 * Draws the host's bitmap gray (an offline contact's head) and/or inside a rounded rect.
 */
public class GrayRoundRectFeature extends AbsFeature<ImageView> implements InterceptOnDrawCallback {

    private boolean mGray;
    private boolean mRound;
    private float mRadius;
    /**
     * Every draw shares this one paint. Anti-aliasing smooths the rounded edge and bitmap
     * filtering smooths the stretching.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Set again on every draw to the host's current content area.
     */
    private final RectF mRect = new RectF();

    public GrayRoundRectFeature(boolean gray, boolean round, float radius) {
        mGray = gray;
        mRound = round;
        mRadius = radius;
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns each colour into a gray of matching brightness. The filter stays
            // on the paint for the feature's whole life, so grayness is fixed when the feature is
            // made.
            matrix.setSaturation(0);
            mPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override
    public boolean interceptOnDraw(Canvas canvas) {
        ImageView host = getHost();
        Drawable drawable = host == null ? null : host.getDrawable();
        // instanceof is false for null, so a missing host, a missing drawable and any non-bitmap
        // drawable all fall back to the host's own drawing.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A canvas throws when asked to draw a recycled bitmap, so such a bitmap is left to the
        // host.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // The content size leaves out the padding. For example, a 100x100 view with padding 10 on
        // every side gives w = h = 80 and mRect = (10, 10, 90, 90). The host's scale type plays no
        // part: the bitmap always fills this rect.
        int w = host.getWidth() - host.getPaddingLeft() - host.getPaddingRight();
        int h = host.getHeight() - host.getPaddingTop() - host.getPaddingBottom();
        mRect.set(host.getPaddingLeft(), host.getPaddingTop(), host.getPaddingLeft() + w, host.getPaddingTop() + h);
        if (mRound) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix m = new android.graphics.Matrix();
            // FILL stretches the whole bitmap onto mRect without keeping its aspect ratio. For
            // example, a 200x100 bitmap into the 80x80 rect scales x by 0.4 and y by 0.8, then
            // shifts it by (10, 10). Because the mapping covers the rect exactly, the CLAMP tiling
            // never shows.
            m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), mRect, android.graphics.Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(m);
            mPaint.setShader(shader);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
            // Clearing the shader stops the shared paint from holding on to this bitmap after the
            // draw.
            mPaint.setShader(null);
        } else {
            // A null source rect draws the whole bitmap scaled into mRect. The paint still carries
            // the gray filter when there is one.
            canvas.drawBitmap(bitmap, null, mRect, mPaint);
        }
        return true;
    }

    /** Gray when gray is true, plain otherwise; a null view is left alone. */
    public static void safeSetGayFeature(FeatureImageView view, boolean gray) {
        // With round false the radius is never read, so 0 is only a filler.
        safeSetGayAndRoundFeature(view, gray, false, 0);
    }

    public static void safeSetGayAndRoundFeature(FeatureImageView view, boolean gray, boolean round, float radius) {
        if (view == null) {
            return;
        }
        // Each call with either option on builds a fresh feature from these arguments and hands it
        // to the view.
        if (gray || round) {
            view.addFeature(new GrayRoundRectFeature(gray, round, radius));
        } else {
            // With both options off the feature is removed by its class, whichever instance was
            // added.
            view.removeIMFeature(GrayRoundRectFeature.class);
        }
        // Forces a redraw so the change shows at once.
        view.invalidate();
    }
}
