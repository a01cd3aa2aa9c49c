/*
 * Two string keys per item: a pinyin value and an index value.
 */
package com.alibaba.android.luffy.modules.account.common;

public interface IndexableItem {
    public String getItemPinYin();
    public String getItemForIndex();
}
