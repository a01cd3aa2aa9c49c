/*
 * Saves the user's animoji by sending its video address and type to a remote API on an IO thread,
 * then reports the outcome to the view on the Android main thread. The view is given at
 * construction and may be null, in which case the result is dropped.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.animoji.AddAnimojiApi;
import com.alibaba.android.rainbow_data_remote.model.animoji.AddAnimojiVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class AnimojiPresenter implements IAnimojiPresenter {
    private IAnimojiView mView;

    public AnimojiPresenter(IAnimojiView view) {
        this.mView = view;
    }

    @Override
    public void replaceAnimoji(final String cover, final String video, final String type) {
        Observable.fromCallable(new Callable<AddAnimojiVO>() {
            @Override
            public AddAnimojiVO call() throws Exception {
                Map<String, String> paramsmap = new HashMap<String, String>();
                paramsmap.put("animojiAddr", video);
                paramsmap.put("animojiType", type);
                return (AddAnimojiVO) ApiRequestProxy.acquireVO(new AddAnimojiApi(), paramsmap, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddAnimojiVO>() {
            @Override
            public void call(AddAnimojiVO vo) {
                // Success needs a non-null response with both transport and business success; only
                // then is the returned bean passed on, otherwise the view gets false and null.
                boolean result = false;
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    result = true;
                }
                if (mView != null) {
                    mView.replaceAnimoji(result, result ? vo.getBean() : null);
                }
            }
        });
    }
}
