/*
 * Lays out one thumbnail per media item of a feed post inside a WaterfallLayout. setWaterfallFeed
 * clears everything, builds the media list from the post, and adds one child per item, tagged with
 * its index. A tap reports that index to the registered listener, and getChildBy finds a child by
 * the same index. Images load through Fresco. When a GIF load fails, FeedImageListener swaps in a
 * static thumbnail.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.FeedMediaBuilder;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.FeedMediaData;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class UserFeedLayout extends WaterfallLayout {
	
	/**
	 * Holds the media in the same order as the children, so a child's tag is its index here.
	 */
	private List<FeedMediaData> mediaList = new ArrayList<>();

	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(UserFeedLayout host, SimpleDraweeView itemView, int pos);
	}
	
	/**
	 * 140dp converted to pixels; it is the size requested from OssImageUrlBuilder for every
	 * thumbnail.
	 */
	private int thumbnailSize;

	public UserFeedLayout(Context context) {
		this(context, null);
	}

	public UserFeedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserFeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		thumbnailSize = SystemUtils.dp2px(context, 140.0f);
	}
	
	/**
	 * A zero width or height is replaced by 10, so a view is never sized 0. For example, 0×300
	 * becomes 10×300. "g" and "v" items also show the play overlay.
	 */
	private void addMediaView(String imageUrl, String type, int width, int height, long postId, int tag) {
		if (0 == width) {
			width = 10;
		}
		if (0 == height) {
			height = 10;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		View root = LayoutInflater.from(getContext()).inflate(R.layout.item_user_draweeview, null, false);
		root.setLayoutParams(params);
		
		SimpleDraweeView image = (SimpleDraweeView) root.findViewById(R.id.iud_image);
		View play = root.findViewById(R.id.iud_play);
		if ("g".equals(type) || "v".equals(type)) {
			play.setVisibility(View.VISIBLE);
		}

		// No GIF URL is passed, so loadImage always takes its static-thumbnail branch from here.
		loadImage(image, imageUrl, null);
		
		// The tag goes on both views: the click handler reads it from the image, and getChildBy
		// reads it from the root.
		image.setTag(tag);
		root.setTag(tag);
		image.setOnClickListener(itemClickHandler);
		addView(root);
	}

	private void loadImage(SimpleDraweeView view, String imageUrl, String gifUrl) {
		Uri gifThumbnail;
		ControllerListener listener;
		if (TextUtils.isEmpty(gifUrl)) {
			listener = new FeedImageListener(view, null, thumbnailSize);
			gifThumbnail = Uri.parse(OssImageUrlBuilder.getThumbnailUrl(imageUrl, thumbnailSize, false));
		} else {
			String url = OssImageUrlBuilder.getGifThumbnailUrl(gifUrl, thumbnailSize);
			// The listener keeps the static imageUrl only in the GIF case, so onFailure has
			// something to fall back to.
			listener = new FeedImageListener(view, imageUrl, thumbnailSize);
			gifThumbnail = Uri.parse(url);
		}
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		DraweeController controller = builder.setUri(gifThumbnail)
				.setControllerListener(listener)
				.setTapToRetryEnabled(true).build();
		view.setController(controller);
	}
	
	private void addMediaItem(FeedMediaData data, int pos) {
		if (null == data) return;
		String type = data.getType();

		// Types other than "p", "g" and "v" add no view, so that index has no child and getChildBy
		// returns null for it.
		switch (type) {
			case "p":
				addMediaView(data.getMediaUrl(), type, data.getWidth(), data.getHeight(), data.getPostId(), pos);
				break;
			case "g":
			case "v":
				addMediaView(data.getCoverUrl(), type, data.getWidth(), data.getHeight(), data.getPostId(), pos);
				break;
		}
	}
	
	private View.OnClickListener itemClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer index set in addMediaView, passed back as the item position.
			int tag = (int) v.getTag();
			if (null != itemClickListener) {
				itemClickListener.onItemClick(UserFeedLayout.this, (SimpleDraweeView) v, tag);
			}
		}
	};
	
	/**
	 * Linear scan over the children, comparing each Integer tag with pos; returns null when none
	 * matches.
	 */
	public View getChildBy(int pos) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			Object tag = child.getTag();
			if (tag instanceof Integer) {
				if (((int)tag) == pos) {
					return child;
				}
			}
		}
		
		return null;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}
	
	public void setWaterfallFeed(FeedPostBean feed) {
		mediaList.clear();
		// Views and data are both cleared first, so a null feed leaves the layout empty rather
		// than showing the previous post.
		removeAllViews();
		if (null == feed) {
			return;
		}
		mediaList.addAll(new FeedMediaBuilder(feed).build());
		for (int i = 0; i < mediaList.size(); i++) {
			addMediaItem(mediaList.get(i), i);
		}
	}

	public static class FeedImageListener implements ControllerListener {
		String imageUrl;
		SimpleDraweeView imageView;
		int maxWidth;

		public FeedImageListener(SimpleDraweeView imageView, String imageUrl, int maxWidth) {
			this.imageUrl = imageUrl;
			this.imageView = imageView;
			this.maxWidth = maxWidth;
		}

		@Override
		public void onSubmit(String s, Object o) {
		}

		@Override
		public void onFinalImageSet(String s, @Nullable Object o, @Nullable Animatable animatable) {
		}

		@Override
		public void onIntermediateImageSet(String s, @Nullable Object o) {
		}

		@Override
		public void onIntermediateImageFailed(String s, Throwable throwable) {
		}

		@Override
		public void onFailure(String s, Throwable throwable) {
			// Runs only when a static URL was supplied, which happens in the GIF case. The
			// replacement controller has no listener, so a second failure does not trigger another
			// fallback.
			if (!TextUtils.isEmpty(imageUrl)) {
				Uri gifThumbnail = Uri.parse(OssImageUrlBuilder.getThumbnailUrl(imageUrl, maxWidth, false));
				PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
				DraweeController controller = builder.setUri(gifThumbnail)
						.setControllerListener(null)
						.setTapToRetryEnabled(true).build();
				imageView.setController(controller);
			}
		}

		@Override
		public void onRelease(String s) {
		}
	}
}
