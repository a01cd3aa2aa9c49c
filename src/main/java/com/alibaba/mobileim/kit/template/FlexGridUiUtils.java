/*
 * Styles a template message button with a new background that has 3 dp rounded corners. The style
 * "primary", in any letter case, gets a solid fill chosen by isTB and white text. Any other style,
 * including null, gets a white fill with a 1 dp COLOR_BORDER stroke and COLOR_TEXT text.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.alibaba.mobileim.utility.DensityUtil;

/**
 * 模板消息中按钮的样式："primary" 为主题色实心按钮（淘宝为橙色，其它为蓝色），其它样式为灰色描边按钮
 */
public class FlexGridUiUtils {

    private static final int COLOR_TB = Color.parseColor("#FF5000");
    private static final int COLOR_DEFAULT = Color.parseColor("#00A0E9");
    private static final int COLOR_BORDER = Color.parseColor("#CCCCCC");
    private static final int COLOR_TEXT = Color.parseColor("#333333");

    public static void setButtonStyle(Context context, TextView button, String buttonStyle, boolean isTB) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dip2px(context, 3));
        // Calling equalsIgnoreCase on the literal means a null buttonStyle falls through to the
        // outlined style instead of throwing.
        if ("primary".equalsIgnoreCase(buttonStyle)) {
            int color = isTB ? COLOR_TB : COLOR_DEFAULT;
            background.setColor(color);
            button.setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.WHITE);
            background.setStroke(DensityUtil.dip2px(context, 1), COLOR_BORDER);
            button.setTextColor(COLOR_TEXT);
        }
        button.setBackgroundDrawable(background);
    }
}
