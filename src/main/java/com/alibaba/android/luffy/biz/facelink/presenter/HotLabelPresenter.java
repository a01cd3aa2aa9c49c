/*
 * Adds one request to LabelPresenter: it loads hot labels and hands them to a HotLabelView. The
 * request sends faceId under the key "scene" and fromAction under "gender", calls
 * ApiRequestProxy.acquireVO on an RxJava io thread and delivers the result on the Android main
 * thread. On success the label beans from the VO are passed on; any other outcome, including a
 * null VO, passes null.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import com.alibaba.android.luffy.facelink.view.FaceLinkLabelView;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.facelink.HotLabelApi;
import com.alibaba.android.rainbow_data_remote.model.bean.HotLabelBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.HotLabelVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HotLabelPresenter extends LabelPresenter {
    /**
     * The same object is given to the superclass. Keeping it here as HotLabelView lets
     * onHotLabelsLoaded be called without a cast.
     */
    private final HotLabelView hotLabelView;

    public HotLabelPresenter(HotLabelView view) {
        super(view);
        hotLabelView = view;
    }

    public void requestHotLabels(final String faceId, final String fromAction) {
        Observable.fromCallable(new Callable<HotLabelVO>() {
            @Override
            public HotLabelVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                // The parameter keys do not match the argument names: faceId is sent as "scene"
                // and fromAction as "gender".
                paramMap.put("scene", faceId);
                paramMap.put("gender", fromAction);
                return ApiRequestProxy.acquireVO(new HotLabelApi(), paramMap, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HotLabelVO>() {
                    @Override
                    public void call(HotLabelVO hotLabelVO) {
                        if (hotLabelVO != null && hotLabelVO.isMtopSuccess() && hotLabelVO.isBizSuccess()) {
                            if (hotLabelView != null) {
                                hotLabelView.onHotLabelsLoaded(hotLabelVO.getLabelBeans());
                            }
                        } else {
                            // A failed or null response still calls the view, passing null in
                            // place of the list.
                            hotLabelView.onHotLabelsLoaded(null);
                        }
                    }
                });
    }

    /**
     * Extends FaceLinkLabelView so that one object can serve both this presenter and
     * LabelPresenter.
     */
    public interface HotLabelView extends FaceLinkLabelView {
        void onHotLabelsLoaded(List<HotLabelBean> dataList);
    }
}
