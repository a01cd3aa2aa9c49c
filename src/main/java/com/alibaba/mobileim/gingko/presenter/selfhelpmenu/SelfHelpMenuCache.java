/*
 * Keeps one process-wide map from shop conversation id to SelfHelpMenu, and every access to it
 * synchronizes on that map. initCache stores the account and then, on a background thread, clears
 * the map and refills it from the content-provider rows for the account's lid. After that,
 * addItem, removeItem and getItem read and change the map from any thread. getServerTime uses the
 * stored account as its clock and falls back to the device clock until initCache has run.
 */
package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuContract;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.HashMap;

public class SelfHelpMenuCache {
    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); it is read only through
     * getMinCacheTime.
     */
    private static final long MIN_QUERY_MENU_INTERNAL = 300000;//查询间隔时间
    /**
     * Null until initCache runs; while it is null, getServerTime returns System.currentTimeMillis.
     */
    private Account account;
    //缓存列表
    private final HashMap<String, SelfHelpMenu> selfMenuCache = new HashMap<String, SelfHelpMenu>();

    /**
     * Private so that the only instance is the one the holder class creates.
     */
    private SelfHelpMenuCache() {
        selfMenuCache.clear();
    }

    public long getMinCacheTime() {
        return MIN_QUERY_MENU_INTERNAL;
    }

    public long getServerTime(){
        return account!=null?account.getServerTime():System.currentTimeMillis();
    }

    //静态内部类延迟加载获取单列实例
    public static final class SelfMenuCacheHolder {
        /**
         * Created when the holder class is first initialized, on the first getInstance call; JVM
         * class initialization makes that creation happen once even across threads.
         */
        private static SelfHelpMenuCache INSTANCE = new SelfHelpMenuCache();
    }
    public static SelfHelpMenuCache getInstance() {
        return SelfMenuCacheHolder.INSTANCE;
    }

    /**
     *初始化数据库中的缓存
     */
    public void initCache(Account account, final Context context) {
        // The reload runs asynchronously, so getItem can still return null, or stale entries,
        // right after this method returns.
        this.account = account;
        // Final local copy so the anonymous Runnable can read it.
        final Account acc = this.account;
        //初始化db中的缓存
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    synchronized (selfMenuCache) {
                        selfMenuCache.clear();
                    }
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI,
                            acc.getLid(), null, null, null, null);
                    // A null or empty cursor adds nothing, which leaves the map empty after the
                    // clear above.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String shopCid = cursor.getString(cursor.getColumnIndex("shopConversationId"));
                            String menuJsonData = cursor.getString(cursor.getColumnIndex("selfMenuJson"));
                            String bgJsonData = cursor.getString(cursor.getColumnIndex("chatBgJson"));
                            long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
                            // Rows lacking a shop id or menu JSON are skipped; an empty chat
                            // background is kept as stored.
                            if (!TextUtils.isEmpty(shopCid) && !TextUtils.isEmpty(menuJsonData)) {
                                SelfHelpMenu item = new SelfHelpMenu(shopCid, menuJsonData);
                                item.setChatBgJsonData(bgJsonData);
                                item.setLastUpdateTime(lastUpdateTime);
                                // The lock is taken per row, so readers may see a partly filled
                                // cache while the load runs.
                                addItem(shopCid, item);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // Any failure ends the load with only this warning, and rows already added
                    // stay in the cache.
                    WxLog.w("SelfHelpMenuCache", "initCache failed");
                } finally {
                    // The cursor is closed on both the success and the failure path.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }, false);
    }
    /**
     * 添加到缓存中
     */
    public SelfHelpMenu addItem(String shopcid, String menuJson, String chatBgJson, long lastUpdateTime) {
        SelfHelpMenu item = null;
        // An empty shop id skips the lock and returns null.
        if(!TextUtils.isEmpty(shopcid)) {
            synchronized (selfMenuCache) {
                if (selfMenuCache.containsKey(shopcid)) {
                    // The existing object is updated in place, so callers already holding it see
                    // the new JSON; reInit runs only after all three fields are set.
                    selfMenuCache.get(shopcid).setLastUpdateTime(lastUpdateTime);
                    selfMenuCache.get(shopcid).setMenuJson(menuJson);
                    selfMenuCache.get(shopcid).setChatBgJsonData(chatBgJson);
                    selfMenuCache.get(shopcid).reInit();
                    item = selfMenuCache.get(shopcid);
                }else {
                    // Returns the new entry, not HashMap.put's previous value, which is null here
                    // because the key was absent.
                    item = new SelfHelpMenu(shopcid, menuJson, chatBgJson, lastUpdateTime);
                    selfMenuCache.put(shopcid, item);
                }
            }
        }
        return item;
    }

    /**
     * Replaces any entry for shopcid and returns the replaced one, or null if there was none.
     */
    public SelfHelpMenu addItem(String shopcid, SelfHelpMenu item) {
        synchronized (selfMenuCache) {
            return selfMenuCache.put(shopcid, item);
        }
    }

    public SelfHelpMenu removeItem(String shopcid) {
        SelfHelpMenu item = null;
        synchronized (selfMenuCache) {
            // Returns null when the shop is absent.
            if (selfMenuCache.containsKey(shopcid)) {
                item = selfMenuCache.remove(shopcid);
            }
        }
        return item;
    }

    public SelfHelpMenu getItem(String shopcid) {
        synchronized (selfMenuCache) {
            return selfMenuCache.get(shopcid);
        }
    }
}
