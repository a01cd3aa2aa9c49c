/*
 * Runs the face-link label network calls off the main thread and reports each outcome back to a
 * FaceLabelView. Most public methods follow the same path. They build a string parameter map and
 * send it through ApiRequestProxy.acquireVO on the RxJava io scheduler. Then, on the Android main
 * thread, they check the returned VO's mtop and biz success flags and call a method on the view,
 * cast to FaceLinkLabelView or FaceSelfLabelView. Several requests keep their Subscription in
 * fields so that cancel() can stop them. Adding a face can take two steps: a local path is first
 * uploaded through uploadPicture, whose URL callback calls addNewFaceToLibrary again with the
 * remote address. That method also records the current location in shared fields before sending.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.facelink.view.FaceLabelView;
import com.alibaba.android.luffy.facelink.view.FaceLinkLabelView;
import com.alibaba.android.luffy.facelink.view.FaceSelfLabelView;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.widget.dialog.ShutupDialog;
import com.alibaba.android.rainbow_data_remote.api.facelink.AddFaceApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.AddLabelApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.CheckFaceLightedApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteLabelApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteOneLabelsApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceGenTagsApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.NotifyLabelApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.NotifyPostLabelApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.OtherFaceLinkApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.PersonalScoreSendApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SearchStarApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SelfFaceLinkApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UpdateFaceIdApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserShowLabelApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.InsetSayHelloApi;
import com.alibaba.android.rainbow_data_remote.api.setting.CheckLabelBlackedApi;
import com.alibaba.android.rainbow_data_remote.api.setting.InsertLabelBlackApi;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddFaceVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddLabelVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CheckFaceLightedVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteLabelVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteOneLabelsVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceGenTagsVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.NotifyLabelVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.OtherFaceLinkVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.PersonalScoreSendVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SearchStarVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SelfFaceLinkVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UpdateFaceIdVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserShowLabelVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;
import com.alibaba.android.rainbow_data_remote.model.setting.CheckLabelBlackedVO;
import com.alibaba.android.rainbow_data_remote.model.setting.InsertLabelBlackVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no threading state of its own. Each request's result is delivered on the main thread, so
 * view methods are only invoked there.
 */
public class LabelPresenter {

    private static final String TAG = "LabelPresenter";
    /**
     * Receiver of the results. Many callbacks cast it to FaceLinkLabelView or FaceSelfLabelView,
     * so the object passed to the constructor must implement the subtype each called method uses,
     * or the cast throws ClassCastException on the main thread.
     */
    private FaceLabelView view;
    /**
     * Together with longitude and latitude, this is a snapshot of the AOI id and coordinates from
     * AMapManager. addNewFaceToLibrary writes them on the calling thread just before its request,
     * and that request's io-thread mapper reads them.
     */
    private String aoiId;
    private double longitude;
    private double latitude;

    private Subscription addLabelSubscription; //给人物打标签
    private Subscription deleteLabelSubscription; //删除某个给了难听标签的人的标签
    private Subscription deleteOneLabelsSubscription; //删除某个给了难听标签人的所有难听标签
    private Subscription otherLabelsSubscription; //获取他人的社交标签列表
    private Subscription selfLabelsSubscription; //获取自己的社交标签列表
    private Subscription searchStarSubscription; //搜索明星相似度接口
    private Subscription selfGenLabelSubscription; //自动生成自己的标签
    /**
     * Set by getUserRelationshipAction so that cancel() can stop the friend and follow lookup.
     */
    private Subscription relationshipSubscription;
    private Subscription notifySubscription; //通知对方弹出提醒框
    /**
     * Set by maskOffUserSendLabel so that cancel() can stop the label-block update.
     */
    private Subscription maskOffSubscription;
    private Subscription pendingSubscription;

    /**
     * The view is stored as given. Callbacks that check for null simply skip reporting when it is
     * null.
     */
    public LabelPresenter(FaceLabelView view) {
        this.view = view;
    }

    /**
     * Sends the score type and referId, then tells the view true on a response with both success
     * flags set. A null or unsuccessful response gives false. The Subscription is not stored, so
     * cancel() does not stop this request.
     */
    public void doPersonalScoreSend(final String scoreType, final String referId) {
        // fromCallable defers the request until subscribe, so the blocking acquireVO call runs on
        // the io thread chosen by subscribeOn and not on the caller's thread.
        Observable.fromCallable(new Callable<PersonalScoreSendVO>() {
            @Override
            public PersonalScoreSendVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("scoreType", scoreType);
                params.put("referId", referId);
                PersonalScoreSendVO personalScoreVO = (PersonalScoreSendVO)
                    ApiRequestProxy.acquireVO(new PersonalScoreSendApi(),params,null);
                return personalScoreVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<PersonalScoreSendVO>() {
                @Override
                public void call(PersonalScoreSendVO personalScoreSendVO) {
                    if(personalScoreSendVO != null && personalScoreSendVO.isMtopSuccess() && personalScoreSendVO.isBizSuccess()){
                        if(view!=null){
                            ((FaceLinkLabelView)view).showSendScoreOperateView(true);
                        }
                    }else {
                        if(view!=null){
                            ((FaceLinkLabelView)view).showSendScoreOperateView(false);
                        }
                    }
                }
            });
    }

    /**
     * 添加图片到人脸库
     * @param realPath 图片地址（网络地址或本地路径）
     */
    public void addNewFaceToLibrary(final String realPath) {
        // A null or empty path returns at once, and the view gets no callback at all.
        if(TextUtils.isEmpty(realPath)){
            return;
        }

        if(!realPath.startsWith("http")){
            //本地图片先上传，上传得到地址后再添加
            if(realPath.startsWith("file://")){
                uploadPicture(realPath.substring(7));
            }else{
                uploadPicture(realPath);
            }
            // Stops here for local files. The uploader's onProcessUrl later calls this method
            // again with the remote URL, which then passes the http check and reaches the add-face
            // request below.
            return ;
        }

        // The location is read on the calling thread before the request is built. The mapper below
        // only reads the stored fields.
        AMapManager aMapManager = AMapManager.getInstance(RBApplication.getInstance().getApplicationContext());
        longitude = aMapManager.getLongitude();
        latitude = aMapManager.getLatitude();
        aoiId = aMapManager.getAoiID();

        // Observable.just captures realPath now. Because of subscribeOn, the map step and its
        // blocking request run on the io thread.
        Observable.just(realPath)
                .map(new Func1<String, AddFaceVO>() {
                    @Override
                    public AddFaceVO call(String realPath) {
                        Map<String,String> params = new HashMap<>();
                        params.put("faceUrl", realPath);
                        // The coordinates are sent as Java's decimal text of the double; for
                        // example, 120.5 becomes "120.5".
                        params.put("lng", String.valueOf(longitude));
                        params.put("lat", String.valueOf(latitude));
                        params.put("aoiId", aoiId);

                        return (AddFaceVO)ApiRequestProxy.acquireVO(new AddFaceApi(), params, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AddFaceVO>() {
                    @Override
                    public void call(AddFaceVO addFaceVO) {
                        if (addFaceVO != null && addFaceVO.isMtopSuccess() && addFaceVO.isBizSuccess()) {
                            // On success the server's face id goes to the view with true. On any
                            // failure, including a null response, the view gets a null id and
                            // false.
                            final String faceId = addFaceVO.getFaceId();
                            if (view != null) {
                                ((FaceLinkLabelView) view).showAddFaceOperateView(faceId,true);
                            }
                        }else {
                            if (view != null) {
                                ((FaceLinkLabelView) view).showAddFaceOperateView(null,false);
                            }
                        }
                    }
                });
    }

    /*
	 * 取消订阅
	 */
    public void cancel(){
        // Each field is skipped when it is null (that request was never started) or already
        // unsubscribed. Unsubscribing stops pending results from reaching the view after it is
        // torn down. Requests whose Subscription is not kept in a field are not affected.
        if(null!=addLabelSubscription&&!addLabelSubscription.isUnsubscribed()){
            addLabelSubscription.unsubscribe();
        }
        if(null!=deleteLabelSubscription&&!deleteLabelSubscription.isUnsubscribed()){
            deleteLabelSubscription.unsubscribe();
        }
        if(null!=deleteOneLabelsSubscription&&!deleteOneLabelsSubscription.isUnsubscribed()) {
            deleteOneLabelsSubscription.unsubscribe();
        }

        if(null!= otherLabelsSubscription && !otherLabelsSubscription.isUnsubscribed()){
            otherLabelsSubscription.unsubscribe();
        }

        if(null!= selfLabelsSubscription && !selfLabelsSubscription.isUnsubscribed()){
            selfLabelsSubscription.unsubscribe();
        }

        if (null != searchStarSubscription && !searchStarSubscription.isUnsubscribed()) {
            searchStarSubscription.unsubscribe();
        }

        if(null != selfGenLabelSubscription && !selfGenLabelSubscription.isUnsubscribed()) {
            selfGenLabelSubscription.unsubscribe();
        }

        if(null !=  relationshipSubscription && ! relationshipSubscription.isUnsubscribed()){
             relationshipSubscription.unsubscribe();
        }

        if(null != notifySubscription && !notifySubscription.isUnsubscribed()){
            notifySubscription.unsubscribe();
        }
        if(null != maskOffSubscription && !maskOffSubscription.isUnsubscribed()){
            maskOffSubscription.unsubscribe();
        }
    }

    /**
     * 增加标签
     * @param referType 目标类型
     * @param referId 目标id
     * @param self 是否可以给自己标签
     * @param disclose 标签是否可以公开
     */
    public void addLabel(final int position , final String referType, final String referId, final LabelResultListBean label, final boolean self, final boolean disclose) {
        // Each call replaces addLabelSubscription, so cancel() can only stop the most recent add.
        addLabelSubscription = Observable.fromCallable(new Callable<AddLabelVO>() {
            @Override
            public AddLabelVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("referType", referType);
                params.put("referId", referId);
                // The label must be non-null. getLabel() is read on the io thread when the request
                // runs, not when addLabel is called.
                params.put("content", label.getLabel());
                // The boolean is sent as the text "true" or "false".
                params.put("disclose", disclose ? "true" : "false");

                AddLabelVO addLabelVO = (AddLabelVO)
                    ApiRequestProxy.acquireVO(new AddLabelApi(),params,null);
                return addLabelVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<AddLabelVO>() {
                    @Override
                    public void call(AddLabelVO addLabelVO) {
                        // Success passes the server's AddLabelBean back to the view, together with
                        // the caller's label, position, self and disclose. The view can then
                        // update the row at that position. A null response, or an error code other
                        // than the three handled below, produces no callback.
                        if(addLabelVO != null && addLabelVO.isMtopSuccess() &&addLabelVO.isBizSuccess()){
                            if(view!=null){
                                AddLabelBean addLabelBean = addLabelVO.getAddLabelBean();
                                view.showAddLabelView(true, addLabelBean, label, position, self, disclose);
                            }
                        }else if (addLabelVO != null && "20001".equals(addLabelVO.getErrorCode())) {
                            if(view!=null){
                                view.showAddLabelView(false, null, label, position, self, disclose);
                            }
                        }else if (addLabelVO != null && "20012".equals(addLabelVO.getErrorCode())) {
                            // Error code "20012" only shows ShutupDialog; the view is not called.
                            ShutupDialog.show();
                        }else if (addLabelVO != null && "20010".equals(addLabelVO.getErrorCode())) {
                            //若接口返回黑名单，弹出禁止打标签弹窗
                            ((FaceLinkLabelView) view).showCheckLabelBlackedView(true);
                        }
                    }
            });
    }

    /**
     * 删除标签
     * @param referType 目标类型
     * @param referId  目标id
     */
    public void deleteLabel(final int position, final String referType, final String referId, final LabelResultListBean label) {
        // Success here is judged only by the mtop flag; the biz flag is not checked. Each call
        // replaces deleteLabelSubscription.
        deleteLabelSubscription = Observable.fromCallable(new Callable<DeleteLabelVO>() {
            @Override
            public DeleteLabelVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("referType", referType);
                params.put("referId", referId);
                params.put("content", label.getLabel());

                DeleteLabelVO deleteLabelVO = (DeleteLabelVO)
                    ApiRequestProxy.acquireVO(new DeleteLabelApi(), params, null);
                return deleteLabelVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<DeleteLabelVO>() {
                @Override
                public void call(DeleteLabelVO deleteLabelVO) {
                    // Every outcome, including a null response, reaches the view with the label
                    // and position, so the caller can always settle the row.
                    if(deleteLabelVO != null && deleteLabelVO.isMtopSuccess()){
                        if(view!=null){
                            view.showDeleteLabelView(true,label,position);
                        }
                    }else {
                        if(view!=null){
                            view.showDeleteLabelView(false,label,position);
                        }
                    }
                }
            });
    }

    /**
     * 删除指定内容的标签
     */
    public void deleteOneLabels(final LabelResultListBean labelTag,final int position) {

        // The request carries only the label's text, so the server is told which label to remove
        // by its content alone, with no referId.
        deleteOneLabelsSubscription = Observable.fromCallable(new Callable<DeleteOneLabelsVO>() {
            @Override
            public DeleteOneLabelsVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("content", labelTag.getLabel());
                DeleteOneLabelsVO deleteOneLabelsVO = (DeleteOneLabelsVO)
                    ApiRequestProxy.acquireVO(new DeleteOneLabelsApi(), params, null);
                return deleteOneLabelsVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<DeleteOneLabelsVO>() {
                @Override
                public void call(DeleteOneLabelsVO deleteOneLabelsVO) {
                    if(deleteOneLabelsVO != null && deleteOneLabelsVO.isMtopSuccess() && deleteOneLabelsVO.isBizSuccess()){
                        if(view!=null){
                            view.showDeleteOneLabelsView(true,labelTag,position);
                        }
                    }else {
                        if(view!=null){
                            view.showDeleteOneLabelsView(false,labelTag,position);
                        }
                    }
                }
            });
    }

    /**
     * 获取本人的社交标签
     * @param faceScore 分数
     */
    public void getSelfLabels(final int faceScore) {
        // faceScore is sent as its decimal text, for example 85 becomes "85". Only a response with
        // both success flags set reaches the view; failures are silent.
        selfLabelsSubscription = Observable.fromCallable(new Callable<SelfFaceLinkVO>() {
            @Override
            public SelfFaceLinkVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("faceScore",String.valueOf(faceScore));
                return (SelfFaceLinkVO) ApiRequestProxy.acquireVO(new SelfFaceLinkApi(),params ,null);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SelfFaceLinkVO>() {
                @Override
                public void call(SelfFaceLinkVO selfFaceLinkVO) {
                    if(selfFaceLinkVO != null &&  selfFaceLinkVO.isMtopSuccess() &&  selfFaceLinkVO.isBizSuccess()){
                        if(view!=null){
                            ((FaceSelfLabelView)view).showSelfGetLabelsView(selfFaceLinkVO.getResult());
                        }
                    }
                }
            });
    }

    /**
     * 获取他人的社交标签
     * @param faceScore 分数
     */
    public void getOtherLabels(final String referType, final String referId, final int faceScore) {
        // Sends referId, referType and the score as text. A failed or null response is not
        // reported to the view.
        otherLabelsSubscription = Observable.fromCallable(new Callable<OtherFaceLinkVO>() {
            @Override
            public OtherFaceLinkVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("referId",referId);
                params.put("referType",referType);
                params.put("faceScore",String.valueOf(faceScore));

                return (OtherFaceLinkVO) ApiRequestProxy.acquireVO(new OtherFaceLinkApi(),params ,null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OtherFaceLinkVO>() {
                    @Override
                    public void call(OtherFaceLinkVO otherFaceLinkVO) {
                        if(otherFaceLinkVO != null &&  otherFaceLinkVO.isMtopSuccess() &&  otherFaceLinkVO.isBizSuccess()){
                            if(view!=null){
                                ((FaceLinkLabelView)view).showOtherGetLabelsView(otherFaceLinkVO.getResult());
                            }
                        }
                    }
                });
    }

    /**
     * 通知对方弹出提醒框
     */
    public void notifyLabel(final String receiverId,final boolean hasDisclosedLabel,final boolean hasUndisclosedLabel){
        // Fire-and-forget: the response is received on the main thread and dropped. Both booleans
        // are sent as "true" or "false".
        notifySubscription = Observable.fromCallable(new Callable<NotifyLabelVO>() {
            @Override
            public NotifyLabelVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("receiverId",receiverId);
                params.put("hasDisclosedContent",hasDisclosedLabel?"true":"false");
                params.put("hasUndisclosedContent",hasUndisclosedLabel?"true":"false");

                return (NotifyLabelVO) ApiRequestProxy.acquireVO(new NotifyLabelApi(),params ,null);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<NotifyLabelVO>() {
                @Override
                public void call(NotifyLabelVO notifyLabelVO) {
                }
            });
    }

    /**
     * 通知对方弹出 发布动态 的弹窗
     */
    public void notifyPostLabel(final String receiverId, final boolean isDisclosed, final String postId) {
        // This also writes notifySubscription, so cancel() can only stop whichever notify request,
        // from this method or notifyLabel, was started last.
        notifySubscription = Observable.fromCallable(new Callable<NotifyLabelVO>() {
            @Override
            public NotifyLabelVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("receiverId",receiverId);
                // String.valueOf(boolean) yields "true" or "false", the same text the ternaries
                // elsewhere produce.
                params.put("isDisclosed",String.valueOf(isDisclosed));
                params.put("postId", postId);
                NotifyLabelVO notifyLabelVO = (NotifyLabelVO)
                    ApiRequestProxy.acquireVO(new NotifyPostLabelApi(),params ,null);
                return notifyLabelVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<NotifyLabelVO>() {
                @Override
                public void call(NotifyLabelVO notifyLabelVO) {
                }
            });
    }

    /**
     * 对标签屏蔽状态进行更新
     */
    public void maskOffUserSendLabel(final long targetUid,final boolean add){
        // The result is shown as a toast on the current top activity rather than through the view,
        // so it does not depend on the view being set.
        maskOffSubscription = Observable.fromCallable(new Callable<InsertLabelBlackVO>() {
            @Override
            public InsertLabelBlackVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("targetUid",String.valueOf(targetUid));
                // The add flag is sent under the key "disclose" as "true" or "false".
                params.put("disclose",add?"true":"false");
                InsertLabelBlackVO insertLabelBlackVO = (InsertLabelBlackVO)
                        ApiRequestProxy.acquireVO(new InsertLabelBlackApi(),params ,null);
                return insertLabelBlackVO;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InsertLabelBlackVO>() {
                    @Override
                    public void call(InsertLabelBlackVO insertLabelBlackVO) {
                        // The top activity is looked up when the result arrives. If there is none,
                        // no toast is shown for either outcome.
                        Activity context = ActivityStack.getInstance().getTopActivity();
                        if (insertLabelBlackVO != null && insertLabelBlackVO.isBizSuccess() && insertLabelBlackVO.isMtopSuccess()) {
                            //插入屏蔽 成功
                            if(context != null) {
                                ToastUtils.show(context, context.getString(R.string.label_mask_off_success), Toast.LENGTH_SHORT);
                            }
                        } else {
                            //插入屏蔽 失败
                            if(context != null) {
                                ToastUtils.show(context, context.getString(R.string.label_mask_off_failed), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    /**
     * 查询明星搜索结果
     * @param targetId 目标id
     * @param targetType 目标类型
     * @param url 上传照片的地址
     * @param localPath 上传照片的本地位置
     */
    public void searchStarResultInfo(final String targetType, final String targetId, final String url, final String localPath) {
        // An empty or null url returns without a request and without any view callback.
        if(TextUtils.isEmpty(url)){
            return;
        }

        // A null application instance also ends the call with nothing sent.
        RBApplication context = RBApplication.getInstance();
        if(context == null){
            return;
        }

        AMapManager aMapManager = AMapManager.getInstance(context);
        final String aoiID = aMapManager.getAoiID();
        // The Base64 encoding happens on the calling thread, before the request is built. The
        // value 80 is passed to ImageUtil as given.
        final String faceBase64 = ImageUtil.decodeImageToBase64(localPath,80);

        // The local file is deleted right after encoding and before the request goes out. After
        // this line the request relies only on faceBase64 and url, and the caller must not expect
        // localPath to exist.
        RainbowFileUtil.deleteFileByPath(localPath);

        searchStarSubscription = Observable.fromCallable(new Callable<SearchStarVO>() {
            @Override
            public SearchStarVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("targetType", targetType);
                params.put("targetId", targetId);
                params.put("url", url);
                params.put("faceBase64", faceBase64);
                params.put("aoiId", aoiID);
                SearchStarVO faceStarListVO = (SearchStarVO)ApiRequestProxy.acquireVO(
                    new SearchStarApi(),params,null);

                return faceStarListVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SearchStarVO>() {
                @Override
                public void call(SearchStarVO searchStarVO) {
                    // Only a response with both flags set reaches the view; any failure is silent.
                    if (searchStarVO != null && searchStarVO.isBizSuccess() && searchStarVO.isMtopSuccess()) {
                        //查询明星成功
                        FaceSearchStarBean starBean = searchStarVO.getStarBean();
                        if(view != null){
                            view.showSearchStarResultView(starBean);
                        }
                    }
                }
            });
    }

    /**
     * 切换标签在主页上的显示状态
     */
    public void showLabelToHomePage(final LabelResultListBean label,final int position) {
        // The Subscription is not stored, so cancel() does not stop this request.
        Observable.fromCallable(new Callable<UserShowLabelVO>() {
            @Override
            public UserShowLabelVO call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("content",label.getLabel());
                // Sends the opposite of the label's current state: a shown label sends "false" and
                // a hidden one sends "true", which toggles it.
                params.put("isShow",label.isShow()?"false":"true");
                UserShowLabelVO userShowLabelVO = (UserShowLabelVO)
                    ApiRequestProxy.acquireVO(new UserShowLabelApi(), params, null);
                return userShowLabelVO;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserShowLabelVO>() {
            @Override
            public void call(UserShowLabelVO userShowLabelVO) {
                // Success passes the label and its position to the view.
                if (userShowLabelVO != null && userShowLabelVO.isMtopSuccess() && userShowLabelVO.isBizSuccess()) {
                  ((FaceSelfLabelView)view).showLabelToHomePage(label,position);
                }else if(userShowLabelVO != null && !TextUtils.isEmpty(userShowLabelVO.getErrorCode())){
                    int code;
                    try {
                        code = Integer.parseInt(userShowLabelVO.getErrorCode());
                    } catch (NumberFormatException e) {
                        code = position;
                    }
                    ((FaceSelfLabelView)view).showLabelToHomePage(null,code);
                }else {
                    ((FaceSelfLabelView)view).showLabelToHomePage(null,position);
                }
            }
        });
    }

    /**
     * 判断人脸是否点亮
     */
    public void checkFaceIsLighted(final String faceId) {
        // On failure or a null response, the view is told the face is lighted and the invite code
        // is disabled. That is the fallback state.
        Observable.fromCallable(new Callable<CheckFaceLightedVO>() {
            @Override
            public CheckFaceLightedVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("faceId", faceId);
                CheckFaceLightedVO checkFaceLightedVO = (CheckFaceLightedVO)
                        ApiRequestProxy.acquireVO(new CheckFaceLightedApi(), params, null);
                return checkFaceLightedVO;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CheckFaceLightedVO>() {
                    @Override
                    public void call(CheckFaceLightedVO checkFaceLightedVO) {
                        if (checkFaceLightedVO != null && checkFaceLightedVO.isMtopSuccess() && checkFaceLightedVO.isBizSuccess()) {
                            boolean isFaceLighted = checkFaceLightedVO.isFaceLighted();
                            boolean faceInviteCodeEnable = checkFaceLightedVO.getFaceInviteCodeEnable();
                            ((FaceLinkLabelView) view).showFaceIsLighted(isFaceLighted,faceInviteCodeEnable);
                        } else {
                            ((FaceLinkLabelView) view).showFaceIsLighted(true,false);
                        }
                    }
                });
    }

    /**
     * 判断当前用户是否在对方的标签黑名单中
     */
    public void checkUserIsMaskOff(final String targetUid) {
        // targetUid is sent as given. On any failure the view is told the user is not blocked.
        Observable.fromCallable(new Callable<CheckLabelBlackedVO>() {
            @Override
            public CheckLabelBlackedVO call() throws Exception {

                Map<String, String> params = new HashMap<>();
                params.put("targetUid", targetUid);

                CheckLabelBlackedVO checkLabelBlackedVO = (CheckLabelBlackedVO)
                        ApiRequestProxy.acquireVO(new CheckLabelBlackedApi(), params, null);
                return checkLabelBlackedVO;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CheckLabelBlackedVO>() {
                    @Override
                    public void call(CheckLabelBlackedVO checkLabelBlackedVO) {
                        if (checkLabelBlackedVO != null && checkLabelBlackedVO.isMtopSuccess() && checkLabelBlackedVO.isBizSuccess()) {
                            ((FaceLinkLabelView) view).showCheckLabelBlackedView(checkLabelBlackedVO.getResult());
                        } else {
                            ((FaceLinkLabelView) view).showCheckLabelBlackedView(false);
                        }
                    }
                });
    }

    /**
     * 获取自动生成的自己的标签
     */
    public void getSelfGenLabel(final FaceAttributeBean faceAttributeBean) {
        // The age, beauty and glasses values are turned into text with String.valueOf; gender is
        // sent as returned. Each call replaces selfGenLabelSubscription.
        selfGenLabelSubscription = Observable.fromCallable(new Callable<FaceGenTagsVO>() {
            @Override
            public FaceGenTagsVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("age", String.valueOf(faceAttributeBean.getAge()));
                params.put("gender", faceAttributeBean.getGender());
                params.put("beauty", String.valueOf(faceAttributeBean.getBeauty()));
                params.put("glasses", String.valueOf(faceAttributeBean.getGlasses()));

                return (FaceGenTagsVO) ApiRequestProxy.acquireVO(new FaceGenTagsApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FaceGenTagsVO>() {
                    @Override
                    public void call(FaceGenTagsVO faceGenTagsVO) {
                        if (faceGenTagsVO != null && faceGenTagsVO.isMtopSuccess() && faceGenTagsVO.isBizSuccess()) {
                            // An empty result leaves the list empty. Otherwise the result text is
                            // parsed as a JSON array of strings.
                            List<String> tagList = new ArrayList<>();
                            String result = faceGenTagsVO.getResult();
                            if (!TextUtils.isEmpty(result)) {
                                tagList = JsonParseUtil.parserJsonArray(String.class, result);
                            }
                            // A null or empty list ends without any callback.
                            if (tagList != null && tagList.size() > 0) {
                                Random r = new Random();
                                // Picks one tag uniformly at random: with 3 tags, nextInt(3) gives
                                // an index from 0 to 2. A new Random is created on each call.
                                int index = r.nextInt(tagList.size());
                                String genLabel = tagList.get(index);
                                ((FaceSelfLabelView) view).showSelfGenLabelView(genLabel);
                            }

                        }

                    }
                });
    }

    /**
     * 判断两个人的关系
     */
    public void getUserRelationshipAction(final String targetUids) {
        // targetUids is passed through as one string and not split here.
        relationshipSubscription = Observable.fromCallable(new Callable<FriendRelationshipRequestVO>() {
            @Override
            public FriendRelationshipRequestVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("targetUids", targetUids);
                FriendRelationshipRequestVO relationshipRequestVO = (FriendRelationshipRequestVO)ApiRequestProxy.acquireVO(
                    new FriendRelationshipRequestApi(),params,null);
                return relationshipRequestVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<FriendRelationshipRequestVO>() {
                @Override
                public void call(FriendRelationshipRequestVO requestVO) {
                    if (requestVO != null && requestVO.isMtopSuccess() && requestVO.isBizSuccess()) {
                        if(view != null){
                            List<FriendRelationBean> friendRelationBeanList = requestVO.getList();
                            // Only the first relation in the list is shown. An empty or null list,
                            // or a failed response, gives no callback.
                            if(friendRelationBeanList != null && friendRelationBeanList.size()>=1){
                                FriendRelationBean friendRelationBean = friendRelationBeanList.get(0);
                                ((FaceLinkLabelView)view).showRelationshipView(  friendRelationBean.isFriend(),friendRelationBean.isFollow());
                            }
                        }
                    }
                }
            });
    }

    /**
     * 打招呼并请求加好友
     * @param targetUid 目标用户的uid
     */
    public void addFriendAction(final String targetUid) {
        // Two requests run one after the other on the io thread. The say-hello result is
        // discarded, and only the friend request, sent with source "face", decides what the view
        // is told.
        Observable.fromCallable(new Callable<FriendRequestVO>() {
            @Override
            public FriendRequestVO call() throws Exception {
                Map<String,String> map = new HashMap<>();
                map.put("targetUid", targetUid);
                ApiRequestProxy.acquireVO(new InsetSayHelloApi(),map,null);

                Map<String, String> params = new HashMap<>();
                params.put("targetUid", targetUid);
                params.put("source", "face");
                FriendRequestVO friendRequestVO = (FriendRequestVO) ApiRequestProxy.acquireVO(
                    new FriendRequestApi(),params,null);
                return friendRequestVO;
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<FriendRequestVO>() {
                @Override
                public void call(FriendRequestVO requestVO) {
                    if (requestVO != null && requestVO.isMtopSuccess() && requestVO.isBizSuccess()) {
                        ((FaceLinkLabelView) view).showAddFriendOperateView(true);
                    } else {
                        ((FaceLinkLabelView) view).showAddFriendOperateView(false);
                    }
                }
            });
    }

    /**
     * 更新人脸ID
     */
    public void updateFaceId(final String uuid, final String origFaceId, final String destFaceId) {

        Observable.fromCallable(new Callable<UpdateFaceIdVO>() {
            @Override
            public UpdateFaceIdVO call() throws Exception {
                Map<String,String> map = new HashMap<>();
                map.put("uuid",uuid);
                map.put("origFaceId",origFaceId);
                map.put("destFaceId",destFaceId);
                return (UpdateFaceIdVO)ApiRequestProxy.acquireVO(new UpdateFaceIdApi(),map,null);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<UpdateFaceIdVO>() {
                @Override
                public void call(UpdateFaceIdVO updateFaceIdVO) {
                    // Starts false, so a null or unsuccessful response reports failure.
                    boolean updateSuccess = false;
                    if(updateFaceIdVO != null && updateFaceIdVO.isMtopSuccess() && updateFaceIdVO.isBizSuccess()){
                        updateSuccess = true;
                    }
                    ((FaceLinkLabelView)view).showUpdateFaceIdResult(updateSuccess);
                }
            });
    }

    /**
     * 上传图片
     */
    public void uploadPicture(final String realPath) {
        // Logged at error level, so it appears even with lower log levels filtered out.
        LogUtils.e(TAG, "uploadPicture...");
        int uploadType;
        // Developer mode 2 maps to uploadType 1 and any other mode maps to 2. The same value goes
        // to doUpload and to the adapter.
        if (RBApplication.getInstance().getDevelopMode() == 2) {
            uploadType = 1;
        } else {
            uploadType = 2;
        }
        // The file is uploaded with the ".jpeg" suffix. Progress and results come back through the
        // adapter's callbacks.
        AusUtil.getInstance().doUpload(realPath, ".jpeg", uploadType,
            new AusUtil.UploadCBAdapter(uploadType) {
            @Override
            public void onFailure(IUploaderTask task, TaskError e) {
                // This only delegates to the adapter. No view method is called, so a failed upload
                // gives no add-face callback.
                super.onFailure(task, e);
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                // The uploaded file's URL goes back into addNewFaceToLibrary. The URL must start
                // with "http" so the method goes on to the add-face request instead of uploading
                // again.
                LabelPresenter.this.addNewFaceToLibrary(url);
            }

            @Override
            public void onStart(IUploaderTask task) {
                super.onStart(task);
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult response) {
                super.onSuccess(task, response);
            }
        });
    }
}
