/*
 * Builds styled text that colours the first occurrence of a keyword in a string, optionally also
 * colouring the rest and resizing the keyword. It also offers static helpers that measure, cap and
 * format display strings. An instance is filled by calling fillColor or fillColorAndSize, and the
 * styled text is then read with getResult.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * keywordColor and otherColor are passed in as colour resource ids. The fill methods replace each
 * field with the resolved colour value.
 */
public class TextHighlighter {
    private Context context;
    private String text;
    private String keyword;
    private SpannableStringBuilder spannable;
    private int start = 0;
    private int end = 0;
    private int keywordColor;
    private int otherColor;
    private int textSize;
    private static final int DEFAULT_LIMIT = 6;

    public TextHighlighter(Context context, String text, String keyword, int keywordColor) {
        // otherColor and textSize default to 0; only fillColorAndSize reads them.
        this(context, text, keyword, keywordColor, 0, 0);
    }

    public TextHighlighter(Context context, String text, String keyword, int keywordColor, int otherColor, int textSize) {
        this.context = context;
        this.text = text;
        this.keyword = keyword;
        this.keywordColor = keywordColor;
        this.otherColor = otherColor;
        this.textSize = textSize;
    }

    /**
     * 获得一个string 的实际长度, 其中, ASCII 字符记作0.5, 其它记作1, 结果向上取整
     */
    public static double getAvailableTextCount(String string) {
        if (TextUtils.isEmpty(string)) {
            return 0;
        }

        double length = 0;
        for (int i = 0; i < string.length(); i++) {
            int ascii = string.charAt(i);
            if (ascii < 128) {
                length += 0.5;
            } else {
                length++;
            }
        }
        return Math.ceil(length);
    }

    /**
     * Formats a fraction as a locale-aware percentage. E.g. 0.1234 with integerDigits 3 and
     * miniDigits 1 gives "12.3%", because raising the minimum fraction digits also raises the
     * maximum.
     */
    public static String getPercentFormat(double per, int integerDigits, int miniDigits) {
        NumberFormat fmt = NumberFormat.getPercentInstance();
        fmt.setMaximumIntegerDigits(integerDigits);
        fmt.setMinimumFractionDigits(miniDigits);
        return fmt.format(per);
    }

    /**
     * Uses the same half-width weighting as getAvailableTextCount but without rounding up. E.g.
     * "abc" weighs 1.5, so it fails for max 1 and passes for max 2.
     */
    public static boolean isLabelCountAvailable(String label, int max){
        if (TextUtils.isEmpty(label)){
            return false;
        }
        double currentLength = 0;
        for (int i=0; i<label.length(); ++i){
            currentLength += label.charAt(i) < 128 ? 0.5f : 1;
        }
        if (currentLength > max){
            return false;
        }
        return true;
    }

    public static String limitTextLength(String text) {
        return limitTextLength(text, DEFAULT_LIMIT);
    }

    /**
     * Counts plain chars, not the weighted length. E.g. "abcdefgh" with limit 6 becomes "abcdef…".
     */
    public static String limitTextLength(String text, int limit) {
        if (TextUtils.isEmpty(text)) {
            return text;
        } else if (text.length() > limit) {
            return text.substring(0, limit) + "…";
        } else {
            return text;
        }
    }

    /**
     * Leaves the TextView unchanged when either string is empty. allTextColor styles the text
     * around the keyword and HightTextColor the keyword itself; both are colour resource ids.
     */
    public static void updateStringColorAndSize(Context context, TextView textView, String s, String name, int allTextColor, int HightTextColor, int textSize) {
        if(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(name)) {
            TextHighlighter highlighter = new TextHighlighter(context, s, name, HightTextColor, allTextColor, textSize);
            textView.setText(highlighter.fillColorAndSize().getResult());
        }
    }

    /**
     * Only the first match, found by indexOf, is coloured. A null text gives an empty builder with
     * no spans.
     */
    public TextHighlighter fillColor() {
        spannable = new SpannableStringBuilder(text == null ? "" : text);
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            if (text.contains(keyword)) {
                start = text.indexOf(keyword);
                end = start + keyword.length();
                keywordColor = context.getResources().getColor(keywordColor);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(keywordColor);
                spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    /**
     * Splits the text at the keyword: the spans before and after it get otherColor, and the
     * keyword gets keywordColor plus textSize in dip, since the size span's dip flag is true.
     */
    public TextHighlighter fillColorAndSize() {
        spannable = new SpannableStringBuilder(text == null ? "" : text);
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            if (text.contains(keyword)) {
                start = text.indexOf(keyword);
                end = start + keyword.length();
                keywordColor = context.getResources().getColor(keywordColor);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(keywordColor);
                spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                otherColor = context.getResources().getColor(otherColor);
                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(otherColor);
                spannable.setSpan(colorSpan1, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(otherColor), end, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    /**
     * Null until one of the fill methods has run.
     */
    public SpannableStringBuilder getResult() {
        if(spannable != null) {
            return spannable;
        }
        return null;
    }

}
