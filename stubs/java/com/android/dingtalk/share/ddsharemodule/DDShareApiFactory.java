// Stand-in for the DingTalk share SDK's DDShareApiFactory. Whether DingTalk is installed is asked of
// Android's PackageManager; its share API is not here, so it is never supported.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.pm.PackageManager;

public class DDShareApiFactory {

    public static IDDShareApi createDDShareApi(final Context context, String appId) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.alibaba.android.rimet", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isDDSupportAPI() {
                return false;
            }
        };
    }
}
