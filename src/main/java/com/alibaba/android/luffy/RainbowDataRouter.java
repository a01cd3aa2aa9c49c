/*
 * Static gateway between screens and the remote community, location and profile APIs: each
 * asynchronous public method builds a string parameter map, runs ApiRequestProxy.acquireVO on the
 * RxJava io scheduler, and delivers the result to a LoadCallback or KeyedLoadCallback on the
 * Android main thread. Many list methods also keep a JSON snapshot of their first page in
 * UserDataCache under a string key, replay it through onCacheLoaded before the network result, and
 * overwrite it after a successful response. Shared helpers decide failure (handleFailure,
 * handleKeyedFailure, dispatchPostList), persist post lists (cachePostList, fillShowTimes) and
 * read snapshots back, posting to the main thread through mainHandler when they run on a worker. A
 * missing response is reported with the error code "-1", and a failed one, in most methods, with
 * its own code and a null model.
 */
package com.alibaba.android.luffy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.luffy.biz.feedadapter.utils.TimeFormatUtils;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.CreateCustomPoiApi;
import com.alibaba.android.rainbow_data_remote.api.HomePageSelfHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.aoilabel.AoiTabFootPrintApi;
import com.alibaba.android.rainbow_data_remote.api.aoilabel.AoiTabIndexApi;
import com.alibaba.android.rainbow_data_remote.api.community.AddChattingPostScoreApi;
import com.alibaba.android.rainbow_data_remote.api.community.AoiFeedApi;
import com.alibaba.android.rainbow_data_remote.api.community.AoiFeedHeadApi;
import com.alibaba.android.rainbow_data_remote.api.community.AoiSummaryApi;
import com.alibaba.android.rainbow_data_remote.api.community.CancelChattingPostScoreApi;
import com.alibaba.android.rainbow_data_remote.api.community.CheckCareHintApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityClaimableUsersApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityDislikeCommentApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityGetUserFacePostsApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityGetUserLivePostsApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityLikeCommentApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostSeeOnePostApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityStarWallApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityWaterfallPostSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.api.community.FeedAoiPostsApi;
import com.alibaba.android.rainbow_data_remote.api.community.FriendFeedApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetAoiPostByRankDescApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetAoiPostByTimeAscApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetAoiPostByTimeDescApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetChattingPostScoreApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetPoiPostByRankDescApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetPoiPostByTimeAscApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetPoiPostByTimeDescApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetSensePostByRankApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetSingleFeedsApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetTopicPostByRankApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetTopicPostByTimeApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetUserFriendPostApi;
import com.alibaba.android.rainbow_data_remote.api.community.HomePageHeadAPi;
import com.alibaba.android.rainbow_data_remote.api.community.RefreshUserMixFeedsApi;
import com.alibaba.android.rainbow_data_remote.api.community.ViewMoreUserMixFeedsApi;
import com.alibaba.android.rainbow_data_remote.api.community.ViewUserMixFeedsHistoryApi;
import com.alibaba.android.rainbow_data_remote.api.community.WorldFeedApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiMeetSeeHomePageAoiMeetApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabFootPrintVO;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabIndexVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSummaryBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.bean.RecommSpotSummeryBean;
import com.alibaba.android.rainbow_data_remote.model.bean.WorldPostListBean;
import com.alibaba.android.rainbow_data_remote.model.community.AoiFeedHeadVO;
import com.alibaba.android.rainbow_data_remote.model.community.AoiSummaryVO;
import com.alibaba.android.rainbow_data_remote.model.community.ChattingPostScoreVO;
import com.alibaba.android.rainbow_data_remote.model.community.CheckCareHintVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityClaimableUsersVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityDislikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityLikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityStarWallVO;
import com.alibaba.android.rainbow_data_remote.model.community.FeedAoiPostsVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetUserMixFeedsVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetWorldPostListVO;
import com.alibaba.android.rainbow_data_remote.model.community.HomePageHeadVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetSeeHomePageAoiMeetVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.ChattingPostScoreBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityWaterfallPostVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserFacePostsVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserLivePostsVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.CreateCustomPoiVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RainbowDataRouter {

    /**
     * Bound to the main looper so that cache readers running inside an io callable (getFenceMeet,
     * getHomePageHead, getSingleFeed) can post their onCacheLoaded calls to the main thread, the
     * same thread that onApiLoaded arrives on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Log tag used when the world feed snapshot fails to parse or to save.
     */
    private static final String TAG = "RBDataRouter";

    /**
     * Sends postId and, under the key "reason", postAuthorId to AddChattingPostScoreApi. On
     * success the whole BaseVO goes to the callback, so callers read the outcome from its error
     * code; no cache is read or written.
     */
    public static void addChattingPostScore(String postId, String postAuthorId,
        final LoadCallback<BaseVO> callback) {
        Observable.fromCallable(new Callable<BaseVO>() {
            @Override
            public BaseVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "postId", postId);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "reason", postAuthorId);
                return ApiRequestProxy.acquireVO(new AddChattingPostScoreApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseVO>() {
            @Override
            public void call(BaseVO baseVO) {
                // handleFailure has already reported a null or failed result, or found no
                // callback, so past this point baseVO is non-null and both of its success flags
                // are true.
                if (handleFailure(callback, baseVO)) {
                    return;
                }
                callback.onApiLoaded(baseVO.getErrorCode(), baseVO);

            }
        });


    }

    /**
     * Replays the tab list last stored under "user_aoi_tabs" by getAoiTabIndex or getAoiFootPrint.
     * It calls onCacheLoaded directly on the caller's thread with no main-thread hop, and stays
     * silent when the key is empty, the JSON does not parse or the list is empty, so a caller may
     * receive only onApiLoaded.
     */
    private static void loadCachedAoiTabs(final LoadCallback<List<AoiIndexBean>> callback) {
        if (callback == null) {
            return;
        }
        final String tabsTmp = UserDataCache.getValue("user_aoi_tabs");
        if (TextUtils.isEmpty(tabsTmp)) {
            return;
        }
        List<AoiIndexBean> tmp = null;
        // Parse errors are swallowed: a corrupt snapshot behaves like no snapshot, and the next
        // successful response overwrites it.
        try {
            tmp = JSON.parseObject(tabsTmp, new TypeReference<List<AoiIndexBean>>() {
            });
        } catch (Exception e) {

        }
        if (tmp != null && !tmp.isEmpty()) {
            callback.onCacheLoaded(tmp);
        }
    }

    /**
     * Shared reader for post-list snapshots keyed by tab, for example "feed_list_" + aoiId or
     * "single_feed_list". Stored beans keep the showTime text computed when they were saved,
     * because nothing on this path recomputes it.
     */
    private static void loadCachedPosts(final String tab, final LoadCallback<List<FeedPostBean>> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(tab)) {
            return;
        }
        final String aoiTmp = UserDataCache.getValue(tab);
        if (TextUtils.isEmpty(aoiTmp)) {
            return;
        }
        List<FeedPostBean> tmp = null;
        try {
            tmp = JSON.parseObject(aoiTmp, new TypeReference<List<FeedPostBean>>() {
            });
        } catch (Exception e) {

        }

        if (tmp != null && !tmp.isEmpty()) {
            final List<FeedPostBean> finalTmp = tmp;
            // When invoked from an io callable, as getSingleFeed does, the callback is posted to
            // mainHandler. When a main-thread caller such as getAoiPostByRankDesc invokes it, the
            // cache is delivered synchronously, before that method's request is even created.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                //在子线程中取到的数据
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCacheLoaded(finalTmp);
                    }
                });
            } else {
                callback.onCacheLoaded(finalTmp);
            }
        }
    }

    /**
     * Sends an empty parameter map to CheckCareHintApi and passes on only the Boolean result.
     * Nothing is cached, and a failed or missing response reaches the callback as a null Boolean
     * rather than false.
     */
    public static void checkCareHint(final LoadCallback<Boolean> callback) {

        Observable.fromCallable(new Callable<CheckCareHintVO>() {
            @Override
            public CheckCareHintVO call() throws Exception {
                HashMap<String, String> map = new HashMap<>();
                CheckCareHintVO checkCareHintVO = (CheckCareHintVO) ApiRequestProxy
                        .acquireVO(new CheckCareHintApi(), map, null);
                return checkCareHintVO;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CheckCareHintVO>() {
            @Override
            public void call(CheckCareHintVO checkCareHintVO) {
                if (handleFailure(callback, checkCareHintVO)) {
                    return;
                }
                callback.onApiLoaded(checkCareHintVO.getErrorCode(), checkCareHintVO.getResult());
            }
        });

    }

    /**
     * Builds the custom-point request from the name, the owning area, the coordinates and the
     * address levels down to township, all as strings. Unlike most methods here it bypasses
     * handleFailure: a null response yields "-1", but any non-null VO, successful or not, is
     * passed through whole, so the callback must check the error code or success flags itself. A
     * null callback is ignored.
     */
    public static void createCustomPoi(String poiName, String aoiId, String aoiName, String lng, final String lat,
                                       String township, String district, String city, String province, String country,
                                       final LoadCallback<CreateCustomPoiVO> callback) {
        Observable.fromCallable(new Callable<CreateCustomPoiVO>() {
            @Override
            public CreateCustomPoiVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "poiName", poiName);

                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "aoiId", aoiId);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "aoiName", aoiName);

                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "longitude", lng);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "latitude", lat);

                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "township", township);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "district", district);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "city", city);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "province", province);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "country", country);

                return (CreateCustomPoiVO) ApiRequestProxy
                        .acquireVO(new CreateCustomPoiApi(), paramsMap, null);
            }

            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CreateCustomPoiVO>() {
            @Override
            public void call(CreateCustomPoiVO vo) {
                if (callback != null) {
                    if (vo == null) {
                        callback.onApiLoaded("-1", null);
                    } else {
                        callback.onApiLoaded(vo.getErrorCode(), vo);
                    }
                }
            }
        });
    }

    /**
     * Reads the meet-user list stored by getFenceMeet or getHomePageHead under "fence_meet_list_"
     * + poiId. getFenceMeet calls it inside its io callable, so the non-main branch posts
     * onCacheLoaded through mainHandler, and that message is queued before the network request is
     * sent. Missing, unparsable or empty data produces no callback.
     */
    private static void loadCachedAoiMeet(final String tab, final LoadCallback<List<AoiMeetHomeUserBean>> callback) {
        final String aoiTmp = UserDataCache.getValue(tab);
        if (TextUtils.isEmpty(aoiTmp)) {
            return;
        }
        List<AoiMeetHomeUserBean> tmp = null;
        try {
            tmp = JSON.parseObject(aoiTmp, new TypeReference<List<AoiMeetHomeUserBean>>() {
            });
        } catch (Exception e) {

        }

        if (callback != null && tmp != null && !tmp.isEmpty()) {
            final List<AoiMeetHomeUserBean> finalTmp = tmp;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onCacheLoaded(finalTmp);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCacheLoaded(finalTmp);
                    }
                });
            }
        }
    }

    /**
     * Sends both numeric ids as decimal strings, so postId 42 and commentId 7 become "42" and "7",
     * and on success returns the full VO; nothing is cached.
     */
    public static void disLikeComment(final long postId, final long commentId,
            final LoadCallback<CommunityDislikeCommentVO> callback) {
        Observable.fromCallable(new Callable<CommunityDislikeCommentVO>() {
            @Override
            public CommunityDislikeCommentVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("postId", Long.toString(postId));
                paramsMap.put("commentId", Long.toString(commentId));
                return (CommunityDislikeCommentVO) ApiRequestProxy
                        .acquireVO(new CommunityDislikeCommentApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityDislikeCommentVO>() {
            @Override
            public void call(CommunityDislikeCommentVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo);
            }
        });
    }

    /**
     * Keyed twin of loadCachedAoiMeet used for the home-page header: the recommType passed
     * through, always "aoiMeet" from dispatchHomePageCache, tells the KeyedLoadCallback that its
     * Object model is a List of AoiMeetHomeUserBean.
     */
    private static void loadCachedAoiMeetKeyed(final String tab,
            final String recommType,
            final KeyedLoadCallback<Object> callback) {
        final String tabsTmp = UserDataCache.getValue(tab);
        if (TextUtils.isEmpty(tabsTmp)) {
            return;
        }
        List<AoiMeetHomeUserBean> tmp = null;
        try {
            tmp = JSON.parseObject(tabsTmp, new TypeReference<List<AoiMeetHomeUserBean>>() {
            });
        } catch (Exception e) {

        }
        if (callback != null && tmp != null && !tmp.isEmpty()) {
            final List<AoiMeetHomeUserBean> finalTmp = tmp;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onCacheLoaded(recommType, finalTmp);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCacheLoaded(recommType, finalTmp);
                    }
                });
            }
        }
    }

    /**
     * Common gate for single-callback responses; a true result means the caller must stop. With no
     * callback it stops silently; a null VO is reported as error code "-1"; a VO that fails either
     * the transport check (isMtopSuccess) or the business check (isBizSuccess) is reported with
     * its own error code and a null model. Only when both checks pass does it return false,
     * letting the caller dereference the VO and deliver its payload.
     */
    private static boolean handleFailure(LoadCallback callback, BaseVO baseVO) {
        if (callback == null) {
            return true;
        }
        if (baseVO == null) {
            callback.onApiLoaded("-1", null);
            return true;
        }
        if (!baseVO.isMtopSuccess() || !baseVO.isBizSuccess()) {
            callback.onApiLoaded(baseVO.getErrorCode(), null);
            return true;
        }
        return false;
    }

    /**
     * Same decision as handleFailure for a KeyedLoadCallback. On a null VO the recommType slot is
     * null too, while a failed VO is reported with the recommType the caller extracted from it;
     * getHomePageHead passes vo.getType().
     */
    private static boolean handleKeyedFailure(KeyedLoadCallback callback, String recommType,
            BaseVO baseVO) {
        if (callback == null) {
            return true;
        }
        if (baseVO == null) {
            callback.onApiLoaded("-1", null, null);
            return true;
        }
        if (!baseVO.isMtopSuccess() || !baseVO.isBizSuccess()) {
            callback.onApiLoaded(baseVO.getErrorCode(), recommType, null);
            return true;
        }
        return false;
    }

    /**
     * Final step of every post-list request: "-1" for no response, the post list when both success
     * flags are set, otherwise the error code with a null list. A null callback is ignored, but
     * cachePostList has already run on the io thread by then, so the snapshot is updated even when
     * nobody listens.
     */
    private static void dispatchPostList(GetPostListVO vo, LoadCallback<List<FeedPostBean>> callback) {
        if (callback == null) {
            return;
        }
        if (vo == null) {
            callback.onApiLoaded("-1", null);
            return;
        }
        if (vo.isBizSuccess() && vo.isMtopSuccess()) {
            callback.onApiLoaded(vo.getErrorCode(), vo.getPostList());
            return;
        }
        callback.onApiLoaded(vo.getErrorCode(), null);
    }

    /**
     * Two-level cache lookup for the home-page header: cacheTab holds only the last header type
     * string, and that type picks the second key, "fence_meet_list_" + aoiId for "aoiMeet" or
     * "recommend_spot_list_" + aoiId for "recommendSpot". Any other stored type, or none, yields
     * no cache callback. For aoiId "B001" with "aoiMeet" stored, the list is read from
     * "fence_meet_list_B001".
     */
    private static void dispatchHomePageCache(String aoiId, final String cacheTab,
            KeyedLoadCallback<Object>  callback) {
        final String vTmp = UserDataCache.getValue(cacheTab);
        if (TextUtils.isEmpty(vTmp)) {
            return;
        }

        if ("aoiMeet".equals(vTmp)) {
            final String aoiMeetTab = "fence_meet_list_" + aoiId;
            loadCachedAoiMeetKeyed(
                    aoiMeetTab,
                    vTmp,
                    callback);
        } else if ("recommendSpot".equals(vTmp)) {
            final String spotTab = "recommend_spot_list_" + aoiId;
            loadCachedRecommendSpot(spotTab,
                    vTmp,
                    callback);
        }
    }

    /**
     * Turns each post's creation time into display text through TimeFormatUtils.getTimeText and
     * stores it on the bean, skipping beans whose post is null. Because it mutates the same list
     * that is later delivered to the callback, API results arrive with showTime already filled.
     */
    private static void fillShowTimes(List<FeedPostBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        for (FeedPostBean bean : beans) {
            PostModel mo = bean.getPost();
            if (mo != null) {
                bean.setShowTime(TimeFormatUtils.getTimeText(mo.getGmtCreate()));
            }
        }
    }

    /**
     * Synchronous snapshot read on the caller's thread. It returns null when the key is absent or
     * empty or the JSON fails to parse, and may return an empty list.
     */
    private static List<FeedPostBean> readCachedPosts(String tab) {
        final String aoiTmp = UserDataCache.getValue(tab);
        if (TextUtils.isEmpty(aoiTmp)) {
            return null;
        }
        List<FeedPostBean> tmp = null;
        try {
            tmp = JSON.parseObject(aoiTmp, new TypeReference<List<FeedPostBean>>() {
            });
        } catch (Exception e) {

        }
        return tmp;
    }

    /**
     * Runs inside each post-list callable on the io thread, before the result is handed to the
     * main thread. Null or unsuccessful VOs are left untouched. A null tab means the list is not
     * persisted, which callers use for later pages and for lists they never cache, but show times
     * are still filled, so the method also prepares beans for display.
     */
    private static void cachePostList(String tab, final GetPostListVO postListVO) {
        if (!BaseVO.isVOSuccess(postListVO)) {
            return;
        }
        List<FeedPostBean> beans = postListVO.getPostList();

        fillShowTimes(beans);
        // A null post list is not written, so the previous snapshot survives; an empty list is
        // written as "[]", which loadCachedPosts treats as no cache.
        if (!TextUtils.isEmpty(tab) && beans != null) {
            UserDataCache.saveOrUpdate(tab, JSON.toJSONString(beans));
        }
    }

    /**
     * Replays the "feed_list_mix" snapshot written by getUserMixFeedsHistory. The callback runs on
     * the caller's thread with no main-thread hop, and only for a non-empty list.
     */
    private static void loadCachedMixFeeds(final LoadCallback<List<FeedPostBean>> callback) {
        if (callback == null) {
            return;
        }
        final String mixTmp = UserDataCache.getValue("feed_list_mix");
        if (TextUtils.isEmpty(mixTmp)) {
            return;
        }
        List<FeedPostBean> tmp = null;
        try {
            tmp = JSON.parseObject(mixTmp, new TypeReference<List<FeedPostBean>>() {
            });
        } catch (Exception e) {

        }
        if (tmp != null && !tmp.isEmpty()) {
            callback.onCacheLoaded(tmp);
        }
    }

    /**
     * Requests the first page of visited areas (cursor 0, page size 10, the current time as
     * timestamp) after replaying the "user_aoi_tabs" snapshot. The snapshot is rewritten on the
     * main thread after the callback: a null or empty list stores "" so that the next read finds
     * no cache, any other list is stored as JSON.
     */
    public static void getAoiFootPrint(final LoadCallback<List<AoiIndexBean>> callback) {
        loadCachedAoiTabs(callback);
        Observable.fromCallable(new Callable<AoiTabFootPrintVO>() {
            @Override
            public AoiTabFootPrintVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("timestamp", String.valueOf(System.currentTimeMillis()));
                map.put("cursor", "0");
                map.put("pageSize", "10");
                AoiTabFootPrintVO aoiFootPrintVO = (AoiTabFootPrintVO) ApiRequestProxy
                        .acquireVO(new AoiTabFootPrintApi(), map, null);
                return aoiFootPrintVO;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AoiTabFootPrintVO>() {
            @Override
            public void call(AoiTabFootPrintVO aoiTabFootPrintVO) {
                if (handleFailure(callback, aoiTabFootPrintVO)) {
                    return;
                }
                List<AoiIndexBean> tabs = aoiTabFootPrintVO.getAoiIndexList();
                callback.onApiLoaded(aoiTabFootPrintVO.getErrorCode(), tabs);
                // This key is shared with getAoiTabIndex, so whichever of the two succeeded last
                // supplies the cached tabs for both.
                UserDataCache
                        .saveOrUpdate("user_aoi_tabs", tabs == null || tabs.isEmpty() ? "" : JSON.toJSONString(tabs));
            }
        });

    }

    /**
     * Fetches the header of an area feed. The poiId argument is sent under "aoiId", and the
     * doubles are turned into strings by concatenation, so 120.15 becomes "120.15". Only the
     * AoiFeedHeadBean inside the VO reaches the callback.
     */
    public static void getAoiInfo(final String poiId, final String adcode, final double lng, final double lat,
            final LoadCallback<AoiFeedHeadBean> callback) {

        Observable.fromCallable(new Callable<AoiFeedHeadVO>() {
            @Override
            public AoiFeedHeadVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "aoiId", poiId);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "adcode", adcode);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "longitude", lng + "");
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "latitude", lat + "");
                return (AoiFeedHeadVO) ApiRequestProxy
                        .acquireVO(new AoiFeedHeadApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AoiFeedHeadVO>() {
            @Override
            public void call(AoiFeedHeadVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo.getAoiFeedHeadBean());
            }
        });
    }

    /**
     * Rank paging for an area's posts, where rank 0 marks the first page. Only then is the
     * "feed_list_" + aoiId snapshot replayed before the request and overwritten after a successful
     * one, so a deeper page such as rank 35 neither shows nor disturbs the cached first page.
     */
    public static void getAoiPostByRankDesc(final String aoiId, final long rank, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        final String tab = "feed_list_" + aoiId;
        if (rank == 0) {
            loadCachedPosts(tab, callback);
        }

        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                // String.valueOf turns a null aoiId into the text "null" instead of leaving the
                // entry out.
                paramsMap.put("aoiId", String.valueOf(aoiId));
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("rank", String.valueOf(rank));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetAoiPostByRankDescApi(), paramsMap, null);
                cachePostList(rank == 0 ? tab : null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Fetches posts by createTime in ascending order. It neither reads nor writes a snapshot;
     * cachePostList with a null tab only fills show times.
     */
    public static void getAoiPostByTimeAsc(final String aoiId, final long createTime, int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("aoiId", aoiId);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("createTime", String.valueOf(createTime));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetAoiPostByTimeAscApi(), paramsMap, null);
                cachePostList(null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Time-descending paging for an area, with createTime 0 marking the first page. That page
     * replays and refreshes the same "feed_list_" + aoiId snapshot that getAoiPostByRankDesc uses,
     * so the two orderings overwrite each other's cached first page.
     */
    public static void getAoiPostByTimeDesc(final String aoiId, final long createTime, int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        final String tab = "feed_list_" + aoiId;
        if (createTime == 0) {
            loadCachedPosts(tab, callback);
        }

        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("aoiId", aoiId);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("createTime", String.valueOf(createTime));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetAoiPostByTimeDescApi(), paramsMap, null);
                cachePostList(createTime == 0 ? tab : null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Unlike the other requests, the location is nested: adcode, longitude and latitude are
     * serialized by fastjson into one JSON object string stored under "conditions", next to the
     * top-level aoiId. Only the AoiSummaryBean reaches the callback.
     */
    public static void getAoiSummary(final String aoiId, final String adcode, final double lng,
            final double lat, final LoadCallback<AoiSummaryBean> callback) {
        Observable.fromCallable(new Callable<AoiSummaryVO>() {
            @Override
            public AoiSummaryVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("aoiId", aoiId);
                Map<String, String> conditionsMap = new HashMap<>();
                conditionsMap.put("adcode", adcode);
                conditionsMap.put("longitude", lng + "");
                conditionsMap.put("latitude", lat + "");
                paramsMap.put("conditions", JSON.toJSONString(conditionsMap));
                return (AoiSummaryVO) ApiRequestProxy
                        .acquireVO(new AoiSummaryApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AoiSummaryVO>() {
            @Override
            public void call(AoiSummaryVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo.getBean());
            }
        });
    }

    /**
     * Same cache-then-network flow as getAoiFootPrint, but the request carries no parameters (a
     * null map); both methods feed the same "user_aoi_tabs" snapshot.
     */
    public static void getAoiTabIndex(final LoadCallback<List<AoiIndexBean>> callback) {
        loadCachedAoiTabs(callback);
        Observable.fromCallable(new Callable<AoiTabIndexVO>() {
            @Override
            public AoiTabIndexVO call() throws Exception {
                AoiTabIndexVO aoiIndexVO = (AoiTabIndexVO) ApiRequestProxy
                        .acquireVO(new AoiTabIndexApi(), null, null);
                return aoiIndexVO;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AoiTabIndexVO>() {
            @Override
            public void call(AoiTabIndexVO aoiTabIndexVO) {
                if (handleFailure(callback, aoiTabIndexVO)) {
                    return;
                }
                List<AoiIndexBean> tabs = aoiTabIndexVO.getAoiIndexList();
                callback.onApiLoaded(aoiTabIndexVO.getErrorCode(), tabs);
                UserDataCache
                        .saveOrUpdate("user_aoi_tabs", tabs == null || tabs.isEmpty() ? "" : JSON.toJSONString(tabs));
            }
        });
    }

    /**
     * Synchronous read of the first-page snapshot kept by getAoiPostByRankDesc and
     * getAoiPostByTimeDesc for this aoiId; null when absent or unparsable.
     */
    public static List<FeedPostBean> getCachedAoiFeeds(String aoiId) {
        final String tab = "feed_list_" + aoiId;
        return readCachedPosts(tab);
    }

    /**
     * Reads the key written by getUserFriendFeeds. getFriendFeeds keeps its own snapshot under
     * "tab_friend_feed_list", which this method does not see.
     */
    public static List<FeedPostBean> getCachedFriendFeeds() {
        return readCachedPosts("feed_list_friend");
    }

    /**
     * Reads the snapshot written by getUserMixFeedsHistory when it loads a first or refreshed
     * page.
     */
    public static List<FeedPostBean> getCachedMixFeeds() {
        return readCachedPosts("feed_list_mix");
    }

    /**
     * Synchronous read of the world feed stored by getWorldFeeds. Unlike the list readers it logs
     * a parse failure before returning null. The bean is returned as stored, including its
     * new-post count; only loadCachedWorldFeeds zeroes that count.
     */
    public static WorldPostListBean getCachedWorldFeeds() {
        final String aoiTmp = UserDataCache.getValue("tab_world_feed_list");
        if (TextUtils.isEmpty(aoiTmp)) {
            return null;
        }

        WorldPostListBean bean = null;
        try {
            bean = JSON.parseObject(aoiTmp, WorldPostListBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "failed to parse world feed e: " + e);
        }
        return bean;
    }

    /**
     * Asks for the score state of one post and passes on only the ChattingPostScoreBean from
     * getPost(). It pairs with addChattingPostScore and removeChattingPostScore; none of the three
     * touches the cache.
     */
    public static void getChattingPostScore(final String postId, final LoadCallback<ChattingPostScoreBean> callback) {
        Observable.fromCallable(new Callable<ChattingPostScoreVO>() {
            @Override
            public ChattingPostScoreVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "postId", postId);
                return (ChattingPostScoreVO) ApiRequestProxy
                        .acquireVO(new GetChattingPostScoreApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ChattingPostScoreVO>() {
            @Override
            public void call(ChattingPostScoreVO chattingPostScoreVO) {
                if (handleFailure(callback, chattingPostScoreVO)) {
                    return;
                }
                callback.onApiLoaded(chattingPostScoreVO.getErrorCode(), chattingPostScoreVO.getPost());
            }
        });
    }

    /**
     * Lists the claimable users of an area. aoiId is added with put, not fillMapIfNOTEmpty, so a
     * null id stays in the map as a null value.
     */
    public static void getClaimableUsers(final String aoiId,
            final RainbowDataRouter.LoadCallback<List<ClaimableUserBean>> callback) {
        Observable.fromCallable(new Callable<CommunityClaimableUsersVO>() {
            @Override
            public CommunityClaimableUsersVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("aoiId", aoiId);
                return (CommunityClaimableUsersVO) ApiRequestProxy
                        .acquireVO(new CommunityClaimableUsersApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityClaimableUsersVO>() {
            @Override
            public void call(CommunityClaimableUsersVO vo) {

                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo.getClaimableUsers());
            }
        });
    }

    /**
     * Sends poiId under the key "aoiId" and passes the area-post beans from the VO to the
     * callback; nothing is cached.
     */
    public static void getFeedAoiPosts(final String poiId,
            final RainbowDataRouter.LoadCallback<List<FeedAoiPostsBean>> callback) {
        Observable.fromCallable(new Callable<FeedAoiPostsVO>() {
            @Override
            public FeedAoiPostsVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "aoiId", poiId);
                return (FeedAoiPostsVO) ApiRequestProxy
                        .acquireVO(new FeedAoiPostsApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeedAoiPostsVO>() {
            @Override
            public void call(FeedAoiPostsVO vo) {

                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo.getAoiPosts());
            }
        });
    }

    /**
     * isCache and showtime act independently: isCache decides whether the "tab_fence_feed_list"
     * snapshot is replayed now, while showtime 0 decides whether a successful result replaces it.
     * The location is sent as one "lng,lat" string, so 120.1 and 30.2 give "120.1,30.2". The
     * returned Subscription lets the caller unsubscribe and stop the callback from firing.
     */
    public static Subscription getFenceFeeds(final String aoiId, final double lng, final double lat, final long showtime,
            final int limit, boolean isCache, final LoadCallback<List<FeedPostBean>> callback) {
        if (isCache) {
            loadCachedPosts("tab_fence_feed_list", callback);
        }

        return Observable.fromCallable(new Callable<GetPostListVO>() {
            @Override
            public GetPostListVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "aoiId", aoiId);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "createTime", String.valueOf(showtime));
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "limit", String.valueOf(limit));
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "loc", lng + "," + lat);

                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new AoiFeedApi(), paramsMap, null);
                cachePostList(showtime == 0 ? "tab_fence_feed_list" : null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Synchronous twin of the cache read in getFenceFeeds: null on missing or unparsable data, and
     * possibly an empty list.
     */
    public static List<FeedPostBean> getFenceFeedsCache() {
        final String fTmp = UserDataCache.getValue("tab_fence_feed_list");
        if (TextUtils.isEmpty(fTmp)) {
            return null;
        }
        List<FeedPostBean> tmp = null;
        try {
            tmp = JSON.parseObject(fTmp, new TypeReference<List<FeedPostBean>>() {
            });
        } catch (Exception e) {

        }
        return tmp;
    }

    /**
     * Unlike most methods, the cache read happens inside the io callable, so the snapshot lookup
     * stays off the main thread and its callback is posted through mainHandler. The arguments come
     * as lat then lng, the reverse of getAoiInfo, and each is written to its own named key.
     */
    public static Subscription getFenceMeet(final String poiId, final double lat, final double lng,
            final LoadCallback<List<AoiMeetHomeUserBean>> callback) {
        final String tab = "fence_meet_list_" + poiId;
        return Observable.fromCallable(new Callable<AoiMeetSeeHomePageAoiMeetVO>() {
            @Override
            public AoiMeetSeeHomePageAoiMeetVO call() throws Exception {
                //先执行缓存数据以及回调
                loadCachedAoiMeet(tab, callback);

                //再执行接口调用，然后刷新并回调
                Map<String, String> map = new HashMap<>();
                map.put("aoiId", poiId);
                map.put("latitude", Double.toString(lat));
                map.put("longitude", Double.toString(lng));
                AoiMeetSeeHomePageAoiMeetVO result = (AoiMeetSeeHomePageAoiMeetVO) ApiRequestProxy
                        .acquireVO(new AoiMeetSeeHomePageAoiMeetApi(), map, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AoiMeetSeeHomePageAoiMeetVO>() {
                    @Override
                    public void call(AoiMeetSeeHomePageAoiMeetVO vo) {
                        if (handleFailure(callback, vo)) {
                            return;
                        }

                        List<AoiMeetHomeUserBean> list = vo.getList();
                        callback.onApiLoaded(vo.getErrorCode(), list);
                        // A null list stores "" and an empty one "[]"; both make the next
                        // loadCachedAoiMeet deliver nothing. getHomePageHead writes this same key
                        // for its "aoiMeet" type.
                        final String jsonString = list == null ? "" : JSON.toJSONString(list);
                        UserDataCache.saveOrUpdate(tab, jsonString);
                    }
                });
    }

    /**
     * Friend feed paged by timeBorder, with the same split as getFenceFeeds: isCache controls the
     * replay and timeBorder 0 controls the save, under "tab_friend_feed_list". getUserFriendFeeds
     * calls a different API and uses "feed_list_friend".
     */
    public static Subscription getFriendFeeds(final long timeBorder, final int limit, boolean isCache,
            final LoadCallback<List<FeedPostBean>> callback) {
        if (isCache) {
            loadCachedPosts("tab_friend_feed_list", callback);
        }
        return Observable.fromCallable(new Callable<GetPostListVO>() {
            @Override
            public GetPostListVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "timeBorder", String.valueOf(timeBorder));
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "limit", String.valueOf(limit));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new FriendFeedApi(), paramsMap, null);
                cachePostList(timeBorder == 0 ? "tab_friend_feed_list" : null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Fetches which kind of header a location shows together with its list. The request carries
     * only lat and lng; poiId serves to build the cache keys. Within one call the cached type and
     * list are replayed first from the io thread via dispatchHomePageCache, then the network
     * result is checked, its type stored under "homepage_head_type_" + poiId, and the list
     * delivered and stored under the key for that type.
     */
    public static Subscription getHomePageHead(final String poiId, final double lat, final double lng,
            final KeyedLoadCallback<Object>  callback) {
        final String aoiTab = "homepage_head_type_" + poiId;
        return Observable.fromCallable(new Callable<HomePageHeadVO>() {
            @Override
            public HomePageHeadVO call() throws Exception {
                //先执行缓存数据以及回调
                dispatchHomePageCache(poiId, aoiTab, callback);

                //再执行接口调用，然后刷新并回调
                Map<String, String> map = new HashMap<>();
                map.put("lat", Double.toString(lat));
                map.put("lng", Double.toString(lng));
                HomePageHeadVO result = (HomePageHeadVO) ApiRequestProxy
                        .acquireVO(new HomePageHeadAPi(), map, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomePageHeadVO>() {
                    @Override
                    public void call(HomePageHeadVO vo) {
                        // vo.getType() is read only when vo is non-null; handleKeyedFailure then
                        // reports a null or failed response with that type.
                        if (handleKeyedFailure(callback, vo == null ? null : vo.getType(), vo)) {
                            return;
                        }

                        // A successful response without a type produces no callback at all and
                        // leaves both cache levels as they were.
                        if (TextUtils.isEmpty(vo.getType())) {
                            return;
                        }

                        // The type is saved before branching, so a type other than "aoiMeet" or
                        // "recommendSpot" is remembered yet delivers nothing now, and
                        // dispatchHomePageCache ignores it on the next call as well.
                        UserDataCache.saveOrUpdate(aoiTab, vo.getType());
                        if ("aoiMeet".equals(vo.getType())) {
                            final String aoiMeetTab = "fence_meet_list_" + poiId;
                            final List<AoiMeetHomeUserBean> list = vo.getAoiMeetList();
                            callback.onApiLoaded(vo.getErrorCode(), vo.getType(), list);
                            final String jsonString = list == null ? "" : JSON.toJSONString(list);
                            UserDataCache.saveOrUpdate(aoiMeetTab, jsonString);
                        } else if ("recommendSpot".equals(vo.getType())) {
                            final String recommTab = "recommend_spot_list_" + poiId;
                            final List<RecommSpotSummeryBean> list = vo.getRecommendSpotSummery();
                            callback.onApiLoaded(vo.getErrorCode(), vo.getType(), list);
                            final String jsonString = list == null ? "" : JSON.toJSONString(list);
                            UserDataCache.saveOrUpdate(recommTab, jsonString);
                        }
                    }
                });
    }

    /**
     * Loads full posts for the given ids, sent as a JSON array string such as [101,102].
     * cachePostList gets no tab, so this only fills show times and never touches the
     * "feed_list_mix" snapshot.
     */
    public static void getMoreUserMixFeeds(final List<Long> postIds,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {
            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("postIds", JSON.toJSONString(postIds));
                GetPostListVO postListVO = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new ViewMoreUserMixFeedsApi(), map, null);
                cachePostList(null, postListVO);
                return postListVO;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO postListVO) {
                dispatchPostList(postListVO, callback);
            }
        });
    }

    /**
     * Point-level rank paging: the olcCode argument is sent under "poiId" and the poiId argument
     * under "aoiId". Unlike the area version, no snapshot is read or written.
     */
    public static void getPoiPostByRankDesc(final String olcCode, final String poiId, final long rank, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("poiId", olcCode);
                paramsMap.put("aoiId", poiId);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("rank", String.valueOf(rank));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetPoiPostByRankDescApi(), paramsMap, null);
                cachePostList(null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Same key mapping as getPoiPostByRankDesc, paging by createTime in ascending order; nothing
     * is cached and only show times are filled.
     */
    public static void getPoiPostByTimeAsc(final String olcCode, final String poiId, final long createTime,
            final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("poiId", olcCode);
                paramsMap.put("aoiId", poiId);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("createTime", String.valueOf(createTime));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetPoiPostByTimeAscApi(), paramsMap, null);
                cachePostList(null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Descending counterpart of getPoiPostByTimeAsc with the same key mapping; no snapshot is
     * kept, even for createTime 0.
     */
    public static void getPoiPostByTimeDesc(final String olcCode, final String poiId, final long createTime,
            final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("poiId", olcCode);
                paramsMap.put("aoiId", poiId);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("createTime", String.valueOf(createTime));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetPoiPostByTimeDescApi(), paramsMap, null);
                cachePostList(null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Fetches one post by its id, sent as a decimal string, and returns the whole VO on success;
     * nothing is cached.
     */
    public static void getPostDetail(final long postId,
            final LoadCallback<CommunityPostSeeOnePostVO> callback) {

        Observable.fromCallable(new Callable<CommunityPostSeeOnePostVO>() {
            @Override
            public CommunityPostSeeOnePostVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("postId", Long.toString(postId));
                return (CommunityPostSeeOnePostVO) ApiRequestProxy
                        .acquireVO(new CommunityPostSeeOnePostApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityPostSeeOnePostVO>() {
            @Override
            public void call(CommunityPostSeeOnePostVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo);
            }
        });
    }

    /**
     * Pages with a cursor rather than a rank, and sends placeName under the key "postId". No
     * snapshot is kept.
     */
    public static void getSensePostByRankDesc(final String placeName, final long cursor, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("postId", placeName);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("cursor", String.valueOf(cursor));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetSensePostByRankApi(), paramsMap, null);
                cachePostList(null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Convenience overload that passes isCache true, so the "single_feed_list" snapshot is always
     * replayed first.
     */
    public static void getSingleFeed(final String aoiId, final String loc, final long showtime, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        getSingleFeed(aoiId, loc, showtime, limit, true, callback);
    }

    /**
     * The snapshot read runs inside the io callable, so onCacheLoaded is posted through
     * mainHandler and queued before the request is sent. A successful response for showtime 0
     * refreshes "single_feed_list"; later pages leave it alone.
     */
    public static void getSingleFeed(final String aoiId, final String loc, final long showtime, final int limit,
            final boolean isCache,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {
            @Override
            public GetPostListVO call() throws Exception {

                if (isCache) {
                    //首次请求获取本地缓存的数据
                    loadCachedSingleFeed(callback);
                }

                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "aoiId", aoiId);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "loc", loc);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "showtime", String.valueOf(showtime));
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "limit", String.valueOf(limit));
                GetPostListVO postListVO = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetSingleFeedsApi(), paramsMap, null);
                cachePostList(showtime == 0 ? "single_feed_list" : null, postListVO);
                return postListVO;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO postListVO) {
                dispatchPostList(postListVO, callback);
            }
        });
    }

    private static void loadCachedSingleFeed(final LoadCallback<List<FeedPostBean>> callback) {
        loadCachedPosts("single_feed_list", callback);
    }

    /**
     * Returns the star-wall rank entries of an area on success; aoiId is added with put and
     * nothing is cached.
     */
    public static void getStarWall(final String aoiId,
            final RainbowDataRouter.LoadCallback<List<SubStarFaceRankContent>> callback) {
        Observable.fromCallable(new Callable<CommunityStarWallVO>() {
            @Override
            public CommunityStarWallVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("aoiId", aoiId);
                return (CommunityStarWallVO) ApiRequestProxy
                        .acquireVO(new CommunityStarWallApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityStarWallVO>() {
            @Override
            public void call(CommunityStarWallVO vo) {

                if (handleFailure(callback, vo)) {
                    return;
                }

                callback.onApiLoaded(vo.getErrorCode(), vo.getStarWallUsers());
            }
        });
    }

    /**
     * Topic posts paged by rank. No snapshot is kept; cachePostList only formats show times.
     */
    public static void getTopicPostByRankDesc(final String topicId, final long rank, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("topicId", topicId);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("rank", String.valueOf(rank));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetTopicPostByRankApi(), paramsMap, null);
                cachePostList(null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * Topic posts paged by gmtCreate, handled like getTopicPostByRankDesc.
     */
    public static void getTopicPostByTimeDesc(final String topicId, final long gmtCreate, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetPostListVO>() {

            @Override
            public GetPostListVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("topicId", topicId);
                paramsMap.put("limit", String.valueOf(limit));
                paramsMap.put("gmtCreate", String.valueOf(gmtCreate));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetTopicPostByTimeApi(), paramsMap, null);
                cachePostList(null, vo);
                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO vo) {
                dispatchPostList(vo, callback);
            }
        });
    }

    /**
     * One sender's posts in waterfall pages, paged by timeLine; the whole VO is returned on
     * success and nothing is cached.
     */
    public static void getUserAoiPosts(final String senderId, final long timeLine,
            final LoadCallback<CommunityWaterfallPostVO> callback) {

        Observable.fromCallable(new Callable<CommunityWaterfallPostVO>() {
            @Override
            public CommunityWaterfallPostVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "senderId", senderId);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "timeLine", String.valueOf(timeLine));
                return (CommunityWaterfallPostVO) ApiRequestProxy
                        .acquireVO(new CommunityWaterfallPostSeeByPageApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityWaterfallPostVO>() {
            @Override
            public void call(CommunityWaterfallPostVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo);
            }
        });
    }

    /**
     * Sends uid under the key "beViewedUid", paging by createTime and limit; the whole VO is
     * returned on success and nothing is cached.
     */
    public static void getUserFacePosts(final String uid, final long createTime, final int limit,
            final LoadCallback<GetUserFacePostsVO> callback) {
        Observable.fromCallable(new Callable<GetUserFacePostsVO>() {
            @Override
            public GetUserFacePostsVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "beViewedUid", uid);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "createTime", String.valueOf(createTime));
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "limit", String.valueOf(limit));
                return (GetUserFacePostsVO) ApiRequestProxy
                        .acquireVO(new CommunityGetUserFacePostsApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetUserFacePostsVO>() {
            @Override
            public void call(GetUserFacePostsVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo);
            }
        });

    }

    /**
     * Unlike getFriendFeeds there is no isCache flag: timeBorder 0 both replays and, on success,
     * refreshes "feed_list_friend", the key getCachedFriendFeeds reads.
     */
    public static void getUserFriendFeeds(final long timeBorder, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {
        if (timeBorder == 0) {
            loadCachedPosts("feed_list_friend", callback);
        }
        Observable.fromCallable(new Callable<GetPostListVO>() {
            @Override
            public GetPostListVO call() throws Exception {

                //接口请求
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("timeBorder", String.valueOf(timeBorder));
                paramsMap.put("limit", String.valueOf(limit));
                GetPostListVO vo = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new GetUserFriendPostApi(), paramsMap, null);

                cachePostList(timeBorder == 0 ? "feed_list_friend" : null, vo);

                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetPostListVO>() {
                    @Override
                    public void call(GetPostListVO vo) {
                        dispatchPostList(vo, callback);
                    }
                });
    }

    /**
     * Same shape as getUserFacePosts, but uid is sent under "uid" and the live-post API is called.
     */
    public static void getUserLivePosts(final String uid, final long createTime, final int limit,
            final LoadCallback<GetUserLivePostsVO> callback) {
        Observable.fromCallable(new Callable<GetUserLivePostsVO>() {
            @Override
            public GetUserLivePostsVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "uid", uid);
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "createTime", String.valueOf(createTime));
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "limit", String.valueOf(limit));
                return (GetUserLivePostsVO) ApiRequestProxy
                        .acquireVO(new CommunityGetUserLivePostsApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetUserLivePostsVO>() {
            @Override
            public void call(GetUserLivePostsVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo);
            }
        });
    }

    /**
     * Always replays the "feed_list_mix" snapshot first, on the caller's thread, whatever the
     * paging position. The fresh result overwrites it when lastRefreshPostId is 0 or isRefresh is
     * true; with isRefresh false and lastRefreshPostId 500, an older page is loaded and the
     * snapshot is kept.
     */
    public static void getUserMixFeedsHistory(final boolean isRefresh, final long lastRefreshPostId, final int limit,
            final LoadCallback<List<FeedPostBean>> callback) {

        loadCachedMixFeeds(callback);

        Observable.fromCallable(new Callable<GetPostListVO>() {
            @Override
            public GetPostListVO call() throws Exception {

                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("lastRefreshPostId", String.valueOf(lastRefreshPostId));
                paramsMap.put("limit", String.valueOf(limit));
                GetPostListVO postListVO = (GetPostListVO) ApiRequestProxy
                        .acquireVO(new ViewUserMixFeedsHistoryApi(), paramsMap, null);

                cachePostList(lastRefreshPostId == 0 || isRefresh ? "feed_list_mix" : null,
                        postListVO);

                return postListVO;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPostListVO>() {
            @Override
            public void call(GetPostListVO postListVO) {
                dispatchPostList(postListVO, callback);
            }
        });
    }

    /**
     * The cache key includes the current user's uid, so each account keeps its own snapshot; uid
     * 123 gives "ur_profile__123". The cached profile is delivered synchronously on the caller's
     * thread, then the self home-page API runs with no parameters, and on success the full VO is
     * serialized back to that key after the callback.
     */
    public static Subscription getUserSelfProfile(final LoadCallback<UserHomePageVO> callback) {
        final String cacheKey =
                "ur_profile__" + UserManager.getInstance().getUid();
        loadCachedUserHome(cacheKey, callback);
        return Observable.fromCallable(new Callable<UserHomePageVO>() {
            @Override
            public UserHomePageVO call() throws Exception {
                UserHomePageVO vo = (UserHomePageVO) ApiRequestProxy
                        .acquireVO(new HomePageSelfHomePageApi(), null, null);
                return vo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserHomePageVO>() {
            @Override
            public void call(UserHomePageVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo);
                UserDataCache.saveOrUpdate(cacheKey, JSON.toJSONString(vo));
            }
        });
    }

    /**
     * World feed paged by lastGmtCreate. isCache controls the replay through loadCachedWorldFeeds,
     * and lastGmtCreate 0 controls the save, which runs on the main thread after the callback and,
     * unlike the list caches, is wrapped so that a serialization failure is only logged.
     */
    public static Subscription getWorldFeeds(final long lastGmtCreate, final int limit, final boolean isCache,
            final LoadCallback<WorldPostListBean> callback) {
        if (isCache) {
            loadCachedWorldFeeds(callback);
        }

        return Observable.fromCallable(new Callable<GetWorldPostListVO>() {
            @Override
            public GetWorldPostListVO call() throws Exception {

                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "lastGmtCreate", String.valueOf(lastGmtCreate));
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "limit", String.valueOf(limit));
                GetWorldPostListVO vo = (GetWorldPostListVO) ApiRequestProxy.acquireVO(new WorldFeedApi(), paramsMap,
                        null);

                return vo;
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetWorldPostListVO>() {
                    @Override
                    public void call(GetWorldPostListVO getWorldPostListVO) {
                        if (handleFailure(callback, getWorldPostListVO)) {
                            return;
                        }
                        WorldPostListBean postList = getWorldPostListVO.getPostList();
                        callback.onApiLoaded(getWorldPostListVO.getErrorCode(), postList);
                        if (lastGmtCreate == 0) {
                            try {
                                UserDataCache.saveOrUpdate("tab_world_feed_list", JSON.toJSONString(postList));
                            } catch (Exception e) {
                                LogUtils.e(TAG, "failed to save world feed e: " + e);
                            }
                        }

                    }
                });
    }

    /**
     * Keyed reader for the recommended-spot list that getHomePageHead stores under
     * "recommend_spot_list_" + aoiId; recommType tells the KeyedLoadCallback that its Object model
     * is a List of RecommSpotSummeryBean. It is reached from an io callable, so the mainHandler
     * branch is the one taken.
     */
    private static void loadCachedRecommendSpot(final String tab, final String recommType,
            final KeyedLoadCallback<Object> callback) {
        final String aoiTmp = UserDataCache.getValue(tab);
        if (TextUtils.isEmpty(aoiTmp)) {
            return;
        }
        List<RecommSpotSummeryBean> tmp = null;
        try {
            tmp = JSON.parseObject(aoiTmp, new TypeReference<List<RecommSpotSummeryBean>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (callback != null && tmp != null && !tmp.isEmpty()) {

            final List<RecommSpotSummeryBean> finalTmp = tmp;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onCacheLoaded(recommType, finalTmp);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCacheLoaded(recommType, finalTmp);
                    }
                });
            }
        }
    }

    /**
     * Replays the stored profile on the caller's thread with no main-thread hop. Unlike the list
     * readers there is no emptiness check, so any parsed VO is delivered.
     */
    private static void loadCachedUserHome(final String tab, final LoadCallback<UserHomePageVO> callback) {
        final String aoiTmp = UserDataCache.getValue(tab);
        if (TextUtils.isEmpty(aoiTmp)) {
            return;
        }

        UserHomePageVO tmp = null;
        try {
            tmp = JSON.parseObject(aoiTmp, UserHomePageVO.class);
        } catch (Exception e) {

        }

        if (callback != null && tmp != null) {
            callback.onCacheLoaded(tmp);
        }
    }

    /**
     * Reuses getCachedWorldFeeds and sets newPostCount to 0 before replaying, so the replayed bean
     * reports zero new posts whatever count was saved; no other cache reader here alters the data
     * it delivers.
     */
    private static void loadCachedWorldFeeds(final LoadCallback<WorldPostListBean> callback) {
        if (callback == null) {
            return;
        }

        WorldPostListBean cachedVO = getCachedWorldFeeds();
        if (cachedVO != null) {
            cachedVO.setNewPostCount(0);
            callback.onCacheLoaded(cachedVO);
        }
    }

    /**
     * Mirror of disLikeComment that calls the like API: both ids go as decimal strings and the
     * whole VO is returned on success.
     */
    public static void likeComment(final long postId, final long commentId,
            final LoadCallback<CommunityLikeCommentVO> callback) {
        Observable.fromCallable(new Callable<CommunityLikeCommentVO>() {
            @Override
            public CommunityLikeCommentVO call() throws Exception {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("postId", Long.toString(postId));
                paramsMap.put("commentId", Long.toString(commentId));
                return (CommunityLikeCommentVO) ApiRequestProxy
                        .acquireVO(new CommunityLikeCommentApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityLikeCommentVO>() {
            @Override
            public void call(CommunityLikeCommentVO vo) {
                if (handleFailure(callback, vo)) {
                    return;
                }
                callback.onApiLoaded(vo.getErrorCode(), vo);
            }
        });
    }

    /**
     * aoiId is added only when non-empty, so a null or empty id sends an empty map. Unlike the
     * other mix-feed calls the list comes from getPostDetails(), nothing is written to
     * "feed_list_mix" and show times are not filled.
     */
    public static void refreshUserMixFeeds(final String aoiId, final LoadCallback<List<FeedPostBean>> callback) {
        Observable.fromCallable(new Callable<GetUserMixFeedsVO>() {
            @Override
            public GetUserMixFeedsVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                if (!TextUtils.isEmpty(aoiId)) {
                    map.put("aoiId", aoiId);
                }
                GetUserMixFeedsVO postListVO = (GetUserMixFeedsVO) ApiRequestProxy
                        .acquireVO(new RefreshUserMixFeedsApi(), map, null);
                return postListVO;
            }

            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetUserMixFeedsVO>() {
            @Override
            public void call(GetUserMixFeedsVO postListVO) {
                if (handleFailure(callback, postListVO)) {
                    return;
                }
                callback.onApiLoaded(postListVO.getErrorCode(), postListVO.getPostDetails());
            }
        });
    }

    /**
     * Counterpart of addChattingPostScore that sends only postId to the cancel API and returns the
     * base VO on success.
     */
    public static void removeChattingPostScore(String postId, final LoadCallback<BaseVO> callback) {
        Observable.fromCallable(new Callable<BaseVO>() {
            @Override
            public BaseVO call() throws Exception {
                HashMap<String, String> paramsMap = new HashMap<>();
                ApiRequestProxy.fillMapIfNOTEmpty(paramsMap, "postId", postId);
                return ApiRequestProxy
                        .acquireVO(new CancelChattingPostScoreApi(), paramsMap, null);
            }
            //后台执行操作
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseVO>() {
            @Override
            public void call(BaseVO baseVO) {
                if (handleFailure(callback, baseVO)) {
                    return;
                }
                callback.onApiLoaded(baseVO.getErrorCode(), baseVO);
            }
        });
    }

    /**
     * Callback for responses whose model type varies: recommType ("aoiMeet" or "recommendSpot" in
     * this class) tells the receiver how to cast the model. onCacheLoaded has no default, so
     * implementers must handle replays, and onApiLoaded receives a null recommType when no
     * response came back.
     */
    public interface KeyedLoadCallback<T> {

        void onApiLoaded(String errorCode, String recommType, T model);

        void onCacheLoaded(String recommType, T model);
    }

    /**
     * Two-phase callback: onCacheLoaded may fire first with a stored snapshot, at most once per
     * call and only from methods that keep one, then onApiLoaded carries the error code and, on
     * success, the model, or null on failure. onCacheLoaded defaults to doing nothing, so
     * implementers that ignore snapshots need only onApiLoaded.
     */
    public interface LoadCallback<T> {

        void onApiLoaded(String errorCode, T model);

        default void onCacheLoaded(T model) {
            //默认不处理
        }
    }
}
