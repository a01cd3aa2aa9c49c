/*
 * Drives a user home page on top of SenderFeedPresenter and reports every result to a
 * UserHomePostView. It pages the user's AOI waterfall posts, face posts, live posts and stories,
 * deletes stories, adds and removes posts on the ignore list, and checks AOI subscription status.
 * AOI, face and live posts go through RainbowDataRouter with a callback object, and that object
 * later calls the matching handle method here, which moves the list's cursor and passes the page
 * on. Stories, deletion and the status check run as RxJava calls on an io thread, with results
 * delivered on the main thread. Each list keeps its own cursor, and a refresh sends 0 in its
 * place.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import android.text.TextUtils;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.DeleteStoryApi;
import com.alibaba.android.rainbow_data_remote.api.community.QueryStoryListApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.CheckSubscribeAoiStatus;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.DisableSubscribeAoiRedRemind;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.LiveFeedPostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.QueryStoryListVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityWaterfallPostVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserFacePostsVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserLivePostsVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WaterfallDateFeedBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserHomePostPresenter extends SenderFeedPresenter {

    /**
     * Page size for face and live requests. Stories send their own limit of 50, and AOI requests
     * send no size.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * aoiCursor, faceCursor and liveCursor are moved only by the handle methods and are never
     * reset. A refresh just sends 0 instead of them.
     */
    private long aoiCursor;
    private long faceCursor;
    private long liveCursor;
    private long storyCursor = 0;
    /**
     * Blocks a second story request until the current one answers. It is cleared only in the
     * result callback.
     */
    private boolean loadingStories = false;

    private UserHomePostView postView;

    public UserHomePostPresenter(UserHomePostView postView) {
        super(postView);
        this.postView = postView;
    }

    /**
     * Sends a call with no parameters. Its result is not passed to any view.
     */
    public static void disableSubscribeAoiRedRemind(){
        Observable.fromCallable(new Callable<NoDataVO>() {
            @Override
            public NoDataVO call() throws Exception {
                return (NoDataVO) ApiRequestProxy.acquireVO(new DisableSubscribeAoiRedRemind(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NoDataVO>() {
                    @Override
                    public void call(NoDataVO vo) {
                        if(!BaseVO.isVOSuccess(vo)) {

                        }

                    }
                });
    }

    public void handleAoiPosts(final String userId, final boolean refresh, String apiName, final CommunityWaterfallPostVO vo) {
        if(vo == null) return;
        long timeLine = vo.getTimeLine();
        // A timeLine of 0 keeps the previous cursor, so an answer without one does not restart
        // paging.
        if(timeLine != 0) {
            aoiCursor = timeLine;
        }
        postView.onUserAoiPostLoaded(userId, vo.getOneDayPostResults(), refresh);
    }

    public void handleFacePosts(final String userId, final boolean refresh, String apiName, final GetUserFacePostsVO vo) {

        if(vo == null) return;
        List<FeedPostBean> feedPostBeanList = vo.getFeedPostList();
        if(feedPostBeanList != null && !feedPostBeanList.isEmpty()) {
            // The cursor is the creation time of the last post in the page. Example: posts created
            // at 900, 800 and 700 set faceCursor to 700. An empty list keeps the old cursor, but
            // the view still receives the list.
            faceCursor = feedPostBeanList.get(feedPostBeanList.size() - 1).getPost().getGmtCreate();
        }
        postView.onUserFacePostLoaded(userId, vo.getFeedPostList(), refresh);
    }

    public void handleLivePosts(final String userId, final boolean refresh, String apiName, final GetUserLivePostsVO vo) {

        if(vo == null) return;
        List<LiveFeedPostModel> dd = vo.getLiveFeedPostList();
        if(dd != null && !dd.isEmpty()) {
            // Live posts arrive in groups, and the cursor comes from the first post of the last
            // group. Example: groups [500, 450] and [300, 250] set liveCursor to 300.
            List<FeedPostBean> feedPostModelList = dd.get(dd.size() - 1).getFeedPostModelList();
            if(feedPostModelList != null && !feedPostModelList.isEmpty()) {
                liveCursor = feedPostModelList.get(0).getPost().getGmtCreate();
            }

        }
        postView.onUserLivePostLoaded(userId, dd, refresh);
    }

    public void deleteStory(final long storyId) {

        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>(2);
            params.put("storyId", Long.toString(storyId));
            return (BoolDataVO) ApiRequestProxy.acquireVO(new DeleteStoryApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // The server's error message is passed on only for an error code that
                    // isServerBizErrorCode accepts. Any other failure, including a null answer,
                    // reports an empty message.
                    if(postView != null) {
                        if(BaseVO.isVOSuccess(vo)) {
                            postView.onDeleteStorySuccess(storyId, true, "");
                        } else if(vo != null && BaseVO.isServerBizErrorCode(vo.getErrorCode()))
                            postView.onDeleteStorySuccess(storyId, false, vo.getErrorMsg());
                        else
                            postView.onDeleteStorySuccess(storyId, false, "");
                    }

                });
    }

    public void ignoreUserPost(String id, boolean isCircle) {
        // The result callback passes the outcome, the circle flag and the callback's first
        // argument to onAddedToIgnoreList.
        SocialActions.ignoreUserPost(id, isCircle, (api1, isSuccess) -> {
            if(postView != null) {
                postView.onAddedToIgnoreList(isSuccess, isCircle, api1);
            }

        });
    }
    public void requestSubscribeAoiStatus() {

        Observable.fromCallable(new Callable<BoolDataVO>() {
            @Override
            public BoolDataVO call() throws Exception {
                return (BoolDataVO)ApiRequestProxy.acquireVO(new CheckSubscribeAoiStatus(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BoolDataVO>() {
                    @Override
                    public void call(BoolDataVO vo) {
                        // A failed answer is dropped without calling the view. On success, the
                        // view gets the answer's isSuccess value.
                        if(!BaseVO.isVOSuccess(vo)) {
                            return ;
                        }

                        if(postView != null) {
                            postView.checkSubscribeAoiStatus( vo.isSuccess());
                        }

                    }
                });
    }

    public void requestUserAoiPosts(String userId, boolean refresh) {
        // A refresh sends cursor 0, and a load-more sends the stored aoiCursor. The callback
        // object carries userId and refresh back to handleAoiPosts.
        RainbowDataRouter.getUserAoiPosts(userId, refresh ? 0 : aoiCursor, new WaterfallPostsLoadCallback(this, userId, refresh));
    }

    public void requestUserFacePosts(String userId, boolean refresh) {
        RainbowDataRouter.getUserFacePosts(userId, refresh ? 0 : faceCursor, PAGE_SIZE, new FacePostsLoadCallback(this, userId, refresh));
    }

    public void requestUserLivePosts(String userId, boolean refresh) {
        RainbowDataRouter.getUserLivePosts(userId, refresh ? 0 : liveCursor, PAGE_SIZE, new LivePostsLoadCallback(this, userId, refresh));
    }

    public void requestUserStorys(final String userId, final boolean refresh) {
        // An empty user id, or a story request already in flight, makes this call return without a
        // request.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (loadingStories) {
            return;
        }

        loadingStories = true;
        // Only a refresh resets storyCursor. The reset happens before the request lambda reads the
        // field on the io thread.
        if (refresh) {
            storyCursor = 0;
        }

        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>(8);
            params.put("viewedUid", userId);
            params.put("hasPost", "true");
            // The field is read when the request runs, not when the observable is built.
            params.put("gmtCreate", Long.toString(storyCursor));
            params.put("limit", "50");
            return (QueryStoryListVO) ApiRequestProxy.acquireVO(new QueryStoryListApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
                    // The flag is cleared before the answer is checked, so a failed answer still
                    // allows the next request. A failed answer reaches no view.
                    loadingStories = false;
                    if (BaseVO.isVOSuccess(vo)) {
                        List<FeedStoryDetailModel> storyDetailModels = vo.getStoryModels();
                        if (storyDetailModels != null && storyDetailModels.size() > 0) {
                            // Example: stories created at 400, 300 and 200 set storyCursor to 200
                            // for the next page.
                            storyCursor = storyDetailModels.get(storyDetailModels.size() - 1).getGmtCreate();
                        }

                        if (postView != null) {
                            postView.onUserStoryLoaded(userId, storyDetailModels, refresh);
                        }
                    }
                });
    }

    public void unIgnoreUserPost(String id, boolean isCircle) {
        SocialActions.notIgnoreUserPost(id, isCircle, (api, isSuccess) -> {
            // Reads the view field once into a local variable, then checks and calls that local.
            UserHomePostView userHomePostView = postView;
            if(userHomePostView != null) {
                userHomePostView.onRemovedFromIgnoreList(isSuccess, isCircle, api);
            }

        });
    }

    /**
     * Callbacks the page implements. In each of the four load callbacks, directAdd receives the
     * refresh flag of the request.
     */
    public interface UserHomePostView extends UserHomeView {
        void onUserAoiPostLoaded(String userId, List<WaterfallDateFeedBean> posts, boolean directAdd);

        void onUserLivePostLoaded(String userId, List<LiveFeedPostModel> posts, boolean directAdd);

        void onUserFacePostLoaded(String userId, List<FeedPostBean> posts, boolean directAdd);

        void onUserStoryLoaded(String userId, List<FeedStoryDetailModel> stories, boolean directAdd);

        void onDeleteStorySuccess(long storyId, boolean isSuccess, String errMsg);

        void onAddedToIgnoreList(boolean isSuccess, boolean isCircle, String id);

        void onRemovedFromIgnoreList(boolean isSuccess, boolean isCircle, String id);

        void checkSubscribeAoiStatus(boolean isSuccess);
    }
}
