/*
 * Stateless helpers for density conversion, screen size, status bar height, package version and
 * install checks, process identity, activity state, clipboard and soft keyboard; most take the
 * caller's Context. The one shared state is the context saved by init, which only the no-argument
 * screen size methods read. Before init those methods, like any call given a null context to
 * metrics, fall back to the system's display metrics.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Device, screen, package and keyboard helpers. The screen size without a context comes from the
 * context given to init.
 */
public class SystemUtils {
    /**
     * Stays null until init runs; getScreenWidth() and getScreenHeight() then use the system's
     * display metrics.
     */
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept when there is one, so a static field never holds on to
        // an Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static DisplayMetrics metrics(Context context) {
        // A null context uses the system resources, which report the display without the app's own
        // configuration.
        return context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static float dp2pxFloat(Context context, float dp) {
        return dp * metrics(context).density;
    }

    public static int getScreenWidth() {
        return getScreenWidth(sContext);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight() {
        return metrics(sContext).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, so the result is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * A missing package gives null, which the callers turn into version code 0 or version name "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The main process has the package name as its process name. When the process list is
     * unavailable, or this pid is not in it, the method answers true.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityFinish(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    public static void copyStringToClipBoard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip label is left null; only the plain text matters to the paste.
            cm.setPrimaryClip(ClipData.newPlainText(null, content));
        }
    }

    /**
     * Whether the input method took the request.
     */
    public static boolean showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The view takes focus first, since showSoftInput serves the view that has input
            // focus.
            view.requestFocus();
            return imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flag 0 hides the keyboard whether the user or the app opened it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isKeyboardShowing(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(view) tells whether the view is the input method's current target; it does not
        // measure the keyboard on screen.
        return imm != null && view != null && imm.isActive(view);
    }
}
