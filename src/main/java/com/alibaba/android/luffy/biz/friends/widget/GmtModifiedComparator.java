/*
 * Sorts UserInfo rows by modification time, most recent first.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import java.util.Comparator;

public class GmtModifiedComparator implements Comparator<UserInfo> {
    @Override
    public int compare(UserInfo userInfo1, UserInfo userInfo2) {
        if (userInfo1.getGmtModified().getTime() > userInfo2.getGmtModified().getTime()) {
            return -1;
        } else if (userInfo1.getGmtModified().getTime() == userInfo2.getGmtModified().getTime()) {
            return 0;
        } else {
            return 1;
        }
    }
}
