/*
 * Sends a tracking request for each registration or onboarding page the user reaches. The shared
 * instance builds a body with the page name and a login flag. The request is issued on an RxJava
 * io thread and its result is delivered to the main thread, where it is ignored. The PAGE_
 * constants are the values callers pass as pageName.
 */
package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.api.RegProcessTrackApi;
import com.alibaba.android.rainbow_data_remote.model.RegProcessTrackVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public class RegProcessTrackUtil {
    public static final String TAG = "RegProcessTrackUtil";

    public static final String PAGE_LAUNCH = "RBPageLaunch";
    public static final String PAGE_LOCATION = "RBPageLocation";
    public static final String PAGE_INVITE_CODE = "RBPageInviteCode";
    public static final String PAGE_GUIDE = "RBPageGuide";
    public static final String PAGE_FACE_DETECT = "RBPageFaceDetect";
    public static final String PAGE_AVATAR = "RBPageAvatar";
    public static final String PAGE_NAME = "RBPageName";
    public static final String PAGE_BIRTHDAY = "RBPageBirthday";
    public static final String PAGE_PHONE_NUMBER = "RBPagePhoneNumber";
    public static final String PAGE_VERIFICATION_CODE = "RBPageVerificationCode";

    private static RegProcessTrackUtil instance;

    public static synchronized RegProcessTrackUtil getInstance() {
        if (instance == null) {
            instance = new RegProcessTrackUtil();
        }
        return instance;
    }

    public void regProcessTrackByPageName(final String pageName) {
        // Empty or null names are dropped before any log or request.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        LogUtils.e(TAG, "pageName = " + pageName);

        // fromCallable defers the body-building and request until subscribe, and subscribeOn runs
        // it off the calling thread. The empty subscriber only triggers the request; its result is
        // discarded.
        Observable.fromCallable(() -> {
            Map<String, String> body = new HashMap<>();
            body.put("pageName", pageName);
            // "true" whenever UserManager holds a non-empty backup access token and "false"
            // otherwise, evaluated on the io thread when the request is built.
            body.put("haveLogined", TextUtils.isEmpty(UserManager.getInstance().getBackupAccessToken()) ? "false" : "true");
            return (RegProcessTrackVO) ApiRequestProxy.acquireVO(new RegProcessTrackApi(), body, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(regProcessTrackVO -> {
                });
    }
}
