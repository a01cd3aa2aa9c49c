/*
 * Bottom dialog that lists checkable options and reports the chosen ones when the confirm view is
 * clicked. The Builder keeps the option list and a selectedOptions list. Each row's checkbox adds
 * its item to selectedOptions or removes it, and the close view cancels without reporting. When
 * maxSelectedNum is positive and has been reached, checking another option drops the oldest
 * selection and rebuilds the rows so the checkboxes match the list. Options must be registered
 * through addOption or setOptions before build.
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

public class MultiChoiceDialog extends BaseDialog {

    public MultiChoiceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    public interface OnPositiveListener {
        void onPositiveListener(List<OptionItem> options);
    }

    /**
     * Plain value holder without equals, so contains and remove on selectedOptions match only the
     * same instance.
     */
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

        /**
         * Null until an option is added or a list is set. onCreateView binds nothing when this is
         * null or empty.
         */
        List<OptionItem> options;

        /**
         * Shared by all rows, kept in the order the items were selected, and passed as this same
         * list object to the positive listener.
         */
        List<OptionItem> selectedOptions = new ArrayList<>();

        private OnPositiveListener positiveListener;

        /**
         * The default of Integer.MAX_VALUE means no practical limit. Zero or a negative value also
         * disables the limit, because the check requires a positive number.
         */
        private int maxSelectedNum = Integer.MAX_VALUE;

        public Builder(Context context) {
            super(context);
        }

        /**
         * Inflates one row with attachToRoot false and then adds it explicitly. The checkbox is
         * synced with selectedOptions before its change listener is attached, so that initial
         * setChecked does not count as a user selection.
         */
        private void addOptionView(Context context, ViewGroup buttonContainer, OptionItem option) {
            View optionView = LayoutInflater.from(context)
                    .inflate(R.layout.multi_options_checkbox_item, buttonContainer, false);
            TextView optionTitleView = optionView.findViewById(R.id.option_item_title);
            TextView optionMsgView = optionView.findViewById(R.id.option_item_message);
            CheckBox optionCheckBox = optionView.findViewById(R.id.option_item_checkbox);

            optionTitleView.setText(option.title);
            if (TextUtils.isEmpty(option.message)) {
                optionMsgView.setVisibility(View.GONE);
            } else {
                optionMsgView.setText(option.message);
            }
            buttonContainer.addView(optionView);
            optionCheckBox.setChecked(selectedOptions.contains(option));
            // A click anywhere on the row toggles the checkbox, which fires the change listener
            // below.
            optionView.setOnClickListener(v -> optionCheckBox.setChecked(!optionCheckBox.isChecked()));
            optionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked){
                    // Example with maxSelectedNum 2 after checking A and then B: checking C
                    // removes A at index 0 and adds C, leaving [B, C].
                    if (maxSelectedNum > 0 && selectedOptions.size() >= maxSelectedNum){
                        //先移除第一个
                        selectedOptions.remove(0);
                    }
                    selectedOptions.add(option);
                    // Rebuilding every row clears the checkbox of any item evicted above. The row
                    // that was just clicked is replaced too.
                    renderOptions(buttonContainer);
                }else {
                    selectedOptions.remove(option);
                }
            });
        }

        /**
         * Discards the existing rows and creates a fresh row for each option, so every checkbox
         * state comes from selectedOptions alone.
         */
        private void renderOptions(ViewGroup buttonContainer) {
            buttonContainer.removeAllViews();
            Context context = buttonContainer.getContext();
            for (OptionItem option : options) {
                addOptionView(context, buttonContainer, option);
            }
        }

        public Builder addOption(OptionItem option) {
            return addOption(option, false);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.multi_options_checkbox_dialog;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new MultiChoiceDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View rootView) {
            // With no options, nothing in the layout is wired, including the confirm and close
            // views.
            if (options == null || options.size() == 0) {
                return;
            }
            ViewGroup buttonContainer = rootView.findViewById(R.id.button_container);
            View aciconView = rootView.findViewById(R.id.confirm);
            View closeView = rootView.findViewById(R.id.close);
            //点击确定,则回调选中的项并关闭弹框
            aciconView.setOnClickListener(v -> {
                if (positiveListener != null){
                    positiveListener.onPositiveListener(selectedOptions);
                }
                dialog.cancel();
            });

            //点击关闭,则直接关闭弹框
            closeView.setOnClickListener(v -> dialog.cancel());

            renderOptions(buttonContainer);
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
         * Creates the list on first use. Passing selected as true also preselects the item, and
         * that is not checked against maxSelectedNum.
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
        public MultiChoiceDialog build() {
            return (MultiChoiceDialog) super.build();
        }
    }
}
