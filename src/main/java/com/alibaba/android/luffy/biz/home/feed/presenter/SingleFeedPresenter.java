/*
 * Drives a single post list: it keeps the loaded posts in singleFeeds, refreshes them from cache
 * and then the API, pages further by the showtime of the last user post, and fetches the current
 * area's hot posts and activity-check result. One AtomicBoolean stops refresh and load-more from
 * overlapping. EventBus handlers edit the same list: a deleted post is removed, and a successfully
 * published post is wrapped in a FeedPostBean and put first. aoiId, longitude and latitude are
 * inherited and read after syncLocation.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.biz.effectcamera.event.PostPublishEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiActivityCheckApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiActivityCheckVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SingleFeedPresenter extends FeedPresenter {

    /**
     * View callbacks beyond FeedView. The refresh and load-more callbacks receive the presenter's
     * own singleFeeds list.
     */
    public interface SingleFeedView extends FeedView {
        void onAoiChecked(String aoiId, AoiActivityCheckVO result);

        void onSingleFeedRefreshed(boolean fromCache, String apiPath, List<FeedPostBean> data);

        void onMoreSingleFeedLoaded(String apiPath, List<FeedPostBean> moreData, List<FeedPostBean> data);

        void onAoiPostsLoaded(String currentAoiId, String apiPath, List<FeedAoiPostsBean> data);
    }

    private final SingleFeedView singleFeedView;

    public SingleFeedPresenter(@NonNull SingleFeedView view) {
        super(view);
        singleFeedView = view;
    }

    /**
     * Replaced on refresh, appended on load-more, and edited by the event handlers; every list
     * callback passes this same instance.
     */
    private List<FeedPostBean> singleFeeds = new ArrayList<>();
    /**
     * Shared by refresh and load-more, so only one of them runs at a time.
     */
    private AtomicBoolean singleFeedsRequesting = new AtomicBoolean(false);

    public void refreshSingleFeed() {
        syncLocation();
        fromLogin = false;
        if (singleFeedsRequesting.getAndSet(true)) {
            return;
        }
        // Sent as "longitude,latitude", for example 120.1 and 30.2 give "120.1,30.2", or null when
        // the coordinates are invalid.
        String locationStr = AMapManager.isInvalidLocation(longitude, latitude) ? null : longitude + "," + latitude;
        RainbowDataRouter.getSingleFeed(aoiId, locationStr, 0, 20, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {
                // A null cache result leaves both the list and the view untouched.
                if (data != null) {
                    singleFeeds.clear();
                    singleFeeds.addAll(data);
                    singleFeedView.onSingleFeedRefreshed(true, "200", singleFeeds);
                }
            }

            @Override
            public void onApiLoaded(String apiPath, List<FeedPostBean> data) {
                singleFeedsRequesting.set(false);
                if (data != null) {
                    singleFeeds.clear();
                    singleFeeds.addAll(data);
                }
                // The view is told even when the API returns null, and then it gets the list
                // unchanged.
                singleFeedView.onSingleFeedRefreshed(false, apiPath, singleFeeds);
            }
        });
    }

    public void requestFeedAoiPosts() {
        syncLocation();
        if (!AMapManager.isValidAoiID(aoiId)) {
            return;
        }
        // No in-flight guard here. The reply is dropped if syncLocation has since moved aoiId to
        // another area.
        final String currentAoiId = aoiId;
        RainbowDataRouter.getFeedAoiPosts(currentAoiId, new RainbowDataRouter.LoadCallback<List<FeedAoiPostsBean>>() {
            @Override
            public void onCacheLoaded(List<FeedAoiPostsBean> data) {

            }

            @Override
            public void onApiLoaded(String apiPath, List<FeedAoiPostsBean> data) {
                if (!TextUtils.isEmpty(currentAoiId) && currentAoiId.equals(aoiId)) {
                    singleFeedView.onAoiPostsLoaded(currentAoiId, apiPath, data);
                }
            }
        });
    }

    /**
     * Returns the last user post in the list, scanning from the end, or null when there is none.
     */
    private PostModel findLatestUserPost(List<FeedPostBean> posts) {
        if (null == posts || posts.isEmpty()) {
            return null;
        }
        for (int i = posts.size() - 1; i >= 0; i--) {
            FeedPostBean p = posts.get(i);
            PostModel m = p.getPost();
            if (m != null && m.isUserPost()) {
                return m;
            }
        }
        return null;
    }

    public void loadMoreSingleFeed() {
        if (singleFeedsRequesting.getAndSet(true)) {
            return;
        }
        long cursor = 0;
        if (!singleFeeds.isEmpty()) {
            PostModel model = findLatestUserPost(singleFeeds);
            if (model != null) {
                cursor = model.getShowtime();
            }
        }
        // With no cursor (empty list, no user post, or a showtime of 0) this falls back to a full
        // refresh. The flag is cleared first because refreshSingleFeed claims it with getAndSet
        // and would otherwise return at once.
        if (cursor == 0) {
            singleFeedsRequesting.set(false);
            refreshSingleFeed();
            return;
        }
        // Uses the location from the last syncLocation; load-more does not sync again.
        String locationStr = AMapManager.isInvalidLocation(longitude, latitude) ? null : longitude + "," + latitude;
        RainbowDataRouter.getSingleFeed(aoiId, locationStr, cursor, 20, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {

            }

            @Override
            public void onApiLoaded(String apiPath, List<FeedPostBean> data) {
                // Only a "200" path appends the page. The view gets the page and the full list
                // either way, and the flag is freed after the view is notified.
                if ("200".equals(apiPath) && data != null) {
                    singleFeeds.addAll(data);
                }
                singleFeedView.onMoreSingleFeedLoaded(apiPath, data, singleFeeds);
                singleFeedsRequesting.set(false);
            }
        });
    }

    public void checkAoiSinginState(final String aoiId) {
        if (!AMapManager.isValidAoiID(aoiId)) {
            return;
        }
        // The check runs on an IO thread and its result is delivered on the main thread. A VO that
        // is not successful reaches the view as null.
        rx.Observable.fromCallable(new Callable<AoiActivityCheckVO>() {
            @Override
            public AoiActivityCheckVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("aoiId", aoiId);
                return (AoiActivityCheckVO) ApiRequestProxy.acquireVO(new AoiActivityCheckApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (singleFeedView == null) {
                return;
            }
            if (!BaseVO.isVOSuccess(vo)) {
                singleFeedView.onAoiChecked(aoiId, null);
                return;
            }
            singleFeedView.onAoiChecked(aoiId, vo);
        });
    }

    private PostTopicBean buildTopicModel(String topicId, String label) {
        // Returns null if either value is empty. If topicId is not a number, the exception is
        // printed and the bean comes back with neither id nor name set.
        if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(label)) {
            return null;
        }
        PostTopicBean topicModel = new PostTopicBean();
        try {
            topicModel.setId(Long.parseLong(topicId));
            topicModel.setName(label);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topicModel;
    }

    @Override
    public void refreshData() {
        refreshSingleFeed();
        requestFeedAoiPosts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleteEvent(PostIdEvent event) {
        // Ignores ids of 0 or less and removes only the first post with a matching id.
        if (event.getPostId() <= 0) {
            return;
        }
        for (int i = 0; i < singleFeeds.size(); i++) {
            FeedPostBean post = singleFeeds.get(i);
            if (event.getPostId() == post.getPostId()) {
                singleFeeds.remove(i);
                break;
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishStateEvent(PostPublishEvent event) {
        // Only a successful publish with both post and request present is added. It goes first in
        // the list and reaches the view as a non-cache refresh with path "200".
        if (event.success && event.post != null && event.request != null) {
            FeedPostBean post = new FeedPostBean();
            post.setCommentAndScore(new CommentAndScoreModel());
            post.setPost(event.post);
            post.setFollowAoi(event.request.isFollowAoi());
            post.setTopicModel(buildTopicModel(event.request.getTopicId(), event.request.getTopicName()));
            FeedStoryDetailModel storyDetailModel = event.request.getStoryModel();
            if (storyDetailModel != null) {
                post.setStory(true);
                post.setStoryDetail(storyDetailModel);
                // A story with no days set gets 1 day, and its cover comes from the post detail's
                // preview URL.
                if (storyDetailModel.getDays() <= 0) {
                    storyDetailModel.setDays(1);
                    storyDetailModel.setCoverUrl(PostContentDetail.getPreviewUrl(post.getPost().getPostDetail()));
                }
            }
            singleFeeds.add(0, post);
            singleFeedView.onSingleFeedRefreshed(false, "200", singleFeeds);
        }
    }


    public boolean isSingleFeedsRequesting() {
        return singleFeedsRequesting.get();
    }
}
