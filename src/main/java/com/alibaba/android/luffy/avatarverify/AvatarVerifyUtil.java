/*
 * Runs an avatar upload, optionally followed by a server face check, and reports one outcome to a
 * Callback2. avatarDetectByUser stores the context, callback and flags, shows a loading dialog,
 * reads the image size and asks FaceComparePresenter to upload the file. The presenter answers in
 * onUploadResult. When needFaceCompare is true, a comparison request follows and its answer
 * arrives in compareResult. After reporting, the success, upload-failure and degrade paths clear
 * callback and context. A failed check instead shows an error dialog whose button reports
 * verifyFailed, and records an analytics event.
 */
package com.alibaba.android.luffy.avatarverify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.ButtonClickListener;
import com.alibaba.android.luffy.biz.facelink.widget.AvatarModifyDialog;
import com.alibaba.android.luffy.biz.home.avatar.event.UrlResult;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.face.verify.presenter.FaceComparePresenter;
import com.alibaba.android.luffy.face.verify.presenter.FaceCompareView;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传头像 进行头像校验
 */

public class AvatarVerifyUtil implements FaceCompareView {
    /**
     * Used for dialogs, toasts and string lookups. It is set per request and set to null once the
     * callback has been notified.
     */
    private Context context;
    private FaceComparePresenter presenter;
    private LoadingDialog loadingDialog;
    private AvatarModifyDialog errorDialog;
    /**
     * Copied from isUploaded. It decides whether a successful upload goes on to face comparison or
     * straight to verifySuccess, and it picks the profile_ or reg_ analytics labels.
     */
    private boolean needFaceCompare;

    private String picturePath;
    //图片大小
    private int width;
    private int height;
    /**
     * Held only long enough to read its size, then recycled.
     */
    private Bitmap bitmap;
    
    private String avatarUrl;

    /**
     * Notified once per request, then nulled so that later presenter events cannot report a second
     * outcome.
     */
    private Callback2 callback;

    /**
     * Set from the successful upload and handed to verifySuccess or verifyDegrade.
     */
    private String uploadedUrl;

    private final String TAG = "AvatarVerifyUtil";

    /**
     * Registers this object as the presenter's view so that upload and compare results come back
     * here.
     */
    public AvatarVerifyUtil() {
        presenter = new FaceComparePresenter();
        presenter.setView(this);
    }

    // 加载图片参数
    private void loadBitmapSize(String picturePath) {
        // Decodes the whole image only to learn its dimensions. The result is null when the file
        // is missing or unreadable.
        bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap == null) {
            return;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Only width and height are kept, so the pixel memory is released right away.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Dismisses the loading dialog first so that only the error dialog stays on screen. Its button
     * reports verifyFailed once, then drops the callback and context.
     */
    private void showErrorDialog(Context context, String errorMsg, String positiveBtnText) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        errorDialog = new AvatarModifyDialog.AvatarModifyDialogBuilder(context).setTextView(errorMsg, positiveBtnText)
                .setListener(new ButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        errorDialog.dismiss();
                        if (callback != null) {
                            callback.verifyFailed();
                            callback = null;
                            AvatarVerifyUtil.this.context = null;
                        }
                    }
                }).build();

        errorDialog.show();
    }

    //头像上传做埋点
    public static void updateAvatarSettingEvent(boolean user, String errorCode) {
        // Maps a server error code to an analytics label. The four listed codes each have their
        // own label, and any other code, null included, falls to "error". The user flag picks the
        // prefix: for example, user=false with "20021" records reg_face_big. Calling equals on the
        // literal keeps a null code from throwing.
        if (user) {
            if ("20022".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "profile_face_no");
            } else if ("20020".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "profile_face_small");
            } else if ("20021".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "profile_face_big");
            } else if ("20019".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "profile_face_other");
            } else {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "profile_face_error");
            }
        } else {//注册阶段的头像验证
            if ("20022".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "reg_face_no");
            } else if ("20020".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "reg_face_small");
            } else if ("20021".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "reg_face_big");
            } else if ("20019".equals(errorCode)) {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "reg_face_other");
            } else {
                AnalyticsTracker.onUTPageClick("Page_LANAvatarSetting", "reg_face_error");
            }
        }
    }


    /**
     * Entry point for one verification. Neither early return notifies the callback, so the caller
     * gets no result in those cases.
     */
    public void avatarDetectByUser(Context context,String url, String path, boolean isUploaded,Callback2 callback) {
        //无网立即返回
        if (AppStateManager.getInstance().checkNetworkState(true)) {
            return;
        }
        if (context == null) {
            return;
        }
        // Empty input is only logged. The flow goes on, and the upload is still attempted with
        // that path.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
            LogUtils.error(TAG, "path not found" + ":picturePath = " + path + " avatarUrl" + url);
        }
        this.context = context;
        this.needFaceCompare = isUploaded;
        this.picturePath = path;
        this.avatarUrl = url;
        this.callback = callback;
        LoadingDialog.Builder loadingDialogBuilder = new LoadingDialog.Builder(context);
        loadingDialog = loadingDialogBuilder.Build();
        // The loading dialog stays up until one of the result handlers dismisses it.
        loadingDialog.show();
        //加载长宽
        loadBitmapSize(path);
        //先上传图片转换成 url地址 再进行验证结果
        presenter.uploadLocalUrl(path);
    }

    /**
     * On success, this reports uploadedUrl saved by onUploadResult rather than anything from the
     * comparison. On failure, it shows the server message with a retake-photo button and logs the
     * code. The callback stays pending until that button is pressed.
     */
    @Override
    public void compareResult(boolean result, String code, String msg) {
        if (result) {
            loadingDialog.dismiss();
            if (callback != null) {
                callback.verifySuccess(uploadedUrl);
                callback = null;
                context = null;
            }
        } else {
            showErrorDialog(context, msg, context.getString(R.string.take_photo_again));
            updateAvatarSettingEvent(needFaceCompare, code);
        }
    }

    /**
     * On success, path is the uploaded URL, because the presenter passes urlPath. On failure, it
     * is the original local file path.
     */
    @Override
    public void onUploadResult(boolean result, String path) {
        if (result) {
            uploadedUrl = path;
            // The face check is a second network step, so the loading dialog stays visible until
            // compareResult arrives.
            if (needFaceCompare) {
                presenter.faceCompareByFaceId(path, width, height);
            } else {
                //验证通过
                loadingDialog.dismiss();
                if (callback != null) {
                    callback.verifySuccess(uploadedUrl);
                    callback = null;
                    context = null;
                }
            }
        } else {
            // Upload failure shows a toast, closes the loading dialog and reports verifyFailed.
            ToastUtils.show(context, context.getString(R.string.upload_picture_failed), Toast.LENGTH_SHORT);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (callback != null) {
                callback.verifyFailed();
                callback = null;
                context = null;
            }
        }
    }

    /**
     * The presenter calls this after a registration check fails twice without a server business
     * error code. The caller receives the uploaded URL through verifyDegrade.
     */
    @Override
    public void showRegisterDegradeView() {
        loadingDialog.dismiss();
        if (callback != null) {
            callback.verifyDegrade(uploadedUrl);
            callback = null;
            context = null;
        }

    }


    /**
     * On success, UrlResult and AvatarInfo are posted on the default EventBus before the callback,
     * so subscribers get the new URL even if no callback is set. On failure, errorCode is shown as
     * the dialog text. The analytics call uses the fixed code "10006", which matches none of the
     * mapped codes and therefore records the *_face_error label.
     */
    @Override
    public void uploadCompleted(boolean success, String type, String url, String errorCode,String taskId) {
        LogUtils.error(TAG, " uploadCompleted isSuccess = " + success + " key = " + type + " value = " + url + " errorMsg = " + errorCode);
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss(); // 不管成功失败
        }
        if (success) {
            EventBus.getDefault().post(new UrlResult(true, url));
            EventBus.getDefault().post(new AvatarInfo(url));

            if(callback != null){
                //头像验证通过
                callback.verifySuccess(url);
                callback = null;
                context = null;
            }
        } else {
            showErrorDialog(context, errorCode, context.getString(R.string.take_photo_again));
            updateAvatarSettingEvent(needFaceCompare, "10006");
        }
    }

    /**
     * One of these three methods is called at most once per request. Success and degrade both
     * carry the uploaded URL.
     */
    public interface Callback2 {
       void verifySuccess(String url);
       void verifyFailed();
       void verifyDegrade(String url);
    }

}
