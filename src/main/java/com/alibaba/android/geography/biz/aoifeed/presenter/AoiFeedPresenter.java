/*
 * Loads the paged post feed for one AOI id and checks whether the current user follows that AOI,
 * pushing each result into an IAoiFeedView. refreshData resets paging and takes a new timestamp,
 * and loadMoreFeed reuses that timestamp with the cursor from the last successful page. Each fetch
 * runs on the io scheduler and delivers on the Android main thread, where the view is updated and
 * the shared cursor is advanced. An AtomicBoolean gates page requests so only one runs at a time.
 * setAoiFeedView must be called before any result arrives.
 */
package com.alibaba.android.geography.biz.aoifeed.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.UserAoiHasFollowApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiFeedSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityFeedSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiHasFollowVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class AoiFeedPresenter implements IAoiFeedPresenter {

    /**
     * Receives every result. It is used in the main-thread callbacks without a null check, so it
     * must be set before a request completes.
     */
    private IAoiFeedView mFeedView;

    /**
     * Holds only the latest page request, so cancel() can unsubscribe it. checkSubscribe()
     * requests are not stored here.
     */
    private Subscription mSubscription;

    /**
     * Page size sent as pageSize on every feed request.
     */
    private final int MAX_SIZE = 20;

    private String mAoiID;
    /**
     * Cursor for the next page, taken from the last successful response. A value of 0 means the
     * first page.
     */
    private long mNextCursor = 0;
    /**
     * Snapshot time set by refreshData and sent unchanged with every later loadMoreFeed, so all
     * pages of one refresh share it. It is 0 until the first refresh.
     */
    private long mTimestamp = 0;
    /**
     * Set when a request starts. It is cleared when a response reaches the result callback or
     * when cancel() stops the pending request.
     * While it is true, refreshData and loadMoreFeed do nothing.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);

    public AoiFeedPresenter(String aoiID) {
        mAoiID = aoiID;
    }

    public void setAoiFeedView(IAoiFeedView feedView) {
        mFeedView = feedView;
    }

    @Override
    public void refreshData() {
        // getAndSet claims the flag atomically. If a request is already running, the flag stays
        // true and this call is dropped.
        if (!mRequesting.getAndSet(true)) {
            // clear() zeroes the cursor first, so a refresh always asks for cursor 0 with the new
            // timestamp.
            clear();
            mTimestamp = System.currentTimeMillis();
            request(mNextCursor, mTimestamp, true);
        }
    }

    @Override
    public void loadMoreFeed() {
        // Sends the stored cursor. For example, after a page whose response carried nextCursor 20,
        // the next call sends cursor 20 with the refresh timestamp.
        if (!mRequesting.getAndSet(true)) {
            request(mNextCursor, mTimestamp, false);
        }
    }

    public void cancel() {
        // Only an active subscription is stopped. If nothing is pending, the flag is left as it
        // is.
        if (mSubscription != null
                && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
            // Frees the gate, because the unsubscribed callback will never run to clear it.
            mRequesting.set(false);
        }
    }

    public boolean isRequesting() {
        return mRequesting.get();
    }

    private void clear() {
        mTimestamp = 0;
        mNextCursor = 0;
    }

    private void request(final long cursor, final long timestamp, final boolean isRefresh) {
        // The parameters are built inside the callable, so the blocking API call runs on the io
        // scheduler. The result is observed on the main thread, where the view may be touched.
        mSubscription = Observable.fromCallable(new Callable<CommunityFeedSeeByPageVO>() {
            @Override
            public CommunityFeedSeeByPageVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("cursor", Long.toString(cursor));
                params.put("pageSize", Long.toString(MAX_SIZE));
                params.put("aoiId", mAoiID);
                params.put("timestamp", Long.toString(timestamp));

                AoiFeedSeeByPageApi api = new AoiFeedSeeByPageApi();
                return ApiRequestProxy.acquireVO(api, params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityFeedSeeByPageVO>() {
            @Override
            public void call(CommunityFeedSeeByPageVO seeByPageVO) {
                // Loading is dismissed before the response is checked, so it is dismissed on
                // failures too.
                mFeedView.dissmissLoad();
                // A page counts only when the response is non-null and passes both isMtopSuccess
                // and isBizSuccess. Otherwise the view gets no posts and the cursor stays the
                // same.
                if (seeByPageVO != null
                        && seeByPageVO.isMtopSuccess()
                        && seeByPageVO.isBizSuccess()) {
                    // A refresh replaces the view's list, and a load-more appends to it.
                    if (isRefresh) {
                        mFeedView.refreshFeed(seeByPageVO.getPostlist(), true);
                    } else {
                        mFeedView.addFeed(seeByPageVO.getPostlist());
                    }
                    // The cursor advances before the flag is freed, so the next loadMoreFeed asks
                    // for the following page.
                    mNextCursor = seeByPageVO.getNextCursor();
                    mRequesting.set(false);
                } else {
                    // A failure still frees the gate, so a retry is possible with the unchanged
                    // cursor.
                    mRequesting.set(false);
                }
            }
        });
    }

    private List<PostBean> initList(List<PostBean> viewDatas) {
        if (viewDatas != null) {
            for (int i = 0; i < viewDatas.size(); i++) {
                PostBean bean = viewDatas.get(i);
                if ("p".equals(bean.getOtherContentType())) {
                    List<PictureContent> pictureContentList = new ArrayList<>();
                    PictureContent pictureContent = new PictureContent();
                    pictureContent.setPictureURL("https://b-ssl.duitang.com/uploads/item/201505/20/20150520160943_QZXtd.jpeg");
                    pictureContent.setPictureWidth(640);
                    pictureContent.setPictureHeight(1136);
                    pictureContentList.add(pictureContent);
                    bean.getOtherContentDetail().setPictureContentLists(pictureContentList);
                } else if ("v".equals(bean.getOtherContentType())) {
                    VideoContent videoContent = new VideoContent();
                    videoContent.setVideoURL("http://baobab.wdjcdn.com/14564977406580.mp4");
                    videoContent.setVideoHeight(500);
                    videoContent.setVideoWidth(300);
                    bean.getOtherContentDetail().setVideoContent(videoContent);
                } else {
                    bean.setOtherContentDetail(new PostContent());
                    if (i % 1 == 0) {
                        bean.setOtherContentType("v");
                        VideoContent videoContent = new VideoContent();
                        videoContent.setVideoURL("http://9890.vod.myqcloud.com/9890_4e292f9a3dd011e6b4078980237cc3d3.f20.mp4");
                        videoContent.setVideoHeight(360);
                        videoContent.setVideoWidth(640);
                        bean.getOtherContentDetail().setVideoContent(videoContent);
                    }
                }
            }
        }
        return viewDatas;
    }

    /**
     * Asks on the io scheduler whether the user follows this AOI and reports the answer on the
     * main thread. It is not gated by mRequesting and is not stopped by cancel().
     */
    public void checkSubscribe() {
        Observable.fromCallable(new Callable<UserAoiHasFollowVO>() {
            @Override
            public UserAoiHasFollowVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("aoiId", mAoiID);
                UserAoiHasFollowApi api = new UserAoiHasFollowApi();
                return ApiRequestProxy.acquireVO(api, params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserAoiHasFollowVO>() {
            @Override
            public void call(UserAoiHasFollowVO hasFollowVO) {
                // A null or failed response is reported as not following, so the view gets an
                // answer whenever a value is returned.
                boolean isFollow = hasFollowVO != null
                        && hasFollowVO.isMtopSuccess()
                        && hasFollowVO.isBizSuccess()
                        && hasFollowVO.hasFollow();
                mFeedView.onAoiHasFollowResponse(mAoiID, isFollow);
            }
        });
    }
}
