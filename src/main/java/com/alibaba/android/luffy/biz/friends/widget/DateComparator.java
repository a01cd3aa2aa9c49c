/*
 * Orders friend requests newest first. Each request's time is its followed time parsed as
 * "yyyy-MM-dd HH:mm:ss" in the default time zone, or its send time when the followed time is
 * empty, and the send time is compared directly with the parsed millisecond value.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.friends.model.FriendRequestBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<FriendRequestBean> {

    @Override
    public int compare(FriendRequestBean o1, FriendRequestBean o2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A followed time that fails to parse leaves its value at 0, so that request sorts after
        // any request with a positive time.
        long o1GmtM = 0L, o2GmtM = 0L;
        if (TextUtils.isEmpty(o1.getFollowedTime())) {
            o1GmtM = o1.getSendTime();
        } else {
            try {
                Date d = format.parse(o1.getFollowedTime());
                o1GmtM = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(o2.getFollowedTime())) {
            o2GmtM = o2.getSendTime();
        } else {
            try {
                Date d = format.parse(o2.getFollowedTime());
                o2GmtM = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Equal times give 0.
        if (o1GmtM > o2GmtM) {
            return -1;
        }
        if (o1GmtM < o2GmtM) {
            return 1;
        }
        return 0;
    }
}
