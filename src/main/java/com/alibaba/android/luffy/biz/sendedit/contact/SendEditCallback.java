/*
 * Declares the replies for the send-edit screen's requests, which SendEditPresenter delivers on
 * the Android main thread. On failure, area info, live state, labels and stories still arrive,
 * with false or null. Post status, custom POIs, device POIs and friend relations are not delivered
 * at all on failure.
 */
package com.alibaba.android.luffy.biz.sendedit.contact;

import com.alibaba.android.luffy.biz.sendedit.bean.ContactGroups;
import com.alibaba.android.rainbow_data_remote.model.bean.CustomPoiBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.LiveStateModel;

import java.util.List;

public interface SendEditCallback {

    // 显示是否发过动态
    void setUserHasPost(boolean hasPost);

    /**
     * success is false and list is null when the area request fails; aoiId is the id that was
     * requested in either case.
     */
    void requestPoiAreaInfo(boolean success, String aoiId, List<PoiAreaBean> list);

    void requestContactComplete(ContactGroups groups);

    void requestCustomPoiInfo(String aoiId, List<CustomPoiBean> list);

    /**
     * Called only for a successful reply with a non-null list; every returned relation lands in
     * exactly one of the two lists.
     */
    void requestFriendRelation(List<Long> friendUids, List<Long> others);

    void requestUserLabels(List<String> labels);

    /**
     * isRefresh echoes the request flag; storyModels is null on failure and may be empty on
     * success.
     */
    void requestStories(boolean isRefresh, List<FeedStoryDetailModel> storyModels);

    void requestBTPoiInfo(List<CustomPoiBean> list);

    void requestPostIsNewLive(LiveStateModel model);
}
