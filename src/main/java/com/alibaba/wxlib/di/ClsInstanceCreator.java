package com.alibaba.wxlib.di;

import android.util.Log;

/**
 * Makes an optional plug-in's object from its class name; null when the app doesn't ship the
 * plug-in.
 */
public class ClsInstanceCreator {

    protected Object createInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            Log.w("ClsInstanceCreator", "createInstance " + className, e);
            return null;
        }
    }

    /** What to tell a developer whose app lacks the plug-in. */
    public String getPluginNotFoundHint() {
        return "plug-in not found";
    }
}
