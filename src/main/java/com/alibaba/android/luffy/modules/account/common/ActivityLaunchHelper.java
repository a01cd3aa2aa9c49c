/*
 * Chooses the screen to open at startup and then opens it. launchActivityResult reads stored
 * preferences, the current user's uid, token and faceId, a token diagnosis and the cached splash
 * ad, and returns one ACTION_ code. launchActivityByResult maps that code to a navigation call.
 * Both methods compare against the same ACTION_ fields, so a change to one value affects both
 * sides.
 */
package com.alibaba.android.luffy.modules.account.common;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.SplashResourceManager;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.SplashResourceBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

/**
 * Description: activity 页面跳转
 */
public class ActivityLaunchHelper {
    private static final String TAG = "ActivityLaunchHelper";
    public static final boolean DEBUG_LOG = false;

    // 首页
    public static int ACTION_HOME = 0;

    // 人脸识别
    public static int ACTION_FACE_DETECT_10 = 1;

    // 人脸识别
    public static int ACTION_FACE_DETECT_13 = 2;

    // 登录注册
    public static int ACTION_LOGIN_REGISTER = 3;

    /**
     * No branch in launchActivityByResult handles this value, so it opens the home page.
     */
    public static int ACTION_RESERVED_4 = 4;

    public static int ACTION_RESERVED_5 = 5;

    public static int ACTION_INVITE_CODE = 6;

    // 开机广告页
    public static int ACTION_SPLASH = 7;

    /**
     * Does nothing for a null context. Each matched code starts its target and finishes the
     * current Activity. Any other code, including ACTION_HOME and the two reserved values, falls
     * to the last branch.
     */
    public static void launchActivityByResult(Activity context, int launchResult) {
        if (context == null) {
            return;
        }

        LogUtils.e(TAG, "launchResult = " + launchResult);

        if (launchResult == ActivityLaunchHelper.ACTION_INVITE_CODE) {
            ARouter.getInstance().build("/rainbow/account/face/scene").navigation(context);
            context.finish();
        } else if (launchResult == ActivityLaunchHelper.ACTION_FACE_DETECT_10) {
            RBActivityLauncherUtils.enterFaceDetectActivity(context, 10);
            context.finish();
        } else if (launchResult == ActivityLaunchHelper.ACTION_SPLASH) {
            RBActivityLauncherUtils.enterSplashActivity(context);
            context.finish();
        } else if (launchResult == ActivityLaunchHelper.ACTION_FACE_DETECT_13) {
            RBActivityLauncherUtils.enterFaceDetectActivity(context, 13);
            context.finish();
        } else if (launchResult == ActivityLaunchHelper.ACTION_LOGIN_REGISTER) {
            RBActivityLauncherUtils.enterLoginAndRegisterActivity(context, 8, true);
            context.finish();
        } else {
            // This branch does not call finish, so the current Activity stays on the back stack.
            RBActivityLauncherUtils.enterHomePageActivity(context);
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. The order is: first start with invite
     * codes off, test environment, no uid, splash due, diagnosis result 2, missing token, and
     * otherwise home. A false notEnterAdsBanner turns off the splash choice.
     */
    public static int launchActivityResult(boolean notEnterAdsBanner) {
        boolean isFirstStartApp = PreferenceUtils.getInstance().getBoolean("key_first_start_app", true);
        boolean isOpenInviteCode = InviteCodeManager.getInstance().isInvitaCodeOpen();
        boolean isPrivacyPolicyDialogShow = PreferenceUtils.getInstance().getBoolean("key_is_show_privacy_policy_dialog", false);
        String uid = UserManager.getInstance().getUid();
        String token = UserManager.getInstance().getAccessToken();
        String faceId = UserManager.getInstance().getFaceId();
        String avatar = UserManager.getInstance().getUserAvatar();
        long now = System.currentTimeMillis();
        int validateFaceType = UserManager.getInstance().diagnoseToken(now);

        // Runs on every call, even when the result ignores the splash, and always before
        // isSplashHasShowTimes is read below.
        SplashResourceManager.getInstance().resetSplashShowTimes(System.currentTimeMillis());
        SplashResourceBean splashBean = SplashResourceManager.getInstance().getSplashResourceCache();
        boolean hasShowSplash = SplashResourceManager.getInstance().isSplashHasShowTimes();
        // Due only if a cached bean exists, the show-times check passes and now lies in [start,
        // end). With start 100 and end 200 it is due at 100 and at 199, but not at 200.
        boolean show = splashBean != null
                && hasShowSplash
                && splashBean.getStartTime().getTime() <= System.currentTimeMillis()
                && splashBean.getEndTime().getTime() > System.currentTimeMillis();

        LogUtils.e(TAG, "avatar = " + avatar + " isShowSplash = " + show);

        // A first start with invite codes off wins over every login check below.
        if (isFirstStartApp && !isOpenInviteCode) {
            return ActivityLaunchHelper.ACTION_INVITE_CODE;
        }

        // isMonkeyEnv forces login/register ahead of the uid, splash and token checks.
        if (RBApplication.getInstance().isMonkeyEnv()) {
            return ActivityLaunchHelper.ACTION_LOGIN_REGISTER;
        }

        // With no uid, login/register is chosen only when invite codes are off and the privacy
        // dialog flag, which defaults to false, is true. Every other combination returns the
        // invite-code action.
        if (TextUtils.isEmpty(uid)) {
            if (!isOpenInviteCode && isPrivacyPolicyDialogShow) {
                return ActivityLaunchHelper.ACTION_LOGIN_REGISTER;
            }

            return ActivityLaunchHelper.ACTION_INVITE_CODE;
        }

        // Checked only once a uid exists, so a signed-out user is never sent to the splash.
        if (show && notEnterAdsBanner) {
            return ActivityLaunchHelper.ACTION_SPLASH;
        }

        // Only a diagnosis result of 2 is acted on here; all other results fall through to the
        // token check.
        if (validateFaceType == 2) {
            return ActivityLaunchHelper.ACTION_LOGIN_REGISTER;
        }

        // Without a token, a stored faceId picks face detection with 13; if faceId is also empty,
        // login/register is chosen.
        if (TextUtils.isEmpty(token)) {
            if (TextUtils.isEmpty(faceId)) {
                return ActivityLaunchHelper.ACTION_LOGIN_REGISTER;
            }

            return ActivityLaunchHelper.ACTION_FACE_DETECT_13;
        }

        return ActivityLaunchHelper.ACTION_HOME;
    }
}
