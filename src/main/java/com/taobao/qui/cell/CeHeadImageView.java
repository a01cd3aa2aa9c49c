/*
 * An ImageView for avatars whose size and corner radius are picked from five head types.
 * setHeadType stores the type and writes the square size from getHeadSize into the layout params,
 * and getHeadRadius maps the same type to a radius. drawHeadBitmap paints a bitmap scaled to cover
 * the view inside a rounded rectangle through the shared paint, whose color filter setIsGray
 * toggles using a static desaturating filter. setImageResource rejects ids of zero or less with a
 * RuntimeException.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.qui.DensityUtil;

/**
 * （圆角头像）
 */
public class CeHeadImageView extends ImageView {

    private static final String TAG = "CeHeadImageView";

    public enum HeadType {
        /**
         * value is what getHeadSize and getHeadRadius switch on, so these numbers must stay 1 to 5
         * to match their cases.
         */
        HEAD_TYPE_1(1),
        HEAD_TYPE_2(2),
        HEAD_TYPE_3(3),
        HEAD_TYPE_4(4),
        HEAD_TYPE_5(5);

        HeadType(int value) {
            this.value = value;
        }

        private int value;
    }

    /**
     * Type 3 by default, which gives a 44dp size and a 6dp radius until setHeadType is called.
     */
    private HeadType headType = HeadType.HEAD_TYPE_3;

    private Context context;
    private Paint paint;
    /**
     * One filter shared by every instance; a saturation of 0 turns colors to gray.
     */
    private static ColorMatrixColorFilter grayFilter;

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);
    }

    public CeHeadImageView(Context context) {
        this(context, null);
    }

    public CeHeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.paint = new Paint();
    }

    /**
     * 画头像bitmap
     *
     * @param canvas
     * @param bitmap
     */
    private void drawHeadBitmap(Canvas canvas, Bitmap bitmap) {
        canvas.save();
        // CLAMP repeats edge pixels wherever the scaled bitmap does not reach the rounded
        // rectangle.
        BitmapShader bMapBS = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Log.e("RoundRectFeature", "b'w = " + bitmap.getWidth() + " , b'h = " + bitmap.getHeight());

        // 缩放图片以铺满视图

        float scale = 1;
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {

            float seatX = (float) getWidth() * 1 / bitmap.getWidth();
            float seatY = (float) getHeight() * 1 / bitmap.getHeight();

            // The larger ratio makes the bitmap cover both dimensions; a 100×200 bitmap in a 50×50
            // view gets ratios 0.5 and 0.25, so scale 0.5 yields 50×100, and with the shader
            // anchored at the top-left the extra height falls off the bottom.
            scale = Math.max(seatX, seatY);
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bMapBS.setLocalMatrix(matrix);

        paint.setShader(bMapBS);
        RectF rf = new RectF(0, 0, getWidth(), getHeight());
        // The rounded rectangle spans the whole view, with the radius of the current head type.
        canvas.drawRoundRect(rf, getHeadRadius(), getHeadRadius(), paint);
        canvas.restore();
    }

    private void checkNotNull(Object p) {
        if (p == null) {
            throw new RuntimeException("参数不能为空!");
        }
    }

    /**
     * 头像圆角半径
     *
     * @return 圆角半径（px）：类型1为4dp，类型5为10dp，其余为6dp
     */
    public int getHeadRadius() {
        // The 6dp default also covers types 2 to 4; case 1 falls into default, whose break only
        // ends the switch.
        int radius = DensityUtil.dp2px(context, 6);
        switch (headType.value) {
            case 5:
                radius = DensityUtil.dp2px(context, 10);
                break;
            case 3:
            case 2:
            case 4:
                radius = DensityUtil.dp2px(context, 6);
                break;
            case 1:
                radius = DensityUtil.dp2px(context, 4);
            default:
                break;
        }
        return radius;
    }

    /**
     * 头像宽高，宽高相等
     *
     * @return 宽高（px）：类型1为24dp，类型2为40dp，类型3为44dp，类型4为60dp，类型5为76dp，其余为44dp
     */
    public int getHeadSize() {
        // Each type maps to a fixed dp size, converted to pixels with this view's context.
        int size = DensityUtil.dp2px(context, 44);
        switch (headType.value) {
            case 5:
                size = DensityUtil.dp2px(context, 76);
                break;
            case 4:
                size = DensityUtil.dp2px(context, 60);
                break;
            case 3:
                size = DensityUtil.dp2px(context, 44);
                break;
            case 2:
                size = DensityUtil.dp2px(context, 40);
                break;
            case 1:
                size = DensityUtil.dp2px(context, 24);
            default:
                break;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 设置头像大小
     *
     * @param type 头像类型，不能为空
     */
    public void setHeadType(HeadType type) {
        // A null type throws before any state changes, so the previous type is kept.
        checkNotNull(type);
        headType = type;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = getHeadSize();
            lp.width = getHeadSize();
        } else {
            // The same size is used for width and height, so the avatar is square.
            lp = new ViewGroup.LayoutParams(getHeadSize(), getHeadSize());
        }
        // Called in both branches, so params changed in place are applied through a new layout.
        setLayoutParams(lp);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Zero and negative ids throw before the image is changed.
        if (resId <= 0) {
            throw new RuntimeException("参数错误!");
        }
        super.setImageResource(resId);
    }

    /**
     * 是否变灰
     *
     * @param isGrey 灰白默认不设置是非灰度，设置为 true 进行灰度处理
     */
    public void setIsGray(boolean isGrey) {
        if (isGrey) {
            // Only this view's paint changes and no redraw is requested here, so the change
            // appears on the next draw that uses the paint.
            paint.setColorFilter(grayFilter);
        } else {
            paint.setColorFilter(null);
        }
    }
}
