/*
 * Orders state-code entries so that those whose index starts with an uppercase A–Z letter come
 * first, sorted by pinyin.
 */
package com.alibaba.android.luffy.biz.account.contract;

import com.alibaba.android.luffy.biz.account.model.StateCodeBean;

import java.util.Comparator;

public class StateCodeComparator implements Comparator<StateCodeBean> {
    @Override
    public int compare(StateCodeBean lhs, StateCodeBean rhs) {
        char lhsFirstChar = lhs.getItemForIndex().charAt(0);
        char rhsFirstChar = rhs.getItemForIndex().charAt(0);
        if ((lhsFirstChar >= 'A') && (lhsFirstChar <= 'Z')) {
            if ((rhsFirstChar >= 'A') && (rhsFirstChar <= 'Z')) {
                return lhs.getItemPinYin().compareTo(rhs.getItemPinYin());
            } else {
                return -1;
            }
        } else {
            // Entries not starting with A–Z go after letter entries and compare equal among
            // themselves. A stable sort therefore keeps their given order.
            return ((rhsFirstChar >= 'A') && (rhsFirstChar <= 'Z')) ? 1 : 0;
        }
    }
}
