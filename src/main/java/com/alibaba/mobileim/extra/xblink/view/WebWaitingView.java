/*
 * Builds a centered loading indicator in code: a translucent dark rounded square, a progress
 * spinner near its top, and a white loading text under the spinner. All three constructors run
 * init, which sizes everything in dp by multiplying by the display density. The children are
 * positioned relative to one another through the ids set on them.
 */
package com.alibaba.mobileim.extra.xblink.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.R;

public class WebWaitingView extends RelativeLayout {

    /**
     * Ids set on the children so RelativeLayout rules can refer to them; they must differ from
     * each other within this layout.
     */
    private static final int LOADING_BG_ID = 101;
    private static final int LOADING_PGBAR_ID = 102;

    public WebWaitingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WebWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebWaitingView(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        View loadingBg = new View(context);
        loadingBg.setId(LOADING_BG_ID);

        GradientDrawable drawable = new GradientDrawable();
        // Example: at density 2 the corner radius is 40 px, the square is 240 px wide and tall,
        // and the spinner sits 50 px below its top (20 dp plus 10 raw px).
        drawable.setCornerRadius(20 * density);
        drawable.setColor(0xFF444444);
        // Alpha 150 of 255 makes the grey square partly transparent.
        drawable.setAlpha(150);

        int version = Build.VERSION.SDK_INT;
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if(version >= 16){
            loadingBg.setBackground(drawable);
        }else{
            loadingBg.setBackgroundDrawable(drawable);
        }

        int size = (int) (120 * density);
        LayoutParams layoutParams = new LayoutParams(size,size);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingBg,layoutParams);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(LOADING_PGBAR_ID);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_TOP,LOADING_BG_ID);
        params.topMargin = (int) (20*density) + 10;
        addView(progressBar,params);

        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.aliwx_loading));
        textView.setTextColor(Color.WHITE);
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewParams.addRule(RelativeLayout.BELOW,LOADING_PGBAR_ID);
        addView(textView,textViewParams);
    }
}
