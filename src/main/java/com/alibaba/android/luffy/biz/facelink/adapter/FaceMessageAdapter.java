/*
 * Shows a feed of notifications about a user's face page, choosing a row layout from each
 * message's type code. getItemViewType maps the code to one of four view types, onCreateViewHolder
 * inflates the matching layout and onBindViewHolder fills it from the same list position. Comment
 * and reply messages share one layout and differ only in their type label. Messages are only ever
 * appended through refreshList.
 */
package com.alibaba.android.luffy.biz.facelink.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.model.FaceMessageBean;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FaceMessageAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<FaceMessageBean> mMessageList;
    private static final int TYPE_MESSAGE_COMMENT = 1;
    private static final int TYPE_MESSAGE_REPLY = 2;
    private static final int TYPE_MESSAGE_SCORE = 3;
    private static final int TYPE_MESSAGE_LABEL = 4;

    public FaceMessageAdapter(Context context) {
        mContext = context;
        mMessageList = new ArrayList<>();
    }

    /**
     * New messages are added after the existing ones; nothing is ever cleared, and a null list
     * still triggers a redraw.
     */
    public void refreshList(List<FaceMessageBean> list) {
        if (list != null) {
            mMessageList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        FaceMessageBean bean = mMessageList.get(position);
        int type;
        // Code "c" is a comment, "r" a reply, "s" a score; any other code, including null, is
        // shown as a label message.
        if ("c".equals(bean.getFaceMsgType())) {
            type = TYPE_MESSAGE_COMMENT;
        } else if ("r".equals(bean.getFaceMsgType())) {
            type = TYPE_MESSAGE_REPLY;
        } else if ("s".equals(bean.getFaceMsgType())) {
            type = TYPE_MESSAGE_SCORE;
        } else {
            type = TYPE_MESSAGE_LABEL;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Comment and reply rows share one layout and holder.
            case TYPE_MESSAGE_COMMENT:
            case TYPE_MESSAGE_REPLY:
                View commentView = LayoutInflater.from(mContext).inflate(R.layout.item_face_message_comment, parent, false);
                holder = new CommentHolder(commentView);
                break;
            case TYPE_MESSAGE_SCORE:
                View scoreView = LayoutInflater.from(mContext).inflate(R.layout.item_face_message_score, parent, false);
                holder = new ScoreHolder(scoreView);
                break;
            case TYPE_MESSAGE_LABEL:
                View labelView = LayoutInflater.from(mContext).inflate(R.layout.item_face_message_label, parent, false);
                holder = new LabelHolder(labelView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        FaceMessageBean data = mMessageList.get(pos);
        // The type is recomputed from the same position, so it always matches the holder created
        // for it.
        switch (getItemViewType(pos)) {
            case TYPE_MESSAGE_SCORE:
                ScoreHolder scoreHolder = (ScoreHolder) viewHolder;
                if (data != null) {
                    scoreHolder.avatarImage.setImageURI(data.getSenderAvatar());
                    scoreHolder.userName.setText(data.getSenderName());
                    scoreHolder.timestamp.setText(TimeUtils.getFormatTime(mContext, System.currentTimeMillis(), data.getGmtCreate().getTime()));
                }
                break;
            case TYPE_MESSAGE_REPLY:
            case TYPE_MESSAGE_COMMENT:
                CommentHolder commentHolder = (CommentHolder) viewHolder;
                if (data != null) {
                    commentHolder.avatarImage.setImageURI(data.getSenderAvatar());
                    commentHolder.userName.setText(data.getSenderName());
                    commentHolder.content.setText(data.getContent());
                    commentHolder.timestamp.setText(TimeUtils.getFormatTime(mContext, System.currentTimeMillis(), data.getGmtCreate().getTime()));
                    // This case only runs for code "c" or "r", so the type is non-null here.
                    if (data.getFaceMsgType().equals("c")) {
                        commentHolder.messageType.setText(mContext.getResources().getString(R.string.face_link_message_type_comment));
                    } else {
                        commentHolder.messageType.setText(mContext.getResources().getString(R.string.face_link_message_type_reply));
                    }
                }
                break;
            case TYPE_MESSAGE_LABEL:
                LabelHolder labelHolder = (LabelHolder) viewHolder;
                if (data != null) {
                    labelHolder.avatarImage.setImageURI(data.getSenderAvatar());
                    labelHolder.userName.setText(data.getSenderName());
                    // For label messages the content text is shown as the label itself.
                    labelHolder.label.setText(data.getContent());
                    labelHolder.timestamp.setText(TimeUtils.getFormatTime(mContext, System.currentTimeMillis(), data.getGmtCreate().getTime()));
                    // Label messages always show the "create" type text.
                    labelHolder.messageType.setText(mContext.getResources().getString(R.string.face_link_message_type_create));
                }
                break;
        }

    }

    private class CommentHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarImage;
        private TextView userName;
        private TextView messageType;
        private TextView content;
        private TextView timestamp;

        public CommentHolder(View itemView) {
            super(itemView);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_face_msg_avatar);
            userName = (TextView) itemView.findViewById(R.id.tv_face_msg_username);
            messageType = (TextView) itemView.findViewById(R.id.tv_face_msg_type);
            content = (TextView) itemView.findViewById(R.id.tv_face_msg_content);
            timestamp = (TextView) itemView.findViewById(R.id.tv_face_msg_time);
        }
    }

    private class ScoreHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarImage;
        private TextView userName;
        private TextView timestamp;

        public ScoreHolder(View itemView) {
            super(itemView);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_face_msg_avatar);
            userName = (TextView) itemView.findViewById(R.id.tv_face_msg_username);
            timestamp = (TextView) itemView.findViewById(R.id.tv_face_msg_time);
        }
    }

    private class LabelHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatarImage;
        private TextView userName;
        private TextView messageType;
        private TextView label;
        private TextView timestamp;

        public LabelHolder(View itemView) {
            super(itemView);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_face_msg_avatar);
            userName = (TextView) itemView.findViewById(R.id.tv_face_msg_username);
            label = (TextView) itemView.findViewById(R.id.tv_face_msg_label);
            messageType = (TextView) itemView.findViewById(R.id.tv_face_msg_type);
            timestamp = (TextView) itemView.findViewById(R.id.tv_face_msg_time);
            // Only label rows open the sender's home page when the avatar is tapped.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no header in this adapter, so the layout position indexes
                    // mMessageList directly; negative positions are skipped.
                    int pos = getLayoutPosition();
                    if (pos >= 0) {
                        FaceMessageBean data = mMessageList.get(pos);
                        String uid = String.valueOf(data.getSenderId());
                        RBActivityLauncherUtils.enterUserHomeActivity(mContext, uid);
                    }
                }
            });
        }
    }
}
