/*
 * Checks the app's start and account flows under Robolectric: launches from the launcher intent,
 * safe mode after crashes, the splash countdown, the intro and login screens, the invite-code
 * screen, the update offer on home and the settings content provider. Each test first calls
 * startApp with its temporary folder, and most then call storeLogin. Server answers are set in
 * advance with reply or replyBody under a request name, and sent reads back what the app sent
 * under that name. waitFor polls for work that ends off the main thread before the assertions run.
 */
package com.alibaba.android.luffy;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.HOUR;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.replyBody;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.biz.account.ui.ChooseStateCodeActivity;
import com.alibaba.android.luffy.biz.account.ui.LoginActivity;
import com.alibaba.android.luffy.biz.home.SafeModeActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.tools.SplashResourceManager;
import com.alibaba.android.luffy.update.AppUpdateChecker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.taobao.orange.OrangeConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start and account jobs: app init, consent, safe mode, splash, intro, country code, invite code, update check, settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartJobsTest {
    /**
     * A fresh folder for each test, handed to startApp.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The package manager's launch intent for the app's own package, so the test starts at the
     * app's declared entry screen.
     */
    private static Intent launcher(Application app) {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void laterStartOfALoggedInUserChecksTheSettingsAndOpensHome() throws Exception {
        Application app = startApp(tmp);
        storeLogin();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity start = open(launcher(app));

        // No dialog at all on this start.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The settings request goes out after the launch returns, so the test polls for it before
        // checking.
        waitFor(() -> !sent("mtop.lanlan.user.usersetting.get").isEmpty());
        assertFalse(sent("mtop.lanlan.user.usersetting.get").isEmpty());
        assertTrue(start.isFinishing());
    }

    @Test
    public void twoCrashesSoonAfterTheStartOpenSafeModeWhoseClearGoesBackToTheLauncher() throws Exception {
        Application app = startApp(tmp);
        storeLogin();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Two uncaught exceptions, each on its own thread. join makes each crash finish before the
        // next one and before the launch, so both have happened by the time the launcher opens.
        for (int i = 0; i < 2; i++) {
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crash.start();
            crash.join();
        }

        Activity start = open(launcher(app));
        // With the two crashes behind it, the start routes to SafeModeActivity instead of home and
        // finishes itself.
        Intent safeMode = nextStarted();
        assertEquals(SafeModeActivity.class.getName(), safeMode.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The clear button (asm_fix) restarts from InitActivity and resets the stored flag, so the
        // next start is a normal one.
        open(safeMode).findViewById(R.id.asm_fix).performClick();
        assertEquals(InitActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(PreferenceUtils.getInstance().shouldLaunchSafeMode());
    }

    private static void splashFetched(int seconds) throws Exception {
        // The splash window runs from one HOUR before now to one HOUR after, so it is live both at
        // this fetch and at the start that follows. The countdown seconds come from the caller.
        long now = System.currentTimeMillis();
        reply("mtop.lw.rainbow.resource.getSplash", "{\"resourceUrl\":\"file:///splash.png\",\"name\":\"ad\",\"startTime\":"
                + (now - HOUR) + ",\"endTime\":" + (now + HOUR) + ",\"showTimes\":2,\"duration\":" + seconds + "}");
        // What home does on its first resume.
        SplashResourceManager.getInstance().getSplashResource();
        // The fetch is asynchronous, and waiting for the cache means the next start finds the
        // splash already stored.
        waitFor(() -> SplashResourceManager.getInstance().getSplashResourceCache() != null);
    }

    @Test
    public void fetchedSplashShowsOnTheNextStartAndSkipOpensHome() throws Exception {
        Application app = startApp(tmp);
        storeLogin();
        // A 5-second splash, so the countdown's first text below is "5".
        splashFetched(5);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        open(launcher(app));

        // The launcher start hands over to the splash screen rather than to home.
        Activity splash = open(nextStarted());
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals("5", ((TextView) splash.findViewById(R.id.tv_splash_count_down)).getText().toString());
        // Skip (ll_splash_cancel) goes home at once, without waiting out the countdown.
        splash.findViewById(R.id.ll_splash_cancel).performClick();

        // Read from the application's shadow, where the start made by the skip is recorded.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensHomeWhenItsSecondsAreUp() throws Exception {
        startApp(tmp);
        storeLogin();
        splashFetched(2);
        // Opened directly by its router path instead of through a launch.
        Activity splash = open(ARouter.getInstance().build("/rainbow/main/splash"));

        // Worked through: the count starts at 2, and after 1.5 s one second has passed, so it
        // shows "1" and nothing has started. Another 1 s brings the clock to 2.5 s, past the 2 s
        // end, and home starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1", ((TextView) splash.findViewById(R.id.tv_splash_count_down)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLeftWithBackOpensNothingWhenItsSecondsAreUp() throws Exception {
        startApp(tmp);
        storeLogin();
        splashFetched(2);
        // Navigating from the application context only records the started intent. The activity is
        // then built from that intent, so the test controls its lifecycle.
        ARouter.getInstance().build("/rainbow/main/splash").navigation(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, nextStarted()).setup();

        // Back and a full teardown come before the 2 s are up. Idling 3 s afterwards lets any
        // queued countdown fire, and nothing may start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void introNextOpensLogin() throws Exception {
        startApp(tmp);
        Activity intro = open(ARouter.getInstance().build("/rainbow/account/face/scene"));
        // Advances the main looper 600 ms so delayed posts on the intro run before next is
        // pressed; the same is done after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        intro.findViewById(R.id.fl_scene_note_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen learns through extra_login_path which path reached it.
        assertEquals(8, login.getIntExtra("extra_login_path", 0));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void chosenCountryCodeIsSentWithThePhoneNumber() throws Exception {
        startApp(tmp);
        reply("mtop.lw.rainbow.oauth.auth.code.send", "true");
        // The code-send request answers true, so pressing the jump button gets a reply.
        LoginActivity login = open(ARouter.getInstance().build("/rainbow/account/login").withInt("extra_login_path", 8));
        login.findViewById(R.id.ll_login_phone_state_code).performClick();
        Intent asked = nextStarted();
        // The picker is built from the very intent that login started, so its result can go back
        // as the answer to that request.
        ChooseStateCodeActivity countries = Robolectric.buildActivity(ChooseStateCodeActivity.class, asked).setup().get();
        RecyclerView list = countries.findViewById(R.id.recycler_state_code);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Rows are bound only near the visible area, so each position is scrolled to and the
        // looper idled before its holder is read. The loop stops at the first row whose code reads
        // +852.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getItemCount() && row < 0; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView code = list.findViewHolderForLayoutPosition(i).itemView.findViewById(R.id.tv_state_code);
            if ("+852".equals(code.getText().toString())) {
                row = i;
            }
        }
        list.findViewHolderForLayoutPosition(row).itemView.performClick();
        assertTrue(countries.isFinishing());
        // Robolectric does not pass results between these hand-built activities, so the picker's
        // result code and intent are delivered to login by hand.
        shadowOf(login).receiveResult(asked, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_login_phone_state_code)).getText().toString());

        ((EditText) login.findViewById(R.id.ed_login_phone_number)).setText("51234567");
        login.findViewById(R.id.btn_login_phone_jump).performClick();
        waitFor(() -> !sent("mtop.lw.rainbow.oauth.auth.code.send").isEmpty());
        // The first code-send request joins the chosen code and the number with a hyphen: +852 and
        // 51234567 give +852-51234567.
        assertTrue(sent("mtop.lw.rainbow.oauth.auth.code.send").get(0).contains("+852-51234567"));
    }

    @Test
    public void inviteCodeIsTrimmedAndAcceptedWhileEmptyAndBadCodesAreRefused() throws Exception {
        Application app = startApp(tmp);
        Activity screen = open(ARouter.getInstance().build("/rainbow/account/invite/code"));
        EditText code = screen.findViewById(R.id.et_invite_code);

        // Whitespace alone counts as empty: the empty-code toast shows and no validate request
        // goes out.
        code.setText("   ");
        screen.findViewById(R.id.btn_invite_code_confirm).performClick();
        assertEquals(app.getString(R.string.invite_code_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(sent("mtop.lw.rainbow.user.inviteCode.validate").isEmpty());

        // A reply whose isSuccess is the string "false". Its errorMsg is toasted and the screen
        // stays open.
        replyBody("mtop.lw.rainbow.user.inviteCode.validate",
                "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"1\",\"errorMsg\":\"no such code\"}}");
        code.setText("BAD");
        screen.findViewById(R.id.btn_invite_code_confirm).performClick();
        waitFor(() -> "no such code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("no such code", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        reply("mtop.lw.rainbow.user.inviteCode.validate", "true");
        // Trimming turns "  AB12CD \n" into "AB12CD". The request read is index 1 because the
        // blank attempt sent nothing and BAD took index 0.
        code.setText("  AB12CD \n");
        screen.findViewById(R.id.btn_invite_code_confirm).performClick();
        // On success the screen finishes with RESULT_OK, checked once the wait ends.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("AB12CD", JSON.parseObject(sent("mtop.lw.rainbow.user.inviteCode.validate").get(1)).getString("code"));
    }

    @Test
    public void newerVersionInTheUpdateConfigIsOfferedOnHome() throws Exception {
        startApp(tmp);
        storeLogin();
        // A non-forced offer with version code 999; its desc becomes the dialog's message on home.
        OrangeConfig.getInstance().setConfig("app_upgrade", "isForce", "0");
        OrangeConfig.getInstance().setConfig("app_upgrade", "url", "https://download.example/app.apk");
        OrangeConfig.getInstance().setConfig("app_upgrade", "version", "9.9.9");
        OrangeConfig.getInstance().setConfig("app_upgrade", "versionCode", "999");
        OrangeConfig.getInstance().setConfig("app_upgrade", "desc", "Faster start");

        open(ARouter.getInstance().build("/rainbow/main/main"));

        // Opening home runs the check, and the offer is the latest dialog, an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Faster start", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void updateConfigWithAnEmptyForceFlagIsStillOfferedOnHome() throws Exception {
        startApp(tmp);
        storeLogin();
        // The earlier offer in this process is forgotten, as by a new start.
        AppUpdateChecker.shownCount = 0;
        // An empty isForce string must not stop the offer; this time no version name is set.
        OrangeConfig.getInstance().setConfig("app_upgrade", "isForce", "");
        OrangeConfig.getInstance().setConfig("app_upgrade", "url", "https://download.example/app.apk");
        OrangeConfig.getInstance().setConfig("app_upgrade", "versionCode", "999");
        OrangeConfig.getInstance().setConfig("app_upgrade", "desc", "Faster start");

        open(ARouter.getInstance().build("/rainbow/main/main"));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedUpdateDownloadClosesItsProgressDialog() throws Exception {
        startApp(tmp);
        storeLogin();
        // External storage reports mounted so the download can begin. The forced offer's positive
        // button starts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OrangeConfig.getInstance().setConfig("app_upgrade", "isForce", "1");
        OrangeConfig.getInstance().setConfig("app_upgrade", "url", "http://127.0.0.1:9/app.apk");
        OrangeConfig.getInstance().setConfig("app_upgrade", "versionCode", "999");
        open(ARouter.getInstance().build("/rainbow/main/main"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the button lets the progress dialog become the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The download from this url fails, and the wait ends once the progress dialog has closed.
        waitFor(() -> !progress.isShowing());

        assertFalse(progress.isShowing());
    }

    @Test
    public void settingsProviderAnswersTheNotificationSetting() throws Exception {
        Application app = startApp(tmp);
        // Stored before the query. getBoolean below defaults to true, so only a false extra under
        // NOTIFICATION_ENABLE_KEY passes.
        PreferenceUtils.getInstance().putBoolean("notification", false);

        // try-with-resources closes the cursor after the read.
        try (Cursor cursor = app.getContentResolver().query(RBSettingsProvider.CONTENT_URI, null, null, null, null)) {
            assertFalse(cursor.getExtras().getBoolean(RBSettingsProvider.NOTIFICATION_ENABLE_KEY, true));
        }
    }
}
