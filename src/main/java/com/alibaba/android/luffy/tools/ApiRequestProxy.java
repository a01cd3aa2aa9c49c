/*
 * Wraps remote API calls with access-token handling: a time-based token check before the call, the
 * current token attached to the headers, and a check of the response afterwards. An expired token
 * is refreshed synchronously and the request is retried once. A token error logs the user out,
 * clears the stored token and user id, and sends the UI to the login screen on the main thread.
 * UserManager holds the token state that all these steps share.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求封装类（include token 检测等）
 */

public class ApiRequestProxy {

    private static final String TAG = "ApiRequestProxy";

    // token 诊断结果：0 可用，1 过期，2 错误，3 为空
    public static <T extends BaseVO> T acquireVO(@NonNull IVOAcquire request, Map<String, ?> bodyMap, Map<String, String> headMap) {
        if (!preHandleToken(request)) {
            return null;
        }
        Map<String, String> hMap = postProcessHeadMap(request, headMap);

        BaseVO currentResult = request.acquireVO(bodyMap, hMap);
        int tokenRet = UserManager.getInstance().diagnoseToken(currentResult);
        LogUtils.i(TAG, "tokenRet first " + tokenRet);
        // With an expired token the request is retried at most once. If refreshAccessTokenSync
        // returns non-zero, that code replaces tokenRet and the first response is kept, so 2 leads
        // to handleTokenError and 3 to null.
        if (tokenRet == 3) {
            return null;
        } else if (tokenRet == 0) {
            return (T) currentResult;
        } else if (tokenRet == 1) {
            tokenRet = UserManager.getInstance().refreshAccessTokenSync();
            if (tokenRet == 0) {
                // hMap is passed again so the refreshed token overwrites the stale one in the same
                // map.
                currentResult = request.acquireVO(bodyMap, postProcessHeadMap(request, hMap));
                tokenRet = UserManager.getInstance().diagnoseToken(currentResult);
                LogUtils.i(TAG, "tokenRet second " + tokenRet);
            }
        }
        if (tokenRet == 3) {
            return null;
        }
        if (tokenRet == 2) {
            handleTokenError();
        }
        return (T) currentResult;
    }

    /**
     * Applies only to APIs that need a token. A null map is replaced by a new HashMap, while a
     * caller-supplied map is changed in place so that any accessToken it held becomes the current
     * one.
     */
    private static Map<String, String> postProcessHeadMap(@NonNull BaseApi request, Map<String, String> headMap) {
        if (request.NEED_TOKEN()) {
            headMap = headMap == null?new HashMap<String, String>():headMap;
            headMap.remove("accessToken");
            headMap.put("accessToken", UserManager.getInstance().getAccessToken());
            LogUtils.e(TAG, request.API_NAME()+", TOKEN attached");
        }
        return headMap;
    }

    private static Map<String, String> postProcessHeadMap(@NonNull IVOAcquire request, Map<String, String> headMap) {
        if (request instanceof BaseApi) {
            BaseApi baseApi = (BaseApi) request;
            headMap = postProcessHeadMap(baseApi, headMap);
        }
        return headMap;
    }

    /**
     * Synchronized so that concurrent callers check and refresh the token one at a time. An
     * expired token (1) is refreshed and the call goes ahead unless the refresh returns 2. An
     * empty token (3) blocks the call without logout, and codes outside the switch leave the
     * result true.
     */
    private static synchronized boolean preHandleToken(@NonNull IVOAcquire request) {
        if (request instanceof BaseApi) {
            BaseApi baseApi = (BaseApi) request;
            if (baseApi.NEED_TOKEN()) {
                long nowTime = System.currentTimeMillis();
                int diagRet = UserManager.getInstance().diagnoseToken(nowTime);

                boolean ret = true;
                switch (diagRet) {
                    case 0:
                        break;
                    case 2:
                        handleTokenError();
                        ret = false;
                        break;
                    case 1:
                        int refreshRet = UserManager.getInstance().refreshAccessTokenSync();
                        if (refreshRet == 2) {
                            handleTokenError();
                            ret = false;
                        }
                        break;
                    case 3:
                        ret = false;
                        break;
                }
                return ret;
            }
        }
        return true;
    }



    private static void handleTokenError() {
        OpenIMHelper.getInstance().logout();
        UserManager.getInstance().clearAccessToken();
        UserManager.getInstance().clearRemindCount();
        AliServiceAccess.removeUserId(RBApplication.getInstance());
        // Posted to the main looper so the activity lookup and launch happen on the UI thread,
        // whichever thread reported the token error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getTopActivity();

                if (activity != null) {
                    // No login is started when the top activity was opened by the login or
                    // face-identify deep link, compared by the intent's data string. With no top
                    // activity, nothing is launched.
                    if (("rainbow://rainbow.com" + activity.getString(R.string.pathLoginNewActivity)).equals(activity.getIntent().getDataString())) {
                        return;
                    } else if (("rainbow://rainbow.com" + activity.getString(R.string.pathFaceIdentifyActivity)).equals(activity.getIntent().getDataString())) {
                        return;
                    }
                    ActivityLauncher.startActivity(activity, R.string.pathLoginNewActivity, new Action<Intent>() {
                        @Override
                        public void done(Intent intent) {
                            // The new-task and clear-task flags empty the back stack, so the user
                            // cannot return to screens of the logged-out session.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("extra_login_path", 4);
                        }
                    });
                }
            }
        });
    }

    /**
     * Puts value under key only when value is neither null nor empty.
     */
    public static void fillMapIfNOTEmpty(Map<String, ? super String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
