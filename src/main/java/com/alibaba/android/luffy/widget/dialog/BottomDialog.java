/*
 * Builds a bottom action sheet from a list of ActionItem entries, with an optional message and a
 * cancel row. BottomDialogBuilder.create() inflates dialog_common and adds one tappable row per
 * item, separated by thin dividers. It shows the message area only when a message is set, then
 * returns the dialog. Tapping a row runs the item's action and then dismisses; the cancel row only
 * dismisses.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;

import java.util.List;

public class BottomDialog extends com.alibaba.rainbow.commonui.dialog.BottomDialog {

    public BottomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class BottomDialogBuilder {

        private Context context;
        private LinearLayout buttonZone;
        private TextView cancelView;
        private List<ActionItem> buttons;
        private String message;

        public BottomDialogBuilder(Context context) {
            this.context = context;
        }


        /**
         * Rows are fixed-height, centered, 16dip fake-bold text. An item color of 0 selects the
         * common text color resource; any other value is used directly as a color int, not as a
         * resource id.
         */
        private TextView createButtonView(final BottomDialog dialog, final ActionItem action) {
            final TextView tv = new TextView(context);
            tv.setText(action.getName());
            tv.setClickable(true);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs before dismiss(), so it executes while the dialog is still
                    // showing.
                    action.getAction().run();
                    dialog.dismiss();
                }
            });
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelOffset(R.dimen.bottom_dialog_row_height));
            tv.setGravity(Gravity.CENTER);
            if(action.getColor() == 0) {
                tv.setTextColor(context.getResources().getColor(R.color.common_text_color));
            } else {
                tv.setTextColor(action.getColor());
            }
            tv.getPaint().setFakeBoldText(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setLayoutParams(lp);
            return tv;
        }

        private View createDividerView(Context context) {
            View divider = new View(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(context.getResources().getColor(R.color.common_divider_color));
            return divider;
        }

        public BottomDialog create() {
            BottomDialog dialog = new BottomDialog(context, R.style.RBDialog);
            View view = View.inflate(context, R.layout.dialog_common, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            buttonZone = (LinearLayout) view.findViewById(R.id.dc_button_zone);
            cancelView = (TextView) view.findViewById(R.id.dc_cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Dividers go only between rows: for three items the zone gets row, divider, row,
            // divider, row, which is five children. A null list leaves only the cancel row.
            if (buttons != null) {
                for (int i = 0; i < buttons.size(); i++) {
                    buttonZone.addView(createButtonView(dialog, buttons.get(i)));
                    if (i != buttons.size() - 1) {
                        buttonZone.addView(createDividerView(context));
                    }
                }
            }

            // The message view and its divider become visible together, and only for non-empty
            // text.
            if (!TextUtils.isEmpty(message)) {
                TextView messageView = (TextView) view.findViewById(R.id.dc_message);
                View messageDivider = view.findViewById(R.id.dc_message_divider);
                messageDivider.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
            dialog.setContentView(view);
            return dialog;
        }

        public BottomDialogBuilder setButtons(List<ActionItem> buttons) {
            this.buttons = buttons;
            return this;
        }

        public BottomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
