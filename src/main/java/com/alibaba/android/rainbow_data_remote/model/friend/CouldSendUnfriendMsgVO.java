/*
 * Reads the "result" field of a reply as a UserChattingInfoBean; the bean can also be assigned
 * directly through its setter.
 */
package com.alibaba.android.rainbow_data_remote.model.friend;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserChattingInfoBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CouldSendUnfriendMsgVO extends BaseVO {

    private UserChattingInfoBean userChattingInfoBean;


    public UserChattingInfoBean getUserChattingInfoBean() {
        return userChattingInfoBean;
    }

    public void setUserChattingInfoBean(UserChattingInfoBean userChattingInfoBean) {
        this.userChattingInfoBean = userChattingInfoBean;
    }

    @Override
    public void parseResponse(JSONObject responseBody) {
        if(responseBody==null)
            return;
        // The body is serialized and reparsed into a separate JSONObject before "result" is taken
        // from that copy as text.
        String temp= responseBody.toJSONString();
        JSONObject mJsonObject= JSON.parseObject(new String(temp));
        String dataJson = mJsonObject.getString("result");
        // Any exception from converting the text is caught and discarded without logging, and the
        // assignment is skipped, so the bean keeps its earlier value.
        try{
            userChattingInfoBean= JSON.parseObject(dataJson, UserChattingInfoBean.class);

        }catch (Exception e){

        }

    }
}
