/*
 * Reads the progress of smart-album processing from a response. It logs the raw payload, then
 * copies the optional status string and new-face count out of the nested "result" object. The two
 * public constants hold the status values InProcess and Finished, and setters let the same fields
 * be filled by hand.
 */
package com.alibaba.android.rainbow_data_remote.model.scanphoto;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class SmartAlbumStatusVO extends BaseVO {
    /**
     * Log tag for the payload dump in parseResponse.
     */
    private final String tag = "SmartAlbumStatusVO";
    public static final String STATUS_IN_PROCESS = "InProcess";
    public static final String STATUS_FINISH = "Finished";
    private String status;
    private int newFaceCount;

    public int getNewFaceCount() {
        return newFaceCount;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void parseResponse(JSONObject data) {
                if (data == null)
            return;
        // The whole payload is logged before "result" is checked, so every non-null response is
        // recorded.
        LogUtils.info(tag, "data " + data.toJSONString());
        JSONObject result = data.getJSONObject("result");
        // A payload without a "result" object leaves both fields as they were.
        if (result == null)
            return;
        // Each key is optional: an absent key keeps the field's current value, which is null
        // status and zero count on a new object.
        if (result.containsKey("status")) {
            status = result.getString("status");
        }
        if (result.containsKey("newFaceCount")) {
            newFaceCount = result.getInteger("newFaceCount");
        }

             }

    public void setNewFaceCount(int newFaceCount) {
        this.newFaceCount = newFaceCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
