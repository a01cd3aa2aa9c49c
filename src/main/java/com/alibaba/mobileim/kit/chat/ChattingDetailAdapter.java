/*
 * Binds a message list the caller owns: the adapter keeps the given list itself, so the caller
 * changes it and calls notifyDataSetChanged. Each row goes left or right by comparing the author
 * with the user context's short id, shows a time header when times are on and the gap to the
 * previous message exceeds 300 getTime units, and for the user's own messages shows read state. In
 * select mode, check boxes collect messages in mSelectedList up to MAX_SELECT_COUNT; leaving
 * select mode clears them. Changes of time visibility, translation and read state each redraw the
 * whole list.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.widget.translate.TranslateManager;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.ui.selectfriend.adapter.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of the chat screen: one row per message, the other side's messages on the
 * left and the user's own on the right, with the time when the conversation shows times, the
 * read state of the user's own messages and, in select mode, a check box to pick messages.
 */
public class ChattingDetailAdapter extends WwAsyncBaseAdapter implements IChattingDetailAdapter,
        Conversation.MessageTimeVisibilityChangeListener {

    /** Messages that can be picked at once in select mode. */
    public static final int MAX_SELECT_COUNT = 30;

    /** msg read status: the other side has read the message. */
    private static final int READ_STATUS_READ = 1;

    private final Context mContext;
    /**
     * The caller's list, kept without copying; null is allowed and counts as zero rows.
     */
    private final List<YWMessage> mMsgList;
    private final UserContext mUserContext;
    /**
     * Messages picked in select mode, in pick order; contains and remove go by YWMessage equality.
     */
    private final List<YWMessage> mSelectedList = new ArrayList<YWMessage>();
    private boolean mSelectMode;
    /**
     * Times show until onVisibilityChange turns them off.
     */
    private boolean mShowTime = true;

    /**
     * The views of a message row; the kit's own message views fill the read state part of it.
     */
    public static class SimpleViewHolder {
        public View leftView;
        public View rightView;
        public TextView leftName;
        public TextView rightName;
        public TextView leftContent;
        public TextView rightContent;
        public TextView time;
        public CheckBox mSelectBox;
        /**
         * The read-state area; it may be null when the layout lacks it, which
         * handleMsgReallyReaded allows.
         */
        public View unReadLayout;
        public TextView unReadCount;
        public String extraInfo;
    }

    public ChattingDetailAdapter(Context context, List<YWMessage> msgList, UserContext userContext) {
        mContext = context;
        mMsgList = msgList;
        mUserContext = userContext;
    }

    @Override
    public int getCount() {
        return mMsgList == null ? 0 : mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message id serves as the item id.
        return mMsgList.get(position).getMsgId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleViewHolder holder;
        // A recycled view is reused only when its tag is a SimpleViewHolder; any other view is
        // replaced by a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof SimpleViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.aliwx_chatting_detail_item, parent, false);
            holder = new SimpleViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.show_time);
            holder.leftView = convertView.findViewById(R.id.left_content_layout);
            holder.rightView = convertView.findViewById(R.id.right_content_layout);
            holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
            holder.rightName = (TextView) convertView.findViewById(R.id.right_name);
            holder.leftContent = (TextView) convertView.findViewById(R.id.left_text);
            holder.rightContent = (TextView) convertView.findViewById(R.id.right_text);
            holder.mSelectBox = (CheckBox) convertView.findViewById(R.id.select_box);
            holder.unReadLayout = convertView.findViewById(R.id.unread_layout);
            holder.unReadCount = (TextView) convertView.findViewById(R.id.unread_count);
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
        }
        final YWMessage msg = mMsgList.get(position);
        boolean left = getLeftValue(msg);

        // The first row always shows its time; later rows show it only when their getTime exceeds
        // the previous message's by more than 5*60 = 300, e.g. 1000 after 700 is a gap of 300 and
        // hides, 1001 after 700 shows.
        if (mShowTime && (position == 0 || msg.getTime() - mMsgList.get(position - 1).getTime() > 5 * 60)) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", msg.getTimeInMillisecond()));
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // Both sides are set on every bind because a recycled row may have shown the other side
        // before.
        holder.leftView.setVisibility(left ? View.VISIBLE : View.GONE);
        holder.rightView.setVisibility(left ? View.GONE : View.VISIBLE);
        TextView content = left ? holder.leftContent : holder.rightContent;
        content.setText(msg.getContent());
        setShowName(left ? holder.leftName : holder.rightName, msg);

        // The old listener is cleared first so that setting a recycled box's state does not fire
        // the previous row's listener and change the selection.
        holder.mSelectBox.setOnCheckedChangeListener(null);
        holder.mSelectBox.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        holder.mSelectBox.setChecked(mSelectedList.contains(msg));
        holder.mSelectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // At the limit the box is unchecked again; that call re-enters this listener with
                // false and removes msg, which does nothing since it was never added.
                if (!isChecked) {
                    mSelectedList.remove(msg);
                } else if (mSelectedList.size() < MAX_SELECT_COUNT) {
                    mSelectedList.add(msg);
                } else {
                    buttonView.setChecked(false);
                }
            }
        });
        // The user's own messages are the ones not on the left.
        handleMsgReallyReaded(msg, holder, !left, position);
        return convertView;
    }

    /**
     * True for a message of the other side (shown on the left).
     */
    public boolean getLeftValue(YWMessage msg) {
        // With no user context or short id, every message counts as the other side's and goes
        // left.
        String me = mUserContext == null ? null : mUserContext.getShortUserId();
        return me == null || !me.equals(msg.getAuthorUserId());
    }

    /**
     * Shows whether the other side has read one of the user's own messages; the other side's
     * messages show nothing.
     */
    public void handleMsgReallyReaded(YWMessage msg, SimpleViewHolder holder, boolean isSelf, int position) {
        // A layout without the read-state area shows nothing more.
        if (holder.unReadLayout == null) {
            return;
        }
        if (!isSelf) {
            holder.unReadLayout.setVisibility(View.GONE);
            return;
        }
        holder.unReadLayout.setVisibility(View.VISIBLE);
        if (holder.unReadCount != null) {
            // A status of 1 shows the read text; any other status shows the unread text.
            holder.unReadCount.setText(msg.getMsgReadStatus() == READ_STATUS_READ
                    ? R.string.aliwx_msg_has_read : R.string.aliwx_msg_unread);
        }
    }

    /**
     * The other side has read the message.
     */
    public void setReadllyReaded(YWMessage msg) {
        // Changes the message object itself, then redraws so its row shows the read text.
        msg.setMsgReadStatus(READ_STATUS_READ);
        notifyDataSetChanged();
    }

    public void setShowName(TextView nameView, YWMessage msg) {
        if (nameView == null) {
            return;
        }
        String name = msg.getAuthorUserName();
        // An empty author name falls back to the author id.
        nameView.setText(TextUtils.isEmpty(name) ? msg.getAuthorUserId() : name);
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Leaving select mode clears the picks; entering it keeps whatever is in the list.
        if (!selectMode) {
            mSelectedList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The live list, not a copy: changes by the caller change the adapter's selection.
     */
    public List<YWMessage> getSelectedList() {
        return mSelectedList;
    }

    @Override
    public void onVisibilityChange(boolean visibility) {
        // Redraws so every row applies the new time visibility.
        mShowTime = visibility;
        notifyDataSetChanged();
    }

    @Override
    public void doTranslate(List<YWMessage> msgs) {
        for (YWMessage msg : msgs) {
            // Each message's translated state is kept in the TranslateManager singleton, not in
            // the adapter.
            TranslateManager.getInstance().setTranslated(msg, true);
        }
        notifyDataSetChanged();
    }

    @Override
    public void doBackTranslate(List<YWMessage> msgs) {
        for (YWMessage msg : msgs) {
            // Clears the translated state the same way doTranslate sets it.
            TranslateManager.getInstance().setTranslated(msg, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Rows bind everything they show in getView, so there is nothing left to load.
     */
    @Override
    public void loadAsyncTask() {
    }
}
