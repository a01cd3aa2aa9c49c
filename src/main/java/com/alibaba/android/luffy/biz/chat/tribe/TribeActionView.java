/*
 * Callback contract through which a tribe operation presenter reports create, invite, expel, leave
 * and rename outcomes back to the screen that started them.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import com.alibaba.android.rainbow_data_remote.model.tribe.TribeInfo;

import java.util.List;

/**
 * 群操作
 */
public interface TribeActionView {
    void showCreateTribeView( TribeInfo tribeInfo, String taskId, String message );

    void showInviteView( List<String> successUid, String taskId, String message );

    void showExpelView( boolean isSuc );

    void showLogoutView( boolean isSuc );

    void updateTribeName( String tribeName, String result, String msg );

}
