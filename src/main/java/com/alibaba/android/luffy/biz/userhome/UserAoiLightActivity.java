/*
 * Activity that lists a user's AOI light entries in a vertical RecyclerView and loads them page by
 * page through LightAoiPresenter. onCreate reads the user id, builds the list and views, and then
 * has the presenter fetch the first page. Results come back through viewCallback: refreshList
 * replaces lightAoiList and may show the empty state, while loadMoreList appends to it. The scroll
 * listener requests the next page when scrolling stops on the last row. Post events from EventBus
 * set needRefresh, which is returned to the caller when back is pressed.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.geography.biz.aoifeed.AoiHeadAdapter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.FloatingActivity;
import com.alibaba.android.luffy.biz.feedadapter.event.PostBeanEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiLightListContract;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiLightListView;
import com.alibaba.android.luffy.biz.userhome.feedsender.LightAoiPresenter;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.LightAoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/home/userhome/aoilight")
public class UserAoiLightActivity extends FloatingActivity {
    public static final String EXTRA_USER_ID = "userId";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AoiLightAdapter adapter;
    private AoiLightListContract presenter;
    private String userId;
    /**
     * Set to 40dp in onCreate, before the presenter or the adapter can bind rows; it is the
     * thumbnail request size.
     */
    private int thumbSizePx;
    private View emptyRootView;
    private TextView emptyNoticeView;
    private View moreButton;
    private View fenceLayout;
    private final String TAG = "UserAoiLightActivity";
    /**
     * Shared backing data for the adapter, the row click listeners and loadMoreIfAtEnd; only
     * viewCallback modifies it.
     */
    private List<LightAoiBean> lightAoiList = new ArrayList<>();
    /**
     * Set by either EventBus handler and reported as the "needRefresh" result extra in
     * onBackPressed.
     */
    private boolean needRefresh = false;
    private AoiLightListView viewCallback = new AoiLightListView() {
        @Override
        public void loadMoreList(List<LightAoiBean> lightAoiBeanList) {
            // A null page adds nothing, but the adapter is still notified.
            if(lightAoiBeanList != null){
                lightAoiList.addAll(lightAoiBeanList);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void refreshList(List<LightAoiBean> lightAoiBeanList) {
            lightAoiList.clear();
            if(lightAoiBeanList != null) {
                lightAoiList.addAll(lightAoiBeanList);
            }
            // An empty result shows the empty-state view instead of notifying the adapter.
            if(lightAoiList.isEmpty()){
                showEmptyState();
            }else {
                adapter.notifyDataSetChanged();
            }
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                // Paging is checked only when scrolling settles, so a fling triggers one check
                // rather than one per frame.
                case RecyclerView.SCROLL_STATE_IDLE:
                    loadMoreIfAtEnd();
                    break;
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager1 = (LinearLayoutManager) UserAoiLightActivity.this.recyclerView.getLayoutManager();
            // Dragging is enabled only while row 0 is fully visible. When no row is fully visible,
            // the call returns -1 and dragging stays off.
            int firstVisibleItemPosition = layoutManager1.findFirstCompletelyVisibleItemPosition();
            setDraggEnabled(firstVisibleItemPosition == 0);
        }
    };

    private void loadMoreIfAtEnd() {
        // Example: with 20 rows, a last visible index of 19 requests the next page. With an empty
        // list, RecyclerView.NO_POSITION (-1) equals size - 1, so a request is also made.
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if(lastVisibleItemPosition == lightAoiList.size() - 1) {
            presenter.loadMoreAoiLightList(userId);
        }
    }

    private void bindViews(){
        emptyRootView = findViewById(R.id.ll_empty_root_view);
        emptyNoticeView = (TextView) findViewById(R.id.tv_empty_notice);
        emptyNoticeView.setText(getResources().getString(R.string.light_fence_hint));
        fenceLayout=findViewById(R.id.fl_aoi_light_layout);
        moreButton=findViewById(R.id.btn_aoi_light_more);
        // The activity handles clicks itself, and onClick routes this button by its id.
        moreButton.setOnClickListener(this);
    }

    private void initPresenter(){
        presenter = new LightAoiPresenter();
        // The view is attached before the first request so that its results have somewhere to go.
        presenter.setView(viewCallback);
        presenter.refreshAoiLightList(userId);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.aua_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AoiLightAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void readUserIdFromIntent() {
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
    }

    private void showEmptyState(){
        emptyRootView.setVisibility(View.VISIBLE);
         // The fence layout appears only when the list belongs to the signed-in user.
         if(userId!=null&&userId.equals(UserManager.getInstance().getUid()))
             fenceLayout.setVisibility(View.VISIBLE);
    }

    private void initView(){
        setTitle(R.string.aoi_feed_light);
        initRecyclerView();
        bindViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePostInvalidEvent(PostBeanEvent event) {
        needRefresh=true;
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        // The result always carries needRefresh, whether or not any event arrived.
        intent.putExtra("needRefresh",needRefresh);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.btn_aoi_light_more){
            RBActivityLauncherUtils.enterMainActivity(1);
        }else{
            // Any other id falls back to FloatingActivity's click handling.
            super.onClick(v);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before views are looked up. The user id and views must exist
        // before initPresenter issues its request.
        setContentView(R.layout.activity_user_aoilight);
        thumbSizePx = SystemUtils.dp2px(this, 40.0F);
        readUserIdFromIntent();
        initView();
        initPresenter();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate. The presenter is cancelled along
        // with it.
        EventBus.getDefault().unregister(this);
        presenter.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetele(PostIdEvent postIdEvent) {
        needRefresh=true;
    }

    private class AoiLightAdapter extends RecyclerView.Adapter<AoiLightAdapter.AoiLightViewHolder> {

        @Override
        public AoiLightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UserAoiLightActivity.this).inflate(R.layout.item_user_aoi_light, parent, false);
            return new AoiLightViewHolder(view);
        }
        @Override
        public void onBindViewHolder(AoiLightViewHolder holder, int position) {
            LightAoiBean aoiLight = lightAoiList.get(position);
            // The row title joins city, AOI and POI names through StringUtils, and the time comes
            // from AoiHeadAdapter's formatter.
            String nameCombine=StringUtils.combineCityAoiPoiName(aoiLight.getCity(),aoiLight.getAoiName(),aoiLight.getPoiName());
            holder.aoiNameView.setText(nameCombine);
            String dateFormatTime = AoiHeadAdapter.getDateFormatTime(aoiLight.getGmtCreate());
            holder.timeView.setText(dateFormatTime);
            holder.coverView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(aoiLight.getCoverURL(), thumbSizePx,false));

            // The holder stores the bound position, and its click listeners read lightAoiList at
            // that index when tapped. The margin is reset on every bind because holders are
            // recycled.
            holder.setTag(position);
            holder.resetItemMargin(position);
        }

        @Override
        public int getItemCount() {
            return lightAoiList.size();
        }

        public class AoiLightViewHolder extends RecyclerView.ViewHolder {
            private TextView aoiNameView;
            private SimpleDraweeView coverView;
            private TextView timeView;
            /**
             * Position from the latest bind, used as the index into lightAoiList.
             */
            private Object tag;
            private View itemContainer;
            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LightAoiBean lightAoiBean = lightAoiList.get((int) tag);
                    // Opens the POI feed only when both the POI name and id are non-empty;
                    // otherwise it opens the AOI feed.
                    if(!TextUtils.isEmpty(lightAoiBean.getPoiName())&&!TextUtils.isEmpty(lightAoiBean.getPoiId()))
                        RBActivityLauncherUtils.enterPoiFeed(UserAoiLightActivity.this,lightAoiBean.getAoiId(),lightAoiBean.getAoiName(),lightAoiBean.getCity(),lightAoiBean.getPoiId(),lightAoiBean.getPoiName(),false);
                    else
                        RBActivityLauncherUtils.enterAoiFeed(UserAoiLightActivity.this,lightAoiBean.getAoiId(),lightAoiBean.getAoiName(),lightAoiBean.getCity(),false);
                }
            };
            private View.OnClickListener coverClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LightAoiBean lightAoiBean = lightAoiList.get((int) tag);
                    // The cover has its own listener, so tapping it opens the post detail rather
                    // than the feed.
                    RBActivityLauncherUtils.enterPostDetailActivity(UserAoiLightActivity.this, lightAoiBean.getPostId(), 0);
                }
            };


            public AoiLightViewHolder(View itemView) {
                super(itemView);
                aoiNameView=((TextView) itemView.findViewById(R.id.iual_aoiname));
                coverView=((SimpleDraweeView) itemView.findViewById(R.id.iual_img));
                itemView.setOnClickListener(itemClickListener);
                coverView.setOnClickListener(coverClickListener);
                timeView=(TextView) itemView.findViewById(R.id.iual_aoilight_time);
                itemContainer = itemView.findViewById(R.id.iual_item);
            }

            public void setTag(Object tag) {
                this.tag = tag;
            }

            public void resetItemMargin(int position) {
                // The last row gets a bottom margin equal to its top margin, and every other row
                // gets zero. For example, with 5 rows only position 4 gets the extra spacing.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
                if(position == lightAoiList.size() - 1){
                    layoutParams.bottomMargin = layoutParams.topMargin;
                }else{
                    layoutParams.bottomMargin = 0;
                }
                itemContainer.setLayoutParams(layoutParams);
            }

        }
    }
}
