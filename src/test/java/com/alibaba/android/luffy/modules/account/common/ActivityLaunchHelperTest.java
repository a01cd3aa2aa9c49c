package com.alibaba.android.luffy.modules.account.common;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.luffy.tools.UserInfoManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

/** The first screen after the launcher, chosen from the stored login (not a first start). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActivityLaunchHelperTest {

    private static final long HOUR = 3600_000L;

    @Before
    public void startApp() throws Exception {
        NativeHost.startApp();
        PreferenceUtils.getInstance().putBoolean("key_first_start_app", false);
        PreferenceUtils.getInstance().putBoolean("key_is_show_privacy_policy_dialog", true);
        // The user manager reads the stored login once, when it is made: make it anew per test.
        Field instance = UserInfoManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void storeLogin(long accessExpires, long refreshExpires) {
        PreferenceUtils.getInstance().savePreferences("user_uid", "1001");
        PreferenceUtils.getInstance().savePreferences("access_token", "token-1001");
        PreferenceUtils.getInstance().putLong("access_token_expires_time", accessExpires);
        PreferenceUtils.getInstance().putLong("refresh_token_expires_time", refreshExpires);
    }

    @Test
    public void noUidGoesToLogin() {
        assertEquals(ActivityLaunchHelper.ACTION_LOGIN_REGISTER, ActivityLaunchHelper.launchActivityResult(true));
    }

    @Test
    public void expiredRefreshTokenGoesToLogin() {
        long now = System.currentTimeMillis();
        storeLogin(now - 2 * HOUR, now - HOUR);
        assertEquals(ActivityLaunchHelper.ACTION_LOGIN_REGISTER, ActivityLaunchHelper.launchActivityResult(true));
    }

    @Test
    public void loggedInUserGoesHome() {
        long now = System.currentTimeMillis();
        storeLogin(now + HOUR, now + 30 * 24 * HOUR);
        assertEquals(ActivityLaunchHelper.ACTION_HOME, ActivityLaunchHelper.launchActivityResult(true));
    }
}
