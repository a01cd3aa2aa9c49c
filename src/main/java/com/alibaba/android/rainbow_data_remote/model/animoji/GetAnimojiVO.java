/*
 * Holds one animoji record, made of address, type, cover and uId, taken from the "result" object
 * of a response. parseResponse first logs the full response at info level. It then copies each of
 * the four known keys that is present into its field and exposes the values through getters.
 */
package com.alibaba.android.rainbow_data_remote.model.animoji;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class GetAnimojiVO extends BaseVO {
    /**
     * A primitive long, so it reads 0 until a response supplies "uId".
     */
    private long uId;
    private String animojiAddr;
    private String animojiType;
    private String animojiCover;

    public String getAnimojiAddr() {
        return animojiAddr;
    }

    public String getAnimojiCover() {
        return animojiCover;
    }

    public String getAnimojiType() {
        return animojiType;
    }

    public long getuId() {
        return uId;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {

            return;
        }
        // The whole response is logged before any parsing, so replies that lack "result" still
        // appear in the log.
        LogUtils.info("Char","parseResponse " + result.toString());
        // A missing or null "result" leaves every field untouched. The key checks below keep a
        // partial result from clearing fields.
        JSONObject jResult =  result.getJSONObject("result");
        if (jResult == null) {
            return;
        }
        if(jResult.containsKey("animojiAddr")){
            animojiAddr= jResult.getString("animojiAddr");
        }
        if(jResult.containsKey("animojiType")){
            animojiType=jResult.getString("animojiType");
        }
        if(jResult.containsKey("uId")){
            // getLong converts the "uId" value to a Long, which is then stored in the primitive
            // field.
            uId = jResult.getLong("uId");
        }
        if(jResult.containsKey("animojiCover")){
            animojiCover=jResult.getString("animojiCover");
        }

    }
}
