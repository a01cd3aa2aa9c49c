/*
 * Sends UT control-click events for self-help menu taps through UTWrapper.controlClick.
 * doMenuClickTBS sends two events for each item that has a non-empty action. One uses the fixed
 * LV1 control name, and the other uses a control name picked by matching text in the action. The
 * doCustomClickEvent overloads build a "key=value" argument string joined by commas and a matching
 * property map, and differ only in where the nick and properties come from.
 */
package com.alibaba.mobileim.kit.selfhelpmenu;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TBSMenuEvent {
    private static final String DIAL_ACTION = "wangwang://system/dial?num=";

    /**
     * Sends nothing for an empty shop id. The nick is the short form of the shop id's main
     * account. The menu title is added only when an item is given, and the same argument string is
     * passed in both argument slots.
     */
    public static void doCustomClickEvent(String currentPageName, String controlName, String selfHelpShopId, BaseMenuItem baseMenuItem) {
        if (TextUtils.isEmpty(selfHelpShopId)) {
            return;
        }
        String nick = AccountUtils.getShortSnick(AccountUtils.getMainAccouintId(selfHelpShopId));
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("nick", nick);
        StringBuilder argsb = new StringBuilder();
        argsb.append("nick").append("=").append(nick);
        if (baseMenuItem != null) {
            properties.put("menuTitle", baseMenuItem.getTitle());
            argsb.append(",").append("menuTitle").append("=").append(baseMenuItem.getTitle());
        }
        UTWrapper.controlClick(currentPageName, controlName, argsb.toString(), argsb.toString(), properties);
    }

    public static void doMenuClickTBS(String currentPageName, BaseMenuItem baseMenuItem, String selfHelpShopId) {
        if (baseMenuItem == null) {
            return;
        }

        String action = baseMenuItem.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        doCustomClickEvent(currentPageName, "Page_Message_Button-Bmenu-ClickLV1", selfHelpShopId, baseMenuItem);
        String argKey = "Page_Message_Button-Bmenu-ClickLV1";
        if (action.contains("\"handlerKey\":\"cbinteraction-coupon\"")) {
            argKey = "Page_Message_Button-Bmenu-Coupon";
        } else if (action.contains("\"handlerKey\":\"cbinteraction-trade\"")) {
            argKey = "Page_Message_Button-Bmenu-RecentBuy";
        } else if (action.contains("\"handlerKey\":\"cbinteraction-newItem\"")) {
            argKey = "Page_Message_Button-Bmenu-NewGoods";
        } else if (action.contains("\"handlerKey\":\"cbinteraction-recommondItem\"")) {
            argKey = "Page_Message_Button-Bmenu-YouLike";
        } else if (action.contains("\"handlerKey\":\"cbinteraction-buyerShow\"")) {
            argKey = "Page_Message_Button-Bmenu-Maijiaxiu";
        } else if (action.contains(DIAL_ACTION)) {
            argKey = "Page_Message_Button-Bmenu-Phone";
        } else if (action.contains("open_group_chat")) {
            argKey = "Page_Message_Button-Bmenu-GroupChat";
        } else {
            argKey = "Page_Message_Button-Bmenu-Custom";
        }
        doCustomClickEvent(currentPageName, argKey, selfHelpShopId, baseMenuItem);

    }

    /**
     * No null or empty checks here: the given nick is sent as is, and the fourth argument is
     * always empty.
     */
    public static void doCustomClickEvent(String pageName, String argKey, String nick) {
        StringBuilder sb = new StringBuilder();
        sb.append("nick=").append(nick);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("nick", nick);
        UTWrapper.controlClick(pageName, argKey, sb.toString(), "", properties);
    }

    /**
     * Sends nothing for null or empty properties. Pairs follow the keySet's iteration order, which
     * Properties does not fix, and the index check leaves out a trailing comma. For example, {a=1,
     * b=2} gives "a=1,b=2" or "b=2,a=1". A key that is not a String throws ClassCastException.
     */
    public static void doCustomClickEvent(String pageName, String argKey, Properties properties) {
        if (properties == null || properties.size() <= 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Map<String, String> p = new HashMap<String, String>();
        int index = 0;
        for (Object key : properties.keySet()) {
            if (index < properties.keySet().size() - 1) {
                sb.append(key + "=").append(properties.getProperty((String) key)).append(",");
            } else {
                sb.append(key + "=").append(properties.getProperty((String) key));
            }

            index++;
            p.put((String) key, properties.getProperty((String) key));
        }
        UTWrapper.controlClick(pageName, argKey, sb.toString(), "", p);
    }
}
