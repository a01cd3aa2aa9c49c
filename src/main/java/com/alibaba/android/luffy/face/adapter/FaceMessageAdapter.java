/*
 * Shows face-link messages in a RecyclerView, choosing one of five row layouts for each message
 * from its one-letter message type. It also shows a single placeholder row when a load returned
 * nothing. Data enters through addList or refreshList, which set the loaded flag and notify the
 * view; until the first call the list has no rows. getItemViewType maps a message to a type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it, blurring the
 * avatar and hiding the name when a label's sender is not disclosed. On clicks, holders read the
 * shared items list by layout position and pass reply, delete and report actions to the listener.
 */
package com.alibaba.android.luffy.face.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkMessage;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.rainbow.commonui.view.UserLabelLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FaceMessageAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows and read strings, colors and dimensions; also passed on when opening a
     * user's home page.
     */
    private Context context;
    /**
     * Backing list for every row; click handlers in the holders index it directly by layout
     * position, so row positions must match list indices.
     */
    private List<FaceLinkMessage> items;
    /**
     * Stays false until the first addList, which keeps the placeholder row from showing before any
     * data has arrived.
     */
    private boolean loaded = false;
    /**
     * Row type codes returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_NULL_PAGE = 0; //空页面
    private static final int TYPE_COMMENT = 1; //评论
    private static final int TYPE_REPLY = 2; //回复
    private static final int TYPE_SCORE = 3; //赞了我
    private static final int TYPE_LABEL = 4; //留下了标签
    private static final int TYPE_LABEL_REPLY = 5; //回复了你的标签

    public FaceMessageAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Splits a label message's content on the pipe character into one bean per label, each
     * carrying the sender's avatar, a count of 1 and the sent flag. For example, content "a|b"
     * gives two beans, "a" and "b". Returns null when the item is null or its content is empty, so
     * callers check for null before use.
     */
    private List<LabelResultListBean> parseLabels(FaceLinkMessage item) {
        List<LabelResultListBean> labels = null;
        if(item != null && !TextUtils.isEmpty(item.getContent())) {
            // The pipe is escaped because String.split takes a regular expression, where an
            // unescaped pipe means alternation.
            String[] labelTexts = item.getContent().split("\\|");
            if(labelTexts != null && labelTexts.length > 0) {
                labels = new ArrayList<>();
                for(String labelText : labelTexts) {
                    LabelResultListBean label = new LabelResultListBean();
                    label.setAvatar(item.getSenderAvatar());
                    label.setLabel(labelText);
                    label.setCount(1);
                    label.setSended(true);
                    labels.add(label);
                }
            }
        }
        return labels;
    }

    /**
     * Formats the sender name into the open-identity string, then passes that text, the
     * default-open string and a color resource to TextHighlighter and sets the styled result on
     * the view.
     */
    private void showOpenIdentity(TextView view, String name) {
        String fullText = String.format(context.getResources().getString(R.string.label_msg_open_identity), name);
        String colorText = context.getResources().getString(R.string.label_msg_default_open);
        TextHighlighter highlighter = new TextHighlighter(context, fullText, colorText, R.color.donut_finished_color).fillColor();
        CharSequence sequence = highlighter.getResult();
        view.setText(sequence);
    }

    /**
     * A null list adds nothing but still marks the adapter loaded and refreshes it, so an empty
     * list then shows the placeholder row.
     */
    public void addList(List<FaceLinkMessage> list) {
        if(list != null) {
            items.addAll(list);
        }
        loaded = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(!loaded) {
            return 0;
        }
        // After loading, an empty list reports one row for the placeholder; for example, 0
        // messages give 1 row, and 3 messages give 3 rows.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no messages, the only row is the placeholder, and this returns before items is
        // indexed.
        if (items.size() == 0) {
            return TYPE_NULL_PAGE;
        }
        FaceLinkMessage item = items.get(position);
        // Type "c" is a comment, "r" a reply, "s" a score and "l" a label; any other value, null
        // included, falls through to the label-reply type.
        if ("c".equals(item.getFaceMsgType())){
            return TYPE_COMMENT;
        } else if ("r".equals(item.getFaceMsgType())) {
            return TYPE_REPLY;
        } else if ("s".equals(item.getFaceMsgType())) {
            return TYPE_SCORE;
        } else if ("l".equals(item.getFaceMsgType())) {
            return TYPE_LABEL;
        } else {
            return TYPE_LABEL_REPLY;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder sets its text and icon in its constructor, so there is nothing to
        // bind.
        if (holder instanceof FaceNullPageHolder) {
            return;
        }
        FaceLinkMessage item = items.get(position);
        // The type is derived again from the same item, so each cast below matches the holder that
        // onCreateViewHolder built for this position.
        int type = getItemViewType(position);
        if (type == TYPE_COMMENT || type == TYPE_REPLY) {
            CommentHolder mHolder = (CommentHolder) holder;
            if (item != null) {
                mHolder.avatar.setImageURI(item.getSenderAvatar());
                mHolder.username.setText(item.getSenderName());
                mHolder.content.setText(item.getContent());
                // Passes both the current time and the message's creation time to TimeUtils for
                // the displayed time text.
                mHolder.time.setText(TimeUtils.getFormatTime(context, System.currentTimeMillis(), item.getGmtCreate().getTime()));

                // Only "c" and "r" messages reach this branch, so anything that is not a comment
                // is a reply here.
                if (item.getFaceMsgType().equals("c")) {
                    mHolder.typeText.setText(context.getResources().getString(R.string.face_link_message_type_comment));
                } else {
                    mHolder.typeText.setText(context.getResources().getString(R.string.face_link_message_type_reply));
                }
                // The dot is visible only for unread messages and is reset on every bind, because
                // holders are recycled.
                mHolder.unreadDot.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
            }
        } else if (type == TYPE_SCORE) {
            ScoreHolder mHolder = (ScoreHolder) holder;
            if (item != null) {
                mHolder.avatar.setImageURI(item.getSenderAvatar());
                mHolder.username.setText(item.getSenderName());
                mHolder.time.setText(TimeUtils.getFormatTime(context, System.currentTimeMillis(), item.getGmtCreate().getTime()));
                mHolder.unreadDot.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
            }
        } else if (type == TYPE_LABEL) {
            LabelHolder mHolder = (LabelHolder) holder;
            if (item != null) {
                // A disclosed label sender shows the real avatar; otherwise a blurred avatar URL
                // is built through OssImageUrlBuilder.
                if (item.isLabelDisclose()) {
                    mHolder.avatar.setImageURI(item.getSenderAvatar());
                } else {
                    mHolder.avatar.setImageURI(OssImageUrlBuilder.getBlurUrl(item.getSenderAvatar(), DensityUtil.dip2px(context, 30), 40, 40, true));
                }
                // The current user id is compared with the label sender id converted to a string;
                // when the viewer sent the label, the text names the receiver instead.
                if (UserManager.getInstance().getUid().equals(String.valueOf(item.getLabelSenderId()))) {
                    mHolder.typeText.setText(String.format(context.getResources().getString(R.string.face_link_message_send_text), item.getReceiverName()));
                } else {
                    if (item.isLabelDisclose()) {
                        mHolder.typeText.setText(String.format(context.getResources().getString(R.string.face_link_message_type_create), item.getSenderName()));
                    } else {
                        // For an undisclosed sender, a fixed literal is formatted into the create
                        // text in place of the sender's name.
                        mHolder.typeText.setText(String.format(context.getResources().getString(R.string.face_link_message_type_create), "有人"));
                    }
                }
                // Label type "o" shows only the first parsed label as plain text and hides the
                // label layout; any other type shows all parsed labels in the layout instead.
                if (!TextUtils.isEmpty(item.getLabelType()) && "o".equals(item.getLabelType())) {
                    List<LabelResultListBean> beans = parseLabels(item);
                    if (beans != null && beans.size() > 0) {
                        mHolder.officialLabel.setText(beans.get(0).getLabel());
                    }
                    mHolder.officialLabel.setVisibility(View.VISIBLE);
                    mHolder.labelLayout.setVisibility(View.GONE);
                } else {
                    mHolder.officialLabel.setVisibility(View.GONE);
                    mHolder.labelLayout.setVisibility(View.VISIBLE);
                    List<LabelResultListBean> beans = parseLabels(item);
                    if (beans != null && beans.size() > 0) {
                        mHolder.labelLayout.updateLabelDatas(beans);
                    }
                }
                mHolder.time.setText(TimeUtils.getFormatTime(context, System.currentTimeMillis(), item.getGmtCreate().getTime()));
                mHolder.unreadDot.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
            }
        } else if (type == TYPE_LABEL_REPLY) {
            LabelReplyHolder mHolder = (LabelReplyHolder) holder;
            if (item != null) {
                mHolder.time.setText(TimeUtils.getFormatTime(context, System.currentTimeMillis(), item.getGmtCreate().getTime()));
                // This branch covers a reply written by the same user who left the label, so that
                // label's disclosure state decides the avatar and name.
                if(item.getSenderId() == item.getLabelSenderId()) {
                    if(item.isLabelDisclose()) {
                        mHolder.avatar.setImageURI(item.getSenderAvatar());
                        // When the reply sender has also disclosed themselves, the name is shown
                        // through the highlighted open-identity text.
                        if(item.isDisclose()) {
                            showOpenIdentity(mHolder.username, item.getSenderName());
                        } else {
                            mHolder.username.setText(item.getSenderName());
                        }
                    } else{
                        mHolder.avatar.setImageURI(OssImageUrlBuilder.getBlurUrl(item.getSenderAvatar(), DensityUtil.dip2px(context, 30), 40, 40, true));
                        // An undisclosed label sender is shown as yourself_text to the sender
                        // themselves and as gender_text to anyone else.
                        if (UserManager.getInstance().getUid().equals(String.valueOf(item.getSenderId()))) {
                            mHolder.username.setText(context.getResources().getString(R.string.yourself_text));
                        } else {
                            mHolder.username.setText(context.getResources().getString(R.string.gender_text));
                        }
                    }
                } else{
                    // A reply from someone other than the label sender always shows the real
                    // avatar and name.
                    mHolder.avatar.setImageURI(item.getSenderAvatar());
                    mHolder.username.setText(item.getSenderName());
                }
                mHolder.content.setText(item.getContent());
                mHolder.unreadDot.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Stays null only for a view type outside 0–5, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_NULL_PAGE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_face_msg_null_page, parent, false);
            viewHolder = new FaceNullPageHolder(v);
        } else if (viewType == TYPE_COMMENT || viewType == TYPE_REPLY) {
            v = LayoutInflater.from(context).inflate(R.layout.item_face_message_comment, parent, false);
            viewHolder = new CommentHolder(v);
        } else if (viewType == TYPE_SCORE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_face_message_score, parent, false);
            viewHolder = new ScoreHolder(v);
        } else if (viewType == TYPE_LABEL) {
            v = LayoutInflater.from(context).inflate(R.layout.item_face_message_label, parent, false);
            viewHolder = new LabelHolder(v);
        } else if(viewType == TYPE_LABEL_REPLY) {
            v = LayoutInflater.from(context).inflate(R.layout.item_face_message_label_reply, parent, false);
            viewHolder = new LabelReplyHolder(v);
        }
        return viewHolder;
    }

    /**
     * Clearing first and then calling addList replaces the whole list; addList sets loaded and
     * notifies, even when the list is null.
     */
    public void refreshList(List<FaceLinkMessage> list) {
        items.clear();
        addList(list);
    }

    /**
     * Shared by the comment and reply types; it sets no click listeners, so these rows do nothing
     * when tapped.
     */
    private class CommentHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private TextView username;
        private TextView typeText;
        private TextView content;
        private TextView time;
        private View unreadDot;

        CommentHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.iv_face_msg_avatar);
            username = v.findViewById(R.id.tv_face_msg_username);
            typeText = v.findViewById(R.id.tv_face_msg_type);
            content = v.findViewById(R.id.tv_face_msg_content);
            time = v.findViewById(R.id.tv_face_msg_time);
            unreadDot = v.findViewById(R.id.iv_face_msg_avatar_dot);
        }
    }

    private class ScoreHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        private TextView username;
        private TextView time;
        private final View unreadDot;

        ScoreHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.iv_face_msg_avatar);
            username = v.findViewById(R.id.tv_face_msg_username);
            time = v.findViewById(R.id.tv_face_msg_time);
            unreadDot = v.findViewById(R.id.iv_face_msg_avatar_dot);

            // getLayoutPosition returns -1 while the holder is not laid out, and the guard skips
            // the tap in that case instead of indexing items with -1.
            avatar.setOnClickListener(v1 -> {
                int i = getLayoutPosition();
                if (i < 0) {
                    return;
                }
                String senderId = String.valueOf(items.get(i).getSenderId());
                RBActivityLauncherUtils.enterUserHomeActivity(context, senderId);
            });
        }
    }

    private class LabelHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;

        private UserLabelLayout labelLayout;

        private TextView typeText;
        private TextView time;

        private TextView officialLabel;

        private final View unreadDot;

        LabelHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.iv_face_msg_avatar);
            labelLayout = v.findViewById(R.id.face_msg_label_layout);
            typeText = v.findViewById(R.id.tv_face_msg_type);
            time = v.findViewById(R.id.tv_face_msg_time);
            unreadDot = v.findViewById(R.id.iv_face_msg_avatar_dot);
            officialLabel = v.findViewById(R.id.face_msg_official_label);

            setupLabelLayout();
            avatar.setOnClickListener(v1 -> {
                int i = getLayoutPosition();
                if (i < 0) {
                    return;
                }
                // Tapping the avatar opens the sender's home page only when the label sender is
                // disclosed, which matches the blurred avatar shown otherwise.
                if(!items.get(i).isLabelDisclose()) {
                    return;
                }
                String senderId = String.valueOf(items.get(i).getSenderId());
                RBActivityLauncherUtils.enterUserHomeActivity(context, senderId);
            });

            // A tap on the row and a tap on a label, set up in setupLabelLayout, both send the
            // message to onReplyItemClick.
            v.setOnClickListener(v1 -> {
                int i = getLayoutPosition();
                if (i < 0) {
                    return;
                }
                if (listener != null) {
                    listener.onReplyItemClick(items.get(i));
                }
            });
        }

        /**
         * Styles the label layout once for each holder: no counts, no minimum width, fixed height,
         * size, color, bold text, and labels that can be clicked.
         */
        private void setupLabelLayout() {
            labelLayout.setShowCount(false);
            labelLayout.disableMinWidth();
            labelLayout.setTextHeight(context.getResources().getDimensionPixelSize(R.dimen.face_message_label_height));
            labelLayout.setTextBackground(R.drawable.bg_label_face_message, R.drawable.bg_label_face_message);
            labelLayout.setMarginBottom(context.getResources().getDimensionPixelSize(R.dimen.face_message_label_margin_bottom));
            labelLayout.setTextSize(12);
            labelLayout.setTextColor(
                    context.getResources().getColor(R.color.face_message_label_text_color),
                    context.getResources().getColor(R.color.face_message_label_text_color));
            labelLayout.setTextStyleBold(true);
            labelLayout.setLabelClickable(true);
            // The second argument is null; each label click is handled like a row click for the
            // same position.
            labelLayout.setLabelClickListener(v -> {
                int i = getLayoutPosition();
                if (i < 0) {
                    return;
                }
                if (listener != null) {
                    listener.onReplyItemClick(items.get(i));
                }
            }, null);
        }
    }

    private class LabelReplyHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;

        private TextView content;
        private TextView username;
        private TextView time;

        private final View unreadDot;

        LabelReplyHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.iv_face_msg_avatar);
            content = v.findViewById(R.id.tv_face_label_msg_content);
            username = v.findViewById(R.id.tv_face_msg_username);
            time = v.findViewById(R.id.tv_face_msg_time);
            unreadDot = v.findViewById(R.id.iv_face_msg_avatar_dot);

            avatar.setOnClickListener(v1 -> {
                int i = getLayoutPosition();
                if (i < 0) {
                    return;
                }
                FaceLinkMessage item = items.get(i);
                // Blocks navigation in the case where onBindViewHolder shows a blurred avatar,
                // namely a reply from an undisclosed label sender.
                if(item.getSenderId() == item.getLabelSenderId() && !item.isLabelDisclose()) {
                    return;
                }
                String senderId = String.valueOf(items.get(i).getSenderId());
                RBActivityLauncherUtils.enterUserHomeActivity(context, senderId);
            });

            v.setOnClickListener(v1 -> {
                int i = getLayoutPosition();
                if (i < 0) {
                    return;
                }
                if (listener != null) {
                    listener.onReplyItemClick(items.get(i));
                }
            });

            // A long press on the viewer's own reply asks the listener to delete it and passes its
            // position; on anyone else's reply it asks the listener to report it. Returning true
            // consumes the press in every case.
            v.setOnLongClickListener(v1 -> {
                int i = getLayoutPosition();
                if (i < 0) {
                    return true;
                }
                FaceLinkMessage item = items.get(i);
                if (UserManager.getInstance().getUid().equals(String.valueOf(item.getSenderId()))) {
                    if (listener != null) {
                        listener.onDeleteItemClick(item, i);
                    }
                } else {
                    if (listener != null) {
                        listener.onReportItemClick(item);
                    }
                }
                return true;
            });
        }
    }

    /**
     * The icon and hint text are set once here, so onBindViewHolder skips this holder.
     */
    private class FaceNullPageHolder extends RecyclerView.ViewHolder {
        TextView nullText;
        ImageView nullIcon;

        FaceNullPageHolder(View v) {
            super(v);
            nullText = v.findViewById(R.id.ifmnp_null_text);
            nullIcon = v.findViewById(R.id.ifmnp_null_icon);
            nullIcon.setImageResource(R.drawable.icon_face_msg_null);
            nullText.setText(R.string.face_msg_null_hint);
        }
    }

    /**
     * Null until setListener is called; every handler checks it for null, so clicks before then
     * are ignored.
     */
    private FaceMessageListener listener;

    /**
     * Receives the row actions: delete with the row position, report, and reply.
     */
    public interface FaceMessageListener {
        void onDeleteItemClick(FaceLinkMessage item, int position);
        void onReportItemClick(FaceLinkMessage item);
        void onReplyItemClick(FaceLinkMessage item);
    }

    public void setListener(FaceMessageListener listener) {
        this.listener = listener;
    }
}
