/*
 * Same paged feed request as AoiFeedSeeByPageApi, sent under the aoipost getAoiPostByRankDesc API
 * name instead.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

public class AoiFeedSeeByPageRankApi extends AoiFeedSeeByPageApi {
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getAoiPostByRankDesc";
    }
}
