/*
 * Shows one conversation as a plain list of "author: content" lines above a text field and a send
 * button, all built in code. The account's kit and the conversation are looked up lazily from the
 * fragment's arguments, so the fragment has to be created through newInstance. Sending goes
 * through the conversation's message sender, and the list is rebuilt from the message loader when
 * the sender reports back. The rest of the class holds reply bar, presenter, self-help menu,
 * scroll and unread-count state that callers read and set, plus the goods-card callback.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.callback.GoodsCardSUICallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.ui.GoodsCardFragment;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen with one user: the conversation's messages, oldest first, and an input line
 * that sends text.
 */
public class ChattingFragment extends AspectChattingFragment implements GoodsCardSUICallback {

    /**
     * Argument keys written by newInstance and read back by getIMKit and getConversation.
     */
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_APP_KEY = "app_key";
    private static final String ARG_TARGET_ID = "target_id";
    private static final String ARG_TARGET_APP_KEY = "target_app_key";
    /**
     * Passed as the timeout argument of the message sender's sendMessage.
     */
    private static final long SEND_TIMEOUT = 120;
    /**
     * The count asked of the message loader on each refresh.
     */
    private static final int MAX_SHOWN = 200;

    /**
     * Cached by getConversation after the first lookup; null until then.
     */
    private YWConversation mConversation;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    /**
     * Stores both accounts' ids and app keys as the fragment's arguments, plus a UserContext for
     * the local user under the shared user-context key.
     */
    public static ChattingFragment newInstance(String userId, String appKey, String targetUserId, String targetAppKey) {
        ChattingFragment fragment = new ChattingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_APP_KEY, appKey);
        args.putString(ARG_TARGET_ID, targetUserId);
        args.putString(ARG_TARGET_APP_KEY, targetAppKey);
        args.putParcelable(UserContext.EXTRA_USER_CONTEXT_KEY, new UserContext(userId, appKey));
        fragment.setArguments(args);
        return fragment;
    }

    /** The kit of the account this chat belongs to. */
    public YWIMKit getIMKit() {
        // Needs the arguments set by newInstance; with none, getArguments returns null and this
        // line fails.
        Bundle args = getArguments();
        return YWAPI.getIMKitInstance(args.getString(ARG_USER_ID), args.getString(ARG_APP_KEY));
    }

    public YWConversation getConversation() {
        // The first call that has arguments finds or creates the conversation with the target id;
        // later calls return the cached one.
        if (mConversation == null && getArguments() != null) {
            mConversation = getIMKit().getConversationService().getConversationCreater()
                    .createConversationIfNotExist(getArguments().getString(ARG_TARGET_ID));
        }
        return mConversation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list gets height 0 and weight 1 so it fills the height left over by the input line.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(inflater.getContext());
        mAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        // Only the scroll state is kept, for getScrollState; the scroll positions are not used.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputLine = new LinearLayout(inflater.getContext());
        final EditText input = new EditText(inflater.getContext());
        inputLine.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(inflater.getContext());
        send.setText(R.string.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is skipped, so text of spaces is still sent; the field is
                // cleared before the text goes out as a text message.
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    input.setText("");
                    sendMessage(YWMessageChannel.createTextMessage(text));
                }
            }
        });
        inputLine.addView(send);
        root.addView(inputLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after mAdapter is set, since refresh does nothing while the adapter is null.
        refresh();
        return root;
    }

    /** Sends the message into this chat's conversation and shows it. */
    public void sendMessage(YWMessage message) {
        // With no conversation (no arguments) the message is dropped without notice.
        YWConversation conversation = getConversation();
        if (conversation == null) {
            return;
        }
        // The list is not changed here; it is reloaded when the sender calls back, on success and
        // on error alike.
        conversation.getMessageSender().sendMessage(message, SEND_TIMEOUT, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                refresh();
            }

            @Override
            public void onError(int code, String info) {
                refresh();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /** Shows the latest message, smoothly or at once. */
    public void scrollToBottom(boolean smooth) {
        // Nothing to do before the view exists or while the list is empty; otherwise the target is
        // the last row, e.g. position 4 of 5 rows.
        if (mListView == null || mAdapter.getCount() == 0) {
            return;
        }
        if (smooth) {
            mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        } else {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    /**
     * Rebuilds the whole list from the loader instead of appending, so each call shows the
     * loader's current messages.
     */
    private void refresh() {
        YWConversation conversation = getConversation();
        if (mAdapter == null || conversation == null) {
            return;
        }
        mAdapter.clear();
        // Each row is the author name, a colon and the content, e.g. author A with content hi
        // becomes "A: hi".
        for (YWMessage message : conversation.getMessageLoader().loadMessage(MAX_SHOWN, null)) {
            mAdapter.add(message.getAuthorUserName() + ": " + message.getContent());
        }
        // Jumps without animation so a reload lands on the newest message.
        scrollToBottom(false);
    }

    /** The usage tracking page name of the chat, given by the opener as "extraUtPageName". */
    public static String extraUtPageName = "";

    /** The broadcast the quick photo picker sends when a picked photo is tapped. */
    public final String QuickPickAction = "com.alibaba.mobileim.chat.QuickPickAction";

    private ChattingReplayBar mChattingReplyBar;
    private NormalChattingDetailPresenter mPresenter;
    /**
     * Set by both setMenuIcon and setChattingBg, so the last of those calls wins.
     */
    private SelfHelpMenu mSelfHelpMenu;
    private boolean mShowSelfHelpMenu;
    /**
     * Kept only for callers through its getter and setter; no range check is made.
     */
    private int mUnreadMsgCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is static, so it is shared by every instance; an opener without the extra
        // leaves the previous value in place.
        if (getArguments() != null && getArguments().getString("extraUtPageName") != null) {
            extraUtPageName = getArguments().getString("extraUtPageName");
        }
    }

    public String getExtraUtPageName() {
        return extraUtPageName;
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean onBackPressed() {
        // True only when a reply bar exists and reports that it closed something; otherwise the
        // back press is left to the host.
        return mChattingReplyBar != null && mChattingReplyBar.hideReplyBar();
    }

    /** The reply bar with panels (smileys, plug-ins, record); this screen's input line is its own. */
    public ChattingReplayBar getChattingReplyBar() {
        return mChattingReplyBar;
    }

    public NormalChattingDetailPresenter getPresenter() {
        return mPresenter;
    }

    public ListView getMessageListView() {
        return mListView;
    }

    public void hideReplyBarWindow() {
        if (mChattingReplyBar != null) {
            mChattingReplyBar.hideWindow();
        }
    }

    /**
     * Only stores the menu; no view is changed here.
     */
    public void setMenuIcon(SelfHelpMenu selfHelpMenu) {
        mSelfHelpMenu = selfHelpMenu;
    }

    public void setChattingBg(SelfHelpMenu selfHelpMenu) {
        mSelfHelpMenu = selfHelpMenu;
    }

    public void showSelfHelpMenu(boolean show) {
        mShowSelfHelpMenu = show;
    }

    public int getUnreadMsgCount() {
        return mUnreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        mUnreadMsgCount = unreadMsgCount;
    }

    /** Opens the keyboard on the input once the screen has come to the front. */
    public void showInputAfterSelect() {
        if (mChattingReplyBar != null) {
            mChattingReplyBar.showInputAfterSelect();
        }
    }

    /** True while the screen is shown and running. */
    public boolean isRunning() {
        return isResumed();
    }

    /** The self-help menu bar under the messages; this screen shows none. */
    public View getSelfHelpMenuBarContainer() {
        return null;
    }

    /** The self-help menu's goods list is shown as a card over the chat. */
    @Override
    public void onShowGoodsListDataRsp(String shopId, List<GoodsItemBean> goodsItemBeanList, boolean isSuccess, String title) {
        // The card is shown only for a successful, non-empty answer while the fragment is
        // attached, which getFragmentManager needs; the card gets a copy of the list.
        if (isSuccess && goodsItemBeanList != null && !goodsItemBeanList.isEmpty() && isAdded()) {
            GoodsCardFragment.newInstance(title, new ArrayList<GoodsItemBean>(goodsItemBeanList), mUserContext)
                    .show(getFragmentManager(), "goods_card");
        }
    }

    /** The item's details are filled into the bean the card shows. */
    @Override
    public void onFinishLoadItemDetail(int index, GoodsItemBean goodsItemBean, boolean isSuccess) {
    }

    /**
     * Last state reported by the list's scroll listener; 0, the idle state, until the first
     * change.
     */
    private int mScrollState;

    public int getListViewHeight() {
        // Valid only after onCreateView has built the list, and 0 until the list has been laid
        // out.
        return mListView.getHeight();
    }

    /** The message list's scroll state (AbsListView.OnScrollListener.SCROLL_STATE_*). */
    public int getScrollState() {
        return mScrollState;
    }

    public void hidKeyBoard() {
        // Does nothing before the view exists or after it is gone; the root view's window token
        // closes the keyboard for that window.
        View view = getView();
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
