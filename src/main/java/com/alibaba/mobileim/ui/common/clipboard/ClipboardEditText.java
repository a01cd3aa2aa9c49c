/*
 * An EditText for chat input that adds three behaviours. On paste it first offers the clipboard's
 * first item, as text, to the paste listener, which may take it as an image. Otherwise the normal
 * paste runs and the smiley listener is then told. A right compound drawable set with its listener
 * takes ACTION_UP taps on its zone, and a released back key before the IME also hides the reply
 * bar's panel.
 */
package com.alibaba.mobileim.ui.common.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alibaba.mobileim.kit.chat.widget.IYWChattingReplyBar;

/**
 * The chat input line. A paste of an image file's path is handed to the paste listener (which
 * offers the image for sending); any other paste is pasted and the smiley listener is told. It
 * can show a drawable on its right that answers taps. The back key that closes the keyboard also
 * closes the reply bar's panel.
 */
public class ClipboardEditText extends EditText {

    /**
     * When set, it may take a paste over before any text is inserted.
     */
    private AbstractPasteListener mPasteListener;
    private OnPasteSmilyListener mPasteSmilyListener;
    private OnEditTextDrawableClickListener mRightDrawableClickListener;
    private Drawable mRightDrawable;
    private IYWChattingReplyBar mChattingReplyBar;

    public ClipboardEditText(Context context) {
        super(context);
    }

    public ClipboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChattingReplyBar(IYWChattingReplyBar chattingReplyBar) {
        mChattingReplyBar = chattingReplyBar;
    }

    public void setOnPasteListener(AbstractPasteListener listener) {
        mPasteListener = listener;
    }

    public void setOnPasteSmilyListener(OnPasteSmilyListener listener) {
        mPasteSmilyListener = listener;
    }

    public void setRightDrawable(Drawable drawable, OnEditTextDrawableClickListener listener) {
        mRightDrawable = drawable;
        mRightDrawableClickListener = listener;
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds given, so they are set to the intrinsic
            // size; their width is also the tap zone in onTouchEvent.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right one; a null
        // drawable removes it.
        setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    public Drawable getRightDrawable() {
        return mRightDrawable;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip() && mPasteListener != null) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    // Only the first clip item is offered, coerced to text, so a URI item gives
                    // its string form.
                    CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                    if (text != null && mPasteListener.onPaste(getContext(), text.toString())) {
                        return true;
                    }
                }
            }
            // The smiley listener is told after the default paste, so the pasted text is already
            // in the field.
            boolean handled = super.onTextContextMenuItem(id);
            if (mPasteSmilyListener != null) {
                mPasteSmilyListener.onPaste(this);
            }
            return handled;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With width 600, right padding 20 and a 48-wide drawable, an up at x of 532 or more
        // counts as a tap. Down and move events still go to the EditText.
        if (mRightDrawable != null && mRightDrawableClickListener != null
                && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mRightDrawable.getBounds().width()) {
            mRightDrawableClickListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only on the key's release, and super still runs, so the normal back handling of the
        // keyboard is unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mChattingReplyBar != null) {
            mChattingReplyBar.hideReplyFragment();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
