/*
 * Parses a blacklist response: the "result" text is read as a JSON array of BlackUserBean and
 * exposed through getList.
 */
package com.alibaba.android.rainbow_data_remote.model.setting;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SettingGetBlackListVO extends BaseVO {


    /**
     * Package-private, so code in this package can read it without the getter.
     */
    List<BlackUserBean> list;

    public List<BlackUserBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) return;
        try {
            // If parsing fails, the error is logged at info level and list keeps its previous
            // value.
            list = JSON.parseArray(data.getString("result"), BlackUserBean.class);
        } catch (Exception e) {
            LogUtils.info("SettingGetBlackListVO", e.toString());
        }
    }
}
