// Stand-in for the DingTalk share SDK's IDDShareApi.
package com.android.dingtalk.share.ddsharemodule;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean isDDSupportAPI();
}
