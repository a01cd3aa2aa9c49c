/*
 * A bottom sheet listing report reasons, each as a tappable row that sends a report for a given
 * target and then closes the sheet. The builder takes the target details through setReportContent,
 * and the reasons and result listener through addButtonContents. onCreateView builds one row per
 * reason with dividers between them. A tap maps the shown reason text to a server code through
 * REASON_CODES. With a listener the report goes through doReport, which runs the request off the
 * main thread behind a loading dialog; otherwise it goes through UserCommands.informUser.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.v2.command.UserCommands;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityReportApi;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityReportVO;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportDialog extends BottomDialog {
    public static final String TYPE_POST = "POST";
    public static final String TYPE_COMMENT = "COMMENT";
    public static final String TYPE_USER = "USER";
    public static final String TYPE_MEET = "MEET";
    public static final String TYPE_IM = "IM";

    // Maps the localized reason text to the reason code sent to the server
    public static final HashMap<String, String> REASON_CODES = new HashMap<String, String>() {
        {
            // Filled once when the class loads, from the application's resources, so the keys are
            // reason texts in the locale active at that moment. A reason string that isn't one of
            // these keys maps to null.
            Resources resources = RBApplication.getInstance().getResources();
            put(resources.getString(R.string.report_reason_ad), "AD");
            put(resources.getString(R.string.report_reason_cheat), "CHEAT");
            put(resources.getString(R.string.report_reason_libel), "LIBEL");
            put(resources.getString(R.string.report_reason_violence), "VIOLENCE");
            put(resources.getString(R.string.report_reason_harass), "HARASS");
            put(resources.getString(R.string.report_reason_usurp), "USURP");
        }
    };

    public ReportDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Receives the outcome of doReport on the main thread, with the response's error code and
     * message even on success.
     */
    public interface ReportListener{
        void onReportResult(boolean isSuccess, String code, String errorMsg);
    }

    public static class ReportDialogBuilder extends BottomDialog.Builder{

        private String uid;
        private String type;
        private String targetId;
        private String postId;
        private String content;
        private Set<String> reasons;
        private ReportListener listener;

        public ReportDialogBuilder(Context context) {
            super(context);
        }

        private View createReasonView(BaseDialog dialog, Context context, String reason){
            TextView textButton = new TextView(context);
            textButton.setText(reason);
            textButton.setClickable(true);
            // With a listener the result comes back through doReport; without one the report is
            // handed to UserCommands.informUser and no result is delivered here. Either way the
            // dialog closes right after the tap.
            textButton.setOnClickListener(v -> {
                if (listener != null) {
                    doReport(uid, type, REASON_CODES.get(reason), content, targetId, postId, listener);
                } else {
                    UserCommands.informUser(uid, type, REASON_CODES.get(reason), content, targetId, postId);
                }
                dialog.dismiss();
            });
            // Rows fill the width, with the height taken from bottom_dialog_row_height; text is
            // centered, 16dp and drawn fake bold.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelOffset(R.dimen.bottom_dialog_row_height));
            textButton.setGravity(Gravity.CENTER);
            textButton.setTextColor(context.getResources().getColor(R.color.common_text_color));
            textButton.getPaint().setFakeBoldText(true);
            textButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textButton.setLayoutParams(layoutParams);
            return textButton;
        }

        private View createDividerView(Context context){
            View divider = new View(context);
            // One pixel high, full width.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(context.getResources().getColor(R.color.common_divider_color));
            return divider;
        }

        /**
         * Narrows build()'s result to ReportDialog, matching the instance newInstance creates.
         */
        public ReportDialog Build(){
            return (ReportDialog) super.build();
        }


        public ReportDialogBuilder addButtonContents(Set<String> reasons, ReportListener listener){
            this.reasons = reasons;
            this.listener = listener;
            return this;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new ReportDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View contentView) {
            super.onCreateView(dialog, contentView);
            // A null or empty set adds nothing to button_container. Dividers go only between rows:
            // three reasons give row, divider, row, divider, row, in the set's iteration order.
            if (reasons != null && reasons.size() != 0){
                ViewGroup buttonContainer = contentView.findViewById(R.id.button_container);
                Context context = buttonContainer.getContext();
                int i = 0;
                for (String reason: reasons) {
                    buttonContainer.addView(createReasonView(dialog, context, reason));
                    if (i < reasons.size() - 1) buttonContainer.addView(createDividerView(context));
                    i++;
                }
            }
        }
        public ReportDialogBuilder setReportContent(String uid,String type,String content,String targetId,String postId){
            this.uid = uid;
            this.type = type;
            this.targetId = targetId;
            this.postId = postId;
            this.content = content;
            return this;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.report_dialog;
        }
    }

    /**
     * Shows a LoadingDialog on the top activity, runs CommunityReportApi on the io scheduler and
     * handles the result on the main thread. There the loading dialog is dismissed after the
     * listener runs.
     */
    public static void doReport(String uid,String type,String reason,String postId,
                                String id,String content,ReportListener listener){
        final LoadingDialog dialog = new LoadingDialog.Builder(ActivityStack.getInstance().getTopActivity()).Build();
        dialog.show();
        rx.Observable.fromCallable(() -> {
            Map<String,String> map = new HashMap<>();
            map.put("uid",uid);
            map.put("type",type);
            map.put("reason",reason);
            // id and postId are sent only when non-empty; the other four keys are always put, even
            // when their value is null.
            if (!TextUtils.isEmpty(id))
                map.put("id",id);
            if (!TextUtils.isEmpty(postId))
                map.put("postId",postId);
            map.put("content",content);
            return (CommunityReportVO) ApiRequestProxy.acquireVO(new CommunityReportApi(),map,null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> {
            // Success needs a non-null result whose mtop and business checks both pass; a null
            // result reports failure with an empty code and message.
            boolean success = r!=null && r.isMtopSuccess() && r.isBizSuccess();
            if (listener != null){
                if (success){
                    listener.onReportResult(true,r.getErrorCode(),r.getErrorMsg());
                }else {
                    listener.onReportResult(false,r==null?"":r.getErrorCode(),
                            r==null?"":r.getErrorMsg());
                }
            }
            dialog.dismiss();
        });
    }
}
