// Stand-in for the update SDK's MtlUpdateParser: reads an update server answer (UTF-8 JSON with
// "success" and "data": {"version", "downloadUrl", "updateInfoJson"}) with Android's org.json.
package com.alibaba.android.update4mtl;

import com.alibaba.android.update4mtl.model.MtlUpdateData;
import com.alibaba.android.update4mtl.model.MtlUpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MtlUpdateParser {

    public static MtlUpdateResponse byte2Object(byte[] body) throws JSONException {
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        MtlUpdateResponse response = new MtlUpdateResponse();
        response.success = json.optBoolean("success");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            response.data = new MtlUpdateData();
            response.data.version = data.optString("version", null);
            response.data.downloadUrl = data.optString("downloadUrl", null);
            response.data.updateInfoJson = data.optString("updateInfoJson", null);
        }
        return response;
    }
}
