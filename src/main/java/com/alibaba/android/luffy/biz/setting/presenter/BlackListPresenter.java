/*
 * Fetches the blacklist from a remote API on an IO thread and hands the result to the attached
 * view on the Android main thread. setView must be called before a request completes, because the
 * subscriber calls mView without checking it.
 */
package com.alibaba.android.luffy.biz.setting.presenter;

import com.alibaba.android.luffy.biz.setting.model.BlackListContent;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.setting.SettingGetBlackListApi;
import com.alibaba.android.rainbow_data_remote.model.setting.SettingGetBlackListVO;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * Description: 黑名单r
 */
public class BlackListPresenter implements IBlackListPresenter {
    private IBlackListView mView;

    public BlackListPresenter() {
    }

    public void setView(IBlackListView view) {
        this.mView = view;
    }

    @Override
    public void requestBlackList() {
        Observable.fromCallable(new Callable<BlackListContent>() {
            @Override
            public BlackListContent call() throws Exception {
                // The request is sent with no extra parameters, and the call blocks the IO thread
                // until the response arrives.
                SettingGetBlackListVO settingGetBlackListVO = (SettingGetBlackListVO) ApiRequestProxy.acquireVO(new SettingGetBlackListApi(), null, null);
                // A content object is built only when the response exists and both its
                // transport-level and business-level success flags are set. Any other outcome
                // returns null.
                if (settingGetBlackListVO != null && settingGetBlackListVO.isMtopSuccess() && settingGetBlackListVO.isBizSuccess()) {
                    return new BlackListContent(settingGetBlackListVO);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BlackListContent>() {
            @Override
            public void call(BlackListContent blackListContent) {
                // The view receives null when the request failed or either success flag was false,
                // so loadBlackList has to handle a null argument.
                mView.loadBlackList(blackListContent);
            }
        });
    }
}
