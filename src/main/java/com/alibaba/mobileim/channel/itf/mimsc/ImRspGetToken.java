package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The server's reply to an app-token request: return code, token type and the token (a JSON
 * text). The bytes are the JSON object {"retcode": int, "type": int, "token": string}.
 */
public class ImRspGetToken extends ItfPacker {

    private int mRetcode;
    private byte mType;
    private String mToken;

    @Override
    public int unpackData(byte[] data) {
        try {
            JSONObject object = new JSONObject(new String(data, Charset.forName("UTF-8")));
            mRetcode = object.optInt("retcode");
            mType = (byte) object.optInt("type");
            mToken = object.optString("token", null);
            return 0;
        } catch (JSONException e) {
            return 3;
        }
    }

    public int getRetcode() {
        return mRetcode;
    }

    public byte getType() {
        return mType;
    }

    public String getToken() {
        return mToken;
    }
}
