/*
 * Shrinks a TextView's text size in steps of one dip, starting at initSize, until the string's
 * measured width fits.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * 匹配文字的适当大小
 * Class
 */

public class TextSizeHelper {

    /**
     * wantWidth is compared with Paint.measureText, which measures in pixels. For example,
     * initSize 16 measuring 120 against 100 tries 15, 14 and so on, stopping at the first size
     * that fits. If none fits, size 1 stays set.
     */
    public static void reSizeTextView(TextView textView,
                                String showString,
                                float wantWidth,
                                int initSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                initSize);
        float textLength = textView.getPaint().measureText(showString);
        if (textLength > wantWidth) {
            //需要减小大小, 从initSize开始逐步减小，直到文字宽度不超过wantWidth
            for (int i = initSize; i > 0;i--) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        i);
                if ((textView.getPaint().measureText(showString)
                        <= wantWidth)) {
                    break;
                }
            }
        }
        textView.invalidate();
    }
}
