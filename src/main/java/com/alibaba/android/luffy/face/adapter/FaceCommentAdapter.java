/*
 * A RecyclerView adapter that lists comments, with an optional header row at adapter position 0
 * whenever a header view has been set. The header shows a formatted count and a strip of
 * overlapping circular avatars taken from headData; each comment row shows the sender avatar, the
 * text and a time relative to now. The presence of headView shifts every comment by one position,
 * so getItemCount, getItemViewType, binding and all three click handlers go through toDataPosition
 * to reach the comments list. Clicks go to the registered ItemClickListener, long-clicks only for
 * permitted users, and avatar taps open the sender's home page.
 */
package com.alibaba.android.luffy.face.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SecretCommentBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FaceCommentAdapter extends RecyclerView.Adapter {

    /**
     * View type for the header row; the header is only ever at adapter position 0.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_ITEM = 1;
    private Context context;
    /**
     * Owned by the adapter and never replaced; refreshData clears or appends to it and
     * refreshDataByDelete removes from it.
     */
    private List<FaceCommentBean> comments;
    /**
     * When non-null, the adapter reserves position 0 for this view and every comment moves down
     * one position.
     */
    private View headView;
    /**
     * Read when the header row is bound, so it must be set before a header bind happens.
     */
    private SecretCommentBean headData;
    private ItemClickListener listener;
    /**
     * Compared with the current user id to decide whether a long-click is passed to the listener.
     */
    private String referId;


    public FaceCommentAdapter(Context context) {
        this.context = context;
        this.comments = new ArrayList<>();
    }

    /**
     * Converts an adapter position to an index in comments: with a header, position 3 maps to
     * index 2; without one, position 3 stays 3.
     */
    private int toDataPosition(int position) {
        return headView != null ? position - 1 : position;
    }

    /**
     * 头像显示
     *
     * @param container   容器
     * @param avatarList 头像列表
     */
    private void loadAvatars(FrameLayout container, List<String> avatarList) {
        // Holders are recycled, so avatars from a previous bind are removed first; a null or empty
        // list leaves the container empty.
        container.removeAllViews();
        if (null == avatarList || avatarList.size() < 1) {
            return;
        }

        // Sizes are given in dp and converted to pixels for the current screen density.
        final int avatarSize = DensityUtil.dip2px(context, 30f);
        final int overlapSize = DensityUtil.dip2px(context, 6f);
        final int strokeWidth = DensityUtil.dip2px(context, 2f);
        // Each avatar is shifted right by (avatarSize - overlapSize) * i so that neighbours
        // overlap by overlapSize; if 30dp is 90px and 6dp is 18px, the third avatar (i = 2) gets
        // leftMargin 144px.
        for (int i = 0; i < avatarList.size(); ++i) {
            DraweeView draweeView = new SimpleDraweeView(context);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            RoundingParams params = RoundingParams.fromCornersRadius(20.0f);
            params.setBorderColor(context.getResources().getColor(R.color.face_comment_avatar_stroke_color));
            params.setBorderWidth(strokeWidth);
            params.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = builder
                    .setPlaceholderImage(R.drawable.ic_launcher)
                    .setRoundingParams(params)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build();
            // The image URI is built by OssImageUrlBuilder.getBlurUrl from the avatar string at
            // the 30dp pixel width, not from the raw avatar value.
            draweeView.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri(OssImageUrlBuilder.getBlurUrl(avatarList.get(i), DensityUtil.dip2px(context, 30f), 20, 18, true))
                            .setOldController(draweeView.getController())
                            .build());
            draweeView.setHierarchy(hierarchy);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
            if (i != 0) {
                layoutParams.leftMargin = (avatarSize - overlapSize) * i;
            }
            container.addView(draweeView, layoutParams);
        }
    }

    /**
     * 获取评论数量
     */
    public int getCommentCount() {
        return comments.size();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header when a header view is set.
        return headView != null ? comments.size() + 1 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every row is an item; with a header only position 0 is the header.
        return headView == null ? TYPE_ITEM : position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEAD) {
            if (holder instanceof HeadViewHolder) {
                HeadViewHolder head = (HeadViewHolder) holder;
                // The header count is substituted into a format string resource.
                head.headCount.setText(String.format(context.getString(R.string.face_secret_comment_count), headData.getCount()));
                loadAvatars(head.headContainer, headData.getAvatarList());
            }
        } else {
            // Comment rows are mapped to list indices past the header; a null entry is left
            // unbound.
            FaceCommentBean commentBean = comments.get(toDataPosition(position));
            if (null == commentBean) {
                return;
            }
            if (holder instanceof CommentViewHolder) {
                CommentViewHolder viewHolder = (CommentViewHolder) holder;
                viewHolder.avatar.setImageURI(commentBean.getSenderAvatar());
                viewHolder.content.setText(commentBean.getContent());
                // The creation time is formatted relative to the current time, so getGmtCreate
                // must be non-null.
                viewHolder.timestamp.setText(TimeUtils.getFormatTime(context, System.currentTimeMillis(), commentBean.getGmtCreate().getTime()));
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEAD) {
            // The same headView instance backs the header holder every time one is created.
            viewHolder = new HeadViewHolder(headView);
        } else {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it yet.
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_face_comment, parent, false);
            viewHolder = new CommentViewHolder(contentView);
        }
        return viewHolder;
    }

    /**
     * 评论添加到列表
     * @param comments 评论
     * @param isFirstPage 是否先清空列表
     */
    public void refreshData(List<FaceCommentBean> comments, boolean isFirstPage) {
        // The first page replaces the list; later pages are appended after the existing comments.
        if (isFirstPage) {
            this.comments.clear();
        }
        this.comments.addAll(comments);
        // A full refresh is used, so positions do not need to be computed for appended rows.
        notifyDataSetChanged();
    }

    /**
     * 从列表删除评论
     * @param commentBean 评论
     */
    public void refreshDataByDelete(FaceCommentBean commentBean) {
        // Removal uses the bean's equals; if the bean is not in the list the list is unchanged but
        // the adapter still refreshes.
        comments.remove(commentBean);
        notifyDataSetChanged();
    }

    /**
     * 标题显示
     * @param headData 数据
     */
    public void setHeadData(SecretCommentBean headData) {
        this.headData = headData;
        // Signals a new row at position 0, which getItemCount only counts once setHeadView has
        // supplied a view.
        notifyItemInserted(0);
    }

    /**
     * 标题view
     * @param headView view
     */
    public void setHeadView(View headView) {
        // No notification is sent, so the header view should be set before the adapter first lays
        // out its rows.
        this.headView = headView;
    }

    /**
     * 回调
     * @param listener 监听
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 所属用户Id
     * @param referId 用户id
     */
    public void setReferId(String referId) {
        this.referId = referId;
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout headContainer;
        private TextView headCount;

        public HeadViewHolder(View itemView) {
            super(itemView);
            headContainer = (FrameLayout) itemView.findViewById(R.id.fl_face_comment_head_container);
            headCount = (TextView) itemView.findViewById(R.id.tv_face_comment_head);
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private TextView content;
        private TextView timestamp;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_face_comment_avatar);
            content = (TextView) itemView.findViewById(R.id.tv_face_comment_content);
            timestamp = (TextView) itemView.findViewById(R.id.tv_face_comment_timestamp);
            // getLayoutPosition is negative while the holder has no position, in which case the
            // tap is ignored.
            itemView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                if (position >= 0) {
                    int realPosition = toDataPosition(position);
                    FaceCommentBean commentBean = comments.get(realPosition);
                    if (null != commentBean) {
                        listener.onItemClick(commentBean);
                    }
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getLayoutPosition();
                if (position >= 0) {
                    int realPosition = toDataPosition(position);
                    FaceCommentBean commentBean = comments.get(realPosition);
                    if (null != commentBean) {
                        // The listener receives the long-click only when the current user is the
                        // referred user or the comment's sender; the event is still consumed
                        // (true) for any non-null comment.
                        if ((UserManager.getInstance().getUid().equals(referId) ||
                                UserManager.getInstance().getUid().equals(String.valueOf(commentBean.getSenderId())))
                                && null != listener) {
                            listener.onItemLongClick(commentBean, realPosition);
                        }
                        return true;
                    }
                }
                return false;
            });
            // Tapping the avatar opens the sender's home page using the sender id as a string.
            avatar.setOnClickListener(v -> {
                int position = getLayoutPosition();
                if (position < 0) {
                    return;
                }
                FaceCommentBean bean = comments.get(toDataPosition(position));
                String senderId = String.valueOf(bean.getSenderId());
                RBActivityLauncherUtils.enterUserHomeActivity(context, senderId);
            });
        }
    }

    /**
     * onItemLongClick receives the index in the comments list, not the adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(FaceCommentBean comment);

        void onItemLongClick(FaceCommentBean comment, int position);
    }

}
