/*
 * Bottom action sheet that shows a vertical list of text options. Each option runs its listener
 * and then dismisses the dialog. It reuses BottomDialog with its own layout and always runs in
 * full-screen mode, which the constructor sets. The Builder collects Option entries, plus an
 * optional title and cancel label given as resource ids. In onCreateView it creates one TextView
 * per option, with a one-pixel divider between neighbours.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.rainbow.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class MultiOptionsDialog extends BottomDialog {

    public MultiOptionsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Set in the constructor so every instance shows immersively, since BaseDialog.show reads
        // this flag.
        setFullScreenDialog();
    }

    public static class Option {
        String text;
        View.OnClickListener listener;

        /**
         * Resolves the label from the resource id immediately.
         */
        public Option(@NonNull Context context, int textId, View.OnClickListener listener) {
            this(context.getResources().getString(textId), listener);
        }

        public Option(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public static class Builder extends BottomDialog.Builder {

        List<Option> options;
        /**
         * -1 means not set. Only a value other than -1 changes the title or the cancel label.
         */
        int titleRes = -1;
        int cancelRes = -1;


        public Builder(Context context) {
            super(context);
        }

        private View createDividerView(Context context) {
            View view = new View(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(context.getResources().getColor(R.color.common_divider_color));
            return view;
        }

        /**
         * Rows are built in code: full width, height taken from the row-height dimension, and
         * centered bold 16dp text.
         */
        private View createOptionView(BaseDialog dialog, Context context, Option option) {
            TextView optionView = new TextView(context);
            optionView.setText(option.text);
            optionView.setClickable(true);
            optionView.setOnClickListener(v -> {
                if (option.listener != null)
                    option.listener.onClick(v);
                // This calls dismiss rather than cancel, so option clicks do not fire cancel
                // listeners on the dialog.
                dialog.dismiss();
            });
            ViewGroup.LayoutParams optionParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelOffset(R.dimen.bottom_dialog_row_height));
            optionView.setGravity(Gravity.CENTER);
            optionView.setTextColor(context.getResources().getColor(R.color.common_text_color));
            optionView.getPaint().setFakeBoldText(true);
            optionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
            optionView.setLayoutParams(optionParams);
            return optionView;
        }

        public Builder addOption(Option option) {
            if (options == null) {
                options = new ArrayList<>();
            }
            options.add(option);
            return this;
        }

        public int getLayoutResource() {
            return R.layout.multi_options_dialog;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new MultiOptionsDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View rootView) {
            // The super call wires the duh_cancel view so a click cancels the dialog. It also
            // applies any message or button settings made through MessageDialog.Builder.
            super.onCreateView(dialog, rootView);
            // With no options, the title and cancel label are not applied either.
            if (options == null || options.size() == 0) {
                return;
            }

            TextView titleView = rootView.findViewById(R.id.duh_title);
            TextView cancelBtn = rootView.findViewById(R.id.duh_cancel);
            View divider = rootView.findViewById(R.id.duh_divider);
            // The title and its divider show only when a title resource has been set.
            if (titleRes != -1) {
                titleView.setText(titleRes);
                titleView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            if (cancelRes != -1) {
                cancelBtn.setText(cancelRes);
            }

            ViewGroup buttonContainer = rootView.findViewById(R.id.button_container);
            Context context = buttonContainer.getContext();

            int i = 0;
            for (Option option : options) {
                buttonContainer.addView(createOptionView(dialog, context, option));
                // Example with three options: row, divider, row, divider, row. No divider follows
                // the last row.
                if (i < options.size() - 1) {
                    View dividerView = createDividerView(context);
                    buttonContainer.addView(dividerView);
                }
                i++;
            }
        }

        public Builder setCancelView(int cancelRes) {
            this.cancelRes = cancelRes;
            return this;
        }

        public Builder setOptions(List<Option> options) {
            this.options = options;
            return this;
        }

        /**
         * Overrides the inherited setter to store the resource id. The title is then applied by
         * this class's onCreateView, and the title field in MessageDialog stays null.
         */
        @Override
        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        @Override
        public MultiOptionsDialog build() {
            return (MultiOptionsDialog) super.build();
        }
    }
}
