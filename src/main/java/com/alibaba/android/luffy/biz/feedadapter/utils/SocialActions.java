/*
 * Static helpers that each run one remote social request and report the outcome through a matching
 * callback interface. The requests cover friends, follows, special care, blocking, likes,
 * comments, post visibility and deletion. Every helper builds a string parameter map and calls
 * ApiRequestProxy.acquireVO on an io scheduler thread via Observable.fromCallable, then handles
 * the result on the Android main thread, so callbacks may touch views. Success is judged either by
 * checking the VO for null and its two success flags, or by BaseVO.isVOSuccess. addFriend chains
 * into getUserRelationshipAction to learn whether the users are now friends, and follow and care
 * changes are also broadcast through EventBus.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.friends.friendrequest.FriendRequestAdapter;
import com.alibaba.android.luffy.biz.home.feed.HomeFeedFragment;
import com.alibaba.android.luffy.biz.home.feed.event.FollowState;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.AddBlockApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityScoreDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.community.RemoveBlockApi;
import com.alibaba.android.rainbow_data_remote.api.community.ScoreSendWithMoodApi;
import com.alibaba.android.rainbow_data_remote.api.community.ShieldOnePostApi;
import com.alibaba.android.rainbow_data_remote.api.community.UpdatePostVisibleApi;
import com.alibaba.android.rainbow_data_remote.api.community.comment.CommentDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.friend.AddCareFriendApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FollowRemoveApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FollowRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendReceiveApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendSayHelloApi;
import com.alibaba.android.rainbow_data_remote.api.friend.RemoveCareFriendApi;
import com.alibaba.android.rainbow_data_remote.api.im.IMPaaSGetIDApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityScoreDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreSendWithMoodVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.ShieldOnePostVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.UpdatePostVisibleVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.AddBlockVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AddCareFriendVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendReceiveVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendSayHelloVO;
import com.alibaba.android.rainbow_data_remote.model.friend.RemoveCareFriendVO;
import com.alibaba.android.rainbow_data_remote.model.im.IMPaaSGetIDVO;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 社交行为基础类：关注/加好友/取消等
 */

public class SocialActions {
    private static final boolean DEBUG = false;

    /**
     * success true with isFriend false means the relationship lookup worked but the users are not
     * friends yet; errorCode is "-1" when a request or lookup failed outright, or the server's
     * code when the friend request answered with a code other than "200".
     */
    public interface AddFriendCallback {
        void addFriend(long userId, boolean success, String errorCode, boolean isFriend);
    }

    /**
     * isCareAlready carries the care state assumed after the call: true after a successful add or
     * a failed remove, false after a successful remove or a failed add.
     */
    public interface SpecialCareCallback {
        void operateSpecialCare(long userId, String errorCode, boolean isCareAlready);
    }

    /**
     * When no VO came back, errorCode is "-1" and errorMsg is empty; otherwise both come from the
     * VO even if success is false.
     */
    public interface VisibleChangedCallback {
        void onVisibleChanged(long postId, boolean success, String errorCode, String errorMsg);
    }

    public interface DeleteCommentCallback {
        void deleteComment(long postId, long commentId, boolean success);
    }

    public interface LikePostCallback {
        void likePost(long postId, boolean success, String errorCode, String errorMsg);
    }

    public interface DeleteLikeCallback {
        void deleteLike(long postId, boolean success);
    }

    public interface SayHelloCallback {
        void sayHello(long userId, boolean success);
    }

    public interface DeletePostCallback {
        void deletePost(long postId, boolean success);
    }

    public interface ShieldPostCallback {
        void shieldPost(long postId, boolean success);
    }

    public interface IgnoreUserPostCallback {
        void ignoreUserPost(String userId, boolean ignore);
    }

    public interface FollowUserCallback {
        void followUser(long userId, boolean success);
    }

    public interface RemoveFollowCallback {
        void removeFollow(long userId, boolean success);
    }

    /**
     * Sends a friend request whose source is always "post"; the source argument is not sent here
     * but passed on to the relationship lookup.
     */
    public static void addFriend(final long userId, final String source, final AddFriendCallback callback) {
        Observable.fromCallable(new Callable<FriendRequestVO>() {
            @Override
            public FriendRequestVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", Long.toString(userId));
                params.put("source", "post");
                return ApiRequestProxy.acquireVO(new FriendRequestApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendRequestVO>() {
            @Override
            public void call(FriendRequestVO vo) {
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    // With a null callback nothing further happens, not even the relationship
                    // lookup.
                    if (callback != null) {
                        // A response flagged successful can still carry a code other than "200",
                        // which is reported as a failure with that code; only "200" goes on to the
                        // lookup, and the lookup then makes the final callback in place of this
                        // one.
                        if (!vo.getErrorCode().equals("200")) {
                            callback.addFriend(userId, false, vo.getErrorCode(), false);
                        } else {
                            // sendMsg false and aid -1, so the lookup sends no greeting for an
                            // outgoing request.
                            getUserRelationshipAction(userId, source, callback, false, -1);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.addFriend(userId, false, "-1", false);
                    }
                }
            }
        });
    }

    /**
     * Accepts a friend request from userId and, on success, greets the new friend before reporting
     * success with isFriend true.
     */
    public static void receiveFriend(final long userId, final String source, final AddFriendCallback callback, final long aid) {
        Observable.fromCallable(new Callable<FriendReceiveVO>() {
            @Override
            public FriendReceiveVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", Long.toString(userId));
                return ApiRequestProxy.acquireVO(new FriendReceiveApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendReceiveVO>() {
            @Override
            public void call(FriendReceiveVO vo) {
                if (BaseVO.isVOSuccess(vo)) {
                    //自动给添加好友的人发送招呼
                    if (aid > 0) {
                        FriendRequestAdapter.sendMessageToFriend(aid);
                    } else {
                        sendMessageToFriendByUid(String.valueOf(userId));
                    }
                    if (callback != null) {
                        // Reported at once: the greeting runs on its own request chain and its
                        // outcome never reaches this callback.
                        callback.addFriend(userId, true, "", true);
                    }
                } else {
                    if (callback != null) {
                        callback.addFriend(userId, false, "-1", false);
                    }
                }
            }
        });
    }

    /**
     * Looks up the relationship with one user and reports it through the AddFriendCallback. When
     * sendMsg is true and the users are friends, it also sends a greeting, picking the target by
     * the same aid rule as receiveFriend.
     */
    public static void getUserRelationshipAction(final long userId, final String source, final AddFriendCallback callback, final boolean sendMsg, final long aid) {
        Observable.fromCallable(new Callable<FriendRelationshipRequestVO>() {
            @Override
            public FriendRelationshipRequestVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUids", String.valueOf(userId));
                return ApiRequestProxy.acquireVO(new FriendRelationshipRequestApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendRelationshipRequestVO>() {
            @Override
            public void call(FriendRelationshipRequestVO vo) {
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    if (callback != null) {
                        //获取是否已是好友的信息
                        List<FriendRelationBean> fr = vo.getList();
                        // Only the first entry is read, since a single uid is sent; a null or
                        // empty list counts as failure with "-1".
                        if (fr != null && fr.size() >= 1) {
                            // The errorCode here is passed through from the relationship VO rather
                            // than the friend request.
                            callback.addFriend(userId, true, vo.getErrorCode(), fr.get(0).isFriend());
                            //自动给添加好友的人发送招呼
                            if (sendMsg && fr.get(0).isFriend()) {
                                if (aid > 0) {
                                    FriendRequestAdapter.sendMessageToFriend(aid);
                                } else {
                                    sendMessageToFriendByUid(String.valueOf(userId));
                                }
                            }
                            showAddSpecialCareTipsIfNeeded(userId, source);
                        } else {
                            callback.addFriend(userId, false, "-1", false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.addFriend(userId, false, "-1", false);
                    }
                }
            }
        });
    }

    /**
     * Resolves a messaging id for uid, then sends the greeting through FriendRequestAdapter;
     * failed requests and ids of zero or less are dropped with no report to anyone.
     */
    private static void sendMessageToFriendByUid(final String uid) {
        Observable.fromCallable(new Callable<IMPaaSGetIDVO>() {
            @Override
            public IMPaaSGetIDVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                return ApiRequestProxy.acquireVO(new IMPaaSGetIDApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMPaaSGetIDVO>() {
            @Override
            public void call(IMPaaSGetIDVO vo) {
                if (BaseVO.isVOSuccess(vo) && vo.getId() > 0) {
                    FriendRequestAdapter.sendMessageToFriend(vo.getId());
                }
            }
        });
    }

    public static void showAddSpecialCareTipsIfNeeded(long targetUid, String source) {
    }

    // 添加特别关心，成功后广播关心状态
    private static void addSpecialCareAndNotify(final long userId, final View view) {
        // Posts a FriendCareState event only when the code is "200"; a failed add reports "-1" and
        // so posts nothing.
        addSpecialCare(userId, new SpecialCareCallback() {
            @Override
            public void operateSpecialCare(long uid, String errorCode, boolean isCareAlready) {
                if ("200".equals(errorCode)) {
                    EventBus.getDefault().post(new FriendCareState(uid, isCareAlready));
                }
            }
        });
    }

    /**
     * On success passes the server's error code with true, and on failure "-1" with false; callers
     * such as addSpecialCareAndNotify check that code for "200" before treating the add as done.
     */
    public static void addSpecialCare(final long userId, final SpecialCareCallback callback) {
        Observable.fromCallable(new Callable<AddCareFriendVO>() {
            @Override
            public AddCareFriendVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", Long.toString(userId));
                return ApiRequestProxy.acquireVO(new AddCareFriendApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddCareFriendVO>() {
            @Override
            public void call(AddCareFriendVO vo) {

                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    if (callback != null) {
                        callback.operateSpecialCare(userId, vo.getErrorCode(), true);
                    }

                } else {
                    if (callback != null) {
                        callback.operateSpecialCare(userId, "-1", false);
                    }
                }
            }
        });
    }

    /**
     * Mirrors addSpecialCare with the boolean inverted: a failed removal reports true, meaning the
     * user is assumed still cared for.
     */
    public static void removeSpecialCare(final long userId, final SpecialCareCallback callback) {
        Observable.fromCallable(new Callable<RemoveCareFriendVO>() {
            @Override
            public RemoveCareFriendVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", Long.toString(userId));
                return ApiRequestProxy.acquireVO(new RemoveCareFriendApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RemoveCareFriendVO>() {
            @Override
            public void call(RemoveCareFriendVO vo) {

                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    if (callback != null) {
                        callback.operateSpecialCare(userId, vo.getErrorCode(), false);
                    }

                } else {
                    if (callback != null) {
                        callback.operateSpecialCare(userId, "-1", true);
                    }
                }
            }
        });
    }

    /**
     * The visible string is sent to the server exactly as given.
     */
    public static void changePostVisible(final long postId, final String visible, final VisibleChangedCallback callback) {
        Observable.fromCallable(new Callable<UpdatePostVisibleVO>() {
            @Override
            public UpdatePostVisibleVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                params.put("visible", visible);
                return ApiRequestProxy.acquireVO(new UpdatePostVisibleApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UpdatePostVisibleVO>() {
            @Override
            public void call(UpdatePostVisibleVO vo) {
                // success and the VO's codes are reported separately, so a VO that failed still
                // passes along its own code and message.
                boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                if (callback != null) {
                    if (vo != null) {
                        callback.onVisibleChanged(postId, success, vo.getErrorCode(), vo.getErrorMsg());
                    } else {
                        callback.onVisibleChanged(postId, success, "-1", "");
                    }
                }
            }
        });
    }

    /**
     * Sends both ids to the delete API; the callback receives only whether the request succeeded.
     */
    public static void deleteComment(final long postId, final long commentId, final DeleteCommentCallback callback) {
        Observable.fromCallable(new Callable<CommentDeleteVO>() {
            @Override
            public CommentDeleteVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("commentId", Long.toString(commentId));
                params.put("postId", Long.toString(postId));
                return ApiRequestProxy.acquireVO(new CommentDeleteApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentDeleteVO>() {
            @Override
            public void call(CommentDeleteVO vo) {
                boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                if (callback != null) {
                    callback.deleteComment(postId, commentId, success);
                }
            }
        });
    }

    /**
     * Sends the mood string with the post id.
     */
    public static void likePostWithMood(final long postId, final String mood, final LikePostCallback callback) {
        Observable.fromCallable(new Callable<ScoreSendWithMoodVO>() {
            @Override
            public ScoreSendWithMoodVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                params.put("mood", mood);
                return ApiRequestProxy.acquireVO(new ScoreSendWithMoodApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ScoreSendWithMoodVO>() {
            @Override
            public void call(ScoreSendWithMoodVO vo) {
                boolean success = BaseVO.isVOSuccess(vo);
                if (callback != null) {
                    if (vo != null) {
                        callback.likePost(postId, success, vo.getErrorCode(), vo.getErrorMsg());
                    } else {
                        // With no VO, reports code "0" and message "unknown" instead of the "-1"
                        // used by the other helpers.
                        callback.likePost(postId, false, "0", "unknown");
                    }
                }
            }
        });
    }

    /**
     * Removes the current user's like on a post and reports only a success flag.
     */
    public static void deleteLike(final long postId, final DeleteLikeCallback callback) {
        Observable.fromCallable(new Callable<CommunityScoreDeleteVO>() {
            @Override
            public CommunityScoreDeleteVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                return ApiRequestProxy.acquireVO(new CommunityScoreDeleteApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityScoreDeleteVO>() {
            @Override
            public void call(CommunityScoreDeleteVO vo) {
                boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                if (callback != null) {
                    callback.deleteLike(postId, success);
                }
            }
        });
    }

    /**
     * The message text is sent under the "content" key.
     */
    public static void sayHello(final long userId, final String message, final SayHelloCallback callback) {
        Observable.fromCallable(new Callable<FriendSayHelloVO>() {
            @Override
            public FriendSayHelloVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", Long.toString(userId));
                params.put("content", message);
                return ApiRequestProxy.acquireVO(new FriendSayHelloApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendSayHelloVO>() {
            @Override
            public void call(FriendSayHelloVO vo) {
                boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                if (callback != null) {
                    callback.sayHello(userId, success);
                }
            }
        });
    }

    /**
     * Deletes a post and reports only a success flag; callers must update any list state
     * themselves.
     */
    public static void deletePost(final long postId, final DeletePostCallback callback) {
        Observable.fromCallable(new Callable<CommunityPostDeleteVO>() {
            @Override
            public CommunityPostDeleteVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                return ApiRequestProxy.acquireVO(new CommunityPostDeleteApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityPostDeleteVO>() {
            @Override
            public void call(CommunityPostDeleteVO vo) {
                boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                if (callback != null) {
                    callback.deletePost(postId, success);
                }
            }
        });
    }

    /**
     * Shields one post and reports only a success flag.
     */
    public static void shieldPost(final long postId, final ShieldPostCallback callback) {
        Observable.fromCallable(new Callable<ShieldOnePostVO>() {
            @Override
            public ShieldOnePostVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                return ApiRequestProxy.acquireVO(new ShieldOnePostApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ShieldOnePostVO>() {
            @Override
            public void call(ShieldOnePostVO vo) {
                boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                if (callback != null) {
                    callback.shieldPost(postId, success);
                }
            }
        });
    }

    /**
     * type is "1" when ignore is true, otherwise "0"; the boolean given to the callback reports
     * whether the request succeeded, not the resulting ignore state.
     */
    public static void ignoreUserPost(final String userId, final boolean ignore, final IgnoreUserPostCallback callback) {
        Observable.fromCallable(new Callable<AddBlockVO>() {
            @Override
            public AddBlockVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", userId);
                params.put("type", ignore ? "1" : "0");
                return ApiRequestProxy.acquireVO(new AddBlockApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddBlockVO>() {
            @Override
            public void call(AddBlockVO addBlockVO) {
                if (callback != null) {
                    if (BaseVO.isVOSuccess(addBlockVO)) callback.ignoreUserPost(userId, true);
                    else callback.ignoreUserPost(userId, false);
                }
            }
        });
    }

    /**
     * Sends the same parameters as ignoreUserPost but to the remove-block API, and reports success
     * the same way through the same callback type.
     */
    public static void notIgnoreUserPost(final String userId, final boolean ignore, final IgnoreUserPostCallback callback) {
        Observable.fromCallable(new Callable<BoolDataVO>() {
            @Override
            public BoolDataVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", userId);
                params.put("type", ignore ? "1" : "0");
                return ApiRequestProxy.acquireVO(new RemoveBlockApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BoolDataVO>() {
            @Override
            public void call(BoolDataVO vo) {
                if (callback != null) {
                    if (BaseVO.isVOSuccess(vo)) callback.ignoreUserPost(userId, true);
                    else callback.ignoreUserPost(userId, false);
                }
            }
        });
    }

    /**
     * Follows a user with the source always "mainFeed". On success it posts FollowState(userId,
     * true) and, when an activity is on top, shows the push guide dialog before the callback runs.
     */
    public static void followUser(final long userId, final FollowUserCallback callback) {
        Observable.fromCallable(new Callable<NoDataVO>() {
            @Override
            public NoDataVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", String.valueOf(userId));
                params.put("source", "mainFeed");

                return ApiRequestProxy.acquireVO(new FollowRequestApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NoDataVO>() {
            @Override
            public void call(NoDataVO vo) {
                if (BaseVO.isVOSuccess(vo)) {
                    //关注成功
                    EventBus.getDefault().post(new FollowState(userId, true));
                    Activity currentActivity = ActivityStack.getInstance().getTopActivity();
                    // Returning here also skips the callback below, so in this case a successful
                    // follow reaches listeners only through the FollowState event.
                    if (currentActivity == null) {
                        return;
                    }
                    //关注后弹框提示开启推送
                    HomeFeedFragment.showPushGuideDialog(currentActivity, null,
                            R.string.push_guide_follow_title, R.string.push_guide_follow_message);

                }
                if (callback != null) {
                    if (BaseVO.isVOSuccess(vo)) callback.followUser(userId, true);
                    else callback.followUser(userId, false);
                }
            }
        });
    }

    /**
     * Unfollows a user; on success FollowState(userId, false) is posted before the callback, so
     * event subscribers see the change first.
     */
    public static void removeFollow(final long userId, final RemoveFollowCallback callback) {
        Observable.fromCallable(new Callable<NoDataVO>() {
            @Override
            public NoDataVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", String.valueOf(userId));
                return ApiRequestProxy.acquireVO(new FollowRemoveApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NoDataVO>() {
            @Override
            public void call(NoDataVO vo) {
                if (BaseVO.isVOSuccess(vo)) {
                    EventBus.getDefault().post(new FollowState(userId, false));
                }
                if (callback != null) {
                    if (BaseVO.isVOSuccess(vo)) callback.removeFollow(userId, true);
                    else callback.removeFollow(userId, false);
                }
            }
        });
    }
}
