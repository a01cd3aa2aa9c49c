/*
 * Turns the "result" array of an area search response into a list of SearchAoiInfoBean by writing
 * the array back to JSON text and binding each element to the bean class. The key check, the array
 * read and the binding all sit inside the try block, so any failure is printed and logged under
 * this class's name.
 */
package com.alibaba.android.rainbow_data_remote.model.aporegeo;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SearchAoiInfoBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * @description: 查询AOI信息
 **/
public class SearchAoiInfoVO extends BaseVO {
    /**
     * Null rather than empty when no "result" array arrives or the parse fails before any value
     * was set.
     */
    private List<SearchAoiInfoBean> aoiInfoList;

    public List<SearchAoiInfoBean> getAoiInfoList() {
        return aoiInfoList;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response == null) {
            return;
        }

        try {
            if (!response.containsKey("result")) {
                return;
            }

            JSONArray dealResult = response.getJSONArray("result");
            if (dealResult == null) {
                return;
            }
            aoiInfoList = JSON.parseArray(dealResult.toJSONString(), SearchAoiInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("SearchAoiInfoVO", e.toString());
        }
    }
}
