/*
 * Runs a camera screen that takes a single square photo, checks it for a face and uploads it for a
 * face-similarity check. The recorder is set up in onCreate, the preview starts in onStart once
 * camera permission is granted, and lifting a finger from the shutter takes the photo, which
 * arrives in onPictureBack. Tapping complete runs face detection; if a face is found, the bitmap
 * is saved as a JPEG and handed to the presenter, whose callbacks (onUploadResult, compareResult,
 * uploadCompleted) move the flow on. The isAvatarUpload extra picks between comparing by face id
 * and then updating the avatar, or comparing against a given avatar URL and returning the uploaded
 * URL. Any failure shows an error dialog or toast and returns to live preview.
 */
package com.alibaba.android.luffy.biz.faceverify.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraHelper;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraFacade;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.widget.AvatarModifyDialog;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.face.verify.presenter.FaceCompareView;
import com.alibaba.android.luffy.face.verify.presenter.FaceComparePresenter;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.aliyun.common.utils.Size;
import com.aliyun.preview.callback.OnCameraDataCallBack;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnTextureIdCallBack;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.SortedSet;

/**
 * The router opens this screen by this path; the caller passes its inputs as intent extras read in
 * readIntentExtras.
 */
@Route(path = "/rainbow/face/takephoto")
public class TakePhotoActivity extends BaseActivity implements View.OnClickListener,
    FaceCompareView {

    private static final String TAG = "TakePhotoActivity";
    public static final int RECORD_DURATION_MS = 4000;
    /**
     * The same request code goes to the permission request and to the settings dialog, so both
     * refer to this one camera request.
     */
    private static final int PERMISSION_REQUEST_CODE = 32;
    private static final int TARGET_WIDTH = 1080;
    private CameraPreview preview;
    private AspectFrameLayout aspectFrameLayout;
    private int selectedCameraIndex = -1;
    private Button takePhotoButton;
    private Button completeButton;
    private ImageView retakeView;
    private TextView tipView;
    private AliyunIRecorder recorder;
    private EffectCameraFacade cameraController;
    private LoadingDialog loadingDialog;
    /**
     * cameraPermissionAsked makes onStart ask for the camera at most once per activity instance,
     * so returning from a denial dialog does not ask again.
     */
    private boolean permissionRequested = false, cameraPermissionAsked;
    private EffectCameraHelper effectCameraHelper;
    private AvatarModifyDialog faceLinkDialog;
    private int[] cachedPixels;
    /**
     * avatarUrl comes from the intent and is the reference image in register mode, uploadedUrl is
     * set when the photo upload succeeds, and picturePath is set after the JPEG is saved.
     */
    private String avatarUrl, uploadedUrl, picturePath;
    private Bitmap pictureBitmap;
    /**
     * The size is recorded when the photo arrives and later passed to both face-comparison calls.
     */
    private int pictureWidth, pictureHeight;
    private FaceComparePresenter faceVerifyPresenter;
    /**
     * Chooses the flow: true compares by face id and then updates the avatar, false compares
     * against avatarUrl and returns the uploaded URL.
     */
    private boolean isAvatarUpload;

    private OnCameraDataCallBack cameraDataCallback = new OnCameraDataCallBack() {
        @Override
        public void onCameraDataBack(AliyunImageInfo imageInfo, AliyunCameraInfo cameraInfo) {
            // Each camera frame is forwarded to the effect camera controller; cameraController is
            // created in onCreate, before onStart starts the preview.
            cameraController.onFrameBack(imageInfo, cameraInfo);
        }

        @Override
        public void onDrawReady() {
            LogUtils.e(TAG, "onDrawReady");
        }

        @Override
        public Size onChooseCameraFrameSize(SortedSet<Size> sizes, Size defaultSize) {
            return null;
        }

        @Override
        public Size onChoosePictureSize(SortedSet<Size> sizes) {
            return null;
        }

        @Override
        public Size onChoosePreviewSize(List<Size> sizes, Size expectSize) {
            return null;
        }

        @Override
        public void openFailed() {

        }

        @Override
        public float onChooseZoomFactor() {
            return 0;
        }
    };

    private OnTextureIdCallBack textureCallback = new OnTextureIdCallBack() {
        @Override
        public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
            // The texture id that the controller returns is handed back to the recorder as this
            // callback's result.
            return cameraController.onTextureIdBack(textureId, width, height, matrix);
        }

        @Override
        public int onScaledIdBack(int textureId, int width, int height, float[] matrix) {
            return 0;
        }

        @Override
        public void onTextureDestroyed() {
            LogUtils.e(TAG, "onTextureDestroyed mGLSurfaceView.queueEvent");
            releaseGlResources();
        }
    };

    private void releaseGlResources() {

    }

    /**
     * 生成图片后的回调
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onProgress(long duration) {

        }

        @Override
        public void onMaxDuration() {

        }

        @Override
        public void onFinish(final String path) {

        }

        @Override
        public void onComplete(boolean validClip, long clipDuration) {

        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onInitReady() {
            LogUtils.e(TAG, "onInitReady");
        }

        @Override
        public void onPictureBack(Bitmap bitmap) {
            // A null bitmap is ignored, which leaves the screen in capture mode so the user can
            // tap again.
            if (bitmap == null) return;
            LogUtils.e(TAG, "onPictureBack..." + bitmap.getWidth() + "***" + bitmap.getHeight());
            // The bitmap and its size are kept for face detection, saving to file and the
            // comparison request.
            pictureBitmap = bitmap;
            pictureWidth = bitmap.getWidth();
            pictureHeight = bitmap.getHeight();
            // The view changes are posted to the UI thread because views may only be touched
            // there.
            runOnUiThread(() -> {
                // Stopping the preview and swapping the shutter for the complete and retake
                // controls moves the screen from capture to review.
                recorder.stopPreview();
                tipView.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.GONE);
                completeButton.setVisibility(View.VISIBLE);
                retakeView.setVisibility(View.VISIBLE);
            });

        }

        @Override
        public void onPictureDataBack(final byte[] data) {
        }
    };

    private void initRecorder() {
        //视频录制对象
        recorder = AliyunRecorderCreator.getRecorderInstance(getApplicationContext());
        //设置显示视图
        recorder.setDisplayView(preview);
        MediaInfo info = new MediaInfo();
        // The 540 by 540 size is square, matching the 1.0 aspect ratio given to the frame layout
        // in initView.
        info.setVideoWidth(540);
        info.setVideoHeight(540);
        info.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
        //设置视频相关信息。
        recorder.setMediaInfo(info);
        //选择摄像头：只有一个摄像头时用后置，否则用前置
        CameraType type = CameraType.FRONT;

        if (recorder != null) {
            if (recorder.getCameraCount() == 1) {
                type = CameraType.BACK;
            } else {
                type = CameraType.FRONT;
            }

        }

        recorder.setCamera(type);
        recorder.setProperty("surfaceRotationMode", "false");
        // All three callbacks are set here, before onStart can start the preview, so the first
        // frames and pictures already reach this activity.
        recorder.setRecordCallback(recordCallback);
        recorder.setOnTextureIdCallback(textureCallback);
        recorder.setOnCameraDataCallBack(cameraDataCallback);
    }

    private void readIntentExtras() {
        avatarUrl = getIntent().getStringExtra("extra_update_user_avatar_url");
        // Both extras are optional: avatarUrl may be null and the flag defaults to false, which
        // selects the register-compare flow.
        isAvatarUpload = getIntent().getBooleanExtra("extra_modify_avatar_is_upload_info", false);
    }

    /**
     * Converts the captured bitmap to bytes and runs detection with its real width and height as
     * RGBA8888; it returns null when there is no picture, and the caller treats null and an empty
     * array alike as no face.
     */
    private FaceDetectionReport[] detectFaces() {
        if (pictureBitmap == null) return null;
        byte[] bytes = ImageUtil.translateBitmapToByte(pictureBitmap);
        FaceDetectionReport[] reports = FaceVerifyHelper.getInstance().faceDetect(bytes,
            FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888, pictureBitmap.getWidth(), pictureBitmap.getHeight());
        return reports;
    }

    private void initEffectCamera() {
        // Needs the recorder and the preview view, so onCreate calls it after initView and
        // initRecorder.
        cameraController = new EffectCameraFacade(this, recorder, preview, null);
        cameraController.init(this, null, null, null, null);
        faceVerifyPresenter = new FaceComparePresenter();
        // The presenter reports back through this activity's FaceCompareView methods:
        // onUploadResult, compareResult and uploadCompleted.
        faceVerifyPresenter.setView(this);
    }

    private void initTitleBar() {
        View parent = findViewById(R.id.take_photo_layout);
        ImageView leftView = (ImageView) parent.findViewById(R.id.iv_title_back);
        leftView.setImageDrawable(getResources().getDrawable(R.drawable.ico_back_white));
        View backView = parent.findViewById(R.id.fl_title_back_layout);
        // Back finishes without setting a result, so the caller sees a cancel.
        backView.setOnClickListener(v -> finish());
        TextView titleView = (TextView) parent.findViewById(R.id.tv_title_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.take_photo_title));
        titleView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Puts the controls back into capture mode and re-enables complete, which is disabled while an
     * upload is pending.
     */
    private void resetCaptureState() {
        tipView.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.VISIBLE);
        completeButton.setEnabled(true);
        completeButton.setVisibility(View.GONE);
        retakeView.setVisibility(View.GONE);
    }

    /**
     * 返回预览图片的存储路径
     *
     * @return 文件路径
     */
    private String getPicturePath() {
        return RainbowFileUtil.getCameraPicturePath();
    }

    private void requestCameraPermission() {
        AndPermission.with(this)
            .requestCode(PERMISSION_REQUEST_CODE)
            .permission(Permission.CAMERA)
            .callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                    // A grant starts the preview at once, because onStart skipped it while the
                    // permission was denied.
                    if (recorder != null) {
                        recorder.startPreview();
                    }
                }


                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    // A permanent denial leads to the settings dialog; an ordinary denial only
                    // shows a toast.
                    if (AndPermission.hasAlwaysDeniedPermission(TakePhotoActivity.this, deniedPermissions)) {
                        AndPermission.defaultSettingDialog(TakePhotoActivity.this, PERMISSION_REQUEST_CODE).show();
                    } else {
                        ToastUtils.show(TakePhotoActivity.this, R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
                    }
                }
            })
            .rationale((requestCode, rationale) -> {
                // No rationale dialog is shown while the activity is finishing or destroyed, since
                // a dialog cannot be attached to it then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                AndPermission.rationaleDialog(this, rationale).show();

            })
            .start();

    }

    /**
     * Shared recovery step after a failed save, upload or comparison: drop the loading dialog,
     * restart the live preview and reset the controls.
     */
    private void restartPreview() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        recorder.startPreview();
        resetCaptureState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before views are looked up, initView must run before initRecorder
        // because the recorder draws into the preview view, and initEffectCamera needs both.
        setContentView(R.layout.activity_take_photo);
        setBlackStatusBar();
        initTitleBar();
        readIntentExtras();
        initView();
        initRecorder();
        initEffectCamera();
    }

    private void initView() {
        preview = (CameraPreview) findViewById(R.id.take_photo_preview);
        aspectFrameLayout = findViewById(R.id.aspect_frame_layout);
        // A ratio of 1.0 keeps the preview frame square.
        aspectFrameLayout.setAspectRatio(1.0);
        tipView = (TextView) findViewById(R.id.tv_take_photo_tip);
        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
        completeButton = (Button) findViewById(R.id.btn_take_photo_complete);
        retakeView = (ImageView) findViewById(R.id.iv_take_photo_again);
        completeButton.setOnClickListener(this);
        retakeView.setOnClickListener(this);
        takePhotoButton.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // The photo is taken only when the finger lifts; returning true consumes every touch
            // event, including the down event that starts the gesture.
            if (action == MotionEvent.ACTION_UP) {
                if (recorder != null) {
                    recorder.takePhoto(true);
                }
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo_complete:
                // When the network check returns true the tap does nothing, and no loading dialog
                // or upload is started.
                if (AppStateManager.getInstance().checkNetworkState(true)) {
                    return;
                }
                loadingDialog = new LoadingDialog.Builder(this).Build();
                loadingDialog.show();
                // Complete is disabled until resetCaptureState runs again, so a second tap cannot
                // start a second upload.
                completeButton.setEnabled(false);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getString(R.string.take_photo_upload_picture));
                FaceDetectionReport[] reports = detectFaces();
                // A null or empty report array means no face was found; the error dialog's confirm
                // button restarts the preview.
                if (reports == null || reports.length == 0) {
                    // 检测不到人脸，走这里
                    showErrorDialog(getResources().getString(R.string.choose_picture_no_face_tip),
                        getResources().getString(R.string.take_photo_again));
                } else {
                    // The file path set by saveBitmapToFile is what the presenter uploads; its
                    // result comes back in onUploadResult.
                    saveBitmapToFile();
                    faceVerifyPresenter.uploadLocalUrl(picturePath);
                }
                break;
            case R.id.iv_take_photo_again:
                // Retake returns to live preview and throws away the review state; the old bitmap
                // stays in the field until the next photo replaces it.
                completeButton.setEnabled(true);
                recorder.startPreview();
                resetCaptureState();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The recorder is released only if it exists, and the whole release is wrapped so an
            // exception during teardown is logged instead of crashing onDestroy.
            if (recorder != null) {
                recorder.destroy();
                recorder.setOnCameraDataCallBack(null);
                recorder.setRecordCallback(null);
                try {
                    recorder.setDisplayView(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i(TAG, "onDestroy " + e.toString());
                }
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the camera is denied, permission is requested once and the preview starts from the
        // grant callback; if it is granted, the preview starts here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (!cameraPermissionAsked) {
                requestCameraPermission();
                cameraPermissionAsked = true;
            }
        } else {
            if (recorder != null) {
                recorder.startPreview();
            }
        }
        // The preview view is made visible in both cases and hidden again in onStop, together with
        // stopping the preview.
        preview.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) recorder.stopPreview();
        preview.setVisibility(View.GONE);
    }

    /**
     * Closes any loading dialog first, then shows the message with a confirm button that dismisses
     * the dialog and restarts the preview.
     */
    private void showErrorDialog(String title, String okText) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        faceLinkDialog = new AvatarModifyDialog.AvatarModifyDialogBuilder(this)
            .setTextView(title, okText)
            .setListener(() -> {
                faceLinkDialog.dismiss();
                restartPreview();
            }).build();
        faceLinkDialog.show();
    }

    // 人脸相似度的回调
    @Override
    public void compareResult(boolean isSimilar, String personId, String pic_url) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (isSimilar) {
            if (isAvatarUpload) {
                if (TextUtils.isEmpty(uploadedUrl)) {
                    faceVerifyPresenter.ausUploadPic(picturePath, isAvatarUpload);
                } else {
                    faceVerifyPresenter.uploadUserInfo("avatar", uploadedUrl);
                }
            } else {
                // The current user's cached contact info is cleared before returning, so later
                // lookups reload it.
                RBMsgManager.getInstance().clearContactInfoCache(UserManager.getInstance().getUid());
                Intent result = new Intent();
                // The caller receives the uploaded image URL as the result intent's data, together
                // with RESULT_OK.
                result.setData(Uri.parse(uploadedUrl));
                setResult(RESULT_OK, result);
                finish();
            }
        } else {
            showErrorDialog(pic_url, getResources().getString(R.string.take_photo_again));
        }
    }

    /**
     * Writes the bitmap to the camera picture path as a JPEG at quality 100; on an open or write
     * error it logs, restarts the preview and returns before setting picturePath.
     */
    private void saveBitmapToFile() {
        File mediaFile = new File(getPicturePath());
        try {
            FileOutputStream fos =
                new FileOutputStream(mediaFile);
            pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "File not found: " + e.getMessage());
            restartPreview();
            return;
        } catch (IOException e) {
            LogUtils.e(TAG, "Error accessing file: " + e.getMessage());
            restartPreview();
            return;
        }
        picturePath = mediaFile.getAbsolutePath();
        if (mediaFile.exists()) {
            // After a successful write the file's EXIF orientation is set to normal.
            ImageUtil.setExifOrientation(picturePath, ExifInterface.ORIENTATION_NORMAL);
        }
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.isRecycled();
        }
    }

    // 照片上传的回调
    @Override
    public void onUploadResult(boolean success, String url) {
        // A successful upload stores the URL and starts the comparison: by face id in
        // avatar-upload mode, or against avatarUrl in register mode, passing the photo's saved
        // size and a final 0.
        if (success) {
            uploadedUrl = url;
            if (isAvatarUpload) {
                faceVerifyPresenter.faceCompareByFaceId(url, pictureWidth, pictureHeight);
            } else {
                faceVerifyPresenter.faceCompareForRegister(avatarUrl, url, pictureWidth, pictureHeight, 0);
            }
        } else {
            // On failure a toast is shown and the preview is restarted.
            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.upload_picture_failed), Toast.LENGTH_SHORT);
            restartPreview();
        }
    }

    // 照片上传
    @Override
    public void uploadCompleted(boolean isSuccess, String key, String url, String errorMsg, String token) {
        // Reports the result of the presenter's avatar upload step; success clears the cached
        // contact info and returns the URL to the caller, failure shows errorMsg in the error
        // dialog.
        LogUtils.e(TAG, " uploadCompleted isSuccess = " + isSuccess + " key = " + key + " value = " + url + " errorMsg = " + errorMsg);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (isSuccess) {
            RBMsgManager.getInstance().clearContactInfoCache(UserManager.getInstance().getUid());
            Intent result = new Intent();
            result.setData(Uri.parse(url));
            setResult(RESULT_OK, result);
            finish();
        } else {
            showErrorDialog(errorMsg, getResources().getString(R.string.take_photo_again));
        }
    }

    @Override
    public void showRegisterDegradeView() {

    }
}
