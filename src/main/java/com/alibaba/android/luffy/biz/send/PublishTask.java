/*
 * Sends one post from local media files to the server, resuming from whatever state the MediaBean
 * objects already hold. execute picks a pipeline by media count: one picture, one video, or a
 * mixed list. Each step fills one field on a MediaBean (cover path, cover URL or media URL) and
 * then calls its run method again, which picks the next step from the fields still empty, so a
 * paused or restarted task skips finished uploads. Uploads go through AusUtil inside China, or
 * elsewhere through OssUploader with AusUtil as the fallback; the last step sends a field map
 * built from publishRequest to the post API. Progress, success and errors reach the caller through
 * the PublishListener, and a success also posts a PostPublishEvent, may forward the post to
 * pending contacts and deletes the local files.
 */
package com.alibaba.android.luffy.biz.send;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.jpeg.JpegUtils;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.event.PostPublishEvent;
import com.alibaba.android.luffy.biz.effectcamera.utils.VideoCropper;
import com.alibaba.android.luffy.biz.sendedit.SendEditFragment;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.OssUploader;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.ShutupDialog;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.api.NewPostApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostSeeOnePostApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.PublishVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PublishBean;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.aliyun.crop.supply.CropCallback;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Java serialization skips the transient listener, error flag, pause flag, tag and post detail,
 * which are also marked not to be serialized by fastjson. A restored task therefore needs
 * setCallback again and starts unpaused with no error flag, while its request, progress, error
 * code and message come back.
 */
public class PublishTask implements Serializable {
    private static final String TAG = "PublishTask";
    public static final int DEFAULT_MIN_RECORDING_TIME = 500;
    /**
     * Passed as the duration argument when the video source is added for cover extraction in
     * createVideoCover.
     */
    public static final int DEFAULT_MAX_RECORDING_TIME = 10000;

    /**
     * Each failing stage reports its own code through handleError, so getErrorCode tells the
     * caller which stage stopped the task.
     */
    public static final int ERROR_CODE_NO_MEDIA = 100;
    private static final int ERROR_CODE_MEDIA_EMPTY = 101;
    private static final int ERROR_CODE_UPLOAD_FAILURE_PIC = 102;
    private static final int ERROR_CODE_VIDEO_COVER = 103;
    private static final int ERROR_CODE_VIDEO_COVER_SAVE = 104;
    private static final int ERROR_CODE_UPLOAD_FAILURE_VIDEO = 105;
    private static final int ERROR_CODE_UPLOAD_FAILURE_VIDEO_COVER = 106;
    private static final int ERROR_CODE_UPLOAD_FAILURE_MIX_PIC = 107;
    private static final int ERROR_CODE_UPLOAD_FAILURE_MIX_VIDEO = 108;
    private static final int ERROR_CODE_UPLOAD_FAILURE_MIX_VIDEO_COVER = 109;
    private static final int ERROR_CODE_CONTENT_ERROR = 110;
    private static final int ERROR_CODE_SERVER_ERROR = 111;

    /**
     * The post to send; while it is null, execute returns at once and isTaskError reports true.
     */
    private PublishRequest publishRequest;
    /**
     * Every callback site checks this for null, so a task with no listener still runs and just
     * reports nothing.
     */
    private @JSONField(serialize = false) transient PublishListener mCallback;
    /**
     * Stays -1 until the first updateProgress call; after that it holds 0 to 100 across all stages
     * of the task.
     */
    private int taskProgress = -1;
    private @JSONField(serialize = false) transient boolean isTaskError = false;
    private int errorCode;
    private String errorMessage;

    private boolean isTaskCancelled = false;
    /**
     * Keeps two pipelines from running at once. execute sets it; it is cleared when a run method
     * stops for a pause or cancel, when handleError fires, and when the post request returns.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Checked together with isTaskCancelled at the start of every run step, so a pause takes
     * effect between uploads and not inside one.
     */
    private @JSONField(serialize =  false) transient boolean mPaused;

    private @JSONField(serialize = false) transient Object mTag;    // task tag

    /**
     * Set by whichever fill*ApiMap built the last request and read after a successful post to
     * build the local PostModel, so it has to be filled before doPublishPost's result arrives.
     */
    private @JSONField(serialize = false) transient PostContentDetail postContentDetail;

    private final int MAX_PIC_WIDTH = 3000;        // 限制图片宽高

    /**
     * Created lazily for videos that have edits, shared by the single-video and mixed paths, and
     * destroyed both by cancel and before each post request.
     */
    private VideoCropper mAliyunCropUtil;

    /**
     * Entry point for first runs and for resume. With no request it returns; while another run
     * holds isRunning it also returns. Otherwise the media count picks the path: zero gives
     * ERROR_CODE_NO_MEDIA, one picks the picture or video path by type, and two or more go to the
     * mixed path.
     */
    public void execute() {
        String netStatus = "unknown";
        try {
            netStatus = NetworkUtils.getNetInfo(RBApplication.getInstance());
        } catch (Exception e) {
            LogUtils.e(TAG, "failed to get net info: " + e);
        }
        LogUtils.w(TAG, "run, net work status: " + netStatus);
        if (publishRequest == null) {
            return;
        }

        // getAndSet checks and claims the flag in one atomic step, so two near-simultaneous calls
        // cannot both start uploads.
        if (isRunning.getAndSet(true)) {
            return;
        }

        List<MediaBean> medias = publishRequest.getMediaList();
        if (medias == null || medias.isEmpty()) {
            handleError(ERROR_CODE_NO_MEDIA, RBApplication.getInstance().getString(R.string.publish_no_media));
        } else if (medias.size() == 1) {
            // A single null entry is treated the same as an empty list.
            MediaBean mediaBean = medias.get(0);
            if (mediaBean == null) {
                handleError(ERROR_CODE_NO_MEDIA, RBApplication.getInstance().getString(R.string.publish_no_media));
                return;
            }
            // Type 16 runs the picture pipeline and type 17 the video pipeline; getTaskThumbnail
            // branches on the same two values.
            switch (mediaBean.getType()) {
                case 16: {
                    runPicTask(mediaBean);
                    break;
                }
                case 17: {
                    runVideoTask(mediaBean);
                    break;
                }
            }
        } else {
            runMixContentTask(medias);
        }
    }

    /**
     * Clears the pause, error and cancel flags so the task can be executed again. Progress, error
     * code and message are kept. isRunning is left alone because handleError and the stop checks
     * have already cleared it.
     */
    public void reset() {
        mPaused = false;
        isTaskError = false;
        isTaskCancelled = false;
    }

    public PublishRequest getPublishRequest() {
        return publishRequest;
    }

    public void setPublishRequest(@NonNull PublishRequest publishRequest) {
        this.publishRequest = publishRequest;
    }

    public void setCallback(PublishListener callback) {
        this.mCallback = callback;
    }

    /**
     * Sets the flag that isPausing reads and tears down any crop in progress. Uploads already
     * started are not touched; when one of their callbacks re-enters a run method, the flag stops
     * the pipeline there and clears isRunning.
     */
    public void cancel() {
        isTaskCancelled = true;
        if (mAliyunCropUtil != null) {
            mAliyunCropUtil.destroy();
            mAliyunCropUtil = null;
        }
    }

    /**
     * Only sets the flag. The upload in flight keeps going, and the pipeline halts at the next
     * run-method check.
     */
    public synchronized void pause() {
        LogUtils.w(TAG, "pause");
        mPaused = true;
    }

    /**
     * Does nothing unless the task is paused. execute restarts from the MediaBean state, so
     * finished uploads are skipped. If the step in flight at pause time has not returned yet,
     * isRunning is still true and execute returns; that pending callback then re-enters the run
     * method, which is now unpaused, and the pipeline goes on.
     */
    public synchronized void resume() {
        LogUtils.w(TAG, "resume, paused ? " + mPaused);
        if (!mPaused) {
            return;
        }
        mPaused = false;
        execute();
    }

    /**
     * True for both pause and cancel. Run methods use it to stop, and updateProgress uses it to
     * stay silent toward the listener.
     */
    public boolean isPausing() {
        return isTaskCancelled || mPaused;
    }

    public boolean isPaused() {
        return this.mPaused;
    }

    // 判断任务状态，根据任务当前状态决定下一个任务的执行
    private void runVideoTask(MediaBean mediaBean) {
        // Each video step ends by calling this method again, so this check runs between every pair
        // of steps, and the branch below picks the next step from what the bean already holds.
        if (isPausing()) {
            isRunning.set(false);
            return;
        }
        // Order matters: first the cover (no preview URL), then the video file (no URL), then the
        // post. Example: once a cover upload sets previewUrl, the next call finds url empty and
        // uploads the video.
        if (TextUtils.isEmpty(mediaBean.getPreviewUrl())) {
            // 上传视频封面
            handleVideoCover(mediaBean);
        } else if (TextUtils.isEmpty(mediaBean.getUrl())) {
            // 上传视频
            doPublishVideoAfterCut(mediaBean);
        } else {
            // 发布视频
            publishVideoToServer(mediaBean);
        }
    }

    /**
     * An edited video is cropped to a new file before upload. If the crop fails or is cancelled,
     * the unedited path is uploaded instead; only a completed crop replaces the bean's path.
     */
    private void doPublishVideoAfterCut(final MediaBean mediaBean) {
        if (mediaBean.hasEditVideo()) {
            // The crop output path comes from RainbowFileUtil, keyed by the clip duration.
            final String outPath = RainbowFileUtil.getCameraVideoCropPath(mediaBean.getDuration());
            if (mAliyunCropUtil == null) {
                mAliyunCropUtil = new VideoCropper();
            }
            mAliyunCropUtil.startVideoCrop(outPath, mediaBean, new CropCallback() {
                @Override
                public void onError(int i) {
                    LogUtils.e(TAG, (("runVideoTask onError: " + errorCode)));
                    asyncUploadSingleVideo(mediaBean); // 裁切失败直接上传原始视频
                }

                @Override
                public void onProgress(int i) {

                }

                @Override
                public void onCancelComplete() {
                    asyncUploadSingleVideo(mediaBean);
                }

                @Override
                public void onComplete(long duration) {
                    // With the path replaced, deleteLocalFiles later removes the cropped output,
                    // and the source recording is no longer referenced by the bean.
                    mediaBean.setPath(outPath);
                    asyncUploadSingleVideo(mediaBean);
                }
            });
        } else {
            asyncUploadSingleVideo(mediaBean);
        }
    }

    /**
     * A preview path whose file is missing is treated like no preview path at all, so the cover is
     * generated again instead of uploading a file that isn't there.
     */
    private void handleVideoCover(MediaBean mediaBean) {
        final String previewPath = mediaBean.getPreviewPath();
        if (TextUtils.isEmpty(previewPath)) {
            createVideoCover(mediaBean);
        } else {
            File coverFile = new File(previewPath);
            if (coverFile.exists()) {
                // 封面已经生成了，直接上传
                asyncUploadSingleVideoCover(mediaBean);
            } else {
                // 封面还没有生成，重新生成
                createVideoCover(mediaBean);
            }
        }
    }

    // 生成视频封面
    private void createVideoCover(final MediaBean mediaBean) {
        // actTime holds a single 0, asking for one frame at the start of the added source. The
        // frame goes to saveVideoCover. The error callback and any exception thrown while the
        // fetcher is set up both end the task with ERROR_CODE_VIDEO_COVER.
        final long[] actTime = new long[]{0};
        try {
            AliyunIThumbnailFetcher mThumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
            // The source offset is the bean's cut start multiplied by 1000, and the thumbnail size
            // set below is the bean's own width and height.
            mThumbnailFetcher.addVideoSource(mediaBean.getPath(), mediaBean.getVideoCutStart() * 1000, DEFAULT_MAX_RECORDING_TIME, 0);
            mThumbnailFetcher.setParameters(mediaBean.getWidth(), mediaBean.getHeight(), AliyunIThumbnailFetcher.CropMode.Mediate,
                    VideoDisplayMode.SCALE, 3);
            mThumbnailFetcher.requestThumbnailImage(actTime, new AliyunIThumbnailFetcher.OnThumbnailCompletion() {

                @Override
                public void onThumbnailReady(Bitmap bitmap, long presentationTimeInMilliSecond) {
                    LogUtils.i(TAG, "onThumbnailReady " + presentationTimeInMilliSecond +"，");
                    saveVideoCover(mediaBean, bitmap);
                }

                @Override
                public void onError(int i) {
                    handleError(ERROR_CODE_VIDEO_COVER, RBApplication.getInstance().getString(R.string.parse_video_cover_error));
                    LogUtils.i(TAG, "onThumbnail onError " + i);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "handle video cover error: " + e);
            handleError(ERROR_CODE_VIDEO_COVER, RBApplication.getInstance().getString(R.string.parse_video_cover_error));
        }
    }

    /**
     * Writes the bitmap as a JPEG on an I/O thread, then stores the file as the preview path and
     * re-enters runVideoTask, which now finds the file and uploads it. Because there is no
     * observeOn, onSuccess and the rest of the pipeline run on that I/O thread.
     */
    private void saveVideoCover(final MediaBean mediaBean, final Bitmap bitmap) {
        Single.just(bitmap)
                .map(new Func1<Bitmap, File>() {
                    @Override
                    public File call(Bitmap bitmap) {
                        File coverFile = new File(RainbowFileUtil.getVideoCoverPath());
                        saveToSDCard(coverFile, bitmap);
                        return coverFile;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleSubscriber<File>() {
                    @Override
                    public void onError(Throwable e) {
                        handleError(ERROR_CODE_VIDEO_COVER_SAVE, RBApplication.getInstance().getString(R.string.parse_video_cover_error));
                        LogUtils.e(TAG, "保存封面 error " + e);
                    }

                    @Override
                    public void onSuccess(File file) {
                        // saveToSDCard only logs a file that cannot be opened, so the returned
                        // file may not exist even on success; this check turns that case into
                        // ERROR_CODE_VIDEO_COVER_SAVE.
                        if (file == null || !file.exists()) {
                            handleError(ERROR_CODE_VIDEO_COVER_SAVE, RBApplication.getInstance().getString(R.string.parse_video_cover_error));
                        } else {
                            String pathStr = file.getPath();
                            mediaBean.setPreviewPath(pathStr);
                            runVideoTask(mediaBean);
                        }
                    }
                });
    }

    /**
     * Writes JPEG at quality 90 through a buffered stream. Closing the buffer also closes the file
     * stream beneath it. A file that cannot be opened is only logged, so the caller has to check
     * that the file exists.
     */
    private void saveToSDCard(File filePath, Bitmap bitmap) {
        FileOutputStream outStream;
        BufferedOutputStream out = null;
        try {
            outStream = new FileOutputStream(filePath);
            out = new BufferedOutputStream(outStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 上传视频封面
    private void asyncUploadSingleVideoCover(final MediaBean mediaBean) {
        final String previewPath = mediaBean.getPreviewPath();
        // Inside China the cover goes through AusUtil. Elsewhere it goes through
        // OssUploader, which falls back to AusUtil on error.
        if (AMapManager.getInstance().isInChina()) {
            // Both uploaders get the .jpeg suffix and bucket type 2, the same values the picture
            // uploads use.
            doUploadSingleVideoCoverWithAus(previewPath, ".jpeg", 2, mediaBean);
        } else {
            doUploadSingleVideoCoverWithOss(previewPath, ".jpeg", 2, mediaBean);
        }
    }

    /**
     * Cover progress fills the first part of the single-video bar: an upload at 50% reports 15.
     * onFailure ends the task with ERROR_CODE_UPLOAD_FAILURE_VIDEO_COVER; the URL arrives in
     * onProcessUrl.
     */
    private void doUploadSingleVideoCoverWithAus(String path, String format, int mode , final MediaBean mediaBean) {
        AusUtil.getInstance().doUpload(path, format, mode, new AusUtil.UploadCBAdapter(mode) {
            @Override
            public void onProgress(IUploaderTask task, int totalProgress) {
                // progress in the range 0%~30%
                updateProgress((int) (totalProgress * 0.3f));
            }

            @Override
            public void onFailure(IUploaderTask task, TaskError result) {
                super.onFailure(task, result);
                handleError(ERROR_CODE_UPLOAD_FAILURE_VIDEO_COVER,
                        RBApplication.getInstance().getString(R.string.upload_video_error));
                if (result != null) {
                    LogUtils.e(TAG, "上传封面 onFailure " + mediaBean.getPath() +",result " + result.code +","+ result.info);
                }
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult result) {
                super.onSuccess(task, result);
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                // previewUrl is set before re-entering, so runVideoTask moves on to the video file
                // instead of uploading the cover again.
                mediaBean.setPreviewUrl(url);
                if (mCallback != null) {
                    mCallback.onUploadSuccess(mediaBean, true);
                }
                runVideoTask(mediaBean);
                LogUtils.w(TAG, "aus single video cover onSuccess: " + url);
            }
        });
    }

    /**
     * OSS route for the cover. It uses the same 0.3 progress scale as the AusUtil route, so both
     * routes draw the same bar.
     */
    private void doUploadSingleVideoCoverWithOss(String path, String format, int mode, final MediaBean mediaBean) {
        OssUploader.getInstance().upload(path, format, mode, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(String objectKey, int progress) {
                updateProgress((int) (progress * 0.3f));
            }

            @Override
            public void onSuccess(String objectKey, String url) {
                LogUtils.w(TAG, "oss single video cover onSuccess: " + url);
                mediaBean.setPreviewUrl(url);
                if (mCallback != null) {
                    mCallback.onUploadSuccess(mediaBean, true);
                }
                runVideoTask(mediaBean);
            }

            @Override
            public void onError(String objectKey, String error) {
                LogUtils.e(TAG, "oss upload single video cover error " + objectKey +",result " + error);
                // An OSS failure retries the same cover once through AusUtil. A failure
                // there ends the task through handleError.
                doUploadSingleVideoCoverWithAus(path, format, mode, mediaBean);
            }
        });
    }

    // 上传视频文件
    private void asyncUploadSingleVideo(final MediaBean mediaBean) {
        // The .mp4 suffix and bucket type 3 are handed to whichever uploader the location check
        // picks.
        final String postfix = ".mp4";
        final int bucketType = 3;
        if (AMapManager.getInstance().isInChina()) {
            doUploadVideoWithAus(mediaBean, postfix, bucketType);
        } else {
            doUploadVideoWithOss(mediaBean, postfix, bucketType);
        }
    }

    /**
     * Video progress fills the rest of the bar: an upload at 50% reports 0.7 × 50 + 30 = 65. On
     * success the URL is set, progress jumps to 100, and runVideoTask starts the post request
     * before the listener hears of the upload.
     */
    private void doUploadVideoWithAus(final MediaBean mediaBean, final String postfix, final int bucketType) {
        AusUtil.getInstance().doUpload(mediaBean.getPath(), postfix, bucketType, new AusUtil.UploadCBAdapter(bucketType) {
            @Override
            public void onProgress(IUploaderTask task, int totalProgress) {
                if (task != null) {
                    LogUtils.w(TAG, "onProgress " + task.getFilePath() + ", progress" + totalProgress);
                }
                // progress in the range 30%~100%
                updateProgress((int) (totalProgress * 0.7f + 30));
            }

            @Override
            public void onFailure(IUploaderTask task, TaskError result) {
                super.onFailure(task, result);
                // The TaskError's info text becomes the message shown to the user; when there is
                // no TaskError, the generic video upload string is used.
                if (result != null) {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_VIDEO, result.info);
                    LogUtils.e(TAG, "doUpload onFailure " + mediaBean.getPath() +",result " + result.code +","+result.info);
                } else {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_VIDEO,
                            RBApplication.getInstance().getString(R.string.upload_video_error));
                    LogUtils.e(TAG, "doUpload onFailure " + mediaBean.getPath() +",result null");
                }
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                // Setting url is what makes the next runVideoTask call go to publishVideoToServer.
                mediaBean.setUrl(url);
                updateProgress(100);
                // 视频上传成功
                runVideoTask(mediaBean);
                if (mCallback != null) {
                    mCallback.onUploadSuccess(mediaBean, false);
                }
            }

        });
    }

    /**
     * OSS route for the video. Its progress uses the same 30 to 100 mapping, and a success
     * re-enters runVideoTask exactly as the AusUtil route does.
     */
    private void doUploadVideoWithOss(final MediaBean mediaBean, final String postfix, final int bucketType) {
        OssUploader.getInstance().upload(mediaBean.getPath(), postfix, 5,
                new OssUploader.UploadCallback() {
                    @Override
                    public void onProgress(String objectKey, int progress) {
                        LogUtils.w(TAG, "oss onProgress "+ objectKey + ", progress " + progress);
                        updateProgress((int) (progress * 0.7f + 30));
                    }

                    @Override
                    public void onSuccess(String objectKey, String url) {
                        LogUtils.w(TAG, "oss onSuccess: " + url);
                        mediaBean.setUrl(url);
                        updateProgress(100);
                        // 视频上传成功
                        runVideoTask(mediaBean);
                        if (mCallback != null) {
                            mCallback.onUploadSuccess(mediaBean, false);
                        }
                    }

                    @Override
                    public void onError(final String objectKey, String error) {
                        LogUtils.e(TAG, "oss error: " + objectKey + error);
                        // An OSS failure retries the video once through AusUtil, using
                        // bucket type 3.
                        doUploadVideoWithAus(mediaBean, postfix, bucketType);
                    }
                });
    }

    // 发布视频
    private void publishVideoToServer(MediaBean mediaBean) {
        // Mode 1 posts with content type v and the video detail; any other mode posts with type g
        // and the graph detail. createMixContentsFrom makes the same split.
        Map<String, String> map;
        if (mediaBean.getMode() == 1) {
            map = fillVideoApiMap(mediaBean);
        } else {
            map = fillGraphApiMap(mediaBean);
        }
        doPublishPost(map);
    }

    // publish content to server
    private void doPublishPost(final Map<String, String> map) {
        // The cropper is not needed once every file is uploaded, so it is released before the
        // network call.
        if (mAliyunCropUtil != null) {
            mAliyunCropUtil.destroy();
            mAliyunCropUtil = null;
        }
        // The API call runs on an I/O thread, and the result is handled on the main thread, where
        // the listener callbacks, event posting and dialogs run.
        rx.Observable.fromCallable(new Callable<PublishVO>() {
            @Override
            public PublishVO call() {
                PublishVO publishVO = null;
                // A null map produces a null result, which the subscriber reports as
                // ERROR_CODE_SERVER_ERROR.
                if (map != null) {
                    publishVO = ApiRequestProxy.acquireVO(new NewPostApi(), map, null);
                }
                return publishVO;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PublishVO>() {
                    @Override
                    public void call(PublishVO publishVO) {
                        if (publishVO == null) {
                            handleError(ERROR_CODE_SERVER_ERROR,
                                    RBApplication.getInstance().getString(R.string.publish_server_error));
                        } else if (BaseVO.isVOSuccess(publishVO)) {
                            // On success the listener is told first. Then pending contacts may be
                            // forwarded, a PostPublishEvent is posted with a locally built
                            // PostModel and the returned score, and the uploaded local files are
                            // deleted.
                            if (mCallback != null) {
                                mCallback.onSuccess(PublishTask.this);
                            }
                            PublishBean publishBean = publishVO.getBean();
                            if (publishBean != null) {
                                queryPostByPostID(publishBean.getPostID(), publishRequest);
                                // The PostModel is built from postContentDetail, which the
                                // fill*ApiMap call for this request stored just before the request
                                // went out.
                                PostPublishEvent event = new PostPublishEvent(true, createPostModelFrom(publishBean), publishRequest, "-1");
                                event.setScoreInfo(publishBean.getScore(), publishBean.getScoreType());
                                EventBus.getDefault().post(event);
                            }
                            deleteLocalFiles(publishRequest);
                        } else {
                            // handleServerError reacts only to particular codes. handleError
                            // always runs after it, using the server's message when there is one
                            // and the generic server-error string otherwise.
                            String errorMsg = publishVO.getErrorMsg();
                            handleServerError(publishVO.getErrorCode(), errorMsg);
                            if (TextUtils.isEmpty(errorMsg)) {
                                handleError(ERROR_CODE_SERVER_ERROR,
                                        RBApplication.getInstance().getString(R.string.publish_server_error));
                            } else {
                                handleError(ERROR_CODE_SERVER_ERROR, errorMsg);
                            }
                            LogUtils.e(TAG, "publishVideoToServer error, result = " + publishVO);
                        }
                        // Cleared on every outcome so the task can run again; on the error
                        // branches handleError has already cleared it.
                        isRunning.set(false);
                    }
                });
    }

    // 查询刚发布的帖子，转发给待发送的联系人
    private void queryPostByPostID(final long postId, PublishRequest request) {
        // Runs only when the request has pending contacts. It fetches the new post by id and
        // forwards it only when isMtopSuccess and isBizSuccess both hold; any other result drops
        // the forward without reporting an error.
        final List<SendContactBean> pendingSendContacts = publishRequest.getPendingSendContacts();
        if (pendingSendContacts == null || pendingSendContacts.isEmpty()) {
            return;
        }
        rx.Observable.fromCallable(new Callable<CommunityPostSeeOnePostVO>() {
            @Override
            public CommunityPostSeeOnePostVO call() {
                Map<String, String> map = new HashMap<>();
                map.put("postId", Long.toString(postId));
                return ApiRequestProxy.acquireVO(new CommunityPostSeeOnePostApi(), map, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityPostSeeOnePostVO>() {
                    @Override
                    public void call(CommunityPostSeeOnePostVO postVO) {
                        if (postVO != null && postVO.isMtopSuccess() && postVO.isBizSuccess()) {
                            forwardPostToIM(postVO.getPost(), pendingSendContacts);
                        }
                    }
                });
    }

    // 群聊直接发送，单聊联系人交给 forwardPostToUser
    private void forwardPostToIM(FeedPostBean postBean, @NonNull List<SendContactBean> contacts) {
        // Builds the share message once and reuses it for every contact. Tribe contacts get it
        // right away by open id; all other contacts are collected and passed to forwardPostToUser,
        // which checks friendship first.
        if (postBean == null || contacts == null) {
            return;
        }
        Map<String, String> msg = SendEditFragment.createPostForwardMsg(postBean);
        List<SendContactBean> userContacts = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            SendContactBean contact = contacts.get(i);
            LogUtils.i(TAG, "forwardPostToIM " + contact.toString());
            if (contact.isTribe()) {
                RBMsgManager.getInstance().sendTribeShareMsg(contact.getOpenId(), msg);
            } else {
                userContacts.add(contact);
            }
        }
        if (userContacts.size() > 0) {
            forwardPostToUser(userContacts, msg);
        }
    }

    // 只转发给好友关系的联系人
    private void forwardPostToUser(List<SendContactBean> contacts, final Map<String, String> msg) {
        // Collects user ids above 0 and maps each one to its open id when that is also above 0. A
        // contact with a valid id but no open id is still part of the friendship query, but no
        // message can be sent to it.
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        final List<Long> uids = new ArrayList<>();
        final Map<Long, Long> uidToOpenId = new HashMap<>(contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            SendContactBean contact = contacts.get(i);
            if (contact != null && contact.getId() > 0L) {
                uids.add(contact.getId());
                if (contact.getOpenId() > 0L) {
                    uidToOpenId.put(contact.getId(), contact.getOpenId());
                }
            }
        }
        if (uids.isEmpty()) {
            return;
        }
        rx.Observable.fromCallable(new Callable<FriendRelationshipRequestVO>() {
            @Override
            public FriendRelationshipRequestVO call() {
                // Joins the ids with commas for a single request, so ids 11 and 22 become "11,22".
                // The first id is appended outside the loop so no leading or trailing comma
                // appears.
                StringBuilder builder = new StringBuilder();
                builder.append(uids.get(0));
                for (int i = 1; i < uids.size(); i++) {
                    builder.append(",");
                    builder.append(uids.get(i));
                }
                Map<String, String> map = new HashMap<>();
                map.put("targetUids", builder.toString());
                return ApiRequestProxy.acquireVO(new FriendRelationshipRequestApi(), map, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FriendRelationshipRequestVO>() {
                    @Override
                    public void call(FriendRelationshipRequestVO relationVO) {
                        // A failed response or a null list sends nothing. Only relations marked as
                        // friends whose uid maps back to an open id receive the share message.
                        if (!BaseVO.isVOSuccess(relationVO)) {
                            return;
                        }
                        List<FriendRelationBean> relations = relationVO.getList();
                        if (relations == null) {
                            return;
                        }
                        for (int i = 0; i < relations.size(); i++) {
                            FriendRelationBean relation = relations.get(i);
                            if (relation != null && relation.isFriend()) {
                                Long openId = uidToOpenId.get(relation.getUid());
                                if (openId != null) {
                                    RBMsgManager.getInstance().sendShareMsg(Long.toString(openId), msg);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Only server code 20012 gets extra handling here: the server message goes to
     * UserManager.enableShutup, and ShutupDialog shows the hint UserManager returns. Every other
     * code just gets the generic handling in doPublishPost.
     */
    private void handleServerError(final String errorCode, final String errorMsg) {
        LogUtils.i(TAG, "handleServerError " + errorCode + ", " + errorMsg);
        if ("20012".equals(errorCode)) {
            UserManager.getInstance().enableShutup(errorMsg);
            ShutupDialog.show(null, UserManager.getInstance().getShutupHint());
        }
    }

    /**
     * The stored value always updates, so getTaskProgress stays current during a pause, but the
     * listener is not told while the task is paused or after it is cancelled.
     */
    private void updateProgress(int progress) {
        LogUtils.i(TAG, "update progress: " + progress);
        taskProgress = progress;
        if (mCallback != null && !isPausing()) {
            mCallback.onProgress(this, taskProgress);
        }
    }

    /**
     * Every failure path ends here. It marks the task failed, releases isRunning so execute can
     * start again after reset, keeps the code and message for the getters, and tells the listener.
     * The new Throwable in the log records the calling stack.
     */
    private void handleError(int code, String msg) {
        isTaskError = true;
        isRunning.set(false);
        this.errorCode = code;
        this.errorMessage = msg;
        if (mCallback != null) {
            mCallback.onError(this);
        }
        LogUtils.e(TAG, "task error: "
                + " error code: " + code
                + ", error message: " + msg, new Throwable());
    }

    /**
     * The picture pipeline has two steps: upload while url is empty, then post. Each upload
     * success calls this method again; it then finds the url set and posts.
     */
    public void runPicTask(MediaBean mediaBean) {
        if (isPausing()) {
            isRunning.set(false);
            return;
        }
        if (TextUtils.isEmpty(mediaBean.getUrl())) {
            asyncUploadPic(mediaBean);
        } else {
            publishPicToServer(mediaBean);
        }
    }

    /**
     * The bean's own path has to be set. When the picture is larger than MAX_PIC_WIDTH, a scaled
     * copy is uploaded instead, and its path is stored as scaledPath so deleteLocalFiles can
     * remove it later.
     */
    private void asyncUploadPic(final MediaBean mediaBean) {
        String path = mediaBean.getPath();
        if (path == null) {
            handleError(ERROR_CODE_MEDIA_EMPTY,
                    RBApplication.getInstance().getString(R.string.publish_media_empty));
            return;
        }
        final int bucketType = 2;
        path = getRealUploadPicturePath(mediaBean);
        mediaBean.setScaledPath(path);
        if (AMapManager.getInstance().isInChina()) {
            doUploadPicWithAus(path, bucketType, mediaBean);
        } else {
            doUploadPicWithOss(path, bucketType, mediaBean);
        }
    }

    private void doUploadPicWithAus(final String path, final int bucketType, final MediaBean mediaBean) {
        AusUtil.getInstance().doUpload(path, ".jpeg", bucketType,
                new AusUtil.UploadCBAdapter(bucketType) {
                    @Override
                    public void onCancel(IUploaderTask task) {
                        super.onCancel(task);
                    }

                    @Override
                    public void onProgress(IUploaderTask task, int totalProgress) {
                        if (task != null) {
                            LogUtils.w(TAG, "onProgress " + task.getFilePath() + ", progress" + totalProgress);
                        }
                        // Progress is passed straight through, because the picture is the only
                        // upload in this task.
                        updateProgress(totalProgress);
                    }

                    @Override
                    public void onFailure(IUploaderTask task, TaskError result) {
                        super.onFailure(task, result);
                        handleError(ERROR_CODE_UPLOAD_FAILURE_PIC,(result ==null?RBApplication.getInstance().getString(R.string.pic_upload_failure): result.info));
                        if (result != null) {
                            LogUtils.e(TAG, "ausUploadPic onFailure " + mediaBean.getPath() +",result " + result.code +","+ result.info);
                        }
                    }

                    @Override
                    public void onProcessUrl(String url) {
                        LogUtils.e(TAG, "onProcessUrl " + url);
                        // url is set before runPicTask so the re-entry goes to publishPicToServer;
                        // progress is set to 100 only after the post request has started.
                        mediaBean.setUrl(url);
                        runPicTask(mediaBean);
                        if (mCallback != null) {
                            mCallback.onUploadSuccess(mediaBean, false);
                        }
                        updateProgress(100);
                    }
                });
    }

    /**
     * OSS route for a single picture. onError retries the same scaled file once through
     * doUploadPicWithAus, and a failure there ends the task.
     */
    private void doUploadPicWithOss(final String path, final int bucketType, final MediaBean mediaBean) {
        OssUploader.getInstance().upload(path, ".jpeg", bucketType, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(String objectKey, int progress) {
                LogUtils.w(TAG, "oss onProgress "+ objectKey + ", progress" + progress);
                updateProgress(progress);
            }

            @Override
            public void onSuccess(String objectKey, String url) {
                LogUtils.w(TAG, "oss onSuccess: " + url);
                mediaBean.setUrl(url);
                runPicTask(mediaBean);
                if (mCallback != null) {
                    mCallback.onUploadSuccess(mediaBean, false);
                }
                updateProgress(100);
            }

            @Override
            public void onError(String objectKey, String error) {
                LogUtils.e(TAG, "oss upload pic error " + objectKey +",result " + error);
                doUploadPicWithAus(path, bucketType, mediaBean);
            }
        });
    }

    /**
     * Returns the file to upload and keeps the bean's width and height in step with it. When no
     * scaled copy is made, for a small picture or a decode failure, the original path and size
     * stay; otherwise the bean takes the scaled bitmap's size.
     */
    private String getRealUploadPicturePath(MediaBean mediaBean) {
        int[] realWidthAndHeight = new int[2];
        String realPath = getScalePicturePath(mediaBean.getPath(), mediaBean.getWidth(), mediaBean.getHeight(), realWidthAndHeight);
        String path = mediaBean.getPath();
        if (TextUtils.isEmpty(realPath) || realPath.equals(mediaBean.getPath())) {
            realPath = path;
        } else {
            mediaBean.setWidth(realWidthAndHeight[0]);
            mediaBean.setHeight(realWidthAndHeight[1]);
        }
        return realPath;
    }

    /**
     * Example: a 4000 × 2000 picture exceeds the limit on width, so it is decoded through
     * ImageUtil.getBitmapWithWidth with 3000. The resulting bitmap's size goes into
     * realWidthAndHeight, and the copy is written into the app cache directory under the original
     * file name. A null bitmap returns the original path.
     */
    private String getScalePicturePath(String picPath, int width, int height, int[] realWidthAndHeight) {
        // 超过3000的发布图会被压缩,这里需要同步修正图片的宽高
        if (width <= MAX_PIC_WIDTH && height <= MAX_PIC_WIDTH) {
            return picPath;
        }
        String[] realPath = new String[1];
        Bitmap bitmap = ImageUtil.getBitmapWithWidth(picPath, MAX_PIC_WIDTH, realPath);
        if (bitmap == null) {
            return picPath;
        }
        realWidthAndHeight[0] = bitmap.getWidth();
        realWidthAndHeight[1] = bitmap.getHeight();
        File picFile = new File(picPath);
        File cacheDir = RainbowFileUtil.getCacheDir(RBApplication.getInstance());
        String outPath = cacheDir.getAbsolutePath() + "/" + picFile.getName();
        LogUtils.i(TAG, picPath);
        LogUtils.i(TAG, outPath);
        // JpegUtils at quality 95 is tried first; if it reports failure, ImageUtil saves the
        // bitmap at quality 100, and the path it returns is used instead.
        boolean compress = JpegUtils.compressBitmap(bitmap, 95, 1, outPath, 8);
        if (!compress) {
            outPath = ImageUtil.saveBitmapToFile(bitmap, 100, outPath);
        }
        return outPath;
    }

    /**
     * An empty post type ends the task with ERROR_CODE_CONTENT_ERROR. Types u, f and l share the
     * impression detail under their own type letter, t uses the star face detail, and any other
     * type is posted as a plain picture with type p.
     */
    private void publishPicToServer(MediaBean mediaBean) {
        String type = publishRequest.getPostType();
        if (TextUtils.isEmpty(type)) {
            handleError(ERROR_CODE_CONTENT_ERROR, RBApplication.getInstance().getString(R.string.publish_format_error));
            return;
        }
        Map<String, String> map = null;
        switch (type) {
            case "u":
                map = fillImpressionApiMap(mediaBean, "u");
                break;
            case "f":
                map = fillImpressionApiMap(mediaBean, "f");
                break;
            case "l":
                map = fillImpressionApiMap(mediaBean, "l");
                break;
            case "t":
                map = fillStarFaceApiMap(mediaBean);
                break;
            default:
                map = fillPicApiMap(mediaBean);
                break;
        }
        doPublishPost(map);
    }

    /**
     * The mixed pipeline starts one upload per call. It scans the list in order and starts the
     * first missing piece: a video's cover, then that video's file, or a picture's file. Each
     * upload's success calls this method again, so the scan passes over finished items; when a
     * full scan starts nothing, the post is sent.
     */
    private void runMixContentTask(List<MediaBean> medias) {
        if (isPausing()) {
            isRunning.set(false);
            return;
        }
        // 上传混合内容中的一个 MediaBean
        boolean isUploadEnd = true;
        for (int i = 0; i < medias.size(); i++) {
            final MediaBean bean = medias.get(i);
            if (bean == null) continue;
            // Null items and items whose file no longer exists are skipped here and again in
            // createMixContentsFrom, so they are left out of the post instead of failing it.
            File file = new File(bean.getPath());
            if (!file.exists()) continue;
            if (bean.getType() == MediaBean.TYPE_VIDEO) {
                // 视频类型
                if (TextUtils.isEmpty(bean.getPreviewUrl())) {
                    // 上传视频封面
                    isUploadEnd = false;
                    uploadMultiMediaVideoCover(medias, bean, i);
                    break;
                } else {
                    if (TextUtils.isEmpty(bean.getUrl())) {
                        // 上传视频
                        isUploadEnd = false;
                        if (bean.hasEditVideo()) {
                            final String outPath = RainbowFileUtil.getCameraVideoCropPath(bean.getDuration());
                            if (mAliyunCropUtil == null) {
                                mAliyunCropUtil = new VideoCropper();
                            }
                            // The loop index is copied into a final local so the crop callback can
                            // use it; the progress formulas use it later.
                            final int itemIndex = i;
                            mAliyunCropUtil.startVideoCrop(outPath, bean, new CropCallback() {
                                @Override
                                public void onError(int code) {
                                    LogUtils.e(TAG, (("runMixContentTask onError: " + code)));
                                    uploadMultiMediaVideo(medias, bean, itemIndex); // 裁切失败直接上传原始视频
                                }

                                @Override
                                public void onProgress(int i) {

                                }

                                @Override
                                public void onCancelComplete() {
                                    uploadMultiMediaVideo(medias, bean, itemIndex);
                                }

                                @Override
                                public void onComplete(long duration) {
                                    bean.setPath(outPath);
                                    uploadMultiMediaVideo(medias, bean, itemIndex);
                                }
                            });
                        } else {
                            uploadMultiMediaVideo(medias, bean, i);
                        }
                        break;
                    }
                }
            } else if (bean.getType() == MediaBean.TYPE_PIC) {
                // 图片
                if (TextUtils.isEmpty(bean.getUrl())) {
                    // 上传图片
                    isUploadEnd = false;
                    uploadMultiMediaImage(medias, bean, i);
                    break;
                }
            }
        }
        // Example with a video and then a picture, nothing uploaded yet: call 1 uploads the video
        // cover, call 2 the video, call 3 the picture, and call 4 finds nothing pending and
        // publishes.
        if (isUploadEnd) {
            // publish publish
            publishMixContentToServer(medias);
        }
    }

    /**
     * publish mix content
     */
    private void publishMixContentToServer(List<MediaBean> medias) {
        // An empty content list, for instance when every file was missing, ends the task with
        // ERROR_CODE_CONTENT_ERROR instead of posting.
        ArrayList<SubMixContent> list = createMixContentsFrom(medias);
        if (list == null || list.isEmpty()) {
            handleError(ERROR_CODE_CONTENT_ERROR, RBApplication.getInstance().getString(R.string.publish_format_error));
        } else {
            Map<String, String> map = fillMixContentApiMap(list);
            doPublishPost(map);
        }
    }

    /**
     * Builds one SubMixContent per usable item, in list order. Pictures get type p and use their
     * own URL as the cover; videos get v for mode 1 and g otherwise, along with the uploaded cover
     * URL and the duration. Face count is set only when face info exists.
     */
    private ArrayList<SubMixContent> createMixContentsFrom(List<MediaBean> medias) {
        if (medias == null) {
            return null;
        }
        ArrayList<SubMixContent> list = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            MediaBean bean = medias.get(i);
            if (bean == null) {
                continue;
            }
            File file = new File(bean.getPath());
            if (!file.exists()) {
                continue;
            }

            SubMixContent subMixContent = new SubMixContent();
            if (bean.getType() == MediaBean.TYPE_PIC) {
                subMixContent.setType("p");
                subMixContent.setCoverUrl(bean.getUrl());
            } else {
                if (bean.getMode() == 1) {
                    subMixContent.setType("v");
                } else {
                    subMixContent.setType("g");
                }
                subMixContent.setCoverUrl(bean.getPreviewUrl());
                subMixContent.setVideoDuration(bean.getDuration());
            }
            subMixContent.setWidth(bean.getWidth());
            subMixContent.setHeight(bean.getHeight());
            subMixContent.setUrl(bean.getUrl());
            if (bean.getFaceInfos() != null) {
                subMixContent.setFaceCount(bean.getFaceInfos().size());
            }
            subMixContent.setHasUnregFace(bean.isHasUnregFace());
            list.add(subMixContent);
        }
        return list;
    }

    /**
     * Uploads one video's cover in the mixed flow. Each item gets an equal share of the bar, and
     * the cover fills the first 30% of that share: index 0 of 2 at 50% gives (0 + 0.15) / 2 × 100
     * = 7. A failure posts a failed PostPublishEvent before handleError.
     */
    private void uploadMultiMediaVideoCover(final List<MediaBean> medias, final MediaBean bean, final int index) {
        String postfix = ".jpeg";
        int bucketType = 2;
        uploadMedia(bean.getPreviewPath(), new AusUtil.UploadCBAdapter(bucketType) {
            @Override
            public void onFailure(IUploaderTask task, TaskError result) {
                EventBus.getDefault().post(new PostPublishEvent(false, null, publishRequest, "-1"));
                if (result != null) {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_MIX_VIDEO_COVER, result.info);
                    LogUtils.e(TAG, "doUpload onFailure " + task.getFilePath() +", result " + result.code +","+result.info);
                } else {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_MIX_VIDEO_COVER,
                            RBApplication.getInstance().getString(R.string.upload_video_error));
                    LogUtils.e(TAG, "doUpload onFailure " + task.getFilePath() +", result null");
                }
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult result) {
                super.onSuccess(task, result);
            }

            @Override
            public void onProgress(IUploaderTask task, int totalProgress) {
                updateProgress((int) ((index + totalProgress / 100f * 0.3f) / medias.size() * 100));
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                // previewUrl is set before re-entering, so the next scan moves to this video's
                // file.
                bean.setPreviewUrl(url);
                if (mCallback != null) {
                    mCallback.onUploadSuccess(bean, true);
                }
                runMixContentTask(medias);
            }
        }, postfix, bucketType);
    }

    /**
     * Uploads one video file in the mixed flow, filling the remaining 70% of the item's share:
     * index 1 of 2 at 50% gives (1 + 0.35 + 0.3) / 2 × 100 = 82.
     */
    private void uploadMultiMediaVideo(final List<MediaBean> medias, final MediaBean bean, final int index) {
        String postfix = ".mp4";
        int bucketType = 3;
        uploadMedia(bean.getPath(), new AusUtil.UploadCBAdapter(bucketType) {
            @Override
            public void onFailure(IUploaderTask task, TaskError result) {
                EventBus.getDefault().post(new PostPublishEvent(false, null, publishRequest, "-1"));
                if (result != null) {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_MIX_VIDEO, result.info);
                    LogUtils.e(TAG, "doUpload onFailure " + task.getFilePath() +", result " + result.code +","+result.info);
                } else {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_MIX_VIDEO,
                            RBApplication.getInstance().getString(R.string.upload_video_error));
                    LogUtils.e(TAG, "doUpload onFailure " + task.getFilePath() +", result null");
                }
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult result) {
                super.onSuccess(task, result);
            }

            @Override
            public void onProgress(IUploaderTask task, int totalProgress) {
                updateProgress((int) ((index + totalProgress / 100f * 0.7f + 0.3f) / medias.size() * 100));
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                bean.setUrl(url);
                if (mCallback != null) {
                    mCallback.onUploadSuccess(bean, false);
                }
                // 视频上传成功
                runMixContentTask(medias);
                // Once the next step has started, progress jumps to the end of this item's share:
                // index 0 of 2 gives 50.
                updateProgress((int) ((index + 1) / (float) medias.size() * 100));
            }
        }, postfix, bucketType);
    }

    /**
     * Uploads one picture in the mixed flow, scaled first just like on the single-picture path.
     * Its progress also starts at 30% of the item's share: index 0 of 2 at 100% gives (0 + 0.3 +
     * 0.7) / 2 × 100 = 50.
     */
    private void uploadMultiMediaImage(final List<MediaBean> medias, final MediaBean bean, final int index) {
        final String path = getRealUploadPicturePath(bean);
        bean.setScaledPath(path);
        String postfix = ".jpeg";
        int bucketType = 2;
        uploadMedia(path, new AusUtil.UploadCBAdapter(bucketType) {
            @Override
            public void onFailure(IUploaderTask task, TaskError result) {
                EventBus.getDefault().post(new PostPublishEvent(false, null, publishRequest, "-1"));
                if (result != null) {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_MIX_PIC, result.info);
                    LogUtils.e(TAG, "doUpload onFailure " + task.getFilePath() +", result " + result.code +","+result.info);
                } else {
                    handleError(ERROR_CODE_UPLOAD_FAILURE_MIX_PIC,
                            RBApplication.getInstance().getString(R.string.upload_picture_failed));
                    LogUtils.e(TAG, "doUpload onFailure " + task.getFilePath() +", result null");
                }
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult result) {
                super.onSuccess(task, result);
            }

            @Override
            public void onProgress(IUploaderTask task, int totalProgress) {
                LogUtils.i(TAG, "onProgress " + totalProgress);
                updateProgress((int) ((index + 0.3f + totalProgress / 100f * 0.7f) / medias.size() * 100));
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                bean.setUrl(url);
                if (mCallback != null) {
                    mCallback.onUploadSuccess(bean, false);
                }
                runMixContentTask(medias);
                // Like the video path, the end of this item's share is reported after the next
                // step has been started.
                updateProgress((int) ((index + 1) / (float) medias.size() * 100));
            }
        }, postfix, bucketType);
    }

    /**
     * Outside China the OSS callbacks are mapped onto the AusUtil listener, so a caller
     * writes one listener that serves both paths. The mapped onProgress passes a null task, so a
     * listener's onProgress must not depend on it. A null path ends the task with
     * ERROR_CODE_MEDIA_EMPTY.
     */
    private void uploadMedia(final String path, final AusUtil.UploadCBAdapter listener,
                             final String postfix, final int bucketType) {
        if (path == null) {
            handleError(ERROR_CODE_MEDIA_EMPTY,
                    RBApplication.getInstance().getString(R.string.publish_media_empty));
        } else if (AMapManager.getInstance().isInChina()) {
            AusUtil.getInstance().doUpload(path, postfix, bucketType, listener);
        } else {
            // 上传到阿里云 OSS
            OssUploader.getInstance().upload(path, postfix, bucketType, new OssUploader.UploadCallback() {
                @Override
                public void onProgress(String objectKey, int progress) {
                    if (listener != null) {
                        listener.onProgress(null, progress);
                    }
                }

                @Override
                public void onSuccess(String objectKey, String url) {
                    LogUtils.w(TAG, "upload media success");
                    if (listener != null) {
                        listener.onProcessUrl(url);
                    }
                }

                @Override
                public void onError(final String objectKey, String error) {
                    LogUtils.e(TAG, "upload media error: " + error);
                    AusUtil.getInstance().doUpload(objectKey, postfix, bucketType, listener);
                }
            });
        }
    }

    /**
     * Holds the fields shared by every post type: text, location, options, visibility, live flag
     * and topic, each added through fillMapIfNOTEmpty. storyId is added only when the request
     * carries a story model.
     */
    private Map<String, String> fillCommonApiMap() {
        Map<String, String> map = new HashMap<>();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "content", publishRequest.getContent());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "longitude", String.valueOf(publishRequest.getLongitude()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "latitude", String.valueOf(publishRequest.getLatitude()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiId", publishRequest.getAoiId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "aoiName", publishRequest.getAoiName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "poiId", publishRequest.getPoiId());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "poiName", publishRequest.getPoiName());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "country", publishRequest.getCountry());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "province", publishRequest.getProvince());
        // The city key takes the AOI city from the request.
        ApiRequestProxy.fillMapIfNOTEmpty(map, "city", publishRequest.getAoiCity());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "district", publishRequest.getDistrict());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "township", publishRequest.getTownship());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "sendToDingTalk", String.valueOf(publishRequest.getSendToDingTalk()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "cutOffMinutes", String.valueOf(publishRequest.getCutOffTime()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "visible", publishRequest.getPostVisibility());
        ApiRequestProxy.fillMapIfNOTEmpty(map, "isLive", String.valueOf(publishRequest.isLive()));
        ApiRequestProxy.fillMapIfNOTEmpty(map, "topicId", publishRequest.getTopicId());
        // fill story id if it is
        FeedStoryDetailModel story = publishRequest.getStoryModel();
        if (story != null) {
            ApiRequestProxy.fillMapIfNOTEmpty(map, "storyId", String.valueOf(story.getStoryId()));
        }
        return map;
    }

    /**
     * A picture post with type p. The detail is kept in postContentDetail before it is serialized
     * as JSON, so the local PostModel shows what was sent.
     */
    private Map<String, String> fillPicApiMap(MediaBean mediaBean) {
        Map<String, String> map = fillCommonApiMap();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentType", "p");

        PostContentDetail detailBean = publishRequest.getPicContentDetail(mediaBean);
        postContentDetail = detailBean;
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentDetail", JSON.toJSONString(detailBean));
        return map;
    }

    private Map<String, String> fillMixContentApiMap(ArrayList<SubMixContent> subMixContentList) {
        Map<String, String> map = fillCommonApiMap();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentType", "m");

        // A mixed post with type m: a common detail from the request, with the uploaded item list
        // attached.
        PostContentDetail detailBean = publishRequest.createCommonDetail();
        detailBean.setSubMixContentList(subMixContentList);
        postContentDetail = detailBean;
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentDetail", JSON.toJSONString(detailBean));
        return map;
    }

    /**
     * A single video in mode 1, sent with type v and the request's video detail for this bean.
     */
    private Map<String, String> fillVideoApiMap(MediaBean mediaBean) {
        Map<String, String> map = fillCommonApiMap();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentType", "v");

        PostContentDetail detailBean = publishRequest.getVideoContentDetail(mediaBean);
        postContentDetail = detailBean;
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentDetail", JSON.toJSONString(detailBean));
        return map;
    }

    /**
     * A post of type t, sent with the star face detail.
     */
    private Map<String, String> fillStarFaceApiMap(MediaBean mediaBean) {
        Map<String, String> map = fillCommonApiMap();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentType", "t");

        PostContentDetail detailBean = publishRequest.getStarFaceContentDetail(mediaBean);
        postContentDetail = detailBean;
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentDetail", JSON.toJSONString(detailBean));

        return map;
    }

    /**
     * A single video in any mode other than 1, sent with type g and the graph detail.
     */
    private Map<String, String> fillGraphApiMap(MediaBean mediaBean) {
        Map<String, String> map = fillCommonApiMap();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentType", "g");

        PostContentDetail detailBean = publishRequest.getGraphContentDetail(mediaBean);
        postContentDetail = detailBean;
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentDetail", JSON.toJSONString(detailBean));
        return map;
    }

    /**
     * Types u, f and l all use the impression detail and differ only in the type string sent.
     */
    private Map<String, String> fillImpressionApiMap(MediaBean mediaBean, String postType) {
        Map<String, String> map = fillCommonApiMap();
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentType", postType);

        PostContentDetail detailBean = publishRequest.getUserImpressionContentDetail(mediaBean);
        postContentDetail = detailBean;
        ApiRequestProxy.fillMapIfNOTEmpty(map, "otherContentDetail", JSON.toJSONString(detailBean));
        return map;
    }

    private PostModel createPostModelFrom(PublishBean publishBean) {
        return createPostModelFrom(publishRequest, publishBean, postContentDetail);
    }

    /**
     * Builds the PostModel shown locally right after publishing, from the request, the server's
     * post id and the detail that was sent. Returns null when there is no PublishBean. The sender
     * id is parsed from the current uid and skipped when there is none; create time and show time
     * both read the current clock.
     */
    public static PostModel createPostModelFrom(PublishRequest publishRequest, PublishBean publishBean, PostContentDetail postContent) {
        if (publishBean == null) {
            return null;
        }
        PostModel postModel = new PostModel();
        postModel.setPostId(publishBean.getPostID());

        String uid = UserManager.getInstance().getUid();
        if (uid != null) {
            postModel.setSenderId(Long.parseLong(uid));
        }
        postModel.setSenderName(UserManager.getInstance().getUserName());
        postModel.setSenderAvatar(UserManager.getInstance().getUserAvatar());
        postModel.setContent(publishRequest.getContent());
        postModel.setOtherContentType(publishRequest.getPostType());

        String contentDetailStr = JSON.toJSONString(postContent);
        postModel.setOtherContentDetail(contentDetailStr);

        postModel.setLatitude(publishRequest.getLatitude());
        postModel.setLongitude(publishRequest.getLongitude());
        postModel.setAoiId(publishRequest.getAoiId());
        postModel.setAoiName(publishRequest.getAoiName());
        // The AOI name fills both the name and its extended form.
        postModel.setAoiNameExt(publishRequest.getAoiName());
        postModel.setPoiId(publishRequest.getPoiId());
        postModel.setPoiName(publishRequest.getPoiName());
        postModel.setCountry(publishRequest.getCountry());
        postModel.setProvince(publishRequest.getProvince());
        postModel.setCity(publishRequest.getAoiCity());
        postModel.setDistrict(publishRequest.getDistrict());
        postModel.setTownship(publishRequest.getTownship());
        postModel.setGmtCreate(System.currentTimeMillis());
        postModel.setCutOffTime(publishRequest.getCutOffTime());

        postModel.setIsFirst(publishRequest.isAoiFirst() ? "y" : "n");
        postModel.setShowtime(System.currentTimeMillis());
        postModel.setLive(publishRequest.isLive());
        postModel.setVisible(publishRequest.getPostVisibility());
        return postModel;
    }

    /**
     * Removes each bean's path, preview path and scaled path from app storage after a successful
     * post; for a cropped video, the path is the crop output.
     */
    private void deleteLocalFiles(PublishRequest publishRequest) {
        List<MediaBean> medias = publishRequest.getMediaList();
        if (medias == null || medias.isEmpty()) {
            return;
        }
        for (MediaBean mediaBean : medias) {
            RainbowFileUtil.deleteAppFileByPath(RBApplication.getInstance(), mediaBean.getPath());
            RainbowFileUtil.deleteAppFileByPath(RBApplication.getInstance(), mediaBean.getPreviewPath());
            RainbowFileUtil.deleteAppFileByPath(RBApplication.getInstance(), mediaBean.getScaledPath());
        }
    }

    public int getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(int taskProgress) {
        this.taskProgress = taskProgress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Falls back to the weak-network hint when no message was stored, so callers always get text
     * to show.
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(errorMessage)) return errorMessage;
        return RBApplication.getInstance().getString(R.string.weak_network_hint);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A task with no request counts as failed even if no step has run.
     */
    public boolean isTaskError() {
        return isTaskError || publishRequest == null;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public String getTaskThumbnail() {
        String thumbnail = "";
        List<MediaBean> medias = publishRequest.getMediaList();
        if (medias == null || medias.isEmpty()) {
            return thumbnail;
        }
        MediaBean mediaBean = medias.get(0);
        if (mediaBean == null) return "";
        switch (mediaBean.getType()) {
            case 16:
                thumbnail = mediaBean.getPath();
                break;
            case 17:
                thumbnail = mediaBean.getPreviewPath();
                break;
        }
        if (TextUtils.isEmpty(thumbnail)) return thumbnail;
        if (!thumbnail.startsWith("file://")) {
            thumbnail = "file://" + thumbnail;
        }
        return thumbnail;
    }

    @Override
    public String toString() {
        return "PublishTask{" +
                "publishRequest=" + publishRequest +
                ", mCallback=" + mCallback +
                ", taskProgress=" + taskProgress +
                ", isTaskError=" + isTaskError +
                ", isTaskCancelled=" + isTaskCancelled +
                ", mTag=" + mTag +
                ", postContentDetail=" + postContentDetail +
                '}';
    }
}
