/*
 * Stores the string "result" of a response as a share URL, which can be read and written through
 * the getter and setter.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class CommunityFriendShareUrlVO extends BaseVO {


    private String shareUrl;

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // getString returns null for a missing "result" and a string form for non-string values;
        // any exception is only logged and leaves shareUrl unchanged.
        try {
            shareUrl = jsonObject.getString("result");
        } catch (Exception e) {
            LogUtils.info("CommunityAoiConfigVO", "parse configBean error: " + e.toString());
        }
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
