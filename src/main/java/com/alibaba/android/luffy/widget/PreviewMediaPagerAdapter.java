/*
 * Preview pager adapter layered on the base feed media adapter. It adjusts each photo or video
 * page the base creates rather than building pages itself. For story posts it shows a blurred
 * background from the media or cover URL and otherwise hides that layer. Each page's face overlay
 * is made zoomable and stretched to match its parent, and photo pages also forward zoom gestures
 * to it. Video pages release their player on destroy. The parent size and pager reference feed the
 * aspect-fit sizing in computeItemSize.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.feedadapter.FeedMixContentAdapter;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.zoomable.GestureListener;
import com.alibaba.android.luffy.widget.zoomable.ZoomableDraweeView;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

public class PreviewMediaPagerAdapter extends FeedMixContentAdapter {
    private final String logTag = "PreviewMediaAdapter";
    private WeakReference<ViewPager> pagerRef;
    private int parentWidth, parentHeight;
    private boolean postIsStory = false;

    /**
     * Both constructors switch the base adapter's container params off right after base
     * construction.
     */
    public PreviewMediaPagerAdapter(Context context) {
        super(context);
        setContainerParamsEnable(false);
    }

    public PreviewMediaPagerAdapter(Context context, boolean isFix) {
        super(context, isFix);
        setContainerParamsEnable(false);
    }


    /**
     * Leaves the face view's params untouched; the page factories below set them to match the
     * parent.
     */
    public void resetPictureFaceViewParams(PictureFaceView faceView, int mediaPosition) {
        //不重置
    }

    /**
     * Each gesture update copies scale and offsets into the face view, so its matrix info tracks
     * the zoomable image. Begin does nothing and end only logs.
     */
    private GestureListener createGestureListener(final PictureFaceView faceView) {
        return new GestureListener() {
            @Override
            public void onGestureBegin(float scale, float offsetX, float offsetY) {

            }

            @Override
            public void onGestureUpdate(float scale, float offsetX, float offsetY) {
                faceView.setViewMatrixInfo(scale, offsetX, offsetY);
            }

            @Override
            public void onGestureEnd(float scale, float offsetX, float offsetY) {
                LogUtils.i(logTag, scale + ", " + offsetX + ", " + offsetY);
            }
        };
    }

    /**
     * 重新计算预览图片的尺寸
     */
    private int[] computeItemSize(int position) {
        // setViewPager must have been called first; the method returns null once the weakly held
        // pager is gone.
        if (pagerRef.get() == null) {
            return null;
        }
        int containerWidth = parentWidth;
        int containerHeight = parentHeight;
        int[] newSize = new int[2];
        int originWidth = mediaList.get(position).getWidth();
        int originHeight = mediaList.get(position).getHeight();

        // Aspect-fit against the parent size. Media 1080x1920 has ratio 0.5625 and a 1080x1800
        // parent has ratio 0.6, so the height matches: 1012x1800. Media 1920x1080 has ratio 1.78,
        // so the width matches: 1080x607.
        float originRatio = originWidth * 1.0f / originHeight;
        float newRatio = containerWidth * 1.0f / containerHeight;
        if (originRatio <= newRatio) {//说明原先容器的更扁 需要高度匹配
            newSize[0] = (int) (originRatio * containerHeight);
            newSize[1] = containerHeight;
        } else {
            newSize[0] = containerWidth;
            newSize[1] = (int) (containerWidth / originRatio);
        }
        return newSize;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        ViewGroup itemView = (ViewGroup) object;
        // Every page must carry an Integer tag under aa_version, since it is unboxed without a
        // check.
        int aaVersion = (int) itemView.getTag(R.id.aa_version);
        // 2 表示视频
        if (aaVersion == 2) {
            RBVideoView videoView = itemView.findViewById(R.id.video);
            if (videoView != null) {
                videoView.release();
            }
        }

    }

    /**
     * 获取当前预览界面的背景view
     */
    public View getCurrentItemBgView() {
        // currentPageView comes from the base adapter; with no current page this returns null.
        ViewGroup viewGroup = currentPageView;
        if (viewGroup == null) {
            return null;
        }
        return viewGroup.findViewById(R.id.iv_background_layout);
    }


    /**
     * 设置父容器的尺寸
     */
    public void setParentSize(int parentWidth, int parentHeight) {
        // Stored only for computeItemSize, which reads these values as the container size.
        this.parentHeight = parentHeight;
        this.parentWidth = parentWidth;
        LogUtils.i(logTag, "setParentSize " + parentWidth + ", " + parentHeight);
    }

    /**
     * Read when pages are created, so pages built before a change keep their old background
     * visibility.
     */
    public void setPostIsStory(boolean postIsStory) {
        this.postIsStory = postIsStory;
    }

    public void setViewPager(ViewPager viewPager) {
        // Held weakly so the adapter does not keep the pager alive.
        pagerRef = new WeakReference<>(viewPager);
    }

    @Override
    @NonNull
    protected View inflatePhotoView(ViewGroup container, String reuseAAVersion, int position) {
        View itemView = super.inflatePhotoView(container, reuseAAVersion, position);

        View zoomable = itemView.findViewById(R.id.image);
        //背景
        FrameLayout bgZoomLayout = itemView.findViewById(R.id.iv_background_layout);
        SimpleDraweeView bgZoom = itemView.findViewById(R.id.iv_background);
        // The background is handled only when the layout has both views.
        if (bgZoomLayout != null && bgZoom != null) {
            if (postIsStory) {
                bgZoomLayout.setVisibility(View.VISIBLE);
                //背景模糊图
                if (position >= 0 && position < mediaList.size()) {
                    MediaData mediaData = mediaList.get(position);
                    // Width is fixed at 180 and height keeps the aspect ratio with integer math.
                    // For 1080x1920 media, 180*1920/1080 = 320. Media with a width of 0 gets
                    // no blurred background.
                    String bgUrl = mediaData.getWidth() == 0 ? null : OssImageUrlBuilder.getStoreBlurUrl(mediaData.getMediaUrl(), 180, 180 * mediaData.getHeight() / mediaData.getWidth(), 50, 50);
                    bgZoom.setImageURI(bgUrl);
                }
            } else {
                //不需要显示背景
                bgZoomLayout.setVisibility(View.GONE);
            }

        }

        //人脸
        PictureFaceView pictureFaceView = itemView.findViewById(R.id.face_view);
        // Photo pages force the face view visible; the video path leaves visibility as the base
        // set it.
        pictureFaceView.setVisibility(View.VISIBLE);
        pictureFaceView.enableZoomable();
        // The gesture bridge is attached only when the image view is a ZoomableDraweeView.
        if (zoomable instanceof ZoomableDraweeView) {
            ((ZoomableDraweeView) zoomable).setGestureListener(createGestureListener(pictureFaceView));
        }
        // Casts to FrameLayout params, so the face view's parent must be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pictureFaceView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        pictureFaceView.setLayoutParams(layoutParams);

        return itemView;
    }

    @Override
    @NonNull
    protected View createVideoView(ViewGroup container, int position) {
        View itemView = super.createVideoView(container, position);
        //背景
        FrameLayout bgZoomLayout = itemView.findViewById(R.id.iv_background_layout);
        SimpleDraweeView bgZoom = itemView.findViewById(R.id.iv_background);
        if (bgZoomLayout != null && bgZoom != null) {
            if (postIsStory) {
                bgZoomLayout.setVisibility(View.VISIBLE);
                //背景模糊图
                if (position >= 0 && position < mediaList.size()) {
                    MediaData mediaData = mediaList.get(position);
                    // Same 180-wide blur sizing as photos, but built from the cover URL rather
                    // than the media URL.
                    String bgUrl = mediaData.getWidth() == 0 ? null : OssImageUrlBuilder.getStoreBlurUrl(mediaData.getCoverUrl(), 180, 180 * mediaData.getHeight() / mediaData.getWidth(), 50, 50);
                    bgZoom.setImageURI(bgUrl);
                }
            } else {
                //不需要显示背景
                bgZoomLayout.setVisibility(View.GONE);
            }

        }
        //人脸
        PictureFaceView pictureFaceView = itemView.findViewById(R.id.face_view);
        pictureFaceView.enableZoomable();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pictureFaceView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        pictureFaceView.setLayoutParams(layoutParams);
        return itemView;
    }
}
