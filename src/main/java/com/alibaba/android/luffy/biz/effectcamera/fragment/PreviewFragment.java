/*
 * Shows a captured photo or video full-screen so the user can either hand it back to the camera
 * screen that opened it or move into a publish step and send it. init reads the uri, aspect ratio
 * and play mode from the arguments, sizes the views for that ratio, then fades in the image or
 * starts looping video with a thumbnail for the publish card. It also reads the current location
 * and registers on EventBus. The check button either sets an activity result or animates the
 * publish bar in. The publish bar turns the location fields and play mode into a PublishRequest,
 * posts it as a StartPublishEvent and finishes the activity, while AoiChangedEvents refresh the
 * location until onDestroy unregisters.
 */
package com.alibaba.android.luffy.biz.effectcamera.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.effectcamera.PreviewActivity;
import com.alibaba.android.luffy.biz.effectcamera.event.StartPublishEvent;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.effectcamera.widget.PublishImgView;
import com.alibaba.android.luffy.biz.home.feed.events.AoiChangedEvents;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.common.media.ShareableBitmap;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.AliyunIPlayer;
import com.aliyun.qupai.editor.AliyunIThumbnailFetcher;
import com.aliyun.qupai.editor.AliyunThumbnailFetcherFactory;
import com.aliyun.qupai.editor.OnPlayCallback;
import com.aliyun.qupai.editor.OnPreparedListener;
import com.aliyun.qupai.editor.impl.AliyunEditorFactory;
import com.aliyun.struct.common.ScaleMode;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Func1;

/**
 * The host activity must forward its back presses to onBackPressed here for the preview and
 * publish back analytics to be recorded. It must call setFrom before the check button is pressed
 * if the camera record path is wanted.
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PreviewFragment.class.getSimpleName();

    private LinearLayout mPublishLl;
    private ImageView mCloseIv;
    private ImageView mCheckIv;

    private ImageView mBackIv;
    private View mTopMaskView;
    private View mBottomMaskView;

    private RBVideoView mVideoView;
    private ImageView mPreviewIv;

    private AliyunIEditor mAliyunIEditor;
    private AliyunIPlayer mAliyunIPlayer;
    private SurfaceView mSurfaceView;

    /**
     * Read from the "ratio" argument. adjustRatio switches on it, so it must be non-null before
     * initContentViews runs, because a switch on a null enum throws.
     */
    private CameraRecordFragment.PreviewSize mRatio;
    private PublishImgView mPublishIv;

    private AliyunIThumbnailFetcher mThumbnailFetcher;

    /**
     * Written by the cover upload callback once the uploaded cover's url is known.
     */
    private String videoCoverUrl;
    /**
     * Holds the last non-null cover passed to updateCoverThumbBitmap.
     */
    private ShareableBitmap coverBmp;
    /**
     * Counted down once for each cover upload outcome (url ready, upload failure or save error),
     * and only when it has been set.
     */
    private CountDownLatch mCountDownLatch;

    /**
     * Compared against R.string.pathCameraRecordActivity in onPreviewCheckClicked. It stays 0
     * unless setFrom is called, which sends the check button down the publish path.
     */
    private int mFrom;
    /**
     * The location fields are copied from AMapManager by getLocation and put into the publish
     * parameters.
     */
    private double longitude;
    private double latitude;
    private String aoiId;
    private String aoiName;

    private Uri mUri;

    //0是图片，1是视频
    private int mPlayMode = 0;

    /**
     * While false, video plays through mVideoView and initPlayer with the SurfaceView is never
     * reached.
     */
    private boolean isUseSufaceView = false;

    public static PreviewFragment newInstance(Bundle args) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init(View view) {
        // All three arguments are read before any view work, because initContentViews and
        // adjustRatio need mRatio.
        mUri = getArguments().getParcelable("uri");
        mRatio = (CameraRecordFragment.PreviewSize) getArguments().getSerializable("ratio");
        mPlayMode = getArguments().getInt("play_mode");
        LogUtils.i(TAG, "get uri is " + mUri);
        LogUtils.i(TAG, "get ratio is " + mRatio);
        LogUtils.i(TAG, "get play mode is " + mPlayMode);
        // Must run before the mode branches below and before getLocation, since those use the view
        // fields assigned there.
        initContentViews(view);

        if (mPlayMode == 0) {
            mSurfaceView.setVisibility(View.GONE);
            mPreviewIv.setVisibility(View.VISIBLE);
            mPreviewIv.setImageURI(mUri);
            // Alpha is zeroed first so the 0-to-1 fade in startAlphaAnim starts from invisible
            // instead of flashing the full image.
            mPreviewIv.setAlpha(0.0f);
            startAlphaAnim(mPreviewIv);
        }else {
            mPreviewIv.setVisibility(View.GONE);
            // With the flag false, this branch always takes the mVideoView path.
            if(isUseSufaceView){
                mSurfaceView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                initPlayer();
            }else {
                mSurfaceView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                LogUtils.i("camera", "mUri " + mUri.toString());
                mVideoView.setVideoInfo(mUri.toString(), null);
                mVideoView.setVideoMatchParent(true);
                mVideoView.setLoop(true);
                mVideoView.prepare();
                mVideoView.start();
                mVideoView.setAlpha(0.0f);
                startAlphaAnim(mVideoView);
            }

            // The fetcher is created once and reused. onDestroy releases it and clears the field.
            if (mThumbnailFetcher == null){
                mThumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
            }
            mThumbnailFetcher.addVideoSource(mUri.toString(), 0, 10000);
            // A single position of 0 asks for one thumbnail, taken at the start of the source.
            long[] position = new long[1];
            position[0] = 0;
            mThumbnailFetcher.setParameters(60,60, AliyunIThumbnailFetcher.CropMode.Mediate, ScaleMode.LB,3);
            mThumbnailFetcher.requestThumbnailImage(position, new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
                @Override
                public void onThumbnailReady(ShareableBitmap shareableBitmap, long l) {
                    Log.e(TAG, "onThumbnailReady "+ l + "，");
                    // The fetched frame becomes the thumbnail on the publish card, and
                    // updateCoverThumbBitmap can later replace it.
                    mPublishIv.setThumbnailBitmap(shareableBitmap);
                }

                @Override
                public void onError(int i) {
                    Log.e(TAG, "onThumbnail onError "+ i);
                }
            });
        }

        // Runs in both modes so the publish card shows the area name from the start.
        getLocation();

        // Registered last, after the views exist, so handleAoiChangeEvent can safely call
        // getLocation. onDestroy does the matching unregister.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds an Aliyun editor on mUri that draws into mSurfaceView and plays its player in a loop.
     * Playback starts in onPrepared and restarts in onPlayCompleted. If no player can be created,
     * only an error is logged and nothing plays.
     */
    private void initPlayer(){
        mAliyunIEditor = AliyunEditorFactory.creatAliyunEditor(mUri);
        mAliyunIEditor.init(mSurfaceView);
        mAliyunIPlayer = mAliyunIEditor.createAliyunPlayer();
        if (mAliyunIPlayer == null) {
            Log.e(TAG, "createAliyunPlayer failed");
        }else {
            mAliyunIPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared() {
                    //start playback after the resources are ready
                    mAliyunIPlayer.start();
                }
            });

            mAliyunIPlayer.setOnPlayCallbackListener(new OnPlayCallback() {
                @Override
                public void onPlayStarted() {
                }

                @Override
                public void onError(int i) {
                    //error callback
                }

                @Override
                public void onSeekDone() {
                    //seek callback
                }

                @Override
                public void onPlayCompleted() {
                    //Loop playback
                    mAliyunIPlayer.start();
                }

                @Override
                public int onTextureIDCallback(int texture, int width, int height) {
                    //0 keeps the source texture
                    return 0;
                }
            });
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_preview;
    }

    @Override
    public void onClick(View v) {
        // Back and close both go to the activity's onBackPressed, and which analytics event gets
        // logged depends on whether mBackIv is showing. Check and publish drive the two-step
        // preview-then-publish flow.
        switch (v.getId()) {
            case R.id.back_iv:
                getActivity().onBackPressed();
                break;
            case R.id.preview_close_iv:
                getActivity().onBackPressed();
                break;
            case R.id.preview_check_iv:
                onPreviewCheckClicked();
                break;
            case R.id.publish_wrap_ll:
                onPublishClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, sizes them through adjustRatio and wires the click listeners. Both the
     * image and the video view end up GONE here, and init then shows the one the play mode needs.
     */
    private void initContentViews(View view) {
        mVideoView = (RBVideoView) view.findViewById(R.id.preview_video_view);
        mVideoView.setMuteVisible(false);
        mSurfaceView = (SurfaceView) view.findViewById(R.id.preview_sv);
        mPreviewIv = (ImageView) view.findViewById(R.id.preview_iv);
        mCloseIv = (ImageView) view.findViewById(R.id.preview_close_iv);
        mCheckIv = (ImageView) view.findViewById(R.id.preview_check_iv);
        mBackIv = (ImageView) view.findViewById(R.id.back_iv);
        mTopMaskView = view.findViewById(R.id.top_mask_view);
        mBottomMaskView = view.findViewById(R.id.bottom_mask_view);
        mPublishIv = (PublishImgView) view.findViewById(R.id.publish_img_view);
        mPublishLl = (LinearLayout) view.findViewById(R.id.publish_wrap_ll);

        // Must run after the finds above, because it writes layout params on the preview, surface,
        // video and mask views.
        adjustRatio();

        mPreviewIv.setVisibility(View.VISIBLE);
        mCheckIv.setVisibility(View.VISIBLE);
        mCloseIv.setVisibility(View.VISIBLE);

        mVideoView.setVisibility(View.GONE);
        mPreviewIv.setVisibility(View.GONE);


        mVideoView.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mCheckIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mPublishLl.setOnClickListener(this);
    }


    /**
     * Sizes the media views to the chosen ratio and uses the masks to cover the rest of the
     * screen. 16:9 fills the whole screen and hides both masks. 3:4 is full width with height
     * width*4/3 and a bottom mask for the remainder, so a 1080x1920 screen gives 1440 px of media
     * and a 480 px mask. 1:1 puts a width-sized square below the top mask.
     */
    private void adjustRatio () {

        switch (mRatio) {
            case RATIO_16_9:
                RelativeLayout.LayoutParams params16_9 = new RelativeLayout.LayoutParams(
                        ScreenUtils.getScreenWidthPx(),
                        ScreenUtils.getScreenHeightPx());

                mSurfaceView.setLayoutParams(params16_9);
                mVideoView.setLayoutParams(params16_9);
                mTopMaskView.setVisibility(View.INVISIBLE);
                mBottomMaskView.setVisibility(View.INVISIBLE);

                break;
            case RATIO_3_4:
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ScreenUtils.getScreenWidthPx(),
                        ScreenUtils.getScreenWidthPx() * 4 / 3);

                mPreviewIv.setLayoutParams(params);
                mSurfaceView.setLayoutParams(params);
                mVideoView.setLayoutParams(params);
                mTopMaskView.setVisibility(View.GONE);

                // Only the existing params' height is changed, so the mask keeps its other layout
                // rules from the XML.
                mBottomMaskView.getLayoutParams().height = ScreenUtils.getScreenHeightPx() - ScreenUtils.getScreenWidthPx() * 4 / 3;
                mBottomMaskView.setVisibility(View.VISIBLE);

                break;
            case RATIO_1_1:
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        ScreenUtils.getScreenWidthPx(),
                        ScreenUtils.getScreenWidthPx());
                // For 1:1, the square is placed below the top mask instead of at the top of the
                // parent.
                params1.addRule(RelativeLayout.BELOW, R.id.top_mask_view);

                mPreviewIv.setLayoutParams(params1);
                mSurfaceView.setLayoutParams(params1);
                mVideoView.setLayoutParams(params1);
                mTopMaskView.setVisibility(View.VISIBLE);

                // Fills what remains below the square. On a 1080x1920 screen where dp2px(65) is
                // 195, this gives 1920 - 195 - 1080 = 645 px.
                mBottomMaskView.getLayoutParams().height = ScreenUtils.getScreenHeightPx()
                        - ScreenUtils.dp2px(65)
                        - ScreenUtils.getScreenWidthPx();
                mBottomMaskView.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    /**
     * With mFrom set to the camera record screen, this sets a RESULT_OK intent and leaves.
     * Otherwise it enters the publish state: close hides and back shows, which onBackPressed later
     * checks. The publish card opens for the ratio and mode, and the publish bar grows out of the
     * check icon.
     */
    private void onPreviewCheckClicked() {
        if (mFrom == R.string.pathCameraRecordActivity) {
            // 单个相机，返回到相机的activity
            preHandleResult();
            getActivity().onBackPressed();
        } else {
            // 进入发布状态
            AnalyticsTracker.onEvent(getActivity(), "preview_confirm", null);
            mCloseIv.setVisibility(View.GONE);
            mBackIv.setVisibility(View.VISIBLE);

            // Posted so that the card works on laid-out views.
            mPublishIv.post(new Runnable() {
                @Override
                public void run() {
                    mPublishIv.updateRatio(mRatio, mPlayMode);
                    mPublishIv.show(mPlayMode);
                }
            });

            // Posted so that getLocationOnScreen, getWidth and getHeight return laid-out values
            // instead of zeros.
            mCheckIv.post(new Runnable() {
                @Override
                public void run() {
                    //计算check中心点
                    int[] checkLoc = new int[2];
                    mCheckIv.getLocationOnScreen(checkLoc);
                    checkLoc[0] += mCheckIv.getWidth() / 2;
                    checkLoc[1] += mCheckIv.getHeight() / 2;

                    //计算发布中心点
                    int[] publishLoc = new int[2];
                    mPublishLl.getLocationOnScreen(publishLoc);
                    publishLoc[0] += mPublishLl.getWidth() / 2;
                    publishLoc[1] += mPublishLl.getHeight() / 2;

                    // The start scale is the check icon's size over the bar's expected full size
                    // (screen width minus 60dp, by 44dp). On a 1080 px wide screen with 132 px
                    // icons and 3x density, scaleX starts at 132/900 ≈ 0.147 and scaleY at 132/132
                    // = 1.
                    final int toScaleX = mCheckIv.getWidth();
                    final int toScaleY = mCheckIv.getHeight();
                    final int curScaleX = ScreenUtils.getScreenWidthPx() - ScreenUtils.dp2px(60);
                    final int curScaleY = ScreenUtils.dp2px(44);

                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(mPublishLl, "scaleX", (float) toScaleX / curScaleX, 1f);
                    anim1.setDuration(300);
                    anim1.setInterpolator(new DecelerateInterpolator(0.8f));
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(mPublishLl, "scaleY", (float) toScaleY / curScaleY, 1f);
                    anim2.setDuration(300);
                    // Starting offset is the vertical gap between the two centres, so the bar
                    // first sits over the check icon and then slides to its own place as it grows.
                    ObjectAnimator anim3 = ObjectAnimator.ofFloat(mPublishLl, "translationY", checkLoc[1] - publishLoc[1], 0);
                    anim3.setDuration(300);
                    anim3.setInterpolator(new DecelerateInterpolator(0.8f));
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(anim1, anim2, anim3);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The label stays hidden while the bar is scaled down, and
                            // onAnimationEnd shows it again.
                            mPublishLl.findViewById(R.id.publish_tv).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mPublishLl.setVisibility(View.VISIBLE);
                            mPublishLl.findViewById(R.id.publish_tv).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animatorSet.start();
                    // The check icon is hidden as soon as the animation starts, so the growing bar
                    // replaces it on screen.
                    mCheckIv.setVisibility(View.INVISIBLE);
                    mPublishLl.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Publishing is refused with a toast while AMapManager has no area name. The check uses the
     * live value, but the parameters below use the fields cached by getLocation. The request type
     * is 1 for mode 1, 2 for mode 2, and 0 for every other mode, which also sends only the url.
     * The activity finishes straight after the event is posted.
     */
    private void onPublishClicked() {

        if (TextUtils.isEmpty(AMapManager.getInstance(getActivity().getApplicationContext()).getAoiName())) {
            ToastUtil.showToast(getContext(), "请先定位，否则无法发布！！！");
            return;
        }
        AnalyticsTracker.onEvent(getActivity(), "publish_confirm", null);
        Map<String, String> paramsMap = new HashMap<>();

        if (!TextUtils.isEmpty(mPublishIv.getContent())) {
            AnalyticsTracker.onEvent(getActivity(), "publish_edittext", null);
        }

        paramsMap.put("content", mPublishIv.getContent());

        // The content-type code stays empty for any play mode other than 0, 1 or 2.
        String ot = "";
        if (mPlayMode == 0) {
            ot = "p";
        } else if (mPlayMode == 1) {
            ot = "v";
        } else if (mPlayMode == 2) {
            ot = "g";
        }
        paramsMap.put("otherContentType", ot);

        paramsMap.put("longitude", String.valueOf(longitude));
        paramsMap.put("latitude", String.valueOf(latitude));
        // The area id goes into the request only when AMapManager.isValidAoiID accepts it. The
        // area name below is always put, even when null.
        if(AMapManager.isValidAoiID(aoiId)) {
            paramsMap.put("geoFencing", aoiId);
        }
        paramsMap.put("state","n");
        paramsMap.put("geoFencingName",aoiName);

        if (mPlayMode == 1 || mPlayMode == 2) {
            // Video size and duration are read from mVideoView, so they reflect whatever that view
            // has loaded at click time.
            paramsMap.put("videoDuration", String.valueOf(mVideoView.getVideoDuration()));
            paramsMap.put("videoWidth", String.valueOf(mVideoView.getVideoWidth()));
            paramsMap.put("videoHeight", String.valueOf(mVideoView.getVideoHeight()));

            Bundle dataMap = new Bundle();
            dataMap.putInt("width", mVideoView.getVideoWidth());
            dataMap.putInt("height", mVideoView.getVideoHeight());
            dataMap.putParcelable("url", mUri);

            int type = 2;
            if (mPlayMode == 1) {
                type = 1;
            }

            PublishRequest publishRequest = new PublishRequest(paramsMap, type, dataMap);
            EventBus.getDefault().post(new StartPublishEvent(publishRequest));
        } else {
            Bundle dataMap = new Bundle();
            dataMap.putParcelable("url", mUri);

            PublishRequest publishRequest = new PublishRequest(paramsMap, 0, dataMap);
            EventBus.getDefault().post(new StartPublishEvent(publishRequest));
        }
        getActivity().finish();
    }

    private void onBackClicked() {
        ((PreviewActivity) getActivity()).onBackPressed();
    }

    /**
     * Copies the coordinates and area from AMapManager into the fields that onPublishClicked
     * reads, and shows the area name on the publish card. It is called from init and again on each
     * area change.
     */
    private void getLocation() {
        Context applicationContext = getActivity().getApplicationContext();
        longitude = AMapManager.getInstance(applicationContext).getLongitude();
        latitude = AMapManager.getInstance(applicationContext).getLatitude();
        aoiId = AMapManager.getInstance(applicationContext).getAoiID();
        aoiName = AMapManager.getInstance(applicationContext).getAoiName();
        mPublishIv.updateLocationInfo(AMapManager.getInstance(applicationContext).getAoiName());
    }

    /**
     * Builds a path under the external cache's "cover" folder, named by the current millisecond,
     * for example cover/1234567.jpeg. Two calls in the same millisecond produce the same path.
     */
    private String generateCoverPath() {
        String dir = getContext().getExternalCacheDir().toString();
        StringBuilder sb = new StringBuilder(FileUtils.getDir(dir, "cover").toString());
        sb.append(File.separator)
                .append(System.currentTimeMillis())
                .append(".jpeg");
        return sb.toString();
    }

    /**
     * Writes the bitmap as JPEG at quality 90. A file that cannot be opened only prints a stack
     * trace, and the stream is closed in finally whenever it was opened.
     */
    private void saveToSDCard(File file, Bitmap image) {
        BufferedOutputStream outs = null;
        try {
            outs = new BufferedOutputStream(new FileOutputStream(file));
            image.compress(Bitmap.CompressFormat.JPEG, 90, outs);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outs != null) {
                    outs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the cover to a file on the io scheduler and uploads it through AusUtil, with upload
     * type 1 when the develop mode is 2 and type 2 otherwise. On url ready it stores videoCoverUrl
     * and deletes the local file. Every outcome counts down mCountDownLatch when it is set, so a
     * waiter is released whether the upload works or fails.
     */
    private void uploadCover(ShareableBitmap image) {
        Single.just(image)
                .map(new Func1<ShareableBitmap, File>() {
                    @Override
                    public File call(ShareableBitmap shareableBitmap) {
                        File file = new File(generateCoverPath());
                        saveToSDCard(file, shareableBitmap.getData());
                        return file;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new SingleSubscriber<File>() {
                    @Override
                    public void onSuccess(final File value) {
                        int type = 2;
                        if(RBApplication.getInstance().getDevelopMode() == 2){
                            type = 1;
                        }
                        AusUtil.getInstance().doUpload(value.getPath(), ".jpeg", type, new AusUtil.UploadCBAdapter(type) {
                            @Override
                            public void onProcessUrl(String url) {
                                super.onProcessUrl(url);
                                videoCoverUrl = url;
                                if (mCountDownLatch != null) {
                                    mCountDownLatch.countDown();
                                }
                                Log.e(TAG, "上传封面成功" + value.getPath());
                                value.delete();
                            }

                            @Override
                            public void onSuccess(IUploaderTask iUploaderTask, ITaskResult iTaskResult) {
                                super.onSuccess(iUploaderTask, iTaskResult);

                            }

                            @Override
                            public void onFailure(IUploaderTask iUploaderTask, TaskError error) {
                                if (mCountDownLatch != null) {
                                    mCountDownLatch.countDown();
                                }
                                Log.e(TAG, "上传封面 onFailure " + mUri.getPath()
                                        + ",result " + error.code + "," + error.info);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mCountDownLatch != null) {
                            mCountDownLatch.countDown();
                        }
                        Log.e(TAG, "上传封面 onError " + e);
                    }
                });
    }

    /**
     * A null image is ignored, and the current thumbnail and coverBmp stay as they are.
     */
    public void updateCoverThumbBitmap(ShareableBitmap image) {
        if (image != null) {
            coverBmp = image;
            mPublishIv.setThumbnailBitmap(coverBmp);
        }
    }

    public void setFrom(int from) {
        this.mFrom = from;
    }

    /**
     * 单相机处理释放结果
     */
    private void preHandleResult() {
        // The picture goes out as a PictureContent under "pic", and modes 1 and 2 go out as a
        // VideoContent under "video". The result intent always carries the file path, not the full
        // uri string. Any other mode sets RESULT_OK with no extras.
        Intent intent = new Intent();
        if (mPlayMode == 0) {
            PictureContent pictureContent = new PictureContent();
            pictureContent.setPictureURL(mUri.getPath());
            intent.putExtra("pic", pictureContent);
        } else if (mPlayMode == 1 || mPlayMode == 2) {
            VideoContent vc = new VideoContent();
            vc.setVideoURL(mUri.getPath());
            vc.setVideoDuration(mVideoView.getVideoDuration());
            vc.setVideoHeight(mVideoView.getVideoHeight());
            vc.setVideoWidth(mVideoView.getVideoWidth());
            intent.putExtra("video", vc);
        }

        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Fades the view from 0 to 1 over 400 ms at a linear rate. Callers set alpha to 0 first.
     */
    private void startAlphaAnim(final View view) {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1.0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float f = (float) valueAnimator.getAnimatedValue();
                view.setAlpha(f);
            }
        });
        anim.setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    /**
     * Only records analytics and does not navigate. A visible back icon means the publish state
     * was entered through onPreviewCheckClicked.
     */
    public void onBackPressed() {
        if (mBackIv.getVisibility() == View.VISIBLE) {
            LogUtils.i("qqe", "EVENT_PUBLISH_BACK");
            AnalyticsTracker.onEvent(getActivity(), "publish_back", null);
        } else {
            LogUtils.i("qqe", "EVENT_PREVIEW_BACK");
            AnalyticsTracker.onEvent(getActivity(), "preview_back", null);
        }
    }

    /**
     * Delivered on the main thread, so getLocation can update the publish card directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAoiChangeEvent(AoiChangedEvents event) {
        getLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The fetcher is released and nulled so that a later init would create a new one.
        if (mThumbnailFetcher != null) {
            mThumbnailFetcher.release();
            mThumbnailFetcher = null;
        }
    }
}
