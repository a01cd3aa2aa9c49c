package com.alibaba.android.luffy.biz.setting;

import androidx.lifecycle.t;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiSubscribeListVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowAoiVO;

public class AoiSubscribeHolder {
    private t<AoiSubscribeListVO> subscribeAoiData;
    private t<UserAoiFollowAoiVO> followAoiData;

    /**
     * Created on first request; later calls return the same instance, so all callers share it.
     */
    public t<UserAoiFollowAoiVO> getFollowAoi() {
        if (followAoiData == null)
            followAoiData = new t<>();
        return followAoiData;
    }


    /**
     * Same lazy creation as getFollowAoi: one instance per holder.
     */
    public t<AoiSubscribeListVO> getSubscribeAoi() {
        if (subscribeAoiData == null)
            subscribeAoiData = new t<>();
        return subscribeAoiData;
    }


}
