/*
 * Orders contacts for a sorted list. Contacts whose first character is English sort first. Ties
 * are then broken by a default-locale Collator on the first character, and then on the display
 * name. Subclasses supply the contact type.
 */
package com.alibaba.mobileim.gingko.model.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.text.Collator;

public abstract class AbstractContact implements IWxContact{
	/**
	 * Shared by all instances; it uses the default locale in effect when the class loads.
	 */
	private static final Collator collator = Collator.getInstance();
    /**
     * 进行先后比较， <br>
     * 1.先按名称首字符进行比较，<br>
     * 2.如果相同，则比较显示名
     * @param another
     * @return -1:小于\0:等于\1:大于
     */
	public int compareTo(IWxContact another) {
        // A null contact always sorts after this one.
        if (another == null)
            return -1;

        boolean f1 = this.isFirstCharEnglish();
        boolean f2 = another.isFirstCharEnglish();
        // 若有一个是英文，则优先参加，另一个总是大于英文
        if (f1) {
            if (!f2)
                return -1;
        } else {
            if (f2)
                return 1;
        }
        // 先按照首字符进行比较，若相同，再按显示名比较大小。
        String s1 = getFirstChar();
        String s2 = another.getFirstChar();
        s1 = (s1 == null ? "" : s1);
        s2 = (s2 == null ? "" : s2);
        int ret = collator.compare(s1, s2);
        if (ret == 0) {// 首字符相同的情况下，再对字符串进行比较
            // A null display name sorts after a non-null one, and two null names compare equal.
            if (getShowName() == null) {
                ret = (another.getShowName() == null ? 0 : 1);
            } else if (another.getShowName() == null) {
                ret = -1;
            } else {
                ret = collator.compare(getShowName(), another.getShowName());
            }
        }
        return ret;
    }

    /** The kind of contact (friend, stranger, black listed ...) as the contact list keeps it. */
    public abstract int getType();
}
