/*
 * Holds the data for the forward picker: a recent-recipient list kept in the given order, a friend
 * list sorted with PinyinComparator, and a map from each uppercase pinyin initial to its first
 * position in that sorted list, all built once in the constructor.
 */
package com.alibaba.android.luffy.biz.sendedit.bean;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.friends.model.FriendBean;
import com.alibaba.android.luffy.biz.friends.widget.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内容对象
 */
public class SendEditContent {
    private List<FriendBean> mRecentList = new ArrayList<>();
    private List<FriendBean> mAllList = new ArrayList<>();
    private Map<Character, Integer> mIndexMap = new HashMap<>();

    private PinyinComparator mComparator = new PinyinComparator();

    /**
     * Null lists become empty. Items are copied into this object's own lists, so sorting never
     * reorders the caller's list. The sort must run before initIndexMap because the stored indexes
     * point into the sorted order.
     */
    public SendEditContent(List<FriendBean> recentList, List<FriendBean> allList) {
        if (recentList != null) {
            mRecentList.addAll(recentList);
        }
        if (allList != null) {
            mAllList.addAll(allList);
            Collections.sort(mAllList, mComparator);
        }
        initIndexMap();
    }

    /**
     * 最近转发的人
     */
    public List<FriendBean> getRecentList() {
        return mRecentList;
    }

    /**
     * 所有的好友
     */
    public List<FriendBean> getAllList() {
        return mAllList;
    }

    public Map<Character, Integer> getIndexMap() {
        return mIndexMap;
    }

    /**
     * Marks where each run of equal initials starts. For example, initials A, A, B give {A=0,
     * B=2}. Entries with empty pinyin are skipped.
     */
    private void initIndexMap() {
        char middle = 0;
        for (int i = 0; i < mAllList.size(); i++) {
            FriendBean bean = mAllList.get(i);
            if (!TextUtils.isEmpty(bean.getNamePinyin())) {
                char cur = bean.getNamePinyin().toUpperCase().charAt(0);
                if (middle != cur) {
                    mIndexMap.put(cur, i);
                    middle = cur;
                }
            }
        }
    }
}
