/*
 * Parses a filter recommendation response whose result field holds a JSON string. fastjson decodes
 * that string into an AISceneFilterAllBean, and the bean's scene list and update flag are copied
 * into this object. The raw string is kept in result, and the setters let callers replace any of
 * these fields directly.
 */
package com.alibaba.android.rainbow_data_remote.model.effect;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AISceneFilterAllBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FilterSceneListBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜特效
 */
public class AISceneFilterAllVO extends BaseVO {

    private String result;
    /**
     * The list starts empty, so before parsing the getter returns a non-null list. After parsing
     * it holds whatever the bean returned.
     */
    private List<FilterSceneListBean> recommendFilterList = new ArrayList<>();
    private boolean updateFlag = false;

    public List<FilterSceneListBean> getRecommendFilterList() {
        return recommendFilterList;
    }

    public String getResult() {
        return result;
    }

    public boolean getUpdateFlag() {
        return updateFlag;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        // Without a result key nothing is touched, so defaults or earlier values remain.
        if (data.containsKey("result")) {
            result = data.getString("result");
            // An empty result string is stored but not parsed, which leaves the list and the flag
            // unchanged.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            AISceneFilterAllBean allBean =
                    JSON.parseObject(result, new TypeReference<AISceneFilterAllBean>() {
                    });
            if (allBean != null) {
                recommendFilterList = allBean.getSceneList();
                updateFlag = allBean.isUpdateFlag();
            }
        }
    }

    public void setRecommendFilterList(List<FilterSceneListBean> recommendFilterList) {
        this.recommendFilterList = recommendFilterList;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }
}
