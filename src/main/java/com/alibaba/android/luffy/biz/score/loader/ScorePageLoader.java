/*
 * Fetches a post's score list from the server in pages of 20 and delivers each page to the
 * attached ScoreView. Both public load methods pass through one loading flag before loadScorePage
 * runs the request on an io thread and delivers the result on the main thread. A refresh sends an
 * empty cursor and replaces the list, while load-more sends the last gmtModified and appends.
 * cancel drops the pending subscription.
 */
package com.alibaba.android.luffy.biz.score.loader;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.ScoreSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreSeeByPageVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ScorePageLoader implements ScoreLoader {
    public static final int PAGE_SIZE = 20;

    private Subscription sub;
    private ScoreView view;
    private long postId;

    /**
     * Shared by refresh and load-more, so only one request is outstanding at a time. It is set
     * before a request starts and cleared when a result arrives.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    public ScorePageLoader(long postId) {
        this.postId = postId;
    }


    @Override
    public void refreshScoreList() {
        // getAndSet returns the previous value, so while a request is running this call is
        // dropped, not queued. For example, a refresh made during a load-more does nothing.
        if (loading.getAndSet(true)) {
            return;
        }

        loadScorePage(0, true);
    }

    private void loadScorePage(final long lastGmtModified, final boolean isRefresh) {
        sub = Observable.fromCallable(new Callable<ScoreSeeByPageVO>(){
            @Override
            public ScoreSeeByPageVO call() throws Exception {
                ScoreSeeByPageApi api = new ScoreSeeByPageApi();

                Map<String, String> params = new HashMap<>();
                // 0 marks the first page and is sent as an empty string, while any other value is
                // sent in decimal as the cursor.
                params.put("gmtModified", lastGmtModified == 0 ? "" : Long.toString(lastGmtModified));
                params.put("limit", Integer.toString(PAGE_SIZE));
                params.put("postId", Long.toString(postId));

                return ApiRequestProxy.acquireVO(api, params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ScoreSeeByPageVO>() {
                    @Override
                    public void call(ScoreSeeByPageVO scoreSeeByPageVO) {
                        // Cleared for a failure too, so a later refresh or load-more may try again.
                        loading.set(false);
                        if (scoreSeeByPageVO == null
                                || !scoreSeeByPageVO.isMtopSuccess()
                                || !scoreSeeByPageVO.isBizSuccess()) {
                            // do nothing
                            return;
                        }

                        // With no view attached, the page is fetched but discarded.
                        if (view != null) {
                            if (isRefresh) {
                                view.refreshList(scoreSeeByPageVO.getList());
                            } else {
                                view.loadMoreList(scoreSeeByPageVO.getList());
                            }
                        }
                    }
                });
    }

    @Override
    public void loadMoreScoreList(long lastGmtModified) {
        if (loading.getAndSet(true)) {
            return;
        }

        loadScorePage(lastGmtModified, false);
    }

    @Override
    public void cancel() {
        // Unsubscribing keeps the main-thread callback from reaching the view after the activity
        // is gone. Only the latest subscription is held.
        if (sub != null && !sub.isUnsubscribed()) {
            sub.unsubscribe();
            sub = null;
        }
    }

    @Override
    public void setView(ScoreView view) {
        this.view = view;
    }
}
