/*
 * Bottom dialog that lists options; picking one reports the selection and closes the dialog. The
 * Builder keeps the options and a selectedOptions list. Tapping a row checks its box, and the
 * checkbox listener then updates selectedOptions, calls the positive listener with it and cancels
 * the dialog. The cancel view closes the dialog without reporting. Items added through addOption
 * with selected set to true start checked.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.rainbow.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class SingleOptionsDialog extends BaseDialog {

    public SingleOptionsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    public interface OnPositiveListener {
        void onPositiveListener(List<OptionItem> options);
    }

    public static class OptionItem {
        int id;
        String title;
        String message;

        public OptionItem(int id, String title, String message) {
            this.id = id;
            this.title = title;
            this.message = message;
        }

        public int getId() {
            return id;
        }
    }

    public static class Builder extends BaseDialog.Builder {

        List<OptionItem> options;

        List<OptionItem> selectedOptions = new ArrayList<>();

        /**
         * Receives the selectedOptions list object itself.
         */
        private OnPositiveListener positiveListener;

        private int maxSelectedNum = Integer.MAX_VALUE;

        public Builder(Context context) {
            super(context);
        }

        private void addOptionView(Context context, BaseDialog dialog, ViewGroup buttonContainer, OptionItem option) {
            View optionView = LayoutInflater.from(context)
                    .inflate(R.layout.single_options_checkbox_item, buttonContainer, false);
            TextView optionTitleView = optionView.findViewById(R.id.option_item_title);
            TextView optionMsgView = optionView.findViewById(R.id.option_item_message);
            CheckBox optionCheckBox = optionView.findViewById(R.id.option_item_checkbox);
            // The checkbox ignores direct taps, so a selection can only come through the row click
            // handler.
            optionCheckBox.setClickable(false);
            optionTitleView.setText(option.title);
            if (TextUtils.isEmpty(option.message)) {
                optionMsgView.setVisibility(View.GONE);
            } else {
                optionMsgView.setText(option.message);
            }
            buttonContainer.addView(optionView);
            // The initial state is set before the change listener is attached, so it does not
            // count as a selection.
            optionCheckBox.setChecked(selectedOptions.contains(option));

            // A tap on a row that is already checked does nothing. Re-picking the current choice
            // therefore neither reports nor closes the dialog.
            optionView.setOnClickListener(v -> {
                if (!optionCheckBox.isChecked()){
                    optionCheckBox.setChecked(true);
                }
            });

            optionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked){
                    // Example with maxSelectedNum 1 while [A] is selected: checking B removes A
                    // and leaves [B]. With the default limit, the list keeps growing.
                    if (maxSelectedNum > 0 && selectedOptions.size() >= maxSelectedNum){
                        //先移除第一个
                        selectedOptions.remove(0);
                    }
                    selectedOptions.add(option);
                    // The rows are rebuilt before the listener runs, so the visible checkboxes
                    // match selectedOptions.
                    renderOptions(dialog, buttonContainer);
                    if (positiveListener != null){
                        positiveListener.onPositiveListener(selectedOptions);
                    }
                }else {
                    selectedOptions.remove(option);
                }
                // Every change of checked state ends by cancelling the dialog.
                dialog.cancel();
            });
        }

        /**
         * Clears the container and inflates one row per option. It needs options to be non-null,
         * which onCreateView checks first.
         */
        private void renderOptions(BaseDialog dialog, ViewGroup buttonContainer) {
            buttonContainer.removeAllViews();
            Context context = buttonContainer.getContext();
            for (OptionItem option : options) {
                addOptionView(context, dialog, buttonContainer, option);
            }
        }

        public Builder addOption(OptionItem option) {
            return addOption(option, false);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.single_options_checkbox_dialog;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new SingleOptionsDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View view) {
            // Without options nothing is wired, including the cancel view.
            if (options == null || options.size() == 0) {
                return;
            }
            ViewGroup buttonContainer = view.findViewById(R.id.button_container);
            View cancelView = view.findViewById(R.id.duh_cancel);
            //点击取消,则关闭弹框
            cancelView.setOnClickListener(v -> dialog.cancel());
            renderOptions(dialog, buttonContainer);
        }

        public Builder setMaxSelectedNum(int maxSelectedNum) {
            this.maxSelectedNum = maxSelectedNum;
            return this;
        }

        public Builder setOptions(List<OptionItem> options) {
            this.options = options;
            return this;
        }

        public Builder setPositiveListener(OnPositiveListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Appends the option, creating the list on first use. Passing selected as true adds the
         * item to selectedOptions without applying maxSelectedNum.
         */
        public Builder addOption(OptionItem option, boolean selected) {
            if (options == null) {
                options = new ArrayList<>();
            }
            options.add(option);

            if (selected) {
                selectedOptions.add(option);
            }
            return this;
        }

        @Override
        public SingleOptionsDialog build() {
            return (SingleOptionsDialog) super.build();
        }
    }
}
