/*
 * Parses the full member list of a tribe. The "result" array is read as TribeMemberBean items
 * through JsonParseUtil and returned by getAllTribeList.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class GetTribeAllMemberVO extends BaseVO {
    private List<TribeMemberBean> allTribeList;

    public List<TribeMemberBean> getAllTribeList() {
        return allTribeList;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        String json = data.toJSONString();
        JSONObject root = JSON.parseObject(new String(json));
        // fastjson getString gives a nested array as its JSON text, so that text can be parsed
        // again into typed items.
        String result = root.getString("result");

        // A missing or empty result skips parsing and leaves allTribeList unchanged, which is null
        // on a new object.
        if (!TextUtils.isEmpty(result)) {
            allTribeList = JsonParseUtil.parserJsonArray(TribeMemberBean.class, result);
        }
    }

}
