/*
 * Reads an OAuth token response into fields that callers read back through the getters.
 * parseResponse looks inside the "result" object for the access and refresh tokens, their expiry
 * values, the uid and the isNew flag. It then pulls "face" out of a JSON string nested under
 * "thirdInfo". A null response or a null "result" returns early, so the fields keep their defaults
 * or the values from an earlier parse.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OAuthTokenGetVO extends BaseVO {

    private String accessToken;
    private String uid2;
    private String refreshToken;
    private long accessTokenExpiresTime;
    private long refreshTokenExpiresTime;
    private boolean newUser;
    private String face;

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenExpiresTime() {
        return accessTokenExpiresTime;
    }

    public String getFace() {
        return face;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenExpiresTime() {
        return refreshTokenExpiresTime;
    }

    /**
     * Returns the value parsed from the response's "uid" key, which is held in uid2.
     */
    public String getUid() {
        return uid2;
    }

    public boolean isNew() {
        return newUser;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }

        JSONObject jObject = result.getJSONObject("result");
        if (jObject != null) {
            accessToken = jObject.getString("accessToken");
            uid2 = jObject.getString("uid");
            refreshToken = jObject.getString("refreshToken");
            accessTokenExpiresTime = jObject.getLong("accessTokenExpiresTime");
            refreshTokenExpiresTime = jObject.getLong("refreshTokenExpiresTime");
            newUser = jObject.getBoolean("isNew");

            // "thirdInfo" is read as text and parsed a second time, because face sits inside that
            // nested JSON rather than in "result" itself. face is assigned only when the string is
            // present and parses to an object.
            String thirdInfo = jObject.getString("thirdInfo");
            JSONObject thirdInfoJsonObj = JSON.parseObject(thirdInfo);
            if (thirdInfo != null && thirdInfoJsonObj != null) {
                face = thirdInfoJsonObj.getString("face");
            }
        }
    }

    @Override
    public String toString() {
        return "OAuthTokenGetVO{" +
                "accessToken='" + accessToken + '\'' +
                ", uid='" + uid2 + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", accessTokenExpiresTime=" + accessTokenExpiresTime +
                ", refreshTokenExpiresTime=" + refreshTokenExpiresTime +
                ", isNew=" + newUser +
                ", face='" + face + '\'' +
                '}';
    }
}
