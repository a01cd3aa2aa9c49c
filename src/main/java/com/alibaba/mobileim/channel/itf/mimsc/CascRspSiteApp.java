package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The reply of a server site app: its return code and the reply data (a JSON text the caller
 * reads). The bytes are the JSON object {"retcode": int, "rspData": string}.
 */
public class CascRspSiteApp extends ItfPacker {

    private int mRetcode;
    private String mRspData;

    @Override
    public int unpackData(byte[] data) {
        try {
            JSONObject object = new JSONObject(new String(data, Charset.forName("UTF-8")));
            mRetcode = object.optInt("retcode");
            mRspData = object.optString("rspData", null);
            return 0;
        } catch (JSONException e) {
            return 3;
        }
    }

    public int getRetcode() {
        return mRetcode;
    }

    public String getRspData() {
        return mRspData;
    }
}
