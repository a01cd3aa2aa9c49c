/*
 * Parses the reply that tells whether new posts for friends exist into one BadgeModel, read
 * through getBadgeModel.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/***
 * 查询是否有发布新帖子给好友看接口
 *
 */
public class NewPostQueryVO extends BaseVO {
    private BadgeModel badgeModel;

    public BadgeModel getBadgeModel() {
        return badgeModel;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String resultStr = result.getString("result");
        // "result" holds JSON object text, which is mapped onto a single BadgeModel rather than a
        // list.
        badgeModel = JSON.parseObject(resultStr, BadgeModel.class);
    }
}
