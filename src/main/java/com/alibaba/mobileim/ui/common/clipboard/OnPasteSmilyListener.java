package com.alibaba.mobileim.ui.common.clipboard;

import android.view.View;

/**
 * Told when text is pasted into a ClipboardEditText, so pasted smiley codes can become smileys.
 */
public interface OnPasteSmilyListener {

    void onPaste(View v);
}
