/*
 * Binds like messages to rows that show the sender's avatar, the post's cover thumbnail, the
 * sender's name and a formatted creation time. Each row and its avatar carry their bean as a view
 * tag. Two shared click listeners read that tag to open the post detail or the sender's home page
 * from the activity on top of ActivityStack. refreshList replaces and loadMoreList appends to one
 * backing list, and both end with a full notifyDataSetChanged. getList hands that same list to the
 * activity for paging.
 */
package com.alibaba.android.luffy.biz.message.like;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.TimeFormatUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreMsgBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LikeListAdapter extends RecyclerView.Adapter {
    /**
     * Never null; a null input to refreshList leaves it empty, and one to loadMoreList leaves it
     * unchanged.
     */
    private List<ScoreMsgBean> items = new ArrayList<>();
    /**
     * Pixel width requested for cover thumbnails, read once from a dimension resource.
     */
    private int imageWidth;
    /**
     * One instance serves every row. The bean comes from the tag set in onBindViewHolder, so an
     * untagged view does nothing.
     */
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScoreMsgBean bean = (ScoreMsgBean) view.getTag();
            if (bean == null) {
                return;
            }

            // With no activity on the stack, the click is ignored.
            if (ActivityStack.getInstance().getTopActivity() != null) {
                RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(),
                        bean.getPostId(), 0);
            }
        }
    };
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScoreMsgBean bean = (ScoreMsgBean) view.getTag();
            if (bean == null) {
                return;
            }

            if (ActivityStack.getInstance().getTopActivity() != null) {
                // The sender id is a long, passed on as a string.
                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(),
                        Long.toString(bean.getScoreSenderId()));
            }
        }
    };

    public LikeListAdapter(Context context) {
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.like_list_post_pic_width);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass notifyDataSetChanged.
     */
    public List<ScoreMsgBean> getList() {
        return items;
    }

    public void loadMoreList(List<ScoreMsgBean> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        // Notifies even when nothing was appended.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds LikeViewHolder.
        LikeViewHolder viewHolder = (LikeViewHolder) holder;
        ScoreMsgBean item = this.items.get(position);
        // Tags are reset on every bind because holders are recycled, and the click listeners rely
        // on them pointing at the current item.
        viewHolder.itemView.setTag(item);
        viewHolder.avatarView.setTag(item);

        viewHolder.avatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(item.getScoreSenderAvatar()));
        // The thumbnail is requested at imageWidth.
        viewHolder.postImageView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(item.getCoverUrl(), imageWidth, false));
        viewHolder.nickView.setText(item.getScoreSenderName());
        viewHolder.timeView.setText(TimeFormatUtils.getTimeText(item.getGmtCreate()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_list, parent, false);
        return new LikeViewHolder(view);
    }

    public void refreshList(List<ScoreMsgBean> items) {
        // Clearing first makes a null or empty refresh show zero rows.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    private class LikeViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarView;
        private SimpleDraweeView postImageView;
        private TextView nickView;
        private TextView timeView;
        private View itemView;

        public LikeViewHolder(View view) {
            super(view);

            this.avatarView = (SimpleDraweeView) view.findViewById(R.id.ill_avatar);
            this.postImageView = (SimpleDraweeView) view.findViewById(R.id.ill_post_pic);
            this.nickView = (TextView) view.findViewById(R.id.ill_nick);
            this.timeView = (TextView) view.findViewById(R.id.ill_time);
            this.itemView = view;
            // Listeners are attached once per holder, and per-item data reaches them through the
            // tags.
            this.itemView.setOnClickListener(postClickListener);
            this.avatarView.setOnClickListener(userClickListener);
        }
    }
}
