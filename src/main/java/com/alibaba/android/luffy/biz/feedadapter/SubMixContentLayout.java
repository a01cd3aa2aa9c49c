/*
 * Shows the mixed sub-contents of a feed post as a waterfall of image tiles, one tile per
 * SubMixContent. Each tile is sized from that content's own width and height. setContents copies
 * the post's list and rebuilds every child view. Each tile loads a 140dp thumbnail through Fresco,
 * using the GIF or static cover when one exists. Tile taps are routed, by the index stored as the
 * tile's tag, to the listener set through setOnItemClickCallback.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.userhome.UserFeedLayout;
import com.alibaba.android.luffy.biz.userhome.WaterfallLayout;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SubMixContentLayout extends WaterfallLayout implements View.OnClickListener {
    /**
     * Target thumbnail size in pixels, 140dp, used for every tile request.
     */
    private int coverSizePx;

    private List<SubMixContent> contents = new ArrayList<>();
    private FeedPostBean post;

    public SubMixContentLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        coverSizePx = DisplayUtils.dp2px(140.0F);
    }

    /**
     * The width and height are cast to int, so fractional sizes are truncated. A non-empty GIF
     * cover takes priority over the static cover. The list index is stored as the image's tag so
     * clicks can report it.
     */
    private void addContentView(SubMixContent content, int index) {
        int w = (int) content.getWidth();
        int h = (int) content.getHeight();
        String url = content.getUrl();
        String coverGif = content.getCoverGifUrl();
        String cover = TextUtils.isEmpty(coverGif) ? content.getCoverUrl() : coverGif;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        // Inflated without a parent, so the layout params built from the content size are set
        // explicitly before adding.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_draweeview, null, false);
        root.setLayoutParams(params);
        SimpleDraweeView imageView = root.findViewById(R.id.ifd_image);
        imageView.setTag(index);
        imageView.setOnClickListener(this);
        loadImage(imageView, url, cover);
        addView(root);
    }

    /**
     * The index comes from the tag set in addContentView; clicks are ignored while no listener is
     * set.
     */
    private void dispatchItemClick(View view) {
        if (itemClickListener != null) {
            int index = (int) view.getTag();
            itemClickListener.onItemClicked(view, index);
        }
    }

    /**
     * All existing tiles are removed before rebuilding, so an empty or null list leaves the layout
     * blank.
     */
    private void refreshContentViews() {
        removeAllViews();
        if (contents == null || contents.size() == 0) {
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
            addContentView(contents.get(i), i);
        }
    }

    /**
     * Without a cover, a thumbnail of the image URL itself is loaded. With a cover, a GIF
     * thumbnail of the cover is loaded, and the listener also gets the image URL. Tap-to-retry
     * lets a failed load be retried by tapping.
     */
    private void loadImage(SimpleDraweeView imageView, String imageUrl, String coverUrl) {
        UserFeedLayout.FeedImageListener listener;
        Uri uri;
        if (TextUtils.isEmpty(coverUrl)) {
            listener = new UserFeedLayout.FeedImageListener(imageView, null, coverSizePx);
            uri = Uri.parse(OssImageUrlBuilder.getThumbnailUrl(imageUrl, coverSizePx, false));
        } else {
            String thumbUrl = OssImageUrlBuilder.getGifThumbnailUrl(coverUrl, coverSizePx);
            listener = new UserFeedLayout.FeedImageListener(imageView, imageUrl, coverSizePx);
            uri = Uri.parse(thumbUrl);
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setUri(uri)
                .setControllerListener(listener)
                .setTapToRetryEnabled(true);
        imageView.setController(builder.build());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ifd_image) {
            dispatchItemClick(view);
        }
    }

    /**
     * A null post leaves the list empty and clears the tiles. Otherwise the post's sub-content
     * list is copied only when it is non-null and non-empty, and the tiles are then rebuilt from
     * it.
     */
    public void setContents(FeedPostBean feedPost) {
        this.contents.clear();
        this.post = feedPost;

        if (post != null) {
            List<SubMixContent> subMixContentList = feedPost.getPost().getPostDetail().getSubMixContentList();
            if (subMixContentList != null && !subMixContentList.isEmpty()) {
                this.contents.addAll(subMixContentList);
            }
        }

        refreshContentViews();
    }

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClicked(View view, int position);
    }

    public void setOnItemClickCallback(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
