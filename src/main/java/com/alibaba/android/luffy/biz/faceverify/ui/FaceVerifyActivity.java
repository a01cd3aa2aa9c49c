/*
 * Lets the user pick a photo from the device gallery, or one album of it, or take a new one, then
 * crops, compresses and uploads it and returns the image URL as the activity result.
 * MediaImageQuery runs on a shared thread pool and hands pages of images to resolveListener, which
 * appends them to imageList on the UI thread. Tapping a grid cell opens the crop screen, and the
 * crop result is compressed and passed to FaceComparePresenter for upload. The presenter reports
 * back through the FaceCompareView callbacks. When isUploadInfo is set, a face comparison runs
 * before the activity finishes. The steps share croppedPath, compressedPath, selectedPosition,
 * uploadedUrl and the image size fields.
 */
package com.alibaba.android.luffy.biz.faceverify.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.facelink.widget.AvatarModifyDialog;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.biz.home.avatar.event.UrlResult;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.face.event.AvatarSetDegradeEvent;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.luffy.face.verify.adapter.ImageChooseAdapter;
import com.alibaba.android.luffy.face.verify.presenter.FaceCompareView;
import com.alibaba.android.luffy.face.verify.presenter.FaceComparePresenter;
import com.alibaba.android.luffy.avatarverify.AvatarVerifyUtil;
import com.alibaba.android.luffy.avatarverify.ImageCropHelper;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.MediaImageQuery;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements FaceCompareView so the presenter's upload and comparison outcomes come back to this
 * activity.
 */
@Route(path = "/rainbow/face/verify")
public class FaceVerifyActivity extends BaseActivity implements FaceCompareView {
    private static final String TAG  = "FaceVerifyActivity";
    /**
     * The three request codes tell onActivityResult whether the camera, the crop screen or the
     * album list returned.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_CROP = 2;
    private static final int REQUEST_CODE_BUCKET = 3;

    private TextView bucketNameView;
    private ImageView bucketArrowView;
    private String bucketName;
    private String bucketAliasName;
    private GridView imageGridView;
    private ImageChooseAdapter imageGridAdapter;

    /**
     * Holds every image loaded so far for the current album, in grid order, so a grid position
     * indexes straight into it. startImageResolve empties it before each new query.
     */
    private List<ImageBean> imageList = new ArrayList<>();
    private MediaImageQuery imageResolver;

    /**
     * Grid position of the last tapped picture, kept so the "adjust" dialog button can crop the
     * same picture again.
     */
    private int selectedPosition;
    private AvatarModifyDialog faceLinkDialog;
    private ExecutorService executorService;
    private String allPhotoText;
    private ImageCropHelper imageCropper;
    private FaceComparePresenter faceVerifyPresenter;
    /**
     * Fallback locations under the hidden root. initPaths replaces both with the app's external
     * "image" directory when that directory is available.
     */
    private String croppedPath = RainbowFileUtil.HIDDEN_ROOT_DIR + File.separator + "_cropped.jpg";
    private String compressedPath = RainbowFileUtil.HIDDEN_ROOT_DIR + File.separator + "_compressed.jpg";
    private String avatarUrl;
    /**
     * When true, a successful upload is followed by a face comparison. The flag is also passed
     * along with every avatar-setting event.
     */
    private boolean isUploadInfo;
    private String avatarGender;
    private LoadingDialog loadingDialog;
    /**
     * Set by onUploadResult and returned as result data by compareResult and
     * showRegisterDegradeView.
     */
    private String uploadedUrl;
    /**
     * Pixel bounds of the compressed image, sent with the face comparison request.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_verify);

        loadingDialog = new LoadingDialog.Builder(this).Build();

        allPhotoText = getResources().getString(R.string.face_verify_all_photo_text);
        setBlackStatusBar();
        // initViews reads the album extras that startImageResolve queries. initImageGrid must
        // create the adapter before startImageResolve calls setImageList on it.
        initViews();
        readIntentExtras();
        initImageGrid();
        initPaths();
        startImageResolve();

        // The presenter is only called from onActivityResult and onUploadResult, which both run
        // after onCreate, so it is created last.
        faceVerifyPresenter = new FaceComparePresenter();
        faceVerifyPresenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the listener stops query pages that arrive after destruction from reaching
        // this activity's views.
        if (imageResolver != null) {
            imageResolver.setListener(null);
            resolveListener = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        // Gives running tasks up to 100 ms to end. The reference is then dropped so a later pause
        // skips this block, and an interrupt is only printed.
        if (executorService != null) {
            executorService.shutdown();
            try {
                executorService.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            executorService = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.e(TAG, "onResume...");
        paused = false;

        if (AppStateManager.getInstance().checkNetworkState(true)) {
            return;
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * MediaImageQuery calls this from the pool thread. Every page and the final batch are posted
     * to the UI thread, because appendImages changes the list, the adapter and the dialog.
     */
    private ImageResolveCallback resolveListener = new ImageResolveCallback() {
        @Override
        public void onPageResolved(String bucketName, ArrayList<ImageBean> images, int position) {
            synchronized (this) {
                FaceVerifyActivity.this.runOnUiThread(() -> appendImages(bucketName, images));
            }
        }

        @Override
        public void queryFailed(String bucketName) {

        }

        @Override
        public void onResolveFinished(String bucketName, ArrayList<ImageBean> images) {
            LogUtils.e(TAG, "resolver end");
            synchronized (this) {
                FaceVerifyActivity.this.runOnUiThread(() -> appendImages(bucketName, images));
            }
        }
    };

    /**
     * Accepts a batch only if its album matches the current bucketName, with both null meaning all
     * photos. For example, after switching to "Camera", a late batch tagged "Screenshots" is
     * dropped. The first accepted batch, including a null one, scrolls to the top and closes the
     * loading dialog, since the list is still empty at that point.
     */
    private void appendImages(String bucket, ArrayList<ImageBean> images) {
        if ((bucket != null && bucket.equals(bucketName)) || (bucket == null && bucketName == null)) {
            if (imageList.isEmpty()) {
                imageGridView.smoothScrollToPosition(0);
                loadingDialog.dismiss();
            }

            if (images == null) {
                return;
            }
            imageList.addAll(images);
            imageGridAdapter.setImageList(imageList);
        }
    }

    /**
     * Runs only after storage permission is granted. The resolver is created once and reused. Any
     * running query is stopped before the album is changed, and the list is cleared before the new
     * query starts, so the next batch counts as the first in appendImages.
     */
    private void startImageResolve() {
        LogUtils.e(TAG, "resolver start");
        MediaEditUtils.ensureStoragePermissionThenExecute(() -> {
            loadingDialog.show();

            if (imageResolver == null) {
                imageResolver = new MediaImageQuery();
                imageResolver.setListener(resolveListener);
            }

            imageResolver.stop();
            imageResolver.setBucketName(bucketName);
            imageResolver.setBucketAliasName(bucketAliasName);
            imageList.clear();
            imageGridAdapter.setImageList(imageList);

            ThreadPoolFactory.getMultiThreadPool().execute(() -> imageResolver.query());
        }, FaceVerifyActivity.this);
    }

    /**
     * Closes the loading dialog first so the message is not hidden behind it. The button re-crops
     * only when its text equals the "adjust" string. Any other text just closes the dialog and
     * leaves the user free to pick another picture.
     */
    private void showFaceLinkDialog(String message, String buttonText) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        faceLinkDialog = new AvatarModifyDialog.AvatarModifyDialogBuilder(FaceVerifyActivity.this)
                .setTextView(message, buttonText)
                .setListener(() -> {
                    faceLinkDialog.dismiss();
                    // "adjust" button: crop the selected picture again
                    if (!TextUtils.isEmpty(buttonText) && buttonText.equals(getResources().getString(R.string.choose_picture_adjust))) {
                        String path = imageList.get(selectedPosition).getPath();
                        Uri uri = imageCropper.getImageCropUri(path);
                        if (uri != null) {
                            imageCropper.getCropImage(uri, croppedPath, REQUEST_CODE_CROP);
                        }
                    }
                }).build();
        faceLinkDialog.show();
    }

    private void updateTitleText() {
        // A null or empty album name shows the all-photos label. Names longer than 6 characters
        // are cut, so "Screenshots" (11 characters) becomes "Screen...".
        String titleText = TextUtils.isEmpty(bucketName) ? allPhotoText : bucketName;
        if (titleText.length() > 6) {
            titleText = titleText.substring(0, 6) + "...";
        }
        bucketNameView.setText(titleText);
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated. If opening the
     * file fails, the fields take whatever values the Options object holds after the failed
     * attempt.
     */
    private void readImageSize(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in;
        try {
            in = new FileInputStream(new File(picturePath));
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
    }

    /**
     * When getExternalFilesDir returns null, the method returns before the cropper is created and
     * the hidden-root paths stay in place.
     */
    private void initPaths() {
        File cropDir = getExternalFilesDir("image");
        if (cropDir == null) {
            return;
        }
        croppedPath = cropDir.getAbsolutePath() + File.separator + "_cropped.jpg";
        compressedPath = cropDir.getAbsolutePath() + File.separator + "_compressed.jpg";
        imageCropper = new ImageCropHelper(this);
    }

    private void readIntentExtras() {
        avatarUrl = getIntent().getStringExtra("extra_update_user_avatar_url");
        isUploadInfo = getIntent().getBooleanExtra("extra_modify_avatar_is_upload_info",false);
        avatarGender = getIntent().getStringExtra("extra_update_user_avatar_gender");
    }

    private void initImageGrid() {
        imageGridView = findViewById(R.id.image_choose_recycler);
        imageGridAdapter = new ImageChooseAdapter(this);
        imageGridView.setAdapter(imageGridAdapter);
        // A tap records its position and builds a crop URI for the file. A null URI means no crop
        // screen is opened. The crop is written to croppedPath and returns with REQUEST_CODE_CROP.
        imageGridView.setOnItemClickListener(((parent, view, position, id) -> {
            selectedPosition = position;
            String path = imageList.get(position).getPath();
            Uri uri = imageCropper.getImageCropUri(path);
            if (uri != null) {
                imageCropper.getCropImage(uri, croppedPath, REQUEST_CODE_CROP);
            }
        }));
    }

    private void initViews() {
        findViewById(R.id.fl_title_back_layout).setOnClickListener(view -> finish());

        bucketNameView = findViewById(R.id.tv_title_bucket_name);
        bucketArrowView = findViewById(R.id.iv_title_bucket_arrow);
        // Rotation 0 is the closed-list arrow. The click handler turns it to 180 while the album
        // list is open, and onActivityResult turns it back.
        bucketArrowView.animate().rotation(0).start();

        findViewById(R.id.ll_title_bucket_name).setOnClickListener(view -> {
            bucketArrowView.animate().rotation(180).start();
            // The running query is stopped before the album list opens, so it no longer fills the
            // grid for the album being left.
            if (imageResolver != null) {
                imageResolver.stop();
            }
            ARouter.getInstance().build("/rainbow/image/bucket/list")
                    .withInt("extra_in_animation", R.anim.activity_bottom_in_anim)
                    .withInt("extra_out_animation", R.anim.activity_bottom_out_anim)
                    .navigation(this, REQUEST_CODE_BUCKET);
            overridePendingTransition(R.anim.activity_bottom_in_anim, R.anim.activity_bottom_out_anim);
        });
        // Read here, before updateTitleText and the later startImageResolve call, which both
        // depend on these values.
        bucketName = getIntent().getStringExtra("extra_face_link_photo_bucket");
        bucketAliasName = getIntent().getStringExtra("extra_face_link_photo_bucket_alias");
        updateTitleText();

        TextView takePictureTv = findViewById(R.id.tv_title_take_photo);
        takePictureTv.setOnClickListener(v -> {
            CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> {
                // The camera screen returns under REQUEST_CODE_CAMERA, and onActivityResult passes
                // its data on unchanged as this activity's result.
                RBActivityLauncherUtils.enterCameraActivity(FaceVerifyActivity.this, REQUEST_CODE_CAMERA, 7,avatarUrl,isUploadInfo,1);
            },this);
        });
    }

    @Override
    public void uploadCompleted(boolean isUploadSuccess, String localPath, String imageUrl, String failedReason, String errorCode) {
        loadingDialog.dismiss();
        if (isUploadSuccess) {
            EventBus.getDefault().post(new UrlResult(true, imageUrl));
            EventBus.getDefault().post(new AvatarInfo(imageUrl));
            RBMsgManager.getInstance().clearContactInfoCache(UserManager.getInstance().getUid());
            Intent resultIntent = new Intent();
            resultIntent.setData(Uri.parse(imageUrl));
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            showFaceLinkDialog(failedReason, getResources().getString(R.string.choose_picture_again));
            AvatarVerifyUtil.updateAvatarSettingEvent(isUploadInfo,"10006");
        }
    }

    @Override
    public void compareResult(boolean isMatch, String errorCode, String errorMsg) {
        if(isMatch) {
            loadingDialog.dismiss();
            RBMsgManager.getInstance().clearContactInfoCache(UserManager.getInstance().getUid());
            Intent resultIntent = new Intent();
            resultIntent.setData(Uri.parse(uploadedUrl));
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            if ("20020".equals(errorCode)
                    || "20021".equals(errorCode)) {
                showFaceLinkDialog(errorMsg, getResources().getString(R.string.choose_picture_adjust));
            } else {
                showFaceLinkDialog(errorMsg, getResources().getString(R.string.choose_picture_again));
            }
            AvatarVerifyUtil.updateAvatarSettingEvent(isUploadInfo,errorCode);
        }
    }

    @Override
    public void showRegisterDegradeView() {
        loadingDialog.dismiss();
        RBMsgManager.getInstance().clearContactInfoCache(UserManager.getInstance().getUid());
        Intent resultIntent = new Intent();
        resultIntent.setData(Uri.parse(uploadedUrl));
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();        EventBus.getDefault().post(new AvatarSetDegradeEvent());
    }

    @Override
    public void onUploadResult(boolean isUploadSuc, String imageUrl) {
        if(isUploadSuc) {
            uploadedUrl = imageUrl;
            if (isUploadInfo) {
                faceVerifyPresenter.faceCompareByFaceId(imageUrl, imageWidth, imageHeight);
            } else {
                loadingDialog.dismiss();
                RBMsgManager.getInstance().clearContactInfoCache(UserManager.getInstance().getUid());

                Intent resultIntent = new Intent();
                resultIntent.setData(Uri.parse(uploadedUrl));
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_BUCKET) {
                finish();
            }
            return;
        }

        if (requestCode == REQUEST_CODE_CAMERA) {
            if (data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            return;
        }

        if (requestCode == REQUEST_CODE_BUCKET) {
            if (data != null) {
                // Applies the chosen album, refreshes the title and restarts the query. A null
                // data intent leaves the current album unchanged.
                bucketArrowView.animate().rotation(0).start();
                bucketName = data.getStringExtra("extra_face_link_photo_bucket");
                bucketAliasName = data.getStringExtra("extra_face_link_photo_bucket_alias");
                imageGridAdapter.setImageList(imageList);
                updateTitleText();
                startImageResolve();
            }
            return;
        }

        if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
            // Posted before the network check, so listeners hear of the new attempt even when
            // checkNetworkState(true) returns true and the upload is skipped.
            EventBus.getDefault().post(new UrlResult(false, null));

            if (AppStateManager.getInstance().checkNetworkState(true)) {
                return;
            }

            loadingDialog.show();
            // Compresses the crop with the value 80. Sizing the compressed file, not the crop,
            // makes the sent width and height match the uploaded image.
            ImageUtil.compressAndGenImage(croppedPath, compressedPath, 80);
            readImageSize(compressedPath);
            faceVerifyPresenter.uploadLocalUrl(compressedPath);
        }
    }
}
