/*
 * Turns one feed post into the list of FeedMediaData items that a feed cell shows. The constructor
 * reads the post and its sub-mix contents and, unless live handling is skipped, collects the live
 * post models. build() then takes one path: one item per live post model, one per sub-mix entry,
 * or a single item from the post itself. Each item copies ids, URLs, size, duration and face data,
 * and may carry a face-detect icon or a similar-recommend label as an overlay view. The
 * sub-position and GIF-cover setters must be called before build() to take effect, while the click
 * listener is read only when an icon is clicked.
 */
package com.alibaba.android.luffy.biz.home;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.userhome.GridUserMainAdapter;
import com.alibaba.android.luffy.biz.userhome.UserMainActivity;
import com.alibaba.android.luffy.widget.FeedMediaData;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedLivePostDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造 feed 内容的 media data
 * <p>
 */
public class FeedMediaBuilder {

    /**
     * True only when the post is live, has live detail and at least one live post model; build()
     * uses it to choose the live path.
     */
    private boolean isLivePost;
    /**
     * When set, the single-item path copies the feed post's sub position into the item's group
     * index.
     */
    private boolean usePostSubPosition;

    /**
     * Filled once by initLivePosts: the live post models with the main post inserted at index 0.
     */
    private List<PostModel> livePostModels = new ArrayList<>();
    /**
     * build() appends to this list and returns it itself, so a second build() call adds a second
     * set of items.
     */
    protected List<FeedMediaData> mediaItems = new ArrayList<>();

    protected final FeedPostBean feedPost;
    protected final PostModel post;

    /**
     * Null when the post or its detail is null, which sends a non-live build() to the single-item
     * path.
     */
    protected final List<SubMixContent> subMixContents;
    /**
     * Read inside the icon click lambda, so it may be set after the icons have been created.
     */
    private GridUserMainAdapter.DetectIconClickListener detectClickListener;

    /**
     * When true, getCoverUrlOf returns the cover GIF URL for v and g posts instead of their static
     * covers.
     */
    private boolean useGifCover;
    /**
     * Pixel size of the detect icon, from 30dp; with the two margins (15dp each) it is computed
     * once in the constructor and shared by every overlay view.
     */
    private int faceIconSize;
    private int iconLeftMargin;
    private int iconBottomMargin;
    private static final String DETECT_TAG = "detect";

    /**
     * Live posts are included by default.
     */
    public FeedMediaBuilder(@NonNull FeedPostBean bean) {
        this(bean, false);
    }

    /**
     * Adds one item per sub-mix entry, in list order, with group index i + 1 out of the total; for
     * three entries the indexes are 1, 2 and 3 with group size 3. Expects subMixContents to be
     * non-null, which build() checks.
     */
    protected void addSubMixItems() {

        final long pid = feedPost.getPostId();

        int totalSubMixCount = subMixContents.size();

        for (int i = 0; i < totalSubMixCount; i++) {

            SubMixContent params = subMixContents.get(i);
            FeedMediaData FeedMediaData = new FeedMediaData();

            FeedMediaData.setuId(String.valueOf(feedPost.getSenderId()));
            FeedMediaData.setPostId(pid);
            FeedMediaData.setPostModel(post);

            String contentPreviewUrl = params.getPreviewUrl();
            // Only the first item in the output list falls back to the feed post's preview URL
            // when its own is empty; later entries keep the empty value.
            boolean firstSubContent = mediaItems.isEmpty();

            if (TextUtils.isEmpty(contentPreviewUrl) && firstSubContent) {
                contentPreviewUrl = feedPost.getPreviewUrl();
            }
            FeedMediaData.setPreviewUrl(contentPreviewUrl);
            FeedMediaData.setType(params.getType());
            FeedMediaData.setMediaUrl(params.getUrl());
            FeedMediaData.setCoverUrl(params.getCoverUrl());
            FeedMediaData.setWidth((int) params.getWidth());
            FeedMediaData.setHeight((int) params.getHeight());
            FeedMediaData.setDuration(params.getVideoDuration());
            FeedMediaData.setFaceCount(params.getFaceCount());
            FeedMediaData.setFaceRects(params.getFaceRects());
            FeedMediaData.setGroupIndex(i + 1);
            FeedMediaData.setGroupSize(totalSubMixCount);
            // Both overlay views capture this item, so a click on an entry's icon reports that
            // entry.
            FeedMediaData.setItemDecoration(createSubDetectView(params, FeedMediaData));
            FeedMediaData.setItemSimilar(createSubSimilarView(params, FeedMediaData));
            FeedMediaData.setTopicModel(feedPost.getTopicModel());
            mediaItems.add(FeedMediaData);

        }

    }

    /**
     * With skipLive true, isLivePost stays false and live detail is never read, so build() goes to
     * the sub-mix or single path.
     */
    public FeedMediaBuilder(@NonNull FeedPostBean In, boolean skipLive) {
        this.feedPost = In;
        post = feedPost.getPost();
        if (post != null && post.getPostDetail() != null) {
            this.subMixContents = feedPost.getPost().getPostDetail().getSubMixContentList();
        } else {
            this.subMixContents = null;
        }
        // Overlay sizes and views use the application context, not an Activity.
        RBApplication ctx = RBApplication.getInstance();
        this.faceIconSize = SystemUtils.dp2px(ctx, 30f);
        this.iconLeftMargin = SystemUtils.dp2px(ctx, 15f);
        this.iconBottomMargin = SystemUtils.dp2px(ctx, 15f);

        if (skipLive) {
            isLivePost = false;
        } else {
            initLivePosts();
        }
    }

    /**
     * Marks the post live only when isLive() holds and live detail exists, then copies the live
     * models. The live model list must be non-null, since addAll on null throws.
     */
    private void initLivePosts() {
        final FeedLivePostDetailModel liveInfo = feedPost.getLivePostDetail();

        if (!feedPost.isLive() || liveInfo == null) {
            isLivePost = false;
        } else {
            isLivePost = true;
        }

        if (isLivePost) {

            List<PostModel> liveModels = feedPost.getLivePostDetail().getPostModelList();
            livePostModels.addAll(liveModels);

            // With no live models the post falls back to the non-live paths; otherwise the main
            // post goes first so it becomes item 0.
            if (livePostModels.isEmpty()) {
                isLivePost = false;
            } else {
                livePostModels.add(0, post);
            }

            // The combined list goes through UserMainActivity.mergeMixLists before
            // addLiveMediaItems iterates it.
            UserMainActivity.mergeMixLists(livePostModels);

        }

    }

    /**
     * Chooses exactly one path (live, sub-mix or single) and returns the internal list rather than
     * a copy.
     */
    @NonNull
    public List<FeedMediaData> build() {
        if (isLivePost) {
            addLiveMediaItems();
        } else {
            if (subMixContents != null) {
                addSubMixItems();
            } else {
                addSingleMediaItem();
            }
        }
        return mediaItems;
    }


    /**
     * One item per live model, each with its own post id and model but the feed post's live id.
     * Only the first item gets the feed preview URL, the rest get null. No group index or similar
     * label is set on this path.
     */
    private void addLiveMediaItems() {

        final FeedLivePostDetailModel liveInfo = feedPost.getLivePostDetail();

        for (PostModel model : livePostModels) {

            FeedMediaData mediaData = new FeedMediaData();

            mediaData.setuId(String.valueOf(feedPost.getSenderId()));
            mediaData.setPostId(model.getPostId());
            mediaData.setPostModel(model);
            mediaData.setLive(true);
            mediaData.setLiveId(liveInfo.getLiveId());
            mediaData.setPreviewUrl(mediaItems.isEmpty()?feedPost.getPreviewUrl():null);
            mediaData.setType(getMediaTypeFor(model));
            mediaData.setMediaUrl(getMediaUrlOf(model));
            mediaData.setCoverUrl(getCoverUrlOf(model));
            mediaData.setDuration(getMediaDurationOf(model));
            mediaData.setWidth(getMediaWidthOf(model));
            mediaData.setHeight(getMediaHeightOf(model));
            mediaData.setFaceCount(getMediaFaceCountOf(model));
            mediaData.setFaceRects(getMediaFaceRectsOf(model));
            mediaData.setItemDecoration(createDetectViewFor(model, mediaData));
            mediaData.setTopicModel(feedPost.getTopicModel());

            mediaItems.add(mediaData);

        }

    }

    /**
     * Builds one item from the main post. If post is null the helpers give type p, empty URLs,
     * zero sizes and duration, face count 0 and null face rects.
     */
    private void addSingleMediaItem() {
        FeedMediaData singleMedia = new FeedMediaData();

        singleMedia.setuId(String.valueOf(feedPost.getSenderId()));
        singleMedia.setPostId(feedPost.getPostId());
        singleMedia.setPostModel(post);
        singleMedia.setPreviewUrl(feedPost.getPreviewUrl());
        singleMedia.setType(getMediaTypeFor(post));
        singleMedia.setMediaUrl(getMediaUrlOf(post));
        singleMedia.setCoverUrl(getCoverUrlOf(post));
        singleMedia.setDuration(getMediaDurationOf(post));
        singleMedia.setWidth(getMediaWidthOf(post));
        singleMedia.setHeight(getMediaHeightOf(post));
        singleMedia.setFaceCount(getMediaFaceCountOf(post));
        singleMedia.setFaceRects(getMediaFaceRectsOf(post));
        // The group index stays unset unless setUsePostSubPosition(true) was called before
        // build().
        if (usePostSubPosition) {
            singleMedia.setGroupIndex(feedPost.getSubPosition());
        }
        singleMedia.setItemDecoration(createSingleDetectView(singleMedia));
        singleMedia.setTopicModel(feedPost.getTopicModel());
        mediaItems.add(singleMedia);
    }

    /**
     * Gives a detect icon only to entries with at least one face and type g or p; other types,
     * such as v, get none.
     */
    protected View createSubDetectView(SubMixContent sub, MediaData mediaData) {
        if (sub == null || sub.getFaceCount() <= 0) {
            return null;
        }
        if (!"g".equals(sub.getType()) && !"p".equals(sub.getType())) {
            return null;
        }

        return createDetectIcon(mediaData);
    }

    /**
     * Every sub entry gets a similar label, whatever its faces or type.
     */
    protected View createSubSimilarView(SubMixContent sub, MediaData mediaData){
        return createSimilarLabel(mediaData);
    }

    /**
     * Gives an icon only when the post has detail, at least one face, and is either a picture post
     * or has other content type g.
     */
    private View createSingleDetectView(FeedMediaData mediaData) {
        if (post == null) {
            return null;
        }
        PostContentDetail detail = post.getPostDetail();
        if (detail == null) {
            return null;
        }
        final String otherType = post.getOtherContentType();

        View view = null;
        if (post.isPic()) {
            if (detail.getFaceCount() > 0) {
                view = createDetectIcon(mediaData);
            }
        } else if ("g".equals(otherType)) {
            if (detail.getFaceCount() > 0) {
                view = createDetectIcon(mediaData);
            }
        }
        return view;
    }

    /**
     * Same conditions as createSingleDetectView, but returns a similar label; build() does not
     * call it.
     */
    public View getSingleItemSimilarView(FeedMediaData mediaData){
        if (post == null) {
            return null;
        }
        PostContentDetail detail = post.getPostDetail();
        if (detail == null) {
            return null;
        }
        final String otherType = post.getOtherContentType();

        View view = null;
        if (post.isPic()) {
            if (detail.getFaceCount() > 0) {
                view = createSimilarLabel(mediaData);
            }
        } else if ("g".equals(otherType)) {
            if (detail.getFaceCount() > 0) {
                view = createSimilarLabel(mediaData);
            }
        }
        return view;
    }

    /**
     * Builds a 30dp square icon at the bottom-left with 15dp left and bottom margins. The click
     * passes the captured media data to the listener only when one is set.
     */
    private ImageView createDetectIcon(final MediaData mediaData) {
        ImageView detectIcon = new ImageView(RBApplication.getInstance());
        FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(faceIconSize, faceIconSize);
        detectIcon.setImageResource(R.drawable.icon_pic_face_detect);
        iconParam.gravity = Gravity.BOTTOM;
        iconParam.leftMargin = iconLeftMargin;
        iconParam.bottomMargin = iconBottomMargin;
        detectIcon.setLayoutParams(iconParam);
        detectIcon.setTag(DETECT_TAG);
        detectIcon.setOnClickListener(v -> {
            if(detectClickListener != null){
                detectClickListener.onClick(mediaData);
            }
        });
        return detectIcon;
    }

    /**
     * Builds a white 14dp label, 30dp tall and wrapping its width, at the bottom-end. The 15dp
     * icon margin is used for both its bottom and right margins.
     */
    private TextView createSimilarLabel(final MediaData mediaData){

        TextView similarView = new TextView(RBApplication.getInstance());
        similarView.setBackgroundResource(R.drawable.shape_similar_feed_bg);
        similarView.setText(R.string.similar_recommend);
        similarView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        similarView.setTextColor(Color.WHITE);
        similarView.setPadding(SystemUtils.dp2px(RBApplication.getInstance(),12),0,SystemUtils.dp2px(RBApplication.getInstance(),15),0);
        int h = SystemUtils.dp2px(RBApplication.getInstance(),30);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,h);
        iconParams.gravity = Gravity.END | Gravity.BOTTOM;
        iconParams.bottomMargin = iconParams.rightMargin = iconLeftMargin;
        similarView.setLayoutParams(iconParams);
        return similarView;
    }

    /**
     * Used for live items; unlike the single path, any content type gets an icon when its face
     * count is above zero.
     */
    private View createDetectViewFor(PostModel model, final FeedMediaData mediaData) {
        if (model == null) {
            return null;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return null;
        }

        View view = null;
        if (detail.getFaceCount() > 0) {
            view = createDetectIcon(mediaData);
        }

        return view;
    }

    /**
     * Returns a similar label under the same conditions as createDetectViewFor.
     */
    private View createSimilarViewFor(PostModel model, final FeedMediaData mediaData) {
        if (model == null) {
            return null;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return null;
        }

        View view = null;
        if (detail.getFaceCount() > 0) {
            view = createSimilarLabel(mediaData);
        }

        return view;
    }

    /**
     * Fluent setter; it must be called before build().
     */
    public FeedMediaBuilder setUsePostSubPosition(boolean usePostSubPosition) {
        this.usePostSubPosition = usePostSubPosition;
        return this;
    }

    /**
     * Fluent setter read by getCoverUrlOf during build().
     */
    public FeedMediaBuilder useGifCover(boolean useGifCover) {
        this.useGifCover = useGifCover;
        return this;
    }

    /**
     * Types t, f and u are reported as p, and a null model also gives p. A null type on a non-null
     * model is returned as null.
     */
    public String getMediaTypeFor(PostModel model) {
        if (model == null) {
            return "p";
        }
        String type = model.getOtherContentType();
        boolean isTextPostOrUnknownType =
                "t".equals(type) ||
                "f".equals(type) ||
                "u".equals(type);
        if (isTextPostOrUnknownType) {
            type = "p";
        }
        return type;
    }

    /**
     * Starts from the picture URL, then switches on type: v takes the video URL, g the GIF URL, t
     * the star post picture. A null type is switched as an empty string and keeps the picture URL.
     * A t post is typed p by getMediaTypeFor, yet its URL comes from the star post picture.
     */
    private String getMediaUrlOf(PostModel model) {
        if (model == null) {
            return "";
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return "";
        }
        String url = detail.getPictureURL();

        String type = model.getOtherContentType();
        switch (type == null ? "" : type) {
            case "v":
                url = detail.getVideoURL();
                break;

            case "g":
                url = detail.getGifURL();
                break;

            case "t":
                url = detail.getStarPostPicURL();
                break;
        }
        return url;
    }

    /**
     * Only v and g posts get a cover URL; every other type, and a missing model or detail, gives
     * an empty string.
     */
    private String getCoverUrlOf(PostModel model) {
        if (model == null) {
            return "";
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return "";
        }

        String url = "";
        String type = model.getOtherContentType();
        switch (type == null ? "" : type) {
            case "v":
                url = useGifCover ? detail.getCoverGifUrl() : detail.getVideoCoverURL();
                break;

            case "g":
                url = useGifCover ? detail.getCoverGifUrl() : detail.getGifCoverURL();
                break;
        }
        return url;
    }

    /**
     * Reads the video duration whatever the type; 0 when the model or its detail is missing.
     */
    private long getMediaDurationOf(PostModel model) {
        if (model == null) {
            return 0L;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return 0L;
        }
        long duration = detail.getVideoDuration();
        return duration;
    }

    /**
     * Picks the width for type p, v, g or t; any other type, a null type or missing detail gives
     * 0.
     */
    private int getMediaWidthOf(PostModel model) {
        if (model == null) {
            return 0;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return 0;
        }
        int width = 0;
        String type = model.getOtherContentType();
        switch (type == null ? "" : type) {
            case "p":
                width = detail.getPictureWidth();
                break;
            case "v":
                width = detail.getVideoWidth();
                break;
            case "g":
                width = detail.getGifWidth();
                break;
            case "t":
                width = detail.getStarPostPicWidth();
                break;
        }
        return width;
    }

    /**
     * Mirrors getMediaWidthOf with the matching height getters.
     */
    private int getMediaHeightOf(PostModel model) {
        if (model == null) {
            return 0;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return 0;
        }
        int height = 0;
        String type = model.getOtherContentType();
        switch (type == null ? "" : type) {
            case "p":
                height = detail.getPictureHeight();
                break;
            case "v":
                height = detail.getVideoHeight();
                break;
            case "g":
                height = detail.getGifHeight();
                break;
            case "t":
                height = detail.getStarPostPicHeight();
                break;
        }
        return height;
    }

    /**
     * Returns 0 without a model or detail, which also keeps the detect views from being created.
     */
    private int getMediaFaceCountOf(PostModel model){
        if(model == null){
            return 0;
        }
        PostContentDetail detail = model.getPostDetail();
        if(detail == null){
            return 0;
        }
        return detail.getFaceCount();
    }

    /**
     * Returns null, not an empty list, when the model or its detail is missing.
     */
    private List<MNFaceRectBean> getMediaFaceRectsOf(PostModel model){
        if(model == null){
            return null;
        }
        PostContentDetail detail = model.getPostDetail();
        if(detail == null){
            return null;
        }
        return detail.getFaceRects();
    }

    /**
     * Fluent setter; since the listener is read at click time, a later call still reaches icons
     * that were already built.
     */
    public FeedMediaBuilder setDetectIconClickListener(GridUserMainAdapter.DetectIconClickListener listener){
        this.detectClickListener = listener;
        return this;
    }

}
