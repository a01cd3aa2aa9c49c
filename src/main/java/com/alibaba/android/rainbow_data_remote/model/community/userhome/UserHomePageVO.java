package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/***
 * 拉取个人主页信息接口
 *
 */
public class UserHomePageVO extends BaseVO {
    private UserHomePageBean homePageBean;

    public UserHomePageBean getHomePageBean() {
        return homePageBean;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        String homePage = result.getString("result");
        // A missing "result" returns before parsing. homePageBean then stays as it was, which is
        // null on a fresh instance.
        if(homePage == null){
            return;
        }
        homePageBean = JSON.parseObject(homePage, UserHomePageBean.class);
    }

    public void setHomePageBean(UserHomePageBean homePageBean) {
        this.homePageBean = homePageBean;
    }
}
