/*
 * Feeds a RecyclerView with an endlessly repeating strip of thumbnail images: it reports
 * Integer.MAX_VALUE items and maps each adapter position back into the given list by modulo. Each
 * row is a SimpleDraweeView sized to itemWidth by itemHeight (180 by 240 dp until setItemSize is
 * called) and loaded with a thumbnail URL built for that width; only position 0 gets the wider
 * left margin.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class EmptyFriendFeedAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<EmptyFriendFeedLayout.FeedItem> items;

    private int itemWidth, itemHeight;
    private int firstItemMargin, otherItemMargin;

    public EmptyFriendFeedAdapter(Context context, List<EmptyFriendFeedLayout.FeedItem> items) {
        this.context = context;
        this.items = items;

        itemWidth = SystemUtils.dp2px(context, 180);
        itemHeight = SystemUtils.dp2px(context, 240);
        firstItemMargin = SystemUtils.dp2px(context, 30);
        otherItemMargin = SystemUtils.dp2px(context, 15);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // The list must be non-empty, since the modulo divides by its size; with 3 items, position
        // 7 maps to index 1, so the items repeat in order without end.
        int realPosition = position % items.size();
        LogUtils.info("autopoll", "onBindView position " + position + ", size " + items.size() + ", index " + realPosition);
        EmptyFriendFeedLayout.FeedItem item = items.get(realPosition);
        imageViewHolder.imageView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(item.img, itemWidth, false));
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imageViewHolder.imageView.getLayoutParams();

        if (itemWidth != margin.width) {
            margin.width = itemWidth;
            margin.height = itemHeight;
        }

        // Both branches rewrite the margin because holders are recycled: a view last bound at
        // position 0 would otherwise keep its 30 dp margin. Only the very first position gets it,
        // not later repeats of the first item.
        if (position == 0) {
            if (margin.leftMargin != firstItemMargin) {
                margin.leftMargin = firstItemMargin;
                imageViewHolder.imageView.setLayoutParams(margin);
            }
        } else if (margin.leftMargin != otherItemMargin) {
            margin.leftMargin = otherItemMargin;
            imageViewHolder.imageView.setLayoutParams(margin);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_home_friend_feed_empty, parent, false);
        return new ImageViewHolder(view);
    }

    // 无限循环展示
    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be a SimpleDraweeView, or this cast throws.
            imageView = (SimpleDraweeView) itemView;
        }
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        // Rebinding every visible row makes the new size and the matching thumbnail width take
        // effect.
        notifyDataSetChanged();
    }
}
