/*
 * Decides which home tab to show once both the fence feed and the friend feed have arrived from
 * the network. init registers this singleton with MultiFeedPresenter and must run before
 * getUserFenceFeedsAndFriendFeeds, because feedManager is only assigned there.
 * getUserFenceFeedsAndFriendFeeds then requests both feeds and arms a 15-second timeout. Each
 * non-cache callback stores its list and sets a ready flag, and decideHomeTab acts only once both
 * flags are set. It then posts JudgeHomeIndexEvent on EventBus, and the result is read through
 * getCurrentTabIndex.
 */
package com.alibaba.android.luffy.permission;

import android.os.Handler;

import com.alibaba.android.luffy.biz.home.feed.presenter.EmptyFeedCallback;
import com.alibaba.android.luffy.biz.home.feed.presenter.MultiFeedPresenter;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 首页多tab页面展示条件处理工具
public class MultiTabSelectUtil extends EmptyFeedCallback {

    private static final String TAG = "MultiTabSelectUtil";

    private static final long TIMEOUT_MS = 15 * 1000;
    private static MultiTabSelectUtil instance;
    private boolean fenceFeedsReady = false;
    private boolean friendFeedsReady = false;
    private boolean fenceFirst = false;
    /**
     * Stays 0 until the first decision is made.
     */
    private int tabIndex;
    private boolean judgeHomeIndexDone = false;
    private List<FeedPostBean> fenceFeeds = new ArrayList<>();
    private List<FeedPostBean> friendFeeds = new ArrayList<>();
    private Handler handler;

    private MultiFeedPresenter feedManager;

    /**
     * Runs on the handler passed to getUserFenceFeedsAndFriendFeeds. It detaches from the
     * presenter, then marks both feeds ready, so decideHomeTab proceeds with the lists from
     * earlier callbacks, or with empty lists if none came.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            feedManager.exit(MultiTabSelectUtil.this);
            fenceFeedsReady = true;
            // 强制刷新，15秒后friend feed仍未刷出直接进入附近列表 （请求失败也没有回调）
            friendFeedsReady = true;
            decideHomeTab();
        }
    };

    //附近动态和朋友动态都刷新出来后再做显示的内部逻辑处理
    // 朋友是否有动态  附近是否有动态  附近的关注参数    决定首页显示哪个tab栏位
    private void decideHomeTab() {

        if (friendFeedsReady && fenceFeedsReady) {
            //两个页面动态都获取到

            //每次重新判断当前显示哪个tab所以要先取消掉handler
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }

            // Both flags are reset, so a later request round again waits for both feeds.
            fenceFeedsReady = false;
            friendFeedsReady = false;

            // The acceptable checks are true for an empty list, a single item without a post, or a
            // single item of the listed content type. Friend feeds with other content give tab 0.
            // Otherwise the result is tab 2, unless fenceFirst is set and the fence feed has other
            // content, which gives tab 1. Example: no friend posts, fenceFirst true and three
            // fence posts give tab 1.
            if(isFriendFeedsAcceptable()){

                if (fenceFirst) {
                    if (isFenceFeedsAcceptable()) {
                        tabIndex = 2;
                    } else {
                        tabIndex = 1;
                    }
                } else {
                    tabIndex = 2;
                }
            }else{
                tabIndex = 0;
            }


            LogUtils.error(TAG, "homeTabIndex = " + tabIndex);

            judgeHomeIndexDone = true;
            EventBus.getDefault().post(new JudgeHomeIndexEvent());
        }
    }

    private boolean isFenceFeedsAcceptable() {
        // The checks run in order, so getPost() is dereferenced in the third test only after the
        // second has ruled out a null post.
        if (fenceFeeds == null || fenceFeeds.size() == 0) {
            return true;
        } else if (fenceFeeds.size() == 1 && fenceFeeds.get(0).getPost() == null) {
            return true;
        } else if (fenceFeeds.size() == 1 && "b".equals(this.fenceFeeds.get(0).getPost().getOtherContentType())) {
            return true;
        }
        return false;
    }

    //朋友动态数据是否返回
    private boolean isFriendFeedsAcceptable(){
        if(friendFeeds == null || friendFeeds.size() == 0){
            return true;
        }else if(friendFeeds.size() == 1 && friendFeeds.get(0).getPost() == null){
            return true;
        }else if(friendFeeds.size() == 1 && "n".equals(this.friendFeeds.get(0).getPost().getOtherContentType())){
            return true;
        }
        return false;
    }


    /**
     * Synchronized so concurrent first calls cannot create two instances; the static instance is
     * never cleared.
     */
    public static synchronized MultiTabSelectUtil getInstance() {
        if (instance == null) {
            instance = new MultiTabSelectUtil();
        }
        return instance;
    }

    public void destroy() {
        feedManager.exit(this);
    }

    public int getCurrentTabIndex() {
        return tabIndex;
    }

    /**
     * With a null handler no timeout is armed, and the decision waits until both network callbacks
     * arrive.
     */
    public void getUserFenceFeedsAndFriendFeeds(boolean fenceFirst, Handler handler) {
        this.fenceFirst = fenceFirst;
        feedManager.requestFenceFeeds(true);
        feedManager.requestFriendFeed(true);
        this.handler = handler;
        if (handler != null) {
            handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
        }

    }

    public void init() {
        feedManager = MultiFeedPresenter.getInstance();
        feedManager.enter(this);
    }

    public boolean isJudgeHomeIndexDone() {
        return judgeHomeIndexDone;
    }

    @Override
    public void onFenceFeeds(boolean fence, String mtopKey, List<FeedPostBean> feeds, boolean refresh) {
        super.onFenceFeeds(fence, mtopKey, feeds, refresh);
        LogUtils.error(TAG, "onFenceFeeds isCache = " + fence);
        //第一次从网络请求到的数据保存下来
        if (!fence) {
            // Only calls with fence false count; they replace the list rather than append to it,
            // and a null list leaves it empty.
            fenceFeedsReady = true;
            fenceFeeds.clear();
            if (feeds != null) {
                fenceFeeds.addAll(feeds);
            }
            decideHomeTab();
        }
    }

    @Override
    public void onFriendFeeds(boolean fence, String mtopKey, List<FeedPostBean> feeds, boolean refresh) {
        super.onFriendFeeds(fence, mtopKey, feeds, refresh);
        LogUtils.error(TAG, "onFriendFeeds isCache = " + fence);
        // Handled like onFenceFeeds: only calls with fence false replace the friend list and mark
        // it ready.
        if(!fence){
            friendFeedsReady = true;
            friendFeeds.clear();
            if (feeds != null) {
                //朋友动态页面的动态的临时集合
                friendFeeds.addAll(feeds);
            }
            decideHomeTab();
        }
    }
}
