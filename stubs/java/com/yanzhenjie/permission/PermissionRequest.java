// Stand-in for AndPermission's request: asks Android's runtime permission API (through a headless
// fragment of the activity) and answers the code's PermissionListener with the granted or denied
// permissions. Before asking, a RationaleListener is told when Android says a rationale is due.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PermissionRequest implements Request, Rationale {
    private static final String TAG = "com.yanzhenjie.permission.request";

    private final Context context;
    private int requestCode;
    private final List<String> permissions = new ArrayList<>();
    private PermissionListener listener;
    private RationaleListener rationaleListener;

    PermissionRequest(Context context) {
        this.context = context;
    }

    @Override
    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public Request permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    @Override
    public Request permission(String[]... permissionGroups) {
        for (String[] group : permissionGroups) permission(group);
        return this;
    }

    @Override
    public Request callback(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Request rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    @Override
    public void start() {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            answer();
            return;
        }
        Activity activity = activity(context);
        if (activity == null) {
            answer();
            return;
        }
        if (rationaleListener != null) {
            for (String permission : denied) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationaleListener.showRequestPermissionRationale(requestCode, this);
                    return;
                }
            }
        }
        resume();
    }

    @Override
    public void resume() {
        Activity activity = activity(context);
        if (activity == null) {
            answer();
            return;
        }
        List<String> denied = denied();
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = new ResultFragment();
        fragment.request = this;
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();
        fragment.requestPermissions(denied.toArray(new String[0]), requestCode & 0xff);
    }

    @Override
    public void cancel() {
        answer();
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        return denied;
    }

    void answer() {
        if (listener == null) return;
        List<String> denied = denied();
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, new ArrayList<>(permissions));
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Receives Android's answer to the request and removes itself. */
    public static final class ResultFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) request.answer();
        }
    }
}
