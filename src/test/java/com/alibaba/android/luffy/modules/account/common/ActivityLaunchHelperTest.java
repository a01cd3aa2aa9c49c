/*
 * Checks which first screen launchActivityResult picks from the login held in preferences. With no
 * stored login, or with a refresh token that has expired, it picks login and register. With a
 * valid stored login it picks home.
 */
package com.alibaba.android.luffy.modules.account.common;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static org.junit.Assert.assertEquals;

import com.alibaba.android.luffy.modules.account.AccountTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The first screen after the launcher, chosen from the stored login (not a first start). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActivityLaunchHelperTest {

    private static final long HOUR = 3600_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startApp() throws Exception {
        // Each test starts a fresh app with the login store cleared, so only a login stored by the
        // test itself is seen.
        AccountTestSupport.startApp(tmp);
    }

    @Test
    public void noUidGoesToLogin() {
        // Nothing was stored, so there is no uid.
        assertEquals(ActivityLaunchHelper.ACTION_LOGIN_REGISTER, ActivityLaunchHelper.launchActivityResult(true));
    }

    @Test
    public void expiredRefreshTokenGoesToLogin() {
        long now = System.currentTimeMillis();
        // Access expired two hours ago and refresh expired one hour ago, so both tokens are in the
        // past.
        storeLogin(now - 2 * HOUR, now - HOUR);
        assertEquals(ActivityLaunchHelper.ACTION_LOGIN_REGISTER, ActivityLaunchHelper.launchActivityResult(true));
    }

    @Test
    public void loggedInUserGoesHome() {
        // Access is valid for one more hour and refresh for thirty more days.
        storeLogin();
        assertEquals(ActivityLaunchHelper.ACTION_HOME, ActivityLaunchHelper.launchActivityResult(true));
    }
}
