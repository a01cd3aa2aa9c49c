// Stand-in for the ViewCheater debug view inspector. The inspector is not here, so registering a
// screen with it does nothing.
package com.viewcheater.library.inf;

import android.app.Activity;

public class CheaterX {
    private static final CheaterX INSTANCE = new CheaterX();

    public static CheaterX getViewCheater() {
        return INSTANCE;
    }

    public void register(Activity activity) {
    }
}
