/*
 * Reads two flags from a response whose result field is a JSON object string: whether the face is
 * lit, and whether face invite codes are enabled. A key that is absent sets its flag to false, and
 * toString prints both flags.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CheckFaceLightedVO extends BaseVO {

    private boolean faceLighted;
    private boolean faceInviteCodeEnable;

    public boolean getFaceInviteCodeEnable() {
        return faceInviteCodeEnable;
    }

    public boolean isFaceLighted() {
        return faceLighted;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        String result = jsonObject.getString("result");
        // An empty result leaves both flags at their previous values, which are false if nothing
        // was parsed before.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        JSONObject resultJson = JSON.parseObject(result);

        // The key is checked first so that a missing field means false instead of reading an
        // absent Boolean.
        if (resultJson.containsKey("isFaceLighted")) {
            faceLighted = resultJson.getBoolean("isFaceLighted");
        } else {
            faceLighted = false;
        }

        if (resultJson.containsKey("faceInviteCodeEnabled")) {
            faceInviteCodeEnable = resultJson.getBoolean("faceInviteCodeEnabled");
        } else {
            faceInviteCodeEnable = false;
        }
    }


    @Override
    public String toString() {
        // The labels printed differ from the field names, for example
        // CheckFaceLightedVO{mIsFaceLighted=true, mFaceInviteCodeEnable=false}.
        return "CheckFaceLightedVO{" +
                "mIsFaceLighted=" + faceLighted +
                ", mFaceInviteCodeEnable=" + faceInviteCodeEnable +
                '}';
    }


}
