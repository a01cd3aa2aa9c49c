/*
 * Implements AoiLightListContract by paging a user's light AOI list from GetUserLightAoi and
 * passing each page to an AoiLightListView. Refresh and load-more share one private loader that
 * runs the request on an io thread and delivers the answer on the main thread. The cursor, the
 * hasEnded flag and an AtomicBoolean loading flag are the shared state. The loading flag allows
 * one request at a time. Each successful answer stores the server's next cursor, and a value of 0
 * or below marks the end of the list.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.GetUserLightAoi;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.GetUserLightAoiVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.LightAoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LightAoiPresenter implements AoiLightListContract{

    private AoiLightListView view;
    private Subscription loadSubscription;
    private final int pageSize = 20;
    /**
     * A value of 0 means the first page, and no gmtCreate parameter is sent then.
     */
    private long cursor = 0;
    private AtomicBoolean loading = new AtomicBoolean(false);
    private boolean hasEnded = false;

    public LightAoiPresenter() {
    }

    private void resetCursor(){
        cursor = 0;
        hasEnded = false;
    }

    private void loadLightAoi(final String uid, final long lastCursor, final boolean refresh){
        loadSubscription = Observable.fromCallable(new Callable<GetUserLightAoiVO>() {
            @Override
            public GetUserLightAoiVO call() throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                // A non-zero cursor is sent as gmtCreate. Example: after an answer whose next
                // cursor is 1500, the next load-more sends gmtCreate=1500 and limit=20.
                if(lastCursor != 0){
                    map.put("gmtCreate", Long.toString(lastCursor));
                }
                map.put("limit", Long.toString(pageSize));
                return (GetUserLightAoiVO)ApiRequestProxy.acquireVO(new GetUserLightAoi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetUserLightAoiVO>() {
                    @Override
                    public void call(GetUserLightAoiVO vo) {
                        if(view == null){
                            loading.set(false);
                            return;
                        }
                        List<LightAoiBean> aois = null;
                        if(vo != null && vo.isMtopSuccess() && vo.isBizSuccess()){
                            // The cursor is taken from every successful answer, even one whose
                            // list is null. A failed answer leaves cursor and hasEnded unchanged
                            // but still calls the view with null.
                            LightAoiPresenter.this.cursor = vo.getNextCursor();
                            if(vo.getAoiList() != null){
                                aois = vo.getAoiList();
                            }
                            // Once set, hasEnded stays true until a refresh clears it.
                            if(LightAoiPresenter.this.cursor <= 0){
                                hasEnded = true;
                            }
                        }
                        if(refresh){
                            view.refreshList(aois);
                        }else{
                            view.loadMoreList(aois);
                        }
                        loading.set(false);
                    }
                });
    }
    @Override
    public void cancel() {
        if(loadSubscription != null && !loadSubscription.isUnsubscribed()){
            loadSubscription.unsubscribe();
            loadSubscription = null;
            loading.set(false);
        }
    }

    @Override
    public void loadMoreAoiLightList(String uid) {
        // After the end of the list, load-more does nothing and the view gets no callback.
        if(!hasEnded){
            if(!loading.getAndSet(true)) {
                LogUtils.i("lighter", "loadMoreAoiLightList " + cursor);
                loadLightAoi(uid, cursor, false);
            }
        }
    }

    @Override
    public void refreshAoiLightList(String uid) {
        if(!loading.getAndSet(true)){
            // The reset happens only after this call wins the loading flag, so an ignored refresh
            // does not move the cursor of a running load.
            resetCursor();
            loadLightAoi(uid, cursor, true);
        }
    }

    @Override
    public void setView(AoiLightListView view) {
        this.view = view;

    }
}
