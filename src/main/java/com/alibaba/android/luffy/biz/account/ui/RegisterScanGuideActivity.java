/*
 * Guide screen that asks the user whether to start a face scan. Each button records its choice
 * under the same page name, opens either the face identify flow or the main activity, and finishes
 * this screen.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

@Route(path = "/rainbow/account/scan/guide")
public class RegisterScanGuideActivity extends BaseActivity
        implements View.OnClickListener {

    public void initView() {
        findViewById(R.id.tv_identify_start_button).setOnClickListener(this);
        findViewById(R.id.tv_identify_refuse_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons wired in initView reach this switch; both branches finish after
        // launching, so neither leaves this screen on the back stack.
        switch (v.getId()) {
            case R.id.tv_identify_start_button:
                AnalyticsTracker.onUTPageClick("Page_FaceScanStart", "Yes");
                RBActivityLauncherUtils.enterFaceIdentifyActivity(this);
                finish();
                break;
            case R.id.tv_identify_refuse_button:
                AnalyticsTracker.onUTPageClick("Page_FaceScanStart", "No");
                RBActivityLauncherUtils.enterMainActivityFromLogin(this, 0, true, true);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_scan_guide);
        // Lays the content out full screen over the decor view before the buttons are bound.
        setLayoutFullScreen(getWindow().getDecorView(), true);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_FaceScanStart");
    }
}
