package com.alibaba.tcms.util;

import android.app.Application;

/**
 * The phone's state as the push service sees it: the application it runs in.
 */
public class PhoneState {

    private static final PhoneState instance = new PhoneState();

    private Application application;

    public static PhoneState getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
