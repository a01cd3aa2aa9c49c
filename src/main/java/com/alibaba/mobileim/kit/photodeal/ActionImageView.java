/*
 * Holds the picture being edited and replays its edit history onto it. Pen and mosaic strokes come
 * from touches, texts from onAddText, and crops and quarter turns from crop and rotate. Each edit
 * becomes an action in mActions, recorded in picture pixels. updateMatrix maps picture pixels to
 * the view (crop centred, turned, fitted), and its inverse maps touches back, so edits stay in
 * place across later crops and turns. onDraw and output both call drawPicture: onDraw through the
 * view matrix, output at full picture size.
 */
package com.alibaba.mobileim.kit.photodeal;

import com.alibaba.mobileim.kit.photodeal.widget.CurrentRotateRectQuery;
import com.alibaba.mobileim.kit.photodeal.widget.TextsControlListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobileim.kit.photodeal.util.PhotoDealImageLoader;
import com.alibaba.mobileim.kit.photodeal.util.SaveBitmap2File;
import com.alibaba.mobileim.kit.photodeal.widget.ColorPickBox;
import com.alibaba.mobileim.kit.photodeal.widget.CropImageView;
import com.alibaba.mobileim.kit.photodeal.widget.MasicSizePickBox;
import com.alibaba.mobileim.kit.photodeal.widget.StickerView;

/**
 * The picture being edited and its edits: pen lines (mode 1), mosaic (mode 2), texts from the
 * text layer (mode 3), crops (mode 4) and quarter turns (mode 5). Each edit is an action in the
 * undo history, kept in the picture's own pixels, so output draws them at full size.
 */
public class ActionImageView extends View implements ColorPickBox.ColorPickListener,
        MasicSizePickBox.MasicSizePickListener, TextsControlListener, CurrentRotateRectQuery {




    /**
     * Marker base of the history entries; drawPicture and back tell the kinds apart with
     * instanceof, and only paths and texts are drawn.
     */
    private abstract static class Action {
    }

    /**
     * A pen or mosaic stroke; its points are in picture pixels, and its paint is fixed when the
     * stroke starts.
     */
    private static class PathAction extends Action {
        final Path path = new Path();
        final Paint paint;

        PathAction(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * A placed text; x and y are picture pixels, and angle is the turn at the time it was added,
     * so it is drawn upright for that turn.
     */
    private static class TextAction extends Action {
        String text;
        float x;
        float y;
        float angle;
        Paint paint;
    }

    /**
     * A crop entry keeps the crop rectangle it replaced so back can restore it.
     */
    private static class CropAction extends Action {
        RectF previous;
    }

    /**
     * A turn entry keeps the angle it replaced so back can restore it.
     */
    private static class RotateAction extends Action {
        float previous;
    }

    public float mCurrentAngle;
    public int mWidth;
    public int mHeight;

    private Bitmap mBitmap;
    private Shader mMosaicShader;
    /**
     * Part of the picture kept, in picture pixels; init sets it to the whole bitmap.
     */
    private final RectF mCropRect = new RectF();
    /**
     * mMatrix maps picture pixels to view pixels and mInverse maps back; updateMatrix rebuilds
     * both before each use.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    /**
     * Undo history in order of creation; adding or removing notifies the listener set through
     * setLinkedListOperateListner.
     */
    private final NotifyLinkedList<Action> mActions = new NotifyLinkedList<Action>();
    /**
     * Volatile because init may set it from another thread; drawing, touches and texts are ignored
     * until it is true.
     */
    private volatile boolean mComplete;
    private boolean mCropIng;
    private int mMode;
    private int mPenColor = 0xffffffff;
    private int mMasicSize = 15;
    /**
     * Stroke in progress between touch down and up; it is drawn last but is not yet in the
     * history.
     */
    private PathAction mDrawing;
    private FinishWatcher mFinishWatcher;
    private BackTextActionListener mBackTextActionListener;
    private CropActionListener mCropActionListener;
    private TextActionCacheQuery mTextActionCacheQuery;

    public ActionImageView(Context context) {
        super(context);
    }

    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFinishWatcher(FinishWatcher finishWatcher) {
        mFinishWatcher = finishWatcher;
    }

    public void setmBackTextActionListener(BackTextActionListener listener) {
        mBackTextActionListener = listener;
    }

    public void setmCropActionListener(CropActionListener listener) {
        mCropActionListener = listener;
    }

    public void setmTextActionCacheQuery(TextActionCacheQuery query) {
        mTextActionCacheQuery = query;
    }

    public void setLinkedListOperateListner(NotifyLinkedList.LinkedListOperateListner listener) {
        mActions.setLinkedListOperateListner(listener);
    }

    /** Takes the picture of the path (decoded by PhotoDealImageLoader, else here); may run off the main thread. */
    public void init(String path) {
        // The loader hands a prepared bitmap over once; when none is waiting, the file is decoded
        // here at full size.
        Bitmap bitmap = PhotoDealImageLoader.getInstance().takeBitmap(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            return;
        }
        mBitmap = bitmap;
        mMosaicShader = null;
        mCropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mCurrentAngle = 0;
        mComplete = true;
        if (mFinishWatcher != null) {
            mFinishWatcher.setFinished(true);
        }
    }

    public boolean isComplete() {
        return mComplete;
    }

    public void setComplete(boolean complete) {
        mComplete = complete;
    }

    public void setCropIng(boolean cropIng) {
        mCropIng = cropIng;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getActionsCount() {
        return mActions.size();
    }

    @Override
    public void onColorPick(int color) {
        mPenColor = color;
    }

    @Override
    public void onMasicSizePick(int size) {
        mMasicSize = size;
    }

    /** A text of the text layer becomes a text action, kept where it was shown. */
    @Override
    public void onAddText(String text, int color, float x, float y, float textSize) {
        if (!mComplete) {
            return;
        }
        // The text layer reports view coordinates; the inverse matrix turns them into picture
        // pixels, so the text stays on the same spot after later crops or turns.
        updateMatrix();
        float[] point = {x, y};
        mInverse.mapPoints(point);
        TextAction action = new TextAction();
        action.text = text;
        action.x = point[0];
        action.y = point[1];
        action.angle = mCurrentAngle;
        action.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        action.paint.setColor(color);
        // Divided by the fit scale so the text matches the text layer's size on screen: at scale
        // 2.7, a 40 px text becomes about 14.8 picture pixels.
        action.paint.setTextSize(textSize / scale());
        mActions.add(action);
        invalidate();
    }

    /** Where the picture (cropped and turned) is shown on this view. */
    @Override
    public RectF getRealCurrentRotateRectF() {
        updateMatrix();
        RectF rect = new RectF(mCropRect);
        mMatrix.mapRect(rect);
        return rect;
    }

    /** Where the picture is shown after a crop to cropRectF (the crop is fitted to the view again). */
    public RectF getCurrentCropRotateRectF(RectF cropRectF) {
        return getRealCurrentRotateRectF();
    }

    /** Turns the picture to angle (degrees, clockwise). */
    public void rotate(float angle, CropImageView cropImageView, StickerView stickerView) {
        if (stickerView != null) {
            stickerView.clearState(this);
        }
        if (cropImageView != null) {
            cropImageView.unActive();
        }
        RotateAction action = new RotateAction();
        action.previous = mCurrentAngle;
        // The sign is kept, so 450 becomes 90 and -450 becomes -90; scale and output treat any odd
        // multiple of 90 as turned.
        mCurrentAngle = angle % 360;
        mActions.add(action);
        invalidate();
    }

    /** Keeps the part of the picture under cropRectF (view coordinates). */
    public void crop(RectF cropRectF) {
        updateMatrix();
        RectF rect = new RectF(cropRectF);
        mInverse.mapRect(rect);
        // The view rectangle is mapped into picture pixels and clipped to the current crop; when
        // it misses the crop entirely, nothing is recorded.
        if (!rect.intersect(mCropRect)) {
            return;
        }
        CropAction action = new CropAction();
        action.previous = new RectF(mCropRect);
        mCropRect.set(rect);
        mActions.add(action);
        if (mCropActionListener != null) {
            mCropActionListener.onCrop();
        }
        invalidate();
    }

    /** Undoes the last edit; a text still floating on the text layer goes first. */
    public void back() {
        // Texts still floating on the text layer are not in the history yet, so undo goes to the
        // text layer first and leaves the history alone.
        if (mTextActionCacheQuery != null && mTextActionCacheQuery.getCachedTextCount() > 0) {
            if (mBackTextActionListener != null) {
                mBackTextActionListener.onBackTextAction();
            }
            return;
        }
        if (mActions.isEmpty()) {
            return;
        }
        Action action = mActions.removeLast();
        // Paths and texts need no restoring, because drawPicture draws only what is still in the
        // list.
        if (action instanceof CropAction) {
            mCropRect.set(((CropAction) action).previous);
        } else if (action instanceof RotateAction) {
            mCurrentAngle = ((RotateAction) action).previous;
        }
        invalidate();
    }

    /** Draws the edited picture at full size into a new file; its path, or "" when it fails. */
    public String output() {
        if (mBitmap == null) {
            return "";
        }
        // An odd number of quarter turns swaps width and height: a 400 x 300 crop at 90 or -90
        // degrees gives a 300 x 400 result.
        boolean turned = ((int) mCurrentAngle / 90) % 2 != 0;
        int width = Math.round(turned ? mCropRect.height() : mCropRect.width());
        int height = Math.round(turned ? mCropRect.width() : mCropRect.height());
        try {
            Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Matrix matrix = new Matrix();
            // Moves the crop centre to the origin, turns it, then places it at the middle of the
            // result, with no scaling; anything outside the crop falls off the canvas.
            matrix.setTranslate(-mCropRect.centerX(), -mCropRect.centerY());
            matrix.postRotate(mCurrentAngle);
            matrix.postTranslate(width / 2f, height / 2f);
            canvas.concat(matrix);
            drawPicture(canvas);
            String path = SaveBitmap2File.saveBitmap(result, "photodeal_" + System.currentTimeMillis() + ".jpg");
            result.recycle();
            return path == null ? "" : path;
        } catch (OutOfMemoryError e) {
            return "";
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || !mComplete) {
            return;
        }
        updateMatrix();
        int save = canvas.save();
        // Clips to the shown crop so the cut-away parts of the picture do not appear around it.
        canvas.clipRect(getRealCurrentRotateRectF());
        canvas.concat(mMatrix);
        drawPicture(canvas);
        canvas.restoreToCount(save);
    }

    private void drawPicture(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        for (Action action : mActions) {
            if (action instanceof PathAction) {
                canvas.drawPath(((PathAction) action).path, ((PathAction) action).paint);
            } else if (action instanceof TextAction) {
                TextAction text = (TextAction) action;
                int save = canvas.save();
                // Turning the canvas back by the angle at which the text was added cancels the
                // view's turn, so the text reads upright as it was placed.
                canvas.rotate(-text.angle, text.x, text.y);
                canvas.drawText(text.text, text.x, text.y, text.paint);
                canvas.restoreToCount(save);
            }
        }
        if (mDrawing != null) {
            canvas.drawPath(mDrawing.path, mDrawing.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pen (1) and mosaic (2) take touches, and not while cropping or before loading;
        // returning false lets other views handle the gesture.
        if (!mComplete || !isEnabled() || mCropIng || (mMode != 1 && mMode != 2)) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        mInverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The paint is built now from the current colour, mosaic size and scale, so later
                // picks do not change this stroke.
                mDrawing = new PathAction(mMode == 1 ? penPaint() : mosaicPaint());
                mDrawing.path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing != null) {
                    mDrawing.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both commit the stroke; a stroke enters the history only once it
                // ends.
                if (mDrawing != null) {
                    mDrawing.path.lineTo(point[0], point[1]);
                    mActions.add(mDrawing);
                    mDrawing = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private Paint penPaint() {
        // Six display-independent pixels on screen: at density 3 and fit scale 2, the stroke is 9
        // picture pixels wide.
        Paint paint = strokePaint(6 * getResources().getDisplayMetrics().density / scale());
        paint.setColor(mPenColor);
        return paint;
    }

    /** Paints the picture seen through a coarse grid: each cell one colour. */
    private Paint mosaicPaint() {
        if (mMosaicShader == null) {
            // Built once per picture (init clears it): a 1200 x 800 bitmap shrinks to 100 x 66 and
            // is stretched back unfiltered, so each 12-pixel block is one colour, aligned with the
            // picture.
            int cell = 12;
            Bitmap small = Bitmap.createScaledBitmap(mBitmap, Math.max(1, mBitmap.getWidth() / cell),
                    Math.max(1, mBitmap.getHeight() / cell), false);
            Bitmap coarse = Bitmap.createScaledBitmap(small, mBitmap.getWidth(), mBitmap.getHeight(), false);
            mMosaicShader = new BitmapShader(coarse, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        Paint paint = strokePaint(mMasicSize / scale());
        paint.setShader(mMosaicShader);
        return paint;
    }

    private static Paint strokePaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        return paint;
    }

    /** Picture pixels to view: the crop, turned, fitted in the middle of the view. */
    private void updateMatrix() {
        mMatrix.reset();
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            mInverse.reset();
            return;
        }
        // Order matters: the crop centre moves to the origin, turns around it, is scaled, then
        // moves to the view centre. A 400 x 300 crop at angle 0 in a 1080 x 1920 view is drawn
        // 1080 x 810.
        mMatrix.setTranslate(-mCropRect.centerX(), -mCropRect.centerY());
        mMatrix.postRotate(mCurrentAngle);
        float s = scale();
        mMatrix.postScale(s, s);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        mMatrix.invert(mInverse);
    }

    private float scale() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        // Fit scale is the smaller ratio, so the turned crop fits both ways; a 400 x 300 crop at
        // 90 degrees in 1080 x 1920 gives min(1080/300, 1920/400) = 3.6.
        boolean turned = ((int) mCurrentAngle / 90) % 2 != 0;
        float w = turned ? mCropRect.height() : mCropRect.width();
        float h = turned ? mCropRect.width() : mCropRect.height();
        return Math.min(getWidth() / w, getHeight() / h);
    }
}
