/*
 * Fetches claimable users for the current area id, taken from AMapManager, one page at a time
 * through AllStrangerAoiMeetApi. The call runs on the io scheduler and its result arrives on the
 * main thread. There it is passed to the registered view as either a fresh list or an appended
 * page. An atomic flag lets only one request be in flight, so overlapping refreshData or loadMore
 * calls are dropped rather than queued. The view must be set before refreshData, since one path
 * there calls it without a null check.
 */
package com.alibaba.android.luffy.biz.fencemeet.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AllStrangerAoiMeetApi;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AllStrangerAoiMeetVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class ClaimableUserListPresenter {
    private IClaimableUserListView mClaimableUserListView;
    /**
     * Sent as the pageSize field, as the text "20".
     */
    private static final long MAX_SIZE = 20;
    private long mNextCursor;
    private final Context mContext;
    private String mAoiID;
    private long mTimestamp;
    /**
     * Set when a request starts and cleared in the result callback.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);

    public ClaimableUserListPresenter(Context context) {
        mContext = context;
        mAoiID = AMapManager.getInstance(mContext.getApplicationContext()).getAoiID();
    }

    public void refreshData() {
        // getAndSet returns the old value, so only the caller that flips the flag from false to
        // true goes on.
        if(!mRequesting.getAndSet(true)) {
            // The area id is looked up again when the constructor found none, for example before a
            // location was available.
            if(TextUtils.isEmpty(mAoiID)) {
                mAoiID = AMapManager.getInstance(mContext.getApplicationContext()).getAoiID();
            }
            if(TextUtils.isEmpty(mAoiID)) {
                mClaimableUserListView.onRefreshError();
            }
            clear();
            // The timestamp is fixed once per refresh and sent unchanged with every loadMore until
            // the next refresh.
            mTimestamp = System.currentTimeMillis();
            request(createRequestBodyMap(), true);
        }
    }

    private Map<String, String> createRequestBodyMap() {
        Map<String, String> map = new HashMap<>();
        // A refresh's first request sends cursor "0", pageSize "20", the area id and the refresh
        // time. Later pages change only cursor.
        map.put("cursor", Long.toString(mNextCursor));
        map.put("pageSize", Long.toString(MAX_SIZE));
        map.put("aoiId", mAoiID);
        map.put("timestamp", Long.toString(mTimestamp));
        return map;
    }

    private void clear() {
        mTimestamp = 0;
        mNextCursor = 0;
    }

    public void loadMore() {
        if(!mRequesting.getAndSet(true)) {
            // The page requested is whatever cursor the last successful response left, together
            // with the refresh's timestamp.
            request(createRequestBodyMap(), false);
        }
    }

    public void setClaimableUserListView(IClaimableUserListView view) {
        mClaimableUserListView = view;
    }

    private void request(final Map<String, String> map, final boolean isRefresh) {
        Observable.fromCallable(new Callable<AllStrangerAoiMeetVO>() {
            @Override
            public AllStrangerAoiMeetVO call() throws Exception {
                return (AllStrangerAoiMeetVO) ApiRequestProxy.acquireVO(new AllStrangerAoiMeetApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AllStrangerAoiMeetVO>() {
                    @Override
                    public void call(AllStrangerAoiMeetVO allStrangerAoiMeetVO) {
                        // The flag is cleared before the outcome is checked, so a failed page does
                        // not block later requests.
                        mRequesting.set(false);
                        // The response must pass both the transport check and the business check.
                        // Otherwise a null or failed response is reported through onRefreshError,
                        // whether it was a refresh or a page load.
                        if(allStrangerAoiMeetVO != null && allStrangerAoiMeetVO.isMtopSuccess() && allStrangerAoiMeetVO.isBizSuccess()) {
                            // The cursor moves only on success, and before the view is told, so a
                            // loadMore from its callback asks for the next page. A failed page keeps
                            // the old cursor, so the next loadMore asks for the same page.
                            mNextCursor = allStrangerAoiMeetVO.getNextCursor();
                            if(mClaimableUserListView != null) {
                                if(isRefresh) {
                                    mClaimableUserListView.onDataListLoaded(allStrangerAoiMeetVO.getList());
                                } else {
                                    mClaimableUserListView.onMoreDataLoaded(allStrangerAoiMeetVO.getList());
                                }
                            }
                        } else {
                            if(mClaimableUserListView != null) {
                                mClaimableUserListView.onRefreshError();
                            }
                        }
                    }
                });
    }

    /**
     * onRefreshError signals both refresh and load-more failures, and also a missing area id.
     */
    public interface IClaimableUserListView {
        void onRefreshError();
        void onDataListLoaded(List<ClaimableUserBean> newList);
        void onMoreDataLoaded(List<ClaimableUserBean> newList);
    }
}
