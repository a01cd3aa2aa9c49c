/*
 * Parses the result string of a hot-label response into an ArrayList of HotLabelBean. A setter
 * lets callers replace the list.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.HotLabelBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class HotLabelVO extends BaseVO {

    private List<HotLabelBean> labelBeans;

    public List<HotLabelBean> getLabelBeans() {
        return labelBeans;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        String range = jsonObject.getString("result");
        // Any parse exception is caught and ignored, so malformed input leaves labelBeans at its
        // previous value, which is null if it was never set.
        try {
            labelBeans = JSON.parseObject(range, new TypeReference<ArrayList<HotLabelBean>>() {
            });
        } catch (Exception e) {
        }
    }

    public void setLabelBeans(List<HotLabelBean> labelBeans) {
        this.labelBeans = labelBeans;
    }
}
