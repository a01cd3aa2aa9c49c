/*
 * RecyclerView adapter that shows comment and reply notifications, one row per bean, with the
 * sender's avatar, nickname, time, comment text, a suffix and a post thumbnail. refreshList
 * replaces the backing list and loadMoreList appends to it, and both trigger a full rebind. Each
 * bind stores the row's bean as a tag on its views. Two shared click listeners read that tag back
 * to open either the post detail screen or the sender's home screen.
 */
package com.alibaba.android.luffy.biz.message.comment;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.PostDateHelper;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentMsgBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter: callers' lists are copied in by addAll, so later changes to a caller's
     * list do not change what is shown.
     */
    private List<CommentMsgBean> mList = new ArrayList<>();
    private int mPostPicWidth;
    private String mAppendComment;
    private String mAppendReply;

    public CommentListAdapter(Context context) {
        // Pixel width passed to getThumbnailUrl as the requested thumbnail width for each row's
        // post picture.
        mPostPicWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.like_list_post_pic_width);
        mAppendComment = context.getString(R.string.comment_append);
        mAppendReply = context.getString(R.string.reply_append);
    }

    public void refreshList(List<CommentMsgBean> list) {
        mList.clear();
        // A null list still clears the rows, so the list ends up empty.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void loadMoreList(List<CommentMsgBean> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_list, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder viewHolder = (CommentViewHolder) holder;

        CommentMsgBean bean = mList.get(position);

        // The listeners read the bean from the clicked view's tag, so every bind overwrites the
        // tags. This way a recycled holder's clicks refer to the bean it now shows.
        viewHolder.itemView.setTag(bean);
        viewHolder.postPic.setTag(bean);
        viewHolder.comment.setTag(bean);
        viewHolder.avatar.setTag(bean);

        viewHolder.avatar
                .setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(bean.getSenderAvatar()));
        viewHolder.postPic.setImageURI(
                AliYunPicServerUtils.getThumbnailUrl(bean.getPostPage(), mPostPicWidth, false));

        viewHolder.nick.setText(bean.getSenderName());
        viewHolder.time.setText(PostDateHelper.getTimeText(bean.getGmtCreate()));
        viewHolder.comment.setText(bean.getContent());
        // The type is compared case-insensitively: "R" or "r" picks the reply suffix, "C" or "c"
        // picks the comment suffix, and any other value leaves the suffix text untouched.
        if ("r".equals(bean.getCommentMsgType().toLowerCase())) {
            viewHolder.append.setText(mAppendReply);
        } else if ("c".equals(bean.getCommentMsgType().toLowerCase())) {
            viewHolder.append.setText(mAppendComment);
        }
    }

    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentMsgBean bean = (CommentMsgBean) v.getTag();
            if (bean == null) {
                return;
            }
            // A picture tap keeps the defaults (0 and -1). A comment tap sends 1 plus the bean's
            // comment id, for example 1 and 8812 for comment id 8812.
            int jumpComment = 0;
            long commentId = -1;
            switch (v.getId()) {
                case R.id.icl_post_pic:
                    break;
                case R.id.icl_comment:
                    jumpComment = 1;
                    commentId = bean.getCommentId();
                    break;
            }
            // Launches from the activity on top of ActivityStack rather than from the clicked
            // view's context.
            RBActivityLauncherUtils
                    .enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(),
                            bean.getPostId(), jumpComment, commentId);
        }
    };

    private View.OnClickListener mAvatarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentMsgBean bean = (CommentMsgBean) v.getTag();
            if (bean == null) {
                return;
            }
            // The sender id is passed as its decimal string, so 12345 becomes "12345".
            RBActivityLauncherUtils.enterUserHomeActivity(
                    ActivityStack.getInstance().getTopActivity(),
                    Long.toString(bean.getSenderId()));
        }
    };

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Listeners are attached once per holder at creation, and all holders share the same two
     * listener instances.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private SimpleDraweeView postPic;
        private TextView nick;
        private TextView time;
        private TextView comment;
        private TextView append;
        private View itemView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.icl_avatar);
            this.postPic = itemView.findViewById(R.id.icl_post_pic);
            this.nick = itemView.findViewById(R.id.icl_nick);
            this.time = itemView.findViewById(R.id.icl_time);
            this.comment = itemView.findViewById(R.id.icl_comment);
            this.append = itemView.findViewById(R.id.icl_nick_append);
            this.itemView = itemView;

            comment.setOnClickListener(mItemOnClickListener);
            postPic.setOnClickListener(mItemOnClickListener);
            avatar.setOnClickListener(mAvatarOnClickListener);
        }
    }

}
