/*
 * Turns an action string into a Uri, then either invokes a public method of a class in the extra
 * action package by reflection or hands the Uri to the system as a view intent. callSingleAction
 * and callActions both end in doCallAction. That method takes the module and method from the
 * scheme, looks the method up with findActionMethod, builds its argument map from the query, and
 * reports the outcome to an optional IActionCallback.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析并执行动作链接：
 * wangwang://模块/方法?参数、wangx://模块/方法?参数、wangxs://模块/方法?参数（方法须带同名注解），
 * res://包名/模块/方法?参数 或 res://包名/模块.方法?参数；
 * 其他链接（http、tel、ty ...）交给系统打开。
 * 模块是 com.alibaba.mobileim.extra.action 下的类（首字母大写），方法的形式为 ActionResult m(Context, Map)。
 */
public class ActionUtils {

    private static final String TAG = "ActionUtils";
    private static final String ACTION_PACKAGE = "com.alibaba.mobileim.extra.action.";

    /**
     * Codes given to onError: 1 when the string, scheme, module or method can't be read; 2 when no
     * matching method or no activity is found; 3 when the method throws or does not return a
     * successful ActionResult.
     */
    public static final int ERROR_INVALID_ACTION = 1;
    public static final int ERROR_NOT_SUPPORT = 2;
    public static final int ERROR_ACTION_FAILED = 3;

    /**
     * Runs on the calling thread with no callback, so the outcome is dropped.
     */
    public static void callSingleAction(Context context, String action, EgoAccount account) {
        callSingleAction(context, action, false, false, account, null);
    }

    /**
     * @param async        true时在后台线程执行
     * @param notifyResult true时结果交给callback
     */
    public static void callSingleAction(final Context context, final String action, boolean async,
            final boolean notifyResult, final EgoAccount account, final IActionCallback callback) {
        // When async is set, both the action and any callback run on a new thread named after TAG,
        // not on the caller's thread.
        if (async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Without notifyResult the callback is replaced by null, and every outcome is
                    // discarded.
                    doCallAction(context, action, account, notifyResult ? callback : null);
                }
            }, TAG).start();
        } else {
            doCallAction(context, action, account, notifyResult ? callback : null);
        }
    }

    /**
     * 依次执行动作，第一个成功的动作结束执行；全部失败时回调最后一个错误
     */
    public static void callActions(Context context, List<String> actions, EgoAccount account,
            final IActionCallback callback) {
        if (actions == null || actions.isEmpty()) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_ACTION, "no action");
            }
            return;
        }
        // Each action runs to completion before the next one starts, because doCallAction calls
        // back synchronously; that is what lets done[0] be read right after the call.
        for (int i = 0; i < actions.size(); i++) {
            final boolean last = i == actions.size() - 1;
            // A one-element array is used because the anonymous callback can only capture final
            // locals, yet it must be able to flag success.
            final boolean[] done = new boolean[1];
            doCallAction(context, actions.get(i), account, new IActionCallback() {
                @Override
                public void onSuccess(Map<String, Object> extParam) {
                    done[0] = true;
                    if (callback != null) {
                        callback.onSuccess(extParam);
                    }
                }

                @Override
                public void onSuccessResultIntent(int requestCode, Intent data) {
                    done[0] = true;
                    if (callback != null) {
                        callback.onSuccessResultIntent(requestCode, data);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // Failures of earlier actions are swallowed: if the first two of three actions
                    // fail and the third fails with code 2, the caller sees only onError(2, ...).
                    if (last && callback != null) {
                        callback.onError(errorCode, msg);
                    }
                }
            });
            // Stop at the first success so that later fallbacks do not run.
            if (done[0]) {
                return;
            }
        }
    }

    private static void doCallAction(Context context, String action, EgoAccount account, IActionCallback callback) {
        if (context == null || TextUtils.isEmpty(action)) {
            onError(callback, ERROR_INVALID_ACTION, "invalid action: " + action);
            return;
        }
        Uri uri = Uri.parse(action);
        String scheme = uri.getScheme();
        if (scheme == null) {
            onError(callback, ERROR_INVALID_ACTION, "invalid action: " + action);
            return;
        }
        scheme = scheme.toLowerCase();
        Class<? extends Annotation> annotation = null;
        String module;
        String methodName;
        if ("res".equals(scheme)) {
            // res://包名/模块/方法 或 res://包名/模块.方法
            List<String> segments = uri.getPathSegments();
            if (segments.size() == 2) {
                module = segments.get(0);
                methodName = segments.get(1);
            } else if (segments.size() == 1 && segments.get(0).indexOf('.') > 0) {
                String seg = segments.get(0);
                module = seg.substring(0, seg.lastIndexOf('.'));
                methodName = seg.substring(seg.lastIndexOf('.') + 1);
            } else {
                onError(callback, ERROR_INVALID_ACTION, "invalid action: " + action);
                return;
            }
        } else if ("wangwang".equals(scheme) || "wangx".equals(scheme) || "wangxs".equals(scheme)) {
            // Each of these schemes only reaches methods that carry its own annotation.
            annotation = "wangwang".equals(scheme) ? WANGWANG.class : "wangx".equals(scheme) ? WANGX.class : WANGXS.class;
            module = uri.getHost();
            methodName = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        } else {
            // Any other scheme, such as http or tel, goes to the system.
            openUri(context, uri, callback);
            return;
        }
        // This also catches a wangwang-family action with no path, where methodName is null.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(methodName)) {
            onError(callback, ERROR_INVALID_ACTION, "invalid action: " + action);
            return;
        }
        Method method = findActionMethod(module, methodName, annotation);
        if (method == null) {
            WxLog.w(TAG, "action not supported: " + action);
            onError(callback, ERROR_NOT_SUPPORT, "action not supported: " + action);
            return;
        }
        // Query parameters become the method's arguments; for a repeated key, getQueryParameter
        // keeps the first value.
        Map<String, String> params = new HashMap<String, String>();
        // getQueryParameterNames throws on opaque URIs, hence this check.
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                params.put(key, uri.getQueryParameter(key));
            }
        }
        // A longuserid given explicitly in the query wins over the account's id.
        if (account != null && !params.containsKey("longuserid")) {
            params.put("longuserid", account.getID());
        }
        try {
            // A fresh instance of the module class is made on each call through its public
            // no-argument constructor; if that fails, the catch reports code 3.
            Object result = method.invoke(method.getDeclaringClass().newInstance(), context, params);
            // Any return other than a successful ActionResult, including null or another type,
            // counts as failure. On success the callback gets a copy of params, with longuserid
            // added.
            if (result instanceof ActionResult && ((ActionResult) result).isSuccess()) {
                if (callback != null) {
                    callback.onSuccess(new HashMap<String, Object>(params));
                }
            } else {
                onError(callback, ERROR_ACTION_FAILED, "action failed: " + action);
            }
        } catch (Exception e) {
            WxLog.e(TAG, "callAction: " + action, e);
            onError(callback, ERROR_ACTION_FAILED, "action failed: " + action);
        }
    }

    private static Method findActionMethod(String module, String methodName, Class<? extends Annotation> annotation) {
        Class<?> cls;
        try {
            // The module's first letter is upper-cased, so profile looks up
            // com.alibaba.mobileim.extra.action.Profile; module is non-empty here, so charAt(0) is
            // safe.
            cls = Class.forName(ACTION_PACKAGE + Character.toUpperCase(module.charAt(0)) + module.substring(1));
        } catch (ClassNotFoundException e) {
            return null;
        }
        // getMethods covers public methods, inherited ones too. The name match ignores case, and
        // the parameter types must be exactly Context and Map. If two methods match, which one is
        // returned depends on getMethods order, which Java does not fix.
        for (Method m : cls.getMethods()) {
            if (m.getName().equalsIgnoreCase(methodName)
                    && (annotation == null || m.isAnnotationPresent(annotation))
                    && m.getParameterTypes().length == 2
                    && m.getParameterTypes()[0] == Context.class
                    && m.getParameterTypes()[1] == Map.class) {
                return m;
            }
        }
        return null;
    }

    private static void openUri(Context context, Uri uri, IActionCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a context that is not an Activity start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            if (callback != null) {
                // Success here only means an activity was started, and extParam is null. Only
                // ActivityNotFoundException is caught, so other exceptions from startActivity
                // reach the caller.
                callback.onSuccess(null);
            }
        } catch (ActivityNotFoundException e) {
            onError(callback, ERROR_NOT_SUPPORT, "no activity for " + uri);
        }
    }

    private static void onError(IActionCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }
}
