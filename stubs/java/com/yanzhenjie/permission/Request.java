// Stand-in for AndPermission's Request: what to ask, whom to answer.
package com.yanzhenjie.permission;

public interface Request {
    Request requestCode(int requestCode);

    Request permission(String... permissions);

    Request permission(String[]... permissionGroups);

    Request callback(PermissionListener listener);

    Request rationale(RationaleListener listener);

    void start();
}
