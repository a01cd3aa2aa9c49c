/*
 * Callback contract for a screen that shows a tribe list, join results, tribe details with the
 * user's role, and friend counts.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;

import java.util.List;

public interface TribeView {

    void showTribeListView( List<String> tribeList );

    void showTribeJoinView( TribeInfoBean tribeInfo, String taskId, String message );

    void showTribeInfoView( TribeInfoBean tribeInfo, int userRole );

    void showTribeFriendsView( int count, List<String> friends );

}
