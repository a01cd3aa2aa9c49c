/*
 * Shows a photo given by file path, finds faces in it and, once one face is chosen, sends a crop
 * of that face through a chain of presenter requests that ends by routing to a label screen. Setup
 * reads the sampled image size and EXIF rotation, shows the photo with Fresco and, after layout,
 * computes letterbox offsets and runs detection on an IO thread. Face rectangles are drawn on a
 * transparent SurfaceView layered above the photo. With one face the crop starts at once; with
 * several, the touch listener waits for a tap. Each FaceAttributeView callback starts the next
 * step: upload URL to identify, identify to library search, search to blacklist check, and the
 * check to navigation.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.account.widget.ArcProgressView;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.presenter.FaceLinkSocialPresenter;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.face.FaceRectDrawer;
import com.alibaba.android.luffy.facelink.view.FaceLinkContract;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.net.FaceDetectionNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Registered with ARouter under this path, so callers open the screen by route rather than by
 * class.
 */
@Route(path = "/rainbow/face/link/photo")
public class FaceLinkPhotoActivity extends BaseActivity implements FaceLinkContract.FaceAttributeView {

    private static final String TAG12 = "FaceLinkPhotoActivity";

    /**
     * Sampling threshold: readImageBounds halves both sides until each is below this value, so the
     * decoded bitmap stays under it on both axes.
     */
    private static final int MAX_DECODE_SIZE = 900;

    private FaceLinkSocialPresenter mPresenter;

    private SurfaceView mOvarlapSurface;
    private SimpleDraweeView mPhotoView;
    private TextView mMultiFaceTextView;
    private TextView mTipTextView;

    private String mPhotoPath;
    /**
     * Power-of-two decode sample factor. readImageBounds doubles it for each halving, and
     * detectFacesInPhoto uses it as inSampleSize; it starts at 1 so small photos decode at full
     * size.
     */
    private int mSimpleSize = 1;
    /**
     * Sampled width and height before EXIF rotation; they size the Fresco request and are passed
     * to FaceRectDrawer to map rectangles onto the overlay.
     */
    private int mImageWidth;
    private int mImageHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Left and top margins of the fitted photo inside the overlay surface, set by
     * computeDisplayOffsets.
     */
    private int mDrawOffsetX;
    private int mDrawOffsetY;
    /**
     * EXIF rotation in degrees; the code treats 90 and 270 as swapping width and height.
     */
    private int mExifOrientation;

    private String mFacePath;
    /**
     * Sampled, rotated bitmap used for detection and cropping. It is recycled after the
     * single-face crop but kept when several faces remain, so the touch listener can crop from it.
     */
    private Bitmap mPhotoBitmap;
    private FaceDetectionReport[] mDetectReports;
    /**
     * Face rectangles in the rotated bitmap's coordinates. Their count chooses single-face or
     * tap-to-choose handling, and showInitialView redraws them.
     */
    private Rect[] mFaceRects;
    /**
     * Base64 form of the cropped face file, sent with the upload, identify and library search
     * requests.
     */
    private String mBase64Str;
    /**
     * Attributes stored by showFaceAttribute and forwarded to both label routes.
     */
    private FaceAttributeBean mAttribute;

    private LinearLayout mAnimatorLayout;
    private ArcProgressView mInnerProgressView;
    private ArcProgressView mOuterProgressView;
    private ObjectAnimator mInnerAnimator;
    private ObjectAnimator mOuterAnimator;
    /**
     * Uploaded crop URL from showUploadUrl, used for identify, search and both label routes.
     */
    private String mRemoteImageUrl;
    private String mReferScene;
    private boolean showStar = false;

    // 是否应该在 onResume 时重新解码图片
    private boolean mResumeNeedDecodeBitmap = false;

    /**
     * Puts the overlay on top with a translucent format, so only the drawn rectangles cover the
     * photo. When a path is given, it then reads size and rotation, loads the photo and schedules
     * detection.
     */
    private void initView() {
        mOvarlapSurface = (SurfaceView) findViewById(R.id.face_link_photo_surface_overlap);
        mOvarlapSurface.setZOrderOnTop(true);
        mOvarlapSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mOvarlapSurface.setOnTouchListener(touchListener);
        mPhotoView = (SimpleDraweeView) findViewById(R.id.iv_face_link_photo);

        // With an empty path nothing is loaded and no detection runs, but the tip views below are
        // still bound.
        if (!TextUtils.isEmpty(mPhotoPath)) {
            mExifOrientation = ImageUtil.getExifOrientation(mPhotoPath);
            readImageBounds(mPhotoPath);
            // Bounds of zero or less mean the header could not be read, so a toast is shown and
            // setup returns before detection and before the tip views are bound.
            if (mImageWidth <= 0 || mImageHeight <= 0) {
                ToastUtils.show(this, getString(R.string.picture_not_exist), Toast.LENGTH_SHORT);
                return;
            }
            // Asks Fresco to decode near the sampled bounds rather than at the file's full size.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(mPhotoPath)))
                    .setResizeOptions(new ResizeOptions(mImageWidth, mImageHeight))
                    .build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build();
            mPhotoView.setController(draweeController);
            // Posted so it runs once the surface has been laid out and reports its real width and
            // height; detection needs the offsets already set when it draws.
            mOvarlapSurface.post(() -> {
                computeDisplayOffsets(mExifOrientation);
                detectFacesInPhoto();
            });
        }

        mTipTextView = (TextView) findViewById(R.id.tv_face_link_photo_tips);
        mMultiFaceTextView = (TextView) findViewById(R.id.tv_face_link_photo_multi_face_text);
    }

    /**
     * Fits the image inside the surface with the smaller of the two axis scales and stores the
     * centring margins. Example at 0 degrees: a 1080x1920 surface and a 750x500 image give scales
     * 1.44 and 3.84, so the scale is 1.44. The image then spans 1080x720, and the margins are 0
     * and (1920-720)/2 = 600.
     */
    private void computeDisplayOffsets(int orientation) {
        mSurfaceWidth = mOvarlapSurface.getWidth();
        mSurfaceHeight = mOvarlapSurface.getHeight();

        float fScale;
        // At 90 degrees the same 750x500 image stands 500 wide and 750 high. The scales are
        // 1080/500 = 2.16 and 1920/750 = 2.56, so the scale is 2.16. The image spans 1080x1620,
        // and the margins are 0 and 150.
        if (orientation == 90 || orientation == 270) {
            // 旋转 90 或 270 度时，图片宽高互换
            float fkx = mSurfaceWidth * 1.0f / mImageHeight;
            float fky = mSurfaceHeight * 1.0f / mImageWidth;
            fScale = (fkx > fky) ? fky : fkx;
            mDrawOffsetX = (mSurfaceWidth - (int) (mImageHeight * fScale)) / 2;
            mDrawOffsetY = (mSurfaceHeight - (int) (mImageWidth * fScale)) / 2;
        } else {
            float fkx = mSurfaceWidth * 1.0f / mImageWidth;
            float fky = mSurfaceHeight * 1.0f / mImageHeight;
            fScale = (fkx > fky) ? fky : fkx;
            mDrawOffsetX = (mSurfaceWidth - (int) (mImageWidth * fScale)) / 2;
            mDrawOffsetY = (mSurfaceHeight - (int) (mImageHeight * fScale)) / 2;
        }
    }

    /**
     * Reads only the header dimensions, then halves them until both are below MAX_DECODE_SIZE,
     * doubling mSimpleSize each time. Example: 3000x2000 becomes 1500x1000, then 750x500, leaving
     * mSimpleSize at 4. A read failure is only logged, and the size fields keep their earlier
     * values.
     */
    private void readImageBounds(String photoPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //仅获取图片宽高，并不将图片加载到内存中
            BitmapFactory.decodeStream(new FileInputStream(new File(photoPath)), null, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            while (imageWidth >= MAX_DECODE_SIZE || imageHeight >= MAX_DECODE_SIZE){
                imageWidth /= 2;
                imageHeight /=2;
                mSimpleSize = mSimpleSize * 2;
            }
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
        } catch (IOException e) {
            LogUtils.e(TAG12, "decodeBitmapError " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick one face when more than one was found. The tap position is mapped back to
     * a rectangle, only that face is redrawn, and its crop is sent for attributes and upload.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 多于一张脸才允许选脸
            if(mFaceRects == null || mFaceRects.length<=1)
                return false;

            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    LogUtils.e("facePhoto", "action down");
                }
                // Consuming ACTION_DOWN is what lets this view receive the matching ACTION_UP.
                return true;
                case MotionEvent.ACTION_UP: {
                    LogUtils.e("facePhoto", "action up");
                    AnalyticsTracker.onEvent(getBaseContext(), "facescan_album_photo_selectface", null);
                    //pick face located at [x,y) to do next step
                    int index = FaceRectDrawer.getInstance().getSelectedFaceIndex(x, y, mFaceRects,
                            mImageWidth, mImageHeight, mSurfaceWidth, mSurfaceHeight,
                            mDrawOffsetX, mDrawOffsetY, mExifOrientation);
                    // An index outside the array is ignored, and the overlay keeps its current
                    // drawing.
                    if(index>=0 && index< mFaceRects.length) {
                        Canvas canvas = null;
                        // lockCanvas is tried only on a valid surface. A null canvas ends the tap
                        // before any crop or upload.
                        if(mOvarlapSurface.getHolder().getSurface().isValid()) {
                            canvas = mOvarlapSurface.getHolder().lockCanvas();
                        }
                        if (canvas == null) {
                            return true;
                        }
                        // Clearing with PorterDuff CLEAR wipes earlier rectangles to full
                        // transparency before the chosen one is drawn.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // draw selected face rect
                        FaceRectDrawer.getInstance().drawSingleFaceRect(canvas,
                                mFaceRects[index], mImageWidth, mImageHeight, mSurfaceWidth, mSurfaceHeight,
                                mDrawOffsetX, mDrawOffsetY, mExifOrientation);

                        if (mOvarlapSurface.getHolder().getSurface().isValid()) {
                            mOvarlapSurface.getHolder().unlockCanvasAndPost(canvas);
                        }

                        // recognize user
                        mFacePath = ImageUtil.cutBitmapByRect(mPhotoBitmap,
                                mFaceRects[index].left, mFaceRects[index].top, mFaceRects[index].right,
                                mFaceRects[index].bottom, 1.5f);
                        // Attributes and upload start only when a crop file path came back. This
                        // path crops with factor 1.5 (the single-face path uses 2.0) and does not
                        // recycle mPhotoBitmap.
                        if (!TextUtils.isEmpty(mFacePath) && mPresenter != null) {
                            mBase64Str = ImageUtil.decodeImageToBase64(mFacePath, 80);
                            mPresenter.startAttributeFormFace(index);
                            mPresenter.uploadPicture(mFacePath, mBase64Str);
                        }
                    }
                }
                return true;
            }
            return true;
        }
    };

    private void readPhotoPath() {
        mPhotoPath = getIntent().getStringExtra("extra_face_link_photo_path");
    }

    /**
     * Back ends with RESULT_CANCELED and the exit text with RESULT_OK; neither starts any further
     * step.
     */
    private void bindClickListeners() {
        findViewById(R.id.iv_face_link_back).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        TextView netTextView = findViewById(R.id.iv_face_link_exit);
        netTextView.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    private void createPresenter() {
        mPresenter = new FaceLinkSocialPresenter(this, null);
    }

    /**
     * Decodes, rotates and scans the photo on an RxJava IO thread, then branches on the number of
     * filtered faces. None shows a toast, one is drawn and cropped at once, and several are drawn
     * with the multi-face hint for the touch listener. Text views change through runOnUiThread,
     * while the overlay is drawn directly from this thread through the SurfaceHolder canvas.
     */
    private void detectFacesInPhoto() {
        Observable.create((Subscriber<? super Object> subscriber) -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding with the same sample factor as readImageBounds gives a bitmap of about
                // mImageWidth by mImageHeight.
                options.inSampleSize = mSimpleSize;
                FileInputStream in = new FileInputStream(new File(mPhotoPath));
                mPhotoBitmap = BitmapFactory.decodeStream(in, null, options);
                // Rotating by the EXIF angle makes the bitmap upright, so the detector and the
                // returned rectangles work in rotated coordinates.
                Matrix matrix = new Matrix();
                matrix.preRotate(mExifOrientation);
                mPhotoBitmap = Bitmap.createBitmap(mPhotoBitmap, 0, 0,
                        mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight(), matrix , true);
                // The detector receives the pixels as RGBA8888 bytes together with the rotated
                // bitmap's width and height.
                byte[] range = ImageUtil.translateBitmapToByte(mPhotoBitmap);
                mDetectReports = null;
                mDetectReports = FaceVerifyHelper.getInstance().faceDetect(
                        range,
                        FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888,
                        mPhotoBitmap.getWidth(),
                        mPhotoBitmap.getHeight());
                // No report at all and no rectangle left after filtering both end in the same
                // no-face toast.
                if (mDetectReports == null || mDetectReports.length == 0) {
                    showNoFaceView();
                } else {
                    FaceDetectionReport[] filteredReports =
                            FaceRectDrawer.getInstance().filterFace(mDetectReports, 0.6f, 50, false, false);
                    // Rectangles come only from the filtered reports, so the face count below is
                    // the count after filtering.
                    mFaceRects = FaceRectDrawer.getInstance().getRectFromFace(filteredReports);
                    if (mFaceRects == null || mFaceRects.length == 0) {
                        showNoFaceView();
                        return;
                    }
                    // With a single face, it is highlighted and processed without waiting for a
                    // tap.
                    if (mFaceRects.length == 1) {
                        Canvas canvas = null;
                        if (mOvarlapSurface.getHolder().getSurface().isValid()) {
                            canvas = mOvarlapSurface.getHolder().lockCanvas();
                        }
                        // Without a canvas, detection stops here, and no crop or upload starts for
                        // the single face.
                        if (canvas == null) {
                            return;
                        }
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        FaceRectDrawer.getInstance().drawSingleFaceRect(canvas,
                                mFaceRects[0], mImageWidth, mImageHeight, mSurfaceWidth, mSurfaceHeight,
                                mDrawOffsetX, mDrawOffsetY, mExifOrientation);
                        if (mOvarlapSurface.getHolder().getSurface().isValid()) {
                            mOvarlapSurface.getHolder().unlockCanvasAndPost(canvas);
                        }
                        // recognize user
                        mFacePath = ImageUtil.cutBitmapByRect(mPhotoBitmap, mFaceRects[0].left,
                                mFaceRects[0].top, mFaceRects[0].right, mFaceRects[0].bottom, 2.0f);
                        // The full bitmap is no longer used once the crop file exists, so it is
                        // recycled; a later onResume decodes it again.
                        if (mPhotoBitmap != null && !mPhotoBitmap.isRecycled()) {
                            mPhotoBitmap.recycle();
                            mPhotoBitmap = null;
                        }
                        if (!TextUtils.isEmpty(mFacePath) && mPresenter != null) {
                            mBase64Str = ImageUtil.decodeImageToBase64(mFacePath, 80);
                            mPresenter.startAttributeFormFace(0);
                            mPresenter.uploadPicture(mFacePath, mBase64Str);
                        }
                    } else {
                        // Nothing is drawn for several faces once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        Canvas canvas = null;
                        if (mOvarlapSurface.getHolder().getSurface().isValid()) {
                            canvas = mOvarlapSurface.getHolder().lockCanvas();
                        }
                        if (canvas == null) {
                            return;
                        }
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // The hint is shown through runOnUiThread because this block runs on the
                        // IO thread.
                        runOnUiThread(() -> mMultiFaceTextView.setVisibility(View.VISIBLE));
                        FaceRectDrawer.getInstance().drawMultiFaceRect(canvas,
                                mFaceRects, mImageWidth, mImageHeight, mSurfaceWidth, mSurfaceHeight,
                                mDrawOffsetX, mDrawOffsetY, mExifOrientation);
                        if (mOvarlapSurface.getHolder().getSurface().isValid()) {
                            mOvarlapSurface.getHolder().unlockCanvasAndPost(canvas);
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure is only printed: the overlay stays empty and no toast appears.
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Deletes the temporary crop file, opens the register-label route with the attribute, refer
     * id, upload URL, star flag and scene, then finishes with RESULT_OK and closes the face-scan
     * timing that beginUploadPic opened.
     */
    private void navigateToRegisterLabel(String id) {
        if (!TextUtils.isEmpty(mFacePath)) {
            RainbowFileUtil.deleteFileByPath(mFacePath);
            mFacePath = null;
        }

        ARouter.getInstance().build("/rainbow/face/register/label")
                .withSerializable("extra_face_link_attribute", mAttribute)
                .withString("extra_add_label_refer_id", id)
                .withString("extra_remote_face_url", mRemoteImageUrl)
                .withBoolean("extra_face_link_show_star", showStar)
                .withString("extra_face_link_refer_scene", mReferScene)
                .navigation(FaceLinkPhotoActivity.this);
        setResult(RESULT_OK);
        finish();
        AnalyticsTracker.recordFaceScanTime(false);
    }

    /**
     * Same cleanup and exit as navigateToRegisterLabel, but opens the self-label route and passes
     * referId under the label key.
     */
    private void navigateToSelfLabel(String referId) {
        if (!TextUtils.isEmpty(mFacePath)) {
            RainbowFileUtil.deleteFileByPath(mFacePath);
            mFacePath = null;
        }
        Postcard postcard = ARouter.getInstance().build("/rainbow/face/self/label")
                .withSerializable("extra_face_link_attribute", mAttribute)
                .withString("extra_face_link_label", referId)
                .withString("extra_remote_face_url", mRemoteImageUrl)
                .withBoolean("extra_face_link_show_star", showStar)
                .withString("extra_face_link_refer_scene", mReferScene);
        postcard.navigation(FaceLinkPhotoActivity.this);
        setResult(RESULT_OK);
        finish();
        AnalyticsTracker.recordFaceScanTime(false);
    }

    /**
     * Bound after initView; only later presenter callbacks touch these views.
     */
    private void bindAnimationViews() {
        mAnimatorLayout = (LinearLayout) findViewById(R.id.fl_face_link_animator);
        mInnerProgressView = (ArcProgressView) findViewById(R.id.arc_progress_view_in);
        mOuterProgressView = (ArcProgressView) findViewById(R.id.arc_progress_view_out);
    }

    /**
     * A missing intent leaves showStar false and mReferScene null; both only pass through to the
     * label routes.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        showStar = intent.getBooleanExtra("extra_face_link_star_switch",
                false);
        mReferScene = intent.getStringExtra("extra_face_link_refer_scene");
    }

    /**
     * Hides the spinner and ends both arcs. The null and isRunning checks let it run before
     * startLoadingAnimation has created the animators.
     */
    private void stopLoadingAnimation(){
        mAnimatorLayout.setVisibility(View.GONE);
        mInnerProgressView.endAnimation();
        if (mInnerAnimator != null && mInnerAnimator.isRunning()) {
            mInnerAnimator.cancel();
        }
        mOuterProgressView.endAnimation();
        if (mOuterAnimator != null && mOuterAnimator.isRunning()) {
            mOuterAnimator.cancel();
        }
    }

    /**
     * Spins the two arcs in opposite directions, 0 to 359 and 359 to 0 degrees, one turn per
     * second, repeating until stopLoadingAnimation cancels them.
     */
    private void startLoadingAnimation(){
        mAnimatorLayout.setVisibility(View.VISIBLE);
        //Inner part of animation
        mInnerProgressView.startAnimation();
        mInnerAnimator = ObjectAnimator.ofFloat(mInnerProgressView, "rotation",
                0, 359);
        mInnerAnimator.setDuration(1000);
        mInnerAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mInnerAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mInnerAnimator.start();

        //Outer part of animation
        mOuterProgressView.startAnimation();
        mOuterAnimator = ObjectAnimator.ofFloat(mOuterProgressView, "rotation",
                359, 0);
        mOuterAnimator.setDuration(1000);
        mOuterAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mOuterAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mOuterAnimator.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_link_photo);
        // Extras, presenter and photo path are read before initView, because initView uses the
        // path and schedules detection that calls the presenter.
        readIntentExtras();
        createPresenter();
        bindClickListeners();
        readPhotoPath();
        initView();
        bindAnimationViews();
        // 全屏设置
        View decorView = getWindow().getDecorView();
        setLayoutFullScreen(decorView, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set only by onStop, so the first resume does not repeat the detection
        // already posted from initView. Later resumes decode the photo and redraw the overlay
        // again.
        if (mResumeNeedDecodeBitmap) {
            mResumeNeedDecodeBitmap = false;
            detectFacesInPhoto();
        }
        AppStateManager.getInstance().checkNetworkState(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the photo must be decoded again on return, since the single-face path has
        // recycled the bitmap.
        mResumeNeedDecodeBitmap = true;
    }

    @Override
    public void showBlackListView(final boolean isBlack, final String referId) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            if(isBlack) {
                ToastUtils.show(RBApplication.getInstance(),
                        getString(R.string.opreation_dinied_alert), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                navigateToRegisterLabel(referId);
            }
        });
    }

    @Override
    public void showIdentifyView(boolean isMyImage) {
        if (isFinishing()) {
            return;
        }
        AnalyticsTracker.recordFaceComparisonTime(false);
        if(mPresenter != null) {
            if(isMyImage){
                stopLoadingAnimation();
                mTipTextView.setVisibility(View.GONE);
                navigateToSelfLabel(null);
            }else{
                AnalyticsTracker.recordSearchDBTime(true);
                mPresenter.searchFaceFromLibrary(mRemoteImageUrl, mBase64Str);
            }
        }
    }

    @Override
    public void showUploadUrl(String url) {
        if (isFinishing()) {
            return;
        }
        mRemoteImageUrl = url;
        runOnUiThread(() -> {
            AnalyticsTracker.recordScanUploadAvatarTime(false);
            AnalyticsTracker.recordFaceComparisonTime(true);
        });
        if(mPresenter != null) {
            mPresenter.startIdentifyAction(mRemoteImageUrl, UserManager.getInstance().getFaceId(),
                    mBase64Str);
        }
    }

    @Override
    public void beginUploadPic() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            AnalyticsTracker.recordScanUploadAvatarTime(true);
            AnalyticsTracker.recordFaceScanTime(true);
        });
    }

    @Override
    public void beginGetAttribute() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> AnalyticsTracker.recordGetFaceAttributeTime(true));
    }

    @Override
    public void showFaceAttribute(final FaceAttributeBean attribute) {
        if (isFinishing()) {
            return;
        }
        mAttribute = attribute;
        runOnUiThread(() -> {
            mOvarlapSurface.setVisibility(View.GONE);
            mMultiFaceTextView.setVisibility(View.GONE);
            mTipTextView.setVisibility(View.VISIBLE);
            startLoadingAnimation();
            AnalyticsTracker.recordGetFaceAttributeTime(false);
        });
    }

    @Override
    public void showTrackView(byte[] arr, FaceDetectionReport[] reports) {

    }

    @Override
    public void hideTrackView() {

    }

    @Override
    public void hideLiveDetectView() {

    }

    @Override
    public void showNoFaceView() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> ToastUtils.show(RBApplication.getInstance(),
                getResources().getString(R.string.face_link_photo_no_face), Toast.LENGTH_SHORT, Gravity.CENTER));
    }

    @Override
    public void showNextView(List<UserFaceSearchBean> users) {
        if (isFinishing()) {
            return;
        }
        stopLoadingAnimation();
        mTipTextView.setVisibility(View.GONE);
        AnalyticsTracker.recordSearchDBTime(false);
        // The animation and tip are reset even when there is no presenter.
        if (mPresenter == null) {
            return;
        }
        if(users!=null && users.size() != 0){
            long findUserId = 0;
            boolean detectDisable = false;
            for (UserFaceSearchBean user : users) {
                if (user.getUid() != 0 && findUserId == 0) {
                    findUserId = user.getUid();
                    detectDisable = user.isFaceDetectDisable();
                }
                if (user.getUid() != 0 && findUserId == Long.parseLong
                        (UserManager.getInstance().getUid())) {
                    navigateToSelfLabel(null);
                    return;
                }
            }
            // No non-zero uid shows the verify tip. A found user whose face detection is disabled
            // gets the scan error through showInitialView.
            if (findUserId <= 0) {
                showVerifyTips();
            } else if(detectDisable){
                showInitialView("", getResources().getString(R.string.scan_me_error_tip));
            } else {
                AnalyticsTracker.recordBlackListJudgeTime(true);
                mPresenter.fetchUserIsBlack(findUserId);
            }
        } else {
            showVerifyTips();
        }
    }

    @Override
    public void showInitialView(final String errno, final String errmsg) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            // Checked again because the activity may begin finishing before the posted block runs.
            if (isFinishing()) {
                return;
            }
            stopLoadingAnimation();
            if(mFaceRects!=null) {
                if(mFaceRects.length == 1) {
                    if (!TextUtils.isEmpty(errno) && errno.equals("20018")) {
                        ToastUtils.show(RBApplication.getInstance(),
                                getResources().getString(R.string.face_search_political_people_error),
                                Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else if (TextUtils.isEmpty(errno) && !TextUtils.isEmpty(errmsg)) {
                        ToastUtils.show(RBApplication.getInstance(),
                                errmsg, Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        ToastUtils.show(RBApplication.getInstance(),
                                getResources().getString(R.string.face_link_photo_detect_failed),
                                Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                } else {
                    if (TextUtils.isEmpty(errno) && !TextUtils.isEmpty(errmsg)) {
                        ToastUtils.show(RBApplication.getInstance(),
                                errmsg, Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                    Canvas canvas = null;
                    if (mOvarlapSurface.getHolder().getSurface().isValid()) {
                        canvas = mOvarlapSurface.getHolder().lockCanvas();
                    }
                    if (canvas == null) {
                        return;
                    }
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    FaceRectDrawer.getInstance().drawMultiFaceRect(canvas,
                            mFaceRects, mImageWidth, mImageHeight, mSurfaceWidth, mSurfaceHeight,
                            mDrawOffsetX, mDrawOffsetY, mExifOrientation);
                    if (mOvarlapSurface.getHolder().getSurface().isValid()) {
                        mOvarlapSurface.getHolder().unlockCanvasAndPost(canvas);
                    }
                }
            }
        });
    }

    /**
     * Uses the activity as context, while the other toasts here use the application instance.
     */
    private void showVerifyTips() {
        ToastUtils.show(this, R.string.no_face_verify_tips, Toast.LENGTH_SHORT);
    }
}
