package com.alibaba.mobileim.ui.common.clipboard;

import android.content.Context;

import java.io.File;

/**
 * Handles a paste into a ClipboardEditText whose text is the path of an image file: when the
 * path is an image the subclass accepts, the image is processed (e.g. offered for sending)
 * instead of pasted as text.
 */
public abstract class AbstractPasteListener {

    protected abstract boolean checkImages(String filePath);

    protected abstract void processImages(Context context, File imgFile);

    /**
     * Returns true when the pasted text was taken as an image.
     */
    public boolean onPaste(Context context, String text) {
        if (text == null) {
            return false;
        }
        String path = text.trim();
        if (!checkImages(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        processImages(context, file);
        return true;
    }
}
