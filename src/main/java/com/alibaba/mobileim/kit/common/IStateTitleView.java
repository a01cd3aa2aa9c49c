package com.alibaba.mobileim.kit.common;

import android.graphics.Bitmap;
import android.view.View.OnClickListener;

/**
 * A title bar that shows the account's name, head and state and warns when the network is gone.
 */
public interface IStateTitleView {

    void setName(String name);

    void setImage(Bitmap bmp);

    void setContent(String content);

    void showNetWarn();

    void hiderNetWarn();

    void setLeftButtonVisibility(int visibility);

    void setLeftButtonListener(String text, OnClickListener listener);
}
