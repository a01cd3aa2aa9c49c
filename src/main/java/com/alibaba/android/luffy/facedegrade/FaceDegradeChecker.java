/*
 * Both methods run the same test. If the current user has a non-empty face id and the avatar is
 * not marked invalid, they return false. Otherwise they show the no-face-id dialog on the given
 * activity and return true, so a caller can stop its own flow when true comes back.
 */
package com.alibaba.android.luffy.facedegrade;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.luffy.biz.facelink.widget.FaceDegradeDialogs;
import com.alibaba.android.luffy.tools.UserManager;

public class FaceDegradeChecker {

    /**
     * 没有人脸ID或头像无效时显示对话框
     *
     * @param app     当前页面
     * @return 显示了对话框返回true,否则返回false
     */
    public static boolean pullFaceDegradeConfig(final Activity app) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getFaceId()) && !UserManager.getInstance().isInvalidAvatar()) {
            return false;
        }
        FaceDegradeDialogs.showNoFaceIdDialog(app);

        return true;
    }

    /**
     * 没有人脸ID或头像无效时显示对话框
     *
     * @param activity 当前页面
     * @return 显示了对话框返回true,否则返回false
     */
    public static boolean pullOldUserFaceDegradeConfig(Activity activity) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getFaceId()) && !UserManager.getInstance().isInvalidAvatar()) {
            return false;
        }
        FaceDegradeDialogs.showNoFaceIdDialog(activity);
        return true;
    }
}
