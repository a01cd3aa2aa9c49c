/*
 * A centered message dialog whose builder keeps all of MessageDialog.Builder's setup and changes
 * only two things: it uses the alert_dialog layout and creates a CommonAlertDialog with the
 * RBDialog theme. build() returns the base result narrowed to this type.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.rainbow.commonui.R;

public class CommonAlertDialog extends MessageDialog {
	
	public CommonAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}
	
	public static class Builder extends MessageDialog.Builder{

		public Builder(Context context) {
			super(context);
		}

		@Override
		public int getLayoutResource() {
			return R.layout.alert_dialog;
		}

		@Override
		public BaseDialog newInstance(Context context) {
			return new CommonAlertDialog(context,R.style.RBDialog);
		}
		
		@Override
		public CommonAlertDialog build() {
			return (CommonAlertDialog) super.build();
		}
	}

	@Override
	protected int getGravity() {
		// Same centered placement and MessageDialog behavior as TipsDialog; the layout resource is
		// the only thing that tells the two apart.
		return Gravity.CENTER;
	}
}
