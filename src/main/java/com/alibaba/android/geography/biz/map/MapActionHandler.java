/*
 * A store that maps four map action names to API calls made through io and reshapes their results.
 * A merge-info request records the lng, lat and distance strings it sent, and onDataChanged passes
 * a merge response on only when its action carries the same strings, so replies to an older camera
 * position are dropped. User score requests map their reply to a long, and AOI map info requests
 * keep the reply only when successful.
 */
package com.alibaba.android.geography.biz.map;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.AoiUserVitalityApi;
import com.alibaba.android.rainbow_data_remote.api.SearchAoiApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiMapInfoApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiUserVitalityVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiMapInfoVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiMapBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.SearchAoiVO;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActionHandler extends LiveDataStore {
    /**
     * Strings from the latest merge-info action, written before its request starts and read by
     * filterMergeInfo for each reply.
     */
    private String lastLng;
    private String lastLat;
    private String lastDistance;
    /**
     * Names returned by getActions; a name listed here but without a case in onAction is accepted
     * and ignored.
     */
    private String[] actions = {
            "action_map_merge_info",
            "action_map_hot_aoi_list",
            "action_map_hot_aoi_map_infos",
            "action_map_user_aoi_score",
    };

    @Override
    public String[] getActions() {
        return actions;
    }

    @Override
    public void onAction(BaseAction action) {
        if (action == null) {
            return;
        }
        // Action names not matched below do no work.
        switch (action.getAction()) {
            case "action_map_merge_info":
                handleMergeInfo(action);
                break;
            case "action_map_hot_aoi_list":
                handleHotAoiList(action);
                break;
            case "action_map_user_aoi_score":
                loadUserAoiScore(action);
                break;
            case "action_map_hot_aoi_map_infos":
                loadAoiMapInfo(action);
                break;
        }
    }

    @Override
    public Object onDataChanged(StoreData data) {
        if (data == null) {
            return null;
        }
        BaseAction action =  data.getAction();
        // Only merge-info data is reshaped here; every other action makes this method return null.
        switch (action.getAction()) {
            case "action_map_merge_info":
                return filterMergeInfo(action, (SearchAoiVO) data.getRawData());
            default:
                return null;
        }
    }

    private List<AoiMapBean> filterMergeInfo(BaseAction action, SearchAoiVO searchAoiVO) {
        if (action == null || !(action instanceof MapAction)) {
            return null;
        }
        MapAction mapAction = (MapAction) action;
        Map<String, String> map = mapAction.getMap();
        String newLng = map.get("lng");
        String newLat = map.get("lat");
        String newDistance = map.get("distance");
        // A response is passed on only when lng, lat and distance all equal the last sent
        // strings; otherwise it becomes null. The values compare as the strings MapRequest built
        // with Double.toString and Long.toString.
        if (TextUtils.equals(newLng, lastLng)
                && TextUtils.equals(newLat, lastLat)
                && TextUtils.equals(newDistance, lastDistance)) {
            return extractAoiList(searchAoiVO);
        }
        return null;
    }

    private void handleHotAoiList(BaseAction action) {
    }

    private void loadUserAoiScore(BaseAction action) {
        // When classCasting yields null, no request is made.
        GenericAction<String> genericAction = GenericAction.classCasting(String.class, action);
        if (genericAction == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("aoiId", genericAction.getData());
        io(action
                , () -> (AoiUserVitalityVO) ApiRequestProxy.acquireVO(new AoiUserVitalityApi(), params, null)
                , this::extractTotalScore);

    }

    private void handleMergeInfo(BaseAction action) {
        if (action == null || !(action instanceof MapAction)) {
            return;
        }
        MapAction mapAction = (MapAction) action;
        Map<String, String> map = mapAction.getMap();
        if (map == null) {
            return;
        }
        // Recorded before io is called, so a reply to any earlier request that arrives after this
        // point no longer matches.
        lastLng = map.get("lng");
        lastLat = map.get("lat");
        lastDistance = map.get("distance");
        io(action,
                () -> ApiRequestProxy.acquireVO(new SearchAoiApi(), mapAction.getMap(), null));
    }

    private void loadAoiMapInfo(BaseAction action) {
        GenericAction<String> genericAction = GenericAction.classCasting(String.class, action);
        if (genericAction == null) {
            return;
        }
        // A null or empty id string sends no request.
        if (TextUtils.isEmpty(genericAction.getData())) {
            return;
        }
        io(action,
                () -> {
                    Map<String, String> params = new HashMap<>(2);
                    params.put("aoiIds", genericAction.getData());
                    return (AoiMapInfoVO) ApiRequestProxy
                            .acquireVO(new AoiMapInfoApi(), params, null);
                }, this::validateAoiMapInfo);
    }

    /**
     * Returns -1 when the reply is unsuccessful or has no vitality data.
     */
    private long extractTotalScore(AoiUserVitalityVO aoiUserVitalityVO) {
        if (BaseVO.isVOSuccess(aoiUserVitalityVO) && aoiUserVitalityVO.getUserVitality() != null) {
            return aoiUserVitalityVO.getUserVitality().getTotalScore();
        } else {
            return -1;
        }
    }


    /**
     * Unsuccessful replies become null.
     */
    private AoiMapInfoVO validateAoiMapInfo(AoiMapInfoVO aoiMapInfoVO) {
        if (BaseVO.isVOSuccess(aoiMapInfoVO)) {
            return aoiMapInfoVO;
        }
        return null;
    }

    /**
     * Unsuccessful replies become null; a successful one passes its list on as is.
     */
    private List<AoiMapBean> extractAoiList(SearchAoiVO searchAoiVO) {
        if (BaseVO.isVOSuccess(searchAoiVO)) {
            return searchAoiVO.getList();
        }
        return null;
    }
}
