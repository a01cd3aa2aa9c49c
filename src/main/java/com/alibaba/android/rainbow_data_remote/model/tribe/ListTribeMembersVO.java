/*
 * Parses a tribe's member list: the "result" entry is read as a TribeMemberBean array through
 * JsonParseUtil and returned by getMembers.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ListTribeMembersVO extends BaseVO {
    private List<TribeMemberBean> members;

    public List<TribeMemberBean> getMembers() {
        return members;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (null == data) {
            return;
        }

        String result = data.getString("result");
        // Only null is skipped here, so an empty string still reaches the parser.
        if (null != result) {
            // Any parse exception is caught and dropped, which leaves members at its prior value,
            // null on a new object.
            try {
                members = JsonParseUtil.parserJsonArray(TribeMemberBean.class, result);
            } catch (Exception e) {
            }
        }
    }
}
