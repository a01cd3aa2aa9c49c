/*
 * Shows the cloud password setting hint screen in the default conversation theme and closes it
 * when the left button is tapped.
 */
package com.alibaba.mobileim.kit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.sdk.android.R;

public class CloudPwdSettingHintActivity extends IMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks up its attributes.
		setTheme(R.style.Aliwx_ConverationStyle_default);
		setContentView(R.layout.aliwx_cloud_pwd_settting_hint);

		TextView cancelButton = (TextView)findViewById(R.id.left_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
