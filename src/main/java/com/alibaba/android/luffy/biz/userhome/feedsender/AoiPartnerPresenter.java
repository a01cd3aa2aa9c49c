/*
 * Loads pages of a user's partners from AoiPartnerApi and hands each page to an
 * AoiPartnerListView. Refresh and load-more both go through one private loader, which builds the
 * request on an io thread and delivers the answer on the Android main thread. The cursor, hasEnded
 * and loading fields carry paging state between calls. The loading flag lets one request run at a
 * time, and each successful answer moves cursor to the server's next page and records whether more
 * pages exist. Answers that arrive while no view is set are dropped.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiPartnerApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPartnerBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiPartnerVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AoiPartnerPresenter {

    private AoiPartnerListView view;
    private Subscription loadSubscription;
    private final String pageSize = "20";
    /**
     * Sent as pageNum. It starts at 1, not 0, and a refresh sets it back to 1.
     */
    private long cursor = 1;
    /**
     * Set by getAndSet(true) before a request and cleared in the result callback or in cancel, so
     * a second load call made while one runs is ignored.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private boolean hasEnded = false;

    public AoiPartnerPresenter() {
    }

    private void resetPaging(){
        cursor = 1;
        hasEnded = false;
    }

    /**
     * The cursor parameter shadows the field. The callback writes the field through
     * AoiPartnerPresenter.this, so the next load-more sends the server's next page.
     */
    private void loadAoiPartners(final String userId, final long cursor, final boolean refresh){
        loadSubscription = Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", userId);
            map.put("pageNum", Long.toString(cursor));
            map.put("pageSize", pageSize);
            return (AoiPartnerVO)ApiRequestProxy.acquireVO(new AoiPartnerApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if(view == null){
                        loading.set(false);
                        return;
                    }
                    List<AoiPartnerBean> partners = null;
                    if(!BaseVO.isVOSuccess(vo)){
                    }else{
                        partners = vo.getList();
                        AoiPartnerPresenter.this.cursor = vo.getNextPage();
                        hasEnded = !vo.isHasNextPage();
                    }
                    // On a failed answer, partners stays null and the paging state is unchanged.
                    // The view still gets its refresh or load-more call with null, so it can end
                    // that state.
                    if(refresh){
                        view.refreshList(partners);
                    }else{
                        view.loadMoreList(partners);
                    }
                    loading.set(false);
                });
    }
    public void cancel() {
        if(loadSubscription != null && !loadSubscription.isUnsubscribed()){
            loadSubscription.unsubscribe();
            loadSubscription = null;
            loading.set(false);
        }
    }

    public void loadMoreAoiPartnerList(String uid) {
        // After the last page, the view gets loadMoreList(null) at once and no request is sent.
        if (hasEnded) {
            if (view != null) {
                view.loadMoreList(null);
            }
            return;
        }

        if(!loading.getAndSet(true)){
            loadAoiPartners(uid, cursor, false);
        }
    }

    public void refreshAoiPartnerList(String uid) {
        if(!loading.getAndSet(true)){
            // Paging is reset only after this call wins the loading flag, so an ignored refresh
            // leaves the cursor of a running load-more untouched.
            resetPaging();
            loadAoiPartners(uid, cursor, true);
        }
    }

    public void setView(AoiPartnerListView view) {
        this.view = view;

    }
}
