package com.alibaba.mobileim.kit.chat.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.ui.common.clipboard.OnEditTextDrawableClickListener;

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

    void notifyGridViewDataSetChanged();

    void setBackgroundColor(int backgroundColor);

    EditText getInputEditTextView();

    void setInputEditTextRightDrawable(Drawable drawable, OnEditTextDrawableClickListener rightEditTextDrawableListener);

    void setInputEditTextRightView(int index);

    void setInputEditTextRightView(int settingResId, int selectedResId, View.OnClickListener clickListener);

    void searchGif(String singlePicText);
}
