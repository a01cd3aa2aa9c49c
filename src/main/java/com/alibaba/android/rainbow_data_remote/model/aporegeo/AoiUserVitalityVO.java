/*
 * Binds the "result" entry of a response to one AoiUserVitalityBean, the per-user score breakdown,
 * and exposes it through getUserVitality.
 */
package com.alibaba.android.rainbow_data_remote.model.aporegeo;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiUserVitalityBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

public class AoiUserVitalityVO extends BaseVO {
    private AoiUserVitalityBean userVitality;

    public AoiUserVitalityBean getUserVitality() {
        return userVitality;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if(response==null){
            return;
        }
        try {
            if(response.containsKey("result")){
                // getString turns the result value into JSON text, and the anonymous TypeReference
                // names the target type; exceptions are only printed, so on failure userVitality
                // keeps its earlier value.
                userVitality=JSON.parseObject(response.getString("result"), new TypeReference<AoiUserVitalityBean>(){});
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
