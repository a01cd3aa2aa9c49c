/*
 * Holds the two lists the friend picker shows: recent tribes and friends, each copied from the
 * caller's list and sorted with ContactPinyinComparator. A null input leaves that list empty,
 * never null.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import com.alibaba.android.luffy.biz.friends.widget.ContactPinyinComparator;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendListData {

    private List<SendContactBean> tribeList = new ArrayList<>();
    private List<SendContactBean> allList = new ArrayList<>();

    public FriendListData(List<SendContactBean> tribes, List<SendContactBean> friends) {
        if (tribes != null) {
            tribeList.addAll(tribes);
            // Sorting the copy leaves the caller's list untouched.
            Collections.sort(tribeList, new ContactPinyinComparator());
        }

        if (friends != null) {
            allList.addAll(friends);
            Collections.sort(allList, new ContactPinyinComparator());
        }
    }

    public List<SendContactBean> getAllList() {
        return allList;
    }

    public List<SendContactBean> getTribeList() {
        return tribeList;
    }
}
