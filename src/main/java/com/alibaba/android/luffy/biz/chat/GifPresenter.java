/*
 * Fetches GIF data from three remote endpoints (hot tags, hot GIFs and a keyword search) and hands
 * each result to a GifView. Every request runs its blocking ApiRequestProxy call on the io
 * scheduler and calls back on the Android main thread. The callback gets false and a null list
 * whenever the response is null or either success flag is false. The view is the only shared
 * state, and setView must be called before any response arrives.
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
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class GifPresenter {
    /**
     * No constructor sets this, so it stays null until setView, and the callbacks use it without a
     * check. Replacing it while a request is pending sends that result to the new view.
     */
    private GifView mView;

    public void setView(GifView view) {
        this.mView = view;
    }

    public void requestShanMengHotWords() {
        // sm qxm api
        Observable.fromCallable(new Callable<ShanMengTagRequestVO>() {
            @Override
            public ShanMengTagRequestVO call() throws Exception {
                // Both the parameter map and the last argument are null, so this request carries
                // no query of its own.
                return (ShanMengTagRequestVO) ApiRequestProxy.acquireVO(new ShanMengTagRequestApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShanMengTagRequestVO>() {
                    @Override
                    public void call(ShanMengTagRequestVO vo) {
                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            mView.onHotWordsLoaded(true, vo.getTags());
                        } else {
                            // On failure the list is null rather than empty, so the view must
                            // check for null before using it; the hot-GIF and search callbacks
                            // follow the same rule.
                            mView.onHotWordsLoaded(false, null);
                        }
                    }
                });
    }

    public void requestShanMengHotGifs() {
        // sm qxm api
        Observable.fromCallable(new Callable<ShanMengHotRequestVO>() {
            @Override
            public ShanMengHotRequestVO call() throws Exception {
                return (ShanMengHotRequestVO) ApiRequestProxy.acquireVO(new ShanMengHotRequestApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShanMengHotRequestVO>() {
                    @Override
                    public void call(ShanMengHotRequestVO vo) {
                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            mView.onHotGifsLoaded(true, vo.getGifs());
                        } else {
                            mView.onHotGifsLoaded(false, null);
                        }
                    }
                });
    }

    /**
     * Only search is sent to the server; fromInput and notifyUI never leave the device. They are
     * handed back unchanged with the result, along with search itself, so the view can tell which
     * query and call a result belongs to. Several searches may be in flight at once and can finish
     * in any order.
     */
    public void searchShanMengGifs(final String search, final boolean fromInput, final boolean notifyUI) {
        // sm qxm api
        Observable.fromCallable(new Callable<ShanMengSearchRequestVO>() {
            @Override
            public ShanMengSearchRequestVO call() throws Exception {
                Map paramsMap = new HashMap();
                paramsMap.put("keyword", search);
                return (ShanMengSearchRequestVO) ApiRequestProxy.acquireVO(new ShanMengSearchRequestApi(), paramsMap, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShanMengSearchRequestVO>() {
                    @Override
                    public void call(ShanMengSearchRequestVO vo) {
                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            mView.onSearchResult(true, search, vo.getGifs(), fromInput, notifyUI);
                        } else {
                            mView.onSearchResult(false, search, null, fromInput, notifyUI);
                        }
                    }
                });
    }

    public interface GifView {
        void onHotWordsLoaded(boolean success, List<String> hotWords);

        void onHotGifsLoaded(boolean success, List<ShanMengGifBean> gifBeans);

        void onSearchResult(boolean success, String search, List<ShanMengGifBean> gifBeans,
                            boolean fromInput, boolean notifyUI);
    }
}
