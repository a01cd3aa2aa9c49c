/*
 * A text view that shows its text with the first occurrence of a highlight string in a chosen
 * color, optionally bold. The raw text is kept in a field. Every setText call and every highlight
 * setter rebuilds the styled text from it, so the styling follows the current settings.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighLightTextView extends AppCompatTextView {

    /**
     * The unstyled text last passed to setText; the spans are rebuilt from it.
     */
    private CharSequence text;
    private CharSequence highLightText;
    private int highLightColor = Color.RED;
    private boolean needBold = false;

    public HighLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private SpannableStringBuilder buildSpannableText() {
        // Empty text shows an empty string, and an empty highlight shows the text without spans.
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        if (TextUtils.isEmpty(highLightText)) {
            return new SpannableStringBuilder(text);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan span = new ForegroundColorSpan(highLightColor);
        // The highlight text is matched literally, so characters such as "." or "(" are not
        // treated as pattern syntax.
        String reg = String.valueOf(highLightText);
        Pattern pattern = Pattern.compile(reg, Pattern.LITERAL);
        Matcher matcher = pattern.matcher(text);
        // Only the first match is styled. With text abcabc and highlight bc, only positions 1 to 3
        // get the color.
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (needBold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return builder;
    }

    public void setHighLightText(String highLight) {
        this.highLightText = highLight;
        // Goes through the two-argument setText override, which rebuilds the spans with the new
        // setting.
        setText(text);
    }

    public void setHighLightTextColor(int colorResId) {
        // The argument is used directly as a color value, not looked up as a resource.
        this.highLightColor = colorResId;
        setText(text);
    }

    public void setNeedBold(boolean needBold) {
        this.needBold = needBold;
        setText(text);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Storing the raw text before building the spans means later setter calls restyle the
        // plain text rather than the already styled text.
        this.text = text;
        super.setText(buildSpannableText(), type);
    }
}
