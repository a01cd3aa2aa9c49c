package com.alibaba.mobileim.kit.chat.widget;

import androidx.fragment.app.Fragment;

/**
 * The plug-in grid (album, camera, ...) that the reply bar shows under the input line.
 */
public interface IGridViewFragment {

    Fragment getFragment();

    void notifyGridViewDataSetChanged();
}
