/*
 * Reads a MakeupResourceBean from the "result" entry of a reply and copies its resource list and
 * update flag into this object, keeping the raw JSON text as well. All three fields change only
 * when the response has a "result" key. Setters exist for the list and the raw text, but not for
 * the flag.
 */
package com.alibaba.android.rainbow_data_remote.model.resource;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.MakeupResourceBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class MakeupResourceVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject response) {
        if (null == response) {
            return;
        }

        // Without a "result" key no field is touched, so earlier values or defaults stay;
        // updateFlag defaults to false.
        if (response.containsKey("result")) {
            String resultJson = response.getString("result");
            // The raw text is saved before deserializing, so getResult holds it even when the
            // parsed bean turns out to be null.
            result = resultJson;
            MakeupResourceBean makeupResourceBean = JSON.parseObject(resultJson, new TypeReference<MakeupResourceBean>(){});
            // A null bean leaves resourceList and updateFlag as they were, while result is already
            // updated.
            if (makeupResourceBean != null) {
                resourceList = makeupResourceBean.getResourceList();
                updateFlag = makeupResourceBean.isUpdateFlag();
            }

        }
    }

    private String result;
    private List<MakeupItemBean> resourceList;
    private boolean updateFlag;

    public List<MakeupItemBean> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<MakeupItemBean> resourceList) {
        this.resourceList = resourceList;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The getter is named getUpdateFlag, not isUpdateFlag, so bean tools that look for the "is"
     * prefix will not see it as that property.
     */
    public boolean getUpdateFlag() {
        return updateFlag;
    }
}
