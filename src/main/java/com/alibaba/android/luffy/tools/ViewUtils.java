/*
 * Removes a global layout listener only from an observer that is non-null and still alive, because
 * ViewTreeObserver throws when used after it is no longer alive.
 */
package com.alibaba.android.luffy.tools;

import android.view.ViewTreeObserver;

public class ViewUtils {

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }
}
