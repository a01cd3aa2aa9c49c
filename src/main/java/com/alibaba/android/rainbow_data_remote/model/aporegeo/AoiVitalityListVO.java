/*
 * Parses one page of an activity ranking: the "result" text is parsed into an object, and from it
 * are read the ranked entries, the next page number and a has-next-page flag. Each of the three
 * keys is optional and read on its own, so a missing key leaves its field at its default or
 * earlier value. Exceptions are printed and logged under this class's name.
 */
package com.alibaba.android.rainbow_data_remote.model.aporegeo;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiListVitalityBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class AoiVitalityListVO extends BaseVO {
    /**
     * Defaults to false, so a response without "hasNextPage" reads as having no further page.
     */
    private boolean hasNextPage = false;
    /**
     * Stays 0 when the response carries no "nextPage".
     */
    private int nextPageNum;
    private List<AoiListVitalityBean> vitalityList;

    public int getNextPageNum() {
        return nextPageNum;
    }

    public List<AoiListVitalityBean> getVitalityList() {
        return vitalityList;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if (response == null) {
            return;
        }
        try {
            if (response.containsKey("result")) {
                JSONObject dealResult = JSON.parseObject(response.getString("result"));
                if (dealResult == null) {
                    return;
                }
                if (dealResult.containsKey("list")) {
                    // Bound through a generic TypeReference so each element becomes an
                    // AoiListVitalityBean.
                    vitalityList = JSON.parseObject(dealResult.getString("list"), new TypeReference<List<AoiListVitalityBean>>(){});
                }
                if(dealResult.containsKey("nextPage")){
                    // getInteger gives an Integer that is unboxed here; a null value throws, is
                    // caught below, and leaves the list already set in place.
                    nextPageNum = dealResult.getInteger("nextPage");
                }
                if(dealResult.containsKey("hasNextPage")){
                    hasNextPage = dealResult.getBoolean("hasNextPage");
                }
            }
        } catch (Exception pException) {
            pException.printStackTrace();
            LogUtils.error("AoiVitalityListVO","exception: " + pException.toString());
        }
    }
}
