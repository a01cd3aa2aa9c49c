/*
 * Shows a centered, content-sized prompt whose two buttons either start the Animoji picking screen
 * or close the prompt. build() is the only way to get an instance because the constructor is
 * private. It inflates the layout, attaches it and wires both buttons to the dialog itself, and
 * show() then sizes the window before displaying it.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;

/**
 * @Description: Animoji选择模式的提示弹框
 */
public class AnimojiPickAlertDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private AnimojiPickAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        this.mContext = context;
    }

    public static AnimojiPickAlertDialog build(Context context) {
        View v = View.inflate(context, R.layout.animoj_pick_alert_dialog, null);
        AnimojiPickAlertDialog d = new AnimojiPickAlertDialog(context, R.style.RBDialog);
        d.addContentView(v, new ViewGroup.LayoutParams(-1, -1));
        v.findViewById(R.id.start_pick).setOnClickListener(d);
        v.findViewById(R.id.close_btn).setOnClickListener(d);
        return d;
    }

    @Override
    public void onClick(View v) {
        // The start_pick case has no break. After launching the picker from the top activity with
        // a bottom-to-top entry animation, it falls into the close_btn case, so the dialog is
        // cancelled as well.
        switch (v.getId()) {
            case R.id.start_pick:
                RBActivityLauncherUtils.enterAnimojiActivityForResult(ActivityStack.getInstance().getTopActivity(),
                        16, 2);
                ActivityStack.getInstance().getTopActivity().overridePendingTransition(R.anim.bottom_to_top_in,
                        R.anim.anim_no);
            case R.id.close_btn:
                cancel();
                break;
        }
    }

    @Override
    public void show() {
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        super.show();
    }
}
