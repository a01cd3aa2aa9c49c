/*
 * Loads hot GIFs, hot search words and keyword search results from three remote APIs and hands
 * each result to a ShanMengResultListener. Every request wraps a blocking
 * ApiRequestProxy.acquireVO call in Observable.fromCallable on the io scheduler, then checks the
 * VO on the main thread. A result counts as success only when the VO is non-null and both
 * isBizSuccess and isMtopSuccess hold; any failure reports false with a null list. The listener is
 * shared state, set through setView and read in every callback.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.ShanMengHotRequestApi;
import com.alibaba.android.rainbow_data_remote.api.account.ShanMengSearchRequestApi;
import com.alibaba.android.rainbow_data_remote.api.account.ShanMengTagRequestApi;
import com.alibaba.android.rainbow_data_remote.model.account.ShanMengHotRequestVO;
import com.alibaba.android.rainbow_data_remote.model.account.ShanMengSearchRequestVO;
import com.alibaba.android.rainbow_data_remote.model.account.ShanMengTagRequestVO;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShanMengGifPresenter {
    /**
     * Must be set with setView before any request's result arrives, because each callback calls it
     * directly.
     */
    private ShanMengResultListener listener;

    /**
     * Every method receives an ok flag first; on false its list argument is null, so
     * implementations should check ok before using the list.
     */
    public interface ShanMengResultListener {
        void onSearchResult(boolean ok, String keyword, List<ShanMengGifBean> gifs, boolean loadMore, boolean first);
        void onHotGifsLoaded(boolean ok, List<ShanMengGifBean> gifs);
        void onHotWordsLoaded(boolean ok, List<String> tags);
    }

    /**
     * Sends no parameters. On success it passes the VO's gif list; otherwise it passes false and
     * null.
     */
    public void requestShanMengHotGifs() {
        Observable.fromCallable(new Callable<ShanMengHotRequestVO>() {
            @Override
            public ShanMengHotRequestVO call() throws Exception {
                return (ShanMengHotRequestVO) ApiRequestProxy.acquireVO(new ShanMengHotRequestApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShanMengHotRequestVO>() {
                    @Override
                    public void call(ShanMengHotRequestVO shanMengHotRequestVO) {
                        if(shanMengHotRequestVO != null && shanMengHotRequestVO.isBizSuccess() && shanMengHotRequestVO.isMtopSuccess()) {
                            listener.onHotGifsLoaded(true, shanMengHotRequestVO.getGifs());
                        }
                        else {
                            listener.onHotGifsLoaded(false, null);
                        }
                    }
                });
    }

    /**
     * Sends no parameters. On success it hands over the tag strings from the VO as the hot words.
     */
    public void requestShanMengHotWords() {
        Observable.fromCallable(new Callable<ShanMengTagRequestVO>() {
            @Override
            public ShanMengTagRequestVO call() throws Exception {
                return (ShanMengTagRequestVO) ApiRequestProxy.acquireVO(new ShanMengTagRequestApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShanMengTagRequestVO>() {
                    @Override
                    public void call(ShanMengTagRequestVO vo) {
                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            listener.onHotWordsLoaded(true, vo.getTags());
                        } else {
                            listener.onHotWordsLoaded(false, null);
                        }
                    }
                });
    }

    /**
     * Only the keyword goes to the server. isLoadMore and isFirstPage are not sent but are echoed
     * back with the keyword, so the listener can tell which request a result belongs to.
     */
    public void searchShanMengGifs(final String keyword, final boolean isLoadMore, final boolean isFirstPage) {
        Observable.fromCallable(new Callable<ShanMengSearchRequestVO>() {
            @Override
            public ShanMengSearchRequestVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("keyword", keyword);
                // Example: searching "cat" sends a map with the single entry keyword=cat.
                return (ShanMengSearchRequestVO) ApiRequestProxy.acquireVO(new ShanMengSearchRequestApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShanMengSearchRequestVO>() {
                    @Override
                    public void call(ShanMengSearchRequestVO shanMengSearchRequestVO) {
                        if(shanMengSearchRequestVO != null && shanMengSearchRequestVO.isBizSuccess() && shanMengSearchRequestVO.isMtopSuccess()) {
                            listener.onSearchResult(true, keyword, shanMengSearchRequestVO.getGifs(), isLoadMore, isFirstPage);
                        }
                        else {
                            // A failed search still carries the keyword and both paging flags, so
                            // the listener can undo the matching loading state.
                            listener.onSearchResult(false, keyword, null, isLoadMore, isFirstPage);
                        }
                    }
                });
    }

    /**
     * Replaces any earlier listener. Results of requests already in flight go to whichever
     * listener is set when they arrive.
     */
    public void setView(ShanMengResultListener listener) {
        this.listener = listener;
    }
}
