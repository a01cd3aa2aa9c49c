/*
 * Shows the conversation service's conversations in a ListView. refresh reloads the whole list on
 * resume, on onShow and on each P2P push; the push listener posts refresh to the main looper so
 * the list and adapter are changed only on the UI thread. Row names come from the app's advices
 * first, then from the P2P contact, then from the short form of the conversation id. A click is
 * offered to the advice's onItemClick; if not consumed, the advice's intent or a built chat intent
 * is used, the conversation is marked read and the activity starts. The push listener is added in
 * onCreateView and removed in onDestroyView, both only when a conversation service was obtained.
 */
package com.alibaba.mobileim.kit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.ui.IYWConversationFragment;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of an open (app key) account: each conversation with its name, latest
 * content and time and unread count, refreshed when messages are pushed; a click opens the
 * chat. The app's conversation advices may name a conversation or take the click.
 */
public class OpenConversationFragment extends AspectConversationFragment implements IYWConversationFragment {

    /**
     * Bound to the main looper, so posted refreshes run on the UI thread whatever thread the push
     * came on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the adapter and the click listener: list positions index it directly, so it is
     * only changed in refresh, which then calls notifyDataSetChanged.
     */
    private final List<YWConversation> mConversations = new ArrayList<YWConversation>();
    private IYWConversationService mConversationService;
    private ConversationAdapter mAdapter;
    private View mEmptyView;

    /**
     * Posts the refresh rather than running it, because adapter data must change on the UI thread.
     */
    private final IYWP2PPushListener mPushListener = new IYWP2PPushListener() {
        @Override
        public void onPushMessage(IYWContact contact, List<YWMessage> messages) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.aliwx_conversation_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.conversation_list);
        mEmptyView = view.findViewById(R.id.conversation_empty);
        mAdapter = new ConversationAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The list has no header views, so the click position is the index into
                // mConversations.
                openConversation(mConversations.get(position));
            }
        });
        // Without mIMKit no service is kept, refresh returns at once and the list stays empty.
        if (mIMKit != null) {
            mConversationService = mIMKit.getConversationService();
            mConversationService.addP2PPushListener(mPushListener);
        }
        // Called after the views and listener are set, so the advice sees a ready fragment.
        onInitFinished(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener so pushes no longer post refreshes to a fragment whose view is
        // gone.
        if (mConversationService != null) {
            mConversationService.removeP2PPushListener(mPushListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        refresh();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void refresh() {
        // Before onCreateView, or when no service was obtained, there is nothing to fill.
        if (mAdapter == null || mConversationService == null) {
            return;
        }
        // The whole list is replaced on each call, so row order is the order the service returns.
        mConversations.clear();
        mConversations.addAll(mConversationService.getConversationList());
        mAdapter.notifyDataSetChanged();
        // The empty view shows only while there are no conversations.
        mEmptyView.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String getName(YWConversation conversation) {
        // Order of names: advice V2, then the custom advice name, then the P2P contact's show name
        // (its user id if that is empty), then the short id; e.g. with no advice name and a
        // contact showing "" with id "u1", the row shows "u1".
        String name = getConversationNameV2(conversation);
        if (name == null) {
            name = getCustomConversationName(conversation);
        }
        if (name == null && conversation.getConversationBody() instanceof YWP2PConversationBody) {
            IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
            if (contact != null) {
                name = !TextUtils.isEmpty(contact.getShowName()) ? contact.getShowName() : contact.getUserId();
            }
        }
        return name != null ? name : AccountUtils.getShortUserID(conversation.getConversationId());
    }

    private void openConversation(YWConversation conversation) {
        // True means the advice handled the click: the conversation is not marked read and no
        // activity starts.
        if (onItemClick(this, conversation)) {
            return;
        }
        // An intent from the advice is used as it is; a chat intent is built only when it returns
        // null.
        Intent intent = getConversationItemClickIntent(this, conversation);
        if (intent == null) {
            intent = new Intent(getActivity(), WxChattingActvity.class);
            intent.putExtra(UserContext.EXTRA_USER_CONTEXT_KEY, mUserContext);
            intent.putExtra("conversationId", conversation.getConversationId());
            intent.putExtra("conversationType", conversation.getConversationType().getValue());
            // Contact extras go only to P2P conversations whose body really is a P2P body.
            if (conversation.getConversationType() == YWConversationType.P2P
                    && conversation.getConversationBody() instanceof YWP2PConversationBody) {
                IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
                intent.putExtra("extraUserId", contact.getUserId());
                intent.putExtra("extraAppKey", contact.getAppKey());
            }
            // The account type comes from the fragment arguments, defaulting to the open account's
            // value when absent.
            intent.putExtra(YWAccountType.class.getSimpleName(), getArguments().getInt(
                    YWAccountType.class.getSimpleName(), YWAccountType.open.getValue()));
        }
        // Marked read before the chat opens, so the unread count is cleared when the list next
        // refreshes.
        mConversationService.markReaded(conversation);
        startActivity(intent);
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids do not follow a conversation across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled but keep no view holder, so each bind looks its views up
                // again.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aliwx_conversation_item, parent,
                        false);
            }
            YWConversation conversation = mConversations.get(position);
            ((TextView) convertView.findViewById(R.id.conversation_name)).setText(getName(conversation));
            // A non-null advice content replaces the conversation's latest content.
            String content = getCustomLatestContent(OpenConversationFragment.this, conversation,
                    conversation.getLatestContent());
            ((TextView) convertView.findViewById(R.id.conversation_content)).setText(
                    content != null ? content : conversation.getLatestContent());
            // A time of zero or less shows an empty field; otherwise month-day hour:minute.
            long time = conversation.getLatestTimeInMillisecond();
            ((TextView) convertView.findViewById(R.id.conversation_time)).setText(
                    time > 0 ? DateFormat.format("MM-dd HH:mm", time) : "");
            int unread = conversation.getUnreadCount();
            TextView unreadView = (TextView) convertView.findViewById(R.id.conversation_unread);
            // Zero unread shows an empty text rather than "0"; the view's visibility is not
            // changed here.
            unreadView.setText(unread > 0 ? String.valueOf(unread) : "");
            return convertView;
        }
    }
}
