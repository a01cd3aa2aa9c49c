/*
 * Binds single-picture feed posts. Binding sizes the content area and a face overlay from the
 * picture's dimensions, loads a preview URL, and exposes the overlay, detection guide and detected
 * flag through the face-detect host contract. A gesture listener on the picture sends single taps
 * to onContentClick, which may jump to a linked page, and double taps to the shared double-click
 * handling. Outside code wires the face icon and similar-text clicks through the two setter
 * methods, and can read the row position from the view tags written during binding.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedUserPostViewController;
import com.alibaba.android.luffy.biz.feedadapter.utils.ViewMeasureUtils;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.view.AutoChangeSizeDraweeView;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ViewPreloader;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.rainbow.commonui.view.GestureClickListener;

public class ImageHolder extends BaseUserPostViewHolder implements FaceDetectHost {
    public AutoChangeSizeDraweeView pictureView;
    private PictureFaceView faceView;
    private TextView detectGuideView;
    private ImageView faceDetectIcon;
    private TextView similarTextView;
    private boolean detected;
    /**
     * Long presses return false so they are not consumed; single and double taps go to this
     * holder's own handlers.
     */
    private GestureClickListener clickListener = new GestureClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void onSingleClick(View view) {
            onContentClick(view);
        }

        @Override
        public void onDoubleClick(View v) {
            onContentDoubleClicked(v);
        }
    };

    protected ImageHolder(View itemView, FeedListener feedListener, boolean isVideoPlay, DynamicLikeHost dynamicHost, boolean canAddComment, boolean disableGuidePost, String userGuideText, boolean isChatPage) {
        super(itemView, feedListener, isVideoPlay, dynamicHost, canAddComment, disableGuidePost, userGuideText, isChatPage);
        pictureView = (AutoChangeSizeDraweeView) itemView.findViewById(R.id.ifi_pic);
        pictureView.setShowDraweeProgress(true);
        faceView = (PictureFaceView) itemView.findViewById(R.id.ifi_face_view);
        faceDetectIcon = (ImageView) itemView.findViewById(R.id.ifi_face_detect_icon);
        pictureView.setDoubleClickListener(clickListener);
        detectGuideView = (TextView) itemView.findViewById(R.id.ifi_detect_guide);
        similarTextView = (TextView) itemView.findViewById(R.id.ifi_similar_text);
    }

    public static ImageHolder createImageHolder(ViewPreloader preloader, FeedListener feedListener, boolean isVideoPlay, DynamicLikeHost dynamicHost, boolean canAddComment, boolean disableGuidePost, String userGuideText, boolean isChatPage) {
        View itemView = preloader.take(R.layout.item_feed_layout_base);
        preloader.take(R.layout.item_feed_image,
                (ViewGroup) itemView.findViewById(R.id.iflb_content_container), 17);
        setParamsToItem(itemView);
        return new ImageHolder(itemView, feedListener, isVideoPlay, dynamicHost, canAddComment, disableGuidePost, userGuideText, isChatPage);
    }

    /**
     * Leaves the click unhandled when operations are disabled, the post is invalid or it has no
     * model. With a non-empty refer id, content type "f" or "l" opens the face-link page and "u"
     * opens that user's home page. Any other type, or an empty id, falls back to the base click
     * handling with item index 0.
     */
    private void onContentClick(View v) {
        if (checkOperationDisabled()) {
            return;
        }
        if (FeedUserPostViewController.isInvalidPost(feedPost)) {
            return;
        }
        PostModel post = feedPost.getPost();
        if (post == null) {
            return;
        }
        String contentType = post.getOtherContentType();
        String furtherId = post.getPostDetail().getImpReferId();

        if (!TextUtils.isEmpty(furtherId)) {
            if ("f".equals(contentType)
                    || "l".equals(contentType)) {
                RBActivityLauncherUtils.enterFaceLinkOtherActivity(furtherId, null, 1, false);
                return;
            } else if ("u".equals(contentType)) {
                RBActivityLauncherUtils.enterUserHomeActivity(v.getContext(),furtherId);
                return;
            }
        }
        super.onContentClicked(v, 0);
    }

    /**
     * Does nothing until a post is bound; otherwise copies the post's show-similar flag onto the
     * similar text view's visibility.
     */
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
    public void setDetectGuideState(boolean visible) {
        detectGuideView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getDetectGuide() {
        return detectGuideView;
    }

    @Override
    public PictureFaceView getPictureFaceView() {
        return faceView;
    }

    /**
     * Answers from whether the overlay currently shows face rectangles.
     */
    @Override
    public boolean hasDetected() {
        return faceView.isShowRect();
    }

    @Override
    public void setDetected(boolean detected) {
        this.detected = detected;
    }

    /**
     * Runs the shared binding first, then reads feedPost. A missing model or detail returns before
     * the picture and overlay are reset, so they keep what the previous bind set.
     */
    public void onBindImageViewHolder(int position, FeedPostBean post) {
        onBindBaseUserInfoViewHolder(position, post);

        PostModel postModel = feedPost.getPost();
        if (postModel == null) {
            return;
        }

        PostContentDetail detail = postModel.getPostDetail();
        if (detail == null) {
            return;
        }

        // Clears face data, rebinds the post id and resets the detected flag, so a recycled holder
        // starts without the previous post's faces.
        faceView.setPicScanFaceBean(null, false);
        faceView.setPostId(feedPost.getPostId());
        detected = false;
        // The content container and the overlay are both sized from the same picture width and
        // height against the screen width, which keeps the overlay over the picture; the overlay
        // uses the unlimited variant.
        ViewMeasureUtils.resetViewMeasure(screenWidth, detail.getPictureWidth(),
                detail.getPictureHeight(), contentContainer);
        ViewMeasureUtils.resetViewMeasureUnLimit(screenWidth, detail.getPictureWidth(),
                detail.getPictureHeight(), faceView);
        String url = detail.getPictureURL();

        // The preview URL is built once from the picture URL and cached on the post bean, so later
        // binds of the same post reuse it.
        String path = feedPost.getPreviewUrl();
        if (TextUtils.isEmpty(path)) {
            path = OssImageUrlBuilder.getFeedPicUrl(url);
            feedPost.setPreviewUrl(path);
        }

        pictureView.setURL(path);
        // The bind position is stored as a tag on the two clickable views, so listeners set
        // through the setters below can tell which row they belong to.
        faceDetectIcon.setTag(position);
        similarTextView.setTag(position);
        // Rectangles are hidden on every bind. A positive face count shows the detect icon and the
        // overlay, while a count of zero hides both and clears the face data again.
        faceView.setShowRect(false);
        if (detail.getFaceCount() > 0) {
            faceDetectIcon.setVisibility(View.VISIBLE);
            faceView.setVisibility(View.VISIBLE);
        } else {
            faceView.setPicScanFaceBean(null, false);
            faceDetectIcon.setVisibility(View.GONE);
            faceView.setVisibility(View.GONE);
        }
        refreshSimilarView();
    }

    /**
     * The null check covers a layout without the icon; a new listener replaces any earlier one.
     */
    public void setFaceDetectClickListener(View.OnClickListener listener) {
        if (faceDetectIcon != null)
            faceDetectIcon.setOnClickListener(listener);
    }

    public void setSimilarViewClickListener(View.OnClickListener listener) {
        if (similarTextView != null)
            similarTextView.setOnClickListener(listener);
    }
}
