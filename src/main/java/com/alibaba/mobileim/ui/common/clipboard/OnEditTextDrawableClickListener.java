package com.alibaba.mobileim.ui.common.clipboard;

import android.view.View;

/**
 * Told when the right-hand drawable of a ClipboardEditText is tapped.
 */
public interface OnEditTextDrawableClickListener {

    void onClick(View v);
}
