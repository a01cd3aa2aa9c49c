/*
 * Sends a request to delete one star's face list off the main thread and keeps the subscription so
 * cancel can stop it. DeleteStarFaceList calls the API synchronously inside a map step on the io
 * scheduler and delivers the response on the Android main thread.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteStarFaceListApi;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteStarFaceListVO;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StarFaceListPresenter {
    /**
     * Holds only the latest request, because each DeleteStarFaceList call overwrites it, so cancel
     * reaches just the newest one.
     */
    private Subscription mDeleteStarFaceSubscription;

    public void DeleteStarFaceList(final long starId) {
        mDeleteStarFaceSubscription = Observable.just(starId).map(new Func1<Long, DeleteStarFaceListVO>() {
            @Override
            public DeleteStarFaceListVO call(Long starId) {
                Map<String, String> map = new HashMap<>();
                // The id is sent as its decimal string under the key starId, so 42 becomes "42".
                map.put("starId", String.valueOf(starId));
                DeleteStarFaceListVO vo = ApiRequestProxy.acquireVO(new DeleteStarFaceListApi(), map, null);
                return vo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeleteStarFaceListVO>() {
                               @Override
                               public void call(DeleteStarFaceListVO starFaceListVO) {
                                   if (starFaceListVO != null && starFaceListVO.isMtopSuccess()) {
                                       if (!starFaceListVO.isBizSuccess()) {
                                       }
                                   }
                               }
                           }
                );
    }

    public void cancel() {
        // Does nothing if no request was started or the last one has already finished or been
        // unsubscribed.
        if (mDeleteStarFaceSubscription != null && !mDeleteStarFaceSubscription.isUnsubscribed()) {
            mDeleteStarFaceSubscription.unsubscribe();
        }
    }
}
