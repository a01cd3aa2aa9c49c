/*
 * Process-wide singleton tracking whether the interest-tag selection should be shown. It starts
 * from a stored preference and can be refreshed from the server. requestUserSettingGet fetches the
 * settings on an IO thread, updates the state and the preference on the main thread, and then
 * calls the callback. setUserSelectLabelShow changes the state locally at once and pushes it to
 * the server, where the preference is saved only on success.
 */
package com.alibaba.android.luffy.usersetting;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.GetUserSettingApi;
import com.alibaba.android.rainbow_data_remote.api.SetUserSettingApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.GetUserSettingVO;
import com.alibaba.android.rainbow_data_remote.model.SetUserSettingVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserSettingManager {
    private static final String TAG = "UserSettingManager";
    /**
     * 0 means show and 1 means hide; the same int is stored in preferences and in the server JSON.
     */
    public static final int SHOW_LABEL_SELECT = 0;
    public static final int HIDE_LABEL_SELECT = 1;
    /**
     * JSON key under which the label state is read from and written to the server settings string.
     */
    private static final String INTEREST_TAGS_KEY = "InterestTagsSelected";

    private static UserSettingManager instance;
    /**
     * 是否显示用户选标签的状态
     */
    private int labelSelectState;

    private UserSettingManager() {
        // Until a server response arrives, a missing preference counts as HIDE_LABEL_SELECT.
        labelSelectState = PreferenceUtils.getInstance().getInt("key_need_show_user_label_activity", HIDE_LABEL_SELECT);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized UserSettingManager getInstance() {
        if(instance == null) {
            instance = new UserSettingManager();
        }

        return instance;
    }

    public boolean isUserLabelSelectShow() {
        LogUtils.i(TAG, "isUserLabelSelectShow isShow = " + labelSelectState);
        // Only an exact 0 counts as show; any other stored value, for example 2, reads as hidden.
        return labelSelectState == SHOW_LABEL_SELECT;
    }

    /**
     * True only when the access token is non-empty; with no token, callers skip the request.
     */
    public boolean needRequestUserSetting() {
        return !TextUtils.isEmpty(UserManager.getInstance().getAccessToken());
    }

    public void requestUserSettingGet(final CompletionCallback callback) {
        Observable.fromCallable(() -> (GetUserSettingVO) ApiRequestProxy.acquireVO(new GetUserSettingApi(), null, null)).
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(getUserSettingVO -> {
                // A failed response leaves both the field and the preference unchanged, but
                // completion is still signalled below.
                if (BaseVO.isVOSuccess(getUserSettingVO)) {
                    String result = getUserSettingVO.getSettings();
                    LogUtils.e(TAG, "settings = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        // An empty settings string or a missing key both mean show. For example,
                        // {"InterestTagsSelected":1} gives hide, while "{}" gives show (0).
                        if (jsonObject.containsKey(INTEREST_TAGS_KEY)) {
                            labelSelectState = jsonObject.getIntValue(INTEREST_TAGS_KEY);
                        } else {
                            labelSelectState = SHOW_LABEL_SELECT;
                        }
                    } else {
                        labelSelectState = SHOW_LABEL_SELECT;
                    }

                    PreferenceUtils.getInstance().putInt("key_need_show_user_label_activity", labelSelectState);
                }

                // The callback is invoked on the main thread on both success and error, and a null
                // callback is allowed.
                if (callback != null) {
                    callback.completed();
                }
            }, throwable -> {
                LogUtils.e(TAG, "requestUserSettingGet error = " + throwable);
                if (callback != null) {
                    callback.completed();
                }
            });
    }

    /**
     * The request body is built from the field, not from this parameter, so the field must be set
     * first, as setUserSelectLabelShow does. The parameter is only the value saved to preferences
     * on success.
     */
    public void requestUserSettingSet(final int labelSelectState) {
        final String result = buildSettingsJson();
        LogUtils.i(TAG, "requestUserSettingSet result = " + result);
        // Empty or null means buildSettingsJson failed, so no request is sent.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        Observable.fromCallable(() -> {
                Map<String, String> queryMap = new HashMap<>();
                queryMap.put("settings", result);
                return (SetUserSettingVO) ApiRequestProxy.acquireVO(new SetUserSettingApi(), queryMap, null);
            }).
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            subscribe(setUserSettingVO -> {
                if (BaseVO.isVOSuccess(setUserSettingVO)) {
                    // The preference is written only on success; on failure the in-memory field
                    // keeps the new value while the preference keeps the old one.
                    PreferenceUtils.getInstance().putInt("key_need_show_user_label_activity", labelSelectState);
                }
            }, throwable -> LogUtils.e(TAG, "requestUserSettingSet error = " + throwable));
    }

    public void setUserSelectLabelShow() {
        // The in-memory state changes before the network call, so isUserLabelSelectShow returns
        // false right away.
        labelSelectState = HIDE_LABEL_SELECT;
        requestUserSettingSet(HIDE_LABEL_SELECT);
    }

    /**
     * Serializes the current field, for example {"InterestTagsSelected":1}, and returns null if
     * serialization throws.
     */
    private String buildSettingsJson() {
        String result = null;
        try {
            JSONObject object = new JSONObject();
            object.put(INTEREST_TAGS_KEY, labelSelectState);
            result = object.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Signals only that the fetch finished, successful or not; callers read the outcome through
     * isUserLabelSelectShow.
     */
    public interface CompletionCallback {
        void completed();
    }
}
