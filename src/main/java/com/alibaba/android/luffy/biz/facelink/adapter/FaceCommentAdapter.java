/*
 * Shows a list of comments under an optional header row that summarises secret comments with a
 * count and a strip of overlapping avatars. Callers load comments through refreshData and
 * refreshDataByDelete, attach the header with setHeadView and then setHeadData, and receive taps
 * through OnItemClickListener. A header exists whenever mHeadView is non-null, so adapter
 * positions are shifted by one against commentList; getItemCount, getActualPositionByPosition and
 * the click handlers all rely on that same shift. mCurrentId, set by setReferId, decides who may
 * trigger the long-press callback.
 */
package com.alibaba.android.luffy.biz.facelink.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SecretCommentBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FaceCommentAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Only comments live here; the header is never stored in this list, which is why positions
     * need translating.
     */
    private List<FaceCommentBean> commentList;
    /**
     * Header data read during binding of position 0; it must be set before the header row is
     * bound.
     */
    private SecretCommentBean mSecretComment;
    private View mHeadView;
    private OnItemClickListener mListener;
    /**
     * Compared with the signed-in user's id to allow long-press actions for the owner of the page
     * being viewed.
     */
    private String mCurrentId;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    public FaceCommentAdapter(Context context) {
        mContext = context;
        commentList = new ArrayList<>();
    }

    public void setReferId(String id) {
        mCurrentId = id;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * With isFirst true the list is replaced, otherwise the new page is appended after the
     * existing comments; either way the whole list is redrawn.
     */
    public void refreshData(List<FaceCommentBean> list, boolean isFirst) {
        if (isFirst) {
            commentList.clear();
        }
        commentList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes the first comment equal to bean, using the bean's own equals; if none matches the
     * list is unchanged but still redrawn.
     */
    public void refreshDataByDelete(FaceCommentBean bean) {
        commentList.remove(bean);
        notifyDataSetChanged();
    }

    /**
     * Counts comments only, so it is one less than getItemCount when a header is present.
     */
    public int getCommentCount() {
        return commentList.size();
    }

    public void setHeadData(SecretCommentBean data) {
        mSecretComment = data;
        notifyItemInserted(0);
    }

    /**
     * Only stores the view; the caller must do this before the list is first laid out, because the
     * header row exists only while this is non-null.
     */
    public void setHeadView(View headView) {
        mHeadView = headView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when a header view was supplied.
        if (mHeadView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            // The same header view instance is wrapped, so there is exactly one header row.
            viewHolder = new CommentHeadHolder(mHeadView);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_face_comment, parent, false);
            viewHolder = new CommentHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            if (holder instanceof CommentHeadHolder) {
                CommentHeadHolder headHolder = (CommentHeadHolder) holder;
                // The count from the secret comment bean fills a format string resource.
                headHolder.mHeadText.setText(String.format(mContext.getString(R.string.face_secret_comment_count), mSecretComment.getCount()));
                updateAvatarList(headHolder.mAvatarContainer, mSecretComment.getAvatarList());
            }
        } else {
            // Example: with a header, adapter position 3 maps to commentList index 2; without one
            // it stays 3.
            int realPos = getActualPositionByPosition(position);
            FaceCommentBean bean = commentList.get(realPos);
            if (bean == null) {
                return;
            }
            if (holder instanceof CommentHolder) {
                CommentHolder viewHolder = (CommentHolder) holder;
                viewHolder.avatar.setImageURI(bean.getSenderAvatar());
                viewHolder.userName.setText(bean.getSenderName());
                viewHolder.content.setText(bean.getContent());
                // The creation time in milliseconds is passed together with the current time so
                // the text is relative to now.
                viewHolder.timestamp.setText(TimeUtils.getFormatTime(mContext, System.currentTimeMillis(), bean.getGmtCreate().getTime()));
                // The secret flag is shown for any non-empty value other than "n".
                if (TextUtils.isEmpty(bean.getSecret()) || bean.getSecret().equals("n")) {
                    viewHolder.secretImg.setVisibility(View.GONE);
                } else {
                    viewHolder.secretImg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header when it exists.
        return mHeadView != null ? commentList.size() + 1 : commentList.size();
    }

    private int getActualPositionByPosition(int position) {
        return mHeadView != null ? position - 1 : position;
    }

    /**
     * Replaces the container's views with one overlapping round avatar per URL. A null or empty
     * list leaves it empty.
     */
    private void updateAvatarList(FrameLayout container, List<String> avatarList) {
        container.removeAllViews();
        if (avatarList == null || avatarList.size() < 1) return;
        // Sizes are converted from dp to pixels for the current screen density.
        int avatarWidth = DensityUtil.dip2px(mContext, 30);
        int overlap = DensityUtil.dip2px(mContext, 6f);
        int borderWidth = DensityUtil.dip2px(mContext, 2f);
        for (int i = 0; i < avatarList.size(); i++) {
            SimpleDraweeView avatarView = new SimpleDraweeView(mContext);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(20);
            roundingParams.setBorderColor(mContext.getResources().getColor(R.color.face_comment_avatar_stroke_color));
            roundingParams.setBorderWidth(borderWidth);
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = builder
                    .setPlaceholderImage(R.drawable.ic_launcher)
                    .setRoundingParams(roundingParams)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(AliYunPicServerUtils.getBlurUrl(avatarList.get(i), DensityUtil.dip2px(mContext, 30), 20, 18, true))
                    .setOldController(avatarView.getController())
                    .build();
            avatarView.setController(controller);
            avatarView.setHierarchy(hierarchy);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(avatarWidth, avatarWidth);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params);
            // Each following avatar is shifted right so that neighbours overlap
            if (i != 0) {
                // Each step is the avatar width minus the overlap; at density 2 that is 60 - 12 =
                // 48 px, so the third avatar (i = 2) starts at 96 px.
                layoutParams.leftMargin = (avatarWidth - overlap) * i;
            }
            container.addView(avatarView, layoutParams);
        }
    }

    private class CommentHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private TextView userName;
        private TextView content;
        private TextView timestamp;
        private ImageView secretImg;

        public CommentHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView
                    .findViewById(R.id.iv_face_comment_avatar);
            userName = (TextView) itemView
                    .findViewById(R.id.tv_face_comment_username);
            content = (TextView) itemView
                    .findViewById(R.id.tv_face_comment_content);
            timestamp = (TextView) itemView
                    .findViewById(R.id.tv_face_comment_timestamp);
            secretImg = (ImageView) itemView.findViewById(R.id.iv_face_secret_flag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is negative while the row is not laid out, so the guard
                    // skips taps in that state.
                    int pos = getLayoutPosition();
                    if (pos >= 0) {
                        int actualPos = getActualPositionByPosition(pos);
                        FaceCommentBean bean = commentList.get(actualPos);
                        if (bean != null && mListener != null) {
                            mListener.onItemClick(bean);
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = getLayoutPosition();
                    if (pos >= 0) {
                        int actualPos = getActualPositionByPosition(pos);
                        FaceCommentBean bean = commentList.get(actualPos);
                        if (bean != null) {
                            // Only the page owner or the comment's sender may act on it
                            if (UserManager.getInstance().getUid().equals(mCurrentId)
                                    || UserManager.getInstance().getUid().equals(String.valueOf(bean.getSenderId()))) {
                                if (mListener != null) {
                                    mListener.onItemLongClick(bean, actualPos);
                                }
                            }
                            // The long press is consumed whenever the comment exists, even when
                            // the user is neither owner nor sender and no callback runs.
                            return true;
                        }
                    }
                    return false;
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getLayoutPosition();
                    if (pos >= 0) {
                        int actualPos = getActualPositionByPosition(pos);
                        FaceCommentBean commentBean = commentList.get(actualPos);
                        // The sender id is turned into a string to open that user's home page.
                        String uid = String.valueOf(commentBean.getSenderId());
                        RBActivityLauncherUtils.enterUserHomeActivity(mContext, uid);
                    }
                }
            });

        }
    }

    private class CommentHeadHolder extends RecyclerView.ViewHolder {

        private FrameLayout mAvatarContainer;
        private TextView mHeadText;

        /**
         * Looks up the count text and avatar container inside the supplied header view.
         */
        public CommentHeadHolder(View itemView) {
            super(itemView);
            mAvatarContainer = (FrameLayout) itemView.findViewById(R.id.fl_face_comment_head_container);
            mHeadText = (TextView) itemView.findViewById(R.id.tv_face_comment_head);
        }
    }

    /**
     * Implemented by the screen that owns the list; the long-press callback receives the index in
     * commentList, not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(FaceCommentBean bean);

        void onItemLongClick(FaceCommentBean bean, int pos);
    }
}
