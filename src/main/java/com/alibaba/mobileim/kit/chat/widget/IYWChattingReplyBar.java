package com.alibaba.mobileim.kit.chat.widget;

import androidx.fragment.app.Fragment;

/**
 * The input bar of the chat screen: the soft keyboard, the panel fragments shown under it
 * (emotions, pictures, voice) and the record window.
 */
public interface IYWChattingReplyBar {

    void showReplyFragment(Fragment replyFragment, int resizeHeight);

    void hideReplyFragment();

    void showKeyboard();

    void hideKeyBoard();

    void showRecordWindow();

    void hideRecordWindow();
}
