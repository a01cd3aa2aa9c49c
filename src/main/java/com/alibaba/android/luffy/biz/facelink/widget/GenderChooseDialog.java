/*
 * A full-width sheet docked at the bottom that offers male, female and cancel. onCreate sets the
 * frameless RBDialog style, onCreateView inflates the layout and wires the three options,
 * onActivityCreated sets the bottom animation, and onResume stretches the window and pins it to
 * the bottom. Picking male or female passes MALE (0) or FEMALE (1) to the listener given through
 * setListener, then dismisses. Cancel only dismisses.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.luffy.R;

public class GenderChooseDialog extends DialogFragment {

	public static final int MALE = 0;
	public static final int FEMALE = 1;

	/**
	 * This is held only in this field and is not stored in the arguments or the saved state.
	 */
	private GenderChooseListener listener;

	public static GenderChooseDialog getInstance() {
		return new GenderChooseDialog();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after the dialog and its window exist, so getDialog() and getWindow() can be
		// used here.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_bottom_animation; // 动画
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置 Dialog 样式
		setStyle(STYLE_NO_FRAME, R.style.RBDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.dialog_gender_choose, null);
		view.findViewById(R.id.tv_gender_choose_male).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may be absent after the dialog is recreated, so it is checked first.
				if (listener != null) {
					listener.onItemClick(MALE);
				}
				// The dialog is dismissed after the callback, whether or not a listener was set.
				dismiss();
			}
		});

		view.findViewById(R.id.tv_gender_choose_female).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(FEMALE);
				}
				dismiss();
			}
		});

		view.findViewById(R.id.tv_gender_choose_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the sheet without calling the listener.
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 宽度铺满，停靠底部
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * It returns this so the call can be chained after getInstance().
	 */
	public GenderChooseDialog setListener(GenderChooseListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 性别选择回调
	 */
	public interface GenderChooseListener {
		/**
		 * selectItem is MALE or FEMALE.
		 */
		void onItemClick(int selectItem);
	}

}
