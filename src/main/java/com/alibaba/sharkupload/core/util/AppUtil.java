/*
 * Holds the process Application. A value passed to setApplication is returned as is; otherwise the
 * first call looks it up by reflection on the platform's ActivityThread.
 */
package com.alibaba.sharkupload.core.util;

import android.app.Application;

public class AppUtil {

  private static volatile Application application;

  public static void setApplication(Application application) {
    AppUtil.application = application;
  }

  public static Application getApplication() {
    if (application != null) {
      return application;
    }
    // Double-checked under the class lock; the volatile field lets the unlocked first check see a
    // fully published value. If reflection fails, the stack trace is printed and null is returned,
    // so a later call tries again.
    synchronized (AppUtil.class) {
      if (application != null) {
        return application;
      } else {
        try {
          Class activityThread = Class.forName("android.app.ActivityThread");
          Object thread =
              activityThread.getMethod("currentActivityThread").invoke(activityThread);
          AppUtil.application =
              (Application) thread.getClass().getMethod("getApplication").invoke(thread);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return AppUtil.application;
      }
    }
  }
}
