/*
 * Marks the user-setting check as done, then asks the activity to try finishing init.
 */
package com.alibaba.android.luffy;

class InitReadyRunnable implements Runnable {
    final InitActivity activity;

    InitReadyRunnable(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.userSettingChecked = true;
        activity.tryFinishInit();
    }
}
