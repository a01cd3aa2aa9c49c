package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.wxlib.util.IWxCallback;

/**
 * The self-help menus of the shops an account chats with, kept in memory and in the store.
 */
public interface ISelfHelpMenuManager {

    void getAllMenuJson(IWxCallback callback);

    SelfHelpMenu getMenuForShop(String shopCid);

    void getMenusFromServer(String shopCid, IWxCallback callback);

    void addSelfMenu(String shopcid, String menuJson, long lastUpdateTime);

    void addSelfMenu(SelfHelpMenu menu);

    void deleteSelfMenu(SelfHelpMenu menu);

    void deleteSelfMenu(String shopCid);
}
