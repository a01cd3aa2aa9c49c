/*
 * An edit text, built on the delete-key variant, that inserts emoticons as text covered by an
 * image span. It also forwards selection changes to an optional listener.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.alibaba.rainbow.commonui.graphics.CenteredImageSpan;

public class EmotionEditText extends DeleteKeyEditText {

    private SelectionChangedListener selectionListener;

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null text, a null bitmap or a recycled bitmap make the call do nothing.
     */
    public void appendEmotion(String insert, Bitmap bitmap) {
        if (insert == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int selectStart = getSelectionStart();
        int selectEnd = getSelectionEnd();
        SpannableStringBuilder ssb = new SpannableStringBuilder(insert);
        CenteredImageSpan icon = new CenteredImageSpan(getContext(), bitmap);
        // The span covers the whole inserted text, so its characters show as a single image.
        ssb.setSpan(icon, 0, insert.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = getText();
        // A negative selection start, missing editable text or empty text makes the emoticon
        // append at the end instead of replacing.
        if (selectStart < 0 || editable == null || editable.length() == 0) {
            append(ssb);
        } else {
            // The selection ends are ordered first because start can exceed end. With text abcd
            // and a selection from 3 to 1, the characters b and c are replaced by the emoticon.
            editable.replace(Math.min(selectStart, selectEnd), Math.max(selectStart, selectEnd), ssb, 0, insert.length());
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setOnSelectionChangedListener(SelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    public interface SelectionChangedListener {
        void onSelectionChanged(int start, int end);
    }
}
