/*
 * Maps the result string of an add-label response onto an AddLabelBean through JsonParseUtil, and
 * keeps the bean for getAddLabelBean.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

public class AddLabelVO extends BaseVO {
    private AddLabelBean addLabelBean;

    public AddLabelBean getAddLabelBean() {
        return addLabelBean;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // The stored bean is whatever JsonParseUtil returns for the result string, and it replaces
        // any earlier value.
        addLabelBean = JsonParseUtil.parserJsonObject(AddLabelBean.class, jsonObject.getString("result"));
    }
}
