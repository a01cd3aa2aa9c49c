/*
 * Handles taps on the self-help menu bar of a chat screen and decides when the menu and its chat
 * background should be fetched again. A tap logs analytics through TBSMenuEvent, raises the item's
 * click count and writes that count into the action's data JSON. For actions other than dial and
 * H5 it also shows a progress popup below the bar's parent. The item, or for goods-list actions
 * the GoodsCardManager, is then passed to TaskReceiverMgr with a runnable that clears the item's
 * title from requestCache and closes the popup. requestCache and progressTitle are shared between
 * clicks and those runnables, and destroy() closes any popup still showing.
 */
package com.alibaba.mobileim.kit.selfhelpmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.chatbackground.ChatBackground;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.widget.SelfMenuViewManager;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.ui.selfhelpmenu.SelfHelpMenuBar;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.NetworkUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfHelpMenuUtil implements SelfHelpMenuBar.OnMenuItemClickListener {

    private static final String TAG = "SelfHelpMenuUtil";
    private Activity context;
    private ChattingFragment chattingFragment;

    private ISelfHelpMenuManager selfHelpMenuManager;
    private SelfHelpMenuBar selfHelpMenuBar;

    /**
     * Stays 0 unless a non-negative id was given; it is sent as itemId inside eventBonding by
     * addClickNumToAction.
     */
    private long itemId;
    private String shopId;
    /**
     * Pixel sizes worked out once from 20dp and 200dp for the popup's vertical offset and width.
     */
    private int yOffset;
    private int width;
    private PopupWindow showProgressWindow;
    /**
     * Title of the item whose click last showed the popup. A dismiss task compares it with its own
     * title, so an older task does not close a popup shown for a different item.
     */
    private String progressTitle;
    private LinearLayout progressLayout;
    /**
     * Titles whose task is still running. Items that share a title also share one entry.
     */
    private Set<String> requestCache = new HashSet<String>();
    private GoodsCardManager goodsCardManager;
    private SelfMenuViewManager mSelfMenuViewManager;
    private UserContext mUserContext;
    private static final long QUERY_MENU_INTERNAL = 5 * 60 * 1000; //单位毫秒
    private static final String H5_OPEN = "wangwang://h5/open?url=";
    private static final String DIAL_ACTION = "wangwang://system/dial?num=";
    private static final String GOODS_LIST_ACTION = "wangx://recommendItems/show";
    private static final String GOODS_LIST_ACTION_WX = "wangx://mtop/request";


    public SelfHelpMenuUtil(UserContext userContext, ChattingFragment chattingFragment, String shopId, long itemId, SelfHelpMenuBar selfHelpMenuBar) {
        this.itemId = 0l;
        this.mUserContext = userContext;
        this.chattingFragment = chattingFragment;
        this.context = chattingFragment.getActivity();
        this.shopId = shopId;
        if (itemId >= 0) {
            this.itemId = itemId;
        }
        this.selfHelpMenuBar = selfHelpMenuBar;
        this.selfHelpMenuManager = mUserContext.getIMCore().getSelfHelpMenuManager();

        yOffset = DensityUtil.dip2px(context, 20);
        width = DensityUtil.dip2px(context, 200);
    }

    public void setSelfHelpMenuViewManager(SelfMenuViewManager mSelfMenuViewManager) {
        this.mSelfMenuViewManager = mSelfMenuViewManager;
    }

    public GoodsCardManager getGoodsCardManager() {
        return goodsCardManager;
    }

    public void setGoodsCardManager(GoodsCardManager goodsCardManager) {
        this.goodsCardManager = goodsCardManager;
    }

    /**
     * Reuses the inflated layout but builds a new PopupWindow each time, after closing the old
     * one. The popup is centred below the bar's parent: with a parent 1080px wide and a width of
     * 600px, the x offset is (1080 - 600) / 2 = 240.
     */
    private void showProgressWindow() {
        if (progressLayout == null) {
            progressLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.aliwx_self_help_menu_click_progress_layout, null);
        }
        hideProgressWindow();
        progressLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showProgressWindow = new PopupWindow(context);
        showProgressWindow.setContentView(progressLayout);
        showProgressWindow.setWidth(width);
        showProgressWindow.setHeight(progressLayout.getMeasuredHeight());
        showProgressWindow.setOutsideTouchable(false);
        showProgressWindow.setBackgroundDrawable(new BitmapDrawable());
        showProgressWindow.showAsDropDown((ViewGroup) selfHelpMenuBar.getParent(), (((ViewGroup) selfHelpMenuBar.getParent()).getWidth() - showProgressWindow.getWidth()) / 2, yOffset);
    }

    private void hideProgressWindow() {
        if (showProgressWindow != null && showProgressWindow.isShowing()) {
            showProgressWindow.dismiss();
        }
    }

    /**
     * Reads the action's "data" query parameter as JSON. If it has "params", an eventBonding
     * object {clickNum, itemId} is put into it. The action is then rebuilt as the text up to and
     * including the first '?' plus "data=" and the JSON, unencoded, so any other query parameters
     * are dropped. If parsing fails the action is left as it was. If "params" is not an object,
     * the action is still rebuilt, but without eventBonding.
     */
    private void addClickNumToAction(BaseMenuItem baseMenuItem) {
        if (!TextUtils.isEmpty(baseMenuItem.getAction())) {
            Uri uri = Uri.parse(baseMenuItem.getAction());
            String originData = uri.getQueryParameter("data");
            if (!TextUtils.isEmpty(originData)) {
                JSONObject jsonData = null;
                try {
                    jsonData = new JSONObject(originData);
                    if (jsonData.has("params")) {

                        JSONObject paramsJson = jsonData.getJSONObject("params");

                        JSONObject tbsJson = new JSONObject();

                        tbsJson.put("clickNum", baseMenuItem.getClickNum());
                        tbsJson.put("itemId", itemId);

                        paramsJson.put("eventBonding", tbsJson);
                    }
                } catch (JSONException e) {
                    WxLog.e(TAG, "addClickNumToAction: " + e.toString());
                }
                if (jsonData != null) {
                    // A "data" query parameter was found, so the URI contains a '?' and this index
                    // is not -1.
                    int rightPosition = uri.toString().indexOf("?");
                    StringBuilder sb = new StringBuilder(uri.toString().substring(0, rightPosition + 1));
                    sb.append("data=").append(jsonData.toString());
                    baseMenuItem.setAction(sb.toString());
                }

            }

        }
    }

    /**
     * The click count goes up before it is written into the action, so the first tap sends
     * clickNum 1.
     */
    @Override
    public void onClick(final BaseMenuItem item) {
        hideProgressWindow();
        hideKeyboard();
        String pageName = chattingFragment.getExtraUtPageName();

        TBSMenuEvent.doMenuClickTBS(pageName, item, shopId);
        item.setClickNum(item.getClickNum() + 1);
        addClickNumToAction(item);
        String action = item.getAction();

        // Dial and H5 actions show no progress popup.
        if (!action.startsWith(DIAL_ACTION) && !action.startsWith(H5_OPEN)) {
            showProgressWindow();
            progressTitle = item.getTitle();
        }
        //如果点击事件发送过就不再发送
        if (requestCache.contains(item.getTitle())) {
            // A popup shown above for this title is left for the earlier task with the same title
            // to close, because progressTitle now matches that task's title.
            return;
        }

        // GoodsCardManager is created from the first goods-list item clicked and reused after
        // that. Here the title is always cached, whether or not a popup is showing.
        if (action.startsWith(GOODS_LIST_ACTION) || action.startsWith(GOODS_LIST_ACTION_WX)) {
            if (goodsCardManager == null) {
                goodsCardManager = new GoodsCardManager(shopId, item, chattingFragment);
            }

            Runnable dismissTask = new Runnable() {
                @Override
                public void run() {
                    // The title is always released. The popup is dismissed only if it was shown
                    // for this item's title, is still showing and the activity is not finishing.
                    requestCache.remove(item.getTitle());
                    if (showProgressWindow != null && showProgressWindow.isShowing() && TextUtils.equals(progressTitle, item.getTitle())) {
                        if (!context.isFinishing()) {
                            showProgressWindow.dismiss();
                        }
                    }
                }
            };

            // Moves recommendItems actions to the mtop scheme. An action that already uses
            // GOODS_LIST_ACTION_WX is unchanged.
            action = action.replaceFirst(GOODS_LIST_ACTION, GOODS_LIST_ACTION_WX);
            item.setAction(action);
            requestCache.add(item.getTitle());
            TaskReceiverMgr.getInstance().beginTask(context, 6, goodsCardManager, dismissTask);
            return;
        }


        // Same rule as the goods-list task: the title is always released, and the popup is closed
        // only if it still belongs to this title.
        Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                requestCache.remove(item.getTitle());
                if (showProgressWindow != null && showProgressWindow.isShowing() && TextUtils.equals(progressTitle, item.getTitle())) {
                    if (!context.isFinishing()) {
                        showProgressWindow.dismiss();
                    }

                }
            }
        };

        // The popup was closed at the start of onClick, so it is only showing here if it was shown
        // again above. As a result, dial and H5 clicks are never added to requestCache.
        if (showProgressWindow != null && showProgressWindow.isShowing()) {
            requestCache.add(item.getTitle());
        }

        TaskReceiverMgr.getInstance().beginTask(context, 6, item, dismissTask);
    }

    /**
     * Returns the "num" query parameter, or null for an empty action.
     */
    private String decodePhoneNumFromAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        Uri uri = Uri.parse(action);
        return uri.getQueryParameter("num");
    }

    /**
     * Returns false when offline and true when no menu is cached. Otherwise it compares the gap
     * between server time and the last update with the cache time. Example: with no positive
     * interval the limit is 300000 ms, so a menu last updated 400000 ms ago is requested again.
     */
    public boolean needRequest(SelfHelpMenu selfHelpMenu) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return false;
        }

        if (selfHelpMenu == null) {
            return true;
        }

        return Math.abs(mUserContext.getIMCore().getServerTime() - selfHelpMenu.getLastUpdateTime()) > getCacheTime(selfHelpMenu);
    }

    /**
     * A null menu returns true even when offline. Otherwise it returns false when offline, and
     * true only if the background is missing or not valid.
     */
    public boolean needRequestChatBg(SelfHelpMenu selfHelpMenu) {
        if (selfHelpMenu != null) {
            ChatBackground chatBg = selfHelpMenu.getChatBackground();
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return false;
            }

            if (chatBg == null || !chatBg.isValid()) {
                return true;
            }
            return false;
        }
        return true;
    }

    public void destroy() {
        hideProgressWindow();
    }

    /**
     * Does nothing when no view has focus; otherwise it hides the soft keyboard and clears that
     * view's focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * An interval of zero or less falls back to QUERY_MENU_INTERNAL.
     */
    private long getCacheTime(SelfHelpMenu selfHelpMenu) {
        if (selfHelpMenu != null && selfHelpMenu.getIntervalTime() > 0) {
            return selfHelpMenu.getIntervalTime();
        }
        return QUERY_MENU_INTERNAL;
    }

}
