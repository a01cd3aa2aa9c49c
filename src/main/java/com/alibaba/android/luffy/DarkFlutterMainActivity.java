/*
 * Opens the same Flutter screen with the light-status-bar hook switched off.
 */
package com.alibaba.android.luffy;

public class DarkFlutterMainActivity extends FlutterMainActivity {

    @Override
    protected boolean shouldUseLightStatusBar() {
        return false;
    }
}
