/*
 * Deserializes the "result" entry of a reply into one BannerResourceBean, which getResult returns.
 * The whole response is logged before it is parsed.
 */
package com.alibaba.android.rainbow_data_remote.model.resource;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.BannerResourceBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

public class BannerResourceVO extends BaseVO {

    private BannerResourceBean bannerResource;

    public BannerResourceBean getResult() {
        return bannerResource;
    }


    @Override
    public void parseResponse(JSONObject response) {
        if(response == null) {
            return;
        }
        // Logs under the tag "SplashResourceVO", so these lines appear under that tag and not
        // under this class's name.
        LogUtils.i("SplashResourceVO", response.toJSONString());

        String resultStr = response.getString("result");

        // A TypeReference is passed even though the target type is not generic, and it works the
        // same as passing the class.
        bannerResource = JSON.parseObject(resultStr, new TypeReference<BannerResourceBean>() {});
    }
}
