/*
 * Uploads a cover image and a video through AusUtil and reports both URLs to the view together
 * once both uploads have finished. ausUploadAnimojiVideo resets the shared completion state and
 * starts both uploads without waiting between them. Each upload's URL or failure callback funnels
 * into ausUploadSuccess, which records that side's result. When both sides are done, the combined
 * result is posted to the main looper, which also clears the in-progress guard. changeAvater
 * forwards to an AnimojiPresenter built around the same view.
 */
package com.alibaba.android.luffy.biz.effectcamera.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.AnimojiPresenter;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.IAnimojiPresenter;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import java.util.concurrent.atomic.AtomicBoolean;

public class PublishPresenter implements IPublishPresenter {

    private IPublishView mView;
    private String TAG = "PublishPresenter";
    /**
     * Guards against overlapping publishes; it is set before the uploads start and cleared only in
     * the main-thread runnable that reports the combined result.
     */
    private boolean mIsUploading = false;
    /**
     * Per-side completion flags; failures set them too, so the combined callback fires whether
     * each side succeeded or failed.
     */
    private AtomicBoolean mIsCoverUploadCompleted = new AtomicBoolean(false);
    private AtomicBoolean mIsVideoUploadCompleted = new AtomicBoolean(false);
    /**
     * Starts true for each publish and is only ever cleared, so one failed side makes the whole
     * result false.
     */
    private volatile boolean mIsSuccess = true;
    private volatile String mCoverUrl;
    private volatile String mVideoUrl;
    /**
     * Bound to the main looper so the view callback runs on the UI thread, whichever thread the
     * uploader calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IAnimojiPresenter mAnimojiPresenter;

    public PublishPresenter(IPublishView view) {
        mView = view;
        mAnimojiPresenter = new AnimojiPresenter(mView);
    }

    @Override
    public void ausUploadAnimojiVideo(String cover, String video) {
        // A second request while one is pending is rejected with empty URLs and false, leaving the
        // running upload untouched.
        if (mIsUploading) {
            // 正在上传中,拦截
            if (null != mView) {
                mView.ausUploadVideo("", "",false);
            }
            return;
        }

        if (TextUtils.isEmpty(cover) || TextUtils.isEmpty(video)) {
            if (null != mView) {
                mView.ausUploadVideo("", "",false);
            }
            return;
        }

        // Reset before starting either upload; otherwise flags left set by the previous publish
        // would make this publish's first callback report at once.
        mIsCoverUploadCompleted.set(false);
        mIsVideoUploadCompleted.set(false);
        mIsSuccess = true;
        mIsUploading = true;
        ausUploadCover(cover);
        ausUploadVideo(video);

    }

    @Override
    public void changeAvater(String baseDir, String bundleName, String clipName) {
        mAnimojiPresenter.replaceAnimoji(baseDir,bundleName,clipName);
    }

    private void ausUploadCover(final String path) {

        AusUtil.getInstance().doUpload(path, ".jpeg",2, new AusUtil.UploadCBAdapter(2) {
            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                // The cover reports completion from onProcessUrl with the URL it receives, not
                // from onSuccess.
                ausUploadSuccess(url, true, true);
            }

            @Override
            public void onSuccess(IUploaderTask uploaderTask, ITaskResult taskResult) {
                super.onSuccess(uploaderTask, taskResult);
                //  此回调不要使用
            }

            @Override
            public void onFailure(IUploaderTask uploaderTask, TaskError uploaderError) {
                LogUtils.e(TAG, "上传封面 onFailure " + path + ",result " + uploaderError.code + "," + uploaderError.info);
                // A failed side still counts as completed, with an empty URL and the success flag
                // forced to false.
                ausUploadSuccess("", true, false);
            }
        });
    }


    private void ausUploadVideo(final String video) {
        AusUtil.getInstance().doUpload(video, ".mp4",3, new AusUtil.UploadCBAdapter(3) {
            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                ausUploadSuccess(url, false, true);
            }

            @Override
            public void onSuccess(IUploaderTask uploaderTask, ITaskResult taskResult) {
                super.onSuccess(uploaderTask, taskResult);
                //  此回调不要使用
            }

            @Override
            public void onProgress(IUploaderTask uploaderTask, int progress) {
                super.onProgress(uploaderTask, progress);

            }

            @Override
            public void onFailure(IUploaderTask uploaderTask, TaskError uploaderError) {
                ausUploadSuccess("", false, false);
                LogUtils.e(TAG, "doUpload onFailure " + video + ",result " + uploaderError.code + "," + uploaderError.info);

            }
        });
    }

    private void ausUploadSuccess(String filePath, boolean isCover, boolean isSuccess) {
        if (isCover) {
            // 封面
            mIsCoverUploadCompleted.set(true);
            mCoverUrl = filePath;
        } else {
            // 视频
            mIsVideoUploadCompleted.set(true);
            mVideoUrl = filePath;
        }
        if (!isSuccess) {
            mIsSuccess = false;
        }

        // Fires after the second side finishes: cover done with video pending posts nothing, then
        // the video callback sees both flags set and posts.
        if (mIsVideoUploadCompleted.get() && mIsCoverUploadCompleted.get()) {
            // 封面与视频均已上传完成,切回主线程通知
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIsUploading = false;
                    if (null != mView) {
                        mView.ausUploadVideo(mCoverUrl, mVideoUrl, mIsSuccess);
                    }
                }
            });
        }
    }
}
