/*
 * Defines a sort order for contacts by the pinyin of their names. Entries whose first pinyin
 * letter is not A–Z come before all others, and ties are broken by comparing the full pinyin
 * without regard to case.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.helper;

import com.alibaba.android.luffy.biz.friends.model.ContactBean;

import java.util.Comparator;

public class ContactComparator implements Comparator<ContactBean> {

    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        int compareResult = 0;
        // charAt(0) requires a non-empty first-pinyin string on both beans.
        char firstLetter1 = o1.getNameFirstPinYin().charAt(0);
        char firstLetter2 = o2.getNameFirstPinYin().charAt(0);
        // Only uppercase A–Z counts as a normal letter, so a digit, '#' or a lowercase letter is
        // special.
        boolean firstLetterSpecial1 = (firstLetter1 < 'A' || firstLetter1 > 'Z');
        boolean firstLetterSpecial2 = (firstLetter2 < 'A' || firstLetter2 > 'Z');
        // For example, '#' against 'B' gives -1, so the '#' contact sorts first.
        if (firstLetterSpecial1 && !firstLetterSpecial2) {
            compareResult = -1;
        } else if (!firstLetterSpecial1 && firstLetterSpecial2) {
            compareResult = 1;
        } else {
            if (!firstLetterSpecial1 && !firstLetterSpecial2) { // 都是正常字母
                // For example, "li" against "Wang" compares "LI" with "WANG" and returns a
                // negative value.
                compareResult = o1.getNamePinYin().toUpperCase().compareTo(o2.getNamePinYin().toUpperCase());
            } else {
                compareResult = o1.getNamePinYin().toUpperCase().compareTo(o2.getNamePinYin().toUpperCase());
            }
        }
        return compareResult;
    }
}
