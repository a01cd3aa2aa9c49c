/*
 * Decides whether a face-related dialog must be shown before the caller continues, using the
 * faceDegrade switch read through SettingPushUtil together with the user's face ID and avatar
 * state from UserManager. Both methods return true exactly when they have shown a dialog, and
 * false otherwise.
 */
package com.alibaba.android.luffy.settingpush;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.luffy.biz.facelink.widget.FaceGradeDialog;
import com.alibaba.android.luffy.tools.UserManager;

public class SettingPushDialogUtil {

    /**
     * The switch is checked first. Any value other than FACE_DEGRADE_NO shows the server-update
     * dialog whatever the user's face state. With the switch at 0, only a missing face ID or an
     * invalid avatar shows the no-face-ID dialog.
     */
    public static boolean pullFaceDegradeConfig(Activity activity) {
        boolean needWait = true;
        if (SettingPushUtil.getInstance().pullFaceDegradeConfig() == SettingPushUtil.FACE_DEGRADE_NO) {
            String faceId = UserManager.getInstance().getFaceId();
            if (TextUtils.isEmpty(faceId) || UserManager.getInstance().isInvalidAvatar()) {
                FaceGradeDialog.showNoFaceIdDialog(activity);
                needWait = true;
            } else {
                needWait = false;
            }
        } else {
            FaceGradeDialog.showFaceServerUpdateDialog(activity);
            needWait = true;
        }
        return needWait;
    }

    /**
     * The user is checked first. With a face ID and a valid avatar it returns false without
     * reading the switch. Otherwise the switch value picks which of the two dialogs is shown.
     */
    public static boolean pullOldUserFaceDegradeConfig(Activity activity) {
        boolean needWait = true;
        String faceId = UserManager.getInstance().getFaceId();
        if (TextUtils.isEmpty(faceId) || UserManager.getInstance().isInvalidAvatar()) {
            if (SettingPushUtil.getInstance().pullFaceDegradeConfig() == SettingPushUtil.FACE_DEGRADE_NO) {
                FaceGradeDialog.showNoFaceIdDialog(activity);
                needWait = true;
            } else {
                FaceGradeDialog.showFaceServerUpdateDialog(activity);
                needWait = true;
            }
        } else {
            needWait = false;
        }
        return needWait;
    }
}
