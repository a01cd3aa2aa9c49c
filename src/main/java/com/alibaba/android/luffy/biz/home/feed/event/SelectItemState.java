/*
 * Carries a single int selection value, set once in the constructor.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class SelectItemState {
    private int selectItem;

    public SelectItemState(int selectItem) {
        this.selectItem = selectItem;
    }

    public int getSelectItem() {
        return selectItem;
    }
}
