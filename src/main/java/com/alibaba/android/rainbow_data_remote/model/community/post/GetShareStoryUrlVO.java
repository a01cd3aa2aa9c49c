/*
 * Parses a response whose result field is the share link for a story and keeps that string for
 * callers.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class GetShareStoryUrlVO extends BaseVO{
    private String shareStoryUrl;

    public String getShareStoryUrl() {
        return shareStoryUrl;
    }

    @Override
    public void parseResponse(final JSONObject jsonObj) {
        // A null response, a missing result key or any exception while reading leaves
        // shareStoryUrl unchanged, which is null on a fresh object.
        if(jsonObj == null) {
            return;
        }

        try{
            if(!jsonObj.containsKey("result")) {
                return;
            }
            shareStoryUrl = jsonObj.getString("result");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
