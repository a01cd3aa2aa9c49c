/*
 * Runs the home feed screen: a pull-to-refresh list of posts with a header of nearby users, a
 * title bar showing avatar and location, and a loading overlay until the first data arrives. init
 * builds the views and a FeedPresenter, then feeds cached JSON through the same IFeedView
 * callbacks the presenter uses for network results, and finally starts a refresh. Those callbacks
 * update the adapter, header and title, and write fresh results back to RBDataCatcher under
 * "feed_list", "fence_meet_list" and "user_profile_" plus uid. EventBus events insert a locally
 * built placeholder post while a publish runs, then report its outcome to the adapter. A
 * connectivity receiver and the scroll-to-top flow can both trigger automatic refreshes.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.effectcamera.events.PublishState;
import com.alibaba.android.luffy.biz.effectcamera.events.StartPublishEvent;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FenceHeadView;
import com.alibaba.android.luffy.biz.feedadapter.events.PostDeleteEvent;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.feed.events.AoiChangedEvents;
import com.alibaba.android.luffy.biz.home.feed.events.BlackListEvent;
import com.alibaba.android.luffy.biz.home.feed.events.UserAvatarChangeEvent;
import com.alibaba.android.luffy.biz.home.feed.presenter.FeedPresenter;
import com.alibaba.android.luffy.biz.home.feed.presenter.IFeedView;
import com.alibaba.android.luffy.biz.home.feed.view.FeedTitleLayout;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.send.TaskManager;
import com.alibaba.android.luffy.commons.RBDataCatcher;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.WrapContentLinearLayoutManager;
import com.alibaba.android.luffy.widget.dialog.WordsNotAllowedAlertDialog;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.StarContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFg extends BaseFragment {

    /**
     * Same value that getPostBeanFrom writes as the post id of a placeholder built locally from a
     * publish request.
     */
    public static final long LOCAL_POSTID = -1L;
    /**
     * Prefixed to local picture paths and video cover paths so the adapter receives file URLs.
     */
    public static final String SCHEME_FILE = "file://";

    private SmartRefreshLayout mSwipeRefreshLayout;

    private FrameLayout mFLPreLoad;
    private ImageView mIVPreLoad;
    private ImageView mIVPreLoadEffect;
    /**
     * True only between showPreloadImage and hidePreLoadView, so the overlay is shown at most once
     * and hidden at most once.
     */
    private boolean mIsPreLoadExist = false;
    private Animation mAnimPreLoad;

    private ListView mLVPublish;
    private RecyclerView mRecycleView;
    private View mRefreshHeader;

    private FeedTitleLayout mRLTitle;

    private FenceHeadView mHeadView;
    private FeedRecycleViewAdapter mAdapter;
    /**
     * Empty list made by initFeed and passed to the adapter in initRecycleView; this class adds
     * nothing to it afterwards.
     */
    private List<PostBean> mFeedList;

    private FeedPresenter mPresenter;

    /**
     * Last profile received from the presenter; while it is null, refreshData and onAoiChanged
     * request the profile again.
     */
    private UserHomePageVO mUserHomePageVO;

    private View.OnClickListener mJumpScanListener;//首页点击颜值展示的入口
    private FeedRefreshCallBack mFeedRefreshCallback;
    /**
     * Set false by init so the first automatic load stays silent, and set true by
     * autoRefresh(int); refreshFeed toasts a failure only when it is true, and refreshData passes
     * it on to the location refresh.
     */
    private boolean mToastIfFailed;
    /**
     * Set by smoothScrollToTopAndRefresh when it must scroll first, then consumed once by
     * onRecyclerScrolled when the first row's top reaches zero or below.
     */
    private boolean mAutoRefreshWhenScrollFinished;//当判断recyclerview处于到顶后，是否在滚动到顶后刷新

    public void setJumpScanListener(View.OnClickListener jumpScanListener) {//供主页面设置入口
        mJumpScanListener = jumpScanListener;
    }

    /**
     * Returns null until init has looked up the view.
     */
    public ListView getPublishListView() {
        LogUtils.i(TAG, "getPublishListView mLVPublish = " + mLVPublish);
        return mLVPublish;
    }

    private static final String TAG = "FeedFg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus and the connectivity receiver are registered here and released in onDestroy, so
        // the two must stay paired; events can arrive before init, which is why several handlers
        // check for null.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(mSystemBroadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 启动当前的视频
     */
    public void startCurrentVideo() {
        // Both checks fail before init; the 500 ms delay gives the list time to settle before the
        // adapter starts its current video.
        if (mAdapter != null && mRecycleView != null) {

            mRecycleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.startCurrentVideo();
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events and broadcasts from reaching the adapter after it has
        // been destroyed below.
        EventBus.getDefault().unregister(this);

        getContext().unregisterReceiver(mSystemBroadcastReceiver);

        if (mAdapter != null) {
            mAdapter.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void init(View view) {
        LogUtils.i(TAG, "init");

        // Must run before initRecycleView, which hands mFeedList to the new adapter.
        initFeed();
        // Must precede initCatchData, because showPreloadImage uses the overlay views looked up
        // here.
        initPreLoadView(view);
        mPresenter = new FeedPresenter(getActivity());
        // Every presenter result comes back through mFeedView, whose methods use the adapter, head
        // view, title and refresh layout set up below.
        mPresenter.setFeedView(this.mFeedView);
        initRecycleView(view);
        initSwipeRefreshLayout(view);
        mRLTitle = (FeedTitleLayout) view.findViewById(R.id.fhf_title);
        mRLTitle.setListeners(mInfoListener,mRefreshLocalListener);
        mHeadView.setScanListener(mScanListener);
        mLVPublish = (ListView) view.findViewById(R.id.fhf_publish_lv);

        // Runs last because the cached path calls refreshFeed, which needs the presenter, refresh
        // layout, adapter and title to exist.
        this.initCatchData();

        //如果是android6.0以下，本地刷新按钮的偏移tanslateY
        if(Build.VERSION.SDK_INT < 23) {
            // The negative offset is added to the top margins of both the title and the refresh
            // header, moving both up by the same amount.
            int offset = ScreenUtils.dp2px(-25);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRLTitle.getLayoutParams();
            params.topMargin += offset;
            mRLTitle.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) mRefreshHeader.getLayoutParams();
            params.topMargin += offset;
            mRefreshHeader.setLayoutParams(params);
        }

        // Calling the layout's autoRefresh directly, rather than this class's autoRefresh, keeps
        // mToastIfFailed false for this first load.
        mToastIfFailed = false;
        mSwipeRefreshLayout.autoRefresh();
        mPresenter.loadUserProfile();
    }

    /**
     * 初始化缓存数据
     */
    private void initCatchData() {
        //1，填充缓存里面的动态数据
        String postBeanListStr = RBDataCatcher.getValue("feed_list");
        if (postBeanListStr != null) {
            // Cached posts go through the network path with succeed true and putIntoCache false,
            // so the cache is not rewritten with its own contents; the current time is passed as
            // the refresh time.
            this.mFeedView.refreshFeed(true,"","",
                    JSON.parseObject(postBeanListStr, new TypeReference<List<PostBean>>() {}),
                    new Date().getTime(),false);
        } else {
            //2，如果缓存动态数据不存在，显示一个loading的图片
            this.showPreloadImage();
        }

        //3，填充用户栏多人见面数据
        String fenceMeetListStr = RBDataCatcher.getValue("fence_meet_list");
        if (fenceMeetListStr != null) {
            // The cached nearby-user list fills the header before the network answers, again
            // without writing back to the cache.
            this.mFeedView.refreshFenceMeet(JSON.parseObject(fenceMeetListStr,
                    new TypeReference<List<AoiMeetHomeUserBean>>() {}),false);
        }
    }

    /**
     * Delivered on the main thread because it touches the adapter; a failure is reported only when
     * the event carries the post, and the dialog opens only for that single error code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishStateEvent(PublishState event) {
        if(event.publishSucceed) {//发布成功
            mAdapter.onNewPostPublishedToServer(event.publishBean,event.request);
        } else {//发布失败
            if (event.publishBean != null) {
                mAdapter.onPostPublishError(event.publishBean);

                if(event.errorCode != null) {
                    if(event.errorCode.equals("20012")) {//敏感词汇错误弹出提醒框
                        WordsNotAllowedAlertDialog.show();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartPublishEvent(StartPublishEvent event) {
        // Inserts a placeholder post at once, then scrolls to the top so the new post is visible.
        mAdapter.onNewPostPublished(getPostBeanFrom(event.getRequest()));
        mRecycleView.smoothScrollToPosition(0);
    }

    /**
     * Builds a display-only PostBean from the publish request's API body; base fields are filled
     * first because the content branch reads the type they set, and types outside the three
     * branches keep only an empty PostContent.
     */
    public static PostBean getPostBeanFrom(PublishRequest request) {
        PostBean bean = new PostBean();

        bean.setPostId(-1L);

        Map<String,String> postParams = request.getApiBody();

        //填充基础的post的属性
        fillBasePostInfo(bean,postParams);

        //填充和内容相关的数据
        String type = bean.getOtherContentType();
        if(type.equals("p") || type.equals("f") || type.equals("u")) {//图片动态
            List<PictureContent> list = new ArrayList<>();
            PictureContent pc = new PictureContent();
            // With inJustDecodeBounds set, decodeFile reads only the image size into options and
            // allocates no pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(request.getUrl().getPath(),options);
            int width = options.outWidth;
            int height = options.outHeight;

            String url = request.getUrl().toString();

            pc.setPictureURL(url.startsWith(SCHEME_FILE)?url:(SCHEME_FILE+url));
            pc.setPictureHeight(height);
            pc.setPictureWidth(width);
            list.add(pc);
            bean.getOtherContentDetail().setPictureContentLists(list);
        } else if(type.equals("v") || type.equals("g")) {//视频动态
            VideoContent vc = new VideoContent();
            vc.setVideoURL(request.getUrl().toString());

            // Missing size and duration entries default to 0; the video URL is used as given,
            // while the cover path always gets the file scheme.
            String s = postParams.get("videoHeight");
            vc.setVideoHeight(s == null ? 0 : Integer.valueOf(s));

            s = postParams.get("videoWidth");
            vc.setVideoWidth(s == null ? 0 : Integer.valueOf(s));

            s = postParams.get("videoDuration");
            vc.setVideoDuration(s == null ? 0 : Long.valueOf(s));

            vc.setVideoCoverImgURL(SCHEME_FILE+request.getVideoCover());
            bean.getOtherContentDetail().setVideoContent(vc);
        } else if(type.equals("t")) {//颜值动态
            StarContent content = new StarContent();
            List<String> labels = new ArrayList<>();
            // The labels entry is one string, stored as a single-item list; score and similarity
            // are parsed only when non-empty, and the other fields are copied as raw strings.
            labels.add(postParams.get("labels"));
            content.setLabelList(labels);
            content.setStarPostFaceAge(postParams.get("starPostFaceAge"));

            String s = postParams.get("starPostFaceScore");
            if(!TextUtils.isEmpty(s)) {
                content.setStarPostFaceScore(Integer.valueOf(s));
            }

            s = postParams.get("starPostSimiler");
            if(!TextUtils.isEmpty(s)) {
                content.setStarPostSimiler(Float.valueOf(s));
            }

            content.setStarPostPicHeight(postParams.get("starPostPicHeight"));
            content.setStarPostPicWidth(postParams.get("starPostPicWidth"));
            content.setStarPostStarName(postParams.get("starPostStarName"));
            content.setStarPostStarURL(postParams.get("starPostStarURL"));
            content.setStarPostUserURL(postParams.get("starPostUserURL"));
            content.setStarPostUserName(postParams.get("starPostUserName"));

            content.setStarPostPicUrl(request.getUrl().toString());

            bean.getOtherContentDetail().setStarContent(content);
        }

        return bean;
    }

    public static void fillBasePostInfo(PostBean post,Map<String,String> params) {
        // Either argument null leaves the post untouched.
        if(post == null || params == null) {
            return;
        }

        post.setGeoFencing(params.get("geoFencing"));

        post.setGeoFencingName(params.get("geoFencingName"));

        post.setContent(params.get("content"));

        // The creation time is now, not a value from the request.
        post.setGmtCreate(new Date());

        String s = params.get("latitude");
        // An empty or missing coordinate becomes 0.
        post.setLatitude(TextUtils.isEmpty(s) ? 0 : Double.valueOf(s));

        s = params.get("longitude");
        post.setLongitude(TextUtils.isEmpty(s) ? 0 : Double.valueOf(s));

        // Sender avatar, id and name come from the logged-in user, not from the request
        // parameters.
        post.setSenderAvatar(UserManager.getInstance().getUserAvatar());

        post.setSenderId(Long.valueOf(UserManager.getInstance().getUid()));

        post.setSenderName(UserManager.getInstance().getUserName());

        post.setState(params.get("state"));

        post.setImpReferId(params.get("impReferId"));

        post.setOtherContentType(params.get("otherContentType"));

        // A fresh PostContent is always attached, which getPostBeanFrom relies on when it fills
        // the content branch.
        post.setOtherContentDetail(new PostContent());
    }

    private void initPreLoadView(View view) {
        mFLPreLoad = (FrameLayout) view.findViewById(R.id.fhf_preload);
        mIVPreLoad = (ImageView) view.findViewById(R.id.fhf_preload_bg);
        mIVPreLoadEffect = (ImageView) view.findViewById(R.id.fhf_preload_effcet);
        mAnimPreLoad = AnimationUtils.loadAnimation(getActivity(),R.anim.anim_feed_preload);
        // The effect animation starts at once even though the overlay is shown later;
        // hidePreLoadView cancels it.
        mIVPreLoadEffect.startAnimation(mAnimPreLoad);
    }

    private void initRecycleView(View view) {
        mRefreshHeader = view.findViewById(R.id.fhf_refresh_header);
        mRecycleView = (RecyclerView) view.findViewById(R.id.fhf_recycleview);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        // The adapter shows the empty-feed text, and a click on the empty view starts an automatic
        // refresh.
        mAdapter = new FeedRecycleViewAdapter(this.getString(R.string.user_home_feed_empty), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedFg.this.autoRefresh();
            }
        });
        mHeadView = new FenceHeadView();
        // The header holder is attached before the adapter is set on the list.
        mAdapter.setHeadViewHolder(mHeadView);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.refreshList(mFeedList);
        mRecycleView.addOnScrollListener(mOnScrollListener);
    }

    private void initSwipeRefreshLayout(View view) {
        mSwipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fhf_swiperefresh);

        // Over-scroll bounce is disabled.
        mSwipeRefreshLayout.setEnableOverScrollBounce(false);

        mSwipeRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The adapter decides nothing here; loadMoreData compares this position with the
                // item count.
                int lastVisibleItem = ((LinearLayoutManager) mRecycleView
                        .getLayoutManager()).findLastVisibleItemPosition();
                loadMoreData(lastVisibleItem);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // While TaskManager has a valid task, the refresh ends at once so the spinner
                // stops without reloading.
                if (TaskManager.getInstance().hasValidTask()) {//有效地任务不刷新的策略
                    mSwipeRefreshLayout.finishRefresh();
                } else {
                    refreshData();
                }
            }
        });
    }

    private void loadMoreData(int lastVisibleItem) {
        // Loads only when the last item is visible: with 11 items and position 10 visible it pages
        // with loadMoreFeed, while with a single item (position 0 of 1) it reloads the whole feed
        // instead.
        if (lastVisibleItem + 1 == mAdapter.getItemCount()) {//到达底部
            if (mAdapter.getItemCount() == 1) {//空动态列表刷新一下
                mPresenter.refreshFeed();
            } else {
                mPresenter.loadMoreFeed();
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_home_feed;
    }

    private void initFeed() {
        mFeedList = new ArrayList<>();
    }

    private IFeedView mFeedView = new IFeedView() {

        @Override
        public void showLoading() {
        }

        @Override
        public void dissmissLoad() {
            // Only ends the refresh animation; the list is left untouched.
            mSwipeRefreshLayout.finishRefresh();
        }

        @Override
        public void addFeed(boolean succeed, List<PostBean> postBeanList) {
            // A null or empty page marks paging finished; the adapter still receives the list as
            // given.
            if (postBeanList == null || postBeanList.size() == 0) {//加载不到动态的时候，底部显示提示信息
                mSwipeRefreshLayout.setLoadmoreFinished(true);
            }

            mAdapter.increment(postBeanList);
            hidePreLoadView();

            mSwipeRefreshLayout.finishLoadmore();
        }

        @Override
        public void refreshFeed(boolean succeed, String error_code, String error_message,
                                List<PostBean> postBeanList, long time, boolean putIntoCache) {
            // Every refresh result, including failures and the cached one at init, triggers a new
            // AOI config request.
            mPresenter.requestAoiConfig();

            // After a refresh, paging is re-enabled, since an earlier empty page may have marked
            // it finished.
            if(mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.finishRefresh();
                mSwipeRefreshLayout.setLoadmoreFinished(false);
            }

            if(mSwipeRefreshLayout.isLoading()) {
                mSwipeRefreshLayout.finishLoadmore();
            }

            // A callback set through setFeedRefreshCallback takes precedence; MainActivity is
            // notified only when none is set.
            if (mFeedRefreshCallback != null) {
                mFeedRefreshCallback.onFeedRefreshed();
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).onFeedRefreshed();
                }
            }

            hidePreLoadView();

            // New JSON is compared with the cached string: identical data with 10 items skips the
            // update, while identical data with 3 or fewer items is still applied; the cache is
            // written only when putIntoCache is set.
            if (succeed && postBeanList != null) {
                String newValue = JSON.toJSONString(postBeanList);
                String oldValue = RBDataCatcher.getValue("feed_list");

                // 新数据与缓存数据一致的时候,并且原有list有数据的时候，不再更新数据
                if (!newValue.equals(oldValue) || mAdapter.getItemCount() <= 3) {
                    mAdapter.refreshList(postBeanList, time);
                    if (putIntoCache) {
                        RBDataCatcher.saveOrUpdate("feed_list", newValue);
                    }
                }
            } else {
                // This branch also covers succeed true with a null list, which never toasts; a
                // toast needs the activity on top of ActivityStack, an error code outside the two
                // listed, mToastIfFailed, and succeed false.
                FragmentActivity activity = getActivity();
                if (activity != null && activity == ActivityStack.getInstance().getTopActivity()) {
                    // 不是条件不足就弹错误信息
                    if (error_code == null || (!error_code.equals("21001")
                            && !error_code.equals("21002"))) {

                        if (mToastIfFailed && !succeed) {
                            // The message depends on whether the network is available at the time
                            // of failure.
                            Toast.makeText(activity, NetworkUtils.isNetworkAvailable(activity)
                                    ? R.string.weak_network_hint : R.string.no_network_hint, Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }
        }

        @Override
        public void setLocation(String location) {
            mRLTitle.setLocalText(location);
        }

        @Override
        public void refreshFenceMeet(List<AoiMeetHomeUserBean> aoiMeetHomeUserBeanList, boolean putIntoCache) {
            // The header gets the list even when it is null; a null list is stored in the cache as
            // an empty string.
            mHeadView.refreshDataToViewHolder(aoiMeetHomeUserBeanList);

            if (putIntoCache) {
                RBDataCatcher.saveOrUpdate("fence_meet_list",
                        aoiMeetHomeUserBeanList == null ? "" : JSON.toJSONString(aoiMeetHomeUserBeanList));
            }
        }

        @Override
        public void refreshMySelfInfo(UserHomePageVO userHomePageVO, boolean putIntoCache) {
            // A non-null profile is kept, shown and cached under the key "user_profile_" plus its
            // uid.
            if (userHomePageVO != null) {
                mUserHomePageVO = userHomePageVO;

                mRLTitle.setAvatarUrl(userHomePageVO.getUserAvatar());

                if (putIntoCache) {
                    RBDataCatcher.saveOrUpdate("user_profile_" + userHomePageVO.getUid(),
                            JSON.toJSONString(userHomePageVO));
                }

            } else {//当服务器请求失败的时候，使用缓存的数据

                // On failure only the cached avatar is shown; mUserHomePageVO stays null, so later
                // refreshes request the profile again.
                String uid = UserManager.getInstance().getUid();
                if (!TextUtils.isEmpty(uid)) {

                    String val = RBDataCatcher.getValue("user_profile_" + uid);
                    if (val != null) {
                        UserHomePageVO vo = JSON.parseObject(val, new TypeReference<UserHomePageVO>() {});
                        mRLTitle.setAvatarUrl(vo == null ? null : vo.getUserAvatar());
                    }
                }
            }
        }

        @Override
        public void onLocalRefreshStateChanged(int state, boolean fromUserTrigger) {
            // The title follows every state, but the failure toast appears only for a
            // user-triggered refresh.
            mRLTitle.onLocalRefreshStateChanged(state);

            // 3: 定位失败
            if (state == 3 && fromUserTrigger) {
                Toast.makeText(getActivity(), R.string.locating_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void requestLocationPermission() {
            // A missing permission shows the same failed state on the title, with a longer toast.
            mRLTitle.onLocalRefreshStateChanged(3);
            Toast.makeText(getActivity(), R.string.locating_failed_request_permission, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onClaimableUsersLoaded(List<ClaimableUserBean> userList) {
            mAdapter.setClaimableUsers(userList);
        }

        @Override
        public void onStarWallLoaded(List<SubStarFaceRankContent> userList) {
            mAdapter.setStarWallUsers(userList);
        }

        @Override
        public void onAoiConfigLoaded(boolean success, AoiConfigBean aoiConfig) {

            // A config whose AOI id differs from AMapManager's current one is stale, so it is
            // requested again and the item cleared; a null config or a failed load also clears it.
            if (aoiConfig != null && !AMapManager.getInstance().getAoiID().equals(aoiConfig.getAoiId())) {//重新请求配置
                mPresenter.requestAoiConfig();
                mAdapter.setLightableItem(null);
            } else {
                mAdapter.setLightableItem(!success ? null : aoiConfig);
            }
        }
    };

    private View.OnClickListener mScanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The host's listener is optional, but the analytics event is sent on every click.
            if(mJumpScanListener != null) {
                mJumpScanListener.onClick(v);
            }

            AnalyticsTracker.onEvent(getActivity(),"homepage_facescan",null);

        }
    };

    private View.OnClickListener mInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the logged-in user's own home page.
            RBActivityLauncherUtils.enterUserHomeActivity(getActivity(),
                    UserManager.getInstance().getUid());
        }
    };

    private View.OnClickListener mRefreshLocalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes true so a failure toasts, and puts the title into state 0 right away.
            refreshLocation(true);
            mRLTitle.onLocalRefreshStateChanged(0);
        }
    };

    private void showPreloadImage() {
        // Shows the overlay only once and sets its images.
        if (!mIsPreLoadExist) {
            mIsPreLoadExist = true;

            mFLPreLoad.setVisibility(View.VISIBLE);
            mIVPreLoad.setImageResource(R.drawable.icon_feed_preload_l);
            mIVPreLoadEffect.setImageResource(R.drawable.icon_feed_preload_effect_l);
        }
    }

    private void hidePreLoadView() {
        // Hides the overlay, detaches it from its parent, and stops the animation.
        if (mIsPreLoadExist) {
            mFLPreLoad.setVisibility(View.GONE);

            if(mFLPreLoad.getParent() != null) {
                ((ViewGroup)mFLPreLoad.getParent()).removeView(mFLPreLoad);
            }

            mIsPreLoadExist = false;
            mAnimPreLoad.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarChanged(UserAvatarChangeEvent event) {
        // An empty URL is ignored; the stored profile is updated too so it matches the title.
        if (event != null && !TextUtils.isEmpty(event.getAvatarUrl())) {
            mRLTitle.setAvatarUrl(event.getAvatarUrl());

            if(mUserHomePageVO != null) {
                mUserHomePageVO.setUserAvatar(event.getAvatarUrl());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiChanged(AoiChangedEvents event) {
        // The presenter is null until init, and this event can arrive earlier because registration
        // happens in onCreate.
        if (mPresenter != null) {
            mPresenter.refreshFenceMeet();
            mPresenter.loadClaimableUsers();
            mPresenter.loadStarWall();
            mPresenter.requestAoiConfig();

            if (mUserHomePageVO == null) {
                mPresenter.loadUserProfile();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackListEvent(BlackListEvent event) {
        // Reloads the feed and the nearby-user header so content from blocked users can drop out.
        if (mPresenter != null) {
            mPresenter.refreshFeed();
            mPresenter.refreshFenceMeet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetele(PostDeleteEvent event) {
        // Only the AOI config is requested again; the list itself is not reloaded here.
        mPresenter.requestAoiConfig();
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisibleItem;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }



        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // RecyclerView also calls onScrolled with zero deltas after layout; these are ignored
            // so only real movement updates the title and video state.
            if(dx != 0 || dy != 0) {
                FeedFg.this.onRecyclerScrolled();
                mAdapter.doWhenIDLE(recyclerView);
            }


        }
    };

    private void onRecyclerScrolled() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
        // Only at the first position is the first child's top offset meaningful to the title and
        // to the pending refresh.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            float y = layoutManager.getChildAt(0).getY();

            // A pending scroll-to-top refresh fires once, when the first row's top reaches zero or
            // below, and the flag is cleared so it does not repeat.
            if (mAutoRefreshWhenScrollFinished && y >= 0) {
                autoRefresh();
                mAutoRefreshWhenScrollFinished = false;
            }

            mRLTitle.changeTitleStateWhenScroll(y);
        } else {
            // Once the first item scrolls away, the title snaps to its fully scrolled state.
            mRLTitle.ensureFinalScrollState();
        }
    }

    public void updateFaceMessage() {
        if (mHeadView != null) {
            mHeadView.updateFaceMessage();
        }
    }

    @Override
    public void onPause() {
        if (mAdapter != null) {
            // Video stops whenever the fragment pauses.
            mAdapter.stopCurrentVideo();
        }

        super.onPause();
    }

    public void stopFeedPlay() {
        if (mAdapter != null) {
            mAdapter.stopCurrentVideo();
        }
    }

    public void smoothScrollToTopAndRefresh(boolean refresh) {
        if (mRecycleView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();

            // With no laid-out child, as on an empty list, nothing happens.
            View childAt = layoutManager.getChildAt(0);

            if (childAt != null) {
                // Already at the top, meaning position 0 with its top not above zero, refreshes at
                // once if asked; otherwise it scrolls to the top and leaves the refresh to
                // onRecyclerScrolled.
                if (layoutManager.findFirstVisibleItemPosition() == 0 && !(childAt.getY() < 0)) {
                    if (refresh) {
                        autoRefresh();
                    }
                } else {
                    mRecycleView.smoothScrollToPosition(0);

                    mAutoRefreshWhenScrollFinished = true;
                }
            }

        }

    }

    public void refreshData() {
        if (mPresenter != null) {
            // Called from the refresh listener; it resets video, refreshes location, the feed,
            // header, claimable users and star wall, and loads the profile only if it is still
            // missing.
            mAdapter.resetCurrentVideo();
            refreshLocation(mToastIfFailed);
            mPresenter.refreshFeed();
            mPresenter.refreshFenceMeet();
            mPresenter.loadClaimableUsers();
            mPresenter.loadStarWall();

            if (mUserHomePageVO == null) {
                mPresenter.loadUserProfile();
            }
        }
    }

    public void refreshLocation(boolean toastIfFailed) {
        if (mPresenter != null) {
            // Has no effect before init creates the presenter.
            mPresenter.refreshLocation(toastIfFailed);
        }
    }

    private BroadcastReceiver mSystemBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // 网络恢复且当前还没有AOI时自动刷新
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (AMapManager.getInstance().getCurrentAoi() == null &&
                        NetworkUtils.isNetworkAvailable(getContext())) {
                    autoRefresh();
                }
            }
        }
    };


    public void setFeedRefreshCallback(FeedRefreshCallBack callback) {
        // When set, this callback replaces the MainActivity notification in refreshFeed.
        mFeedRefreshCallback = callback;
    }

    public interface FeedRefreshCallBack {
        void onFeedRefreshed();
    }

    /**
     * 自动刷新
     */
    public void autoRefresh() {
        // Same as autoRefresh(0), with no delay.
        this.autoRefresh(0);
    }

    /**
     * 自动刷新
     *
     * @param delayed 延迟毫秒数
     */
    public void autoRefresh(int delayed) {
        // Ignored while a refresh is running; otherwise it enables failure toasts and starts the
        // layout's refresh, which reaches onRefresh and then refreshData.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mToastIfFailed = true;
            mSwipeRefreshLayout.autoRefresh(delayed);
        }
    }

}
