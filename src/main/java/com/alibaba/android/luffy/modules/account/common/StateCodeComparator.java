/*
 * Orders state code entries for a lettered list. Non-null entries come before null ones, and
 * entries with an index before those with an empty index. Entries whose index starts with 'A' to
 * 'Z' come before all others and are ordered by pinyin among themselves. Two entries outside 'A'
 * to 'Z' compare equal, so a stable sort keeps them in their input order.
 */
package com.alibaba.android.luffy.modules.account.common;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.account.model.StateCodeBean;

import java.util.Comparator;

public class StateCodeComparator implements Comparator<StateCodeBean> {

    @Override
    public int compare(StateCodeBean o1, StateCodeBean o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 != null && o2 == null) {
            return -1;
        }

        if (o1 == null && o2 != null) {
            return 1;
        }

        if (TextUtils.isEmpty(o1.getItemForIndex()) && TextUtils.isEmpty(o2.getItemForIndex())) {
            return 0;
        }

        if (!TextUtils.isEmpty(o1.getItemForIndex()) && TextUtils.isEmpty(o2.getItemForIndex())) {
            return -1;
        }

        if (TextUtils.isEmpty(o1.getItemForIndex()) && !TextUtils.isEmpty(o2.getItemForIndex())) {
            return 1;
        }

        // Only the first character counts; a lowercase letter falls outside 'A' to 'Z' and is
        // treated like a digit or symbol.
        int codeOver1 = o1.getItemForIndex().charAt(0);
        int codeOver2 = o2.getItemForIndex().charAt(0);

        boolean useNum_one = false;
        boolean useNum_two = false;

        if (codeOver1 <= 'Z' && codeOver1 >= 'A') {
        } else {
            useNum_one = true;
        }

        if (codeOver2 <= 'Z' && codeOver2 >= 'A') {
        } else {
            useNum_two = true;
        }

        if (!useNum_one && !useNum_two) {
            // Among letter entries, those with empty pinyin go after those that have pinyin.
            if (TextUtils.isEmpty(o1.getItemPinYin()) && TextUtils.isEmpty(o2.getItemPinYin())) {
                return 0;
            }

            if (TextUtils.isEmpty(o1.getItemPinYin())) {
                return 1;
            }

            if (TextUtils.isEmpty(o2.getItemPinYin())) {
                return -1;
            }

            // String.compareTo works by UTF-16 code unit, so case matters: "Zhong" sorts before
            // "an".
            return o1.getItemPinYin().compareTo(o2.getItemPinYin());
        } else if (!useNum_one && useNum_two) {
            return -1;
        } else if (useNum_one && useNum_two) {
            // Two entries outside 'A' to 'Z' compare equal whatever their index or pinyin.
            return 0;
        } else {
            return 1;
        }
    }
}
