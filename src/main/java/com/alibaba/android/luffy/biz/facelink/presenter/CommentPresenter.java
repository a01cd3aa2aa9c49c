/*
 * Runs the comment and face-library network requests for a CommentView. Each method builds a
 * string parameter map and calls ApiRequestProxy.acquireVO on an io thread. The typed result is
 * then delivered to the main thread, where one view callback is invoked. A request succeeds only
 * when the result is non-null and both isMtopSuccess and isBizSuccess hold. Only
 * addNewFaceToLibrary keeps state between steps: it stores location values in fields that its own
 * background mapping step reads.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import android.content.Context;

import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.biz.facelink.contract.CommentView;
import com.alibaba.android.luffy.commons.RefreshType;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.widget.dialog.WordsNotAllowedAlertDialog;
import com.alibaba.android.rainbow_data_remote.api.facelink.AddFaceApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.CommentListApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteCommentApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SecretCommentApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SendCommentApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddFaceVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CommentListVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteCommentVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SecretCommentVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SendCommentVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CommentPresenter {

    private CommentView mView;
    private Context mContext;

    /**
     * Location values used only by addNewFaceToLibrary. They are written on the caller's thread
     * and read later by its io-thread mapping step.
     */
    private double longitude;
    private double latitude;
    private String aoiId;

    public CommentPresenter(Context context, CommentView view) {
        this.mView = view;
        this.mContext = context;
    }

    /**
     * Loads one page of comments for the referenced item, starting at cursor. refreshType is not
     * sent; it is passed back to the view unchanged so the view knows how to apply the page.
     */
    public void fetchCommentList(final long cursor,
                                 final long timestamp,
                                 final String referType,
                                 final String referId,
                                 final RefreshType refreshType) {
        Observable.fromCallable(new Callable<CommentListVO>() {
            @Override
            public CommentListVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("timestamp", String.valueOf(timestamp));
                params.put("cursor", String.valueOf(cursor));
                params.put("commentType", referType);
                params.put("referId", referId);
                // The page size is fixed at 20 comments per request.
                params.put("pageSize", String.valueOf(20L));

                return (CommentListVO) ApiRequestProxy.acquireVO(new CommentListApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListVO>() {
                    @Override
                    public void call(CommentListVO vo) {
                        // On failure the view still gets a callback, with a null list and false,
                        // so it can end its refresh state.
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            mView.showCommentListView(vo.getResult(), refreshType, true);
                        } else {
                            mView.showCommentListView(null, refreshType, false);
                        }
                    }
                });
    }

    /**
     * Posts a comment on the referenced item, optionally as a reply and optionally secret.
     */
    public void sendComment(final String content,
                            final FaceCommentBean reply,
                            final String referType,
                            final String referId,
                            final boolean isSecret) {
        Observable.fromCallable(new Callable<SendCommentVO>() {
            @Override
            public SendCommentVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("commentType", referType);
                params.put("referId", referId);
                params.put("content", content);
                // A reply is sent as the parent comment's id; without one the comment is top
                // level.
                if (reply != null) {
                    params.put("fatherCommentId", String.valueOf(reply.getCommentId()));
                }
                // The secret flag is sent as "s" when set and "n" otherwise.
                if (isSecret) {
                    params.put("secret", "s");
                } else {
                    params.put("secret", "n");
                }
                return (SendCommentVO) ApiRequestProxy.acquireVO(new SendCommentApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendCommentVO>() {
                    @Override
                    public void call(SendCommentVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            mView.showCommentSendView(true);
                        } else if (vo != null && vo.getErrorCode().equals("20012")) {
                            WordsNotAllowedAlertDialog.show();
                        } else {
                            mView.showCommentSendView(false);
                        }
                    }
                });
    }

    /**
     * Deletes a comment on the server. bean and position are not sent; they are handed back to the
     * view so it can update the matching row.
     */
    public void deleteCommentItem(final long commentId,
                                  final String referId,
                                  final FaceCommentBean bean,
                                  final int position) {
        Observable.fromCallable(new Callable<DeleteCommentVO>() {
            @Override
            public DeleteCommentVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("commentId", String.valueOf(commentId));
                params.put("referId", referId);

                return (DeleteCommentVO) ApiRequestProxy.acquireVO(new DeleteCommentApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeleteCommentVO>() {
                    @Override
                    public void call(DeleteCommentVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            mView.showCommentDeleteView(bean, position, true);
                        } else {
                            mView.showCommentDeleteView(bean, position, false);
                        }
                    }
                });
    }

    /**
     * Fetches the secret comment for the referenced item.
     */
    public void getSecretComment(final String referType, final String referId) {
        Observable.fromCallable(new Callable<SecretCommentVO>() {
            @Override
            public SecretCommentVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("commentType", referType);
                params.put("referId", referId);

                return (SecretCommentVO) ApiRequestProxy.acquireVO(new SecretCommentApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SecretCommentVO>() {
                    @Override
                    public void call(SecretCommentVO vo) {
                        // Unlike the other requests, a failure here gives the view no callback.
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            mView.showSecretCommentView(vo.getResult());
                        }
                    }
                });
    }

    /**
     * Adds a face URL to the face library. Location data is attached only when source is 0.
     */
    public void addNewFaceToLibrary(String faceUrl, int source) {
        // With source 0 the current longitude, latitude and AOI id are taken from AMapManager. Any
        // other value sends 0, 0 and an empty AOI id.
        if (source == 0) {
            // source 为 0 时附带当前定位信息
            longitude = AMapManager.getInstance(mContext.getApplicationContext()).getLongitude();
            latitude = AMapManager.getInstance(mContext.getApplicationContext()).getLatitude();
            aoiId = AMapManager.getInstance(mContext.getApplicationContext()).getAoiID();
        } else {
            longitude = 0;
            latitude = 0;
            aoiId = "";
        }

        // subscribeOn moves the map step, and with it the network call, onto an io thread; the
        // view callback returns to the main thread.
        Observable.just(faceUrl)
                .map(new Func1<String, AddFaceVO>() {
                    @Override
                    public AddFaceVO call(String faceUrl) {
                        Map<String, String> params = new HashMap<>();
                        params.put("faceUrl", faceUrl);
                        params.put("lng", String.valueOf(longitude));
                        params.put("lat", String.valueOf(latitude));
                        params.put("aoiId", aoiId);

                        return (AddFaceVO) ApiRequestProxy.acquireVO(new AddFaceApi(), params, null);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddFaceVO>() {
            @Override
            public void call(AddFaceVO vo) {
                // The server-assigned face id is passed on success; failure passes null with
                // false.
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    String faceId = vo.getFaceId();
                    mView.showAddFaceView(faceId, true);
                } else {
                    mView.showAddFaceView(null, false);
                }
            }
        });
    }
}
