/*
 * Covers a login made with an SMS code and a logout made from settings. After each, the test drops
 * the login store and asks the launch helper again, so the stored login is what decides the next
 * first screen.
 */
package com.alibaba.android.luffy.modules.account.login;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.HOUR;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.TOKEN_API;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.restartProcess;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.account.ui.LoginActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.modules.account.common.ActivityLaunchHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The login the SMS code gives is the one every screen and the next start read; logout ends it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        startApp(tmp);
    }

    /**
     * The replies for sending the code, the token and the profile are all written before the
     * screen opens, because its requests read them from the reply folder.
     */
    @Test
    public void smsCodeLoginFetchesTheProfileOpensHomeAndTheNextStartGoesHome() throws Exception {
        long now = System.currentTimeMillis();
        reply("mtop.lw.rainbow.oauth.auth.code.send", "true");
        // The expiry times are absolute milliseconds: one hour from now for access and thirty days
        // from now for refresh. These make the stored login count as valid at the next start.
        reply(TOKEN_API, "{\"accessToken\":\"at-1001\",\"uid\":\"1001\",\"refreshToken\":\"rt-1001\","
                + "\"accessTokenExpiresTime\":" + (now + HOUR) + ",\"refreshTokenExpiresTime\":" + (now + 30 * 24 * HOUR)
                + ",\"isNew\":false}");
        reply("mtop.lw.rainbow.user.profile.get", "{\"value\":{\"uid\":1001,\"name\":\"Ann\"}}");
        LoginActivity login = open(ARouter.getInstance().build("/rainbow/account/login").withInt("extra_login_path", 8));

        ((EditText) login.findViewById(R.id.ed_login_phone_number)).setText("13800000000");
        login.findViewById(R.id.btn_login_phone_jump).performClick();
        // waitFor gives up silently after 100 rounds. If the code boxes never appear, the lookups
        // below fail instead.
        waitFor(() -> login.findViewById(R.id.ed_v_code_four) != null);
        int[] boxes = {R.id.ed_v_code_one, R.id.ed_v_code_two, R.id.ed_v_code_three, R.id.ed_v_code_four};
        // The four boxes are emptied from the last back to the first before any digit is typed.
        for (int i = boxes.length - 1; i >= 0; i--) {
            ((EditText) login.findViewById(boxes[i])).setText("");
        }
        // Typing 1, 2, 3 and 4 into the boxes in order makes the code "1234", which the token
        // request must carry.
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }

        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(sent(TOKEN_API).get(0).contains("\"code\":\"1234\""));
        // The profile is asked for with exactly the uid from the token reply.
        assertEquals("{\"uid\":\"1001\"}", sent("mtop.lw.rainbow.user.profile.get").get(0));
        // This drops the login store, so the launch check reads the login that the SMS flow saved.
        restartProcess();
        assertEquals(ActivityLaunchHelper.ACTION_HOME, ActivityLaunchHelper.launchActivityResult(true));
    }

    @Test
    public void logoutOpensLoginAndTheNextStartGoesToLogin() throws Exception {
        // A valid login is stored first, so the settings screen opens as a logged-in user.
        storeLogin();
        SettingActivity setting = open(ARouter.getInstance().build("/rainbow/setting/main"));

        // Logout asks for confirmation in a dialog, and the positive button confirms it.
        setting.findViewById(R.id.setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After logout the reloaded store holds no usable login, so the next start goes to login.
        restartProcess();
        assertEquals(ActivityLaunchHelper.ACTION_LOGIN_REGISTER, ActivityLaunchHelper.launchActivityResult(true));
    }
}
