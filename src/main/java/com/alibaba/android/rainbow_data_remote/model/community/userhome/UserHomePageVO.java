/*
 * Parses the home page reply into one UserHomePageBean, then forwards its own getters and setters
 * to that bean. Reads and writes through this VO and through getHomePageBean therefore see the
 * same state. parseResponse must have filled the bean, or setHomePageBean must have supplied one,
 * before any forwarding method is called.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;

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
        // An absent "result" key returns before parsing and leaves homePageBean unchanged, which
        // is null unless setHomePageBean ran earlier.
        if(homePage == null){
            return;
        }
        homePageBean = JSON.parseObject(homePage, UserHomePageBean.class);
    }

    public void setHomePageBean(UserHomePageBean homePageBean) {
        this.homePageBean = homePageBean;
    }

    // The page's fields, read and written through homePageBean.

    public long getUid() {
        // Dereferences homePageBean without a check, so with no parsed or set bean this throws
        // NullPointerException; the same holds for every forwarding method below.
        return homePageBean.getUid();
    }

    public String getUserAvatar() {
        return homePageBean.getUserAvatar();
    }

    public String getUserBrief() {
        return homePageBean.getUserBrief();
    }

    public Date getUserDob() {
        return homePageBean.getUserDob();
    }

    public String getUserGender() {
        return homePageBean.getUserGender();
    }

    public String getUserName() {
        return homePageBean.getUserName();
    }

    public int getUserPostCount() {
        return homePageBean.getUserPostCount();
    }

    public int getUserScanTimes() {
        return homePageBean.getUserScanTimes();
    }

    public int getUserSeenTimes() {
        return homePageBean.getUserSeenTimes();
    }

    public boolean isFollow() {
        return homePageBean.isFollow();
    }

    public boolean isFriend() {
        return homePageBean.isFriend();
    }

    public ArrayList<LabelResultListBean> getLabelResultList() {
        return homePageBean.getLabelResultList();
    }

    /**
     * Writes through to the shared bean, so a UserHomePageBean obtained earlier from
     * getHomePageBean reflects the new value.
     */
    public void setFollow(boolean value) {
        homePageBean.setFollow(value);
    }

    public void setFriend(boolean value) {
        homePageBean.setFriend(value);
    }

    public void setLabelResultList(ArrayList<LabelResultListBean> value) {
        homePageBean.setLabelResultList(value);
    }

    public void setUserAvatar(String value) {
        homePageBean.setUserAvatar(value);
    }

    public void setUserBrief(String value) {
        homePageBean.setUserBrief(value);
    }

    public void setUserName(String value) {
        homePageBean.setUserName(value);
    }
}
