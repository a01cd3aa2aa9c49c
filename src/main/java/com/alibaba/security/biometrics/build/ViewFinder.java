/*
 * Looks up a view by id under a root and casts it to the caller's class.
 */
package com.alibaba.security.biometrics.build;

import android.view.View;

/**
 * 按 id 查找子控件并转成期望的类型
 */
public class ViewFinder {
    public static <T extends View> T findView(View root, int id, Class<T> type) {
        if (root == null) {
            return null;
        }
        // Class.cast lets null through, so a missing id yields null; a view of another class
        // throws ClassCastException.
        return type.cast(root.findViewById(id));
    }
}
