/*
 * TextView that sends all displayed text through setText, which copies it into a
 * SpannableStringBuilder and lets EmotionUtils.addEmotion process the copy at emotionSize before
 * showing it.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.android.luffy.R;

public class EmotionTextView extends TextView {
    private int emotionSize;

    public EmotionTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmotionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emotionSize = (int) getTextSize();
        } else {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EmotionItem);
            emotionSize = (int) ta.getDimension(0, getTextSize());
            ta.recycle();
        }
        // Setting the text again reprocesses any XML text now that emotionSize is known instead of
        // 0.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text becomes an empty builder, so addEmotion always gets a non-null buffer.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        EmotionUtils.addEmotion(getContext(), builder, emotionSize);
        super.setText(builder, type);
    }

    public void setEmotionSize(int size) {
        // Only stores the size; text already shown keeps its old size until the next setText.
        this.emotionSize = size;
    }
}
