package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * A shop's shopping-guide account: its store, its guide nick and remark name.
 */
public interface IShoppingGuide {

    String getStoreName();

    String getStoreUrl();

    String getGuideNick();

    String getRemarkName();

    boolean needRemind();

    boolean isStoreGuideNow();
}
