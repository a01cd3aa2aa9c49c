/*
 * Turns user-related UI actions (follow, unfollow, two kinds of block, and report) into friend and
 * community API calls. onAction dispatches by name to a handler that casts the action to its
 * payload and returns when the cast gives null. Otherwise the handler passes the action, a
 * Callable that sends the request through ApiRequestProxy, and a success test to the inherited io
 * helper. Follow and unfollow judge success by isBizSuccess, block by AddBlockVO.isSuccess, and
 * report by handleReportResult, which also shows a toast. onDataChanged returns null on every
 * path.
 */
package com.alibaba.android.luffy.v2.action2;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.AddBlockApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityReportApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FollowRemoveApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FollowRequestApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityReportVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.AddBlockVO;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

//处理用户信息操作的Livedata
public class UserActionHandler extends LiveDataStore {

    /**
     * These names register the store for these actions and must match the case labels in onAction
     * exactly; their order does not affect dispatch.
     */
    private final String[] actions = {
            "action_user_ignore_user",
            "action_user_ignore_myself",
            "action_user_inform",
            "action_user_follow",
            "action_user_unfollow"
    };

    @Override
    public String[] getActions() {
        return actions;
    }

    @Override
    public void onAction(BaseAction action) {
        // The action and its name must be non-null here, since this switch has no guard and a
        // switch on a null String throws NullPointerException.
        switch (action.getAction()) {
            case "action_user_follow":
                followUser(action);
                break;
            case "action_user_unfollow":
                unfollowUser(action);
                break;
            case "action_user_ignore_user":
                blockUser(action, false);
                break;
            case "action_user_ignore_myself":
                blockUser(action, true);
                break;
            case "action_user_inform":
                reportUser(action);
                break;
            default:
                break;
        }
    }

    @Override
    public Object onDataChanged(StoreData data) {

        // Each of these checks returns null before the action name is read.
        if (data == null || data.getAction() == null || TextUtils.isEmpty(data.getAction().getAction())) {
            return null;
        }
        String actionStr = data.getAction().getAction();
        try {
            switch (actionStr) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //仅仅处理异步步骤
    private void followUser(BaseAction action) {
        // The payload is the target user's id as a Long, sent as its decimal string under
        // targetUid.
        final GenericAction<Long> followAction = GenericAction.classCasting(Long.class, action);
        if (followAction == null) {
            return;
        }
        io(action, new Callable<NoDataVO>() {
            @Override
            public NoDataVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("targetUid", Long.toString(followAction.getData()));
                // Every follow sent by this handler carries the fixed source "mainFeed".
                paramMap.put("source", "mainFeed");
                return ApiRequestProxy.acquireVO(new FollowRequestApi(), paramMap, null);
            }
        }, BaseVO::isBizSuccess);
    }

    //仅仅处理异步步骤
    private void unfollowUser(BaseAction action) {
        final GenericAction<Long> unfollowAction = GenericAction.classCasting(Long.class, action);
        if (unfollowAction == null) {
            return;
        }
        io(action, new Callable<NoDataVO>() {
            @Override
            public NoDataVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("targetUid", Long.toString(unfollowAction.getData()));
                return ApiRequestProxy.acquireVO(new FollowRemoveApi(), paramMap, null);
            }
        }, BaseVO::isBizSuccess);
    }

    //仅仅处理异步步骤
    private void blockUser(BaseAction action, final boolean isBlockMySelf) {
        // Both block variants share the Long target-id payload; isBlockMySelf changes only the
        // type parameter.
        final GenericAction<Long> targetUserIdAction = GenericAction.classCasting(Long.class, action);
        if (targetUserIdAction == null) {
            return;
        }
        io(action, new Callable<AddBlockVO>() {
            @Override
            public AddBlockVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("targetUid", Long.toString(targetUserIdAction.getData()));
                // action_user_ignore_myself sends type "1", and action_user_ignore_user sends type
                // "0".
                paramMap.put("type", isBlockMySelf ? "1" : "0");
                return ApiRequestProxy.acquireVO(new AddBlockApi(), paramMap, null);
            }
        }, AddBlockVO::isSuccess);
    }

    //仅仅处理异步步骤
    private void reportUser(BaseAction action) {
        final MapAction mapAction = MapAction.classCasting(action);
        if (mapAction == null) {
            return;
        }
        io(action, new Callable<CommunityReportVO>() {
            @Override
            public CommunityReportVO call() throws Exception {
                // The caller's whole map is passed as the request parameters, so its keys must be
                // the parameter names the report API takes.
                return ApiRequestProxy.acquireVO(new CommunityReportApi(), mapAction.getMap(), null);
            }
        }, communityReportVO -> handleReportResult(communityReportVO));
    }

    /**
     * Returns true only when isVOSuccess passes, and then shows the success toast. On failure the
     * server's message is shown only when its error code counts as a business error. A null result
     * returns false with no toast.
     */
    private boolean handleReportResult(CommunityReportVO result) {
        if (BaseVO.isVOSuccess(result)) {
            ToastUtils.show(RBApplication.getInstance(), R.string.report_succeed, Toast.LENGTH_SHORT);
            return true;
        } else {
            if (result != null) {
                if (BaseVO.isServerBizErrorCode(result.getErrorCode())) {
                    ToastUtils.show(RBApplication.getInstance(), result.getErrorMsg(), Toast.LENGTH_SHORT);
                }
            }
        }
        return false;
    }
}
