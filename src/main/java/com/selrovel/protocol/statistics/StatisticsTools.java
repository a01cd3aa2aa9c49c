/*
 * Static facade that forwards metric registration and commits to whatever IMonitorProvider LWP
 * currently returns, stamping every call with the fixed module name. Each method fetches the
 * provider anew and skips the call when it is null, so metrics sent before a provider exists are
 * dropped, not queued. The shorter overloads delegate with a null errorPoint or errorCode.
 */
package com.selrovel.protocol.statistics;

import com.selrovel.protocol.android.LWP;

import java.util.List;
import java.util.Map;

public class StatisticsTools {
    private static final String MODULE_NAME = "dingim";

    public static void register(String metricName, List<String> dimensionSet,
                                List<String> measureSet) {
        // Read on every call rather than cached, so a provider set or replaced later takes effect
        // on the next commit.
        IMonitorProvider monitorProvider = LWP.getMonitorProvider();
        if (null != monitorProvider) {
            monitorProvider.register(MODULE_NAME, metricName, dimensionSet, measureSet);
        }
    }

    public static void commitState(String metricName, Map<String, String> dimensionValueSet,
                                   Map<String, Double> measureValueSet) {
        IMonitorProvider monitorProvider = LWP.getMonitorProvider();
        if (null != monitorProvider) {
            monitorProvider.commitState(MODULE_NAME, metricName, dimensionValueSet,
                    measureValueSet);
        }
    }

    public static void commitFail(String metricName, String errorCode, String errorMsg) {
        // Same as the four-argument form with no error point; the provider receives null for it.
        commitFail(metricName, null, errorCode, errorMsg);
    }

    public static void commitFail(String metricName, String errorPoint, String errorCode, String errorMsg) {
        IMonitorProvider monitorProvider = LWP.getMonitorProvider();
        if (null != monitorProvider) {
            monitorProvider.commitFail(MODULE_NAME, metricName, errorPoint, errorCode, errorMsg);
        }
    }

    /** 
    * 需要+1的统计如成功或者失败数可以调用此api
     */
    public static void commitCount(String metricName, String errorCode, double step) {
        IMonitorProvider monitorProvider = LWP.getMonitorProvider();
        if (null != monitorProvider) {
            monitorProvider.commitCount(MODULE_NAME, metricName, errorCode, step);
        }
    }

    public static void commitSuccess(String metricName) {
        // A success with no code reaches the provider as a null errorCode.
        commitSuccess(metricName, null);
    }

    public static void commitSuccess(String metricName, String errorCode) {
        IMonitorProvider monitorProvider = LWP.getMonitorProvider();
        if (null != monitorProvider) {
            monitorProvider.commitSuccess(MODULE_NAME, metricName, errorCode);
        }
    }
}
