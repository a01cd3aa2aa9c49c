/*
 * A load callback that captures the requesting activity and eight text fields of a location when
 * the request is made. When the result arrives, it passes those fields unchanged to the activity's
 * handleCreateResult, along with the result code and the response cast to CreateCustomPoiVO.
 */
package com.alibaba.android.geography.biz.explore;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.rainbow_data_remote.model.lbs.CreateCustomPoiVO;

/**
 * Carries the submitted POI fields to the result, so PoiCreateActivity can build the new PoiBean
 * from what was sent.
 */
public final class CreatePoiCallback implements RainbowDataRouter.LoadCallback {
    public final PoiCreateActivity activity;
    public final String poiName;
    public final String township;
    public final String district;
    public final String city;
    public final String province;
    public final String country;
    public final String aoiId;
    public final String aoiName;

    public CreatePoiCallback(PoiCreateActivity activity, String poiName, String township, String district,
                             String city, String province, String country, String aoiId, String aoiName) {
        this.activity = activity;
        this.poiName = poiName;
        this.township = township;
        this.district = district;
        this.city = city;
        this.province = province;
        this.country = country;
        this.aoiId = aoiId;
        this.aoiName = aoiName;
    }

    @Override
    public final void onApiLoaded(String resultCode, Object vo) {
        // A model of another type makes the cast throw ClassCastException; a null model is passed
        // on as null.
        activity.handleCreateResult(poiName, township, district, city, province, country, aoiId, aoiName,
                resultCode, (CreateCustomPoiVO) vo);
    }
}
