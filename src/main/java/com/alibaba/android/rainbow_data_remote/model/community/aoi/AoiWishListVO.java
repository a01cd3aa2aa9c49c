/*
 * Parses the wish list from the result text into AoiPoiWishModel objects; setList lets a caller
 * replace the list.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AoiWishListVO extends BaseVO {
    private List<AoiPoiWishModel> list;

    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        String result = o.getString("result");

        // Only a null result returns early; an empty string still goes to parseArray. Parse
        // exceptions are caught and printed, keeping the previous list.
        if (result == null) {
            return;
        }
        try {
            List<AoiPoiWishModel> wishList = JSON.parseArray(result, AoiPoiWishModel.class);
            list = wishList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setList(List<AoiPoiWishModel> list) {
        this.list = list;
    }

    public List<AoiPoiWishModel> getList() {
        return list;
    }
}
