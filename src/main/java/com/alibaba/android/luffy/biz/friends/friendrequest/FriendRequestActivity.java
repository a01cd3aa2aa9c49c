/*
 * Screen that lists incoming friend requests. A FriendRequestPresenter loads pages and reports
 * back through viewCallback, which toggles between a spinner, an empty view and the RecyclerView.
 * Scrolling to the last row asks the presenter for more, and a long press offers deletion.
 * EventBus friend add and remove events patch matching rows in place so their accept buttons
 * redraw.
 */
package com.alibaba.android.luffy.biz.friends.friendrequest;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.home.feed.event.FriendAddedState;
import com.alibaba.android.luffy.biz.home.message.FriendRequestPresenter;
import com.alibaba.android.luffy.biz.home.message.FriendRequestView;
import com.alibaba.android.luffy.widget.dialog.CommonDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/friends/request/list")
public class FriendRequestActivity extends BaseActivity {

    public static final String EXTRA_FRIEND_REQUEST_LIST = "extra_friend_request_list";
    public static final String EXTRA_HAS_FRIEND_REQUEST_LIST = "extra_has_friend_request_list";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FriendRequestAdapter adapter;
    /**
     * Starts empty, which is why initView shows the spinner instead of the list on first launch.
     */
    private List<FriendRequestBean> friendRequestList = new ArrayList<>();

    private FriendRequestPresenter presenter;

    private LinearLayout emptyView;

    private ImageView progressView;
    private Animation rotateAnimation;

    /**
     * Receives the presenter's results. The first page replaces the adapter contents, later pages
     * append, and delete results either remove the row or show a toast.
     */
    private FriendRequestView viewCallback = new FriendRequestView() {
        @Override
        public void refreshData(List<FriendRequestBean> datas, int newCount, boolean noMoreData) {

            stopProgressAnimation();
            // A null or empty first page shows the empty view; the spinner is stopped in both
            // cases.
            if (datas == null || datas.size() <= 0) {
                showEmptyState();
            } else {
                showListState();
                adapter.refreshList(datas);
            }
        }

        @Override
        public void loadMoreData(List<FriendRequestBean> datas, boolean noMoreData) {
            try {
                // Results that arrive while the activity is finishing are ignored, so the adapter
                // is not touched for a closing screen.
                if (isFinishing()) {
                    return;
                }
                adapter.addList(datas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deleteData(FriendRequestBean bean, boolean isSuc, String reason) {
            try {
                if (isFinishing()) {
                    return;
                }
                // On failure the server's reason is shown if present, otherwise the generic
                // request_fail text; on success the row is removed by uid.
                if (isSuc) {
                    adapter.removeBean(bean);
                } else {
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtils.show(RBApplication.getInstance(), reason, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(RBApplication.getInstance(), R.string.request_fail, Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void markRequestsRead() {
        if (friendRequestList != null && friendRequestList.size() > 0) {
            for (FriendRequestBean requestBean : friendRequestList) {
                boolean readMark = ("receive".equals(requestBean.getSource()) ? false : ("N".equals(requestBean.getIsReceive()) || "Y".equals(requestBean.getIsDelete())));
                boolean hasNoReadMessage = TextUtils.isEmpty(requestBean.getLastAnomoji()) && !requestBean.isFriend();
                if (readMark || hasNoReadMessage) {
                    String userId = String.valueOf(requestBean.getUid());
                    RBMsgManager.getInstance().markAllReaded(userId);
                }
            }
        }
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListState() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * On every scroll state change, an empty adapter makes it ask for the first page again.
     * Otherwise, when the last visible position is the final row, it asks for the next page. For
     * example, with 20 rows and row 19 visible, loadMoreData is called.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            int lastIndex = layoutManager.findLastVisibleItemPosition();
            if (adapter.getItemCount() == 0)
                presenter.requestFriend();
            else if (lastIndex == adapter.getItemCount() - 1)
                presenter.loadMoreData();
        }
    };
    /**
     * A null bean opens no dialog. Choosing delete only asks the presenter; the row leaves the
     * list later, when deleteData reports success.
     */
    private FriendRequestAdapter.OnItemLongClickListener longClickListener = new FriendRequestAdapter.OnItemLongClickListener() {
        @Override
        public void onLongClick(final FriendRequestBean bean) {
            if (bean != null) {
                Resources res = getResources();
                String deleteTitle = res.getString(R.string.delete);
                String cancelTitle = res.getString(R.string.cancel);
                new CommonDialog.Builder(FriendRequestActivity.this).setPositiveMessage(deleteTitle)
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                presenter.deleteFriendRequestData(bean);
                            }
                        }).setNegativeMessage(cancelTitle).setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        }
    };

    private void startProgressAnimation() {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(rotateAnimation);
    }

    /**
     * Cancelling the animation and clearing it from the view are both needed before it stops
     * drawing; hiding the view alone would keep the animation attached.
     */
    private void stopProgressAnimation() {
        progressView.setVisibility(View.GONE);
        rotateAnimation.cancel();
        progressView.clearAnimation();
    }

    /**
     * The layout manager is stored in a field because scrollListener reads the last visible
     * position from it.
     */
    private void initView() {
        emptyView = (LinearLayout) findViewById(R.id.ll_friend_request_empty);
        recyclerView = (RecyclerView) findViewById(R.id.friend_request_recycler);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FriendRequestAdapter(this);
        adapter.setOperateItemListener(longClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // With data already present the list is shown at once; otherwise the spinner runs until
        // refreshData arrives.
        if (friendRequestList == null || friendRequestList.size() == 0) {
            startProgressAnimation();
        } else {
            showListState();
            adapter.refreshList(friendRequestList);
        }
    }

    /**
     * The presenter is created here, after initView, and is used from then on by the scroll
     * listener, the delete dialog and onDestroy.
     */
    private void requestData() {
        presenter = new FriendRequestPresenter(viewCallback);
        presenter.requestFriend();
    }

    private void initProgressViews() {
        progressView = (ImageView) findViewById(R.id.iv_friend_request_progress);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotation);
    }

    private void initTitleBar() {
        View mTitleView = findViewById(R.id.friend_request_title_layout);
        mTitleView.findViewById(R.id.fl_title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView nameTextView = (TextView) mTitleView.findViewById(R.id.tv_title_name);
        SpannableString titleSp = new SpannableString(getResources().getString(R.string.friend_request_text));
        titleSp.setSpan(new StyleSpan(Typeface.BOLD), 0, titleSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover the whole title: bold, and 18 with the size flag set to true, so the
        // size is in density-independent pixels.
        titleSp.setSpan(new AbsoluteSizeSpan(18, true), 0, titleSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTextView.setText(titleSp);
    }

    /**
     * initProgressViews must run before initView, because initView may start the spinner and needs
     * progressView and rotateAnimation already loaded. Registering with EventBus last means events
     * only reach a screen whose adapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        setWhiteStatusBar();
        initTitleBar();
        initProgressViews();
        initView();
        requestData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling the presenter come before super.onDestroy, so no event or
        // late result reaches views that are going away.
        EventBus.getDefault().unregister(this);
        presenter.cancel();
        stopProgressAnimation();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendAddedState event) {
        if (adapter == null) {
            return;
        }
        List<FriendRequestBean> list = adapter.getFriendsList();
        if (list != null && !list.isEmpty()) {
            for (FriendRequestBean bean : list) {
                if (bean.getUid() != event.getFriendID()) {
                    continue;
                }
                if (event.isAdded()) {
                    if ("Y".equals(bean.getIsReceive())) {
                        bean.setFriend(true);
                    } else {
                        bean.setIsReceive("Y");
                    }
                } else {
                    bean.setFriend(false);
                    bean.setIsReceive("N");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page name to analytics each time the screen comes to the foreground.
        AnalyticsTracker.updatePageName(this, "Page_LANMessageNewFriend");
    }
}
