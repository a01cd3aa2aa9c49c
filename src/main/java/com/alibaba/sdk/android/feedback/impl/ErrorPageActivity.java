/*
 * Displays an error screen: the message comes from the intent extra "errorMsg", and a fixed
 * Chinese fallback text is shown when that extra is missing or empty. The refresh button gets a
 * listener of class c built with this activity.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.R;

public class ErrorPageActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        String errorMsg = getIntent().getStringExtra("errorMsg");
        // The layout must be set before the findViewById calls below, or they would not find the
        // views.
        setContentView(R.layout.ali_feedback_error);
        ((TextView)findViewById(R.id.errorMsg)).setText(TextUtils.isEmpty(errorMsg)? "出错了！请稍后再试" : errorMsg);
		
        Button refreshBtn = (Button) findViewById(R.id.error_view_refresh_btn);
        refreshBtn.setOnClickListener(new c(this));
	}

}
