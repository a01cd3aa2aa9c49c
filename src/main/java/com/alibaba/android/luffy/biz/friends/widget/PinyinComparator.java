/*
 * Sorts friends by name pinyin, compared case-insensitively. Names whose pinyin starts with A–Z
 * come first, names starting with any other character come after them, and names with empty pinyin
 * come last.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.friends.model.FriendBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendBean> {

    @Override
    public int compare(FriendBean o1, FriendBean o2) {

        // Names with empty pinyin sort after all others and compare as equal among themselves.
        boolean firstEmpty = TextUtils.isEmpty(o1.getNamePinyin());
        boolean secondEmpty = TextUtils.isEmpty(o2.getNamePinyin());
        if (firstEmpty || secondEmpty) {
            return firstEmpty == secondEmpty ? 0 : (firstEmpty ? 1 : -1);
        }

        // A flag is 1 when the upper-cased first character falls outside A–Z. For example, "zhang"
        // against "3d": 'Z' is a letter and '3' is not, so the result is -1 and zhang comes first.
        int firstIsChar = 0, secondIsChar = 0;

        char of1 = o1.getNamePinyin().toUpperCase().charAt(0);
        char ot1 = o2.getNamePinyin().toUpperCase().charAt(0);

        if (of1 < 'A' || of1 > 'Z') {
            firstIsChar = 1;
        }

        if (ot1 < 'A' || ot1 > 'Z') {
            secondIsChar = 1;
        }

        // When both first characters are letters, or both are not, the whole upper-cased strings
        // are compared.
        if (firstIsChar != 0 && secondIsChar != 0) {
            return o1.getNamePinyin().toUpperCase().compareTo(o2.getNamePinyin().toUpperCase());
        } else if (firstIsChar == 0) {
            if (secondIsChar != 0) {
                return -1;
            } else {
                return o1.getNamePinyin().toUpperCase().compareTo(o2.getNamePinyin().toUpperCase());
            }
        } else {
            return 1;
        }

    }
}
