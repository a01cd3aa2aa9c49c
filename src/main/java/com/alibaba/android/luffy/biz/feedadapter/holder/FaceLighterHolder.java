/*
 * Builds an image feed item that differs from the plain image holder only in switching the post
 * content view into face-light mode. The static factory takes the base feed layout from the
 * preloader, puts the image layout into its content container, applies the shared item parameters
 * and then constructs the holder. That order means the views the image holder's constructor looks
 * up already exist when it runs.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.tools.ViewPreloader;
import com.alibaba.android.luffy.widget.DynamicLikeHost;

public class FaceLighterHolder extends ImageHolder {
    private FaceLighterHolder(View itemView, FeedListener feedListener, boolean isVideoPlay, DynamicLikeHost dynamicHost, boolean canAddComment, boolean disableGuidePost, String userGuideText, boolean isChatPage) {
        super(itemView, feedListener, isVideoPlay, dynamicHost, canAddComment, disableGuidePost, userGuideText, isChatPage);
        // Runs after the image holder's constructor has found its views, and is the only behavior
        // this holder adds.
        postContentView.setFaceLight(true);
    }

    public static FaceLighterHolder createFaceLighterHolder(ViewPreloader preloader, FeedListener feedListener, boolean isVideoPlay, DynamicLikeHost dynamicHost, boolean canAddComment, boolean disableGuidePost, String userGuideText, boolean isChatPage) {
        View itemView = preloader.take(R.layout.item_feed_layout_base);
        preloader.take(R.layout.item_feed_image,
                (ViewGroup) itemView.findViewById(R.id.iflb_content_container), 17);
        setParamsToItem(itemView);
        return new FaceLighterHolder(itemView, feedListener, isVideoPlay, dynamicHost, canAddComment, disableGuidePost, userGuideText, isChatPage);
    }
}
