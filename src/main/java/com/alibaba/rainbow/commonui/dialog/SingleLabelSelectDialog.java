/*
 * A bottom-anchored dialog that lets the user pick one LabelItem from a list of options. The
 * builder collects the options, one at a time or as a whole list, plus a listener. When the view
 * is created, the option names go to a UserLabelLayout, and each label's tag is read back as an
 * index into the same options list. The listener fires on every label tap, and again with the last
 * tapped item when confirm is pressed.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.R;
import com.alibaba.rainbow.commonui.view.UserLabelLayout;

import java.util.ArrayList;
import java.util.List;

public class SingleLabelSelectDialog extends BaseDialog {

	public interface OnPositiveListener {
		void onPositiveListener(LabelItem selectedItem);
	}

	public SingleLabelSelectDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends BaseDialog.Builder{
		/**
		 * setOptions replaces this reference outright, so addOption calls made before it are lost,
		 * and later addOption calls append to the very list that was passed in.
		 */
		List<LabelItem> options;
		/**
		 * Stays null until a label is tapped, so pressing confirm without a selection hands null
		 * to the listener.
		 */
		private LabelItem selectedItem;
		private OnPositiveListener listener;

		public Builder(Context context) {
			super(context);
		}

		public Builder addOption(LabelItem labelItem){
			if (options == null){
				options = new ArrayList<>();
			}

			options.add(labelItem);
			return this;
		}

		@Override
		public int getLayoutResource() {
			return R.layout.single_label_select_dialog;
		}

		@Override
		public BaseDialog newInstance(Context context) {
		   return new SingleLabelSelectDialog(context,R.style.RBDialog);
		}

		@Override
		public void onCreateView(BaseDialog dialog, View rootView) {

			// With no options the view is left unwired, so neither confirm nor close gets a click
			// handler.
			if (options == null || options.size()==0){
				return;
			}

			UserLabelLayout labelLayout = rootView.findViewById(R.id.label_layout);
			View confirm = rootView.findViewById(R.id.confirm);
			View close = rootView.findViewById(R.id.close);

			confirm.setOnClickListener(v -> {
				if (listener != null){
					listener.onPositiveListener(selectedItem);
				}
				dialog.dismiss();
			});
			close.setOnClickListener(view -> dialog.dismiss());
			setupLabels(labelLayout);
		}

		private void setupLabels(UserLabelLayout labelLayout){
			List<String> labels = new ArrayList<>();
			for (LabelItem option: options){
				labels.add(option.name);
			}
			labelLayout.setLabelClickListener(view -> {
				// The tag is cast to int and used as an index into options, so labels must carry
				// their position in the names list built above, which follows options order.
				int index = (int) view.getTag();
				selectedItem = options.get(index);
				if (listener!=null) {
					listener.onPositiveListener(selectedItem);
				}
			},null);
			labelLayout.setTextHeight(DisplayUtils.dp2px(36f));
			labelLayout.setTextSize(14);
			labelLayout.setTextBackground(R.drawable.shape_label_item_border,R.drawable.shape_label_item_border);
			labelLayout.setTextColor(0xff494b4d,0xff494b4d);
			labelLayout.setHorizontalPadding(DisplayUtils.dp2px(20f));
			labelLayout.setShowCount(false);
			labelLayout.updateHotLabels(labels);
		}

		public Builder setOptions(List<LabelItem> options){
			this.options = options;
			return this;
		}

		public Builder setPositiveListener(OnPositiveListener onPositiveListener){
			this.listener = onPositiveListener;
			return this;
		}

		@Override
		public SingleLabelSelectDialog build() {
			return (SingleLabelSelectDialog) super.build();
		}
	}

	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	public static class LabelItem{
		String id;
		/**
		 * name is the text the label shows; id and data only travel back to the listener with the
		 * selected item.
		 */
		String name;
		String data;

		public LabelItem(String id, String name, String data){
			this.id = id;
			this.name = name;
			this.data = data;
		}

		public String getId(){
			return id;
		}
	}
}
