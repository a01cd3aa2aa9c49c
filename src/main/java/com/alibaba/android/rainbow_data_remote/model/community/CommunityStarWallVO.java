/*
 * Parses the "result" entry as a JSON array of SubStarFaceRankContent and exposes the list through
 * getStarWallUsers.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CommunityStarWallVO extends BaseVO {
    private List<SubStarFaceRankContent> starWallUsers;

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // No try block surrounds this call, so malformed array text throws out of parseResponse; a
        // null envelope leaves the list as it was.
        starWallUsers = JSON.parseArray(jsonObject.getString("result"), SubStarFaceRankContent.class);

    }

    public List<SubStarFaceRankContent> getStarWallUsers() {
        return starWallUsers;
    }

}
