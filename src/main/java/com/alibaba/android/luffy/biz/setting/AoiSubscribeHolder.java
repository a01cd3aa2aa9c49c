/*
 * Holds two LiveData channels, one for subscribed AOIs and one for followed AOIs, each created by
 * its getter on first use.
 */
package com.alibaba.android.luffy.biz.setting;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiSubscribeListVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowAoiVO;

public class AoiSubscribeHolder {
    private MutableLiveData<AoiSubscribeListVO> subscribeAoiData;
    private MutableLiveData<UserAoiFollowAoiVO> followAoiData;

    /**
     * Returns the same object on every later call, so all observers and posters share one
     * instance; the first call creates it with no value.
     */
    public MutableLiveData<UserAoiFollowAoiVO> getFollowAoi() {
        if (followAoiData == null)
            followAoiData = new MutableLiveData<>();
        return followAoiData;
    }


    public MutableLiveData<AoiSubscribeListVO> getSubscribeAoi() {
        if (subscribeAoiData == null)
            subscribeAoiData = new MutableLiveData<>();
        return subscribeAoiData;
    }


}
