/*
 * A TextView that colors the first literal match of a chosen string in its text. setText keeps the
 * plain text and shows a spanned copy. Changing the highlight string or color shows the stored
 * text again with the new highlight.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全文中用固定颜色highLight固定文字
 */
public class HighLightTextView extends AppCompatTextView {

    /**
     * Holds the text without spans. getText returns the highlighted copy instead.
     */
    private CharSequence fullText;
    private CharSequence highlightText;
    private int highlightColor = Color.RED;

    public HighLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The plain text is stored first because buildHighlightedText reads it from the field, not
        // from the argument.
        fullText = text;
        super.setText(buildHighlightedText(), type);
    }

    private SpannableStringBuilder buildHighlightedText() {
        if (TextUtils.isEmpty(fullText)) {
            return new SpannableStringBuilder("");
        }

        if (TextUtils.isEmpty(highlightText)) {
            return new SpannableStringBuilder(fullText);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);

        ForegroundColorSpan foreground = new ForegroundColorSpan(highlightColor);

        // The highlight text is matched literally, so characters such as "." or "(" are not
        // treated as regex syntax.
        Pattern compile = Pattern.compile(String.valueOf(highlightText), Pattern.LITERAL);
        Matcher matcher = compile.matcher(fullText);

        // Only the first match is colored; later matches stay plain.
        if (matcher.find()) {
            spannableStringBuilder.setSpan(foreground, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    public void setHighLightText(String highLightText) {
        this.highlightText = highLightText;

        // The stored plain text is passed back through setText so that the span is rebuilt from
        // it.
        setText(fullText);
    }

    public void setHighLightTextColor(int highlightColor) {
        this.highlightColor = highlightColor;

        setText(fullText);
    }

}
