/*
 * EditText that passes its live text buffer through EmotionUtils.addEmotion after every change, at
 * a size taken from attribute 0 of the EmotionItem styleable or from the text size. It also
 * forwards selection changes to one optional listener.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alibaba.android.luffy.R;

public class EmotionEditText extends EditText {
    private int emotionSize;
    private OnSelectionChangedListener selectionListener;

    public EmotionEditText(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            // A view built in code has no attributes, so the current text size in pixels is used,
            // truncated to int.
            emotionSize = (int) getTextSize();
        } else {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EmotionItem);
            emotionSize = (int) ta.getDimension(0, getTextSize());
            ta.recycle();
        }
        // Until now emotionSize was 0; setting the text again fires onTextChanged, so any initial
        // text is processed at the real size.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // super is not called, and the buffer from getText() is passed in place of the text
        // argument, so the whole content is processed on every change.
        EmotionUtils.addEmotion(getContext(), getText(), emotionSize);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }


    /**
     * Only one listener is kept; passing null stops the callbacks.
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }
}
