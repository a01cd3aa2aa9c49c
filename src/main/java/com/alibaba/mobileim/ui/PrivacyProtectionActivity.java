/*
 * Shows the privacy clause screen: a window without the system title, the privacy layout, and a
 * custom title bar set to the privacy clause string.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.alibaba.sdk.android.R;
import com.taobao.qui.component.titlebar.CoTitleBar;

public class PrivacyProtectionActivity extends Activity {

    CoTitleBar coTitleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protection);

        coTitleBar = ((CoTitleBar)findViewById(R.id.cotitle));
        coTitleBar.setTitle(getString(R.string.aliwx_privacy_clause));
    }
}
