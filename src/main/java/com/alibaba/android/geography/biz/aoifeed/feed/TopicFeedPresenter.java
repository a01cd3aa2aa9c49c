/*
 * Loads a topic's post feed and header for a TopicFeedView, with the same shape as the POI
 * presenter but without implementing FeedPresenter. Feed pages go through RainbowDataRouter by
 * rank or by time, each with a callback built from this presenter, the offset and the sort type.
 * The rank and time handlers send offset 0 to refreshFeed and any other offset to addFeed. The
 * header request runs on the io scheduler and reports on the Android main thread.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.GetTopicHeaderApi;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.community.TopicHeaderVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicFeedPresenter {

    /**
     * Topic pages are 50 posts, larger than the 20 used by the POI and similar feeds.
     */
    private final int pageSize = 50;

    private String topicId;

    protected TopicFeedView topicFeedView;

    public TopicFeedPresenter(String topicId) {
        this.topicId = topicId;
    }

    // sortType 2: by rank, otherwise by time descending
    private void loadFeed(final long offset,final int sortType) {
        // Any sortType other than 2, including 1, falls through to time-descending order.
        if (sortType == 2) {
            RainbowDataRouter.getTopicPostByRankDesc(topicId, offset, pageSize, new TopicRankCallback(this, offset, sortType));
        } else {
            RainbowDataRouter.getTopicPostByTimeDesc(topicId, offset, pageSize, new TopicTimeCallback(this, offset, sortType));
        }
    }


    public void onRankFeedLoaded(final long offset,final int sortType,String cursor, List feedPostBeans) {
        // Offset 0 marks a refresh; hasMore is passed as true regardless of how many posts came
        // back.
        if (offset == 0){
            topicFeedView.refreshFeed(sortType,feedPostBeans,true);
        }else {
            topicFeedView.addFeed(sortType,feedPostBeans);
        }
    }

    public void onTimeFeedLoaded(final long offset,final int sortType,String cursor, List feedPostBeans) {
        if (offset == 0){
            topicFeedView.refreshFeed(sortType,feedPostBeans,true);
        }else {
            topicFeedView.addFeed(sortType,feedPostBeans);
        }
    }

    /**
     * The caller tracks the next offset; nothing about paging is stored here.
     */
    public void loadMoreFeed(final long offset,final int sortType) {
        loadFeed(offset,sortType);
    }

    public void refreshData(int sort) {
        loadFeed(0,sort);
    }

    public void requestTopicHead() {
        // The topic id is sent even when null or empty, since no check is made before the put.
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("topicId", topicId);
            return (TopicHeaderVO) ApiRequestProxy.acquireVO(new GetTopicHeaderApi(),
                    params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // A header counts as loaded only when the result is non-null and both the transport
            // and the business success flags are set.
            if (result != null && result.isMtopSuccess() && result.isBizSuccess()){
                PostTopicBean spotHeaderBean = result.getPostTopicBean();
                topicFeedView.onTopicHeaderCompleted(spotHeaderBean);
            }else {
                // On failure the view still gets a callback, with null, so it can leave any
                // loading state.
                topicFeedView.onTopicHeaderCompleted(null);
            }
        });
    }

    public void cancel() {

    }

    /**
     * Despite its name this sets the TopicFeedView; every handler uses it without a null check, so
     * call it before any request.
     */
    public void setPoiFeedView(TopicFeedView view){
        this.topicFeedView = view;
    }
}
