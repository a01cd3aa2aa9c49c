/*
 * Keeps a reply's "result" text and its parse into a SplashResourceBean, after logging the whole
 * response. Getters and setters expose both fields, and each setter changes only its own field.
 */
package com.alibaba.android.rainbow_data_remote.model.resource;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SplashResourceBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

public class SplashResourceVO extends BaseVO {

    public String getResult() {
        return result;
    }

    private String result;

    public SplashResourceBean getSplashResource() {
        return splashResource;
    }

    public void setSplashResource(SplashResourceBean splashResource) {
        this.splashResource = splashResource;
    }

    private SplashResourceBean splashResource;


    @Override
    public void parseResponse(JSONObject response) {
        if (null == response) {
            return;
        }

        LogUtils.i("SplashResourceVO", response.toJSONString());

        // The raw text is stored before parsing, so getResult holds the server's string even if
        // building the bean fails.
        result = response.getString("result");
        splashResource = JSON.parseObject(result,new TypeReference<SplashResourceBean>(){});
    }

    /**
     * Changing result here does not re-parse it, so splashResource keeps whatever was set or
     * parsed before.
     */
    public void setResult(String result) {
        this.result = result;
    }


}
