/*
 * Shows the invite-reward screen: a list made of a header row, then either an empty placeholder or
 * a title row followed by reward records, plus a cash-out button in the title bar and a
 * copy-invite-link button. onCreate reads the reward bean from the intent, builds the title menu
 * and the list, and only then creates the presenter and asks for the first page. Presenter results
 * come back through recordCallback, which rewrites the shared rewardRecords list and loaded flag,
 * notifies the adapter and shows or hides the cash-out button. Pull-to-refresh, reaching the list
 * bottom and a successful cash-out all send new requests through the same presenter.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.feedadapter.utils.TimeFormatUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.HasJoinInviteRewardBean;
import com.alibaba.android.rainbow_data_remote.model.bean.InviteRewardRecordBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Route(path = "/rainbow/home/message/userinvitereward")
public class UserInviteRewardActivity extends TopBarActivity implements View.OnClickListener {
    private final static String LOG_TAG = "UserInviteRewardActivity";

    /**
     * Image shown in the empty-state row by bindEmptyHolder.
     */
    private static final String REWARD_BG_URL = "https://cdn.example/Channel/rewardbg1.png";

    /**
     * Intent extra key read by readInviteRewardBean; the stored value is cast to
     * HasJoinInviteRewardBean, so it must be that type or be absent.
     */
    public static final String EXTRA_INVITE_REWARD_BEAN = "extra_invite_reward_bean";

    /**
     * Null when the extra is missing; copyInviteLink and bindEmptyHolder check for this and fall
     * back to a failure toast or default text.
     */
    private HasJoinInviteRewardBean inviteRewardBean;

    private TextView cashOutView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private InviteRewardRecordPresenter presenter;
    private InviteRewardAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * Rows placed before the first record: position 0 is the head, position 1 is the title or the
     * empty view, so record i sits at adapter position i + 2.
     */
    private final int headerCount = 2;
    /**
     * Backing data for the adapter; refreshRewardRecord replaces its contents and
     * loadMoreRewardRecord appends to it.
     */
    private List<InviteRewardRecordBean> rewardRecords = new ArrayList<>();
    /**
     * Stays false until the first refresh result arrives, and while false getItemCount returns 0
     * so the list shows nothing rather than a premature empty view.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Copies the invite URL from inviteRewardBean as plain text; if the clipboard service or the
     * bean is missing, a copy-failed toast is shown instead.
     */
    private void copyInviteLink() {
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard != null && inviteRewardBean != null) {
            ClipData myClip = ClipData.newPlainText(null, inviteRewardBean.getUrl());
            myClipboard.setPrimaryClip(myClip);
            ToastUtils.show(UserInviteRewardActivity.this, getString(R.string.invite_link_copy_toast), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            ToastUtils.show(this, getString(R.string.copy_failed), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Every branch here uses refreshLayout and adapter, which is why initPresenter runs after
     * initView.
     */
    private RewardRecordCallback recordCallback = new RewardRecordCallback() {
        @Override
        public void loadMoreRewardRecord(boolean success, List<InviteRewardRecordBean> results) {
            // A null or empty page marks paging as finished so no further load-more is offered;
            // finishLoadmore then always ends the footer spinner, even when the request failed.
            if (results == null || results.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
            }
            refreshLayout.finishLoadmore();

            // Records from a failed request are discarded.
            if (success && results != null) {
                rewardRecords.addAll(results);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void refreshRewardRecord(boolean success, List<InviteRewardRecordBean> result) {
            // Only a pull-to-refresh needs finishing; the first load from initPresenter is not a
            // pull. Paging is re-enabled because a new first page may be followed by more.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            // The flag is set and the list cleared even on failure, so a failed refresh shows the
            // head plus the empty view rather than stale records.
            loaded.set(true);
            rewardRecords.clear();

            if (success) {
                if (result != null && result.size() > 0) {
                    rewardRecords.addAll(result);
                }
            }
            adapter.notifyDataSetChanged();
            // Hides the cash-out button whenever the refreshed list is empty.
            updateCashOutVisibility();
        }

        @Override
        public void requestRewardCashOut(boolean success, String errorCode, String errorMessage) {
            // Closes the dialog that cashOut showed before sending the request.
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (success) {
                ToastUtils.show(UserInviteRewardActivity.this, getString(R.string.reward_cash_out_success), Toast.LENGTH_SHORT, Gravity.CENTER);

                // After a successful cash-out, looks up the chat id for the fixed user 1903, opens
                // a chat with that user, and then refreshes the list so record states update.
                UserManager.getInstance().getIMPaasIdByUid(1903L,
                        new UserManager.IMPaaSIdCallback() {
                            @Override
                            public void showIMPaasId(long imPaasId) {
                                RBActivityLauncherUtils.enterChattingActivity(UserInviteRewardActivity.this, String.valueOf(1903L), imPaasId);
                                if (presenter != null) {
                                    presenter.refreshRewardRecord();
                                }
                            }
                        });
            } else {
                // A server business error code comes with a message that is shown as is; any other
                // failure, including an empty code, gets the generic failure text.
                if (!TextUtils.isEmpty(errorCode) && BaseVO.isServerBizErrorCode(errorCode)) {
                    ToastUtils.show(UserInviteRewardActivity.this, errorMessage, Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    ToastUtils.show(UserInviteRewardActivity.this, getString(R.string.reward_cash_out_failed), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        }
    };

    /**
     * Shows the loading dialog first and sends the request only when records exist;
     * requestRewardCashOut in recordCallback later dismisses the dialog.
     */
    private void cashOut() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .Build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        if (rewardRecords == null || rewardRecords.size() == 0) {
            ToastUtils.show(UserInviteRewardActivity.this, getString(R.string.invite_cash_out_toast), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            presenter.requestRewardCashOut();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_friend:
                copyInviteLink();
                break;
            // R.id.text is the cash-out text view that initTitleMenu inflates and registers with
            // this listener.
            case R.id.text:
                cashOut();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean is read before any views are built so bindEmptyHolder can use it. The presenter
        // is created last because its callback touches refreshLayout and adapter.
        readInviteRewardBean();
        setContentView(R.layout.activity_user_invite_reward);
        initTitleMenu();
        initView();
        initPresenter();
    }

    /**
     * Pages only when the last visible row is the last adapter row. Example: 3 records give 5
     * rows, and a last visible position of 4 gives 4 + 1 == 5, so the next page is requested. With
     * nothing loaded, the last visible position is -1 and the count is 0, so a full refresh is
     * sent instead.
     */
    private void loadMoreIfNeeded(int lastVisibleItem) {
        LogUtils.error(LOG_TAG, "lastVisibleItem: " + lastVisibleItem
                + ", itemCount: " + adapter.getItemCount());
        if (lastVisibleItem + 1 == adapter.getItemCount()) {
            if (adapter.getItemCount() == 0) {
                presenter.refreshRewardRecord();
            } else if (rewardRecords != null && !rewardRecords.isEmpty()) {
                // The creation time of the last loaded record is passed as the cursor for the next
                // page.
                presenter.loadMoreRewardRecord(rewardRecords.get(rewardRecords.size() - 1).getGmtCreate());
            }

        }
    }

    private void readInviteRewardBean() {
        inviteRewardBean = (HasJoinInviteRewardBean) getIntent().getSerializableExtra(EXTRA_INVITE_REWARD_BEAN);
    }

    /**
     * Hidden while there are no records; otherwise made visible, activated and given the normal
     * text color.
     */
    private void updateCashOutVisibility() {
        if (rewardRecords == null || rewardRecords.isEmpty()) {
            cashOutView.setVisibility(View.GONE);
        } else {
            cashOutView.setVisibility(View.VISIBLE);
            cashOutView.setActivated(true);
            int textColor = ContextCompat.getColor(this, R.color.common_text_color);
            cashOutView.setTextColor(textColor);
        }
    }

    private void initTitleMenu() {
        setTitle(R.string.invite_reward_text);

        // The menu layout is inflated without a parent, so the text view may have no layout
        // params. Wrap-content params are created in that case, and the 15dp right margin is then
        // applied to the inflated root.
        View rightMenuView = View.inflate(this, R.layout.single_text_menu, null);
        cashOutView = rightMenuView.findViewById(R.id.text);
        cashOutView.setClickable(true);
        cashOutView.setOnClickListener(this);
        cashOutView.setText(R.string.reward_cash_out_text);
        cashOutView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        cashOutView.getPaint().setFakeBoldText(true);
        cashOutView.setGravity(Gravity.CENTER);
        cashOutView.setPadding(0, 0, 0, 0);
        cashOutView.setBackground(getDrawable(R.drawable.bg_right_menu_14));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cashOutView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.rightMargin = DisplayUtils.dp2px(15);
        rightMenuView.setLayoutParams(params);

        addMenuView(rightMenuView);
        // The records are still empty at this point, so the cash-out button starts out hidden.
        updateCashOutVisibility();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.auh_swiperefresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The cast relies on the LinearLayoutManager that is set on recyclerView further
                // down in initView.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                loadMoreIfNeeded(lastVisibleItem);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Guarded because the refresh listener is attached in initView, before
                // initPresenter creates the presenter.
                if (presenter != null) {
                    presenter.refreshRewardRecord();
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_invite_reward);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InviteRewardAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_invite_friend).setOnClickListener(this);
    }

    private void initPresenter() {
        presenter = new InviteRewardRecordPresenter(recordCallback);
        // This first refresh leads to refreshRewardRecord, which sets loaded and makes the list
        // appear.
        presenter.refreshRewardRecord();
    }

    /**
     * Builds rows from rewardRecords and the loaded flag: a head at position 0, then the empty
     * view if there are no records, otherwise a title at position 1 and the records from position
     * 2 on.
     */
    private class InviteRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_HEAD = 0;
        private final int TYPE_EMPTY = 1;
        private final int TYPE_TITLE = 2;
        private final int TYPE_RECORD = 3;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEAD:
                    View header = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_invite_reward_head, parent, false);
                    return new HeadViewHolder(header);
                case TYPE_EMPTY:
                    View empty = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_invite_reward_empty, parent, false);
                    return new EmptyViewHolder(empty);
                case TYPE_TITLE:
                    View title = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_invite_reward_title, parent, false);
                    return new TitleViewHolder(title);
                case TYPE_RECORD:
                    View record = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_invite_reward_record, parent, false);
                    return new RecordViewHolder(record);
                default:
                    break;
            }
            // getItemViewType only returns the four types handled above.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Head and title rows have nothing to bind; their content comes from their layouts.
            if (holder instanceof RecordViewHolder) {
                bindRecordHolder((RecordViewHolder) holder, position);
            } else if (holder instanceof EmptyViewHolder) {
                bindEmptyHolder((EmptyViewHolder) holder);
            }
        }

        @Override
        public int getItemCount() {
            if (!loaded.get()) {
                return 0;
            }

            // One head and one title or empty view
            int count = headerCount;
            if (rewardRecords != null) {
                // RewardRecord list
                count += rewardRecords.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: when loaded with 0 records the count is 2, giving head and empty; with 3
            // records the count is 5, giving head, title and records at positions 2 to 4.
            if (position == 0) {
                return TYPE_HEAD;
            } else {
                if ((rewardRecords == null) || (rewardRecords.size() == 0)) {
                    return TYPE_EMPTY;
                } else {
                    if (position == 1) {
                        return TYPE_TITLE;
                    } else {
                        return TYPE_RECORD;
                    }
                }
            }
        }

        /**
         * Prefers the content text from the intent bean and falls back to the default empty text
         * when the bean or its content is missing.
         */
        private void bindEmptyHolder(EmptyViewHolder holder) {
            holder.emptyImage.setImageURI(REWARD_BG_URL);

            if (inviteRewardBean != null && !TextUtils.isEmpty(inviteRewardBean.getContent())) {
                holder.emptyText.setText(inviteRewardBean.getContent());
            } else {
                holder.emptyText.setText(R.string.invite_reward_empty_text);
            }
        }

        private void bindRecordHolder(RecordViewHolder holder, int position) {
            // Removes the header rows from the position: adapter position 2 maps to record index
            // 0.
            InviteRewardRecordBean record = rewardRecords.get(position - headerCount);
            if (null != record) {
                holder.avatarImage.setImageURI(record.getAvatar());
                holder.nameText.setText(record.getName());
                holder.timeText.setText(TimeFormatUtils.getTimeText(record.getGmtCreate()));
                // Inserts the record's reward count into the value format string.
                holder.valueText.setText(String.format(getString(R.string.reward_cash_out_value), record.getRewardCount()));
                // The "s" and "f" states share the dimmed color; any other state, including null,
                // shows not-cashed-out in the highlight color.
                if ("s".equals(record.getState())) { // cashing out
                    holder.stateText.setText(R.string.reward_cashing_out);
                    holder.stateText.setTextColor(getResources().getColor(R.color.text_invalid_color));
                } else if ("f".equals(record.getState())) { // cashed out
                    holder.stateText.setText(R.string.reward_has_cash_out);
                    holder.stateText.setTextColor(getResources().getColor(R.color.text_invalid_color));
                } else {
                    holder.stateText.setText(R.string.reward_not_cash_out);
                    holder.stateText.setTextColor(getResources().getColor(R.color.contact_register_title_color));
                }
            }
        }

        /**
         * The head and title holders only wrap their inflated layouts, since nothing is bound to
         * them.
         */
        private class HeadViewHolder extends RecyclerView.ViewHolder {

            public HeadViewHolder(View headerView) {
                super(headerView);
            }

        }

        /**
         * Holds the empty-state image and text that bindEmptyHolder fills.
         */
        private class EmptyViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView emptyImage;
            private TextView emptyText;

            public EmptyViewHolder(View emptyView) {
                super(emptyView);
                emptyImage = emptyView.findViewById(R.id.iv_invite_reward_empty);
                emptyText = emptyView.findViewById(R.id.tv_invite_reward_empty);
            }
        }

        private class TitleViewHolder extends RecyclerView.ViewHolder {

            public TitleViewHolder(View titleView) {
                super(titleView);
            }
        }

        /**
         * Holds the avatar, name, time, value and state views that bindRecordHolder fills for one
         * record.
         */
        private class RecordViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView avatarImage;
            private TextView nameText;
            private TextView timeText;
            private TextView valueText;
            private TextView stateText;

            public RecordViewHolder(View recordView) {
                super(recordView);
                avatarImage = recordView.findViewById(R.id.iv_invite_reward_avatar);
                nameText = recordView.findViewById(R.id.tv_invite_reward_name);
                timeText = recordView.findViewById(R.id.tv_invite_reward_time);
                valueText = recordView.findViewById(R.id.tv_invite_reward_value);
                stateText = recordView.findViewById(R.id.tv_invite_reward_state);
            }
        }
    }
}
