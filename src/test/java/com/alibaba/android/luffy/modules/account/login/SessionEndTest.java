/*
 * Checks two ways the server ends a session while a screen is shown. In one, the token endpoint
 * refuses the stored refresh token. In the other, the kick-off check answers true when the app
 * returns to the foreground. In both cases the app must start the login screen.
 */
package com.alibaba.android.luffy.modules.account.login;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.HOUR;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.TOKEN_API;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.replyBody;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.biz.account.ui.LoginActivity;
import com.alibaba.android.luffy.biz.setting.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A session the server ends (refresh token refused, kicked off) leads from the shown screen to login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionEndTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        startApp(tmp);
    }

    @Test
    public void refusedRefreshTokenOpensLogin() throws Exception {
        long now = System.currentTimeMillis();
        // The access token expired an hour ago while the refresh token still has thirty days, so
        // the first request has to try a refresh.
        storeLogin(now - HOUR, now + 30 * 24 * HOUR);
        // replyBody is used because reply always wraps the result as a success, and this reply
        // must be a failure.
        replyBody(TOKEN_API, "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"21004\",\"errorMsg\":\"refused\"}}");

        // The screen's first request finds the access token expired and asks for a new one.
        open(ARouter.getInstance().build("/rainbow/setting/main"));

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes this fail if the intent has no login path extra at all.
        assertEquals(4, login.getIntExtra("extra_login_path", 0));
        // The refresh request carries the refresh token that storeLogin saved.
        assertTrue(sent(TOKEN_API).get(0).contains("\"refreshCode\":\"refresh-1001\""));
    }

    @Test
    public void kickOffFoundWhenTheAppComesToTheForegroundLogsOut() throws Exception {
        storeLogin();
        // The kick-off check answers true, meaning the session was ended elsewhere.
        reply("mtop.lw.rainbow.oauth.hasbeen.kickoffWithParam", "true");

        SettingActivity setting = open(ARouter.getInstance().build("/rainbow/setting/main"));

        // What the activity stack calls when the app comes back to the foreground.
        setting.onLaunchedFromBackground();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The application records that it received the kick-off, as well as opening login.
        assertTrue(RBApplication.getInstance().isReceiveKickOff());
    }
}
