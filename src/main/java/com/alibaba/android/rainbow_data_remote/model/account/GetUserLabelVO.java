/*
 * Converts the data's "result" array into a list of UserSelectLabelBean.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserSelectLabelBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class GetUserLabelVO extends BaseVO {
    private List<UserSelectLabelBean> selectLabelList;

    public List<UserSelectLabelBean> getSelectLabelList() {
        return selectLabelList;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        try {


            if (!data.containsKey("result")) {
                return;
            }
            // A missing key or null array returns early and leaves the list null.
            JSONArray result = data.getJSONArray("result");
            if (result == null) {
                return;
            }
            // The array is serialized back to text and parsed again with the bean class.
            // Exceptions, for example when "result" is not an array, are printed and logged rather
            // than thrown.
            selectLabelList = JSON.parseArray(result.toJSONString(), UserSelectLabelBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("GetUserLabelVO", e.toString());
        }
    }
}
