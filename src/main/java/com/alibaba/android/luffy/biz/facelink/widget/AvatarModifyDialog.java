/*
 * A centered dialog that shows one tip line and one button and cannot be cancelled, set up through
 * the nested builder. The builder keeps the tip text, the button text and the click listener.
 * newInstance creates the dialog with the RBDialog style, and onCreateView fills the
 * dialog_modify_avatar layout from the stored values. The texts are read only in onCreateView, but
 * the listener is read at click time.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.ButtonClickListener;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class AvatarModifyDialog extends BaseDialog {

	public AvatarModifyDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		// With cancel turned off, back press and outside touches do not close the dialog. The
		// button handler below does not dismiss it either.
		setCancelable(false);
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	public static class AvatarModifyDialogBuilder extends Builder {
		private ButtonClickListener buttonListener;
		private String              tipText;
		private String              buttonText;

		public AvatarModifyDialogBuilder(Context context) {
			super(context);
		}

		@Override
		public BaseDialog newInstance(Context context) {
			return new AvatarModifyDialog(context, R.style.RBDialog);
		}

		@Override
		public void onCreateView(BaseDialog dialog, View rootView) {
			// A null root leaves both texts and the click handler unbound.
			if (rootView == null) {
				return;
			}

			TextView tipTv = rootView.findViewById(R.id.tv_modify_avatar_tip);
			TextView button = rootView.findViewById(R.id.tv_modify_avatar_button);
			tipTv.setText(tipText);
			button.setText(buttonText);

			// The listener is looked up on each click, so a listener set after the view is built
			// still takes effect. A null listener makes the click do nothing.
			button.setOnClickListener(v -> {
				if (buttonListener != null) {
					buttonListener.onButtonClick();
				}
			});
		}

		@Override
		public int getLayoutResource() {
			return R.layout.dialog_modify_avatar;
		}

		public AvatarModifyDialogBuilder setListener(ButtonClickListener listener) {
			this.buttonListener = listener;
			return this;
		}

		public AvatarModifyDialogBuilder setTextView(String tipText, String buttonText) {
			this.tipText = tipText;
			this.buttonText = buttonText;
			return this;
		}

		@Override
		public AvatarModifyDialog build() {
			return (AvatarModifyDialog) super.build();
		}
	}
}
