package com.melvarex.x.util;

import android.content.ComponentName;
import android.content.Intent;

public class IntentUtil {

    /**
     * Pins an intent for one of the SDK's own components to that component's package, so it is
     * delivered inside the app only.
     */
    public static void prepareIntent(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null && intent.getPackage() == null) {
            intent.setPackage(component.getPackageName());
        }
    }
}
