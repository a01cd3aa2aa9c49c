/*
 * Gives a list item an index string, whose first character drives grouping and ordering, and a
 * pinyin string used for sorting.
 */
package com.alibaba.android.luffy.biz.account.contract;

public interface ContractItemInterface {
    String getItemForIndex();
    String getItemPinYin();
}
