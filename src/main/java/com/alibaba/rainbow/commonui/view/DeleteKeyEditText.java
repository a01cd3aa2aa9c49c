/*
 * An edit text that lets a listener take over the delete key. Its input connection wraps the one
 * the base class creates. While a listener is set, delete key events are consumed and the listener
 * is called once per key release. Soft-keyboard requests that delete more text before the cursor
 * than after it are turned into such a key release. With no listener, every call passes through
 * unchanged.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class DeleteKeyEditText extends AppCompatEditText {

    private DeleteClickListener deleteListener;

    public DeleteKeyEditText(Context context) {
        super(context);
    }

    public DeleteKeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteKeyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every input connection handed to an input method goes through the wrapper. That way both key
     * events and soft-keyboard delete requests reach the checks below.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDelKeyEventListener(DeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public interface DeleteClickListener {
        void onDeleteClick(View view);
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (deleteListener == null) {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
            // A delete reaching further back than forward, such as 1 before and 0 after for a
            // backspace, becomes a synthetic delete key release. It is sent through sendKeyEvent
            // below, so the listener runs and this call leaves the text unchanged.
            if (beforeLength > afterLength)
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (deleteListener == null) {
                return super.sendKeyEvent(event);
            }
            // When a listener is set, both press and release of delete are consumed, so the editor
            // never deletes the text itself. Only the release calls the listener, which keeps it
            // to one call per key stroke.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(DeleteKeyEditText.this);
                    }
                }
                return true;
            }
            return super.sendKeyEvent(event);
        }
    }
}
