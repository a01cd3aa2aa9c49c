/*
 * Shows the user's followed AOIs and recommended AOIs in one RecyclerView, with pull-to-refresh
 * and load-more driven by an AoiFollowPresenter. The presenter sends its results back through
 * presenterListener. Those callbacks fill or extend the adapter, stop the refresh indicator and
 * mark a list as ended. Load-more asks for the next page of whichever list the adapter is
 * currently showing. onCreate must build the presenter before initView, because the adapter and
 * the first requests both use it. Follow changes announced on EventBus are applied to the adapter
 * on the main thread, and an optional notice dialog can open shortly after start.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.FloatingActivity;
import com.alibaba.android.luffy.biz.setting.blacklist2.AoiListView;
import com.alibaba.android.luffy.biz.setting.blacklist2.AoiFollowPresenter;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSubscribeBean;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人主页-->关注AOI-->页面
 */
@Route(path = "/rainbow/home/userhome/aoimanagerlist")
public class UserAoiManagerListActivity extends FloatingActivity {

    private static final String TAG = "UserAoiManagerListActivity";
    private RecyclerView recyclerView;
    private AoiSubscribeAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private AoiFollowPresenter presenter;
    /**
     * 是否到底了。  包括订阅和推荐
     */
    private boolean subscribeListEnded = false;
    /**
     * Set to true once a null or empty page arrives, and reset only by pull-to-refresh. While
     * true, load-more skips the request for that list.
     */
    private boolean recommendListEnded = false;

    /**
     * 点击关注或取消关注的回调
     */
    private AoiListView presenterListener = new AoiListView() {
        @Override
        public void onDisFollowAoiResponse(String aoiId, boolean isSuccess) {
            // The toast reports the outcome either way, but the adapter changes only on success.
            // "n" follows the same y/n convention that updateFollowButton reads.
            ToastUtils.show(UserAoiManagerListActivity.this, isSuccess ? R.string.cancel_subscribe_success : R.string.cancel_subscribe_failed, Toast.LENGTH_SHORT);
            if (isSuccess && adapter != null) {
                adapter.updateAoiFollowState(aoiId, "n");
            }
        }

        @Override
        public void onFollowAoiResponse(String aoiId, boolean isSuccess) {
            ToastUtils.show(UserAoiManagerListActivity.this, isSuccess ?R.string.subscribe_success : R.string.subscribe_failed, Toast.LENGTH_SHORT);
            if (isSuccess && adapter != null) {
                adapter.updateAoiFollowState(aoiId, "y");
            }
        }

        @Override
        public void requestRecommendAoiList(List<AoiSubscribeBean> recommendList, boolean isFresh) {
            // isFresh tells a first page from an appended one. Each branch stops the matching
            // indicator (refresh or load-more) before handing the list to the adapter.
            if (isFresh) {
                refreshLayout.finishRefresh();
                if (adapter != null) {
                    adapter.refreshRecommendList(recommendList);
                }
            } else {
                refreshLayout.finishLoadmore();
                if (adapter != null) {
                    adapter.loadMoreRecommendList(recommendList);
                }
            }
            // A non-empty page never clears the flag, so once a list has ended it stays ended
            // until onRefresh.
            if (recommendList == null || recommendList.size() == 0) {
                recommendListEnded = true;
            }
        }

        @Override
        public void updateAoiFollow(List<AoiSubscribeBean> aoiFollowList, boolean isFresh) {
            if (isFresh) {
                refreshLayout.finishRefresh();
                if (adapter != null) {
                    adapter.refreshSubscribeList(aoiFollowList);
                }
            } else {
                refreshLayout.finishLoadmore();
                if (adapter != null) {
                    adapter.loadMoreSubscribeList(aoiFollowList);
                }
            }
            // Unlike the recommend list, the end of the followed list is also reported to the
            // adapter through finishSubscribeList.
            if (aoiFollowList == null || aoiFollowList.size() == 0) {
                subscribeListEnded = true;
                if (adapter != null) {
                    adapter.finishSubscribeList();
                }
            }
        }
    };

    /**
     * 初始化 P 层
     */
    private void initPresenter() {
        presenter = new AoiFollowPresenter();
        // Every presenter result comes back through presenterListener, so this must run before any
        // request is made.
        presenter.setView(presenterListener);
    }

    private void initRecyclerAndRefresh() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.aoi_subscribe_manage_swipe_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (adapter == null) {
                    return;
                }
                // The mode the adapter is in picks which list gets the next page. Each list keeps
                // its own end flag.
                if (adapter.isSubscribeMode()) {
                    if (!subscribeListEnded) {
                        presenter.requestAoiFollowList(false);
                    } else {
                        // When there is nothing more to fetch, the load-more indicator is closed
                        // after 200 ms instead of staying open.
                        UserAoiManagerListActivity.this.refreshLayout.finishLoadmore(200);
                    }
                } else {
                    if (!recommendListEnded) {
                        presenter.requestRecommendAoiList(false);
                    } else {
                        UserAoiManagerListActivity.this.refreshLayout.finishLoadmore(200);
                    }
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Both lists restart from their first page, and both end flags are cleared so that
                // load-more can fetch again.
                presenter.requestAoiFollowList(true);
                presenter.requestRecommendAoiList(true);
                recommendListEnded = false;
                subscribeListEnded = false;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.aoi_subscribe_manage_recycler);
        //recyclerView的布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        //recyclerView的适配器
        adapter = new AoiSubscribeAdapter(presenter);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 列表滚动回调
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast is valid because the layout manager set above is always a
            // LinearLayoutManager.
            RecyclerView.LayoutManager layoutManager = UserAoiManagerListActivity.this.recyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // Dragging is enabled only when item 0 is fully visible, meaning the list is at its
            // top. If position 0 is partly scrolled off, the first fully visible item is 1, and
            // the call gets false. If no item is fully visible, the library returns NO_POSITION
            // (-1), which also gives false.
            setDraggEnabled(firstCompletelyVisibleItemPosition == 0);
        }
    };

    /**
     * 根据 needShowDialog 参数决定是否弹出提示对话框
     */
    private void showDialogIfNeeded() {
        // The extra defaults to false, so the dialog appears only when the caller asks for it.
        boolean needShow = getIntent().getBooleanExtra("needShowDialog", false);
        if (needShow) {
            // Showing is delayed by 200 ms through the RecyclerView. AoiSubscribeDialog.show
            // returns without showing if the activity is finishing or destroyed by then.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSubscribeDialog();
                }
            }, 200);
        }
    }

    /**
     * 显示订阅提示弹窗
     */
    private void showSubscribeDialog() {
        new AoiSubscribeDialog.Builder(this).create().show();
    }

    /**
     * 更新关注/取消关注的按钮
     * @param followButton       按钮
     * @param followState       y是已关注，n是未关注
     */
    private void updateFollowButton(TextView followButton, String followState) {
        // Any value other than "y", including null, gets the not-followed style.
        if ("y".equals(followState)) {
            followButton.setBackgroundResource(R.drawable.shape_map_aoi_cancel_follow);
            followButton.setText(R.string.subscribed);
            // The colour lookup is skipped while the activity is finishing, but the background and
            // text are still set.
            if(!isFinishing()) {
                followButton.setTextColor(ContextCompat.getColor(this,R.color.main_feed_title_local_origin_color));
            }
        } else {
            followButton.setBackgroundResource(R.drawable.shape_map_aoi_subscribe);
            followButton.setText(R.string.subscribe);
            if(!isFinishing()) {
                followButton.setTextColor(ContextCompat.getColor(this,R.color.main_feed_title_local_target_color));
            }
        }
    }



    private void initView() {
        //设置recyclerView
        initRecyclerAndRefresh();
        //刷新推荐和订阅数据
        presenter.requestAoiFollowList(true);
        // Both first pages are requested with isFresh true, so their callbacks replace the
        // adapter's lists rather than append to them.
        presenter.requestRecommendAoiList(true);
    }

    /**
     * 订阅状态改变后，更新列表中的订阅状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiSubscribeEvent(AoiSubscribeEvent event) {
        if (event == null) {
            return;
        }
        if (adapter != null) {
            // isCancel tells the adapter whether the AOI was unfollowed or followed.
            adapter.changeAoiSubscribeStatus(event.getAoiId(), event.isCancel());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoi_subscribe_manage);
        setTitle(R.string.follow_aoi);
        //初始化p层
        initPresenter();
        //初始化View
        initView();
        //设置dialog
        showDialogIfNeeded();
        //订阅或取消订阅的结果回调
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The register call in onCreate is matched here, so the destroyed activity no longer
        // receives events. Any pending presenter work is cancelled next.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * Holds its own context so that show can refuse to open on top of a finishing or destroyed
     * activity.
     */
    private static class AoiSubscribeDialog extends Dialog{

        private Context context;

        public AoiSubscribeDialog(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void show() {
            // Both early returns skip super.show, so the dialog silently never appears. Adding a
            // window for an activity that is going away can fail with a bad-token error on
            // Android.
            Window window = getWindow();
            if (null == window) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // The window is set to fill the screen, centred, before it is shown.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(lp);
            super.show();
        }

        public AoiSubscribeDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        protected AoiSubscribeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            this.context = context;
        }

        public static class Builder {

            private Context context;
            private TextView confirmButton;

            public Builder(Context context) {
                this.context = context;
            }

            @SuppressLint("InflateParams")
            public AoiSubscribeDialog create() {
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Built with the RBDialog theme.
                final AoiSubscribeDialog dialog = new AoiSubscribeDialog(context, R.style.RBDialog);

                View layout = inflater.inflate(R.layout.dialog_aoi_subscribe, null);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                confirmButton = layout.findViewById(R.id.aasm_iknow);

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // The dialog cannot be dismissed with back or by tapping outside, so the confirm
                // button's cancel() is the way to close it.
                dialog.setCancelable(false);
                dialog.setContentView(layout);
                return dialog;
            }

        }
    }
}
