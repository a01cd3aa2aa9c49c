/*
 * Serves self-help menus per shop through ISelfHelpMenuManager and keeps the shared
 * SelfHelpMenuCache and the content-provider table for the account's lid in step. Each write
 * updates the cache first and then the table, through replaceValue or deleteValue. getMenuForShop
 * and getMenusFromServer read only the cache, while getAllMenuJson queries the table on a worker
 * thread. Call initSelfHelpMenu first so that the cache is filled from the table.
 */
package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuContract;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class SelfHelpMenuManager implements ISelfHelpMenuManager {
    private static final String TAG = "SelfHelpMenuManager";
    /**
     * Its lid selects the table rows for every query, replace and delete in this class.
     */
    private Account account;
    /**
     * The process-wide singleton, so every manager instance reads and writes the same entries.
     */
    private SelfHelpMenuCache cache;
    private Context context;

    public SelfHelpMenuManager(Account account, Context context) {
        this.account = account;
        this.context = context;
        cache = SelfHelpMenuCache.getInstance();
    }

    /**
     * Returns before the cache is filled, because initCache loads in the background.
     */
    public void initSelfHelpMenu(){
        cache.initCache(account, context);
        WxLog.d(TAG, "initSelfHelpMenu finished");
    }


    @Override
    public void getAllMenuJson(final IWxCallback callback) {
        // The callback runs on the worker thread, not on the caller's thread.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI,
                            account.getLid(), null, null, null, null);
                    // A null or empty cursor is reported as onError(-1).
                    if (cursor != null && cursor.moveToFirst()) {
                        List<SelfHelpMenu> list = new ArrayList<SelfHelpMenu>();
                        do {
                            String shopCid = cursor.getString(cursor.getColumnIndex("shopConversationId"));
                            String menuJsonData = cursor.getString(cursor.getColumnIndex("selfMenuJson"));

                            // Only the shop id and the menu JSON are read; the items carry no chat
                            // background or update time.
                            SelfHelpMenu item = new SelfHelpMenu(shopCid, menuJsonData);
                            // Rows whose item has an empty shop id are dropped, so onSuccess can
                            // receive an empty list.
                            if (!TextUtils.isEmpty(item.getShopId())) {
                                list.add(item);
                            }
                        } while (cursor.moveToNext());

                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(-1, "DB中暂无数据");
                        }
                    }
                } finally {
                    // There is no catch block, so a query failure propagates on the worker thread
                    // and the callback is never called.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    @Override
    public SelfHelpMenu getMenuForShop(String shopCid) {
        return cache.getItem(shopCid);
    }

    @Override
    public void getMenusFromServer(final String shopCid, final IWxCallback callback) {
        // The Runnable reads only the cache, so the callback reports whatever the cache holds for
        // shopCid when TaskReceiverMgr runs it; a missing entry gives onError(-1).
        TaskReceiverMgr.getInstance().beginTask(7, shopCid, new Runnable() {
            @Override
            public void run() {
                SelfHelpMenu selfHelpMenu = cache.getItem(shopCid);
                if (callback != null) {
                    if (selfHelpMenu != null) {
                        callback.onSuccess(selfHelpMenu);
                    } else {
                        callback.onError(-1, "查询环节失败了");
                    }
                }
            }
        });
    }

    /**
     * 保存到数据库中
     */
    @Override
    public void addSelfMenu(String shopcid, String menuJson, long lastUpdateTime) {
        SelfHelpMenu item = cache.getItem(shopcid);

        // An empty menu for a cached shop with no background deletes the shop from both the cache
        // and the table. If a background exists, the entry is kept so the background survives.
        if(item != null && TextUtils.isEmpty(menuJson) && TextUtils.isEmpty(item.getChatBgJsonData())){
            deleteSelfMenu(shopcid);
        }else {
            if (item == null) {
                // New entries get an empty background string rather than null.
                item = new SelfHelpMenu(shopcid, menuJson, lastUpdateTime);
                item.setChatBgJsonData("");
                cache.addItem(shopcid, item);
            } else {
                // Keeps the cached background and updates the cached object in place; item is that
                // same object, so the row written below holds the new values.
                cache.addItem(shopcid, menuJson, item.getChatBgJsonData(), lastUpdateTime);
            }
            ContentValues values = item.parseToSelfHelpMenuDBModel().getContentValues();

            DataBaseUtils.replaceValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(), values);
        }
    }

    @Override
    public void addSelfMenu(SelfHelpMenu menu) {
        // All four fields are copied, including the background, into the cache's own entry; menu
        // itself is never stored, so later changes to menu do not reach the cache.
        cache.addItem(menu.getShopId(), menu.getMenuJson(), menu.getChatBgJsonData(), menu.getLastUpdateTime());
        ContentValues values = menu.parseToSelfHelpMenuDBModel().getContentValues();
        DataBaseUtils.replaceValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(), values);
    }

    @Override
    public void deleteSelfMenu(SelfHelpMenu menu) {
        // A null menu changes nothing.
        if (menu != null) {
            cache.removeItem(menu.getShopId());
            DataBaseUtils.deleteValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(),
                    "shopConversationId=?", new String[]{menu.getShopId()});
        }
    }

    @Override
    public void deleteSelfMenu(String shopCid) {
        // An empty id changes nothing.
        if (!TextUtils.isEmpty(shopCid)) {
            cache.removeItem(shopCid);
            // Deletes the table rows whose shopConversationId matches, in addition to removing the
            // cache entry.
            DataBaseUtils.deleteValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(),
                    "shopConversationId=?", new String[]{shopCid});
        }
    }
}
