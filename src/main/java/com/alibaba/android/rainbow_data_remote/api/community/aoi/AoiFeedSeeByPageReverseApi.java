/*
 * Reuses every AoiFeedSeeByPageApi setting and the same VO parsing, swapping in only the
 * seeByPageReverse API name.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

public class AoiFeedSeeByPageReverseApi extends AoiFeedSeeByPageApi {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiFeed.seeByPageReverse";
    }
}
