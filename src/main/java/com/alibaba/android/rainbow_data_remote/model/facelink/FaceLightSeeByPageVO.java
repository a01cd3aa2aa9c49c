/*
 * Reads one page of a paged listing. result holds the cursor for the next request and a values
 * array, which JsonParseUtil turns into FaceLightBean items.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class FaceLightSeeByPageVO extends BaseVO {

    private long nextCursor;
    private List<FaceLightBean> list;

    public List<FaceLightBean> getList() {
        return list;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // Unlike most sibling models, this one reads result as a nested object, not as a string to
        // parse again.
        JSONObject resultJson = jsonObject.getJSONObject("result");
        // A missing nextCursor, as on the last page, reads as 0.
        nextCursor = resultJson.getLongValue("nextCursor");
        String value = resultJson.getString("values");
        // values is fetched as JSON text and passed to JsonParseUtil, whose output replaces the
        // list.
        list = JsonParseUtil.parserJsonArray(FaceLightBean.class, value);
    }
}
