/*
 * Turns one post into a list of FeedMediaData items for display. build picks the multi-media path
 * when the post detail carries a sub-content list, and otherwise makes one item from the post's
 * own detail fields. Type, URL, cover, size, duration and face data are chosen per content type by
 * the getXxxFor helpers. When face detection is on, items with faces get a small clickable icon
 * view as decoration. Options such as useGifCover must be set before build, which reads them; the
 * click listener is looked up only when the icon is tapped, so it can be set later.
 */
package com.alibaba.android.luffy.biz.home;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.userhome.GridUserMainAdapter;
import com.alibaba.android.luffy.widget.FeedMediaData;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PostMediaBuilder {
    private static final String TAG_DETECT = "detect";

    /**
     * Output list; each build call appends to it and returns this same list.
     */
    private List<PostModel> postModels = new ArrayList<>();
    protected List<FeedMediaData> mediaData = new ArrayList<>();
    private GridUserMainAdapter.DetectIconClickListener detectClickListener;
    private boolean showFaceDetect = true;
    private boolean gifCover = false;
    private int faceIconSize;
    private int faceIconMarginLeft;
    private int faceIconMarginBottom;
    protected final PostModel post;
    protected final List<SubMixContent> subMixContents;

    /**
     * subMixContents is null when the post has no detail or the detail has no sub-content list;
     * that null selects the single-media path in build.
     */
    public PostMediaBuilder(@NonNull PostModel model, boolean showFaceDetect) {
        post = model;
        this.showFaceDetect = showFaceDetect;
        if (model.getPostDetail() != null) {
            subMixContents = model.getPostDetail().getSubMixContentList();
        } else {
            subMixContents = null;
        }
        // Icon size and margins are converted from dp once here (30, 15 and 15 dp) and reused for
        // every icon.
        faceIconSize = SystemUtils.dp2px(RBApplication.getInstance(), 30);
        faceIconMarginLeft = SystemUtils.dp2px(RBApplication.getInstance(), 15);
        faceIconMarginBottom = SystemUtils.dp2px(RBApplication.getInstance(), 15);
    }

    @NonNull
    public List<FeedMediaData> build() {
        // A non-null but empty sub-content list yields no items; it does not fall back to the
        // single-media path.
        if (subMixContents != null) {       //Support Multi-Media Distribution
            buildFromSubContents();
        } else {        //Single-Media Released
            buildFromPost();
        }
        return mediaData;
    }

    private void buildFromPost() {
        FeedMediaData feedMediaData = new FeedMediaData();
        feedMediaData.setuId(String.valueOf(post.getSenderId()));
        feedMediaData.setPostId(post.getPostId());
        feedMediaData.setPostModel(post);
        feedMediaData.setType(getMediaTypeFor(post));
        feedMediaData.setMediaUrl(getMediaUrlFor(post));
        feedMediaData.setCoverUrl(getMediaCoverFor(post));
        feedMediaData.setDuration(getDurationFor(post));
        feedMediaData.setWidth(getWidthFor(post));
        feedMediaData.setHeight(getHeightFor(post));
        feedMediaData.setFaceCount(getFaceCountFor(post));
        feedMediaData.setFaceRects(getFaceRectsFor(post));
        if (showFaceDetect) {
            feedMediaData.setItemDecoration(createDetectDecoration(feedMediaData));
        }
        mediaData.add(feedMediaData);
    }

    /**
     * Each entry gets a 1-based position in its group: with 3 sub-contents they get groupIndex 1,
     * 2 and 3, and groupSize 3. Width and height are cast to int, so fractions are dropped.
     */
    protected void buildFromSubContents() {
        long postId = post.getPostId();
        int subCount = subMixContents.size();
        for (int i = 0; i < subCount; i++) {
            SubMixContent sub = subMixContents.get(i);
            FeedMediaData feedMediaData = new FeedMediaData();
            feedMediaData.setuId(String.valueOf(post.getSenderId()));
            feedMediaData.setPostId(postId);
            feedMediaData.setPostModel(post);
            feedMediaData.setType(sub.getType());
            feedMediaData.setMediaUrl(getMediaUrlFor(sub));
            feedMediaData.setCoverUrl(sub.getCoverUrl());
            feedMediaData.setWidth((int)sub.getWidth());
            feedMediaData.setHeight((int)sub.getHeight());
            feedMediaData.setDuration(sub.getVideoDuration());
            feedMediaData.setFaceCount(sub.getFaceCount());
            feedMediaData.setFaceRects(sub.getFaceRects());
            feedMediaData.setGroupIndex(i + 1);
            feedMediaData.setGroupSize(subCount);

            if (showFaceDetect) {
                feedMediaData.setItemDecoration(createSubDetectIcon(sub, feedMediaData));
            }
            mediaData.add(feedMediaData);
        }
    }

    /**
     * An icon is made only for entries with at least one face and type g or p; other types return
     * null and get no decoration.
     */
    protected View createSubDetectIcon(SubMixContent sub, MediaData mediaData) {
        if (sub == null || sub.getFaceCount() <= 0) {
            return null;
        }
        if (!("g".equals(sub.getType()) || "p".equals(sub.getType()))) {
            return null;
        }

        return createDetectIcon(mediaData);
    }

    /**
     * t, f and u are shown as pictures; a null model also gives p, and any other type, null
     * included, is returned unchanged.
     */
    public String getMediaTypeFor(PostModel model) {
        if (model == null) {
            return "p";
        }
        String type = model.getOtherContentType();
        if ("t".equals(type) || "f".equals(type) || "u".equals(type)) {
            type = "p";
        }
        return type;
    }

    /**
     * The post's content type must be non-null here, because a switch on a null String throws
     * NullPointerException. Types other than t, v and g, including p, f and u, use the picture
     * URL.
     */
    public String getMediaUrlFor(PostModel model) {
        if (model == null) {
            return "";
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return "";
        }
        switch (model.getOtherContentType()) {
            case "t":
                return detail.getStarPostPicURL();
            case "v":
                return detail.getVideoURL();
            case "g":
                return detail.getGifURL();
            default:
                return detail.getPictureURL();
        }
    }

    /**
     * Only video and gif posts have a cover. useGifCover replaces both with the cover gif URL;
     * every other type gets an empty string.
     */
    public String getMediaCoverFor(PostModel model) {
        if (model == null) {
            return "";
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return "";
        }
        switch (model.getOtherContentType()) {
            case "v":
                return gifCover ? detail.getCoverGifUrl() : detail.getVideoCoverURL();
            case "g":
                return gifCover ? detail.getCoverGifUrl() : detail.getGifCoverURL();
            default:
                return "";
        }
    }

    private long getDurationFor(PostModel model) {
        if (model == null) {
            return 0;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return 0;
        }
        return detail.getVideoDuration();
    }

    private int getFaceCountFor(PostModel model) {
        if (model == null) {
            return 0;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return 0;
        }
        return detail.getFaceCount();
    }

    private List<MNFaceRectBean> getFaceRectsFor(PostModel model) {
        if (model == null) {
            return null;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return null;
        }

        return detail.getFaceRects();
    }

    /**
     * Unlike the URL lookup, f, u and unknown types give width 0 here, as does the height lookup
     * below.
     */
    private int getWidthFor(PostModel model) {
        if (model == null) {
            return 0;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return 0;
        }
        switch (model.getOtherContentType()) {
            case "g":
                return detail.getGifWidth();
            case "t":
                return detail.getStarPostPicWidth();
            case "v":
                return detail.getVideoWidth();
            case "p":
                return detail.getPictureWidth();
            default:
                return 0;
        }
    }

    private int getHeightFor(PostModel model) {
        if (model == null) {
            return 0;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return 0;
        }
        switch (model.getOtherContentType()) {
            case "g":
                return detail.getGifHeight();
            case "t":
                return detail.getStarPostPicHeight();
            case "v":
                return detail.getVideoHeight();
            case "p":
                return detail.getPictureHeight();
            default:
                return 0;
        }
    }

    /**
     * Picture posts (by isPic) and gif posts get an icon only when the detail reports at least one
     * face.
     */
    private View createDetectDecoration(FeedMediaData media) {
        if (post == null) {
            return null;
        }
        PostContentDetail detail = post.getPostDetail();
        if (detail == null) {
            return null;
        }
        String type = post.getOtherContentType();
        if (post.isPic()) {
            if (detail.getFaceCount() > 0) {
                return createDetectIcon(media);
            }
        } else if ("g".equals(type) && detail.getFaceCount() > 0) {
            return createDetectIcon(media);
        }
        return null;
    }

    private View detectIconFor(PostModel model, FeedMediaData feedMediaData) {
        if (model == null) {
            return null;
        }
        PostContentDetail detail = model.getPostDetail();
        if (detail == null) {
            return null;
        }
        if (detail.getFaceCount() > 0) {
            return createDetectIcon(feedMediaData);
        }
        return null;
    }

    /**
     * The icon is built with the application context and FrameLayout parameters, pinned to the
     * bottom-left by the margins. It is tagged with TAG_DETECT, and taps pass the item's MediaData
     * to whichever listener is set at tap time.
     */
    private ImageView createDetectIcon(MediaData data) {
        ImageView icon = new ImageView(RBApplication.getInstance());
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(faceIconSize, faceIconSize);
        icon.setImageResource(R.drawable.icon_pic_face_detect);
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = faceIconMarginLeft;
        lp.bottomMargin = faceIconMarginBottom;
        icon.setLayoutParams(lp);
        icon.setTag(TAG_DETECT);
        icon.setOnClickListener(v -> {
            if (detectClickListener != null) {
                detectClickListener.onClick(data);
            }
        });
        return icon;
    }

    /**
     * Returns this so it can be chained before build.
     */
    public PostMediaBuilder setDetectIconClickListener(GridUserMainAdapter.DetectIconClickListener listener) {
        this.detectClickListener = listener;
        return this;
    }

    /**
     * Must be called before build, since getMediaCoverFor reads the flag while items are made.
     */
    public PostMediaBuilder useGifCover(boolean use) {
        gifCover = use;
        return this;
    }

    /**
     * Public so subclasses can change how a sub-content URL is picked; the base version returns
     * the entry's own URL.
     */
    public String getMediaUrlFor(SubMixContent sub) {
        return sub.getUrl();
    }
}
