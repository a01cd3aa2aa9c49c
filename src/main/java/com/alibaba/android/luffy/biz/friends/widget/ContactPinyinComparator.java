/*
 * Sorts SendContactBean or UserInfo objects by name pinyin. Null objects go last, then empty
 * pinyin, and names whose first character is outside A–Z follow those that start with a letter;
 * within each group names compare case-insensitively. compare handles the null and empty cases and
 * hands two non-empty strings to compareNamePinyin.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import java.util.Comparator;

public class ContactPinyinComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // Nulls sort after non-null values.
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 != null && o2 == null) {
            return -1;
        } else if (o1 == null && o2 != null) {
            return 1;
        }
        String firstPinyin = null;
        String secondPinyin = null;
        // The type is chosen by o1 alone and o2 is cast to the same type; objects of neither type
        // leave both pinyins null and compare as equal.
        if (o1 instanceof SendContactBean) {
            firstPinyin = ((SendContactBean) o1).getNamePinyin();
            secondPinyin = ((SendContactBean) o2).getNamePinyin();
        } else if(o1 instanceof UserInfo){
            firstPinyin = ((UserInfo) o1).getNamePinyin();
            secondPinyin = ((UserInfo)o2).getNamePinyin();
        }

        // Empty or null pinyin sorts after non-empty pinyin.
        if (TextUtils.isEmpty(firstPinyin) && TextUtils.isEmpty(secondPinyin)) {
            return 0;
        } else if (!TextUtils.isEmpty(firstPinyin) && TextUtils.isEmpty(secondPinyin)) {
            return -1;
        } else if (TextUtils.isEmpty(firstPinyin) && !TextUtils.isEmpty(secondPinyin)) {
            return 1;
        }

        return compareNamePinyin(firstPinyin, secondPinyin);
    }

    private int compareNamePinyin(String firstPinyin, String secondPinyin) {
        // 以首字母非英文的列表放在字母列表后
        boolean isFirstNotEnglish = true;
        boolean isSecondNotEnglish = true;
        char firstFirstChar, secondFirstChar;
        // Example: "2ge" against "zhang" returns 1, because '2' is outside A–Z while 'Z' is
        // inside, so zhang comes first.
        firstFirstChar = firstPinyin.toUpperCase().charAt(0);
        secondFirstChar = secondPinyin.toUpperCase().charAt(0);
        if (firstFirstChar >= 'A' && firstFirstChar <= 'Z') {
            isFirstNotEnglish = false;
        }
        if (secondFirstChar >= 'A' && secondFirstChar <= 'Z') {
            isSecondNotEnglish = false;
        }
        if (isFirstNotEnglish && !isSecondNotEnglish) {
            return 1;
        } else if (!isFirstNotEnglish && isSecondNotEnglish) {
            return -1;
        }

        // When both strings start with a letter, or both don't, they fall through to a
        // case-insensitive comparison, e.g. "li" against "Liu" compares "LI" with "LIU" and
        // returns a negative number.
        return firstPinyin.toUpperCase().compareTo(secondPinyin.toUpperCase());
    }
}
