/*
 * Builds a bottom dialog with blacklist, report, delete-friend and cancel actions. The Builder
 * collects listeners and two flags. build() inflates the layout, applies the flags, and wires each
 * action button to call its listener, if one is set, with the dialog and BUTTON_POSITIVE, then
 * cancel the dialog. The flags are read inside build(), so they must be set before it. The only
 * change a Builder can make to an already built dialog is delete-friend visibility through
 * setDeleteFriendShow.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.dialog.BottomDialog;

public class OtherUserHomeDialog extends BottomDialog {

    public OtherUserHomeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    /**
     * The TextView fields point at the most recently built dialog's views; every build() call
     * repoints them at the new layout.
     */
    public static class Builder {

        private Context context;
        private TextView tvBlackList;
        private TextView tvReport;
        private TextView tvDeleteFriend;
        private TextView tvCancel;
        private DialogInterface.OnClickListener addBlackListener;
        private DialogInterface.OnClickListener reportListener;
        private DialogInterface.OnClickListener deleteFriendListener;
        private DialogInterface.OnClickListener cancelListener;
        /**
         * Chosen once at build time: true labels the first button with the remove-from-blacklist
         * string, false with the add string.
         */
        private boolean isInBlackList;
        /**
         * Delete-friend is shown unless it is turned off before build().
         */
        private boolean isShowDeleteFriend = true;


        public Builder(Context context) {
            this.context = context;
        }

        public OtherUserHomeDialog.Builder setAddBlackListener(DialogInterface.OnClickListener addBlackListener) {
            this.addBlackListener = addBlackListener;
            return this;
        }

        public OtherUserHomeDialog.Builder setReportListener(DialogInterface.OnClickListener reportListener) {
            this.reportListener = reportListener;
            return this;
        }

        public Builder setIsInBlackList(boolean isInBlackList) {
            this.isInBlackList = isInBlackList;
            return this;
        }

        public OtherUserHomeDialog.Builder setDeleteFriendListener(DialogInterface.OnClickListener deleteFriendListener) {
            this.deleteFriendListener = deleteFriendListener;
            return this;
        }

        /**
         * Before any build() only the flag is stored. After a build() it also toggles the delete
         * button of the last built dialog at once, and GONE removes it from the layout.
         */
        public OtherUserHomeDialog.Builder setDeleteFriendShow(boolean isShow) {
            if(tvDeleteFriend!=null){
                tvDeleteFriend.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
            isShowDeleteFriend = isShow;
            return this;
        }

        /**
         * Each call creates a new dialog and a newly inflated layout from the stored settings, so
         * one Builder can produce several dialogs.
         */
        public OtherUserHomeDialog build(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final OtherUserHomeDialog dialog = new OtherUserHomeDialog(context, R.style.RBDialog);
            View layout = inflater.inflate(R.layout.dialog_user_home, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            tvBlackList = layout.findViewById(R.id.duh_add_black);
            tvBlackList.setText(isInBlackList ? R.string.remove_from_black_list : R.string.add_black_list);
            tvReport = layout.findViewById(R.id.duh_report);
            tvDeleteFriend = layout.findViewById(R.id.duh_delete);
            tvCancel = layout.findViewById(R.id.duh_cancel);
            if(isShowDeleteFriend){
                tvDeleteFriend.setVisibility(View.VISIBLE);
            }else {
                tvDeleteFriend.setVisibility(View.GONE);
            }

            // 设置按钮监听
            tvBlackList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addBlackListener != null) {
                        addBlackListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    // Cancel runs after the listener returns, so the callback receives the dialog
                    // while it is still showing.
                    dialog.cancel();
                }
            });
            tvReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportListener != null) {
                        reportListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.cancel();
                }
            });
            tvDeleteFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteFriendListener != null) {
                        deleteFriendListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.cancel();
                }
            });
            // The cancel button has no callback; it only closes the dialog.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }

}
