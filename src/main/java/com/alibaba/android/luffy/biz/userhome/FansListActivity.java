/*
 * Shows the current user's fans in a RecyclerView inside a pull-to-refresh layout. The constructor
 * fills the list from a JSON cache so that rows can show before the first response.
 * FansListPresenter sends pages back to updateFansList, which replaces the list and rewrites the
 * cache on refresh, or appends on load-more. A main-thread EventBus subscription, held from
 * onCreate to onDestroy, keeps each fan's follow flag in step with follow changes made elsewhere.
 * Scrolling turns dragging of the floating window on only while the first row is fully visible.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.FloatingActivity;
import com.alibaba.android.luffy.biz.home.feed.event.FollowCounter;
import com.alibaba.android.luffy.biz.home.feed.event.FollowState;
import com.alibaba.android.luffy.biz.setting.blacklist2.FansListPresenter;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.FollowBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/home/userhome/fanslist")
public class FansListActivity extends FloatingActivity implements FansListPresenter.FansListView {

    private RecyclerView recyclerView;
    /**
     * Filled by the constructor, updateFansList and follow events, and read directly by
     * FansAdapter, so any change needs a notify call.
     */
    private List<FollowBean> fans = new ArrayList<>();
    private static final String TAG = "FansListActivity";
    private FansListPresenter presenter;
    private LinearLayoutManager layoutManager;
    private FansAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView.OnScrollListener scrollListener;
    private int avatarSizePx;

    /**
     * Key for the JSON of the last refreshed page in UserDataCache.
     */
    private static final String CACHE_KEY = "FansListActivity_key_fans";

    /**
     * This runs before onCreate, so only the list is touched; fans is already created because
     * field initializers run before the constructor body.
     */
    public FansListActivity() {
        // Show the cached fans until the first request returns
        String fansJsonStr = UserDataCache.getValue(CACHE_KEY);
        if (fansJsonStr != null) {
            restoreFromCache(fansJsonStr);
        }
        // Created here but attached to the RecyclerView only in initRecyclerAndRefresh.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Returns 0 only when the top row is fully shown. If row 3 is the first fully
                // visible row, it returns 3 and dragging is turned off; if no row is fully
                // visible, RecyclerView.NO_POSITION (-1) also turns it off.
                int visibleItemIndex= ((LinearLayoutManager)FansListActivity.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                setDraggEnabled(visibleItemIndex==0);
            }
        };
    }

    private void initRecyclerAndRefresh() {
        refreshLayout = findViewById(R.id.afl_refresh);
        recyclerView = findViewById(R.id.afl_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FansAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more passes false; pull-to-refresh below passes true.
                presenter.requestFansList(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.requestFansList(true);
            }
        });
    }

    private void restoreFromCache(String cache) {
        if (TextUtils.isEmpty(cache)) return;
        try {
            // Parses with a TypeReference so the elements come back as FollowBean, not as generic
            // JSON objects.
            List<FollowBean> beans = JSON.parseObject(cache, new TypeReference<List<FollowBean>>(){});
            if (beans != null) {
                fans.addAll(beans);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "failed to parse cache: " + e);
        }
    }

    private void initView() {
        setTitle(R.string.my_fans);
        getContentContainer().setBackgroundColor(Color.WHITE);
        initRecyclerAndRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fans_list);
        // A 40dp avatar size, converted to pixels once, used to request thumbnails of that size.
        avatarSizePx = SystemUtils.dp2px(this, 40.0F);
        initView();
        presenter = new FansListPresenter();
        presenter.setView(this);
        presenter.requestFansList(true);
        // Registered after the views and presenter exist, so a follow event can always reach the
        // adapter; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStateChangeEvent(FollowState followState) {
        // Stops at the first fan whose uid matches, and then redraws the whole list.
        if (fans.isEmpty()) return;
        for (FollowBean fan : fans) {
            if (fan.getUid().longValue() == followState.getFollowUserId()) {
                fan.setFollow(followState.isFollow());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void updateFansList(List<FollowBean> fansList, boolean clearOldList) {
        // The cache stores only this page, not the appended pages, so a later launch restores just
        // the first page.
        if (clearOldList) {
            fans.clear();
            UserDataCache.saveOrUpdate(CACHE_KEY, JSON.toJSONString(fansList));
            // A FollowCounter with 0 is posted on every refresh, before the new page is added.
            EventBus.getDefault().post(new FollowCounter(0));
        }
        if (fansList != null) {
            fans.addAll(fansList);
        }
        // Both finish calls run on every update, which ends whichever animation, refresh or
        // load-more, started the request.
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    private class FansAdapter extends RecyclerView.Adapter<FansAdapter.FansViewHolder> {
        @Override
        public FansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FansListActivity.this).
                    inflate(R.layout.item_fans_item, parent, false);
            return new FansViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FansViewHolder holder, int position) {
            FollowBean bean = fans.get(position);
            holder.bean = bean;
            String name = bean.getName();
            holder.nameView.setText(name);
            String avatar = bean.getAvatar();
            holder.avatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(avatar, avatarSizePx, false));
            // The dot is shown only for fans flagged as new.
            holder.dotView.setVisibility(bean.isNew() ? View.VISIBLE : View.GONE);
            // The friend label takes priority, so a fan who is both a friend and followed shows
            // only the friend text.
            if (bean.isFriend()) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(R.string.good_friend);
            } else if (bean.isFollow()) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(R.string.followed);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return fans.size();
        }

        public class FansViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView stateView;
            private SimpleDraweeView avatarView;
            private View dotView;
            public FollowBean bean;

            public FansViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.ifi_user_name);
                avatarView = itemView.findViewById(R.id.ifi_user_avatar);
                stateView = itemView.findViewById(R.id.ifi_fans_state);
                // The rounded gray background is set once per holder, not on each bind.
                stateView.setBackgroundResource(R.drawable.shape_gray_corner_44);
                dotView = itemView.findViewById(R.id.ifi_dot);

                // The lambda reads bean when the tap happens, and onBindViewHolder resets bean on
                // each bind, so a reused holder opens the row it shows now.
                itemView.setOnClickListener(v -> {
                    RBActivityLauncherUtils.enterUserHomeActivity(FansListActivity.this, String.valueOf(bean.getUid()));
                });
            }
        }
    }
}
