/*
 * Reuses PoiFeedSeeByPageApi whole, changing only the API name its getter returns.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

public class PoiFeedSeeByPageRankApi extends PoiFeedSeeByPageApi {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getPoiPostByTimeDesc";
    }
}
