/*
 * Runs chat-screen network requests and reports each result to a ChattingView set through
 * setChattingView. Every request builds a string parameter map, calls ApiRequestProxy.acquireVO on
 * the RxJava io scheduler, and handles the response on the Android main thread. Emotion saves
 * enter through saveToImageEmotion. It either posts metadata directly via saveEmotionToServer or
 * hands a non-GIF cached file to GifUploadTask, whose callback later calls saveEmotionToServer
 * with the uploaded URL. The view must be set before any result arrives; only
 * getUserRelationshipAction checks it for null.
 */
package com.alibaba.android.luffy.biz.chat.emotion;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.android.luffy.biz.chat.AbstractChattingActivity;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.HomePageOtherHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.chat.InsertUserEmojiApi;
import com.alibaba.android.rainbow_data_remote.api.chat.QueryUserEmojiApi;
import com.alibaba.android.rainbow_data_remote.api.friend.CouldSendUnfriendMsgApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.bean.ImageEmotion;
import com.alibaba.android.rainbow_data_remote.model.bean.UserChattingInfoBean;
import com.alibaba.android.rainbow_data_remote.model.chat.InsertUserEmojiVO;
import com.alibaba.android.rainbow_data_remote.model.chat.QueryUserEmojiVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.friend.CouldSendUnfriendMsgVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.facebook.imageformat.DefaultImageFormats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class ChattingPresenter {

    private static final String TAG = "ChattingPresenter";

    /**
     * Package-private so GifUploadCallback can report upload failures to this same view through
     * task.presenter.
     */
    ChattingView chattingView;

    /**
     * Inserts one emotion record on the server from the caller's metadata, with the ints sent as
     * decimal strings, for example width 240 as "240". Called by saveToImageEmotion and, after an
     * upload, by GifUploadCallback.onProcessUrl with the uploaded URL.
     */
    final void saveEmotionToServer(final String emojiUrl, final String emojiType, final int width, final int height,
                                   final String coverAddr, final int size, final String emojiDesc) {

        Observable.fromCallable(new Callable<InsertUserEmojiVO>() {
            @Override
            public InsertUserEmojiVO call() {
                Map<String, String> params = new HashMap<>();
                params.put("emojiUrl", emojiUrl);
                params.put("emojiType", emojiType);
                params.put("width", String.valueOf(width));
                params.put("height", String.valueOf(height));
                params.put("coverAddr", coverAddr);
                params.put("size", String.valueOf(size));
                params.put("emojiDesc", emojiDesc);

                return (InsertUserEmojiVO) ApiRequestProxy.acquireVO(new InsertUserEmojiApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<InsertUserEmojiVO>() {
            @Override
            public void call(InsertUserEmojiVO vo) {
                // Collapses the outcome to one code: "-1" for no response, "200" when both the
                // mtop and biz flags succeed, otherwise the server's own error code.
                String errorCode;
                if (vo == null) {
                    errorCode = "-1";
                } else if (vo.isMtopSuccess() && vo.isBizSuccess()) {
                    errorCode = "200";
                } else {
                    errorCode = vo.getErrorCode();
                }

                // A new ImageEmotion carrying the server-assigned vo.id is built only for "200";
                // vo is non-null then, because a null response yields "-1".
                ImageEmotion newEmotion = !"200".equals(errorCode) ? null : new ImageEmotion(vo.id, emojiUrl, emojiType,
                                                                                             width, height, coverAddr,
                                                                                             size, emojiDesc);

                chattingView.onImageEmotionSaved(errorCode, newEmotion);
            }
        });
    }

    /**
     * Queries CouldSendUnfriendMsgApi for the target uid and passes its UserChattingInfoBean to
     * the view, or null when the response is missing or either success flag fails.
     */
    public void getUserChattingInfo(String uid) {

         Observable.fromCallable((Func0<CouldSendUnfriendMsgVO>) () -> {
            Map<String, String> params = new HashMap<>();
            params.put("targetUid", uid);
            return (CouldSendUnfriendMsgVO) ApiRequestProxy.acquireVO(new CouldSendUnfriendMsgApi(), params, null);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
             if (vo == null || !vo.isBizSuccess() || !vo.isMtopSuccess()) {
                 chattingView.onUserChattingInfoLoaded(null);
             }
             else {
                 chattingView.onUserChattingInfoLoaded(vo.getUserChattingInfoBean());
             }
        });
    }

    /**
     * 刷新禁言状态
     */
    public void getUserGagStatus() {
        // A null response is dropped, so the view keeps whatever gag state it already shows.
        UserManager.getInstance().getUserGagStatus(null, vo -> {
            if (vo == null) return;
            String code = vo.getErrorCode();
            // isGag is false only for the exact code "20012"; every other code, including a null
            // one, gives true.
            chattingView.showGagView("20012".equals(code) ? false : true,vo.getErrorCode(),vo.getErrorMsg());
        });
    }

    /**
     * Looks up the relation to one uid, sent under the plural key targetUids, and reports only the
     * first entry of the returned list. A failed response, a missing view or an empty list ends
     * without any callback.
     */
    public void getUserRelationshipAction(String uid) {

        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("targetUids", uid);
            return (FriendRelationshipRequestVO) ApiRequestProxy.acquireVO(new FriendRelationshipRequestApi(),
                                                                           params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) return;
            if (chattingView == null) return;

            List<FriendRelationBean> relations = vo.getList();
            if (relations == null || relations.size() < 1) return;

            FriendRelationBean relation = relations.get(0);
            chattingView.onRelationshipLoaded(relation.isFriend(), relation.isFollow());
        });
    }

    /**
     * Requests a single page of saved emotions from cursor 0 with page size 300; no later page is
     * fetched.
     */
    public void requestImageEmotions() {
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("cursor", "0");
            params.put("pageSize", "300");
            return (QueryUserEmojiVO) ApiRequestProxy.acquireVO(new QueryUserEmojiApi(), params, null);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            // Same code mapping as in saveEmotionToServer; only the success code forwards
            // vo.emotions, and any other outcome gives the view a null list.
            String errorCode;
            if (vo == null) {
                errorCode = "-1";
            }
            else if (vo.isMtopSuccess() && vo.isBizSuccess()) {
                errorCode = "200";
            }
            else {
                errorCode = vo.getErrorCode();
            }

            List<ImageEmotion> emotions = (errorCode == "200" ? vo.emotions : null);

            chattingView.onImageEmotionLoaded(errorCode, emotions);

        });
    }

    /**
     * Calls onUserProfileLoaded exactly once: on success with the server's code, message and vo;
     * on a failed response with its code and message but a null vo; on no response with "-1", an
     * empty message and null.
     */
    public void requestUserProfile(String uid) {
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            return (UserHomePageVO) ApiRequestProxy.acquireVO(new HomePageOtherHomePageApi(), params, null);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {

                chattingView.onUserProfileLoaded(vo.getErrorCode(), vo.getErrorMsg(), vo);
                return;
            }

            if (vo != null) {
                chattingView.onUserProfileLoaded(vo.getErrorCode(), vo.getErrorMsg(), null);
            } else {
                chattingView.onUserProfileLoaded("-1", "", null);
            }
        });
    }

    /**
     * Copies the emotion from Fresco's main file cache into GIF_CACHE_DIR under a name equal to
     * the current millisecond time, then picks a save path based on the copy.
     */
    public void saveToImageEmotion(String emojiUrl, String emojiType, int width, int height, String coverAddr,
                                   int size, String emojiDesc) {


        String localFile = AbstractChattingActivity.GIF_CACHE_DIR + System.currentTimeMillis();
        String savedFile = FrescoUtils.saveImageFromMainFileCache(emojiUrl, localFile);
        String extFileName = DefaultImageFormats.GIF.getFileExtension();

        // A non-empty copy whose path lacks the GIF extension is converted and uploaded on
        // AsyncTask's serial executor, with the copied path as source and the cache-path stem as
        // the converted name. A GIF copy, or an empty result from a failed copy, saves the
        // original emojiUrl directly.
        if (!TextUtils.isEmpty(savedFile) && !savedFile.endsWith(extFileName)) {

            AsyncTask.execute(new GifUploadTask(this, savedFile, localFile, extFileName, emojiType, width, height, coverAddr, size, emojiDesc));
        } else {
            saveEmotionToServer(emojiUrl, emojiType, width, height, coverAddr, size, emojiDesc);
        }
    }

    public void setChattingView(ChattingView chattingView) {
        this.chattingView = chattingView;
    }

    /**
     * Callbacks for the presenter's results; all but showGagView are invoked from main-thread
     * subscribers here, while showGagView runs on whatever thread UserManager uses for its
     * callback.
     */
    public interface ChattingView {
        void onRelationshipLoaded(boolean isFriend, boolean follow);

        void onImageEmotionSaved(String errorCode, ImageEmotion newImage);

        void onImageEmotionLoaded(String errorCode, List<ImageEmotion> images);

        void onUserProfileLoaded(String errorCode, String errorMsg, UserHomePageVO vo);

        void onUserChattingInfoLoaded(UserChattingInfoBean chattingInfo);

        void showGagView( boolean isGag,String code, String msg);

    }
}
