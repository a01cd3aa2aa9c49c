/*
 * Shows a two-button dialog described by action parameters and runs an action link when a button
 * is pressed. showdialog reads the texts and links and looks up the IM kit by "longuserid". It
 * then posts to the main thread a task that builds the dialog in createAndShowDialog. Each button
 * click passes its link and the kit's WX context to ActionUtils.callSingleAction.
 */
package com.alibaba.mobileim.extra.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.taobao.qui.component.CoAlertDialog;

import java.util.Map;

public class UIWidget {
    private static final String TAG = "UIWidget";

    /**
     * 显示对话框<br>
     * 示例：res://com.alibaba.mobileim.extra/UIWidget.showdialog?title="test%20title"&content="test%20cont"&negtext="nagtext"&negaction="ty://Trade.LPlcListForTPP/params1"&postext="postext"&posaction="ty://Trade.LPlcListForTPP/params2"
     */
    @WANGWANG
    @WANGX
    public ActionResult showdialog(final Context context, Map<String, String> parameter) {
    	// A main-looper handler lets this method be called from any thread while the dialog is
    	// still built on the UI thread.
    	final Handler handler = new Handler(Looper.getMainLooper());
        ActionResult ar = new ActionResult();
        final String title = parameter.get("title");
        final String content = parameter.get("content");
        final String negativeText = parameter.get("negtext");
        final String negativeAction = parameter.get("negaction");
        final String positiveText = parameter.get("postext");
        final String positiveAction = parameter.get("posaction");
        
    	String userID = parameter.get("longuserid");
    	
    	//获取该用户对应的YWIMKit实例
    	final YWIMKit ywimKit = YWAPI.getIMKitInstance(userID);
    	
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown only for an Activity context that is not finishing; for any
                // other context nothing appears and no error is reported.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        createAndShowDialog(context, title, content, negativeText, negativeAction, positiveText, positiveAction, ywimKit);
                    }
                }
            }
        });

        // Success is set at once, before the posted task runs, so it says only that the dialog was
        // scheduled, not that it was shown or clicked.
        ar.setSuccess(true);
        return ar;
    }
    
    /***
     * 通过QUI的CoAlertDialog.Builder创建Builder，设置Dialog：一条信息和两个Dialog.Button供用户点击响应
     */
    private void createAndShowDialog(final Context context, final String title, final String message, final String negativeText, final String negativeAction, final String positiveText, final String positiveAction, final YWIMKit ywimKit) {
    	// Each part is optional: an empty title or message is left out, and a button is added only
    	// when its text is non-empty, so a button whose link is set but whose text is empty never
    	// appears.
    	CoAlertDialog.Builder builder = new CoAlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty link makes the button just close the dialog; an exception from
                    // running the link is logged and the dialog is still dismissed.
                    if (!TextUtils.isEmpty(negativeAction)) {
                        try {

                        	/**
                    		 * 解析Action链接并执行
                    		 */
                    		ActionUtils.callSingleAction(context, negativeAction, ywimKit.getIMCore().getWxAccount().getWXContext());
                        } catch (Exception e) {
                            WxLog.e(TAG, "onNegClick: ", e);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same handling as the negative button, with its own log tag so failures can
                    // be told apart.
                    if (!TextUtils.isEmpty(positiveAction)) {
                        try {
                        	/**
                    		 * 解析Action链接并执行
                    		 */
                    		ActionUtils.callSingleAction(context, positiveAction, ywimKit.getIMCore().getWxAccount().getWXContext());
                        } catch (Exception e) {
                            WxLog.e(TAG, "onPosClick: ", e);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
        
        builder.create().show();
    }
    
}
