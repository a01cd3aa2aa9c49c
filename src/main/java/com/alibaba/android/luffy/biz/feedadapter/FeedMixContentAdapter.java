/*
 * Extends the media pager so each photo and video page is sized from its media width and height
 * against the screen width, and lets callers reach the face overlay of a given page. Sizing
 * happens as pages are inflated. setContainerParamsEnable, setNeedLimitRatio, setMaxViewScale and
 * setMuteButtonLeft therefore affect only pages created after they are called. Each face method
 * looks up the page's PictureFaceView through getPictureFaceView and does nothing when that
 * returns null.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.luffy.widget.MediaPagerAdapter;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.List;

public class FeedMixContentAdapter extends MediaPagerAdapter {

    private final String TAG = "FeedMixContentAdapter";

    /**
     * Read once at construction and used for every page's size.
     */
    protected int screenWidth;

    /**
     * Upper bound on the height/width ratio that computeMaxScale returns; 1.2 unless changed.
     */
    private float maxViewScale;

    private boolean containerParamsEnabled = true;

    private boolean needLimitRatio = false;

    private int muteButtonLeft = DisplayUtils.dp2px(15);

    public FeedMixContentAdapter(Context context) {
        this(context, false);
    }

    public FeedMixContentAdapter(Context context, boolean rotate) {
        super(context, rotate);
        maxViewScale = 1.2f;
        screenWidth = SystemUtils.getScreenWidth();
    }

    /**
     * Uses the first media item's height/width for the whole pager, capped at maxViewScale. E.g. a
     * 1000x1500 first item gives 1.5, capped to 1.2, while a 1000x800 item gives 0.8. An empty
     * list gives 1.
     */
    private float computeMaxScale() {

        if (mediaList.size() > 0) {
            MediaData data = mediaList.get(0);
            float maxScale = (float) data.getHeight() / data.getWidth();
            return maxScale > maxViewScale ? maxViewScale : maxScale;
        } else {
            return 1;
        }
    }

    /**
     * Media whose height/width ratio is below maxScale get a size derived from maxScale and
     * screenWidth; all others fall back to the plain screen-width fit.
     */
    private int[] computeLimitedSize(int width, int height, int screenWidth, float maxScale) {

        float scale = (float) height / width;

        if (scale < maxScale) {
            int w = (int) (maxScale * screenWidth);
            int h = (int) (w / scale);
            return new int[]{h, w};
        } else {
            return computeSize(width, height, screenWidth);
        }
    }

    /**
     * Fits the media to the full screen width and keeps its aspect ratio; e.g. 1080x1440 media on
     * a 1080px screen gives {1080, 1440}. width must be non-zero, or the integer division throws.
     */
    private int[] computeSize(int width, int height, int screenWidth) {
        int w = screenWidth;
        int h = w * height / width;

        return new int[]{w, h};
    }

    public boolean isCurrentFaceShow(ViewPager viewPager, int position) {
        PictureFaceView faceView = getPictureFaceView(viewPager, position);
        if (faceView != null) {
            return faceView.isShowRect();
        }
        return false;
    }

    public void refreshPictureFaceView(ViewPager viewPager, int position, List<UserFaceSearchBean> result, String photoUrl, String uuid, int uid) {
        PictureFaceView pictureFaceView = getPictureFaceView(viewPager, position);
        if (pictureFaceView != null) {
            pictureFaceView.addUserFaceSearchBeans(result, photoUrl, uuid, uid);
        }
    }

    /**
     * Toggles the page's face rectangles, first showing a no-face toast when the overlay holds no
     * result.
     */
    public void reverseCurrentShowState(ViewPager viewPager, int position) {
        PictureFaceView pictureFaceView = getPictureFaceView(viewPager, position);
        if (pictureFaceView != null) {
            if (pictureFaceView.getResult() == null || pictureFaceView.getResult().size() == 0) {
                ToastUtils.show(RBApplication.getInstance(), R.string.detect_face_none_face, Toast.LENGTH_SHORT);
            }
            pictureFaceView.setShowRect(!pictureFaceView.isShowRect());
        }
    }

    public void setContainerParamsEnable(boolean enable) {
        this.containerParamsEnabled = enable;
    }

    public void setMaxViewScale(float maxViewScale) {
        this.maxViewScale = maxViewScale;
    }

    public void setMuteButtonLeft(int leftDP) {
        this.muteButtonLeft = leftDP;
    }

    public void setNeedLimitRatio(boolean needLimitRatio) {
        this.needLimitRatio = needLimitRatio;
    }

    public void setPicScanFaceBean(ViewPager viewPager, int position, List<PicScanFaceBean> result, boolean setResult) {
        PictureFaceView pictureFaceView = getPictureFaceView(viewPager, position);
        if (pictureFaceView != null) {
            pictureFaceView.setPicScanFaceBean(result, setResult);
        }
    }

    public void setPostId(ViewPager viewPager, int position, long postId) {
        PictureFaceView pictureFaceView = getPictureFaceView(viewPager, position);
        if (pictureFaceView != null) {
            pictureFaceView.setPostId(postId);
        }
    }

    @NonNull
    @Override
    protected View inflatePhotoView(ViewGroup container, String url, int position) {

        View view = super.inflatePhotoView(container, url, position);
        PictureFaceView pfv = view.findViewById(R.id.face_view);
        if (pfv != null) {
            // The overlay is visible only when the pager was set to detect faces.
            pfv.setVisibility(needDetectFace ? View.VISIBLE : View.GONE);
        }

        int width = mediaList.get(position).getWidth();
        int height = mediaList.get(position).getHeight();

        // The photo container gets the width-fit size and is centred.
        if (containerParamsEnabled) {
            FrameLayout container1 = view.findViewById(R.id.container);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container1.getLayoutParams();
            int[] size = computeSize(width, height, screenWidth);
            if (size != null) {
                lp.width = size[0];
                lp.height = size[1];
                LogUtils.i(TAG, "instantiateImageItem container " + size[0] + ", " + size[1] + ", " + this);
            }
            lp.gravity = Gravity.CENTER;
            container1.setLayoutParams(lp);
        }

        // With ratio limiting on, the limited size goes to the face overlay, not to the container.
        if (needLimitRatio) {
            float maxScale = computeMaxScale();
            int[] size = computeLimitedSize(width, height, screenWidth, maxScale);
            if (size != null && pfv != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pfv.getLayoutParams();
                lp.width = size[0];
                lp.height = size[1];
                LogUtils.i(TAG, "instantiateImageItem faceView " + size[0] + ", " + size[1] + ", " + this);
                lp.gravity = Gravity.CENTER;
                pfv.setLayoutParams(lp);
            }
        }

        return view;
    }

    @NonNull
    @Override
    protected View createVideoView(ViewGroup container, int position) {
        View view = super.createVideoView(container, position);
        int width = mediaList.get(position).getWidth();
        int height = mediaList.get(position).getHeight();
        // The video container is resized only with ratio limiting on; otherwise the inherited
        // layout stands.
        if (needLimitRatio) {
            float maxScale = computeMaxScale();
            FrameLayout pivContainer = view.findViewById(R.id.piv_container);
            RBVideoView video = pivContainer.findViewById(R.id.video);
            int[] size = computeLimitedSize(width, height, screenWidth, maxScale);
            if (size != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pivContainer.getLayoutParams();
                lp.width = size[0];
                lp.height = size[1];
                LogUtils.i(TAG, "instantiateVideoItem faceView " + size[0] + ", " + size[1] + ", " + position);
                lp.gravity = Gravity.CENTER;
                // Shifts the mute button by half of the centred container's overflow, so it sits
                // muteButtonLeft from the screen's left edge; e.g. a 1296px container on a 1080px
                // screen adds 108px.
                video.setMuteMarginLeft((size[0]-DisplayUtils.getScreenWidthPx())/2 + muteButtonLeft);
                pivContainer.setLayoutParams(lp);
            }
        }
        return view;
    }

}
