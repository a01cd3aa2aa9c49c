/*
 * Lists the requests the send-edit screen can issue; SendEditPresenter answers each through a
 * SendEditCallback method, some only on success.
 */
package com.alibaba.android.luffy.biz.sendedit.contact;

import java.util.List;

public interface SendEditRequester {

    void requestHasPost();

    void requestPoiAreaInfo(String aoiId);

    void requestCustomPoiInfo(String aoiId);

    void requestPoiInfo(String deviceIds);

    void requestContact();

    void requestPostIsNewLive(String aoiId, String poiId, String loc);

    void requestUserRelationship(List<Long> uids);

    void requestShowLabels();

    void requestStoryList(boolean isRefresh);
}
