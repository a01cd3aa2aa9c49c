/*
 * Decodes the "result" string straight into a list of AoiMeetHomeUserBean items, with no paging
 * cursor.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoimeet;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class AoiMeetSeeHomePageAoiMeetVO extends BaseVO {

    private List<AoiMeetHomeUserBean> list;

    public List<AoiMeetHomeUserBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {return;}

        // A malformed result is logged and swallowed, so the list stays as it was, which is null
        // on a fresh instance.
        try {
            list = JSON.parseObject(jsonObject.getString("result"),new TypeReference<List<AoiMeetHomeUserBean>>(){});

        } catch (Exception e) {
            LogUtils.info("adad",e.toString());
        }
    }
}
