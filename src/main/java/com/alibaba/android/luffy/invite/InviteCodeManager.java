/*
 * Keeps the app-wide invite-code state in one lazily created instance and refreshes it from server
 * APIs. Each request method runs its API call on the RxJava io scheduler, then on the Android main
 * thread stores the reply in the shared fields before handing a boolean to the optional Callback2.
 * The getters return whatever the last finished request stored. The general switch is also saved
 * under the preference key "need_invite_code", which the constructor reads back so
 * isInvitaCodeOpen has a value before any request finishes. When the server reply fails, the
 * switch and location requests both fall back to requiring an invite code.
 */
package com.alibaba.android.luffy.invite;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.HasNewInviteCodeApi;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeRequireApi;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeServiceEnableApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.CheckFaceLightedApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeRequireVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeServiceEnableVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CheckFaceLightedVO;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//邀请码管理
public class InviteCodeManager {

    /**
     * The one shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static InviteCodeManager instance;
    /**
     * Set true only after a successful switch request, and set together with switchResult, so the
     * pair lets requestInviteCodeSwitch skip the network on later calls.
     */
    private boolean switchFetched = false;
    //失败情况下，默认需要邀请码
    private boolean needInviteCodeFlag = true;
    /**
     * Changed only through setFaceInviteCodeSwitch; none of the request methods here write it.
     */
    private boolean faceInviteCodeOpen = true;
    /**
     * Outcome of the last switch request, true only when that reply passed both the transport and
     * business checks.
     */
    private boolean switchResult = false;
    //玩脸引入的邀请码开关
    private boolean faceInviteCodeEnabled = false;
    //普通邀请码的开关
    private boolean inviteCodeOpen;
    //邀请码
    private String inviteCode;

    /**
     * Seeds inviteCodeOpen from the value the last successful switch request saved, or false when
     * nothing has been saved yet.
     */
    private InviteCodeManager() {
        inviteCodeOpen = PreferenceUtils.getInstance().getBoolean("need_invite_code", false);
    }

    /**
     * Synchronized so that two threads calling this for the first time can't each create their own
     * instance.
     */
    public static synchronized InviteCodeManager getInstance() {
        if (instance == null) {
            instance = new InviteCodeManager();
        }
        return instance;
    }

    /**
     * Delayed queries are allowed only once a user id is known; TextUtils.isEmpty treats both a
     * null and an empty uid as unknown.
     */
    public boolean canDelayQuery() {
        return !TextUtils.isEmpty(UserManager.getInstance().getUid());
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public boolean isFaceInviteCodeOpen() {
        return faceInviteCodeOpen;
    }

    public boolean isInvitaCodeOpen() {
        return inviteCodeOpen;
    }

    //获得是否需要邀请码
    public boolean needInviteCode() {
        // Starts true and is reset to true each time a location reply arrives, so it reads false
        // only after the latest location request succeeded with a false result.
        return needInviteCodeFlag;
    }

    //查看face服务邀请码的开关
    public void requestFaceInviteCodePermission(final Callback2 callback) {
        // fromCallable delays building and sending the request until subscription, so it runs on
        // the io thread, while the subscriber below runs on the main thread.
        Observable.fromCallable(new Callable<CheckFaceLightedVO>() {
            @Override
            public CheckFaceLightedVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("faceId", "");
                return ApiRequestProxy.acquireVO(new CheckFaceLightedApi(), paramMap, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CheckFaceLightedVO>() {
            @Override
            public void call(CheckFaceLightedVO lightedVO) {

                // Any reply that isVOSuccess rejects leaves the face invite-code flag false.
                if (BaseVO.isVOSuccess(lightedVO)) {
                    faceInviteCodeEnabled = lightedVO.getFaceInviteCodeEnable();
                } else {
                    faceInviteCodeEnabled = false;
                }
                //比较像Livedata先赋值，再操作
                if (callback != null) {
                    // The callback receives the stored flag rather than whether the request
                    // succeeded, so a failed call and a disabled switch both arrive as false.
                    callback.completed(faceInviteCodeEnabled, null);
                }
            }
        });

    }

    /**
     * Stores nothing; the callback gets true only when both the transport and business checks pass
     * and vo.isSuccess() is true, and false in every other case, including a null reply.
     */
    public void requestHasNewInviteCode(final Callback2 callback) {
        Observable.fromCallable(new Callable<BoolDataVO>() {
            @Override
            public BoolDataVO call() throws Exception {
                return ApiRequestProxy.acquireVO(new HasNewInviteCodeApi(), null, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BoolDataVO>() {
            @Override
            public void call(BoolDataVO vo) {
                boolean result = false;
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    result = vo.isSuccess();
                }
                if (callback != null) {
                    callback.completed(result, null);
                }
            }
        });
    }

    /**
     * The callback's result reports whether the fetch succeeded, not the switch value; callers
     * read isInvitaCodeOpen afterwards for the value itself.
     */
    public void requestInviteCodeSwitch(final Callback2 callback) {
        //已经操作过一次了，就直接用这个结果
        if (switchFetched && switchResult) {
            if (callback != null) {
                callback.completed(switchResult, null);
            }
            return;
        }

        Observable.fromCallable(new Callable<InvitationCodeServiceEnableVO>() {
            @Override
            public InvitationCodeServiceEnableVO call() throws Exception {
                return ApiRequestProxy.acquireVO(new InvitationCodeServiceEnableApi(), null, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<InvitationCodeServiceEnableVO>() {
            @Override
            public void call(InvitationCodeServiceEnableVO vo) {
                boolean result = false;
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    result = true;
                    switchFetched = true;
                    // Saved so that the next process start reads this confirmed value in the
                    // constructor.
                    inviteCodeOpen = vo.getResult();
                    PreferenceUtils.getInstance().putBoolean("need_invite_code", inviteCodeOpen);
                } else {
                    // On failure inviteCodeOpen is forced to true in memory, but the saved
                    // preference is left alone, so the next launch starts from the last confirmed
                    // value.
                    switchFetched = false;
                    inviteCodeOpen = true;
                }
                switchResult = result;
                if (callback != null) {
                    callback.completed(result, null);
                }
            }
        });

    }

    //根据当前的位置获得是否需要邀请码
    public void requestNeedInviteCodeByLocation(String loc, final Callback2 callback) {
        // Observable.just captures loc when this method is called; subscribeOn applies upstream,
        // so the map step that sends the request runs on the io thread.
        Observable.just(loc).map(new Func1<String, InvitationCodeRequireVO>() {
            @Override
            public InvitationCodeRequireVO call(String loc) {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("loc", loc);
                return ApiRequestProxy.acquireVO(new InvitationCodeRequireApi(), paramMap, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<InvitationCodeRequireVO>() {
            @Override
            public void call(InvitationCodeRequireVO vo) {
                boolean result = false;
                String errorMsg = "";
                // Reset before the checks so a false value left over from an earlier success can't
                // survive a failed reply.
                needInviteCodeFlag = true;
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    result = true;
                    needInviteCodeFlag = vo.getResult();
                } else if (vo != null) {
                    // Only a non-null failed reply supplies a server message; a null reply passes
                    // the initial errorMsg unchanged.
                    errorMsg = vo.getErrorMsg();
                }
                //比较像Livedata先赋值，再操作
                if (callback != null) {
                    callback.completed(result, errorMsg);
                }
            }
        });

    }

    public void setFaceInviteCodeSwitch(boolean faceInviteCodeSwitch) {
        this.faceInviteCodeOpen = faceInviteCodeSwitch;
    }

    public void setInviteCode(String faceInviteCode) {
        this.inviteCode = faceInviteCode;
    }

    /**
     * The meaning of result depends on the caller: request success for the switch and location
     * requests, but the flag value itself for the face and new-code requests.
     */
    public interface Callback2 {
        void completed(boolean result, String errorMsg);
    }
}
