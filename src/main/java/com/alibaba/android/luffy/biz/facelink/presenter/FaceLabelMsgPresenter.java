/*
 * Sends, deletes and lists face label messages and reports each outcome to a FaceLabelMsgView.
 * Every request builds its parameters, calls ApiRequestProxy.acquireVO on an RxJava io thread and
 * delivers the result on the Android main thread. A null VO or a false isMtopSuccess/isBizSuccess
 * is treated as failure. Each of the three methods reports both success and failure, and each view
 * call is guarded by a null check, so a presenter built with a null view simply discards its
 * results.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.facelink.AddFaceLabelMsgApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteFaceLabelMsgApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceMessageListApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceMessageListBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddFaceLabelMsgVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteFaceLabelMsgVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceMessageListVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FaceLabelMsgPresenter {

    /**
     * May be null; the callbacks check it before every use.
     */
    private FaceLabelMsgView view;

    public FaceLabelMsgPresenter(FaceLabelMsgView viewIn) {
        view = viewIn;
    }

    /**
     * 发送标签消息
     * @param labelId
     * @param receiver
     * @param content
     * @param disclose
     */
    public void addFaceLabelMsg(final long labelId, final String receiver, final String content, final boolean disclose) {
        // labelId is sent as a decimal string and disclose as the literal text "true" or "false".
        Observable.fromCallable(new Callable<AddFaceLabelMsgVO>() {
            @Override
            public AddFaceLabelMsgVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("labelId", String.valueOf(labelId));
                map.put("receiver", receiver);
                map.put("content", content);
                map.put("disclose", disclose ? "true" : "false");

                AddFaceLabelMsgVO vo = ApiRequestProxy.acquireVO(new AddFaceLabelMsgApi(), map, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AddFaceLabelMsgVO>() {
                    @Override
                    public void call(AddFaceLabelMsgVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            if (view != null) {
                                view.showFaceLabelSendView(true);
                            }
                        } else {
                            if (view != null) {
                                view.showFaceLabelSendView(false);
                            }
                        }
                    }
                });
    }

    /**
     * 删除标签消息
     * @param labelId
     * @param id
     */
    public void deleteFaceLabelMsg(final long labelId, final long id) {
        // Both ids are sent as decimal strings. The result carries only a success flag, so the
        // caller must remember which message it asked to delete.
        Observable.fromCallable(new Callable<DeleteFaceLabelMsgVO>() {
            @Override
            public DeleteFaceLabelMsgVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("labelId", String.valueOf(labelId));
                map.put("id", String.valueOf(id));

                DeleteFaceLabelMsgVO vo = ApiRequestProxy.acquireVO(new DeleteFaceLabelMsgApi(), map, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeleteFaceLabelMsgVO>() {
                    @Override
                    public void call(DeleteFaceLabelMsgVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            if (view != null) {
                                view.showFaceLabelDeleteView(true);
                            }
                        } else {
                            if (view != null) {
                                view.showFaceLabelDeleteView(false);
                            }
                        }
                    }
                });
    }

    public void getFaceLabelMsgList() {
        Observable.fromCallable(new Callable<FaceMessageListVO>() {
            @Override
            public FaceMessageListVO call() throws Exception {
                // The list request takes no parameters, so a null map is passed.
                FaceMessageListVO vo = ApiRequestProxy.acquireVO(new FaceMessageListApi(), null, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FaceMessageListVO>() {
                    @Override
                    public void call(FaceMessageListVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            if (view != null) {

                                // The list from getFaceMsgList is passed on unchanged.
                                view.showFaceLabelMsgView(true, vo.getFaceMsgList());
                            }
                        } else {
                            if (view != null) {
                                // A failure always passes a null list, so the view must not read
                                // the list when success is false.
                                view.showFaceLabelMsgView(false, null);
                            }
                        }
                    }
                });
    }

    /**
     * All three callbacks run on the Android main thread, and each carries a success flag.
     */
    public interface FaceLabelMsgView {
        void showFaceLabelSendView(boolean success);
        void showFaceLabelDeleteView(boolean success);
        void showFaceLabelMsgView(boolean success, List<FaceMessageListBean> list);
    }
}
