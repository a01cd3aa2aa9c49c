/*
 * Holds one page of partner entries plus the paging state, a next page number and a has-more flag,
 * read from the result object. parseResponse sets the two paging fields only when their keys exist
 * and then parses the list. Setters let a caller change each value directly.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPartnerBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 描述: Aoi中召唤游侠
 */
public class AoiPartnerVO extends BaseVO {
    //data 分页使用
    private long nextPage;
    private boolean hasNextPage;
    private List<AoiPartnerBean> list;

    /**
     * Both paging keys are checked with containsKey, so an absent key keeps the earlier value.
     * nextPage is read as an Integer and widened to long. Any exception, such as a key that is
     * present with a null value failing on unboxing, is caught, and fields already written stay
     * set.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        JSONObject object = o.getJSONObject("result");
        if (object == null) {
            return;
        }
        try {

            if (object.containsKey("nextPage")) {
                nextPage = object.getInteger("nextPage");
            }
            if (object.containsKey("hasNextPage")) {
                hasNextPage = object.getBoolean("hasNextPage");
            }
            // The list is parsed last, so a failure here still leaves nextPage and hasNextPage
            // updated from this response.
            String listJson = object.getString("list");
            List<AoiPartnerBean> partnerList = JSON.parseArray(listJson, AoiPartnerBean.class);
            this.list = partnerList;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public long getNextPage() {
        return nextPage;
    }

    public void setNextPage(long nextPage) {
        this.nextPage = nextPage;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<AoiPartnerBean> getList() {
        return list;
    }

    public void setList(List<AoiPartnerBean> list) {
        this.list = list;
    }

}
