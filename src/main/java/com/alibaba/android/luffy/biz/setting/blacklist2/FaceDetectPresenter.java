/*
 * Reads and changes the face-detection setting on the server for a FaceDetectView. Both calls send
 * their request on an io thread and call the view on the main thread, skipping the callback when
 * the view is null.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.setting.FaceDetectSettingApi;
import com.alibaba.android.rainbow_data_remote.api.setting.IsFaceDetectDisableApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.FaceDetectSettingVO;
import com.alibaba.android.rainbow_data_remote.model.setting.IsFaceDetectDisableVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FaceDetectPresenter {
    private FaceDetectView view;

    public FaceDetectPresenter(FaceDetectView v) {
        view = v;
    }

    public void requestFaceDetectSetting() {
        //首先判断人脸识别功能是否打开
        rx.Observable.fromCallable(new Callable<IsFaceDetectDisableVO>() {
            @Override
            public IsFaceDetectDisableVO call() throws Exception {
                return (IsFaceDetectDisableVO) ApiRequestProxy.acquireVO(new IsFaceDetectDisableApi(), null, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IsFaceDetectDisableVO>() {
                    @Override
                    public void call(IsFaceDetectDisableVO vo) {
                        // A failed or empty response is dropped with no view callback, so the view
                        // keeps its current state.
                        if (!BaseVO.isVOSuccess(vo)) {
                            return;
                        }
                        if (null != view) {
                            // Passes the server's result flag through unchanged.
                            view.requestFaceDetectSettingView(vo.getResult());
                        }
                    }
                });
    }

    public void setFaceDetectSettingView(final boolean disable) {
        rx.Observable.fromCallable(new Callable<FaceDetectSettingVO>() {
            @Override
            public FaceDetectSettingVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                // String.valueOf sends the flag as "true" or "false".
                params.put("isDisable", String.valueOf(disable));
                return (FaceDetectSettingVO) ApiRequestProxy.acquireVO(new FaceDetectSettingApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FaceDetectSettingVO>() {
                    @Override
                    public void call(FaceDetectSettingVO vo) {
                        if (null != view) {
                            // The view learns whether the request succeeded, not the new disable
                            // state: true on success, false otherwise.
                            if (BaseVO.isVOSuccess(vo)) {
                                view.setFaceDetectSettingView(true);
                            } else {
                                view.setFaceDetectSettingView(false);
                            }
                        }
                    }
                });
    }
}
