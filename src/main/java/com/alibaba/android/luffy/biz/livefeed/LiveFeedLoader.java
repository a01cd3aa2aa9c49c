/*
 * Pages the feed of one live for one user, 20 posts at a time, using the creation time of the last
 * post received as the cursor. refresh restarts from time 0 and reports the posts together with
 * the live's score and comment counts. loadMore continues from the stored cursor. Each request
 * runs on the IO scheduler and its result is delivered on the main thread to the LiveFeedCallback.
 * An atomic loading flag lets only one request start at a time. It is released when a result
 * arrives, and an empty page marks the end.
 */
package com.alibaba.android.luffy.biz.livefeed;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.LiveUserFeedApi;
import com.alibaba.android.rainbow_data_remote.model.community.LiveFeedVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LiveFeedLoader {
    /**
     * Set when a successful page comes back null or empty, and cleared by refresh.
     */
    private boolean noMore = false;
    /**
     * gmtCreate of the last post on the latest non-empty page, sent as createTime by the next
     * loadMore.
     */
    private long cursorTime;
    private LiveFeedCallback callback;
    /**
     * getAndSet(true) in loadMore and refresh claims the slot; only the result handler sets it
     * back to false.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private long userId;
    private long liveId;

    public LiveFeedLoader(long userId, long liveId, LiveFeedCallback callback) {
        this.callback = callback;
        this.userId =userId;
        this.liveId = liveId;
    }

    private void loadFeed(final long timestamp, final boolean refresh) {
        Observable<LiveFeedVO> observable = Observable.fromCallable(new Callable<LiveFeedVO>() {
            @Override
            public LiveFeedVO call() throws Exception {
                Map<String, String> params = new HashMap<>(8);
                params.put("uid", Long.toString(userId));
                params.put("liveId", Long.toString(liveId));
                params.put("limit", "20");
                // createTime is 0 for a refresh and the stored cursor for a load-more.
                params.put("createTime", Long.toString(timestamp));
                return (LiveFeedVO) ApiRequestProxy.acquireVO(new LiveUserFeedApi(), params, null);
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LiveFeedVO>() {
                    @Override
                    public void call(LiveFeedVO vo) {
                        loading.set(false);
                        // A null VO or a failed transport or business flag fires no callback at
                        // all.
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            List<FeedPostBean> result = vo.getFeedPostModelList();
                            if (result == null || result.size() == 0) {
                                noMore = true;
                            } else {
                                // If the last item carries no post, the cursor stays the same and
                                // the next loadMore asks for the same createTime again.
                                PostModel postModel = result.get(result.size() - 1).getPost();
                                if (postModel != null) {
                                    cursorTime = postModel.getGmtCreate();
                                }
                            }

                            if (refresh) {
                                // The result list is passed on as is and may be null or empty;
                                // only a refresh also reports the counts and ids from the VO.
                                callback.refreshLiveFeed(result);
                                callback.refreshLiveData(vo.getScoreCount(), vo.getCommentCount(), vo.getSenderId(), vo.getLiveId());
                            } else {
                                callback.loadMoreLiveFeed(result);
                            }
                        }
                    }
                });
    }

    public void loadMore() {
        // Starts a request only when more pages exist and none is running. When the end has been
        // reached, the callback gets null instead. When a request is already running and more
        // pages exist, nothing happens.
        if (!noMore && !loading.getAndSet(true)) {
            loadFeed(cursorTime, false);
            return;
        }
        if (noMore) {
            callback.loadMoreLiveFeed(null);
        }
    }

    public void refresh() {
        // Ignored while any load is running; otherwise it clears the end flag and cursor before
        // fetching from 0.
        if (loading.getAndSet(true)) {
            return;
        }

        this.noMore = false;
        this.cursorTime = 0;
        loadFeed(0, true);
    }
}
