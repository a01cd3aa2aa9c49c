package com.alibaba.mobileim.kit.photodeal.widget;

/**
 * Told to open the text box for a new text in the colour.
 */
public interface BeginAddTextListener {
    void onBeginAddText(int color);
}
