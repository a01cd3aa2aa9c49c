/*
 * Shows a MediaBean full screen for editing, either as a zoomable, rotatable still image or as a
 * muted looping video, and reports the result through MediaEditCallback. Child views are looked up
 * in onFinishInflate, and enterMediaEdit lays out the container from the measured width and the
 * bean's aspect ratio. The dial drives fine rotation through applyDialAngle and computeScale, and
 * the rotate button turns the bitmap in 90° steps held in rotationAngle, redoing the layout each
 * time. Confirming saves through saveEditedImage and then runs cancelEdit, which is the shared
 * teardown that frees bitmaps, resets state and hides the panel.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraLayoutManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.widget.zoomable.ZoomImageView;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;

public class MediaEditFrameLayout extends FrameLayout {
    private final String TAG = "MediaEditFrameLayout";
    private FrameLayout container, rotationDegreeZone, titleOpZone;
    private RBVideoView videoView;
    private ZoomImageView picView;
    private ImageView microRotationView, gridButton, rotationCloseButton, rotationButton;
    private GridLineView gridLineView;
    private TextView recoverButton, cancelButton, sureButton, degreeText;
    private DialView dialView;

    private MediaBean mediaBean;
    /**
     * May point at the bean's own bitmap, so every release first checks identity before recycling.
     */
    private Bitmap rotatedBitmap;  //如果是对原来的图片进行旋转，那么如果要对图片操作，会用这张
    private CameraLayoutManager layoutHelper;
    private MediaEditCallback editCallback;

    /**
     * Coarse rotation applied by rotateImage. After its modulo it is always 0, 90, 180 or 270.
     */
    private int rotationAngle = 0;
    /**
     * layoutWidth and layoutHeight come from onMeasure. cachedWidth and cachedHeight are the frame
     * size computeScale works with; adjustLayout sets them, computeScale falls back to picView's
     * size when they are zero, and cancelEdit clears them.
     */
    private int layoutWidth, layoutHeight, cachedWidth, cachedHeight;

    public interface MediaEditCallback {
        void onImageEditCompleted(Bitmap bitmap, String savePath, String originPath);
        void onVideoEditCompleted();
        void onImageEditCancel();
    }

    public MediaEditFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public MediaEditFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaEditFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutHelper = CameraLayoutManager.getInstance(context);
        // Setting a click listener makes this view clickable, so taps on the panel are consumed
        // here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setMediaEditCallback(MediaEditCallback editCallback) {
        this.editCallback = editCallback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the view lookups and listener wiring must happen
        // here.
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // adjustLayout uses layoutWidth as the container width. If enterMediaEdit runs before the
        // first measure pass, the container gets zero width.
        layoutHeight = getMeasuredHeight();
        layoutWidth = getMeasuredWidth();
        LogUtils.i(TAG, "onMeasure");
    }

    //将view转成bitmap
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the view take its own preferred size. It is then laid out at the
        // origin, and the drawing cache bitmap it owns is returned.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    /**
     * Main-thread handler used only to post the delayed hiding of the degree label.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void enterMediaEdit(MediaBean mediaBean) {
        // A null container means the layout children were never found, so the call is ignored.
        if (mediaBean == null || container == null) {
            return;
        }

        this.mediaBean = mediaBean;
        setVisibility(VISIBLE);

        adjustTitleLayout();
        // Clears any zoom or matrix left from a previous session before the new content is shown.
        picView.reset();

        //先隐藏掉可能添加过得数据
        if (mediaBean.getType() == 16) {
            videoView.setVisibility(GONE);
            picView.setVisibility(VISIBLE);
            Bitmap bitmap = loadBitmap(mediaBean);
            picView.setImageBitmap(bitmap);
        } else {
            videoView.setVisibility(VISIBLE);
            picView.setVisibility(GONE);
            videoView.setVideoUrl("file://" + mediaBean.getPath());
            videoView.getConfiguration().setLoop(true);
            videoView.start();
        }
    }

    /**
     * Returns the zoom that keeps the frame covered when the image is rotated by degree. Angles
     * near 360 are folded so that 350 behaves like 10. For a portrait frame the result is cosθ +
     * (h/w)·sinθ, and for a landscape frame it is cosθ + (w/h)·sinθ. Example: 1080×1440 at 10°
     * gives 0.985 + 1.333·0.174 ≈ 1.217.
     */
    private float computeScale(float degree) {

        float angle = degree;
        if (degree <= 90f) {
            angle = 90f - degree;
        } else {
            angle = 90f - (360f - degree);
        }
        // Falls back to picView's current size when no adjustLayout has recorded the frame yet.
        if (cachedHeight == 0 || cachedWidth == 0) {
            cachedWidth = picView.getWidth();
            cachedHeight = picView.getHeight();
        }
        // Swapping to the complement lets the landscape branch below measure the same tilt from
        // the other axis.
        if (cachedWidth > cachedHeight) {
            angle = 90f - angle;
        }
        if (degree == 0f || degree == 180f) {
            return 1;
        }
        // angleInitial is the diagonal's angle from the horizontal, and r is the half-diagonal.
        // Projecting r onto the rotated axis gives the half-extent the image must reach.
        double angleInitial = Math.atan((float) cachedHeight / (float) cachedWidth) * 180f / Math.PI;
        float r = (float) (Math.sqrt((cachedHeight * cachedHeight + cachedWidth * cachedWidth)) / 2.0);
        float length;
        if (cachedWidth <= cachedHeight) {
            length = r * (float) Math.abs(Math.cos((angleInitial - (90f - angle)) * Math.PI / 180f));
            return length / (cachedWidth / 2f);
        } else {
            length = r * (float) Math.abs(Math.cos((90f - angle - angleInitial) * Math.PI / 180f));
            return length / (cachedHeight / 2f);
        }
    }

    private void applyDialAngle(float dialAngle, long millis) {
        // A dial value d maps to 45·d degrees, wrapped into 0..360. For example, -0.2 gives 351
        // and 0.5 gives 382.5, which becomes 22.5.
        float angle = 360f + 45f * dialAngle;
        if (angle >= 360f) {
            angle -= 360f;
        }
        float scale = computeScale(angle);
        picView.changeMatrix(scale, angle);
        showDegree((int) angle, millis);
    }

    /**
     * Puts the dial back, clears the rotation applied to picView, and shows 0°, with the label
     * hidden after 5 s.
     */
    private void resetRotation() {
        picView.changeMatrix(0f, 0f);
        dialView.reset();
        showDegree(0, 5000L);
    }

    /**
     * Drops the 90° turns, reloads the bean's source bitmap, and lays the container out unrotated.
     */
    private void restoreOriginal() {
        rotationAngle = 0;
        dialView.reset();
        picView.reset();
        Bitmap bitmap = loadBitmap(mediaBean);
        picView.setImageBitmap(bitmap);

        adjustLayout(0);
        //重新布局完成后，再按当前刻度重新应用旋转
        picView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dialChangeListener.onDialChanged(dialView.getCurrentDial());
                picView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Adding 270 modulo 360 steps through 0, 270, 180, 90 and back to 0. Each turn starts from the
     * bean's source bitmap, not from the previous result, so the steps don't compound.
     */
    private void rotateImage() {
        rotationAngle += 270;
        rotationAngle %= 360;

        picView.reset();
        Bitmap newBitmap = ImageUtil.rotationBitmap(mediaBean.getBitmap(), rotationAngle, false);
        picView.setImageBitmap(newBitmap);

        // The previous rotated copy is recycled unless it is the bean's own bitmap, which is still
        // in use.
        if (rotatedBitmap != mediaBean.getBitmap()) {
            ImageUtil.recycleBitmap(rotatedBitmap);
        }
        rotatedBitmap = newBitmap;

        adjustLayout(rotationAngle);
        //重新布局完成后，再按当前刻度重新应用旋转
        picView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dialChangeListener.onDialChanged(dialView.getCurrentDial());
                picView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * There are three outcomes. With no gesture edit and no turn, nothing is saved and no callback
     * runs. With only 90° turns, rotatedBitmap is written to a new camera path. After a gesture
     * edit, picView's rendered drawing is captured and saved.
     */
    private void saveEditedImage() {
        if (picView == null || mediaBean == null) {
            return;
        }

        String path = null;
        Bitmap bitmap = null;

        if (!picView.hasEditImage()) {
            if (rotationAngle == 0) {  //没有经过编辑和旋转，不需要保存
                LogUtils.e(TAG, "handleSaveNewPicture no change image, so save origin image");
                return;
            }

            //手势没有编辑过，纯对原图进行旋转的处理
            if (ImageUtil.isValidBitmap(rotatedBitmap)) {
                String localPath = RainbowFileUtil.getCameraPicturePath();
                FileUtils.saveBitmapToFile(rotatedBitmap, localPath, false);
                // Bitmap.createBitmap(src) may return src itself when it is immutable, which is
                // why the identity check follows before recycling.
                bitmap = Bitmap.createBitmap(rotatedBitmap);
                // The bitmap is detached from picView first, so the view never draws a recycled
                // bitmap.
                picView.setImageBitmap(null);
                if (bitmap != rotatedBitmap) {
                    ImageUtil.recycleBitmap(rotatedBitmap);
                }
                rotatedBitmap = null;
                if (editCallback != null) {
                    editCallback.onImageEditCompleted(bitmap, localPath, mediaBean.getPath());
                }

                return;
            }
        }

        //没有编辑，也没有旋转图片，不需要保存图片操作
        if (picView.getCurrentScaleMatrix() == null) {
            return;
        }

        //手势编辑过，需要对最终视图进行截图
        try {
            // The drawing cache belongs to the view and is dropped when caching is disabled, so a
            // copy is taken before turning it off.
            picView.setDrawingCacheEnabled(true);
            bitmap = picView.getDrawingCache();
            bitmap = Bitmap.createBitmap(bitmap);
            picView.setDrawingCacheEnabled(false);
            path = RainbowFileUtil.getCameraPicturePath();
            FileUtils.saveBitmapToFile(bitmap, path, false);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(TAG, "handleSaveNewPicture " + e);
        }

        if (editCallback != null) {
            editCallback.onImageEditCompleted(bitmap, path, mediaBean.getPath());
        }
    }

    private void toggleGrid() {
        setGridStatus(!gridLineView.isShow());
    }

    private void setGridStatus(boolean show) {
        if (show) {
            // The grid button switches between two tints (highlighted when on, white when off) to
            // mirror the grid state.
            gridButton.setColorFilter(0xff28fa9b);
            gridLineView.setShow(true);
        } else {
            gridButton.setColorFilter(0xffffffff);
            gridLineView.setShow(false);
        }
    }

    /**
     * Every listed id must exist in the inflated layout. All buttons share clickListener, which
     * dispatches on the view id.
     */
    private void bindViews() {
        container = (FrameLayout) findViewById(R.id.vcm_container);
        titleOpZone = (FrameLayout) findViewById(R.id.vcm_title_op_zone);
        picView = (ZoomImageView) findViewById(R.id.vcm_pic);
        videoView = (RBVideoView) findViewById(R.id.vcm_video);
        microRotationView = (ImageView) findViewById(R.id.vcm_micro_rotation);
        gridButton = (ImageView) findViewById(R.id.vcm_grid_button);
        dialView = (DialView) findViewById(R.id.vcm_dial);
        gridLineView = (GridLineView) findViewById(R.id.vcm_gridline);
        rotationButton = (ImageView) findViewById(R.id.vcm_rotation_button);
        recoverButton = (TextView) findViewById(R.id.vcm_recover_button);
        cancelButton = (TextView) findViewById(R.id.vcm_cancel);
        sureButton = (TextView) findViewById(R.id.vcm_sure);
        rotationDegreeZone = (FrameLayout) findViewById(R.id.vcm_rotation_degree_zone);
        rotationCloseButton = (ImageView) findViewById(R.id.vcm_rotation_close);
        degreeText = (TextView) findViewById(R.id.vcm_degree);

        dialView.setDialChangeListener(dialChangeListener);
        gridButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
        rotationCloseButton.setOnClickListener(clickListener);
        rotationButton.setOnClickListener(clickListener);
        recoverButton.setOnClickListener(clickListener);

        // Video previews play with sound off, and the mute control is hidden.
        videoView.getConfiguration().setMute(true);
        videoView.getConfiguration().setMuteVisible(false);
    }

    /**
     * Also runs after the confirm button saves, so it is the common teardown. Note that it reports
     * onImageEditCancel in both cases.
     */
    private void cancelEdit() {
        //回收管理
        if (mediaBean != null && rotatedBitmap != mediaBean.getBitmap()) {
            ImageUtil.recycleBitmap(rotatedBitmap);
            rotatedBitmap = null;
        }

        //重置数据值
        mediaBean = null;
        picView.setImageBitmap(null);
        picView.reset();
        dialView.reset();
        videoView.pause();
        rotationAngle = 0;
        // Zeroed so computeScale reads a fresh frame size in the next session.
        cachedWidth = cachedHeight = 0;
        degreeText.setText("0\u00b0");
        setGridStatus(false);
        setVisibility(GONE);
        if (editCallback != null) {
            editCallback.onImageEditCancel();
        }
    }

    /**
     * The container spans the full measured width, and its height follows the bean's aspect ratio,
     * with the ratio swapped at 90° or 270°. Example: a 1080 px width and a 3000×4000 bean give a
     * height of 1440 at 0° and 810 at 90°. The bean's width and height must be nonzero.
     */
    private void adjustLayout(int rotationDegree) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int ratio = mediaBean.getRatio();

        params.width = layoutWidth;
        if (rotationDegree == 0 || rotationDegree == 180) {
            params.height = layoutWidth * mediaBean.getHeight() / mediaBean.getWidth();
        } else {
            params.height = layoutWidth * mediaBean.getWidth() / mediaBean.getHeight();
        }

        cachedWidth = params.width;
        cachedHeight = params.height;
        // A portrait frame uses the layout manager's preview top margin for the bean's ratio. A
        // landscape frame adds an offset on top of that margin.
        if (cachedWidth <= cachedHeight) {
            params.topMargin = layoutHelper.getPreviewTopMargin(ratio);
        } else {
            //顶部间距要往上搞下，因为静态图按照长边满屏放大的话，顶部因为添加了距离，所以距离顶部也相应下面往下移动对应的位移
            int offset = (cachedWidth * getWidth() / cachedHeight - cachedHeight * getWidth() / cachedWidth) / 2;
            params.topMargin = offset + layoutHelper.getPreviewTopMargin(mediaBean.getRatio());
        }
        container.setLayoutParams(params);
    }

    /**
     * The container is laid out unrotated, and the title bar is placed at the layout manager's
     * title margin.
     */
    private void adjustTitleLayout() {
        adjustLayout(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleOpZone.getLayoutParams();
        params.topMargin = layoutHelper.getTitleMarginTop();
        titleOpZone.setLayoutParams(params);
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vcm_cancel:
                    cancelEdit();
                    break;
                case R.id.vcm_grid_button:
                    toggleGrid();
                    break;
                case R.id.vcm_recover_button:
                    resetRotation();
                    break;
                case R.id.vcm_rotation_button:
                    rotateImage();
                    break;
                case R.id.vcm_rotation_close:
                    restoreOriginal();
                    break;
                // Saving must run before cancelEdit, because cancelEdit clears mediaBean and
                // recycles rotatedBitmap, both of which the save reads.
                case R.id.vcm_sure:
                    saveEditedImage();
                    cancelEdit();
                    break;
                default:
            }
        }
    };

    private DialView.DialChangeListener dialChangeListener = new DialView.DialChangeListener() {
        @Override
        public void onDialChanged(float dialAngle) {
            // Every dial move reapplies scale and angle. The 5 s delay only matters once the angle
            // returns to 0.
            applyDialAngle(dialAngle, 5000);
        }
    };

    /**
     * Angles above 45 are shown as their distance below 360, so 351 displays as 9°. A nonzero
     * angle cancels any pending hide and swaps the small rotation icon for the degree label. Zero
     * schedules the hide after delayMillis, or hides at once when delayMillis is not positive.
     */
    private void showDegree(int degree, long delayMillis) {
        if (rotationDegreeZone == null) {
            return;
        }

        if (degree > 45) {
            degree = 360 - degree;
        }
        degreeText.setText(degree + "°");
        if (degree != 0) {
            handler.removeCallbacks(hideDegreeRunnable);
            rotationDegreeZone.setVisibility(VISIBLE);
            microRotationView.setVisibility(GONE);
        } else if (delayMillis > 0) {
            handler.postDelayed(hideDegreeRunnable, delayMillis);
        } else {
            hideDegreeRunnable.run();
        }
    }

    /**
     * Reverses showDegree's swap: it hides the degree label and brings back the small rotation
     * icon.
     */
    private Runnable hideDegreeRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotationDegreeZone == null) {
                return;
            }
            rotationDegreeZone.setVisibility(View.GONE);
            microRotationView.setVisibility(View.VISIBLE);
        }
    };

    private Bitmap loadBitmap(MediaBean bean) {
        if (ImageUtil.isValidBitmap(bean.getBitmap())) {
            return bean.getBitmap();
        }
        String path = bean.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bean.setBitmap(bitmap);
        return bitmap;
    }

    /**
     * Visibility doubles as the edit state, because enterMediaEdit shows the panel and cancelEdit
     * hides it.
     */
    public boolean isMediaEditState() {
        return getVisibility() == View.VISIBLE;
    }
}
