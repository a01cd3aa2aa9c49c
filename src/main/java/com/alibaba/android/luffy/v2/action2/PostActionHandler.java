/*
 * Turns post-related UI actions into community API calls. The store registers for the five names
 * in actions, and onAction dispatches each one by name to a handler. Each handler casts the action
 * to the payload type it expects and returns without a request when the cast gives null. Otherwise
 * it passes the action, a Callable that builds the parameter map and calls ApiRequestProxy, and a
 * success test to the inherited io helper. onDataChanged always returns null, so this store
 * derives no data of its own.
 */
package com.alibaba.android.luffy.v2.action2;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityScoreDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.community.ScoreSendWithMoodApi;
import com.alibaba.android.rainbow_data_remote.api.community.ShieldOnePostApi;
import com.alibaba.android.rainbow_data_remote.api.community.UpdatePostVisibleApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

//处理动态操作的Livedata
public class PostActionHandler extends LiveDataStore {

    /**
     * These strings must match the case labels in onAction exactly, spelling included; a name
     * listed here but missing from the switch falls to default and is ignored.
     */
    private final String[] actions = {
        "action_post_score",
        "action_post_cancel_score",
        "action_post_shiled",
        "action_post_delete",
        "action_post_visible",
    };

    @Override
    public String[] getActions() {
        return actions;
    }

    @Override
    public void onAction(BaseAction action) {
        // The guard is needed because a switch on a null String throws NullPointerException; a
        // null action or action name is dropped silently.
        if (action == null || action.getAction() == null) {
            return;
        }
        switch (action.getAction()) {
            case "action_post_score":
                // 给动态点赞
                scorePost(action);
                break;
            case "action_post_cancel_score":
                cancelScore(action);
                break;
            case "action_post_shiled":
                shieldPost(action);
                break;
            case "action_post_delete":
                deletePost(action);
                break;
            case "action_post_visible":
                updatePostVisible(action);
                break;
            default:
                break;
        }
    }

    @Override
    public Object onDataChanged(StoreData data) {
        return null;
    }

    /**
     * All five handlers share this test, so for every post action success means
     * BaseVO.isVOSuccess.
     */
    private boolean isSuccessVO(BaseVO vo) {
        return BaseVO.isVOSuccess(vo);
    }

    private void deletePost(BaseAction action) {
        // Delete, cancel-score and shield all expect a GenericAction whose payload is the Long
        // post id; score and visibility instead read string values from a MapAction.
        final GenericAction<Long> postIdAction = GenericAction.classCasting(Long.class, action);
        if (postIdAction == null) {
            return;
        }
        io(action, new Callable<BaseVO>() {
            @Override
            public BaseVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                // The Long id is turned into its decimal string, for example 42 becomes "42",
                // because the parameter map holds only strings.
                paramMap.put("postId", Long.toString(postIdAction.getData()));
                return ApiRequestProxy.acquireVO(new CommunityPostDeleteApi(), paramMap, null);
            }
        }, vo -> isSuccessVO(vo));
    }

    private void scorePost(BaseAction action) {
        final MapAction mapAction = MapAction.classCasting(action);
        if (mapAction == null) {
            return;
        }
        io(action, new Callable<BaseVO>() {
            @Override
            public BaseVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                // Score reads postId and mood by key from the caller's map and forwards them
                // unchanged, so the caller must fill both keys.
                paramMap.put("postId", mapAction.getValue("postId"));
                String mood = mapAction.getValue("mood");
                paramMap.put("mood", mood);
                return ApiRequestProxy.acquireVO(new ScoreSendWithMoodApi(), paramMap, null);
            }
        }, vo -> isSuccessVO(vo));
    }

    private void cancelScore(BaseAction action) {
        final GenericAction<Long> postIdAction = GenericAction.classCasting(Long.class, action);
        if (postIdAction == null) {
            return;
        }
        io(action, new Callable<BaseVO>() {
            @Override
            public BaseVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                // Cancel uses the same Long-id payload and parameter name as delete and shield;
                // only the API class differs.
                paramMap.put("postId", Long.toString(postIdAction.getData()));
                return ApiRequestProxy.acquireVO(new CommunityScoreDeleteApi(), paramMap, null);
            }
        }, vo -> isSuccessVO(vo));
    }

    private void shieldPost(BaseAction action) {
        final GenericAction<Long> postIdAction = GenericAction.classCasting(Long.class, action);
        if (postIdAction == null) {
            return;
        }

        io(action, new Callable<BaseVO>() {
            @Override
            public BaseVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("postId", Long.toString(postIdAction.getData()));
                return ApiRequestProxy.acquireVO(new ShieldOnePostApi(), paramMap, null);
            }
        }, vo -> isSuccessVO(vo));
    }

    private void updatePostVisible(BaseAction action) {
        final MapAction mapAction = MapAction.classCasting(action);
        if (mapAction == null) {
            return;
        }
        io(action, new Callable<BaseVO>() {
            @Override
            public BaseVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("postId", mapAction.getValue("postId"));
                // The visible value is forwarded exactly as the caller stored it in the map, with
                // no conversion or check here.
                paramMap.put("visible", mapAction.getValue("visible"));
                return ApiRequestProxy.acquireVO(new UpdatePostVisibleApi(), paramMap, null);
            }
        }, vo -> isSuccessVO(vo));
    }

}
