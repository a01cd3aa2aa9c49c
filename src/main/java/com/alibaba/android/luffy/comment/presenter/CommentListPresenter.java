/*
 * Fetches pages of comment messages off the main thread and hands the result to the attached
 * CommentListView on the main thread. Both public load calls go through requestComments, which
 * builds the request, runs it on the io scheduler and picks the view callback. A shared atomic
 * loading flag makes a new call return at once while one is pending; both callbacks clear it.
 * setView must be called before a result arrives, or the result is dropped.
 */
package com.alibaba.android.luffy.comment.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.CommentMsgSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentMsgSeeByPageVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentListPresenter implements CommentPresenter {

    private final int pageSize = 20;

    private AtomicBoolean loading = new AtomicBoolean(false);

    private Subscription subscription;

    private CommentListView view;

    @Override
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void loadMoreCommentList(long cursor) {
        // getAndSet sets the flag and reads the old value in one atomic step, so two quick calls
        // cannot both start a request.
        if (loading.getAndSet(true)) {
            return;
        }
        requestComments(cursor, false);
    }

    @Override
    public void refreshCommentList() {
        if (loading.getAndSet(true)) {
            return;
        }
        // Cursor 0 asks for the first page; passing true sends the result to refreshData, which
        // replaces the list, instead of loadMoreData.
        requestComments(0, true);
    }

    private void requestComments(long cursor, boolean needUpdateCursor) {
        subscription = rx.Observable.fromCallable(() -> {
            Map<String, String> param = new HashMap<>();
            // The cursor is sent as the gmtCreate parameter and the page size is fixed at
            // pageSize, so each call asks for up to 20 comments.
            param.put("gmtCreate", Long.toString(cursor));
            param.put("limit", Integer.toString(pageSize));
            return (CommentMsgSeeByPageVO) ApiRequestProxy.acquireVO(new CommentMsgSeeByPageApi(), param, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // The flag is cleared before the view is checked, so a later call can start
                    // even when no view is attached.
                    loading.set(false);
                    // A response counts as success only when it is non-null and both the transport
                    // and business flags are set; any other response reaches refreshError, just
                    // like a thrown error.
                    boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (success) {
                        if (view != null) {
                            if (needUpdateCursor) {
                                view.refreshData(vo.getList(), true);
                            } else {
                                view.loadMoreData(vo.getList());
                            }
                        }
                    } else if (view != null) {
                        view.refreshError();
                    }
                }, throwable -> {
                    loading.set(false);
                    if (view != null) {
                        view.refreshError();
                    }
                });
    }

    public void setView(CommentListView view) {
        this.view = view;
    }
}
