/*
 * Holds the community home page header data, filled from a response by parseResponse. The result
 * object's type value picks which of two lists gets parsed: the user list for the aoiMeet type or
 * the summary list for the recommendSpot type, while the other list keeps whatever it held before.
 * getType tells which of the two list getters carries data for this response.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.RecommSpotSummeryBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 描述: 社区首页头部数据
 */
public class HomePageHeadVO extends BaseVO {

    /**
     * 精华
     */
    public static final String HOME_HEAD_RECOMMEND_SPOT = "recommendSpot";
    /**
     * 同行
     */
    public static final String HOME_HEAD_AOI_MEET = "aoiMeet";

    /**
     * 头部类型
     * aoiMeet: 同行
     * recommendSpot: 精华
     */
    private String type;

    /**
     * 同步通行的用户数据类型
     */
    private List<AoiMeetHomeUserBean> aoiMeetList;

    /**
     * 精华数据列表
     */
    private List<RecommSpotSummeryBean> recommendSpotSummery;

    /**
     * Walks o, then result, then type, and returns early whenever one is missing, so an empty or
     * unknown type leaves both lists untouched. Any exception raised while fastjson converts a
     * list is caught and printed, and fields already written stay set; for example, type is
     * already stored when the list parse fails.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        //解析返回的json数据
        try {
            if (!o.containsKey("result")) {
                return;
            }
            JSONObject object = o.getJSONObject("result");
            if (object == null) {
                return;
            }
            if (object.containsKey("type")) {
                type = object.getString("type");
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                // Each list is parsed again from its JSON text with a TypeReference so fastjson
                // keeps the element type. A type other than the two constants is stored, but no
                // list is parsed.
                if (HOME_HEAD_AOI_MEET.equals(type)) {
                    String aoiMeetStr = object.getString("aoiMeetList");
                    aoiMeetList = JSON.parseObject(aoiMeetStr, new TypeReference<List<AoiMeetHomeUserBean>>() {});
                } else if (HOME_HEAD_RECOMMEND_SPOT.equals(type)) {
                    // The response key here is recommSpotSummery, which is spelled differently
                    // from the field recommendSpotSummery.
                    String recommendSpotSummeryStr = object.getString("recommSpotSummery");
                    recommendSpotSummery = JSON.parseObject(recommendSpotSummeryStr, new TypeReference<List<RecommSpotSummeryBean>>() {});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<AoiMeetHomeUserBean> getAoiMeetList() {
        return aoiMeetList;
    }

    public List<RecommSpotSummeryBean> getRecommendSpotSummery() {
        return recommendSpotSummery;
    }

    public String getType() {
        return type;
    }
}
