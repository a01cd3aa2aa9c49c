/*
 * Builds ViewPager pages for the publish screen's photos and videos, sizing each from its
 * PublishMediaData. Photo pages fill the container width with a height that keeps the picture's
 * proportions. Portrait 16:9 items take the camera preview geometry, and video pages can instead
 * be centre-cropped. Each page carries a PictureFaceView overlay sized to the media and fed that
 * item's face list; the overlay follows zoom gestures on the image. A position tag maps clicked
 * image views back to pages, and getCurrentShowView maps a page number to a pager child by the
 * same tag key.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraLayoutManager;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.widget.MediaPagerAdapter;
import com.alibaba.android.luffy.widget.zoomable.GestureListener;
import com.alibaba.android.luffy.widget.zoomable.ZoomImageView;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the publish screen. Item views index publishMediaList by pager position, so it must
 * hold the same entries in the same order as the superclass list; updateMediaList keeps the two in
 * step.
 */
public class PublishMediaPagerAdapter extends MediaPagerAdapter {

    /**
     * Indexed by pager position in both page builders and in bindFaceData; filled only through
     * updateMediaList.
     */
    public ArrayList<PublishFrameLayout.PublishMediaData> publishMediaList = new ArrayList<>();
    /**
     * Read when a page is built, so changing it affects only pages created afterwards.
     */
    private boolean showEditLabel;

    public PublishMediaPagerAdapter(Context context) {
        super(context);
    }

    public PublishMediaPagerAdapter(Context context, boolean detectFace) {
        super(context, detectFace);
    }

    private GestureListener createGestureListener(final PictureFaceView view) {
        return new GestureListener() {
            @Override
            public void onGestureBegin(float scale, float x, float y) {

            }

            @Override
            public void onGestureUpdate(float scale, float x, float y) {
                // Mirrors each zoom or pan update onto the face overlay so its markers stay over
                // the scaled image.
                view.setViewMatrixInfo(scale, x, y);
                LogUtils.info("pub", "scale " + scale + ", " + x + ", " + y);
            }

            @Override
            public void onGestureEnd(float scale, float x, float y) {

            }
        };
    }

    private int[] computeFitSize(int width, int height, int layoutWidth, int layoutHeight) {
        int[] result = new int[2];
        float picOrg = width / (float) height;
        float layoutOrg = layoutWidth / (float) layoutHeight;
        // Centre-crop is worked out only for portrait media; landscape or square returns null and
        // the caller keeps its existing size. E.g. 1080x1440 (0.75) in a 1080x1800 layout (0.6)
        // scales by height to 1350x1800, while 1080x1920 (0.5625) scales by width to 1080x1920.
        if (width < height) {   //长图
            //centerCrop, 保证填充
            if (picOrg > layoutOrg) {   //图片更宽, 按高度缩放
                result[0] = (int) (layoutHeight * picOrg);
                result[1] = layoutHeight;
            } else {    //图片更窄, 按宽度缩放
                result[0] = layoutWidth;
                result[1] = (int) (layoutWidth / picOrg);
            }
            return result;
        }
        return null;
    }

    /**
     * fitStart: 宽度占满, 按图片比例计算高度
     */
    private int[] computeScaledSize(int width, int height, int layoutWidth, int layoutHeight) {
        int[] result = new int[2];
        result[0] = layoutWidth;
        // Multiplies before dividing in ints, e.g. layout width 1080 with a 3000x4000 image gives
        // 1080*4000/3000 = 1440; a width of 0 throws ArithmeticException.
        result[1] = layoutWidth * height / width;
        return result;
    }

    private void releaseImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        try {
            // If the drawable is missing or not a BitmapDrawable, the resulting exception is
            // caught and logged and nothing is recycled.
            Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            imageView.setImageDrawable(null);
            ImageUtil.recycleBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int applyPreviewLayout(FrameLayout frameLayout, FrameLayout.LayoutParams layoutParams, PublishFrameLayout.PublishMediaData mediaData) {
        // Width comes from the camera preview and height is width times 16/9, e.g. 1080 gives
        // 1920; the result is pinned to the top below the item's fixed padding.
        layoutParams.width = CameraLayoutManager.getInstance(RBApplication.getInstance()).getCameraPreviewWidth();
        // 16:9
        layoutParams.height = (int) (layoutParams.width * 1.7777777777777777);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = mediaData.getFixedPaddingTop();
        frameLayout.setLayoutParams(layoutParams);
        return layoutParams.height;
    }

    private void bindFaceData(PictureFaceView faceView, int position) {
        if (null == faceView) {
            return;
        }

        if (!needDetectFace) {
            return;
        }

        // The overlay is hidden first, so an item without a face list leaves it GONE.
        faceView.setVisibility(View.GONE);

        List<PicScanFaceBean> faceList = publishMediaList.get(position).getPicScanFaceList();
        if (null == faceList) {
            return;
        }

        faceView.setPicScanFaceBean(faceList, false);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public ViewGroup getCurrentShowView(ViewPager viewPager, int page) {
        try {
            // Finds the attached child whose position tag equals page; pages not currently
            // attached return null. A child without the tag makes the Integer comparison throw,
            // which is caught and also yields null.
            int count = viewPager.getChildCount();

            for (int i = 0; i < count; i++) {
                ViewGroup v = (ViewGroup) viewPager.getChildAt(i);
                Integer position = (Integer) v.getTag(R.id.pubplat_item_position);
                if (page == position) {
                    return v;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public PictureFaceView getPictureFaceView(ViewPager viewpager, int position) {
        // Null when the page is not attached or its layout has no face_view.
        PictureFaceView faceView = null;
        ViewGroup viewGroup = getCurrentShowView(viewpager, position);
        if (viewGroup != null) {
            faceView = viewGroup.findViewById(R.id.face_view);
        }

        return faceView;
    }


    public void setShowEditLabel(boolean showEditLabel) {
        this.showEditLabel = showEditLabel;
    }

    @Override
    @NonNull
    protected View inflatePhotoView(ViewGroup container, String mediaUrl, int position) {
        final View itemView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.pager_item_imageview, container, false);
        container.addView(itemView);

        PictureFaceView faceView = itemView.findViewById(R.id.face_view);
        if (faceView != null) {
            faceView.setVisibility(needDetectFace ? View.VISIBLE : View.GONE);
            faceView.setShowEditLabel(showEditLabel);
        }

        PublishFrameLayout.PublishMediaData publishMediaData = publishMediaList.get(position);
        int containerHeight = publishMediaData.getContainerHeight();
        // A non-positive stored height falls back to the pager container's current height.
        if (containerHeight <= 0) {
            containerHeight = container.getHeight();
        }
        FrameLayout frameLayout = itemView.findViewById(R.id.container);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        ZoomImageView mImageView = itemView.findViewById(R.id.image);
        if (null != faceView) {
            faceView.enableZoomable();
        }
        mImageView
                .setGestureListener(createGestureListener(faceView));

        // The previous bitmap on the image view is recycled before a new one is set.
        releaseImage(mImageView);
        // A valid cached bitmap is reused; otherwise the file is decoded and cached on the data so
        // later pages skip decoding.
        if (ImageUtil.isValidBitmap(publishMediaData.getBitmap())) {
            mImageView.setImageBitmap(publishMediaData.getBitmap());
        } else {
            String path = publishMediaData.getMediaUrl();
            if (!TextUtils.isEmpty(path) && path.startsWith("file://")) {
                path = path.substring(7);
            }
            try {
                LogUtils.warn("PublishMediaPagerAdapter", "decode bm: " + path);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                LogUtils.warn("PublishMediaPagerAdapter", "bm decoded: " + (bitmap == null));
                if (bitmap != null) {
                    publishMediaData.setBitmap(bitmap);
                    mImageView.setImageBitmap(publishMediaData.getBitmap());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        int[] size = computeScaledSize(publishMediaData.getWidth(),
                publishMediaData.getHeight(),
                container.getWidth(), container.getHeight());
        int extraPadding = 0;
        // Ratio 2 with portrait proportions takes the preview layout, and extraPadding stays 0.
        if (publishMediaData.getRatio() == 2
                && publishMediaData.getWidth() < publishMediaData.getHeight()) {    //16:9竖图, 特殊处理
            applyPreviewLayout(frameLayout, frameLayoutParams, publishMediaData);
        } else {
            // extraPadding is the gap below the image, e.g. container 1800, top padding 120 and
            // scaled height 1440 give 240; it goes negative when the image is taller than the
            // space.
            extraPadding = containerHeight - publishMediaData.getFixedPaddingTop() - size[1];
            frameLayoutParams.width = size[0];
            frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            frameLayout.setLayoutParams(frameLayoutParams);
        }

        // The image view gets the bottom gap computed above.
        mImageView.setOriginBottom(extraPadding);
        mImageView.setSingleClickListener(imageClickListener);
        // imageClickListener reads this tag to report the clicked page.
        mImageView.setTag(R.id.pubplat_item_position, position);

        if (null != faceView) {
            // The overlay takes the scaled image size and sits at the bottom with the same gap, so
            // it covers the picture area; in the 16:9 case it still uses the scaled size with no
            // gap.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) faceView.getLayoutParams();
            layoutParams.width = size[0];
            layoutParams.height = size[1];
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.bottomMargin = extraPadding;
            faceView.setLayoutParams(layoutParams);
            bindFaceData(faceView, position);
        }
        return itemView;
    }

    @Override
    @NonNull
    protected View createVideoView(ViewGroup container, int position) {
        // The superclass builds the video page; this override only adjusts the face overlay and
        // the container's size and position.
        final View itemView = super.createVideoView(container, position);
        PictureFaceView faceView = itemView.findViewById(R.id.face_view);
        if (faceView != null) {
            // Face markers cannot be tapped on video pages.
            faceView.setClickEnable(false);
            faceView.setVisibility(needDetectFace ? View.VISIBLE : View.GONE);
            faceView.setShowEditLabel(showEditLabel);
        }

        FrameLayout frameLayout = itemView.findViewById(R.id.piv_container);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        PublishFrameLayout.PublishMediaData publishMediaData = publishMediaList.get(position);
        if (publishMediaData.getRatio() == 2
                && publishMediaData.getWidth() < publishMediaData.getHeight()) {    //16:9竖图, 特殊处理
            applyPreviewLayout(frameLayout, layoutParams, publishMediaData);
        } else {
            if (publishMediaData.getNeedFixSize()) {
                // Centre-crop sizing; for landscape media the helper returns null and the
                // container keeps its previous width and height.
                int[] size = computeFitSize(publishMediaData.getWidth(),
                        publishMediaData.getHeight(),
                        container.getWidth(), container.getHeight());
                if (null != size) {
                    layoutParams.width = size[0];
                    layoutParams.height = size[1];
                }
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.topMargin = 0;
                frameLayout.setLayoutParams(layoutParams);
            } else {
                int[] size = computeScaledSize(publishMediaData.getWidth(),
                        publishMediaData.getHeight(),
                        container.getWidth(), container.getHeight());
                if (null != size) {
                    layoutParams.width = size[0];
                    layoutParams.height = size[1];
                }
                // videoGravity comes from the superclass; TOP places the video below the item's
                // fixed top padding, and anything else centres it.
                if (videoGravity == Gravity.TOP) {
                    layoutParams.gravity = Gravity.TOP;
                    layoutParams.topMargin = publishMediaData.getFixedPaddingTop();
                } else {
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.topMargin = 0;
                }
                frameLayout.setLayoutParams(layoutParams);
            }
        }

        // With detection off or no face view this returns without touching the overlay.
        bindFaceData(faceView, position);
        return itemView;
    }

    public void updateMediaList(List<PublishFrameLayout.PublishMediaData> mediaList) {
        // A null list leaves publishMediaList empty; the superclass still gets the argument as passed.
        this.publishMediaList.clear();
        if (null != mediaList) {
            this.publishMediaList.addAll(mediaList);
        }
        // The local list is refilled first, so it already matches by the time the superclass
        // receives the new list.
        super.setMediaList(mediaList);
    }

    /**
     * Reports the position tag set on the image view; with no pageClickListener a click does
     * nothing.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pageClickListener != null) {
                pageClickListener.onPageClicked((Integer) v.getTag(R.id.pubplat_item_position));
            }
        }
    };
}
