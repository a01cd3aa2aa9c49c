/*
 * Decodes the result field, a JSON string array, into a list of label strings.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class GetUserShowLabelVO extends BaseVO {

    private List<String> list;

    public List<String> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String listJson = jsonObject.getString("result");
        // Only a null result is skipped. The list stays null until a response carries one, and
        // fastjson builds a List<String> through the TypeReference.
        if (listJson!= null) {
            list = JSON.parseObject(listJson, new TypeReference<List<String>>(){});
        }

    }
}
