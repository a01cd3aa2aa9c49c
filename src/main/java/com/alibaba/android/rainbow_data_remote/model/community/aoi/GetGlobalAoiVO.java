/*
 * Parses the global hot aoi list from the result text into SubHotAoiContent items.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 描述: GetGlobalAoiVO
 */
public class GetGlobalAoiVO extends BaseVO {
    private List<SubHotAoiContent> aoiList;

    /**
     * Parses through a TypeReference to keep the element type. On any exception it logs under the
     * tag GlobalAoiApi instead of printing a stack trace, and aoiList keeps its earlier value.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        //解析返回的json数据
        try {

            String result = o.getString("result");
            List<SubHotAoiContent> list = JSON.parseObject(result, new TypeReference<List<SubHotAoiContent>>() {});
            this.aoiList = list;

        } catch (Exception e) {
            LogUtils.error("GlobalAoiApi", "parse aois error: " + e);
        }
    }

    public List<SubHotAoiContent> getAoiList() {
        return aoiList;
    }
}
