/*
 * Static helpers that pack map parameters into actions and send them through
 * ActionDispatcher.dispatch, using the action names MapActionHandler switches on. The strings
 * built here are the ones MapActionHandler later compares to drop stale merge replies.
 */
package com.alibaba.android.geography.biz.map;

import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.ActionDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapRequest extends ActionDispatcher {

    /**
     * 根据 aoi id 列表请求 aoi 地图信息
     */
    public static void requestAoiMapInfo(List<String> aoiIds) {
        if (aoiIds == null || aoiIds.size() == 0) {
            return;
        }
        // Joined with commas and no trailing comma, e.g. ["a","b","c"] becomes "a,b,c"; a single
        // id is sent as is.
        StringBuilder ids = new StringBuilder();
        ids.append(aoiIds.get(0));
        for (int i = 1, len = aoiIds.size(); i < len; i++) {
            ids.append(",");
            ids.append(aoiIds.get(i));
        }
        ActionDispatcher.dispatch(new GenericAction.GenericActionEntity<>(ids.toString())
                .buildAction("action_map_hot_aoi_map_infos"));

    }

    /**
     * 根据 aoi ids 获取 aoi 对象
     * @param ids  逗号分隔的 aoi id
     */
    public static void requestAoiMapInfo(String ids){
        // The string is sent as given; MapActionHandler drops null or empty ids before any
        // request.
        ActionDispatcher.dispatch(new GenericAction.GenericActionEntity<>(ids)
                .buildAction("action_map_hot_aoi_map_infos"));
    }

    /**
     * 请求 aoi 列表
     */
    public static void requestHotAoiList(String aoiId){
        ActionDispatcher.dispatch(new GenericAction.GenericActionEntity<>(aoiId)
                .buildAction("action_map_hot_aoi_list"));
    }

    /**
     * 在地图移动、缩放完成后，按地图中央的经纬度请求聚合信息
     */
    public static void requestMergeInfo(double centerLat, double centerLng, long centerToUpperLeftDis, int zoom) {
        // lng, lat and distance are the keys MapActionHandler compares, so the same centre and
        // distance always yield equal strings, e.g. 30.5 becomes "30.5".
        Map<String, String> map = new HashMap<>(8);
        map.put("lng", Double.toString(centerLng));
        map.put("lat", Double.toString(centerLat));
        map.put("distance", Long.toString(centerToUpperLeftDis));
        map.put("scale",Integer.toString(zoom));
        ActionDispatcher.dispatch(new MapAction.MapActionEntity(map).buildAction("action_map_merge_info"));
    }

    /**
     * 请求 用户在 aoi 的活跃度 分数
     */
    public static void requestUserAoiScore(String aoiId) {
        ActionDispatcher.dispatch(new GenericAction.GenericActionEntity<>(aoiId)
                .buildAction("action_map_user_aoi_score"));
    }
}
