/*
 * Per-user switch for usage statistics, read from preferences through a lazily created, stateless
 * singleton.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.utils.PrefsTools;

public class UsageStatisticsSwitch {

    private UsageStatisticsSwitch() {
    }

    private static UsageStatisticsSwitch instance;

    public static synchronized UsageStatisticsSwitch getInstance() {
        if (instance == null) {
            instance = new UsageStatisticsSwitch();
        }

        return instance;
    }

    /**
     * 是否允许使用数据统计
     * 默认允许
     */
    public boolean isUsageStatisticsAllowed() {
        // The key ends with the current openId, so each user has a separate flag; before init or
        // login it is 0, giving "ALLOW_USAGE_STATISTICS0". A missing key defaults to true.
        String key = "ALLOW_USAGE_STATISTICS" + AuthService.getInstance().getOpenId();
        return PrefsTools.getInstance().getBoolean(key, true);
    }
}
