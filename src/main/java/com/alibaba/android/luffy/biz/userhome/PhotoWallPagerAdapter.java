/*
 * Shows a list of wall photos as ViewPager pages, each either a Fresco image page or an
 * RBVideoView video page, chosen per item from its pic type and address. instantiateItem builds
 * each page, tags it with its position, and routes taps, including the video view's single and
 * double taps, to OnPageClickListener with that position. Image pages report loading true when
 * built and false when Fresco sets the final image or fails. setPrimaryItem records the page on
 * screen so resume and pause act on its video, and startCurrentVideo arms autoplay for one
 * position. Scale type, gravity and mute are read while pages are built, so changes apply only to
 * pages built afterwards.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.drawable.Animatable;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.bean.CharacterItemBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;
import com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallPagerAdapter extends PagerAdapter implements View.OnClickListener, DoubleClickListener {

    /**
     * Marks a "j" item to show as an image without an address of its own; its image comes from the
     * animoji icon or, failing that, the cover.
     */
    public static final String INVALID_URL = "-1";
    private static final int MUTE_BUTTON_BOTTOM = ScreenUtils.dp2px(60);
    /**
     * Side length for "j" covers, applied to both width and height.
     */
    private static final int DRAWEE_COVER_SIZE = ScreenUtils.dp2px(280);

    private List<WallPhotoBean> mWallPhotoList = new ArrayList<>();
    private Context mContext;
    private OnPageClickListener mOnPageClickListener;
    private OnLoadingStateChangeListener mOnLoadingStateChangeListener;
    /**
     * Null keeps the hierarchy's default scale type.
     */
    private ScalingUtils.ScaleType mImageScaleType = null;
    private ScalingUtils.ScaleType mVideoCoverScaleType;
    private boolean mMute = true;
    private int mVideoGravity = Gravity.TOP;
    private static final int INVALID_POSITION = -1;
    /**
     * Position whose video page starts on its next build; it resets to INVALID_POSITION after one
     * use.
     */
    private int mStartCurrentVideo = INVALID_POSITION;
    /**
     * The page last passed to setPrimaryItem, read by resume and pause.
     */
    private View mCurrentView;

    /**
     * Reports loading finished once the final image is set or loading fails. instantiateImageItem reports loading
     * started.
     */
    private ControllerListener mControllerListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            if (mOnLoadingStateChangeListener != null) {
                mOnLoadingStateChangeListener.onLoadingStateChanged(false);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if (mOnLoadingStateChangeListener != null) {
                mOnLoadingStateChangeListener.onLoadingStateChanged(false);
            }
        }
    };

    public PhotoWallPagerAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.mOnPageClickListener = onPageClickListener;
    }

    public void setWallPhotoList(List<WallPhotoBean> wallPhotoList) {
        // The adapter keeps its own list, so later changes to the caller's list do not appear, and
        // null empties the pager.
        mWallPhotoList.clear();
        if (wallPhotoList != null) {
            mWallPhotoList.addAll(wallPhotoList);
        }
        notifyDataSetChanged();
    }

    public void addWallPhoto(WallPhotoBean wallPhoto) {
        if (wallPhoto != null) {
            mWallPhotoList.add(wallPhoto);
            notifyDataSetChanged();
        }
    }

    public void setImageScaleType(ScalingUtils.ScaleType imageScaleType) {
        this.mImageScaleType = imageScaleType;
    }

    public void setVideoGravity(int videoGravity) {
        this.mVideoGravity = videoGravity;
    }

    public void setMute(boolean isMute) {
        mMute = isMute;
    }

    @Override
    public int getCount() {
        return mWallPhotoList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // object is the View that instantiateItem returned, so the cast holds.
        mCurrentView = (View) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WallPhotoBean wallPhotoBean = mWallPhotoList.get(position);
        View view;
        String picType = wallPhotoBean.getPicType();
        // "p" and "a" are always images. For "j", an address of "-1" or one like "a.png" becomes
        // an image, while "x.mp4" or null becomes a video; any other type also becomes a video.
        if (picType.equals("p") || picType.equals("a")) {
            view = instantiateImageItem(wallPhotoBean, container);
        } else {
            // picType 为 "j" 且 picAddr 为 INVALID_URL 或图片地址时，按图片显示
            String picAddress = wallPhotoBean.getPicAddr();
            boolean isPicUrl = isPicUrl(picAddress);
            if (picType.equals("j") && picAddress != null && (picAddress.equals(INVALID_URL) || isPicUrl)) {
                // For "-1" this passes null, so instantiateImageItem falls back to the animoji
                // icon and then the cover.
                view = instantiateImageItem(wallPhotoBean, container, !isPicUrl ? null : picAddress);
            } else {
                view = instantiateVideoItem(wallPhotoBean, container,  position);
            }
        }

        if (view != null) {
            // onClick sends this position tag to the page click listener.
            view.setTag(position);
            view.setClickable(true);
            view.setOnClickListener(this);
        }

        return view;
    }

    /**
     * Case-sensitive suffix check without a dot: "a.png" and "a.jpeg" pass, "a.PNG" and "a.webp"
     * fail, and null or "" returns false.
     */
    private boolean isPicUrl(String picAddress) {
        if (TextUtils.isEmpty(picAddress)) {
            return false;
        } else {
            return picAddress.endsWith("jpeg") || picAddress.endsWith("png") || picAddress.endsWith("jpg");
        }
    }


    private View instantiateVideoItem(WallPhotoBean wallPhotoBean, ViewGroup container, int pos) {
        View view = View.inflate(mContext, R.layout.pager_item_video, null);

        RBVideoView videoView = (RBVideoView) view.findViewById(R.id.video);
        videoView.setDoubleClickListener(this);
        // The video view carries the same position tag as the page, so taps forwarded through
        // onSingleClick and onDoubleClick report the right page.
        videoView.setTag(pos);
        videoView.setMuteVisible(false);
        videoView.setLoadIconVisiable(false);
        videoView.setMute(mMute);
        videoView.setMuteMarginBottom(MUTE_BUTTON_BOTTOM);
        String videoUrl = wallPhotoBean.getPicAddr();
        if (videoUrl == null) {
            // A null address falls back to CharacterManager's push video.
            videoUrl = CharacterManager.getInstance().getPushVideo();
        }
        videoView.setVideoInfo(
                videoUrl,
                AliYunPicServerUtils.getThumbnailUrl(wallPhotoBean.getCoverAddr())
        );

        videoView.setAutoPlayWhenNetWorkChanged(false);
        videoView.setPlayButtonVisible(false);

        // Only the armed position starts. Clearing it stops later rebuilds of this page from
        // restarting the video; such rebuilds happen on every notifyDataSetChanged because
        // getItemPosition returns POSITION_NONE.
        if (mStartCurrentVideo == pos) {
            videoView.prepare();
            videoView.start();
            mStartCurrentVideo = INVALID_POSITION;
        }

        videoView.setVideoGravity(mVideoGravity);

        // The video-specific cover scale type wins, then the image one; with neither set,
        // RBVideoView keeps its own.
        if (mVideoCoverScaleType != null) {
            videoView.setCoverScaleType(mVideoCoverScaleType);
        } else if (mImageScaleType != null) {
            videoView.setCoverScaleType(mImageScaleType);
        }

        // "j" videos get a white page with the cover limited to a 280dp square; other videos get a
        // black page and a transparent cover background.
        if (wallPhotoBean.getPicType().equals("j")) {
            videoView.setBackgroundColor(0xFFFFFFFF);
            videoView.setCoverBackgroundColor(0xFFFFFFFF);
            SimpleDraweeView draweeView = videoView.getCoverView();
            //限制封面大小
            limitDraweeViewSize(draweeView, DRAWEE_COVER_SIZE);
        } else {
            videoView.setCoverBackgroundColor(0x00);
            view.setBackgroundColor(0xFF000000);
        }

        container.addView(view);

        // Uploading items show the progress layout; nothing on this page hides it again.
        if (wallPhotoBean.isUpLoading()) {
            View progressLayout = view.findViewById(R.id.progress);
            progressLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private View instantiateImageItem(WallPhotoBean wallPhotoBean, ViewGroup container) {
        return instantiateImageItem(wallPhotoBean, container, null);
    }

    private View instantiateImageItem(WallPhotoBean wallPhotoBean, ViewGroup container, String modifiedImageUrl) {

        View view = View.inflate(mContext, R.layout.pager_item_photo, null);
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.image);
        draweeView.setBackgroundColor(0xFF000000);

        String picAddress;
        // For "j" the address is the passed URL, else the current character's HD icon, else the
        // cover address.
        if (wallPhotoBean.getPicType().equals("j")) {
            //优先 modifiedImageUrl，其次动画表情高清图标，最后视频封面
            picAddress = (modifiedImageUrl == null ? getAnimojiIconHD() : modifiedImageUrl);
            if (picAddress == null) {
                picAddress = wallPhotoBean.getCoverAddr();
            }

            draweeView.setImageURI(AliYunPicServerUtils.getThumbnailUrl(picAddress));
            view.setBackgroundColor(0xFFFFFFFF);
            draweeView.setBackgroundColor(0x00);
            //限制封面大小
            limitDraweeViewSize(draweeView, DRAWEE_COVER_SIZE);
        } else {
            picAddress = wallPhotoBean.getPicAddr();
            draweeView.setImageURI(AliYunPicServerUtils.getThumbnailUrl(picAddress));

        }

        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(mContext.getResources());
        if (mImageScaleType != null) {
            builder.setActualImageScaleType(mImageScaleType);
        }

        // A new hierarchy replaces the inflated one, and only its scale type is customized.
        draweeView.setHierarchy(builder.build());

        // This controller replaces the one setImageURI installed above, so the request uses the
        // raw picAddress and mControllerListener receives its final-image or failure callback.
        PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        draweeControllerBuilder.setControllerListener(mControllerListener)
                .setUri(picAddress);
        AbstractDraweeController controller = draweeControllerBuilder.build();
        draweeView.setController(controller);

        // Pairs with the false that mControllerListener reports; each image page built reports
        // true once.
        if (mOnLoadingStateChangeListener != null) {
            mOnLoadingStateChangeListener.onLoadingStateChanged(true);
        }

        container.addView(view);

        if (wallPhotoBean.isUpLoading()) {
            View progressLayout = view.findViewById(R.id.progress);
            progressLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Sets both dimensions to size, creating layout params when the view has none; a null view is
     * ignored.
     */
    private void limitDraweeViewSize(SimpleDraweeView draweeView, int size) {
        if (draweeView != null) {
            ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(size, size);
            } else {
                layoutParams.height = size;
                layoutParams.width = size;
            }
            draweeView.setLayoutParams(layoutParams);
        }
    }

    private String getAnimojiIconHD() {
        CharacterItemBean characterItemBean = CharacterManager.getInstance().getCurrentCharacter();
        // Null when no character is current, which sends the caller on to the cover address.
        return characterItemBean == null ? null : characterItemBean.getIconHd();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page view from the container.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
        // new list content and settings reach the pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public void onClick(View v) {
        if (mOnPageClickListener != null) {
            // The tag is the Integer position set in instantiateItem on the page or its video
            // view.
            mOnPageClickListener.onPageClicked((Integer) v.getTag());
        }
    }

    @Override
    public void onDoubleClick(View v) {
        onClick(v);
    }

    @Override
    public void onSingleClick(View v) {
        onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /**
     * Takes effect only when the video page at this position is next built by
     * instantiateVideoItem.
     */
    public void startCurrentVideo(int startVideoPosition) {
        mStartCurrentVideo = startVideoPosition;
    }

    public void resume() {
        // Acts on the page on screen; when that page has no view with the video id, nothing
        // happens.
        RBVideoView videoView = mCurrentView == null ? null : (RBVideoView) mCurrentView.findViewById(R.id.video);
        if (videoView != null) {
            videoView.prepare();
            videoView.start();
        }
    }

    public void pause() {
        RBVideoView videoView = mCurrentView == null ? null : (RBVideoView) mCurrentView.findViewById(R.id.video);
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void setOnLoadingStateChangeListener(OnLoadingStateChangeListener onLoadingStateChangeListener) {
        mOnLoadingStateChangeListener = onLoadingStateChangeListener;
    }

    public void setVideoCoverScaleType(ScalingUtils.ScaleType videoCoverScaleType) {
        mVideoCoverScaleType = videoCoverScaleType;
    }

    public interface OnPageClickListener {
        void onPageClicked(int position);
    }

    public interface OnLoadingStateChangeListener {
        void onLoadingStateChanged(boolean isLoading);
    }

}
