/*
 * Bottom dialog with five action rows and a cancel row. The nested builder collects a uid and five
 * click listeners through chained setters. Builder() then inflates the layout, decides whether the
 * restore-background row is shown and wires every row. Each action row calls its listener when one
 * is set and then dismisses the dialog; the cancel row only dismisses.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;

public class ChattingOperateDialog extends BottomDialog {

    /**
     * Only the theme is passed through to BottomDialog.
     */
    public ChattingOperateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * The listeners are read when a row is clicked, not when Builder() runs, so a listener set
     * later still reaches a built dialog. uid is read during Builder() and must be set before it.
     */
    public static class ChattingOperateDialogBuilder {
        private Context context;

        private String uid;

        private DialogInterface.OnClickListener homePageListener;
        private DialogInterface.OnClickListener backgroundListener;
        private DialogInterface.OnClickListener recoverBackgroundListener;
        private DialogInterface.OnClickListener deleteMessageListener;
        private DialogInterface.OnClickListener reportListener;

        /**
         * These view references are overwritten on each Builder() call, so they point into the
         * most recently built dialog.
         */
        private TextView homePageView;
        private TextView backgroundView;
        private TextView deleteMessageView;
        private TextView reportView;
        private TextView cancelView;
        private LinearLayout recoverBackgroundLayout;

        public ChattingOperateDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each call inflates a new layout and creates a new dialog with the RBDialog style.
         */
        public ChattingOperateDialog Builder() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ChattingOperateDialog dialog = new ChattingOperateDialog(context, R.style.RBDialog);
            View layout = inflater.inflate(R.layout.dialog_chatting_operate, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            homePageView = layout.findViewById(R.id.chatting_user_page);
            backgroundView = layout.findViewById(R.id.chatting_change_background);
            recoverBackgroundLayout = layout.findViewById(R.id.ll_chatting_recover_background);

            deleteMessageView = layout.findViewById(R.id.chatting_user_delete_all);
            reportView = layout.findViewById(R.id.chatting_report);
            cancelView = layout.findViewById(R.id.chatting_cancel);

            // The restore row shows only when uid is non-empty and UserDataCache holds a non-empty
            // value under "chat_background" + uid; for example, uid "42" looks up
            // "chat_background42". A null or empty uid hides the row.
            if (!TextUtils.isEmpty(uid)) {
                String uriJson = UserDataCache.getValue("chat_background" + uid);
                if (TextUtils.isEmpty(uriJson)) {
                    recoverBackgroundLayout.setVisibility(View.GONE);
                } else {
                    recoverBackgroundLayout.setVisibility(View.VISIBLE);
                }
            }else {
                recoverBackgroundLayout.setVisibility(View.GONE);
            }

            homePageView.setOnClickListener( view -> {
                if (homePageListener != null) {
                    // Every row passes the dialog and BUTTON_POSITIVE, so a listener shared
                    // between rows cannot tell them apart by the which argument.
                    homePageListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                // The dialog is dismissed even when no listener is set, and only after the
                // listener returns.
                dialog.dismiss();
            });

            backgroundView.setOnClickListener(view -> {
                if (backgroundListener != null) {
                    backgroundListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            });

            recoverBackgroundLayout.setOnClickListener(view -> {
                if (recoverBackgroundListener != null){
                    recoverBackgroundListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            });

            deleteMessageView.setOnClickListener( view -> {
                if (deleteMessageListener != null) {
                    deleteMessageListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            });

            reportView.setOnClickListener( view -> {
                if (reportListener != null) {
                    reportListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            });

            cancelView.setOnClickListener(v -> dialog.dismiss());

            dialog.setContentView(layout);
            return dialog;
        }

        public ChattingOperateDialogBuilder setHomePageListener(DialogInterface.OnClickListener homePageListener) {
            this.homePageListener = homePageListener;
            return this;
        }

        public ChattingOperateDialogBuilder setBackgroundListener(DialogInterface.OnClickListener backgroundListener) {
            this.backgroundListener = backgroundListener;
            return this;
        }

        public ChattingOperateDialogBuilder setRecoverBackgroundListener(DialogInterface.OnClickListener recoverBackgroundListener) {
            this.recoverBackgroundListener = recoverBackgroundListener;
            return this;
        }

        public ChattingOperateDialogBuilder setDeleteMessageListener(DialogInterface.OnClickListener deleteMessageListener) {
            this.deleteMessageListener = deleteMessageListener;
            return this;
        }

        public ChattingOperateDialogBuilder setReportListener(DialogInterface.OnClickListener reportListener) {
            this.reportListener = reportListener;
            return this;
        }

        /**
         * Read once inside Builder(), so a later change does not update the restore row of a
         * dialog that is already built.
         */
        public ChattingOperateDialogBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }
    }
}
