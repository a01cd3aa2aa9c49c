/*
 * Orders friend requests newest first, for use with a sort.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class FriendRequestComparator implements Comparator<FriendRequestBean>{

    @Override
    public int compare(FriendRequestBean friendRequestBean1, FriendRequestBean friendRequestBean2) {
        // A new formatter is built on every call, so calls share no formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time1 = 0L;
        long time2 = 0L;
        if (TextUtils.isEmpty(friendRequestBean1.getFollowedTime())) {
            time1 = friendRequestBean1.getSendTime();
        } else {
            try {
                time1 = sdf.parse(friendRequestBean1.getFollowedTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(friendRequestBean2.getFollowedTime())) {
            time2 = friendRequestBean2.getSendTime();
        } else {
            try {
                time2 = sdf.parse(friendRequestBean2.getFollowedTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (time1 > time2) {
            return -1;
        } else if (time1 < time2) {
            return 1;
        } else {
            return 0;
        }
    }
}
