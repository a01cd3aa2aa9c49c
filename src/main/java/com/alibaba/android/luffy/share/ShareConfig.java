/*
 * Static constants for the share integrations: app ids, keys and secrets for WeChat, Sina, Umeng,
 * QQ and DingTalk, plus an SNS server address. ShareDialog reads DINGTALK_APP_ID whenever it
 * creates the DingTalk share API.
 */
package com.alibaba.android.luffy.share;

public class ShareConfig {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String SNS_SERVER_URL = "http://sns.whalecloud.com";

    public static final String QQ_APP_ID ="YOUR_QQ_APP_ID";
    public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";

    public static final  String DINGTALK_APP_ID = "YOUR_DINGTALK_APP_ID";

}
