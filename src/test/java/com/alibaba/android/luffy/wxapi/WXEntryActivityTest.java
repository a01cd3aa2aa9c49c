/*
 * Builds the intent that WeChat's SDK sends back after a login and opens the entry screen with it.
 * An answer that carries the token finishes the screen and starts the home screen on item 0. The
 * same intent without the token only finishes the screen.
 */
package com.alibaba.android.luffy.wxapi;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.luffy.biz.home.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** WeChat calls the app back on its entry screen, which hands over to the home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WXEntryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The intent WeChat starts the app's entry screen with, answering a login request. */
    private static Intent fromWeChat(Application app) throws Exception {
        // A login answer carrying a code; toBundle writes its fields into the bundle the SDK
        // sends.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code";
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        // This token pair marks the intent as coming from WeChat, and the second test removes it.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // send starts an activity in the target package, so the app's own callback screen is
        // started and read back with nextStarted.
        assertTrue(MMessageActV2.send(app, args));
        return nextStarted();
    }

    @Test
    public void wechatsAnswerOpensTheHomeScreen() throws Exception {
        Application app = startApp(tmp);
        Intent callback = fromWeChat(app);
        assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());

        Activity entry = open(callback);
        assertTrue(entry.isFinishing());
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A login answer asks the home screen for item 0, not the item 2 that friend-request
        // pushes use.
        assertEquals(0, home.getIntExtra("extra_push_main_view_item", -1));
    }

    @Test
    public void anIntentNotFromWechatOnlyClosesTheEntryScreen() throws Exception {
        Application app = startApp(tmp);
        Intent forged = fromWeChat(app);
        forged.removeExtra(ConstantsAPI.Token.WX_TOKEN_KEY);

        Activity entry = open(forged);
        assertTrue(entry.isFinishing());
        // Without the token nothing is started, so the application records no next started
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
