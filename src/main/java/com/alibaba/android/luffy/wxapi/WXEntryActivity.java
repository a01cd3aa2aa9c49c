/*
 * Handles WeChat callback intents. onCreate passes the incoming intent to the app's WeChat API
 * with this activity as event handler, then either finishes or opens MainActivity.
 */
package com.alibaba.android.luffy.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    private void jumpToMainActivity() {
        LogUtils.i("wx", "gotoMainActivity");
        Intent intent = new Intent();
        intent.setClass(WXEntryActivity.this, MainActivity.class);
        intent.putExtra("extra_push_main_view_item", 0);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("wx", "WXEntryActivity");
        try {
            // A false return finishes the activity at once; a true one opens the main view with
            // item 0 and then finishes. An exception is printed and leaves the activity open.
            boolean isReturn = RBApplication.getWeiXinApi().handleIntent(getIntent(), this);
            if (!isReturn) {
                finish();
                return;
            }
            jumpToMainActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only reads the response type; no response is acted on.
        baseResp.getType();
    }
}
