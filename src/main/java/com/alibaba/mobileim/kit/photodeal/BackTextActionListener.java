package com.alibaba.mobileim.kit.photodeal;

/**
 * Told to take back the last text still floating on the text layer.
 */
public interface BackTextActionListener {
    void onBackTextAction();
}
