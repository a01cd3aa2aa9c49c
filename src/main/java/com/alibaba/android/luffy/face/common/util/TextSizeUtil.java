/*
 * Shrinks a TextView's dip text size until the content's measured width fits the given width,
 * which is compared in pixels.
 */
package com.alibaba.android.luffy.face.common.util;

import android.util.TypedValue;
import android.widget.TextView;

import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;

public class TextSizeUtil {
    public static void reSizeTextView(TextView textView, String content, float tvWidth, final int startSize) {
        int fontSize = startSize;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        if (StringUtils.measureTextSafely(textView.getPaint(), content) > tvWidth) {
            // Steps down 1 dip at a time from startSize. For example, 18 with a fit at 14 sets 18,
            // 17, 16, 15, 14 and stops. If nothing fits, the size is left at 1.
            for (; fontSize > 0; fontSize--) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                if (StringUtils.measureTextSafely(textView.getPaint(), content) <= tvWidth) {
                    break;
                }
            }
        }
        textView.invalidate();
    }
}
