/*
 * Orders ContactBean by its first-letter pinyin field, upper-cased. Null contacts and empty
 * initials go last, initials whose first character is outside A to Z go before letters, and
 * initials of the same kind compare as strings. For example, "#", "b", "a" and an empty initial
 * sort as "#", "A", "B", then the empty one.
 */
package com.alibaba.android.luffy.biz.friends.contacts;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.realm.bean.ContactBean;

import java.util.Comparator;

public class ContactNameComparator implements Comparator<ContactBean> {
    @Override
    public int compare(ContactBean contact1, ContactBean contact2) {
        if (contact1 == null && contact2 == null) {
            return 0;
        }
        if (contact1 != null && contact2 == null) {
            return -1;
        }
        if (contact1 == null && contact2 != null) {
            return 1;
        }

        // TextUtils.isEmpty treats null and "" alike, so both sort last and equal to each other.
        if (TextUtils.isEmpty(contact1.getNameFirstPinYin()) && TextUtils.isEmpty(contact2.getNameFirstPinYin())) {
            return 0;
        }
        if (!TextUtils.isEmpty(contact1.getNameFirstPinYin()) && TextUtils.isEmpty(contact2.getNameFirstPinYin())) {
            return -1;
        }
        if (TextUtils.isEmpty(contact1.getNameFirstPinYin()) && !TextUtils.isEmpty(contact2.getNameFirstPinYin())) {
            return 1;
        }

        // Upper-casing makes "a" and "A" equal, both in the first-character test and in compareTo.
        String name1 = contact1.getNameFirstPinYin().toUpperCase();
        String name2 = contact2.getNameFirstPinYin().toUpperCase();
        char char1 = name1.charAt(0);
        char char2 = name2.charAt(0);
        boolean notCharacter1 = (char1 < 'A' || char1 > 'Z');
        boolean notCharacter2 = (char2 < 'A' || char2 > 'Z');
        // Two non-letter initials, such as "1" and "#", compare in plain string order.
        if (notCharacter1 && notCharacter2) {
            return name1.compareTo(name2);
        } else if (notCharacter1) {
            return -1;
        } else if (notCharacter2) {
            return 1;
        }
        return name1.compareTo(name2);
    }
}
