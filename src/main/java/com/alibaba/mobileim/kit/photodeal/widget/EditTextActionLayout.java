/*
 * Wraps one single-line EditText that stays hidden until onBeginAddText clears it, shows it,
 * focuses it and asks for the soft keyboard. Colour picks made while it is open recolour the text
 * and are kept in mColor. A keyboard action, or a direct call to notifyFinishEdit, sends any
 * non-empty text with mColor to the StopAddTextListener, then hides the box and the keyboard.
 */
package com.alibaba.mobileim.kit.photodeal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The editor's text box: it opens over the picture when the text layer asks for a text, and on
 * done hands the typed text, in the picked colour, to the text layer.
 */
public class EditTextActionLayout extends FrameLayout implements BeginAddTextListener,
        ColorPickBox.ColorPickListener {


    private final EditText mEditText;
    private StopAddTextListener mStopAddTextListener;
    /**
     * The colour sent with the finished text; it starts opaque white and is replaced by each
     * onBeginAddText and each onColorPick.
     */
    private int mColor = 0xffffffff;

    public EditTextActionLayout(Context context) {
        this(context, null);
    }

    public EditTextActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Any editor action ends the edit, whatever its actionId; returning true marks the action
        // as handled.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                notifyFinishEdit();
                return true;
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void setmStopAddTextListener(StopAddTextListener listener) {
        mStopAddTextListener = listener;
    }

    @Override
    public void onBeginAddText(int color) {
        mColor = color;
        mEditText.setTextColor(color);
        mEditText.setText("");
        setVisibility(VISIBLE);
        // Focus comes first so that showSoftInput has a focused view to open the keyboard for.
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onColorPick(int color) {
        mColor = color;
        mEditText.setTextColor(color);
    }

    /** Closes the box; a typed text goes to the text layer. */
    public void notifyFinishEdit() {
        // Returning while hidden means a second call after the box has closed sends nothing a
        // second time.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Trimming makes a text of only spaces count as empty, so it is dropped without reaching
        // the listener.
        String text = mEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(text) && mStopAddTextListener != null) {
            mStopAddTextListener.onStopAddText(text, mColor);
        }
        mEditText.setText("");
        setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
