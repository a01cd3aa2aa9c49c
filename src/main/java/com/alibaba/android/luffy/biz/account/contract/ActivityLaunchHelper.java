/*
 * Chooses the screen to open at launch and returns one of the RET_ codes. It reads stored state:
 * the first-start flag, the invite switch, the monkey-test flag, and the user's uid, token, face
 * id and avatar. Checks run in a fixed order and the first one that matches wins, so reordering
 * them changes where users land.
 */
package com.alibaba.android.luffy.biz.account.contract;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class ActivityLaunchHelper {
    public static int RET_LAUNCH_TO_MAIN = 0;
    public static int RET_LAUNCH_TO_REGISTER = 1;
    public static int RET_LAUNCH_TO_LOGIN_BY_FACE = 2;
    public static int RET_LAUNCH_TO_LOGIN_BY_PHONE = 3;
    public static int RET_LAUNCH_REGISTER_BY_FACE = 4;
    public static int RET_LAUNCH_UPDATE_USER_INFO = 5;
    public static int RET_LAUNCH_FACE_LINK_GUIDE = 6;

    public static int launchActivityResult() {
        boolean isFirstStart = PreferenceUtils.getInstance().getBoolean("key_first_start_app", true);
        boolean isInviteService = RBApplication.getInstance().getInviteServiceSwitch();
        String uid = UserManager.getInstance().getUid();
        String token = UserManager.getInstance().getAccessToken();
        String faceId = UserManager.getInstance().getFaceId();
        String userAvatar = UserManager.getInstance().getUserAvatar();
        int tokenRet = UserManager.getInstance().diagnoseToken(System.currentTimeMillis());
        // Any value starting with "http" passes, which already covers "https". A local path such
        // as "/sdcard/a.jpg" fails and leads to the update-info screen.
        boolean isNetworkImg = userAvatar != null && (userAvatar.startsWith("http") || userAvatar.startsWith("https"));
        LogUtils.e("ActivityLaunchHelper", "uid = " + uid + " token = " + (TextUtils.isEmpty(token) ? "empty" : "***") + " faceId = " + faceId + " avatar = " + userAvatar + " tokenRet = " + tokenRet);
        // A first start with the invite switch off always goes to the guide. With the switch on, a
        // first start falls through to the checks below.
        if (isFirstStart && !isInviteService) {
            return RET_LAUNCH_FACE_LINK_GUIDE;
        } else if (RBApplication.getInstance().isMonkeyEnv()) {
            return RET_LAUNCH_TO_LOGIN_BY_PHONE;
        } else if (TextUtils.isEmpty(uid)) {
            return isInviteService ? RET_LAUNCH_FACE_LINK_GUIDE : RET_LAUNCH_TO_REGISTER;
        } else if (tokenRet == 2) {
            return RET_LAUNCH_TO_LOGIN_BY_PHONE;
        } else if (TextUtils.isEmpty(token)) {
            return RET_LAUNCH_TO_LOGIN_BY_FACE;
        } else if (TextUtils.isEmpty(faceId)) {
            return RET_LAUNCH_REGISTER_BY_FACE;
        } else if (TextUtils.isEmpty(userAvatar) || !isNetworkImg){
            return RET_LAUNCH_UPDATE_USER_INFO;
        } else {
            return RET_LAUNCH_TO_MAIN;
        }
    }
}
