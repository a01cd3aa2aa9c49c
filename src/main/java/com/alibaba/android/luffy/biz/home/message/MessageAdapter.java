/*
 * Shows three lists as one scrolling list, in order: head entry rows, then invite rows, then
 * conversations. Every position method maps a position into the right list by subtracting the
 * sizes of the lists before it. Each setter replaces one list and refreshes everything. Entry rows
 * open a page chosen by their MessageModel type. Conversation rows open a chat, and on long press
 * show a delete choice that is passed to the ItemDeleteListener.
 */
package com.alibaba.android.luffy.biz.home.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.message.model.MessageModel;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message page: the fixed entry rows (new friends, post messages, face messages), the
 * invite-code row, then one row per conversation. A tap opens the row's page; a long press on a
 * conversation offers to delete it.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private final Context context;
    /**
     * These three lists share one position range: head first, then invite, then content. Each
     * setter copies the caller's items in, and a null list counts as empty.
     */
    private final List<MessageBean> headList = new ArrayList<>();
    private final List<MessageBean> inviteList = new ArrayList<>();
    private final List<MessageContentBean> contentList = new ArrayList<>();
    /**
     * May stay null. In that case a long press on a conversation shows no dialog.
     */
    private ItemDeleteListener listener;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ItemDeleteListener listener) {
        this.listener = listener;
    }

    public void setHeadData(List<MessageBean> list) {
        headList.clear();
        if (list != null) {
            headList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller that changes it must also notify the adapter.
     */
    public List<MessageBean> getHeadList() {
        return headList;
    }

    public void setInviteData(List<MessageBean> list) {
        inviteList.clear();
        if (list != null) {
            inviteList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setContentData(List<MessageContentBean> list) {
        contentList.clear();
        if (list != null) {
            contentList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The first conversation row after position that has unread messages, searching on from the
     * top when none follows; -1 when no row has any.
     */
    public int getUnreadItemAfter(int position) {
        // Example: with 3 head rows, 1 invite row and unread conversations at content indexes 0
        // and 5, the unread positions are 4 and 9. getUnreadItemAfter(4) returns 9.
        // getUnreadItemAfter(9) finds nothing later and wraps around to 4.
        int first = headList.size() + inviteList.size();
        int found = -1;
        for (int i = 0; i < contentList.size(); i++) {
            if (contentList.get(i).getUnreadCount() > 0) {
                int adapterPosition = first + i;
                if (adapterPosition > position) {
                    return adapterPosition;
                }
                if (found < 0) {
                    found = adapterPosition;
                }
            }
        }
        return found;
    }

    @Override
    public int getItemCount() {
        return headList.size() + inviteList.size() + contentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The boundaries are the running list sizes: with 3 head rows and 1 invite row, positions
        // 0 to 2 are head rows, 3 is the invite row and 4 onward are conversations.
        if (position < headList.size()) {
            return MessageBean.TYPE_ITEM_HEAD;
        }
        if (position < headList.size() + inviteList.size()) {
            return MessageBean.TYPE_ITEM_INVITE;
        }
        return MessageBean.TYPE_ITEM_CONTENT;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three row types use one layout and one holder, so each bind must set every view and
        // both listeners.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == MessageBean.TYPE_ITEM_CONTENT) {
            bindContent(holder, contentList.get(position - headList.size() - inviteList.size()));
            return;
        }
        MessageBean bean = viewType == MessageBean.TYPE_ITEM_HEAD
                ? headList.get(position) : inviteList.get(position - headList.size());
        // A head or invite bean must carry a MessageModel, or this cast throws.
        MessageModel model = (MessageModel) bean.getBean();
        holder.avatar.setActualImageResource(model.getHeadRes());
        holder.name.setText(model.getItemName());
        // Cleared because a recycled holder may still show a conversation's text and time.
        holder.content.setText(null);
        holder.time.setText(null);
        bindRemind(holder.remind, model.isShowRemind(), model.getRemindCount());
        holder.itemView.setOnClickListener(v -> openEntry(model.getType()));
        // Removes any delete handler left on a holder that last showed a conversation.
        holder.itemView.setOnLongClickListener(null);
    }

    private void bindContent(MessageViewHolder holder, MessageContentBean bean) {
        holder.avatar.setImageURI(bean.getAvatarPath());
        holder.name.setText(bean.getUserName());
        holder.content.setText(bean.getContent());
        // A send time of zero or less shows no time; otherwise it is shown relative to now, such
        // as a number of minutes ago.
        holder.time.setText(bean.getSendTime() > 0
                ? DateUtils.getRelativeTimeSpanString(bean.getSendTime()) : null);
        bindRemind(holder.remind, bean.getUnreadCount() > 0, bean.getUnreadCount());
        holder.itemView.setOnClickListener(v -> openConversation(bean));
        holder.itemView.setOnLongClickListener(v -> {
            // The position is read when the press happens, so it stays right after rows above have
            // moved. It can be RecyclerView.NO_POSITION if the row is already leaving.
            confirmDelete(holder.getAdapterPosition(), bean.getConversationId());
            return true;
        });
    }

    private static void bindRemind(TextView remind, boolean show, int count) {
        remind.setVisibility(show ? View.VISIBLE : View.GONE);
        // A count of 0 leaves the badge text empty, even when show is true.
        remind.setText(count > 0 ? String.valueOf(count) : "");
    }

    private void openEntry(int type) {
        // Type 0 opens invite-code entry, 1 the friend request list, 2 post messages, and 3 face
        // messages. Any other type does nothing.
        switch (type) {
            case 0:
                // The invite-code launcher needs an Activity, so with any other context this tap
                // does nothing.
                if (context instanceof Activity) {
                    RBActivityLauncherUtils.enterInviteCodeActivity((Activity) context);
                }
                break;
            case 1:
                ARouter.getInstance().build("/rainbow/friends/request/list").navigation(context);
                break;
            case 2:
                ARouter.getInstance().build("/rainbow/friends/postmsglist").navigation(context);
                break;
            case 3:
                ARouter.getInstance().build("/rainbow/face/new/message").navigation(context);
                break;
            default:
                break;
        }
    }

    private void openConversation(MessageContentBean bean) {
        // Group (tribe) conversations open by tribe id; all others open a one-to-one chat by user
        // id and open id.
        if (bean.isTribeMsg()) {
            RBActivityLauncherUtils.enterTribeChattingActivity(context, bean.getTribeId(), bean.getUserName());
        } else {
            RBActivityLauncherUtils.enterChattingActivity(context, bean.getUserId(), bean.getOpenId(), bean.getUserName());
        }
    }

    private void confirmDelete(int position, String conversationId) {
        if (listener == null) {
            return;
        }
        // The dialog has one Delete item. Choosing it only calls the listener; the adapter does
        // not remove the row itself, so the caller must update contentList.
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.delete)},
                        (dialog, which) -> listener.onItemDelete(position, conversationId))
                .show();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView remind;

        MessageViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imsg_avatar);
            name = itemView.findViewById(R.id.imsg_name);
            content = itemView.findViewById(R.id.imsg_content);
            time = itemView.findViewById(R.id.imsg_time);
            remind = itemView.findViewById(R.id.imsg_remind);
        }
    }
}
