/*
 * Feed item that plays a video or GIF post inside the shared base item layout, and shows a
 * face-detection overlay for GIFs that contain faces. The factory takes the base layout from the
 * preloader and puts the video content into its content container. The bind configures the player
 * by type, sizes the container and face view from the media dimensions, and loads the media URL
 * with a cover image. Type "g" marks a GIF, which is always muted, hides the mute button and
 * loading indicator, and hands the face view to the post content view. The player-host methods
 * start, pause, mute and locate the video view. The face-detect methods expose the face view and
 * the guide text.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.feedadapter.utils.ViewMeasureUtils;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.ViewPreloader;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

/**
 * @Description Feed流
 */

public class VideoHolder extends BaseUserPostViewHolder implements FaceDetectHost , VideoPlayerHost{
    public RBVideoView videoView;
    private PictureFaceView faceView;
    private ImageView faceDetectIcon;
    private TextView detectGuideView;
    private TextView similarTextView;

    private VideoHolder(View itemView,FeedListener listener, boolean filterSimilarSelf, DynamicLikeHost dynamicLikeHost, boolean needConfigHeader,boolean horizontalShowSimilarSelf,String channelId,boolean filterSimilarSelect) {
        super(itemView, listener, filterSimilarSelf, dynamicLikeHost, needConfigHeader,horizontalShowSimilarSelf,channelId,filterSimilarSelect);
        videoView = itemView.findViewById(R.id.ifv_videoview);
        faceView = itemView.findViewById(R.id.ifv_face_view);
        faceDetectIcon = itemView.findViewById(R.id.ifv_face_detect_icon);
        // Single and double taps on the video go to the base content handlers through
        // gestureListener.
        videoView.setDoubleClickListener(gestureListener);
        detectGuideView = itemView.findViewById(R.id.ifv_detect_guide);
        similarTextView = itemView.findViewById(R.id.ifi_similar_text);
    }

    public static VideoHolder createVideoHolder(ViewPreloader viewPreloader, FeedListener feedListener, boolean filterSimilarSelf, DynamicLikeHost dynamicLikeHost, boolean needConfigHeader,boolean horizontalShowSimilarSelf,String channelId,boolean filterSimilarSelect) {
        View baseView = viewPreloader.take(R.layout.item_feed_layout_base);
        viewPreloader.take(R.layout.item_feed_video,(ViewGroup)baseView.findViewById(R.id.iflb_content_container),Gravity.CENTER);
        setParamsToItem(baseView);
        return new VideoHolder(baseView,feedListener, filterSimilarSelf, dynamicLikeHost, needConfigHeader,horizontalShowSimilarSelf,channelId,filterSimilarSelect);
    }

    public void onBindVideoViewHolder(int position,FeedPostBean feedPost, boolean isMute) {
        // The base bind runs first, and everything after it reads this.feedPost. Nothing further
        // happens if that field is null.
        onBindBaseUserInfoViewHolder(position, feedPost);
        if(this.feedPost == null) return;
        PostModel post = this.feedPost.getPost();
        boolean isGif = "g".equals(post.getOtherContentType());
        // A GIF is muted with its mute toggle hidden, no loading indicator and play-button
        // strategy 1. A video shows the toggle and the loading indicator and uses strategy 2. Only
        // GIFs attach the face view to the post content view, so videos set it to null.
        if (isGif) {
            videoView.getConfiguration().setMuteVisible(false)
                .setShowLoading(false)
                .setPlayButtonVisibleStrategy(1)
                .setMute(true);
            postContentView.setPictureFaceView(faceView);
        } else {
            videoView.getConfiguration().setMuteVisible(true)
                .setShowLoading(true)
                .setPlayButtonVisibleStrategy(2);
            postContentView.setPictureFaceView(null);
        }
        // Clears face data left from a previous bind before the new post id is set.
        faceView.setPicScanFaceBean(null,false);
        faceView.setPostId(this.feedPost.getPostId());

        PostContentDetail detail = post.getPostDetail();
        if (detail == null) {
            return;
        }

        int videoHeight;
        int videoWidth;
        // The dimensions come from the GIF fields for type "g" and from the video fields
        // otherwise.
        if ("g".equals(post.getOtherContentType())) {
            videoHeight = detail.getGifHeight();
            videoWidth = detail.getGifWidth();
        } else {
            videoHeight = detail.getVideoHeight();
            videoWidth = detail.getVideoWidth();
        }
        //重新设置ContentContainer的视图宽高
        ViewMeasureUtils.resetViewMeasure(SystemUtils.getScreenWidth(), videoWidth, videoHeight, this.contentContainer);
        // The face view is sized through the UnLimit variant with the inherited screenWidth. Both
        // calls use the same media width and height.
        ViewMeasureUtils.resetViewMeasureUnLimit(screenWidth, videoWidth, videoHeight,faceView);

        //封面图链接
        String coverUrl = this.feedPost.getPreviewUrl();
        // A cover URL is built once from the detail and stored back as the post's preview URL.
        // Later binds of the same post reuse it instead of rebuilding it.
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = resolveCoverUrl(detail, post.getOtherContentType());
            this.feedPost.setPreviewUrl(coverUrl);
        }

        String videoUrl = "g".equals(post.getOtherContentType()) ? detail.getGifURL() : detail.getVideoURL();
        videoView.setVideoUrl(videoUrl, coverUrl);
        // GIFs are always muted. For example, isMute false with type "g" still gives mute true.
        videoView.getConfiguration().setMute(isMute || isGif);
        videoView.setMobClickEvent("homepage_volume");
        videoView.setMobClickEvent("Page_LANHome","click_volume");
        // The bound position is kept as a tag on the face-detect icon and the similar text, so
        // listeners set through the setters below can read which item was tapped.
        faceDetectIcon.setTag(position);
        similarTextView.setTag(position);
        // Face rectangles start hidden on each bind, so hasDetected returns false until something
        // turns them on.
        faceView.setShowRect(false);
        // The overlay shows only for a GIF with at least one face. A video with faces still hides
        // it.
        boolean needShowFaceDetect = detail.getFaceCount() > 0 && "g".equals(post.getOtherContentType());
        if (needShowFaceDetect) {
            faceDetectIcon.setVisibility(View.VISIBLE);
            faceView.setVisibility(View.VISIBLE);
        } else {
            faceView.setPicScanFaceBean(null,false);
            faceDetectIcon.setVisibility(View.GONE);
            faceView.setVisibility(View.GONE);
        }
        refreshSimilarView();
    }

    private String pickCoverUrl(@NonNull PostContentDetail detail, String type) {
        String coverUrl;
        if ("g".equals(type)) {
            coverUrl = detail.getGifCoverURL();
        } else {
            coverUrl = detail.getVideoCoverURL();
        }
        return coverUrl;
    }

    /**
     * Picks the GIF or the video cover by type and turns it into a feed cover URL.
     */
    private String resolveCoverUrl(@NonNull PostContentDetail detail, String type) {
        String coverUrl = pickCoverUrl(detail, type);
        coverUrl = OssImageUrlBuilder.getFeedVideoCoverUrl(coverUrl);
        return coverUrl;
    }

    @Override
    protected void refreshSimilarView() {
        if (feedPost == null) {
            return;
        }
        if (feedPost.isShowSimilarView()) {
            similarTextView.setVisibility(View.VISIBLE);
        } else {
            similarTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public void setDetectGuideState(boolean isVisible) {
        detectGuideView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDetected(boolean detected) {
    }

    @Override
    public boolean hasDetected() {
        // Detection is read from whether the face view currently shows its rectangles.
        return faceView.isShowRect();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void start() {
        PostModel post = getPost();
        boolean isGif = post != null && "g".equals(post.getOtherContentType());
        // A GIF always starts. A video starts only when NetworkUtils.isCanAutoPlay allows it for
        // the application context; otherwise the call does nothing.
        if (isGif || NetworkUtils.isCanAutoPlay(RBApplication.getInstance())) {
            videoView.start();
        }
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public float getPlayerTop() {
        // The player's top is the item's Y within its parent plus the content group's Y within the
        // item.
        return itemView.getY()+contentGroup.getY();
    }

    @Override
    public int getPlayerHeight() {
        return videoView.getHeight();
    }

    public PostModel getPost() {
        return feedPost == null ? null : feedPost.getPost();
    }

    @Override
    public void updatePlayState(boolean playVideo) {
        videoView.playIfWifi();
    }

    @Override
    public PictureFaceView getPictureFaceView() {
        return faceView;
    }

    @Override
    public void setMute(boolean mute) {
        // Before a post is bound this does nothing. Afterwards GIFs stay muted whatever value mute
        // has.
        PostModel post = getPost();
        if (post == null) {
            return;
        }
        boolean isGif = "g".equals(post.getOtherContentType());
        videoView.getConfiguration().setMute(mute || isGif);
    }
    /**
     * Returning false from onLongClick leaves long presses unconsumed by this listener.
     */
    private RBVideoView.DoubleClickListener gestureListener = new RBVideoView.DoubleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onContentClicked(v, 0);
        }

        @Override
        public void onDoubleClick(View v) {
            onContentDoubleClicked(v);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };


    public void setMuteStateChangeCallback(RBVideoView.MuteStateListener callback) {
        // These setters guard against a missing view before forwarding the callback or listener.
        if (videoView != null) {
            videoView.setMuteStateChangeCallback(callback);
        }
    }

    public void setFaceDetectClickListener(View.OnClickListener listener) {
        if (faceDetectIcon != null) {
            faceDetectIcon.setOnClickListener(listener);
        }
    }

    public void setSimilarViewClickListener(View.OnClickListener listener) {
        if (similarTextView != null) {
            similarTextView.setOnClickListener(listener);
        }
    }

    public TextView getDetectGuide() {
        return detectGuideView;
    }

}
