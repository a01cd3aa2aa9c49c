/*
 * Builds an event reporter for the short-video business type from an Android context and returns
 * it, or returns null when the context is null. The static reportedOnce flag lets only the first
 * reporter created in the process send the once-event; reporters from later calls skip it.
 */
package com.aliyun.log.reporter;

import android.content.Context;

import com.alivc.conan.AlivcConan;
import com.alivc.conan.AlivcConanBusinessType;
import com.alivc.conan.event.AlivcEventReporter;
import com.alivc.conan.event.AlivcEventReporterConfig;
import com.aliyun.log.R;

public class AlivcReporterManager {
    private static final boolean DEBUG = false;

    private static boolean reportedOnce = false;

    public static AlivcEventReporter createAlivcReporter(Context context){
        if (context == null) {
            return null;
        }
        AlivcConan.initSDKContext(context);
        AlivcEventReporterConfig reporterConfig = new AlivcEventReporterConfig();
        // labelRes is 0 when the app has no label resource, so the library's own app_name string
        // names the application instead.
        reporterConfig.setApplicationName(context.getString(
                context.getApplicationInfo().labelRes == 0 ? R.string.app_name : context.getApplicationInfo().labelRes));
        reporterConfig.setBusinessType(AlivcConanBusinessType.AlivcConanBusinessSvideo);
        reporterConfig.setUseExternalAuth(DEBUG);
        AlivcEventReporter reporter = new AlivcEventReporter(reporterConfig);
        reporter.setSDKVersion("3.8.0");
        reporter.setBuildIdCommitIdString(" +  +  + ");
        if (!reportedOnce) {
            reportedOnce = true;
            reporter.sendOnceEvent();
        }
        return reporter;
    }
}
