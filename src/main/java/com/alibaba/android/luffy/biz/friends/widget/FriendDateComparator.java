package com.alibaba.android.luffy.biz.friends.widget;

import com.alibaba.android.luffy.biz.friends.model.FriendBean;

import java.util.Comparator;

public class FriendDateComparator implements Comparator<FriendBean> {

    @Override
    public int compare(FriendBean o1, FriendBean o2) {
        // Most recently modified sorts first, and equal times give 0. A null modified date throws.
        if (o1.getGmtModified().getTime() > o2.getGmtModified().getTime()) {
            return -1;
        }
        return o1.getGmtModified().getTime() == o2.getGmtModified().getTime() ? 0 : 1;
    }
}
