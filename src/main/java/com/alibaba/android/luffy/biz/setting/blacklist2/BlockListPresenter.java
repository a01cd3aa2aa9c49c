package com.alibaba.android.luffy.biz.setting.blacklist2;

import com.alibaba.android.luffy.biz.setting.blacklist.BlackListIndexer;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.setting.SettingGetBlackListApi;
import com.alibaba.android.rainbow_data_remote.api.setting.SettingGetBlockListApi;
import com.alibaba.android.rainbow_data_remote.api.setting.SettingGetMaskOffListApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.SettingGetBlackListVO;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the lists of the block list screen: black list, label black list (mask-off) and the users
 * whose posts are not shown. A failed request reaches the view as an empty indexer.
 */
public class BlockListPresenter implements SettingListRequester {
    private SettingListView view;

    public void setView(SettingListView view) {
        this.view = view;
    }

    @Override
    public void requestBlackList() {
        rx.Observable.fromCallable(() -> (SettingGetBlackListVO) ApiRequestProxy.acquireVO(new SettingGetBlackListApi(), null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((SettingGetBlackListVO vo) -> {
                    if (view != null) view.loadBlackList(new BlackListIndexer(BaseVO.isVOSuccess(vo) ? vo : null, 1));
                });
    }

    @Override
    public void requestMaskOffList() {
        rx.Observable.fromCallable(() -> (SettingGetBlackListVO) ApiRequestProxy.acquireVO(new SettingGetMaskOffListApi(), null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((SettingGetBlackListVO vo) -> {
                    if (view != null) view.loadMaskOffList(new BlackListIndexer(BaseVO.isVOSuccess(vo) ? vo : null, 0));
                });
    }

    /**
     * @param users true for the users I don't follow in the feed ("1"), false for the users whose
     *              posts I hid ("0"), the same type values as SocialActions.notIgnoreUserPost
     */
    public void requestUninterestingList(boolean users) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put(SettingGetBlockListApi.typeKey, users ? "1" : "0");
            return (SettingGetBlackListVO) ApiRequestProxy.acquireVO(new SettingGetBlockListApi(), params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((SettingGetBlackListVO vo) -> {
                    if (view != null) view.loadUninterestingList(new BlackListIndexer(BaseVO.isVOSuccess(vo) ? vo : null, 1));
                });
    }
}
