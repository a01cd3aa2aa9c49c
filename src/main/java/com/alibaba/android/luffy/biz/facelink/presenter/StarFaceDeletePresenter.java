/*
 * Deletes a star-face entry on the server by its numeric id. The pending Subscription is kept so
 * that cancel() can stop it. The request runs on the io scheduler, and its response is received on
 * the main thread.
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

/**
 *  删除明星ID的Presenter
 */

public class StarFaceDeletePresenter {

    /**
     * Only the latest call's Subscription is kept, so an earlier delete can no longer be cancelled
     * here.
     */
    private Subscription deleteStarFaceSubscription;

    /**
     * 删除明星脸ID
     */
    public void DeleteStarFaceList(long starId){

        // Observable.just boxes starId as a Long. Because of subscribeOn, the mapper's blocking
        // request runs on the io thread. The id is sent as decimal text, for example 1024 becomes
        // "1024".
        deleteStarFaceSubscription = Observable.just(starId).map(new Func1<Long, DeleteStarFaceListVO>() {

            @Override
            public DeleteStarFaceListVO call(Long starId) {
                Map<String,String> params = new HashMap<>();
                params.put("starId", String.valueOf(starId));
                DeleteStarFaceListVO deleteStarFaceListVO = (DeleteStarFaceListVO)ApiRequestProxy.acquireVO(
                    new DeleteStarFaceListApi(),params,null);
                return deleteStarFaceListVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<DeleteStarFaceListVO>() {
                @Override
                public void call(DeleteStarFaceListVO deleteStarFaceListVO) {
                    if(deleteStarFaceListVO != null && deleteStarFaceListVO.isMtopSuccess()){//成功标记已经删除了
                        if(deleteStarFaceListVO.isBizSuccess()){

                        }
                    }
                }
            });
    }

    /**
     * 取消订阅
     */
    public void cancel(){
        // A null field means no delete was started. A finished Subscription is skipped.
        if(null != deleteStarFaceSubscription && !deleteStarFaceSubscription.isUnsubscribed()){
            deleteStarFaceSubscription.unsubscribe();
        }
    }
}
