/*
 * Shows the current user's follow list in a pull-to-refresh RecyclerView, first filled from a JSON
 * cache read in the constructor and later replaced by results from FollowsListPresenter. onCreate
 * and pull-down request a refresh, load-more requests an append, and results arrive through
 * updateFollowsList, which clears and re-caches on refresh or appends otherwise. The shared
 * follows list backs the adapter. EventBus follow-state events and each row's follow button change
 * its beans in place and redraw. Scrolling away from the first row turns off dragging of the
 * floating window.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.FloatingActivity;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.home.feed.event.FollowState;
import com.alibaba.android.luffy.biz.setting.blacklist2.FollowsListPresenter;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.FollowBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/home/userhome/followlist")
public class FollowListActivity extends FloatingActivity implements FollowsListPresenter.FollowsListView {
    private static final String TAG="FollowListActivity";
    /**
     * UserDataCache key under which the latest refresh result is stored as a JSON array of
     * FollowBean.
     */
    private static final String KEY_FOLLOWS="FollowListActivity_key_follows";
    /**
     * The one list the adapter reads. It is filled from the cache at construction, cleared on
     * every refresh result and appended to on load-more results.
     */
    private List<FollowBean> follows=new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FollowsListPresenter presenter;
    private FollowAdapter adapter;
    /**
     * Avatar thumbnail edge in pixels (40dp), set in onCreate before any row is bound because it
     * sizes the requested image URL.
     */
    private int avatarSize;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Runs before onCreate, so the cached rows are already in follows when the adapter is first
     * attached. The scroll listener reads the recyclerView field only when a scroll happens, which
     * is after initListView has set it.
     */
    public FollowListActivity(){
        String cache= UserDataCache.getValue(KEY_FOLLOWS);
        if (cache!=null){
            restoreCache(cache);
        }
        scrollListener=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Dragging is allowed only while row 0 is fully visible. For example, after
                // scrolling one row down this returns 1 and dragging is disabled. For an empty
                // list it returns RecyclerView.NO_POSITION (-1), which also disables dragging.
                int visibleTopPos=((LinearLayoutManager)FollowListActivity.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                setDraggEnabled(visibleTopPos==0);
            }
        };
    }


    private void initListView(){
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.afl_refresh);
        recyclerView=(RecyclerView)findViewById(R.id.afl_recyclerview);
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new FollowAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
        // Load-more asks the presenter for an append (false). Pull-down asks for a replace (true),
        // which also rewrites the cache in updateFollowsList.
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                presenter.requestFollowsList(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.requestFollowsList(true);
            }
        });
    }

    /**
     * Appends the parsed cache to follows. An empty string returns early, and a parse failure is
     * only logged, leaving follows unchanged.
     */
    private void restoreCache(String cache){
        if (TextUtils.isEmpty(cache)){
            return;
        }
        try {
            List<FollowBean> list=JSON.parseObject(cache,new TypeReference<List<FollowBean>>(){});
            if (list!=null){
                this.follows.addAll(list);
            }
        }catch (Exception e){
            LogUtils.e(TAG,"failed to parse cache: "+e);
        }
    }

    private void initView(){
        setTitle(R.string.my_follow);
        ViewGroup contentView=getContentContainer();
        contentView.setBackgroundColor(Color.WHITE);
        initListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        // Computed before initView so rows bound from cached data already have a thumbnail size.
        avatarSize=SystemUtils.dp2px(this,40.0f);
        initView();
        presenter=new FollowsListPresenter();
        presenter.setView(this);
        // The first request is a refresh, so the cached rows stay visible only until its result
        // clears and replaces them.
        presenter.requestFollowsList(true);
        // Registered after the adapter exists and unregistered in onDestroy, so events arrive only
        // while the view is set up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStateChangeEvent(FollowState event){
        if (follows.isEmpty()){
            return;
        }
        for (FollowBean user:follows){
            // Matches on uid and updates only the first matching entry, then stops scanning.
            if (user.getUid().longValue()==event.getFollowUserId()){
                user.setFollow(event.isFollow());
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void updateFollowsList(List<FollowBean> list,boolean isRefresh) {
        if (isRefresh){
            follows.clear();
            // Only refresh results are cached, so the cache holds the first page and never the
            // load-more pages. The list is cleared before appending so stale rows do not remain.
            UserDataCache.saveOrUpdate(KEY_FOLLOWS,JSON.toJSONString(list));
        }
        if (list!=null) {
            follows.addAll(list);
        }
        // Both refresh and load-more indicators are finished, whichever request produced this
        // call.
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    private class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder>{

        @Override
        public int getItemCount() {
            return follows.size();
        }

        @Override
        public void onBindViewHolder(FollowViewHolder holder, int position) {
            FollowBean follow=follows.get(position);
            // The bean is kept on the holder so the click handlers act on whatever item the
            // recycled row currently shows.
            holder.bean=follow;
            String name=follow.getName();
            holder.nameView.setText(name);
            holder.avatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(follow.getAvatar(),avatarSize,false));
            holder.newDot.setVisibility(follow.isNew()?View.VISIBLE:View.GONE);
            // Friend is checked before follow, so a friend always gets the grey "good friend"
            // label even when isFollow is also true. Followed users get a grey "followed" label,
            // and all others get the black subscribe button.
            if (follow.isFriend()){
                holder.stateView.setText(R.string.good_friend);
                holder.stateView.setBackgroundResource(R.drawable.shape_stroke_round_gray_20);
                holder.stateView.setTextColor(ContextCompat.getColor(FollowListActivity.this,R.color.text_invalid_color));
            }else if(follow.isFollow()){
                holder.stateView.setText(R.string.followed);
                holder.stateView.setBackgroundResource(R.drawable.shape_stroke_round_gray_20);
                holder.stateView.setTextColor(ContextCompat.getColor(FollowListActivity.this,R.color.text_invalid_color));
            }else{
                holder.stateView.setText(R.string.aoi_feed_subscibe);
                holder.stateView.setBackgroundResource(R.drawable.shape_user_home_button);
                holder.stateView.setTextColor(Color.BLACK);
            }
        }

        @Override
        public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView= LayoutInflater.from(FollowListActivity.this).inflate(R.layout.item_fans_item,parent,false);
            FollowViewHolder holder=new FollowViewHolder(itemView);
            return holder;
        }

        public class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView nameView;
            private SimpleDraweeView avatarView;
            private TextView stateView;
            private View newDot;
            public FollowBean bean;
            public FollowViewHolder(View itemView) {
                super(itemView);
                nameView=(TextView)itemView.findViewById(R.id.ifi_user_name);
                avatarView=(SimpleDraweeView)itemView.findViewById(R.id.ifi_user_avatar);
                stateView=(TextView)itemView.findViewById(R.id.ifi_fans_state);
                // The state label toggles follow status, while a tap anywhere else on the row
                // opens that user's home page.
                stateView.setOnClickListener(this);
                newDot=itemView.findViewById(R.id.ifi_dot);
                itemView.setOnClickListener(view -> RBActivityLauncherUtils.enterUserHomeActivity(FollowListActivity.this,String.valueOf(bean.getUid())));
            }

            @Override
            public void onClick(View view) {
                if (bean==null){
                    return;
                }
                // A friend cannot be unfollowed from here; only a toast is shown.
                if (bean.isFriend()){
                    ToastUtils.show(FollowListActivity.this,R.string.friend_cannt_unfollow_tips,Toast.LENGTH_SHORT);
                    return;
                }
                if (bean.isFollow()){
                    (new CommonAlertDialog.Builder(FollowListActivity.this)).setMessage(R.string.cancel_follow_alert).setPositiveButton(R.string.sure, v -> SocialActions.removeFollow(bean.getUid(), (follow1, isSuccess) -> {
                        // On success the local flag is flipped and the list redrawn. On failure
                        // the flag is left as it was and a network toast is shown.
                        if (isSuccess){
                            bean.setFollow(false);
                            notifyDataSetChanged();
                        }else{
                            ToastUtils.show(FollowListActivity.this,R.string.no_network_error,Toast.LENGTH_SHORT);
                        }
                    })).build().show();
                    return;
                }
                // Reached only for a bean that is not followed, since the followed branch returns
                // after showing its dialog.
                if (!bean.isFollow()){
                    SocialActions.followUser(bean.getUid(),((follow, isSuccess) -> {
                        if (isSuccess){
                            bean.setFollow(true);
                            notifyDataSetChanged();
                        }else{
                            ToastUtils.show(FollowListActivity.this,R.string.no_network_error,Toast.LENGTH_SHORT);
                        }
                    }));
                }
            }
        }
    }
}
