package com.alibaba.android.rainbow_infrastructure.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.rainbow_infrastructure.functional.Action;

/**
 * Opens a screen named by a string resource that holds its route path (R.string.pathXxxActivity,
 * e.g. "/rainbow/main/main"). The Intent carries the path as its data,
 * "rainbow://rainbow.com" + path, and goes to the activity that the route table gives for the path
 * (without a route, to the activity of this app whose intent filter matches that data best: one that names
 * the path before the scheme filter that takes every path). The optional Action fills the Intent (extras,
 * flags) before it is sent. A context that is no Activity starts the screen in a new task.
 */
public class ActivityLauncher {
    private static final String URI_PREFIX = "rainbow://rainbow.com";
    private final Context mContext;
    private final Fragment mFragment;
    private final int mPathResId;
    private final int mRequestCode;

    private ActivityLauncher(Context context, Fragment fragment, int pathResId, int requestCode) {
        mContext = context;
        mFragment = fragment;
        mPathResId = pathResId;
        mRequestCode = requestCode;
    }

    public static ActivityLauncher launchActivity(Context context, int pathResId) {
        return new ActivityLauncher(context, null, pathResId, -1);
    }

    public static ActivityLauncher launchActivityForResult(Context context, int pathResId, int requestCode) {
        return new ActivityLauncher(context, null, pathResId, requestCode);
    }

    public static ActivityLauncher launchActivityForResult(Fragment fragment, int pathResId, int requestCode) {
        return new ActivityLauncher(fragment.getContext(), fragment, pathResId, requestCode);
    }

    public static void startActivity(Context context, int pathResId) {
        launchActivity(context, pathResId).start(null);
    }

    public static void startActivity(Context context, int pathResId, Action<Intent> action) {
        launchActivity(context, pathResId).start(action);
    }

    public static void startActivityForResult(Context context, int pathResId, int requestCode) {
        launchActivityForResult(context, pathResId, requestCode).start(null);
    }

    public static void startActivityForResult(Context context, int pathResId, int requestCode, Action<Intent> action) {
        launchActivityForResult(context, pathResId, requestCode).start(action);
    }

    public static void startActivityForResult(Fragment fragment, int pathResId, int requestCode) {
        new ActivityLauncher(fragment.getContext(), fragment, pathResId, requestCode).start(null);
    }

    public void start(Action<Intent> action) {
        if (mContext == null) {
            return;
        }
        String path = mContext.getString(mPathResId);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_PREFIX + path));
        intent.setPackage(mContext.getPackageName());
        Postcard route = ARouter.getInstance().build(path);
        try {
            LogisticsCenter.completion(route);
            intent.setClass(mContext, route.getDestination());
        } catch (NoRouteFoundException e) {
            LogUtils.w("ActivityLauncher", e.getMessage());
            ResolveInfo best = null;
            for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (best == null || info.match > best.match) {
                    best = info;
                }
            }
            if (best != null) {
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
        }
        if (action != null) {
            action.done(intent);
        }
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, mRequestCode);
        } else if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, mRequestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
