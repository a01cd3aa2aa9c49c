package com.alibaba.android.luffy.biz.facelink.presenter;

import android.content.Context;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.commons.RefreshType;
import com.alibaba.android.luffy.facelink.view.FaceCommentView;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.widget.dialog.ShutupDialog;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.api.facelink.AddFaceApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.CommentListApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteCommentApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SecretCommentApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SendCommentApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UpdateFaceIdApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddFaceVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CommentListVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteCommentVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SecretCommentVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SendCommentVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UpdateFaceIdVO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FaceCommentPresenter {

    private Context context;
    private FaceCommentView view;
    /**
     * Location sent with the add-face request. addNewFaceToLibrary fills these from AMapManager
     * when locationType is 0, and otherwise sets 0, 0 and an empty aoiId.
     */
    private double longitude; // 经度
    private double latitude; // 纬度
    private String aoiId; // 区域Id

    public FaceCommentPresenter(Context c, FaceCommentView viewIn) {
        view = viewIn;
        context = c;
    }

    /**
     * 把脸传到自己的库里，本地文件先上传
     */
    public void addNewFaceToLibrary(String url, final int locationType) {
        if (url.startsWith("file://")) {
            uploadPicture(url.substring(7), locationType);
        } else {
            // locationType 0 attaches the current position; any other value sends zero coordinates
            // and an empty area id.
            if (locationType == 0) {
                longitude = AMapManager.getInstance(context.getApplicationContext()).getLongitude();
                latitude = AMapManager.getInstance(context.getApplicationContext()).getLatitude();
                aoiId = AMapManager.getInstance(context.getApplicationContext()).getAoiID();
            } else {
                longitude = 0;
                latitude = 0;
                aoiId = "";
            }
            // The map step reads the location fields when it runs on the io thread, not when
            // subscribe is called, so it depends on the values set just above.
            Observable.just(url)
                    .map(new Func1<String, AddFaceVO>() {
                        @Override
                        public AddFaceVO call(String url) {
                            Map<String, String> paramMap = new HashMap<>();
                            paramMap.put("faceUrl", url);
                            paramMap.put("lng", String.valueOf(longitude));
                            paramMap.put("lat", String.valueOf(latitude));
                            paramMap.put("aoiId", aoiId);

                            return ApiRequestProxy.acquireVO(new AddFaceApi(), paramMap, null);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AddFaceVO>() {
                        @Override
                        public void call(AddFaceVO addFaceVO) {
                            // Both flags must be true before the faceId is reported; every other
                            // outcome, including a null VO, gives the view null and false.
                            if (addFaceVO != null && addFaceVO.isMtopSuccess() && addFaceVO.isBizSuccess()) {
                                String faceId = addFaceVO.getFaceId();
                                view.showAddFaceView(faceId, true);
                            } else {
                                view.showAddFaceView(null, false);
                            }
                        }
                    });
        }
    }

    /**
     * 删除评论
     *
     * @param commentId
     * @param userId
     */
    public void deleteCommentItem(final long commentId, final String userId, final FaceCommentBean bean, final int position) {
        // Only commentId and userId, sent as "referId", go to the server. The bean and position
        // are echoed unchanged to showCommentDeleteView so the view knows which row the result is
        // for.
        Observable.fromCallable(new Callable<DeleteCommentVO>() {
            @Override
            public DeleteCommentVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("commentId", String.valueOf(commentId));
                map.put("referId", userId);
                DeleteCommentVO vo = ApiRequestProxy.acquireVO(new DeleteCommentApi(), map, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeleteCommentVO>() {
                    @Override
                    public void call(DeleteCommentVO deleteCommentVO) {
                        if (deleteCommentVO != null && deleteCommentVO.isMtopSuccess() && deleteCommentVO.isBizSuccess()) {
                            view.showCommentDeleteView(bean, position, true);
                        } else {
                            view.showCommentDeleteView(bean, position, false);
                        }
                    }
                });
    }

    /**
     * 获取评论列表
     *
     * @param curser
     * @param timeStamp
     * @param commentType
     * @param referId
     * @param kind
     */
    public void fetchCommentList(final long curser, final long timeStamp, final String commentType, final String referId, final RefreshType kind) {
        // The page size is fixed at 20, and the cursor and timestamp are sent as decimal strings.
        // kind is not sent; it is passed back with the result so the view can tell which request
        // the answer belongs to.
        Observable.fromCallable(new Callable<CommentListVO>() {
            @Override
            public CommentListVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("timestamp", String.valueOf(timeStamp));
                map.put("cursor", String.valueOf(curser));
                map.put("commentType", commentType);
                map.put("referId", referId);
                map.put("pageSize", String.valueOf(20));

                CommentListVO vo = ApiRequestProxy.acquireVO(new CommentListApi(), map, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListVO>() {
                    @Override
                    public void call(CommentListVO commentListVO) {
                        if (commentListVO != null && commentListVO.isMtopSuccess() && commentListVO.isBizSuccess()) {
                            // On failure the view still gets a callback, with a null list and the
                            // same kind.
                            view.showCommentListView(commentListVO.getResult(), kind, true);
                        } else {
                            view.showCommentListView(null, kind, false);
                        }
                    }
                });
    }

    /**
     * Unlike the other requests, this one calls the view only on success; a failed or null
     * response produces no callback at all.
     */
    public void getSecretComment(final String commentType, final String referId) {
        Observable.fromCallable(new Callable<SecretCommentVO>() {
            @Override
            public SecretCommentVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("commentType", commentType);
                map.put("referId", referId);

                SecretCommentVO vo = ApiRequestProxy.acquireVO(new SecretCommentApi(), map, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SecretCommentVO>() {
                    @Override
                    public void call(SecretCommentVO secretCommentVO) {
                        if (secretCommentVO != null && secretCommentVO.isMtopSuccess() && secretCommentVO.isBizSuccess()) {
                            view.showSecretCommentView(secretCommentVO.getResult());
                        }
                    }
                });
    }

    /**
     * 发表评论
     *
     * @param content
     * @param bean
     * @param commentType
     * @param referId
     * @param isSendSecret
     */
    public void sendComment(final String content, final FaceCommentBean bean, final String commentType, final String referId, final boolean isSendSecret) {
        // Without a bean the request carries no fatherCommentId. With a bean, its comment id is
        // sent as the parent.
        Observable.fromCallable(new Callable<SendCommentVO>() {
            @Override
            public SendCommentVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("commentType", commentType);
                map.put("referId", referId);
                map.put("content", content);
                if (bean != null) map.put("fatherCommentId", String.valueOf(bean.getCommentId()));

                SendCommentVO vo;
                // The secret flag is sent as the single letter "s" for true or "n" for false.
                map.put("secret", isSendSecret ? "s" : "n");
                vo = ApiRequestProxy.acquireVO(new SendCommentApi(), map, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendCommentVO>() {
                    @Override
                    public void call(SendCommentVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            view.showCommentSendView(true);
                        } else if (vo != null && vo.getErrorCode().equals("20012")) {
                            ShutupDialog.show();
                        } else {
                            view.showCommentSendView(false);
                        }
                    }
                });
    }

    /**
     * 刷新FaceId
     *
     * @param imageUrl 图片地址
     * @param faceId 原faceId
     * @param taoPlusFaceId 目标faceId
     */
    public void updateFaceId(final String imageUrl, final String faceId, final String taoPlusFaceId) {
        // imageUrl is sent under "uuid", faceId under "origFaceId" and taoPlusFaceId under
        // "destFaceId".
        Observable.fromCallable(new Callable<UpdateFaceIdVO>() {
            @Override
            public UpdateFaceIdVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("uuid", imageUrl);
                map.put("origFaceId", faceId);
                map.put("destFaceId", taoPlusFaceId);

                return ApiRequestProxy.acquireVO(new UpdateFaceIdApi(), map, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UpdateFaceIdVO>() {
                    @Override
                    public void call(UpdateFaceIdVO vo) {
                        // Success and failure both reach the view through one boolean, so
                        // showUpdateFaceIdResult is called exactly once per completed request.
                        boolean success = (vo != null && vo.isMtopSuccess() && vo.isBizSuccess());
                        view.showUpdateFaceIdResult(success);
                    }
                });
    }

    /**
     * 上传照片，上传完成后把远程地址加入人脸库
     *
     * @param filePath
     */
    public void uploadPicture(final String filePath, final int locationType) {
        // storageType is 1 when the develop mode is 2 and 2 otherwise; the same value goes to both
        // doUpload and the adapter.
        int storageType = RBApplication.getInstance().getDevelopMode() == 2 ? 1 : 2;

        AusUtil.getInstance().doUpload(filePath, ".jpeg", storageType, new AusUtil.UploadCBAdapter(storageType) {
            @Override
            public void onFailure(IUploaderTask task, TaskError result) {
                super.onFailure(task, result);
            }

            @Override
            public void onProcessUrl(String remoteUrl) {
                super.onProcessUrl(remoteUrl);
                FaceCommentPresenter.this.addNewFaceToLibrary(remoteUrl, locationType);
            }

            @Override
            public void onStart(IUploaderTask task) {
                super.onStart(task);
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult taskResult) {
                super.onSuccess(task, taskResult);
            }
        });
    }

}
