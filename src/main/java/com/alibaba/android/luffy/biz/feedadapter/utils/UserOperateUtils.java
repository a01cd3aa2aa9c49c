/*
 * Each static helper sends one remote request through ApiRequestProxy.acquireVO on the Rx io
 * scheduler and hands the outcome to an optional callback on the Android main thread. A call
 * counts as successful only when the returned VO is non-null and reports both isMtopSuccess and
 * isBizSuccess. Each callback gets back the ids it was given, so a caller can match a reply to the
 * item it came from. The Subscription from subscribe is not kept, so once started a request cannot
 * be cancelled by the caller. Every request map holds string values only, with ids turned into
 * decimal strings.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityScoreDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityScoreSendApi;
import com.alibaba.android.rainbow_data_remote.api.community.comment.CommentDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendSayHelloApi;
import com.alibaba.android.rainbow_data_remote.api.friend.InsetSayHelloApi;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityScoreDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityScoreSendVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendSayHelloVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class UserOperateUtils {

    /**
     * errorCode is the VO's own code, or "0" when no VO came back.
     */
    public interface AddFriendCallback {
        void addFriend(long uid, boolean success, String errorCode);
    }

    /**
     * When no VO came back, errorCode is "0" and errorMsg is "unknown".
     */
    public interface LikePostCallback {
        void likePost(long postId, boolean success, String errorCode, String errorMsg);
    }

    /**
     * Gets only the post id and the success flag, with no error detail.
     */
    public interface DeleteLikePostCallback {
        void deleteLike(long postId, boolean success);
    }

    /**
     * Gets only the target uid and the success flag.
     */
    public interface SayHelloCallback {
        void sayHello(long uid, boolean success);
    }

    /**
     * Gets only the post id and the success flag.
     */
    public interface DeletePostCallback {
        void deletePost(long pid, boolean success);
    }

    /**
     * Gets both ids passed to deleteComment along with the success flag.
     */
    public interface DeleteCommentCallback {
        void deleteComment(long pid, long cid, boolean success);
    }

    /**
     * The say-hello insert goes out first on the io scheduler, before the friend request is even
     * built, and its result is discarded.
     */
    public static void addFriend(final long uid, final AddFriendCallback cb) {
        // Built on the caller's thread and read later inside the io-thread callable, which
        // captures it.
        Map<String, String> sayHelloParams = new HashMap<>();
        sayHelloParams.put("targetUid", String.valueOf(uid));
        Observable.fromCallable(new Callable<FriendRequestVO>() {
            @Override public FriendRequestVO call() throws Exception {
                ApiRequestProxy.acquireVO(new InsetSayHelloApi(), sayHelloParams, null);
                // The friend request has its own map, holding the target uid and source "post".
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", Long.toString(uid));
                params.put("source", "post");
                return (FriendRequestVO) ApiRequestProxy.acquireVO(new FriendRequestApi(), params, null);
            }
        })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<FriendRequestVO>() {
                      @Override
                      public void call(FriendRequestVO friendRequestVO) {
                          // Example: a VO with isMtopSuccess true but isBizSuccess false gives
                          // success = false, yet its error code is still passed on.
                          boolean success = friendRequestVO != null && friendRequestVO.isMtopSuccess() && friendRequestVO
                                  .isBizSuccess();
                          // A null callback still sends both requests; only the reply is dropped.
                          if (cb != null) {
                              cb.addFriend(uid, success, friendRequestVO != null ? friendRequestVO.getErrorCode() : "0");
                          }
                      }
                  });
    }

    /**
     * Sends a like (score) for the post. The callback also gets the server's error code and
     * message, so a caller can tell why a like failed.
     */
    public static void likePost(final long postid, final LikePostCallback callback) {
        Observable.fromCallable(new Callable<CommunityScoreSendVO>() {
            @Override
            public CommunityScoreSendVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postid));
                CommunityScoreSendVO communityScoreSendVO =
                        (CommunityScoreSendVO) ApiRequestProxy.acquireVO(new CommunityScoreSendApi(), params, null);
                return communityScoreSendVO;
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<CommunityScoreSendVO>() {
              @Override
              public void call(CommunityScoreSendVO communityScoreSendVO) {
                  final boolean success =
                          communityScoreSendVO != null && communityScoreSendVO.isMtopSuccess() && communityScoreSendVO.isBizSuccess();
                  if (callback != null) {
                      // Falls back to fixed values when no VO exists, so the callback always gets
                      // non-null error strings in that case.
                      if (communityScoreSendVO != null) {
                          callback.likePost(postid, success, communityScoreSendVO.getErrorCode(), communityScoreSendVO.getErrorMsg());
                      } else {
                          callback.likePost(postid, success, "0", "unknown");
                      }
                  }
              }
          });
    }

    /**
     * Removes the like from the post; the callback gets only the post id and whether the call
     * succeeded.
     */
    public static void deleteLike(final long postId, final DeleteLikePostCallback callback) {
        Observable.fromCallable(new Callable<CommunityScoreDeleteVO>() {
            @Override
            public CommunityScoreDeleteVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                return (CommunityScoreDeleteVO) ApiRequestProxy.acquireVO(new CommunityScoreDeleteApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<CommunityScoreDeleteVO>() {
              @Override
              public void call(CommunityScoreDeleteVO communityScoreDeleteVO) {
                  final boolean success =
                          communityScoreDeleteVO != null && communityScoreDeleteVO.isMtopSuccess() && communityScoreDeleteVO.isBizSuccess();
                  if (callback != null) {
                      callback.deleteLike(postId, success);
                  }
              }
          });
    }

    /**
     * Sends the given content to the target user as is. A null content goes into the map
     * unchanged, because HashMap accepts null values.
     */
    public static void sayHello(final long uid, final String content, final SayHelloCallback callback) {
        Observable.fromCallable(new Callable<FriendSayHelloVO>() {
            @Override
            public FriendSayHelloVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("targetUid", Long.toString(uid));
                params.put("content", content);
                return (FriendSayHelloVO) ApiRequestProxy.acquireVO(new FriendSayHelloApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<FriendSayHelloVO>() {
              @Override
              public void call(FriendSayHelloVO friendSayHelloVO) {
                  final boolean success =
                          friendSayHelloVO != null && friendSayHelloVO.isMtopSuccess() && friendSayHelloVO.isBizSuccess();
                  if (callback != null) {
                      callback.sayHello(uid, success);
                  }
              }
          });
    }

    /**
     * Deletes the post by id. The callback gets the same id back with the success flag and no
     * error detail.
     */
    public static void deletePost(final long postId, final DeletePostCallback callback) {
        Observable.fromCallable(new Callable<CommunityPostDeleteVO>() {
            @Override
            public CommunityPostDeleteVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                return (CommunityPostDeleteVO) ApiRequestProxy.acquireVO(new CommunityPostDeleteApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<CommunityPostDeleteVO>() {
              @Override
              public void call(CommunityPostDeleteVO communityPostDeleteVO) {
                  boolean success =
                          communityPostDeleteVO != null && communityPostDeleteVO.isMtopSuccess() && communityPostDeleteVO.isBizSuccess();
                  if (callback != null) {
                      callback.deletePost(postId, success);
                  }
              }
          });
    }

    /**
     * Sends both the comment id and its post id in one request. The callback gets both ids back,
     * so a list can find the row to remove.
     */
    public static void deleteComment(final long postId, final long commentId, final DeleteCommentCallback callback) {
        Observable.fromCallable(new Callable<CommentDeleteVO>() {
            @Override
            public CommentDeleteVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("commentId", Long.toString(commentId));
                params.put("postId", Long.toString(postId));
                CommentDeleteVO commentDeleteVO =
                        (CommentDeleteVO) ApiRequestProxy.acquireVO(new CommentDeleteApi(), params, null);
                return commentDeleteVO;
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<CommentDeleteVO>() {
              @Override
              public void call(CommentDeleteVO commentDeleteVO) {
                  final boolean success =
                          commentDeleteVO != null && commentDeleteVO.isMtopSuccess() && commentDeleteVO.isBizSuccess();
                  if (callback != null) {
                      callback.deleteComment(postId, commentId, success);
                  }
              }
          });
    }
}
