/*
 * Declares single-, double- and long-click callbacks for a view; long click returns a boolean.
 */
package com.alibaba.rainbow.commonui.view;

import android.view.View;

public interface GestureClickListener
{
    void onSingleClick(View view);

    void onDoubleClick(View view);

    boolean onLongClick(View view);
}
