/*
 * Decodes an effect-resource response. The result field is a JSON array serialized as a string; it
 * becomes a list of EffectResourceBean, and the raw string is kept as well.
 */
package com.alibaba.android.rainbow_data_remote.model.effect;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.EffectResourceBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class EffectResourceAllVO extends BaseVO {

    private String result;
    private List<EffectResourceBean> list;

    public List<EffectResourceBean> getList() {
        return list;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        // Logs the whole response under this class's tag before anything is parsed.
        LogUtils.info("EffectResourceAllVO", data.toJSONString());
        result = data.getString("result");
        // The TypeReference keeps the element type for fastjson. A missing result gives a null
        // list here, which replaces any earlier list.
        list = JSON.parseObject(result, new TypeReference<List<EffectResourceBean>>() {
        });

    }

    public void setList(List<EffectResourceBean> list) {
        this.list = list;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
