// Stand-in for ARouter's com.alibaba.android.arouter.launcher.ARouter: opens screens by route path.
// build(path) gives a Postcard; its navigation looks the path up in the app's route table
// (LogisticsCenter) and starts the Activity named there with the Postcard's extras, for a result
// when a request code is given. A path with no route is only logged.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter instance = new ARouter();
    private static Context appContext;

    private ARouter() {
    }

    public static ARouter getInstance() {
        return instance;
    }

    public static void init(Application application) {
        appContext = application;
    }

    /** The group is the path's first segment, as in "/rainbow/main/main". */
    public Postcard build(String path) {
        String group = null;
        if (!TextUtils.isEmpty(path) && path.startsWith("/") && path.indexOf('/', 1) > 1) {
            group = path.substring(1, path.indexOf('/', 1));
        }
        return new Postcard(path, group);
    }

    public Object navigation(Context context, final Postcard postcard, final int requestCode) {
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            Log.w(TAG, e.getMessage());
            return null;
        }
        final Context current = context != null ? context : appContext;
        if (current == null) {
            Log.w(TAG, "no context to start " + postcard.getPath());
            return null;
        }
        final Intent intent = new Intent(current, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        if (postcard.getFlags() != -1) {
            intent.setFlags(postcard.getFlags());
        } else if (!(current instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (requestCode >= 0 && current instanceof Activity) {
                    ((Activity) current).startActivityForResult(intent, requestCode);
                } else {
                    current.startActivity(intent);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
        return null;
    }
}
